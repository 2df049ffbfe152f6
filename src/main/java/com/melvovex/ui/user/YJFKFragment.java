/*
 * Lets the user send feedback: a category is picked by opening WTFL_ListActivity for request 1000,
 * and the returned JSON supplies mct_name for display and mct_id for the request. The submit
 * button posts key, mct_id and the typed text on a background thread, which stores the reply in
 * strResult and messages the handler. The handler shows a server "error", or on success closes the
 * fragment through MainActivity and confirms. Pick a category before submitting: until then mct_id
 * is null and string concatenation sends the text "null".
 */
package com.melvovex.ui.user;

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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvovex.ui.R;
import com.melvovex.ui.activity.MainActivity;
import com.melvovex.ui.service.AppService;
import com.melvovex.ui.uitls.ShowDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class YJFKFragment extends Fragment {
	SharedPreferences sharedPreferences;
	String key, mct_id;
	String strResult;
	RelativeLayout relativeLayout;
	Button button;
	TextView textView;
	EditText editText;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ShowDialog.closeProgressDialog();
			// A reply that comes after the screen was left has no activity to show it on.
			if (getActivity() == null) {
				return;
			}
			// 1000 means a reply arrived; 2000 means the request returned null.
			switch (msg.what) {
			case 1000:
				JSONObject datas;
				// Same split as the category list: an error object is shown directly, and anything
				// else makes getJSONObject throw into the catch.
				try {
					// 解析json串
					JSONObject obj = new JSONObject(strResult);
					datas = obj.getJSONObject("datas");
					if (datas.getString("error") != null) {
						Toast.makeText(getActivity(),
								datas.getString("error"),
								Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e1) {
					// "datas" is not an error object; "1" means the feedback was saved
					try {
						JSONObject obj_1 = new JSONObject(strResult);
						// Any value other than "1" ends here with no message and the fragment
						// stays open.
						if (obj_1.getString("datas") != null
								&& obj_1.getString("datas").equals("1")) {
							((MainActivity) getActivity())
									.removeCurrentAddFragment();
							Toast.makeText(getActivity(), "意见反馈成功",
									Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e11) {
						// Reached when the reply is not valid JSON or has no "datas" at all.
						e11.printStackTrace();
						Toast.makeText(getActivity(), "提交信息失败", Toast.LENGTH_LONG).show();
					}
					break;
				}
				break;
			case 2000:
				Toast.makeText(getActivity(), "提交信息失败", Toast.LENGTH_LONG)
						.show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.opinion, container, false);

		// getActivity() is attached during onCreateView, so reading the shared login key here is
		// safe from a null activity.
		sharedPreferences = getActivity().getSharedPreferences("LOG_USER", Context.MODE_PRIVATE);
		key = sharedPreferences.getString("key", "");

		relativeLayout = (RelativeLayout) view.findViewById(R.id.yjfk_wtfl);
		relativeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Started from the fragment so the result reaches this fragment's onActivityResult
				// with request code 1000.
				startActivityForResult(new Intent(getActivity(),
						WTFL_ListActivity.class), 1000);
			}
		});

		textView = (TextView) view.findViewById(R.id.textView2);
		editText = (EditText) view.findViewById(R.id.editText1);

		button = (Button) view.findViewById(R.id.button1);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveConsult();
			}
		});

		initView(view);
		return view;
	}

	private void saveConsult() {
		new Thread() {
			@Override
			public void run() {
				// Reads the EditText and mct_id from the worker thread at send time, so the text
				// is whatever was typed when the button was pressed.
				AppService appSer = new AppService(getActivity());
				strResult = appSer
						.AppService(
								"client=android" + "&key=" + key + "&mct_id="
										+ mct_id + "&mc_content="
										+ Uri.encode(editText.getText().toString()),
								"/edm/?act=api_edm_info&op=saveConsult");
				if (strResult != null) {
					handler.sendEmptyMessage(1000);
				} else {
					handler.sendEmptyMessage(2000);
				}

			}
		}.start();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1000) {
			if (data != null && data.getExtras().getString("WTFL") != null
					&& data.getExtras().getString("WTFL").length() > 0) {
				String str = data.getExtras().getString("WTFL");
				try {
					JSONObject obj = new JSONObject(str);
					// If mct_name is missing, getString throws before mct_id is assigned, so the
					// previous choice stays.
					textView.setText(obj.getString("mct_name"));
					// Kept for the next submission in saveConsult.
					mct_id = obj.getString("mct_id");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void initView(View v) {
		// This local shadows the field; the field stays bound to textView2, where the category
		// name is shown.
		TextView textView = (TextView) v.findViewById(R.id.tital);
		textView.setText("意见反馈");

		LinearLayout tital_right_img = (LinearLayout) v
				.findViewById(R.id.go_back);
		// Back leaves through the same MainActivity call as a successful submission.
		tital_right_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).removeCurrentAddFragment();
			}
		});
	}
}
