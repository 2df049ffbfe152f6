/*
 * Two independent helpers: a mobile number check, and saving a bitmap to a JPEG file.
 */
package com.melvovex.ui.uitls;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Util {

	/**
	 * 11 位的大陆手机号
	 */
	public static boolean isMobileNO(String mobiles) {
		// Must match the whole string. For example, 13800138000 passes, while 12800138000 (second
		// digit 2) and 1380013800 (ten digits) fail.
		return mobiles != null && mobiles.matches("1[3-9]\\d{9}");
	}

	/**
	 * 把相机的缩略图存为 jpg 文件, 返回文件路径
	 */
	public static String saveFile(Bitmap bitmap) throws IOException {
		File dir = Environment.getExternalStorageDirectory();
		dir.mkdirs();
		// createTempFile picks a name not yet in use, so repeated saves never overwrite each
		// other.
		File file = File.createTempFile("IMG_", ".jpg", dir);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file.getPath();
	}
}
