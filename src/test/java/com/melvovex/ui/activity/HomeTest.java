/*
 * Robolectric tests of MainActivity's home screen against the local server that AppTest starts.
 * They cover the profile fields shown after login and reloaded by a swipe, a rejected key sending
 * the user back to login, the QR code of the referral URL, scanning a barcode through
 * MipcaActivityCapture, and looking up a waybill. Most tests log in through main(), which waits
 * until the profile has arrived. They then drive views and run the main looper until replies from
 * worker threads land.
 */
package com.melvovex.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.qrcode.QRCodeReader;
import com.melvovex.ui.AppTest;
import com.melvovex.ui.R;
import com.melvovex.ui.entity.DataBaseEntity;
import com.melvovex.ui.service.AppService;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowSurfaceView;

/** Home, promotion QR code, scanning, looking a parcel up. */
public class HomeTest extends AppTest {

	/**
	 * Sends a single-pointer touch at x=100 through the activity's window. It reaches whichever
	 * view lies under that point, as a real finger would.
	 */
	private static void touch(Activity screen, int action, float y) {
		long now = SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 100, y, 0));
	}

	@Test
	public void homeShowsProfileAndSwipeDownReloads() throws Exception {
		MainActivity main = main();
		JSONObject profile = DataBaseEntity.getInstance().getObject().getJSONObject("datas");
		assertEquals(MOBILE, text(main, R.id.main_person_phone));
		assertEquals(profile.getString("member_truename"), text(main, R.id.main_person_name));
		assertEquals(profile.getString("edm_address"), text(main, R.id.main_person_address));
		assertEquals(profile.getString("today_order"), text(main, R.id.tv_main_num));
		assertEquals(profile.getString("today_cash"), text(main, R.id.tv_main_money));

		// Changes the name and address on the server directly, so only a reload can bring the new
		// values onto the screen.
		new AppService(app).AppService("key=" + prefs().getString("key", "") + "&truename=王五&edm_address=新地址",
				"/edm/?act=api_edm_info&op=updateInfo");
		// A DOWN at y=200 and an UP at y=350 make a 150 px downward swipe with no MOVE in between.
		// The test expects it to reload the profile.
		touch(main, MotionEvent.ACTION_DOWN, 200);
		touch(main, MotionEvent.ACTION_UP, 350);
		// Runs the looper until the reloaded name appears.
		waitForText(main.findViewById(R.id.main_person_name), "王五");
		assertEquals("新地址", text(main, R.id.main_person_address));
	}

	@Test
	public void rejectedKeyReturnsToLogin() throws Exception {
		// A key the server will not accept. There is no login() call, so MainActivity starts with
		// only this key.
		prefs().edit().putString("key", "stale").commit();
		MainActivity main = start(MainActivity.class, null);
		// MainActivity must open LoginActivity, clear the stored key and finish itself.
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("", prefs().getString("key", ""));
		assertTrue(main.isFinishing());
	}

	@Test
	public void titleImageShowsQrCodeOfRefUrl() throws Exception {
		MainActivity main = main();
		main.findViewById(R.id.image_right).performClick();
		Intent intent = nextStarted();
		// The dialog is told through the V extra that MainFragment opened it.
		assertEquals("MainFragment", intent.getStringExtra("V"));
		MyDialog dialog = start(MyDialog.class, intent);
		// The QR bitmap is read back into ARGB ints so zxing can decode it.
		Bitmap qr = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.imageView1)).getDrawable()).getBitmap();
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		// Read as the pure image it is: the finder search misreads some contents (ref_url holds the port).
		String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels))),
				Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
		// The decoded text must equal ref_url in the cached profile.
		assertEquals(DataBaseEntity.getInstance().getObject().getJSONObject("datas").getString("ref_url"), decoded);
	}

	@Test
	public void scannedBarcodeFillsWaybillAndCancelToasts() throws Exception {
		MainActivity main = main();
		main.findViewById(R.id.main_scan).performClick();
		Intent scan = nextStarted();
		MipcaActivityCapture capture = start(MipcaActivityCapture.class, scan);
		// The holder here does not create a surface by itself, so the test calls surfaceCreated on
		// each registered callback to open the camera.
		SurfaceHolder holder = ((SurfaceView) capture.findViewById(R.id.preview_view)).getHolder();
		for (SurfaceHolder.Callback callback : ((ShadowSurfaceView.FakeSurfaceHolder) holder).getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		// The device's preview frame (NV21): a Code 128 barcode in its luminance plane.
		int w = 320, h = 120;
		// The preview size is set to match the hand-built frame, because onPreviewFrame reads the
		// size from the camera parameters.
		Camera.Parameters parameters = capture.camera.getParameters();
		parameters.setPreviewSize(w, h);
		capture.camera.setParameters(parameters);
		BitMatrix bars = new Code128Writer().encode("SF1000000001", BarcodeFormat.CODE_128, w, h);
		// An NV21 frame is w*h luminance bytes followed by w*h/2 chroma bytes, here 38400 plus
		// 19200. The chroma bytes stay 0, since only the luminance plane is read.
		byte[] frame = new byte[w * h * 3 / 2];
		for (int i = 0; i < w * h; i++) {
			// Byte i is pixel (i % w, i / w) in row-major order. A set bar is black (0), and
			// everything else is white (255).
			frame[i] = (byte) (bars.get(i % w, i / w) ? 0 : 255);
		}
		// Decoding happens synchronously inside the callback, so the capture screen is already
		// finishing on the next line.
		shadowOf(capture.camera).invokePreviewCallback(frame);
		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());

		// The test hands the capture result to MainActivity itself through receiveResult.
		shadowOf(main).receiveResult(scan, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
		assertEquals("SF1000000001", text(main, R.id.sm_id_et));
		// A cancelled scan with no data must produce the invalid-barcode toast.
		shadowOf(main).receiveResult(scan, Activity.RESULT_CANCELED, null);
		waitForToast("无效的条形码");
	}

	@Test
	public void waybillLookupShowsParcel() throws Exception {
		MainActivity main = main();
		main.findViewById(R.id.main_btn_do).performClick();
		// Empty input is rejected with a toast.
		waitForToast("单号不能为空");
		((EditText) main.findViewById(R.id.sm_id_et)).setText("XX404");
		main.findViewById(R.id.main_btn_do).performClick();
		// XX404 is a waybill number the server does not know.
		waitForToast("运单号不存在");

		((EditText) main.findViewById(R.id.sm_id_et)).setText("SF1000000001");
		main.findViewById(R.id.main_btn_do).performClick();
		// The parcel details view exists only after a successful lookup reply has been shown.
		waitFor(() -> main.findViewById(R.id.kd_information_ems) != null);
		assertEquals("SF1000000001", text(main, R.id.kd_information_ems));
		// The phone number shown must be 11 digits starting with 1.
		assertTrue(text(main, R.id.kd_information_phone).matches("1\\d{10}"));
	}
}
