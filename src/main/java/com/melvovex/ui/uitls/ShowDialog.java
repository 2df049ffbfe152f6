/*
 * Keeps at most one progress dialog on screen, in a static field. Showing a new dialog first
 * dismisses the old one; closing with none shown just leaves the field null.
 */
package com.melvovex.ui.uitls;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载数据时的进度条
 */
public class ShowDialog {
	private static ProgressDialog progressDialog;

	public static void showProgressDialog(Context context, String title, String message, int style, boolean cancelable) {
		closeProgressDialog();
		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle(title);
		progressDialog.setMessage(message);
		progressDialog.setProgressStyle(style);
		progressDialog.setCancelable(cancelable);
		progressDialog.show();
	}

	public static void closeProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Cleared even when the dialog was not showing, so a second close does nothing.
		progressDialog = null;
	}
}
