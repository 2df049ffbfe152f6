/*
 * Covers the 我 tab of MainActivity. This includes user data held in DataBaseEntity that shows and
 * saves, finance balances and records, feedback and sign out. It also covers the SystemHints
 * screen and the double back press that leaves the app. Most tests reach the tab through my(),
 * which calls main() and taps the pay button. Expected profile values are read back from
 * DataBaseEntity instead of being written into the test.
 */
package com.melvovex.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.melvovex.ui.AppTest;
import com.melvovex.ui.R;
import com.melvovex.ui.activity.LoginActivity;
import com.melvovex.ui.activity.MainActivity;
import com.melvovex.ui.activity.MyDialogActiyity;
import com.melvovex.ui.activity.SystemHints;
import com.melvovex.ui.entity.DataBaseEntity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The 我 tab, user data, finance, feedback, sign out and the other screens. */
public class MyTest extends AppTest {

	private MainActivity my() throws Exception {
		MainActivity main = main();
		tap(main, R.id.pay);
		return main;
	}

	@Test
	public void userDataShowsAndSavesThenCloses() throws Exception {
		// System.out is captured for the whole flow and restored in finally, so a failing step
		// cannot leave later tests writing into the buffer.
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true, "UTF-8"));
		try {
			showAndSave();
		} finally {
			System.setOut(out);
		}
		String cardnum = DataBaseEntity.getInstance().getObject().getJSONObject("datas").getJSONObject("bank_info").getString("cardnum");
		// The card number shown on screen must never be printed to standard output.
		assertFalse(log.toString("UTF-8").contains(cardnum));
	}

	private void showAndSave() throws Exception {
		MainActivity main = my();
		assertEquals(USER, text(main, R.id.username));
		tap(main, R.id.main_information_rl);
		JSONObject bank = DataBaseEntity.getInstance().getObject().getJSONObject("datas").getJSONObject("bank_info");
		assertEquals(MOBILE, text(main, R.id.user_phone));
		assertEquals(bank.getString("cardnum"), text(main, R.id.yh_number));
		((EditText) main.findViewById(R.id.user)).setText("王五");
		((EditText) main.findViewById(R.id.yh_name)).setText("招商银行&分行");
		main.findViewById(R.id.button1).performClick();
		Intent dialog = nextStarted();
		assertEquals("UserDataFragment", dialog.getStringExtra("V"));
		// Cancelling the result dialog still closes the user data screen and returns to 我 with the
		// name shown.
		shadowOf(main).receiveResult(dialog, Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(USER, text(main, R.id.username));

		// The save finishes later, so the test waits until the profile in DataBaseEntity holds the
		// new bank name before reopening the screen.
		waitFor(() -> DataBaseEntity.getInstance().getObject().toString().contains("招商银行"));
		tap(main, R.id.main_information_rl);
		assertEquals("王五", text(main, R.id.user));
		assertEquals("招商银行&分行", text(main, R.id.yh_name));
		tap(main, R.id.go_back);
		assertEquals(USER, text(main, R.id.username));
	}

	@Test
	public void saveReplyThatIsNotJsonIsAFailure() throws Exception {
		MainActivity main = my();
		tap(main, R.id.main_information_rl);
		UserDataFragment data = top(main);
		// An HTML body is not JSON; message 3000 hands it to the handler as the save reply, which
		// must show the failure toast and start no screen.
		data.upstrResult = "<html>502</html>";
		data.handler.sendEmptyMessage(3000);
		waitForToast("用户信息修改失败，请检查");
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void screensLeftBeforeTheirReplyStayQuiet() throws Exception {
		MainActivity main = my();
		silence();
		tap(main, R.id.user_finance);
		leaveBeforeReply(main, ((UserFinanceFragment) top(main)).handler, 2000);
		silence();
		tap(main, R.id.my_syfk);
		main.findViewById(R.id.button1).performClick();
		leaveBeforeReply(main, ((YJFKFragment) top(main)).handler, 2000);
		silence();
		tap(main, R.id.main_information_rl);
		main.findViewById(R.id.button1).performClick();
		leaveBeforeReply(main, ((UserDataFragment) top(main)).handler, 4000);
		// After all three late replies, the 我 screen still shows the user name.
		assertEquals(USER, text(main, R.id.username));
	}

	@Test
	public void financeShowsBalancesAndRecords() throws Exception {
		MainActivity main = my();
		tap(main, R.id.user_finance);
		assertEquals("财务管理", text(main, R.id.tital));
		JSONObject profile = DataBaseEntity.getInstance().getObject().getJSONObject("datas");
		assertEquals(profile.getString("available_predeposit"), text(main, R.id.kyje));
		assertEquals(profile.getString("freeze_predeposit"), text(main, R.id.djje));
		ListView list = (ListView) main.findViewById(R.id.listView1);
		waitFor(() -> list.getAdapter() != null);
		assertTrue(list.getAdapter().getCount() > 0);
		View row = list.getAdapter().getView(0, null, list);
		// Record times must be formatted as a four-digit year, two-digit month and day, then
		// hours, minutes and seconds.
		assertTrue(text(row, R.id.jsyy_tv).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
	}

	@Test
	public void financeWithoutRecordsShowsHintRow() throws Exception {
		// A newly logged-in member has no finance records, so only the hint row is shown.
		loginNewMember();
		MainActivity main = start(MainActivity.class, null);
		tap(main, R.id.pay);
		tap(main, R.id.user_finance);
		waitFor(() -> hint(rows(main, R.id.listView1), "没有财务列表"));
	}

	@Test
	public void feedbackNeedsCategoryAndTextThenCloses() throws Exception {
		MainActivity main = my();
		tap(main, R.id.my_syfk);
		main.findViewById(R.id.button1).performClick();
		waitForToast("请选择问题分类");

		main.findViewById(R.id.yjfk_wtfl).performClick();
		pickFirst(main, nextStarted());
		// Picking the first category fills the field, but text is still required before sending.
		assertEquals("功能建议", text(main, R.id.textView2));
		main.findViewById(R.id.button1).performClick();
		waitForToast("反馈内容不能为空");

		((EditText) main.findViewById(R.id.editText1)).setText("扫描太慢&卡顿");
		main.findViewById(R.id.button1).performClick();
		waitForToast("意见反馈成功");
		// The feedback reaches the server unchanged, & included.
		assertEquals("扫描太慢&卡顿", server.lastConsult());
		assertEquals(USER, text(main, R.id.username));
	}

	@Test
	public void signOutClearsLoginAndDialogLeadsToLogin() throws Exception {
		MainActivity main = main();
		tap(main, R.id.award);
		// The award list is loaded first so that sign out can be shown to clear it.
		waitFor(() -> DataBaseEntity.getInstance().getAwardArr() != null);
		tap(main, R.id.pay);
		tap(main, R.id.sign_out);
		// Sign out clears the key, the profile and the award list, finishes MainActivity and opens
		// a dialog whose button leads to login.
		assertEquals("", prefs().getString("key", ""));
		assertNull(DataBaseEntity.getInstance().getObject());
		assertNull(DataBaseEntity.getInstance().getAwardArr());
		assertTrue(main.isFinishing());
		MyDialogActiyity dialog = start(MyDialogActiyity.class, nextStarted());
		dialog.findViewById(R.id.button1).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void systemHintsAndDoubleBackToLeave() throws Exception {
		SystemHints hints = start(SystemHints.class, null);
		hints.findViewById(R.id.button1).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		hints.findViewById(R.id.go_back).performClick();
		assertTrue(hints.isFinishing());

		MainActivity main = main();
		// The first back press only shows a toast; a second one, sent straight after, finishes the
		// activity.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
		assertTrue(!main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}
}
