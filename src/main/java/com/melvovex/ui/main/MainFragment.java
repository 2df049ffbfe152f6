/*
 * Shows the signed-in user's home screen: name, phone, address and today's order count and cash,
 * plus a field for looking up a package by its shipping code. Profile data comes from the JSON
 * cached in DataBaseEntity, or from a server request when nothing is cached. Each request runs on
 * a worker thread that stores the raw reply in strResult and posts a code to handler: 1000 for a
 * profile reply, 3000 for a lookup reply, 2000 for a null reply. The handler parses strResult on
 * the looper thread. A downward swipe, reported through a listener registered with MainActivity in
 * onCreateView and removed in onDestroyView, refetches the profile.
 */
package com.melvovex.ui.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvovex.ui.R;
import com.melvovex.ui.activity.LoginActivity;
import com.melvovex.ui.activity.MainActivity;
import com.melvovex.ui.activity.MipcaActivityCapture;
import com.melvovex.ui.activity.MyDialog;
import com.melvovex.ui.entity.DataBaseEntity;
import com.melvovex.ui.service.AppService;
import com.melvovex.ui.uitls.ShowDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 主界面 
 *
 */
@SuppressLint("NewApi") 
public class MainFragment extends Fragment {

	/**
	 * Request code for the scanner activity; onActivityResult only handles results carrying it.
	 */
	private static final int SCANNIN_GREQUEST_CODE = 1;
	
	Button mBtnDo;
	ImageView mainTitleCode;
	ImageView mainScan;
	EditText editText;
	
	TextView tv_main_num;
	TextView tv_main_money;
	
	TextView userName;
	TextView userPhone;
	TextView userAddress;
	
	TextView orderNum;
	TextView gainMoney;
	
	/**服务器返回结果*/
	String strResult;
	SharedPreferences sharedPreferences;
	/**
	 * Used to wipe the stored login when the profile reply reports an error.
	 */
	SharedPreferences.Editor editor;
	/**
	 * Session key read from the LOG_USER preferences (empty when absent) and sent as the key
	 * parameter of every request.
	 */
	String key;
	JSONObject dBObject;
	
	/**
	 * QR link taken from the profile; it stays null until a profile is shown and is passed to the
	 * dialog opened by the title code image.
	 */
	String ref_url;

