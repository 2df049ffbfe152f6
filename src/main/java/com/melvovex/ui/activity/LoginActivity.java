/*
 * Login screen that takes a username and password and posts them to the login API on a worker
 * thread. On success it saves the username and key to the LOG_USER preferences and opens
 * MainActivity. It also shows images, hides each field's hint while focused, toggles password
 * visibility and links to registration and to ForgetPassword with FROM=1. The worker stores the
 * reply in strResult and sends 1000 or 2000 to the main-thread handler, which closes the progress
 * dialog opened by the click and parses the reply.
 */
package com.melvovex.ui.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvovex.ui.R;
import com.melvovex.ui.entity.DataBaseEntity;
import com.melvovex.ui.service.AppService;
import com.melvovex.ui.uitls.ShowDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BasicActivity {
	EditText editText1, editText2;
	Button button;
	ImageView imageView,imageView1;
	TextView registerl, forgetpassword,mmy;
	Context context;
	String strResult,password;
	SharedPreferences sharedPreferences;
	Editor editor;
	/**
	 * Password visibility state: 1 is masked, 2 is shown, and each click on mmy flips it.
	 */
	int mm = 1;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		DataBaseEntity.getInstance().getActivities().add(this);
		
		context = this;
		
		sharedPreferences = getSharedPreferences("LOG_USER", MODE_PRIVATE);
		// A saved non-empty key means an earlier login succeeded, so MainActivity opens at once;
		// the setup below still runs and this screen stays beneath it.
		if (sharedPreferences.getString("key", "")!=null&&sharedPreferences.getString("key", "").length()>0) {
			this.startActivity(new Intent(getApplicationContext(), MainActivity.class));
		}
		editor = sharedPreferences.edit();
		imageView = (ImageView) findViewById(R.id.bj_iv);
		ImageLoader.getInstance().displayImage("drawable://2130837506",imageView);
		
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		ImageLoader.getInstance().displayImage("drawable://2130837573",imageView1);
		
		
		editText2 = (EditText)findViewById(R.id.editText2);
		editText1 = (EditText)findViewById(R.id.editText1);
		
		editText1.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText et = (EditText)v;
				// On gaining focus the hint is moved into the view's tag and cleared, and losing
				// focus puts it back; focus is always gained before it is lost, so the tag is set
				// by then.
				if (!hasFocus){
					et.setHint(et.getTag().toString());
				} else {
					String hint = et.getHint().toString();
					et.setTag(hint);
					et.setHint(null);
				}
			}
		});
		
		editText2.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText et = (EditText)v;
				if (!hasFocus){
					et.setHint(et.getTag().toString());
				} else {
					String hint = et.getHint().toString();
					et.setTag(hint);
					et.setHint(null);
				}
			}
		});
		mmy = (TextView) findViewById(R.id.textView5);
		mmy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mm == 1) {
					
					mmy.setBackgroundResource(R.drawable.mmy_red);
					editText2.setTransformationMethod(HideReturnsTransformationMethod .getInstance());
					// Puts the cursor back at the end of the text after the display change.
					editText2.setSelection(editText2.getText().length());
					mm = 2;
				} else if (mm == 2) {
					mmy.setBackgroundResource(R.drawable.mmy);
					editText2.setTransformationMethod(PasswordTransformationMethod.getInstance());
					editText2.setSelection(editText2.getText().length());
					mm = 1;
				} 
			}
		});

		registerl = (TextView)findViewById(R.id.textView1);
		forgetpassword = (TextView)findViewById(R.id.textView2);
		registerl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(getApplicationContext(), RegisterlActivity.class));
			}
		});
		forgetpassword.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getApplicationContext(), ForgetPassword.class);
				intent.putExtra("FROM", 1);
				startActivity(intent);
			}
		});
		button = (Button)findViewById(R.id.button1);
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// toString never returns null, so the length checks do the work: both fields must
				// be non-empty before the dialog opens and the request starts.
				if (editText1.getText().toString()!=null&&editText1.getText().toString().length()>0
						&& editText2.getText().toString()!=null&&editText2.getText().toString().length()>0) {
					ShowDialog.showProgressDialog(context, "加载数据", "正在加载数据请稍候...",ProgressDialog.STYLE_SPINNER,false);
					password = editText2.getText().toString(); 
					Login(editText1.getText().toString(), password);
				} else {
					Toast.makeText(getApplicationContext(), "输入不能为空", Toast.LENGTH_LONG).show();
				}

			}
		});



	}

	public void Login(final String name, final String password){
		new Thread() {

			public void run() {
				AppService appService = new AppService(getApplicationContext());
				// Uri.encode escapes reserved characters, so a password like a&b=c is sent as
				// a%26b%3Dc and cannot split into extra parameters.
				String param = "client=android&username=" + Uri.encode(name) + "&password=" + Uri.encode(password);
				String url = "/edm/index.php?act=api_login&op=index";
				strResult = appService.AppService(param, url);
				// Only a null result becomes 2000; any reply, even an error reply, becomes 1000.
				if (strResult!=null) {
					handler.sendEmptyMessage(1000);
				} else {
					handler.sendEmptyMessage(2000);
				}
			};
		}.start();
	};



	/**
	 * Renders a drawable into a new bitmap at its intrinsic size. Non-opaque drawables get
	 * ARGB_8888 to keep alpha, and opaque ones get RGB_565 at 2 bytes per pixel. The drawable
	 * needs a positive intrinsic width and height, because Bitmap.createBitmap rejects
	 * non-positive sizes.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {  
		int width=drawable.getIntrinsicWidth();
		int height=drawable.getIntrinsicHeight();
		Bitmap bitmap = Bitmap.createBitmap(width,height,  
				drawable.getOpacity() != PixelFormat.OPAQUE ? Config.ARGB_8888: Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		// setBounds makes the drawable fill exactly the bitmap's area.
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}  

	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			// Runs for every message, so the dialog opened by the button click closes whether the
			// login succeeded or failed.
			ShowDialog.closeProgressDialog();
			switch (msg.what) {
			case 1000:
				
				try {
					JSONObject jObject = new JSONObject(strResult);

					JSONObject jObjectDatas = jObject.getJSONObject("datas");
					// 有 error 时只提示错误; 没有 error 字段时会抛出异常, 由下面的 catch 保存登录信息
					if (jObjectDatas.getString("error")!=null) {
						Toast.makeText(getApplicationContext(), jObjectDatas.getString("error"), Toast.LENGTH_LONG).show();
					} else {
						editor.putString("username", jObjectDatas.getString("username"));
						editor.putString("key", jObjectDatas.getString("key"));
						editor.commit();
						startActivity(new Intent(getApplicationContext(), MainActivity.class));
					}
				} catch (JSONException e) {
					// Reached when datas has no error field: the reply is parsed again and the
					// username and key are saved. editor.commit writes synchronously, so the key
					// is stored before MainActivity starts.
					try {
						JSONObject jObject = new JSONObject(strResult);

						JSONObject jObjectDatas = jObject.getJSONObject("datas");
						editor.putString("username", jObjectDatas.getString("username"));
						editor.putString("key", jObjectDatas.getString("key"));
						editor.commit();
						startActivity(new Intent(getApplicationContext(), MainActivity.class));
					} catch (JSONException e1) {
						e1.printStackTrace();
						Toast.makeText(getApplicationContext(), "登录失败   请重试", Toast.LENGTH_LONG).show();
					}
				}

				break;
			case 2000:
				Toast.makeText(getApplicationContext(), "登录失败   请重试", Toast.LENGTH_LONG).show();
				break;

			default:
				break;
			}

		};
	};
	/**
	 * Removal from the shared activity list happens in BasicActivity.onDestroy, reached through
	 * super.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
