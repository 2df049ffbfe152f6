/*
 * Checks the parcels and award tabs of MainActivity against the test server's data. The parcels
 * counts must match the server's packageState reply and come back after recreation, and each tile
 * opens an order list. Rows are built by KD_INFO_ListAdapter, which must reset a recycled row
 * completely. The award list grows from 10 rows to 13 on pull-down or load-more and keeps its rows
 * when a later page is empty. Fragments left before their reply must not disturb the screen shown
 * afterwards.
 */
package com.melvovex.ui.kuaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.melvovex.ui.AppTest;
import com.melvovex.ui.R;
import com.melvovex.ui.activity.MainActivity;
import com.melvovex.ui.service.AppService;

import java.lang.reflect.Field;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The parcels tab and the award tab. */
public class KDTest extends AppTest {

	@Test
	public void countsAndTilesOpenListsByPeriod() throws Exception {
		MainActivity main = main();
		tap(main, R.id.parcel);
		// Reads the counts straight from the API with the stored key, so the expected numbers come
		// from the server rather than being written into the test.
		JSONObject state = new JSONObject(new AppService(app).AppService("key=" + prefs().getString("key", ""),
				"/edm/index.php?act=api_edm_info&op=packageState")).getJSONObject("datas");
		waitForText(main.findViewById(R.id.unsucNum), state.getString("unsucNum"));
		assertEquals(state.getString("sucNum"), text(main, R.id.sucNum));
		assertEquals(state.getString("refuseNum"), text(main, R.id.refuseNum));

		main.findViewById(R.id.bg_drwcps).performClick();
		// Idling the main looper runs the fragment transaction that opens the list before its
		// title is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("已完成快递单", text(main, R.id.tital));
		waitFor(() -> rows(main, R.id.listView1) != null);
		// Counted before bnbg is pressed, so the wait below passes only once the list it asks for
		// has more rows than this first one.
		int today = rows(main, R.id.listView1).getCount();
		main.findViewById(R.id.bnbg).performClick();
		waitFor(() -> rows(main, R.id.listView1).getCount() > today);
		View row = rows(main, R.id.listView1).getView(0, null, null);
		assertEquals("签收时间:", text(row, R.id.shdd_or_qssj));

		// Recreating the activity must load the counts again and show the same values.
		mainController.recreate();
		waitFor(() -> mainController.get().findViewById(R.id.unsucNum) != null);
		waitForText(mainController.get().findViewById(R.id.unsucNum), state.getString("unsucNum"));
	}

	@Test
	public void recycledRowShowsOnlyItsOwnOrder() throws Exception {
		// The first order has a recipient with a mobile number and the second has none, so reusing
		// the first row for the second shows whether stale values are cleared.
		JSONArray orders = new JSONArray("[{\"order_id\":\"1\",\"order_sn\":\"8001\",\"shipping_code\":\"SF1\",\"extend_order_common\":"
				+ "{\"reciver_name\":\"王小明\",\"reciver_info\":{\"mob_phone\":\"13900000001\",\"address\":\"北京\"}}},"
				+ "{\"order_id\":\"2\",\"order_sn\":\"8002\",\"shipping_code\":\"SF2\"}]");
		KD_INFO_ListAdapter adapter = new KD_INFO_ListAdapter(orders, "", app);
		adapter.register(jObj -> v -> { });
		View row = adapter.getView(0, null, null);
		assertEquals("13900000001", text(row, R.id.lxdd_tv));
		// Passing row back as convertView must return the same view filled for order 2: waybill
		// SF2, an empty phone field and no click listener left on button1.
		assertEquals(row, adapter.getView(1, row, null));
		assertEquals("SF2", text(row, R.id.textView3));
		assertEquals("", text(row, R.id.lxdd_tv));
		assertFalse(row.findViewById(R.id.button1).hasOnClickListeners());
	}

