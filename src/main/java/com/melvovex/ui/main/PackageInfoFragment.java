/*
 * Shows one package from a shipping-code lookup reply: shipping code, recipient name, order date,
 * address, phone and the first goods item. The reply arrives through the constructor, is kept in
 * the arguments, and is parsed once in onCreateView into the views and into the order_id,
 * reciver_name and mobile fields that the buttons use. The first button sends these fields to the
 * server on a worker thread; the reply is stored in pjtzstr and read by handler, which opens a
 * dialog when the server accepts. The second button opens a dialog with the key and order id, the
 * third opens a rejection screen for the order, and the back area removes this screen through
 * MainActivity.
 */
package com.melvovex.ui.main;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvovex.ui.R;
import com.melvovex.ui.activity.MainActivity;
import com.melvovex.ui.activity.MyDialog;
import com.melvovex.ui.service.AppService;
import com.melvovex.ui.uitls.ShowDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 包裹信息
 * 
 * 
 */
@SuppressLint("ValidFragment")
public class PackageInfoFragment extends Fragment implements View.OnClickListener {
	private Button mBtnOne;
	private Button mBtnTwo;
	private Button mBtnThree;
	private TextView mEms;
	private TextView mDate;
	private TextView mObjects;
	private TextView mWeight;
	private TextView mSize;
	private TextView mName;
	private TextView mPhone;
	private TextView mAddress;
	private TextView mExtra;

	SharedPreferences sharedPreferences;
	private ImageView kdTitleSetting;
	String key;
	/**
	 * Replaced by mob_phone once parsing reaches that key; otherwise this value is sent and shown.
	 */
	String mobile = "13000000000";
	
	/**包裹信息的服务器返回结果*/
	String strResult;
	/**
	 * Null until getData parses it; every button sends it onward.
	 */
	String order_id;
	String reciver_name;
	
	/**
	 * Reply of the code request; written by the worker thread and read by handler in case 1000.
	 */
	String pjtzstr;
	String qrqsstr;
	
	
	public PackageInfoFragment() {
	}

	/**
	 * The lookup reply, which must hold a datas object, is kept in the arguments too, so the
	 * fragment the framework recreates still has it.
	 */
	@SuppressLint("ValidFragment")
	public PackageInfoFragment(String strResult) {
		
		this.strResult = strResult;
		Bundle arguments = new Bundle();
		arguments.putString("strResult", strResult);
		setArguments(arguments);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.package_info, container, false);
		// Reading from the arguments rather than the field makes both constructors and a recreated
		// fragment use the same source.
		strResult = getArguments().getString("strResult");
		// Views must be bound before getData writes to them.
		initView(view);

		sharedPreferences = getActivity().getSharedPreferences("LOG_USER",
				Context.MODE_PRIVATE);
		key = sharedPreferences.getString("key", "");
		
