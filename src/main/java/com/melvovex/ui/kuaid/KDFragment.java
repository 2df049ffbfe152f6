/*
 * Shows counts of successful, refused and unfinished packages, fetched from the server each time
 * the view is created, and opens a KDInfoFragment list for the tapped panel. getData runs the
 * request on a background thread, stores the raw reply in strResult and posts a message to
 * handler. handler either shows an error text or fills the three count views. Panel taps swap
 * fragments through MainActivity, so the host activity must be a MainActivity.
 */
package com.melvovex.ui.kuaid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvovex.ui.R;
import com.melvovex.ui.activity.MainActivity;
import com.melvovex.ui.service.AppService;
import com.melvovex.ui.uitls.ShowDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class KDFragment extends Fragment implements View.OnClickListener {

	LinearLayout bg_drwcps;
	LinearLayout bg_drjsdd;
	LinearLayout bg_drwwcdd;
	TextView sucNum, refuseNum, unsucNum;

	SharedPreferences sharedPreferences;
	String key;
	String strResult;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.kd_main, container, false);
		sharedPreferences = getActivity().getSharedPreferences("LOG_USER",
				Context.MODE_PRIVATE);
		// An absent key gives an empty string, which is still sent.
		key = sharedPreferences.getString("key", "");

		sucNum = (TextView) view.findViewById(R.id.sucNum);
		refuseNum = (TextView) view.findViewById(R.id.refuseNum);
		unsucNum = (TextView) view.findViewById(R.id.unsucNum);

		initView(view);
		getData();
		return view;
	}

	/**
	 * 获取服务器数据
	 */
	private void getData() {
		new Thread() {
			public void run() {
				AppService appService = new AppService(getActivity());
				strResult = appService.AppService("client=" + "android" + "&key="
						+ key, "/edm/index.php?act=api_edm_info&op=packageState");
				System.out.println("strResult" + strResult);
				// Any non-null reply becomes 1000; a null reply becomes 2000.
				if (strResult != null) {
					handler.sendEmptyMessage(1000);
				} else {
					handler.sendEmptyMessage(2000);
				}
			};
		}.start();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// The progress dialog is closed on every reply, before the check below.
			ShowDialog.closeProgressDialog();
			// A reply that comes after the screen was left has no activity to show it on.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 1000:
				try {
					JSONObject jsonObject = new JSONObject(strResult);
					// Error replies are told apart by reading datas.error: getString throws
					// JSONException when that field is missing, which leads to the counts branch.
					// {"datas":{"error":"x"}} shows x; {"datas":{"sucNum":"3",…}} fills the
					// counts.
					JSONObject jsonObject2 = jsonObject.getJSONObject("datas");
					if (jsonObject2.getString("error") != null) {
						String error = jsonObject2.getString("error");
						Toast.makeText(getActivity(), error,
								Toast.LENGTH_LONG).show();
					}

				} catch (JSONException e1) {
					// 没有 error 字段时按统计数据解析
					try {
						// Parsed again because the first attempt ended in the exception; a missing
						// count stops the later ones, so without refuseNum only sucNum is shown.
						JSONObject jsonObject = new JSONObject(strResult);
						JSONObject jsonObject2 = jsonObject.getJSONObject("datas");
						String suc = jsonObject2.getString("sucNum");
						sucNum.setText(suc);

						String refuse = jsonObject2.getString("refuseNum");
						refuseNum.setText(refuse);

						String unsuc = jsonObject2.getString("unsucNum");
						unsucNum.setText(unsuc);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				break;

			case 2000:
				Toast.makeText(getActivity(), "获取信息失败", Toast.LENGTH_LONG)
						.show();
				break;

			default:
				break;
			}
		};
	};

	/**
	 * 初始化组件
	 */
	private void initView(View view) {

		TextView textView = (TextView) view.findViewById(R.id.tital);
		textView.setText("快递包裹");

		ImageView image_right = (ImageView) view
				.findViewById(R.id.image_right);
		ImageLoader.getInstance().displayImage(
				"drawable://2130837653", image_right);

		bg_drwcps = (LinearLayout) view.findViewById(R.id.bg_drwcps);
		bg_drjsdd = (LinearLayout) view.findViewById(R.id.bg_drjsdd);
		bg_drwwcdd = (LinearLayout) view.findViewById(R.id.bg_drwwcdd);

		bg_drwcps.setOnClickListener(this);
		bg_drjsdd.setOnClickListener(this);
		bg_drwwcdd.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		// 40 and 50 are the codes AwardAdapter labels as successful and refused; unfinished passes
		// an empty code.
		case R.id.bg_drwcps:

			KDInfoFragment infoFragment1 = new KDInfoFragment("已完成快递单",
					"40");
			((MainActivity) getActivity()).beginTransaction(infoFragment1, 1);

			break;
		case R.id.bg_drjsdd:
			KDInfoFragment infoFragment2 = new KDInfoFragment("拒收快递单",
					"50");
			((MainActivity) getActivity()).beginTransaction(infoFragment2, 1);

			break;
		case R.id.bg_drwwcdd:

			KDInfoFragment infoFragment3 = new KDInfoFragment("未完成快递单",
					"");
			((MainActivity) getActivity()).beginTransaction(infoFragment3, 1);

			break;

		default:
			break;
		}

	}

}
