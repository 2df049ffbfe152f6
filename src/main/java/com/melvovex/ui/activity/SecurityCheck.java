/*
 * Verification-code screen with two modes chosen by the FROM extra: 2 verifies through a key saved
 * in the LOG_USER preferences, and any other value verifies a member by the PHONE and ID extras.
 * In both modes the resend button asks the server to send a code and the confirm button submits
 * the typed code, each on its own thread. Replies land in sendResult or strResult and reach the
 * handler as 3000 or 1000, or as 2000 when none came back. A check reply without a datas object
 * opens SetUpPassword, and one with datas shows its error text.
 */
package com.melvovex.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvovex.ui.R;
import com.melvovex.ui.entity.DataBaseEntity;
import com.melvovex.ui.service.AppService;
import com.melvovex.ui.uitls.URLUtil;
import com.melvovex.ui.weidget.TimeButton;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SecurityCheck extends BasicActivity {
	EditText editText;
	Button button;
	private TimeButton cxfs_btn;
	/**
	 * Kept apart from strResult so a resend reply and a check reply do not overwrite each other
	 * before the handler reads them.
	 */
	String sendResult;
	String strResult;
	String userName;
	private String mKey;
	private SharedPreferences mPreferences;
	private Intent intent;
	private ArrayList<Activity> activities;
	private String userPhone, captcha, userId;
	private int from;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.security_check);
		DataBaseEntity.getInstance().getActivities().add(this);
		activities = DataBaseEntity.getInstance().getActivities();
		intent = getIntent();
		from = intent.getIntExtra("FROM", 0);

		// initView must run first because it assigns button and cxfs_btn, which both setup methods
		// then give listeners.
		initView();
		// FROM defaults to 0 when absent, so only an explicit 2 selects the saved-key mode.
		if (from == 2) {
			fromMy();
		} else {
			fromLogin();
		}

	}

	/* 登录验证 */
	private void fromLogin() {
		// Only this path fills userPhone and userId. In the fromMy path they stay null, and so do
		// the matching extras passed to SetUpPassword.
		userPhone = intent.getStringExtra("PHONE");
		userId = intent.getStringExtra("ID");

		cxfs_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				new Thread() {
					public void run() {
						final AppService appService = new AppService(getApplicationContext());
						sendResult = appService.AppService("client=android&mobile=" + userPhone,
								URLUtil.LOG_SEND);

						if (sendResult != null) {
							handler.sendEmptyMessage(3000);
						} else {
							handler.sendEmptyMessage(2000);
						}
					};
				}.start();
				// The countdown restarts as soon as the request thread is started, without waiting
				// for the server's answer.
				cxfs_btn.startTime();
			}
		});

		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				captcha = editText.getText().toString().trim();
				// The code is trimmed first, so a blank or whitespace-only entry does nothing and
				// shows no toast.
				if (editText.getText().toString() != null && captcha.length() > 0) {

					new Thread() {
						public void run() {

							final AppService appService = new AppService(getApplicationContext());
							strResult = appService.AppService("client=android&captcha=" + captcha + "&member_id="
									+ userId, URLUtil.LOG_CHECK);
							Log.e("aa", "登录");
							if (strResult != null) {
								handler.sendEmptyMessage(1000);
							} else {
								handler.sendEmptyMessage(2000);
							}
						};
					}.start();
				}
			}
		});

	}

	/* 个人验证 */
	private void fromMy() {
		mPreferences = getSharedPreferences("LOG_USER", MODE_PRIVATE);
		mKey = mPreferences.getString("key", "");

		cxfs_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				new Thread() {
					public void run() {
						final AppService appService = new AppService(getApplicationContext());
						sendResult = appService.AppService("client=android&key=" + mKey, URLUtil.MY_SEND);
						if (sendResult != null) {
							handler.sendEmptyMessage(3000);
						} else {
							handler.sendEmptyMessage(2000);
						}
					};
				}.start();
				cxfs_btn.startTime();
			}
		});

		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				captcha = editText.getText().toString().trim();
				if (editText.getText().toString() != null && captcha.length() > 0) {

					new Thread() {
						public void run() {

							final AppService appService = new AppService(getApplicationContext());

							strResult = appService.AppService("client=android&captcha=" + captcha + "&key=" + mKey,
									URLUtil.MY_CHECK);
							Log.e("aa", "个人");
							if (strResult != null) {
								handler.sendEmptyMessage(1000);
							} else {
								handler.sendEmptyMessage(2000);
							}
						};
					}.start();
				}
			}
		});

	}

	private void initView() {
		TextView textView = (TextView) findViewById(R.id.tital);
		textView.setText("安全校验");
		LinearLayout tital_right_img = (LinearLayout) findViewById(R.id.go_back);
		tital_right_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		/* 初始化 */
		editText = (EditText) findViewById(R.id.editText1);
		button = (Button) findViewById(R.id.button1);

		cxfs_btn = (TimeButton) findViewById(R.id.cxfs_btn);
		// The countdown lasts 60 * 1000 ms, which is 60 seconds, and starts as soon as the screen
		// opens.
		cxfs_btn.setTextAfter("s后重新发送").setTextBefore("重新发送").setLenght(60 * 1000);
		cxfs_btn.startTime();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				// Passes ID, FROM and PHONE on to SetUpPassword.
				Intent intent = new Intent(getApplicationContext(), SetUpPassword.class);
				intent.putExtra("ID", userId);
				intent.putExtra("FROM", from);
				intent.putExtra("PHONE", userPhone);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(strResult);
					// Here the mere presence of a datas object marks an error, whereas the other
					// screens look for an error key inside datas. Any parse failure is only
					// logged.
					if (jsonObject.optJSONObject("datas") != null) {
						JSONObject datas = jsonObject.getJSONObject("datas");
						Toast.makeText(getApplicationContext(), datas.getString("error"), Toast.LENGTH_LONG).show();
					} else {
						startActivity(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case 2000:
				Toast.makeText(getApplicationContext(), "用户访问失败 请重试", Toast.LENGTH_LONG).show();
				break;
			case 3000:
				JSONObject jsonObject1;
				try {
					jsonObject1 = new JSONObject(sendResult);
					// The send reply follows the same rule: if datas is present its error text is
					// shown, and if it is absent a code-sent success toast appears.
					if (jsonObject1.optJSONObject("datas") != null) {
						JSONObject datas = jsonObject1.getJSONObject("datas");
						Toast.makeText(getApplicationContext(), datas.getString("error"), Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(getApplicationContext(), "验证码发送成功，请注意查收", Toast.LENGTH_LONG).show();

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

}
