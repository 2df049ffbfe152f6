/*
 * Shows and edits the logged-in user's profile: name, mobile, address, real name and bank details.
 * onCreateView reads the session key from the "LOG_USER" preferences and binds the views. It fills
 * them from the profile cached in DataBaseEntity, or calls getData when that cache is null or
 * empty. getData and UPDTUserInfo call AppService on background threads, store the reply in
 * strResult or upstrResult, and post a code to handler: 1000 or 2000 for a fetch, 3000 or 4000 for
 * a save. handler parses the reply on the main thread. After a successful save it refetches the
 * profile and opens MyDialog, and onActivityResult then closes this fragment through MainActivity.
 */
package com.melvovex.ui.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvovex.ui.R;
import com.melvovex.ui.activity.MainActivity;
import com.melvovex.ui.activity.MyDialog;
import com.melvovex.ui.entity.DataBaseEntity;
import com.melvovex.ui.service.AppService;
import com.melvovex.ui.uitls.ShowDialog;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class UserDataFragment extends Fragment {
	SharedPreferences sharedPreferences;
	String key, username,strResult,upstrResult;
	JSONObject dBObject;
	EditText yh_number,yh_name,skr_name,user_number,user,psdd;
	TextView user_name,user_phone;
	Button button;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.user_data, container, false);
		
		initView(view);
		sharedPreferences = getActivity().getSharedPreferences("LOG_USER", Context.MODE_PRIVATE);
		// With no stored session the key is the empty string, and it is still sent in every
		// request.
		key = sharedPreferences.getString("key", "");
		username=sharedPreferences.getString("username", "");
		user_name = (TextView) view.findViewById(R.id.user_name);
		user = (EditText) view.findViewById(R.id.user);
		user_phone = (TextView) view.findViewById(R.id.user_phone);
		user_number = (EditText) view.findViewById(R.id.user_number);
		yh_name = (EditText) view.findViewById(R.id.yh_name);
		skr_name = (EditText) view.findViewById(R.id.skr_name);
		yh_number = (EditText) view.findViewById(R.id.yh_number);
		
		psdd=(EditText) view.findViewById(R.id.psdd);
		
		button=(Button) view.findViewById(R.id.button1);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UPDTUserInfo();
			}
		});
		
		// A non-empty cached profile is shown without any network call; the cache holds the whole
		// reply, so fields are read under "datas".
		if (DataBaseEntity.getInstance().getObject()!=null && DataBaseEntity.getInstance().getObject().length()>0) {
			dBObject=DataBaseEntity.getInstance().getObject();
			try {
				JSONObject object=dBObject.getJSONObject("datas");
				String member_name=object.getString("member_name");
				user_name.setText(member_name);
				String member_mobile=object.getString("member_mobile");
				user_phone.setText(member_mobile);
				String edm_address=object.getString("edm_address");
				psdd.setText(edm_address);
				// getString returns a JSON null as the text "null", so that value clears the
				// real-name field just as an empty string does.
				if (object.getString("member_truename") != null && object.getString("member_truename").length()>0 && !object.getString("member_truename").equals("null")) {
					user.setText(object.getString("member_truename"));	
				}else {
					user.setText("");	
				}
				// getJSONObject throws when "bank_info" is absent or not an object, which skips
				// the bank fields; the fields set above stay filled.
				if (object.getJSONObject("bank_info") != null && object.getJSONObject("bank_info").length()>0) {
					JSONObject object2=object.getJSONObject("bank_info");
					String cardnum=object2.getString("cardnum");
					yh_number.setText(cardnum);
					String bankname=object2.getString("bankname");
					yh_name.setText(bankname);
					String idnum=object2.getString("idnum");
					user_number.setText(idnum);
					String bankusername=object2.getString("bankusername");
					skr_name.setText(bankusername);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}else {
			getData();
		}
		
		return view;
	}
	/**
	 * The no-argument Handler binds to the looper of the thread that creates the fragment, so
	 * handleMessage runs there and can touch the views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The progress dialog is closed for every message code, before anything else is
			// checked.
			ShowDialog.closeProgressDialog();
			// A reply that comes after the screen was left has no activity to show it on; a fetched
			// profile is still cached.
			if (getActivity() == null && msg.what != 1000) {
				return;
			}
			switch (msg.what) {
			case 1000:
				try {
					// strResult was written by the getData thread before it sent this message, so
					// it holds that fetch's reply.
					JSONObject object=new JSONObject(strResult);
					JSONObject object2=object.getJSONObject("datas");
					// getString throws when "error" is absent, so a reply without an error lands
					// in the catch below, which reads it as user data.
					if (object2.getString("error") != null) {
						if (getActivity() == null) {
							break;
						}
						Toast.makeText(getActivity(), object2.getString("error"), Toast.LENGTH_LONG).show();
					} else {
						// The full reply, not just "datas", is cached, matching how onCreateView
						// and UserFinanceFragment read the cache.
						DataBaseEntity.getInstance().setObject(object);
						String member_name=object2.getString("member_name");
						user_name.setText(member_name);
						String member_mobile=object2.getString("member_mobile");
						user_phone.setText(member_mobile);
						String edm_address=object2.getString("edm_address");
						psdd.setText(edm_address);
						if (object2.getString("member_truename") != null && object2.getString("member_truename").length()>0 && !object2.getString("member_truename").equals("null")) {
							user.setText(object2.getString("member_truename"));	
						}else {
							user.setText("");	
						}
						if (object2.getJSONObject("bank_info") != null && object2.getJSONObject("bank_info").length()>0) {
							JSONObject object3=object2.getJSONObject("bank_info");
							String cardnum=object3.getString("cardnum");
							yh_number.setText(cardnum);
							String bankname=object3.getString("bankname");
							yh_name.setText(bankname);
							String idnum=object3.getString("idnum");
							user_number.setText(idnum);
							String bankusername=object3.getString("bankusername");
							skr_name.setText(bankusername);
						}
					}
				} catch (JSONException e) {
					// no "error" field: the response carries the user data
					try {
						// The reply is parsed again and cached before any field is read, so the
						// cache is updated even if a later field is missing.
						JSONObject object=new JSONObject(strResult);
						DataBaseEntity.getInstance().setObject(object);
						JSONObject object2=object.getJSONObject("datas");
						String member_name=object2.getString("member_name");
						user_name.setText(member_name);
						String member_mobile=object2.getString("member_mobile");
						user_phone.setText(member_mobile);
						String edm_address=object2.getString("edm_address");
						psdd.setText(edm_address);
						if (object2.getString("member_truename") != null && object2.getString("member_truename").length()>0 && !object2.getString("member_truename").equals("null")) {
							user.setText(object2.getString("member_truename"));	
						}else {
							user.setText("");	
						}
						if (object2.getJSONObject("bank_info") != null && object2.getJSONObject("bank_info").length()>0) {
							JSONObject object3=object2.getJSONObject("bank_info");
							String cardnum=object3.getString("cardnum");
							yh_number.setText(cardnum);
							String bankname=object3.getString("bankname");
							yh_name.setText(bankname);
							String idnum=object3.getString("idnum");
							user_number.setText(idnum);
							String bankusername=object3.getString("bankusername");
							skr_name.setText(bankusername);
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
				
				break;
			// Code 2000 is sent when AppService returned null for the fetch.
			case 2000:
				Toast.makeText(getActivity(), "获取用户信息失败", Toast.LENGTH_LONG).show();
				break;
				
			case 3000:
				try {
					JSONObject object=new JSONObject(upstrResult);
					// A reply that is not JSON or has no "datas" throws and is a failed save. A
					// "datas" that is not an object holding "error" is a success.
					JSONObject object2=object.get("datas") instanceof JSONObject ? object.getJSONObject("datas") : new JSONObject();
					// Example: {"datas":"1"} gives an empty object here, so it counts as a
					// success; {"datas":{"error":"x"}} shows "x".
					if (object2.has("error")) {
						Toast.makeText(getActivity(), object2.getString("error"), Toast.LENGTH_LONG).show();
					} else {
						// Refetching refreshes both the views and the DataBaseEntity cache with
						// the saved values.
						getData();
						Intent intent=new Intent(getActivity(),MyDialog.class);
						intent.putExtra("V", "UserDataFragment");
						intent.putExtra("T", "用户信息修改成功");
						// Request code 1000 is not checked: onActivityResult closes the fragment
						// for any result.
						startActivityForResult(intent, 1000);
					}
				} catch (JSONException e) {
					Toast.makeText(getActivity(), "用户信息修改失败，请检查", Toast.LENGTH_LONG).show();
				}
				
				break;
			case 4000:
				Toast.makeText(getActivity(), "用户信息修改失败，请检查", Toast.LENGTH_LONG).show();
				break;
			}

		}
	};/**
	 * 修改用户信息	 
	 */
	private void UPDTUserInfo() {

		// The EditText contents are read inside the background thread at the moment the request is
		// built.
		new Thread() {
			public void run() {
				AppService service = new AppService(getActivity());
				
				// Each user-entered value is passed through Uri.encode, so input such as "A&B" is
				// sent as "A%26B" and cannot split the form body; the key is sent as is.
				upstrResult = service.AppService("client=android&key="+key+"&truename="+Uri.encode(user.getText().toString())+"&bankusername="+Uri.encode(skr_name.getText().toString())+"&bankname="+Uri.encode(yh_name.getText().toString())+"&cardnum="+Uri.encode(yh_number.getText().toString())+"&idnum="+Uri.encode(user_number.getText().toString())+"&edm_address="+Uri.encode(psdd.getText().toString()),
						"/edm/?act=api_edm_info&op=updateInfo");
				if (upstrResult != null) {
					handler.sendEmptyMessage(3000);
				} else {
					handler.sendEmptyMessage(4000);
				}
			}
		}.start();

	}
	
	/**
	 * 获取个人信息
	 */
	private void getData() {

		// The fetched profile reaches the views and the cache only through message 1000 in
		// handler.
		new Thread() {
			public void run() {
				AppService service = new AppService(getActivity());
				
				strResult = service.AppService("client=android&key="+key,
						"/edm/?act=api_edm_info");
				if (strResult != null) {
					handler.sendEmptyMessage(1000);
				} else {
					handler.sendEmptyMessage(2000);
				}
			}
		}.start();

	}

	/**
	 * Sets the title and wires the back button. The host activity must be a MainActivity, or the
	 * cast fails on click.
	 */
	private void initView(View view) {
		
		// 标题 
		TextView tital=(TextView) view.findViewById(R.id.tital);
		tital.setText("用户资料");
		LinearLayout tital_right_img=(LinearLayout) view.findViewById(R.id.go_back);
		tital_right_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity)getActivity()).removeCurrentAddFragment();
			}
		});

	}
	/**
	 * Any result from MyDialog, with any request code, removes this fragment from MainActivity.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		((MainActivity)getActivity()).removeCurrentAddFragment();
	}
}