	@Test
	public void unfinishedRowNotifiesRecipient() throws Exception {
		MainActivity main = main();
		tap(main, R.id.parcel);
		main.findViewById(R.id.bg_drwwcdd).performClick();
		waitFor(() -> rows(main, R.id.listView1) != null);
		View row = rows(main, R.id.listView1).getView(0, null, null);
		String mobile = text(row, R.id.lxdd_tv);
		row.findViewById(R.id.button1).performClick();
		Intent dialog = nextStarted();
		assertEquals("PackageInfoFragment1", dialog.getStringExtra("V"));
		assertEquals(mobile, dialog.getStringExtra("mobile"));
		// Pressing notify must also have made the server send a code to the mobile shown in that
		// row.
		assertTrue(server.lastCode(mobile) != null);
	}

	@Test
	public void emptyListsShowHintRow() throws Exception {
		loginNewMember();
		MainActivity main = start(MainActivity.class, null);
		tap(main, R.id.parcel);
		main.findViewById(R.id.bg_drjsdd).performClick();
		waitFor(() -> hint(rows(main, R.id.listView1), "没有订单列表"));
		tap(main, R.id.award);
		waitFor(() -> hint(rows(main, R.id.award_list), "没有订单列表"));
	}

	/** A finger pulling down on the list, as the activity dispatches it. */
	private static void pull(MainActivity main, View list) {
		// Coordinates are in window space so the touch lands on the list; the move drags 390
		// pixels down, from 10 to 400 below its top.
		int[] at = new int[2];
		list.getLocationInWindow(at);
		long now = SystemClock.uptimeMillis();
		main.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 50, at[1] + 10, 0));
		main.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, at[0] + 50, at[1] + 400, 0));
		main.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, at[0] + 50, at[1] + 400, 0));
	}

	@Test
	public void awardListPagesOnPullAndLoadMore() throws Exception {
		MainActivity main = main();
		tap(main, R.id.award);
		waitFor(() -> rows(main, R.id.award_list).getCount() == 10);
		pull(main, main.findViewById(R.id.award_list));
		// Idling two seconds of main-looper time lets work the pull posted with a delay run before
		// the count is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor(() -> rows(main, R.id.award_list).getCount() == 13);

		// the tab again: the first page comes from the cache, and the next page is page 2
		tap(main, R.id.user);
		tap(main, R.id.award);
		assertEquals(10, rows(main, R.id.award_list).getCount());
		main.findViewById(R.id.xlistview_footer_content).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor(() -> rows(main, R.id.award_list).getCount() == 13);
		assertEquals("刚刚", text(main, R.id.xlistview_header_time));

		// a page past the last one leaves the 13 rows showing
		AwardFragment award = (AwardFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_fragemnet_container);
		// set again once the handler has taken the reply, which the worker posts after strResult
		Field isLoad = AwardFragment.class.getDeclaredField("isLoad");
		isLoad.setAccessible(true);
		award.strResult = null;
		main.findViewById(R.id.xlistview_footer_content).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor(() -> award.strResult != null && (Boolean) isLoad.get(award));
		assertEquals(13, rows(main, R.id.award_list).getCount());

		// and the list is not stuck there: the next load-more asks again
		award.strResult = null;
		main.findViewById(R.id.xlistview_footer_content).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor(() -> award.strResult != null && (Boolean) isLoad.get(award));
		// a page that comes back as an empty array keeps the orders showing too
		award.strResult = "{\"datas\":[]}";
		// Message 1000 has the handler take strResult as a reply, here set by hand to a datas
		// array with nothing in it.
		award.handler.sendEmptyMessage(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(13, rows(main, R.id.award_list).getCount());
	}

	@Test
	public void screensLeftBeforeTheirReplyStayQuiet() throws Exception {
		MainActivity main = main();
		silence();
		tap(main, R.id.award);
		leaveBeforeReply(main, ((AwardFragment) top(main)).handler, 2000);
		silence();
		tap(main, R.id.parcel);
		leaveBeforeReply(main, ((KDFragment) top(main)).handler, 2000);
		silence();
		tap(main, R.id.user);
		tap(main, R.id.parcel);
		main.findViewById(R.id.bg_drwcps).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		leaveBeforeReply(main, ((KDInfoFragment) top(main)).handler, 2000);
		// After the late replies of all three screens, the title still belongs to the parcels tab.
		assertEquals("快递包裹", text(main, R.id.tital));
	}
}
