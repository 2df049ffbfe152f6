/*
 * Password-recovery entry screen: it sets the title and wires the back area and two buttons, with
 * button1 calling Email() and button2 opening SecurityCheck directly. Its handler turns message
 * 1000 into either a toast with the server's error text or a move to SecurityCheck carrying
 * userName, and turns 2000 into a failure toast.
 */
package com.melvovex.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvovex.ui.R;
import com.melvovex.ui.entity.DataBaseEntity;

import org.json.JSONObject;

public class RetrievePassword extends BasicActivity {
	Button button;
	Button button2;
	String userName;
	String strResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DataBaseEntity.getInstance().getActivities().add(this);
		setContentView(R.layout.retrieve_password);
		TextView textView = (TextView) findViewById(R.id.tital);
		textView.setText("取回密码");
		LinearLayout tital_right_img = (LinearLayout) findViewById(R.id.go_back);
		tital_right_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		button = (Button) findViewById(R.id.button1);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Email();
			}
		});

		button2 = (Button) findViewById(R.id.button2);
		button2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// No extras are sent, so SecurityCheck reads FROM as 0 and takes its
				// login-verification path.
				startActivity(new Intent(getApplicationContext(), SecurityCheck.class));
			}
		});
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				Intent intent = new Intent(getApplicationContext(), SecurityCheck.class);
				intent.putExtra("userName", userName);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(strResult);
					JSONObject datas = jsonObject.getJSONObject("datas");
					try {
						// getString throws when datas has no error key, so the inner catch is the
						// path that starts SecurityCheck.
						if (datas.getString("error") != null) {
							Toast.makeText(getApplicationContext(), datas.getString("error"), Toast.LENGTH_LONG).show();
						} else {
							startActivity(intent);
						}
					} catch (Exception e) {
						startActivity(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case 2000:
				Toast.makeText(getApplicationContext(), "用户访问失败 请重试", Toast.LENGTH_LONG).show();
				break;
			}
		};
	};

	private void Email() {
		new Thread() {
			public void run() {
			};
		}.start();
	}

}