	/**
	* 消息的处理结果
	*/
	Handler handler = new Handler() {
		// Runs on the looper of the thread that built the fragment, so it is safe to touch the
		// views here while the requests run elsewhere.
		@Override
		public void handleMessage(Message msg) 
		{
			// Closed before the early return, so the spinner is dismissed even when the screen is
			// gone.
			ShowDialog.closeProgressDialog();
			
			// A reply that comes after the screen was left has no activity to show it on; a fetched
			// profile is still cached.
			if (getActivity() == null && msg.what != 1000) {
				return;
			}
			switch (msg.what)
			{
			case 1000:
				try {
					// strResult was written by the worker thread just before it posted this
					// message.
					final JSONObject object = new JSONObject(strResult);
					JSONObject jsonObject = object.getJSONObject("datas");
					// getString throws when the key is absent, so a reply without error jumps
					// straight to the catch block, which is where the profile is actually shown.
					if (jsonObject.getString("error") != null) {
						if (getActivity() == null) {
							break;
						}
						Toast.makeText(MainFragment.this.getActivity(),
								jsonObject.getString("error"), Toast.LENGTH_LONG)
								.show();
						
						// clear() drops every LOG_USER entry, including key, so the user must log
						// in again.
						editor.clear();
						editor.commit();
						startActivity(new Intent(MainFragment.this.getActivity(),LoginActivity.class));
						((MainActivity) getActivity()).SignOut();
						
					} else {
						
						// Caching the whole reply lets the next onCreateView show it without a
						// request.
						DataBaseEntity.getInstance().setObject(object);
						
						// 修改人名
						if (jsonObject.getString("member_truename") != null && jsonObject.getString("member_truename").length() > 0 && ! jsonObject.getString("member_truename").equals("null")) {
							// The name is shown only when it is non-empty and not the text "null",
							// which getString returns for a JSON null.
							userName.setText(jsonObject
									.getString("member_truename"));
							
						} else {
							userName.setText("");
							
						}
						// 修改手机号码
						String member_mobile = jsonObject.getString("member_mobile");
						userPhone.setText(member_mobile);
						
						// 修改地址
						String edm_address = jsonObject.getString("edm_address");
						userAddress.setText(edm_address);
						
						// 修改二维码
						ref_url = jsonObject.getString("ref_url");
						// Stored for other screens as well as the ref_url field.
						DataBaseEntity.getInstance().setRef_url(ref_url);
						
						tv_main_num.setText(jsonObject.getString("today_order"));
						tv_main_money.setText(jsonObject.getString("today_cash"));
						
					}
					
				} catch (JSONException e) {
					try {
						
						// Reached when the error key is absent, or when any later key is missing;
						// the reply is parsed again and the same steps run.
						final JSONObject object = new JSONObject(strResult);
						JSONObject jsonObject = object.getJSONObject("datas");
						DataBaseEntity.getInstance().setObject(object);
						if (jsonObject.getString("member_truename") != null && jsonObject.getString("member_truename").length() > 0 && ! jsonObject.getString("member_truename").equals("null")) {
							userName.setText(jsonObject
									.getString("member_truename"));
							
						} else {
							userName.setText("");
							
						}
						// 修改手机号码
						String member_mobile = jsonObject.getString("member_mobile");
						userPhone.setText(member_mobile);
						
						// 修改地址
						String edm_address = jsonObject.getString("edm_address");
						userAddress.setText(edm_address);
						
						// 修改二维码
						ref_url = jsonObject.getString("ref_url");
						DataBaseEntity.getInstance().setRef_url(ref_url);
						
						tv_main_num.setText(jsonObject.getString("today_order"));
						tv_main_money.setText(jsonObject.getString("today_cash"));
						
					} catch (JSONException e1) {
						// A key missing here stops the steps, leaving the views after it with
						// their old text.
						e1.printStackTrace();
					}
				}
				break;
			case 2000:
				// Posted by both requests when AppService returned null.
				Toast.makeText(MainFragment.this.getActivity(), "获取信息失败",
						Toast.LENGTH_LONG).show();
				break;
				
			case 3000:
				try {
					
					final JSONObject object = new JSONObject(strResult);
					JSONObject jsonObject = object.getJSONObject("datas");
					// As in case 1000, a reply without error throws here, and the catch opens the
					// package screen with the raw reply.
					if (jsonObject.getString("error") != null) {
						Toast.makeText(MainFragment.this.getActivity(),
								jsonObject.getString("error"), Toast.LENGTH_LONG)
								.show();
						
					} else {
						((MainActivity) getActivity()).beginTransaction(new PackageInfoFragment(strResult),1);
						
					}
					
				} catch (JSONException e) {
						((MainActivity) getActivity()).beginTransaction(new PackageInfoFragment(strResult),1);
				}
				
				
				
				break;
				
			default:
			break;
				
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.main, container, false);
		initView(view);
		// Read after initView, but before any request, because getData needs key.
		sharedPreferences = getActivity().getSharedPreferences("LOG_USER",
				Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		key = sharedPreferences.getString("key", "");

		// Counts as cached only when the object exists and has at least one key; otherwise the
		// profile is fetched.
		if (DataBaseEntity.getInstance().getObject() != null && DataBaseEntity.getInstance().getObject().length()>0) {
			
			dBObject = DataBaseEntity.getInstance().getObject();
			try {
				JSONObject jsonObject = dBObject.getJSONObject("datas");
				
				// 修改人名
				if (jsonObject.getString("member_truename") != null && jsonObject.getString("member_truename").length() > 0 && ! jsonObject.getString("member_truename").equals("null")) {
					userName.setText(jsonObject.getString("member_truename"));
					
				} else {
					userName.setText("");
					
				}
				
				// 修改手机号码
				String member_mobile = jsonObject.getString("member_mobile");
				userPhone.setText(member_mobile);
				
				// 修改地址
				String edm_address = jsonObject.getString("edm_address");
				userAddress.setText(edm_address);
				
				// 修改二维码
				ref_url = jsonObject.getString("ref_url");
				DataBaseEntity.getInstance().setRef_url(ref_url);
				
				tv_main_num.setText(jsonObject.getString("today_order"));
				tv_main_money.setText(jsonObject.getString("today_cash"));
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		} else {
			getData();
			
		}
		
		// Every callback returns false, so the detector consumes none of the events it sees.
		mGestureDetector = new GestureDetector(getActivity(),
				new GestureDetector.OnGestureListener() {

					@Override
					public boolean onSingleTapUp(MotionEvent arg0) {
						return false;
					}

					@Override
					public void onShowPress(MotionEvent arg0) {
						// 在长按之前被触发
					}

					@Override
					public boolean onScroll(MotionEvent arg0, MotionEvent arg1,
							float arg2, float arg3) {
						// 在滑动时被触发
						return false;
					}

					@Override
					public void onLongPress(MotionEvent arg0) {
					}

					@Override
					public boolean onFling(MotionEvent arg0, MotionEvent arg1,
							float arg2, float arg3) {
						return false;
					}

					@Override
					public boolean onDown(MotionEvent arg0) {
						return false;
					}
				});
		
		// MainActivity feeds it the screen's touch events; the down and up points are kept in x1,
		// y1, x2, y2.
		myOnTouchListener = new MainActivity.MyOnTouchListener() {
			@Override
			public boolean onTouch(MotionEvent ev) {
				if (ev.getAction() == MotionEvent.ACTION_DOWN) {
					x1 = ev.getX();
					y1 = ev.getY();
				} 
				if (ev.getAction() == MotionEvent.ACTION_UP) {
					
					x2 = ev.getX();
					y2 = ev.getY();
					// Vertical moves are tested first and need more than 100 px. Example: down at
					// (100, 200), up at (300, 350) gives y2 - y1 = 150, so it refreshes even
					// though x moved 200. An up at y 280 gives only 80, so nothing happens.
					if (y1 - y2 > 100) {
						
					} else if (y2 - y1 > 100) {
						// 下拉刷新数据
						getData();
						
					} else if (x1 - x2 > 100) {
						
					} else if (x2 - x1 > 100) {
						
					}
				}
				boolean result = mGestureDetector.onTouchEvent(ev);
				return result;
			}
		};

		((MainActivity) getActivity()).registerMyOnTouchListener(myOnTouchListener);

		return view;
	}

	@Override
	public void onDestroyView() {
		// Without this the listener would keep firing getData for a view that no longer exists.
		super.onDestroyView();
		// 换到别的页面后不再监听下拉
		((MainActivity) getActivity()).unregisterMyOnTouchListener(myOnTouchListener);
	}
	
	/**
	 * 监听类
	 */
	MainActivity.MyOnTouchListener myOnTouchListener;

	/**
	 * 手势动作的检测类
	 */
	private GestureDetector mGestureDetector;

	/**
	 * onTouch方法执行的动作，即监听屏幕操作的动作的轨迹（如上下左右滑动等）
	 */
	float x1 = 0;	float x2 = 0;
	/**
	 * Coordinates from the last down and up events; they start at 0 and are overwritten by each
	 * gesture.
	 */
	float y1 = 0;	float y2 = 0;

	
	private void getData() {
		
		// 请求数据开启进度条
		ShowDialog.showProgressDialog(getActivity(), "加载数据", "正在加载数据请稍候...", ProgressDialog.STYLE_SPINNER, false);
		// The AppService call blocks, so it runs off the looper thread and hands its result back
		// through handler.
		new Thread() {
			@Override
			public void run() {
				
				AppService service = new AppService(getActivity());

				strResult = service.AppService("client=android&key=" + key,"/edm/?act=api_edm_info");

				if (strResult != null) {
					// A non-null reply, even one carrying an error, goes to case 1000 for parsing.
					handler.sendEmptyMessage(1000);
				} else {
					handler.sendEmptyMessage(2000);
				}
			}
		}.start();
	}
	
	
	
	/**
	 * 获取包裹信息
	 * 
	 */
	public void getBGXX() {
		
		// 请求数据开启进度条
		ShowDialog.showProgressDialog(getActivity(), "加载数据", "正在加载数据请稍候...", ProgressDialog.STYLE_SPINNER, false);
		
		// Same pattern as getData, but the reply goes to case 3000 and overwrites the shared
		// strResult.
		new Thread() {
			@Override
			public void run() {
				
				AppService service = new AppService(getActivity());

				// The shipping code is whatever the text field holds when the thread runs.
				strResult = service.AppService("client=android&key="+ key + "&shipping_code=" 	+ editText.getText().toString(),
						"/edm/index.php?act=api_edm_order&op=getOrderInfo");

				System.out.println(strResult);
				if (strResult != null) {
					handler.sendEmptyMessage(3000);
				} else {
					handler.sendEmptyMessage(2000);
				}
			}
		}.start();
	}

	private void initView(View view) {
		TextView tv_tittle = (TextView) view.findViewById(R.id.tital);
		tv_tittle.setText("主页");

		RelativeLayout tital_top = (RelativeLayout) view
				.findViewById(R.id.rl_first_top);
		LinearLayout tital_right_img = (LinearLayout) view
				.findViewById(R.id.go_back);

		// 点击二维码
		mainTitleCode = (ImageView) view.findViewById(R.id.image_right);
		
		//点击跳转到扫描条码页面
		mainScan = (ImageView) view.findViewById(R.id.main_scan);
		// Opens the scanner; its result comes back to onActivityResult.
		mainScan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 打开扫描界面扫描条形码或二维码
				Intent openCameraIntent = new Intent();
				openCameraIntent.setClass(getActivity(), MipcaActivityCapture.class);
				openCameraIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				startActivityForResult(openCameraIntent, SCANNIN_GREQUEST_CODE);
			}
		});
		
		// 包裹号
		editText = (EditText) view.findViewById(R.id.sm_id_et);
		// While focused, the hint is moved into the view's tag; on blur it is put back from the
		// tag. Restoring therefore needs a focus gain to have stored it first.
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText textView = (EditText) v;
				if(hasFocus==false){
					textView.setHint(textView.getTag().toString());// 请输入包裹的运单号
				}else{
					String hintStr = textView.getHint().toString();
					textView.setTag(hintStr);
					textView.setHint(null);
				}
			}
		});
		
		tv_main_num = (TextView) view.findViewById(R.id.tv_main_num);
		tv_main_money = (TextView) view.findViewById(R.id.tv_main_money);

		userName = (TextView) view.findViewById(R.id.main_person_name);
		userPhone = (TextView) view.findViewById(R.id.main_person_phone);
		userAddress = (TextView) view.findViewById(R.id.main_person_address);
		
		orderNum = (TextView) view.findViewById(R.id.order_num);
		gainMoney = (TextView) view.findViewById(R.id.gain_money);
		
		
		mBtnDo = (Button) view.findViewById(R.id.main_btn_do);
		mBtnDo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// toString never returns null, so only the length test decides whether the lookup
				// starts.
				if(editText.getText().toString()!=null && editText.getText().toString().length()>0){
					getBGXX();
				}else{
					Toast.makeText(getActivity(), "单号不能为空", 500).show();
				}
			}
		});

		// Transparent, so the title bar and back area show what lies behind them.
		tital_top.setBackgroundColor(Color.TRANSPARENT);
		tital_right_img.setBackgroundColor(Color.TRANSPARENT);

		mainTitleCode.setImageResource(R.drawable.img_title_code);
		// The dialog gets "MainFragment" as its caller marker and the QR link as its text.
		mainTitleCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent dialog = new Intent(getActivity(), MyDialog.class);
				dialog.putExtra("V", "MainFragment");
				dialog.putExtra("T", ref_url);
				startActivity(dialog);
				
				
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SCANNIN_GREQUEST_CODE: // 当得到条形码
			// Any failed check, including a cancelled scan, shows the invalid-code toast.
			if (resultCode == Activity.RESULT_OK
					&& data != null
					&& data.getExtras() != null
					&& data.getExtras().getString("result") != null) {
				Bundle bundle = data.getExtras();
				// Only fills the field; the lookup still waits for the button.
				editText.setText(bundle.getString("result"));
			} else {
				Toast.makeText(getActivity(), "无效的条形码",
						1000).show();
			}
			break;
		
		default:
			break;
		}
	}

}
