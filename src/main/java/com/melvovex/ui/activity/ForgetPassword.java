/*
 * Starts a password reset by asking the server to send a code, then opens SecurityCheck. The FROM
 * extra picks the mode: 2 reads the saved login key and prefills the stored mobile number, while
 * any other value, including a missing extra that reads as 0, asks for a phone number and
 * validates it. Either button starts a worker thread that posts to the server, stores the reply in
 * strResult and signals the main-thread handler with 1000 on a reply or 2000 on none. The handler
 * then parses the reply and either shows an error or moves on.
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
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvovex.ui.R;
import com.melvovex.ui.entity.DataBaseEntity;
import com.melvovex.ui.service.AppService;
import com.melvovex.ui.uitls.URLUtil;
import com.melvovex.ui.uitls.Util;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPassword extends BasicActivity {
	EditText editText;
	Button button;
	/**
	 * Raw server reply, written by the worker thread before it sends message 1000 and read by the
	 * handler after that.
	 */
	String strResult; 
	// 页面的请求码   1.登录页面   2.我页面
	private int from;
	// 在'我'页面时  保存用户登录时的一些信息
	private SharedPreferences mPreferences;
	// 登录用户的key 在'我'页面页面时 用来进行请求
	private String mKey;
	// 在登录页面时  用户输入的电话号码
	private String userPhone = null;
	private ArrayList<Activity> activities;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_password);
		DataBaseEntity.getInstance().getActivities().add(this);
		activities = DataBaseEntity.getInstance().getActivities();
		initView();
		
		// Any value other than 2 takes the login path.
		from = getIntent().getIntExtra("FROM", 0);
		if (from == 2){
			fromMy();
		} else {
			fromLogin();
		}
		
	}
	
	/**
	 * 登录页面的调用 （即from = 1）
	 */
	private void fromLogin(){
		// 立即从登录界面或者'我'调用的时候 FROM 等于一个数字 代表有那个界面进入到这个界面
		
		editText.setHint("请输入手机号");
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 保存 手机号

				userPhone = editText.getText().toString().trim();
				// An invalid number never reaches the network; only a toast is shown.
				boolean isPhone = Util.isMobileNO(userPhone);
				if (isPhone) {
					new Thread(){

						public void run() {
							AppService appService = new AppService(getApplicationContext());
							String param = "client=android&mobile=" + userPhone;
							String url = URLUtil.LOG_SEND;
							strResult = appService.AppService(param, url);
							if (strResult != null) {
								Log.e("222222222222222", "登录页面");
								handler.sendEmptyMessage(1000);
							} else {
								handler.sendEmptyMessage(2000);
							}
						};
					}.start();
				} else {
					Toast.makeText(ForgetPassword.this, "请输入有效的手机号", Toast.LENGTH_SHORT).show();
				}



			}
		});
	}
	
	private void fromMy(){
		// 在'我'页面调取的 (即from = 2)
		mPreferences = getSharedPreferences("LOG_USER", Activity.MODE_PRIVATE);
		// This is an empty string when no key was saved, and the request then carries an empty
		// key.
		mKey = mPreferences.getString("key", "");
		
		// The cached user JSON prefills the number; a missing datas or member_mobile field is only
		// logged, and the box is left as it was.
		if (DataBaseEntity.getInstance().getObject() != null && DataBaseEntity.getInstance().getObject().length() > 0) {
			JSONObject jObjectObject = DataBaseEntity.getInstance().getObject();
			
			try {
				JSONObject jObjectDatas = jObjectObject.getJSONObject("datas");
				String member_mobile = jObjectDatas.getString("member_mobile");
				editText.setText(member_mobile);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				new Thread(){
					public void run() {
						AppService appService = new AppService(getApplicationContext());
						String param = "client=android&key=" + mKey;
						String url = URLUtil.MY_SEND;
						strResult = appService.AppService(param, url);
						if (strResult != null) {
							handler.sendEmptyMessage(1000);
						} else {
							handler.sendEmptyMessage(2000);
						}
					};
				}.start();
				
				
				
			}
		});
	}
	
	/**
	 * 初始化 控件
	 */
	private void initView(){
		((TextView)findViewById(R.id.tital)).setText("密码重置");
		((LinearLayout)findViewById(R.id.go_back)).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		editText = (EditText)findViewById(R.id.editText1);
		button = (Button)findViewById(R.id.button1);
	}
	
	
	/**
	 * Created on the main thread while the activity is constructed, so handleMessage runs on the
	 * UI thread and may touch views.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				try {
					
					Intent intent = new Intent(getApplicationContext(),SecurityCheck.class);
					JSONObject jObject = new JSONObject(strResult);
					// A datas object carries an error message; otherwise datas is read as a plain
					// string and passed on as ID.
					if (jObject.optJSONObject("datas") != null) {
						
						JSONObject jObjectData = jObject.getJSONObject("datas");
						Toast.makeText(getApplicationContext(), jObjectData.getString("error"), Toast.LENGTH_LONG).show();
						
					} else {
						intent.putExtra("FROM", from);
						// On the '我' path userPhone is never set, so PHONE is null there.
						intent.putExtra("PHONE", userPhone);
						intent.putExtra("ID", jObject.getString("datas"));
						
						startActivity(intent);
					}
					
					
					
					
				} catch (Exception e) {
					// Unparsable JSON, or a reply with no datas, ends here with the same failure
					// toast as message 2000.
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "用户访问失败 请重试", Toast.LENGTH_LONG).show();
				}
				
				
				break;
			case 2000:
				Toast.makeText(getApplicationContext(), "用户访问失败 请重试", Toast.LENGTH_LONG).show();
				break;

			default:
				break;
			}
			
		};
	};
	
}
