/*
 * Runs the three actions on a scanned parcel: notifying the recipient, signing with the code sent
 * to them, and refusing with a reason and a photo. parcel() looks up WAYBILL from MainActivity's
 * search field. orders() asks the server for the courier's orders in one state, so signing and
 * refusal are checked by where the waybill ends up: state 40 or 50. The file also checks that
 * screens left before their reply stay quiet and that the parcel screens survive recreation.
 */
package com.melvovex.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;

import com.melvovex.ui.AppTest;
import com.melvovex.ui.R;
import com.melvovex.ui.activity.MainActivity;
import com.melvovex.ui.activity.MyDialog;
import com.melvovex.ui.service.AppService;

import org.junit.Test;

/** Notify the recipient, sign a parcel, refuse a parcel. */
public class ParcelTest extends AppTest {
	/**
	 * A waybill the test server knows, typed by parcel() into the search field and looked for in
	 * orders() replies.
	 */
	private static final String WAYBILL = "SF1000000002";

	private MainActivity parcel() throws Exception {
		MainActivity main = main();
		((EditText) main.findViewById(R.id.sm_id_et)).setText(WAYBILL);
		main.findViewById(R.id.main_btn_do).performClick();
		// The lookup has finished once the fragment with the three action buttons is on screen.
		waitFor(() -> main.findViewById(R.id.kd_btn_one) != null);
		return main;
	}

	/** This courier's orders of a state, as the parcel lists get them from the server. */
	private String orders(String state) {
		return new AppService(app).AppService("key=" + prefs().getString("key", "") + "&order_status=" + state
				+ "&period=d", "/edm/index.php?act=api_edm_order");
	}

	private Intent notifyRecipient(MainActivity main) throws Exception {
		main.findViewById(R.id.kd_btn_one).performClick();
		Intent intent = nextStarted();
		assertEquals("PackageInfoFragment1", intent.getStringExtra("V"));
		return intent;
	}

	@Test
	public void notifyTextsCodeAndDialsRecipient() throws Exception {
		MainActivity main = parcel();
		String mobile = text(main, R.id.kd_information_phone);
		Intent intent = notifyRecipient(main);
		assertEquals(mobile, intent.getStringExtra("mobile"));
		// Notifying must have made the server send a code to the mobile shown on the parcel;
		// signing later needs that code.
		assertTrue(server.lastCode(mobile) != null);
		// Confirming the dialog dials the same number with ACTION_CALL.
		start(MyDialog.class, intent).findViewById(R.id.yes_id).performClick();
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + mobile, call.getDataString());
	}

	@Test
	public void recipientCodeSignsParcel() throws Exception {
		MainActivity main = parcel();
		// Notifying first makes the server send the code that signing needs.
		String mobile = notifyRecipient(main).getStringExtra("mobile");
		main.findViewById(R.id.kd_btn_two).performClick();
		MyDialog dialog = start(MyDialog.class, nextStarted());
		EditText code = (EditText) dialog.findViewById(R.id.editText1);
		code.setText("0000");
		dialog.findViewById(R.id.ok_id).performClick();
		waitForToast("验证码错误");
		// A wrong code keeps the dialog open and leaves the parcel out of the state 40 orders.
		assertTrue(!dialog.isFinishing() && !orders("40").contains(WAYBILL));

		code.setText(server.lastCode(mobile));
		dialog.findViewById(R.id.ok_id).performClick();
		waitFor(dialog::isFinishing);
		assertTrue(orders("40").contains(WAYBILL));
	}

	/** Takes a photo for the first slot of the refusal. */
	private void photo(MainActivity main) throws Exception {
		main.findViewById(R.id.img1).performClick();
		Intent camera = nextStarted();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The result carries a 64x48 bitmap in its data extra, the way an image capture without an
		// output file returns its thumbnail.
		Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, photo);
	}

	@Test
	public void refusalUploadsReasonAndPhoto() throws Exception {
		MainActivity main = parcel();
		main.findViewById(R.id.kd_btn_three).performClick();
		waitFor(() -> main.findViewById(R.id.xqms) != null);
		main.findViewById(R.id.button1).performClick();
		waitForToast("描述不能为空");
		((EditText) main.findViewById(R.id.xqms)).setText("包装破了");
		main.findViewById(R.id.button1).performClick();
		waitForToast("至少有一张图片");

		main.findViewById(R.id.reason).performClick();
		pickFirst(main, nextStarted());
		assertEquals("外观损坏", text(main, R.id.bgjs));

		photo(main);
		// A second photo for the same slot replaces the first, so only one image is listed.
		photo(main);
		assertEquals(1, ((RejectionFragment) top(main)).list.size());
		main.findViewById(R.id.button1).performClick();
		assertEquals("RejectionFragment", nextStarted().getStringExtra("V"));
		String refused = orders("50");
		// The refused parcel must be listed in state 50 together with the reason chosen above.
		assertTrue(refused.contains(WAYBILL) && refused.contains("外观损坏"));
	}

	@Test
	public void screensLeftBeforeTheirReplyStayQuiet() throws Exception {
		MainActivity main = parcel();
		main.findViewById(R.id.kd_btn_three).performClick();
		waitFor(() -> main.findViewById(R.id.xqms) != null);
		((EditText) main.findViewById(R.id.xqms)).setText("包装破了");
		photo(main);
		silence();
		main.findViewById(R.id.button1).performClick();
		leaveBeforeReply(main, ((RejectionFragment) top(main)).handler, 2000);

		silence();
		main.findViewById(R.id.kd_btn_one).performClick();
		leaveBeforeReply(main, ((PackageInfoFragment) top(main)).handler, 2000);

		silence();
		((EditText) main.findViewById(R.id.sm_id_et)).setText(WAYBILL);
		main.findViewById(R.id.main_btn_do).performClick();
		leaveBeforeReply(main, ((MainFragment) top(main)).handler, 2000);
		// Once the late replies have come, MainActivity's list of added fragments is empty.
		assertTrue(main.getAddFragmentList().isEmpty());
	}

	@Test
	public void parcelScreensSurviveRecreation() throws Exception {
		parcel();
		// The activity is recreated twice, the second time with the refusal screen open, and each
		// time it must come back to its search field.
		mainController.recreate();
		MainActivity main = mainController.get();
		waitFor(() -> main.findViewById(R.id.sm_id_et) != null);
		((EditText) main.findViewById(R.id.sm_id_et)).setText(WAYBILL);
		main.findViewById(R.id.main_btn_do).performClick();
		waitFor(() -> main.findViewById(R.id.kd_btn_three) != null);
		main.findViewById(R.id.kd_btn_three).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		mainController.recreate();
		waitFor(() -> mainController.get().findViewById(R.id.sm_id_et) != null);
	}
}
