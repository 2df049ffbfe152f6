/*
 * Portrait-locked fragment activity with a translucent status bar on KitKat and later, and a
 * double-press back exit: the first back press shows a toast and opens a 3-second window, and a
 * second press inside that window finishes the activity.
 */
package com.melvovex.ui.activity;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

public class BaseActivity extends FragmentActivity{
	
	Fragment fragment;
	
	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT)
		{
			Window window = getWindow(); 
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); 
		}
		
	}
	
	/**
	 * Time of the last back press that showed the toast, in milliseconds; 0 means no press is
	 * pending, so the next press counts as a first one.
	 */
	long oldTime = 0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		long currentTime = System.currentTimeMillis();
		if (keyCode ==KeyEvent.KEYCODE_BACK && (currentTime - oldTime) > 3000){
			Toast.makeText(BaseActivity.this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
			oldTime = System.currentTimeMillis();
		} else if (keyCode == KeyEvent.KEYCODE_BACK && (currentTime - oldTime) < 3000){
			oldTime = 0;
			finish();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
}
