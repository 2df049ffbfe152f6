/*
 * Lets the user enter a new password and sends it to the server by one of two routes chosen from
 * the launching intent's FROM extra: 2 sends the stored login key to MY_RESET, and any other value
 * sends the ID extra to LOG_REST. Each submit runs the request on a new thread, stores the raw
 * reply in strResult, then posts 1000 (reply present) or 2000 (null) to handler, which reads
 * strResult on the main thread. A reply whose datas is an object counts as an error and its error
 * text is shown; otherwise a MyDialog screen opens. An eye icon toggles whether the second field
 * shows its text.
 */
package com.melvovex.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.melvovex.ui.uitls.URLUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SetUpPassword extends BasicActivity {
	private TextView phoneShow;
	Button button;
	private String password;
	private String userId;
	EditText editText1, editText2;
	private ArrayList<Activity> activities;
	private int from;
	private Intent intent;
	String strResult;
	private String  mKey;
	private SharedPreferences mPreferences;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup_password);
		// Registers this screen in the activity list kept by DataBaseEntity.
		DataBaseEntity.getInstance().getActivities().add(this);
		activities = DataBaseEntity.getInstance().getActivities();
		intent = getIntent();
		// A missing FROM extra gives 0, which takes the login route.
		from = intent.getIntExtra("FROM", 0);
		userId = intent.getStringExtra("ID");
		initView();
		if (from == 2) {
			// 从我页面 FROM=2
			fromMy();
		} else {
			// 从登陆页面
			fromLogin();
		}
	}

	private void fromLogin() {
		phoneShow.setText(intent.getStringExtra("PHONE"));
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				// Only the second field is read; trimming means input made only of spaces counts
				// as empty and nothing is sent.
				password = editText2.getText().toString().trim();
				if (password != null && password.length() > 0) {
					// The request runs off the main thread, and its outcome reaches the screen
					// only through handler, since views may be touched only on the main thread.
					new Thread() {
						public void run() {
							AppService appService = new AppService(
									getApplicationContext());

							// Only the password goes through Uri.encode, so characters such as &
							// or = typed in it cannot split the form-style body.
							strResult = appService.AppService("client="
									+ "android" + "&password=" + Uri.encode(password)
									+ "&member_id=" + userId, URLUtil.LOG_REST);

							// A null reply means the call failed and becomes 2000; any non-null
							// text, even an error reply, becomes 1000 and is judged in
							// handleMessage.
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

	private void fromMy() {
		
		mPreferences = getSharedPreferences("LOG_USER", MODE_PRIVATE);
		// An absent key yields an empty string, which is still sent as key=.
		mKey = mPreferences.getString("key", "");
		// The phone number is shown only when a cached response object exists and has at least one
		// field; otherwise the text view is left unchanged.
		if (DataBaseEntity.getInstance().getObject() != null
				&& DataBaseEntity.getInstance().getObject().length()>0) {
			JSONObject jsonObject = DataBaseEntity.getInstance().getObject();

			try {
				// Expects datas.member_mobile in the cached object; if either is missing,
				// JSONException is logged and the phone text stays unset.
				String member_mobile =jsonObject.getJSONObject("datas").getString("member_mobile");
				
				phoneShow.setText(member_mobile);
				// 赋值
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				password = editText2.getText().toString().trim();
				if (password != null && password.length() > 0) {
					new Thread() {
						public void run() {
							AppService appService = new AppService(
									getApplicationContext());

							strResult = appService.AppService("client="
									+ "android" + "&password=" + Uri.encode(password)
									+ "&key=" + mKey, URLUtil.MY_RESET);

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
		TextView tital = (TextView) this.findViewById(R.id.tital);
		tital.setText("设置新密码");
		LinearLayout imageView = (LinearLayout) this.findViewById(R.id.go_back);
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				SetUpPassword.this.finish();

			}
		});

		phoneShow = (TextView) this.findViewById(R.id.textView1);
		button = (Button) this.findViewById(R.id.button1);
		editText1 = (EditText) this.findViewById(R.id.editText1);
		editText2 = (EditText) this.findViewById(R.id.editText2);
		final ImageView imageView1 = (ImageView) this
				.findViewById(R.id.imageView1);
		imageView1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (SetUpPassword.this.mm == 1) {
					imageView1.setImageResource(R.drawable.mmy_red);
					editText2.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
					// Puts the cursor back at the end after the display mode changes.
					editText2.setSelection(editText2.getText().length());
					SetUpPassword.this.mm = 2;
				} else if (SetUpPassword.this.mm == 2) {
					imageView1.setImageResource(R.drawable.mmy);
					editText2
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
					editText2.setSelection(editText2.getText().length());
					SetUpPassword.this.mm = 1;
				}
			}
		});
	}

	/**
	 * Visibility state of editText2: 1 means masked (the starting state), 2 means shown as plain
	 * text.
	 */
	int mm = 1;
	/**
	 * Built as a field, so it is tied to the looper of the thread creating the activity, normally
	 * the main thread; both submit routes post here.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:// 处理返回结果成功

				Intent intentMD = new Intent(getApplicationContext(),
						MyDialog.class);
 
				intentMD.putExtra("V", "SetUpPassword");
				intentMD.putExtra("T", "密码修改成功");
				try {
					
					JSONObject jsonObject = new JSONObject(strResult);
					// optJSONObject gives null both when datas is missing and when it is not an
					// object, so only an object-shaped datas is an error: {"datas":{"error":"x"}}
					// shows x, while {"datas":1} opens the dialog.
					if (jsonObject.optJSONObject("datas") != null) {
						JSONObject jsonObjectData1 = jsonObject
								.getJSONObject("datas");
						
						
						Toast.makeText(getApplicationContext(), jsonObjectData1.getString("error"),
								Toast.LENGTH_LONG).show();

					} else {
						startActivity(intentMD);
					}

				} catch (Exception e) {
					// An unparseable reply, or an error object without an error field, is only
					// logged and the user sees nothing.
					e.printStackTrace();
				}

				break;
			case 2000:// 取回值失败

				Toast.makeText(getApplicationContext(), "用户访问失败 请重试",
						Toast.LENGTH_LONG).show();
				break;

			default:
				break;
			}
		}
	};

}
