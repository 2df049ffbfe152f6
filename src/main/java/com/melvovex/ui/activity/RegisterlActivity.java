/*
 * Registration screen: it collects name, password, email and phone, posts them to the register API
 * on a background thread, and reports the outcome on the main thread. The worker stores the raw
 * reply in strResult and signals the handler with 1000 when there is a reply or 2000 when there is
 * none. The handler then either shows the server's error text or opens MyDialog with a success
 * message. An eye icon toggles the password between masked and plain text.
 */
package com.melvovex.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvovex.ui.R;
import com.melvovex.ui.entity.DataBaseEntity;
import com.melvovex.ui.service.AppService;

import org.json.JSONObject;

public class RegisterlActivity extends BasicActivity {

	EditText name;
	EditText password;
	EditText email;
	EditText phone;
	TextView textView;
	TextView textView2;
	ImageView image;
	/**
	 * Password visibility state for the eye icon: 1 means masked and 2 means shown, and each tap
	 * flips it.
	 */
	int mm = 1;
	Button button;
	/**
	 * Written by the worker thread and read by the handler once its message arrives, so the
	 * handler parses whichever reply was stored last.
	 */
	String strResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registerl);
		// Adds this screen to the shared activity list held by DataBaseEntity.
		DataBaseEntity.getInstance().getActivities().add(this);
		name = (EditText) findViewById(R.id.user_name);
		password = (EditText) findViewById(R.id.user_password);
		email = (EditText) findViewById(R.id.user_email);
		phone = (EditText) findViewById(R.id.user_phone);

		image = (ImageView) this.findViewById(R.id.mmy_img);

		// 为ImageView设置一个OnClickListener事件监听器
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mm == 1) {
					image.setImageResource(R.drawable.mmy_red);
					password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					// Changing the transformation method can move the cursor, so it is put back at
					// the end of the text.
					password.setSelection(password.getText().length());

					mm = 2;
				} else if (mm == 2) {
					image.setImageResource(R.drawable.mmy);
					password.setTransformationMethod(PasswordTransformationMethod.getInstance());
					password.setSelection(password.getText().length());
					mm = 1;
				}
			}
		});

		button = (Button) findViewById(R.id.button1);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// All four fields must be non-empty. Any empty one shows the same incomplete-info
				// toast and sends nothing.
				if (name.getText().toString() != null && name.getText().toString().length() > 0) {
					if (password.getText().toString() != null && password.getText().toString().length() > 0) {
						if (email.getText().toString() != null && email.getText().toString().length() > 0) {
							if (phone.getText().toString() != null && phone.getText().toString().length() > 0) {
								// The network call runs on a new thread so the UI thread is not
								// blocked, and its result comes back only through handler
								// messages.
								new Thread() {
									public void run() {

										final AppService appService = new AppService(getApplicationContext());
										// Each value goes through Uri.encode so characters such as
										// & or = in user input cannot split the body. The password
										// is sent twice, as password and password_confirm.
										strResult = appService
												.AppService(
														"client=android&username="
																+ Uri.encode(name.getText().toString()) + "&password="
																+ Uri.encode(password.getText().toString())
																+ "&password_confirm="
																+ Uri.encode(password.getText().toString()) + "&email="
																+ Uri.encode(email.getText().toString()) + "&mobile="
																+ Uri.encode(phone.getText().toString()),
														"/edm/index.php?act=api_login&op=register");
										// A null reply becomes message 2000 (failure toast), and
										// any non-null text becomes 1000 (JSON parsing).
										if (strResult != null) {
											handler.sendEmptyMessage(1000);
										} else {
											handler.sendEmptyMessage(2000);
										}
									};
								}.start();
							} else {
								Toast.makeText(getApplicationContext(), "请填写完整信息", 1000).show();
							}
						} else {
							Toast.makeText(getApplicationContext(), "请填写完整信息", 1000).show();
						}
					} else {
						Toast.makeText(getApplicationContext(), "请填写完整信息", 1000).show();
					}
				} else {
					Toast.makeText(getApplicationContext(), "请填写完整信息", 1000).show();
				}
			}
		});
		init();

	}

	/**
	 * Case 1000 parses strResult and needs a "datas" object. Without it, the outer catch shows
	 * the same failure toast as 2000.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(strResult);
					JSONObject datas = jsonObject.getJSONObject("datas");
					Intent intent = new Intent(getApplicationContext(), MyDialog.class);
					try {
						// With org.json, getString throws when the key is missing. A datas object
						// with an error key shows that text, and one without it falls into the
						// catch below.
						if (datas.getString("error") != null) {
							Toast.makeText(getApplicationContext(), datas.getString("error"), Toast.LENGTH_LONG).show();
						} else {
							intent.putExtra("V", "RegisterlActivity");
							intent.putExtra("T", "恭喜您，账户注册成功\n登陆后及时完善个人信息，以便使用更多功能");
							startActivity(intent);
						}
					} catch (Exception e) {
						// Reached when datas has no error key. This is the path that opens
						// MyDialog, with V naming this screen and T holding the success text.
						intent.putExtra("V", "RegisterlActivity");
						intent.putExtra("T", "恭喜您，账户注册成功\n登陆后及时完善个人信息，以便使用更多功能");
						startActivity(intent);
					}

				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "注册失败 请重试", Toast.LENGTH_LONG).show();
				}

				break;
			case 2000:
				Toast.makeText(getApplicationContext(), "注册失败 请重试", Toast.LENGTH_LONG).show();
				break;
			}

		}
	};


	private void init() {
		textView = (TextView) findViewById(R.id.tital);
		textView.setText("注册新用户");

		LinearLayout tital_right_img = (LinearLayout) findViewById(R.id.go_back);
		tital_right_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		textView2 = (TextView) this.findViewById(R.id.textView2);
		textView2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens WebViewActivity without extras.
				startActivity(new Intent(getApplicationContext(), WebViewActivity.class));
			}
		});
	}
}
