/*
 * Shows a pick list and hands the chosen entry back to the calling screen through setResult, then
 * closes. The "FROM" extra picks the mode: "RejectionFragment" shows a fixed local list of reasons
 * returned under "REASON" with result code 6000, and anything else loads categories from the
 * server. In that case a background thread stores the reply in strResult and posts message 1000
 * (reply present) or 2000 (null reply) to the handler. The handler parses the JSON on the main
 * thread and returns the clicked category as a JSON string under "WTFL" with result code 1000.
 */
package com.melvovex.ui.user;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvovex.ui.R;
import com.melvovex.ui.activity.BasicActivity;
import com.melvovex.ui.service.AppService;
import com.melvovex.ui.uitls.ShowDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WTFL_ListActivity extends BasicActivity {
	SharedPreferences sharedPreferences;
	ListView listView;
	private TextView textView;
	String key;
	String strResult;
	WTFLListAdapter adapter;
	private Intent mIntent;
	private ArrayList<String> arr;

	/**
	 * Runs on the main thread and reads strResult, which the worker thread in getData set before
	 * sending the message.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ShowDialog.closeProgressDialog();
			switch (msg.what) {
			case 1000:
				JSONObject datas;
				// A reply whose "datas" is an object with "error" shows that text. When "datas" is
				// an array, getJSONObject throws and the catch below is the normal path that fills
				// the list.
				try {
					// 解析json串
					JSONObject obj = new JSONObject(strResult);
					datas = obj.getJSONObject("datas");
					if (datas.getString("error") != null) {
						Toast.makeText(WTFL_ListActivity.this,
								datas.getString("error"),
								Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e1) {
					// "datas" is not an error object, so read it as the category list
					try {
						JSONObject obj_1 = new JSONObject(strResult);
						final JSONArray array = obj_1.getJSONArray("datas");
						// An empty array leaves the list with no adapter and no click listener, so
						// nothing can be picked.
						if (array != null && array.length() > 0) {
							adapter = new WTFLListAdapter(array,
									getApplicationContext());
							listView.setAdapter(adapter);
							listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									try {
										// The click position indexes the same array the adapter
										// was built from.
										JSONObject object = array
												.getJSONObject(position);
										System.out.println("object2=" + object);
										// Reuses the incoming intent as the result, so the
										// caller's own extras travel back along with "WTFL".
										Intent intent = getIntent();
										intent.putExtra("WTFL",
												object.toString());
										setResult(1000, intent);
										finish();
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
						}
					} catch (JSONException e11) {
						e11.printStackTrace();
					}
					break;
				}
				break;
			case 2000:
				Toast.makeText(WTFL_ListActivity.this, "获取用户信息失败",
						Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wtfl_list);
		// The stored login key, or an empty string if none was saved, goes into every request as
		// the "key" parameter.
		sharedPreferences = getSharedPreferences("LOG_USER", MODE_PRIVATE);
		key = sharedPreferences.getString("key", "");
		listView = (ListView) findViewById(R.id.listView1);
		// Must run before the title is set below, because it assigns textView.
		initView();
		mIntent = getIntent();
		// The null check lets a missing extra fall through to the category mode.
		if (mIntent.getStringExtra("FROM") != null
				&& mIntent.getStringExtra("FROM").equals("RejectionFragment")) {
			textView.setText("拒收原因");
			getReason();
		} else {
			textView.setText("问题分类");
			getData();
		}
	}

	/**
	 * The list is built locally with no network call, so no progress dialog or handler message is
	 * involved.
	 */
	private void getReason() {
		arr = new ArrayList<String>();
		arr.add("外观损坏");
		arr.add("顾客未购买");
		arr.add("商品损坏");
		arr.add("实物与订单不符");
		arr.add("顾客不想要了");
		arr.add("其他");

		ArrayAdapter<String> ad = new ArrayAdapter<String>(this,
				R.layout.wtfl_list_item, R.id.textView3, arr);

		listView.setAdapter(ad);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String strReason = arr.get(position);
				// A fresh intent, so only "REASON" is returned, under result code 6000 rather than
				// 1000.
				Intent intent = new Intent();
				intent.putExtra("REASON", strReason);
				WTFL_ListActivity.this.setResult(6000, intent);
				WTFL_ListActivity.this.finish();
			}
		});
	}

	private void getData() {
		// The request runs off the main thread; the result crosses back only through the strResult
		// field and a handler message.
		new Thread() {
			@Override
			public void run() {
				AppService appSer = new AppService(WTFL_ListActivity.this);
				strResult = appSer.AppService("client=android" + "&key=" + key, "/edm/?act=api_edm_info&op=getConsultType");
				System.out.println(strResult);
				if (strResult != null) {
					handler.sendEmptyMessage(1000);
				} else {
					handler.sendEmptyMessage(2000);
				}

			}
		}.start();
	}

	/**
	 * Binds the title view used by onCreate and makes the back area close the screen without
	 * setting a result.
	 */
	private void initView() {
		textView = (TextView) findViewById(R.id.tital);

		LinearLayout tital_right_img = (LinearLayout) findViewById(R.id.go_back);
		tital_right_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WTFL_ListActivity.this.finish();
			}
		});
	}

}
