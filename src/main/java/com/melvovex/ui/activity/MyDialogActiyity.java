/*
 * A title-less dialog-style screen whose single button opens LoginActivity and then closes itself.
 */
package com.melvovex.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import com.melvovex.ui.R;

/**
 * 我的界面弹出Dialog
 */
public class MyDialogActiyity extends Activity {

	 Button button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// remove title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_dialog);
		
		button = (Button) findViewById(R.id.button1);
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				startActivity(new Intent(getApplicationContext(),LoginActivity.class));
				// Finishing here keeps Back on the login screen from coming back to this dialog.
				finish();
			}
			
		});
		
	}

}
