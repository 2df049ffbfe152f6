/*
 * Full-screen camera barcode scanner. Once the preview surface exists, it opens the camera and
 * passes each preview frame to a zxing MultiFormatReader. As soon as one frame decodes, it
 * finishes with RESULT_OK and the decoded text as the "result" extra. Frames with no readable code
 * are dropped, and the next frame is tried. The camera lives only between surfaceCreated and
 * surfaceDestroyed; on destroy it is detached from this callback and released.
 */
package com.melvovex.ui.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.melvovex.ui.R;

import java.io.IOException;

/**
 * 扫描条形码: 识别出的第一个结果以 "result" 返回
 */
public class MipcaActivityCapture extends BasicActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	/**
	 * Set in surfaceCreated and cleared in surfaceDestroyed. It is package-visible, so HomeTest
	 * reads it to set the preview size and to fire frames.
	 */
	Camera camera;
	private MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		// The camera is opened only in surfaceCreated, because setPreviewDisplay needs the
		// holder's surface to exist.
		surfaceView.getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The luminance source reads the first width*height bytes of the frame, which is the Y
		// plane of the preview format. It covers the whole frame from the top-left corner, without
		// mirroring.
		Camera.Size size = camera.getParameters().getPreviewSize();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		try {
			Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			Intent intent = new Intent();
			intent.putExtra("result", result.getText());
			setResult(RESULT_OK, intent);
			// The callback is removed before finish(). Otherwise later frames, which keep arriving
			// until the surface is destroyed, could decode and set the result again.
			camera.setPreviewCallback(null);
			finish();
		} catch (ReaderException e) {
			// 这一帧里没有条形码, 等下一帧
		} finally {
			// decodeWithState keeps state between calls, so the reader is reset after every frame,
			// whether it decoded or not.
			reader.reset();
		}
	}
}