		getData();
		return view;
	}

	/**
	 * Values are taken in order, and a missing key throws and ends the method. For example,
	 * without address, the shipping code, name and date are shown, but the phone and goods stay
	 * blank and mobile keeps its default.
	 */
	private void getData() {
		try {
			
			final JSONObject object = new JSONObject(strResult);
			JSONObject jsonObject = object.getJSONObject("datas");
			order_id = jsonObject.getString("order_id");
			
			// 运单号码
			String shipping_code = jsonObject.getString("shipping_code");
			mEms.setText(shipping_code);
			
			// 客户名称
			reciver_name = jsonObject.getString("reciver_name");
			mName.setText(reciver_name);

			// 下单日期
			String add_time = jsonObject.get("add_time").toString();
			mDate.setText(add_time);

			// 客户地址
			String address = jsonObject.getString("address");
			mAddress.setText(address);

			// 客户电话
			mobile =jsonObject.getString("mob_phone");
			mPhone.setText(mobile);

			// 物品（只显示第一件）
			JSONArray orderGoods = jsonObject.getJSONArray("order_goods");
				// An empty goods array throws here and is caught, leaving the goods view blank.
				JSONObject  goodsObject = orderGoods.getJSONObject(0);
				String goods_name = goodsObject.getString("goods_name");
				mObjects.setText(goods_name);
			
			
		} catch (JSONException e1) {
				e1.printStackTrace();
		}
	}

	private void initView(View view) {
		TextView tv_tittle = (TextView) view.findViewById(R.id.tital);
		tv_tittle.setText("包裹信息");

		kdTitleSetting = (ImageView) view.findViewById(R.id.image_right);
		LinearLayout tital_right_img = (LinearLayout) view
				.findViewById(R.id.go_back);
		// Going back removes this fragment through MainActivity rather than finishing the
		// activity.
		tital_right_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				((MainActivity) getActivity()).removeCurrentAddFragment();
			}
		});
		
		
		ImageLoader.getInstance().displayImage("drawable://2130837653",kdTitleSetting);

		mBtnOne = (Button) view.findViewById(R.id.kd_btn_one);
		mBtnTwo = (Button) view.findViewById(R.id.kd_btn_two);
		mBtnThree = (Button) view.findViewById(R.id.kd_btn_three);

		mEms = (TextView) view.findViewById(R.id.kd_information_ems);
		mDate = (TextView) view.findViewById(R.id.kd_information_date);
		mObjects = (TextView) view.findViewById(R.id.kd_information_objects);
		mWeight = (TextView) view.findViewById(R.id.kd_information_weight);
		mSize = (TextView) view.findViewById(R.id.kd_information_size);
		mName = (TextView) view.findViewById(R.id.kd_information_name);
		mPhone = (TextView) view.findViewById(R.id.kd_information_phone);
		mAddress = (TextView) view.findViewById(R.id.kd_information_address);
		mExtra = (TextView) view.findViewById(R.id.kd_information_extra);

		mBtnOne.setOnClickListener(this);
		mBtnTwo.setOnClickListener(this);
		mBtnThree.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Built for every click, but only the second button uses it.
		Intent dialog = new Intent(getActivity(), MyDialog.class);
		switch (v.getId()) {
		case R.id.kd_btn_one:
			// Sends the values parsed by getData, so the order must have loaded first.
			setPJTZ(getActivity(), key, order_id, mobile,reciver_name);
			
			break;
		case R.id.kd_btn_two:
			
			// The dialog gets its caller marker, the session key, the order id and the prompt to
			// show.
			dialog.putExtra("V", "PackageInfoFragment2");
			dialog.putExtra("key", key);
			dialog.putExtra("order_id", order_id);
			dialog.putExtra("T", "请向收货人索取验证码并输入，系统计件完成。");
			startActivity(dialog);
			
			
			break;
		case R.id.kd_btn_three:

			((MainActivity) getActivity()).beginTransaction(new RejectionFragment(order_id), 1);

			break;
		}
	}

	
	/**
	 * Asks the server to text a code to the recipient. The parameters shadow the fields of the
	 * same names, so the caller picks the values sent; the recipient's name is url-encoded. The
	 * reply goes to pjtzstr, then code 1000 is posted, or 2000 when it is null.
	 */
	public void setPJTZ(final Context context,final String key,final String order_id,final String mobile,final String reciver_name) {
		
		// The reply lands in pjtzstr; handler gets 1000 for any non-null reply, or 2000.
		new Thread() {
			@Override
			public void run() {
				
				AppService service = new AppService(getActivity());

				pjtzstr = service.AppService("client=android&key=" + key + "&order_id=" + order_id + "&mobile=" + mobile + "&reciver_name=" + Uri.encode(reciver_name),
						"/edm/index.php?act=api_edm_order&op=sendReciverCaptcha");

				System.out.println(pjtzstr);
				if (pjtzstr != null) {
					handler.sendEmptyMessage(1000);
				} else {
					handler.sendEmptyMessage(2000);
				}
			}
		}.start();
	}

	private void setQRQS() {
		
		new Thread() {
			@Override
			public void run() {
				
				AppService service = new AppService(getActivity());

				qrqsstr = service.AppService("client=android&key=" + key + "&order_id=" + order_id + "&captcha=1531",
						"/edm/index.php?act=api_edm_order&op=checkReciverCaptcha");

				System.out.println(qrqsstr);
				
			}
		}.start();
	}
	
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Closes the shared progress dialog, whether or not one is showing.
			ShowDialog.closeProgressDialog();

			// A reply that comes after the screen was left has no activity to show it on.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what)
			{
			case 1000:
				try {
					final JSONObject object = new JSONObject(pjtzstr);
					JSONObject jsonObject = object.getJSONObject("datas");
					// getString throws when error is absent, so a reply without an error key is
					// handled in the catch block.
					if (jsonObject.getString("error") != null) {
						Toast.makeText(getActivity(),jsonObject.getString("error"), Toast.LENGTH_LONG).show();
						return;
						
					} else {
						if(object.getString("datas").equals("1")){
							
							Intent dialog = new Intent(getActivity(), MyDialog.class);
							dialog.putExtra("V", "PackageInfoFragment1");
							dialog.putExtra("T", "系统已发送收获验证码短信到收货人手机，送货完成记得索取验证码做签收完成。\n是否现在电话联系收货人");
							startActivity(dialog);
						}
						
					}
					
				} catch (JSONException e) {
					try {
					
						final JSONObject object = new JSONObject(pjtzstr);
					// The dialog opens only when datas is the value 1; getString turns a numeric 1
					// into "1". Any other value does nothing.
					if(object.getString("datas").equals("1")){
						Intent dialog = new Intent(getActivity(), MyDialog.class);
						dialog.putExtra("V", "PackageInfoFragment1");
						// This is the only path that hands the recipient's phone to the dialog.
						dialog.putExtra("mobile", mobile);
						dialog.putExtra("T", "系统已发送收获验证码短信到收货人手机，送货完成记得索取验证码做签收完成。\n是否现在电话联系收货人");
						startActivity(dialog);
					}
					
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					
				} 
				
				break;
			case 2000:
				// Shown when AppService returned null for the code request.
				Toast.makeText(getActivity(), "消息发送失败", Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
	
}
