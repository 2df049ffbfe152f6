/*
 * Shows the user's balances and recharge history. initView sets the title and back button, then
 * fills the available and frozen amounts only from the profile cached in DataBaseEntity; this
 * class never fetches that profile. getData requests the recharge list on a background thread,
 * stores the reply in strResult, and posts 1000 or 2000 to handler. On the main thread, handler
 * shows a "datas" object's error as a toast. When "datas" is an array, it binds that array to
 * UserCWListAdapter, or binds a one-row placeholder if the array is empty.
 */
package com.melvovex.ui.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.melvovex.ui.R;
import com.melvovex.ui.activity.MainActivity;
import com.melvovex.ui.entity.DataBaseEntity;
import com.melvovex.ui.service.AppService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//用户中心--财务
@SuppressLint("NewApi")
public class UserFinanceFragment extends Fragment {
	ListView listView;
	UserCWListAdapter adapter;
	String key, username,strResult,upstrResult;
	SharedPreferences sharedPreferences;
	JSONObject dBObject;
	TextView kyje,djje;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.user_finance_list, container, false);
		sharedPreferences = getActivity().getSharedPreferences("LOG_USER", Context.MODE_PRIVATE);
		key = sharedPreferences.getString("key", "");
		listView=(ListView) view.findViewById(R.id.listView1);
		initView(view);
		 getData();
		return view;
	}
	/**
	 * The no-argument Handler runs handleMessage on the looper of the thread that created the
	 * fragment.
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg) {
		
			// A reply that comes after the screen was left has no activity to show it on.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 1000:
				try {
					JSONObject object=new JSONObject(strResult);
					// A list reply has an array under "datas", so getJSONObject throws and the
					// list is built in the catch below. An object without "error" also throws,
					// then fails again at getJSONArray and leaves the list unchanged.
					JSONObject object2=object.getJSONObject("datas");
					if (object2.getString("error") != null) {
						Toast.makeText(getActivity(), object2.getString("error"), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					
					try {
						JSONObject object=new JSONObject(strResult);
						JSONArray object2=object.getJSONArray("datas");
						// An empty array shows a placeholder row instead of an empty list.
						if (object2!=null && object2.length()>0) {
							adapter=new UserCWListAdapter(object2, getActivity());
							listView.setAdapter(adapter);
						}else {
					        List<Map<String, String>> list=new ArrayList<Map<String,String>>();
					        Map<String, String> map=new HashMap<String, String>();
					        map.put("V", "没有财务列表");
					        list.add(map);
					        // The single map key "V" is bound to textView3 of wtfl_list_item, the
					        // same row layout WTFLListAdapter uses.
					        String[] from= {"V"};
					        int[] to= {R.id.textView3};
					        listView.setAdapter(new SimpleAdapter(getActivity(), list, R.layout.wtfl_list_item, from, to));
						}
					} catch (JSONException e2) {
						e2.printStackTrace();
					}
				}
				break;
			// Code 2000 means AppService returned null for the list request.
			case 2000:
				Toast.makeText(getActivity(), "数据获取失败",500).show();
				break;
			}

		}
	};
	/**
	 * 获取用户充值列表	 	 
	 */
	private void getData() {

		new Thread() {
			public void run() {
				AppService service = new AppService(getActivity());
				
				// strResult is written before the message is sent, so handler reads this request's
				// reply.
				strResult = service.AppService("client=android&key="+key,
						"/edm/?act=api_edm_info&op=getChargerList");
				System.out.println(strResult);
				if (strResult != null) {
					handler.sendEmptyMessage(1000);
				} else {
					handler.sendEmptyMessage(2000);
				}
			}
		}.start();

	}
	private void initView(View view) {
		
		// 标题 
		TextView tital=(TextView) view.findViewById(R.id.tital);
		tital.setText("财务管理");
		LinearLayout tital_right_img=(LinearLayout) view.findViewById(R.id.go_back);
		tital_right_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity)getActivity()).removeCurrentAddFragment();
			}
		});
		 kyje=(TextView) view.findViewById(R.id.kyje);//可用金额
		 djje=(TextView) view.findViewById(R.id.djje);//冻结金额
		 
		 // When the cache is null or empty, the two balance views keep their layout text.
		 if (DataBaseEntity.getInstance().getObject()!=null && DataBaseEntity.getInstance().getObject().length()>0) {
				dBObject=DataBaseEntity.getInstance().getObject();
				try {
					// Cached values are read under "datas" because the cache stores the whole
					// profile reply.
					JSONObject object=dBObject.getJSONObject("datas");
					String available_predeposit=object.getString("available_predeposit");
					kyje.setText(available_predeposit);
					String freeze_predeposit=object.getString("freeze_predeposit");
					djje.setText(freeze_predeposit);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}

	}
}
