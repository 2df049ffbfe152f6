/*
 * Fragment for the "me" tab, showing the saved username from the LOG_USER preferences and routing
 * taps on its rows. Three rows push a new fragment through the hosting MainActivity. The password
 * row opens ForgetPassword with FROM set to 2. Sign-out wipes the stored login, drops the cached
 * profile and reward list, opens MyDialogActiyity and calls SignOut on the activity. The fragment
 * must be hosted by MainActivity, since onClick casts the activity to it.
 */
package com.melvovex.ui.user;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvovex.ui.R;
import com.melvovex.ui.activity.ForgetPassword;
import com.melvovex.ui.activity.MainActivity;
import com.melvovex.ui.activity.MyDialogActiyity;
import com.melvovex.ui.entity.DataBaseEntity;

/**
 * '我'页面
 */
public class MyFargment extends Fragment implements View.OnClickListener {
	SharedPreferences sharedPreferences;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mymian, container, false);
		((TextView) view.findViewById(R.id.tital)).setText("我");
		// The same preferences file that holds the login key; kept in a field so that sign-out can
		// clear it.
		sharedPreferences = getActivity().getSharedPreferences("LOG_USER", Context.MODE_PRIVATE);
		((TextView) view.findViewById(R.id.username)).setText(sharedPreferences.getString("username", ""));
		view.findViewById(R.id.main_information_rl).setOnClickListener(this);
		view.findViewById(R.id.user_finance).setOnClickListener(this);
		view.findViewById(R.id.my_syfk).setOnClickListener(this);
		view.findViewById(R.id.my_xgmm).setOnClickListener(this);
		view.findViewById(R.id.sign_out).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		MainActivity mainActivity = (MainActivity) getActivity();
		switch (v.getId()) {
		case R.id.main_information_rl:
			mainActivity.beginTransaction(new UserDataFragment(), 1);
			break;
		case R.id.user_finance:
			mainActivity.beginTransaction(new UserFinanceFragment(), 1);
			break;
		case R.id.my_syfk:
			mainActivity.beginTransaction(new YJFKFragment(), 1);
			break;
		case R.id.my_xgmm:
			Intent intent = new Intent(mainActivity, ForgetPassword.class);
			intent.putExtra("FROM", 2);
			startActivity(intent);
			break;
		case R.id.sign_out:
			// 清除登录信息和缓存的用户信息、奖励列表
			sharedPreferences.edit().clear().commit();
			DataBaseEntity.getInstance().setObject(null);
			DataBaseEntity.getInstance().setAwardArr(null);
			startActivity(new Intent(mainActivity, MyDialogActiyity.class));
			mainActivity.SignOut();
			break;
		}
	}
}
