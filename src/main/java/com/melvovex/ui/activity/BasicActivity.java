/*
 * Base for plain activities: portrait only, no title bar and a translucent status bar on KitKat
 * and later. When destroyed it removes itself from the shared activity list in DataBaseEntity,
 * which subclasses fill by adding themselves in onCreate.
 */
package com.melvovex.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.melvovex.ui.entity.DataBaseEntity;

public class BasicActivity  extends Activity {

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to run before setContentView, which subclasses call only after super.onCreate
		// returns.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT)
		{
			Window window = getWindow(); 
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); 
		} 

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		DataBaseEntity.getInstance().getActivities().remove(this);
	}
}
