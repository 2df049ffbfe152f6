/*
 * Shows a list of delivery orders for one order status, lets the user switch the time period, and
 * sends a receiver captcha for a chosen order. Network calls run on new threads through
 * AppService. Each call stores its raw reply in a field (strResult or pjtzstr) and posts a
 * what-code to handler, which parses that field. onCreateView has to run first: it loads the key,
 * order and period that every request reads. A non-empty order reply builds a KD_INFO_ListAdapter
 * with this fragment registered as its button callback; that callback stores mobile and starts the
 * captcha request.
 */
package com.melvovex.ui.kuaid;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.melvovex.ui.R;
import com.melvovex.ui.activity.MainActivity;
import com.melvovex.ui.activity.MyDialog;
import com.melvovex.ui.service.AppService;
import com.melvovex.ui.uitls.ShowDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 物流信息详情
 */
@SuppressLint("ValidFragment")
public class KDInfoFragment extends Fragment implements View.OnClickListener,KD_INFO_ListAdapter.PJTZOnClick{
	/**
	 * 头部标题栏
	 */
	String tital;
	/**
	 * 头部标题栏滑标签
	 */
	TextView brbg,bybg,bzbg,bnbg;
	/**
	 * 订单类型
	 */
	String order,period,strResult,key,pjtzstr,mobile;
	
	ListView listView;
	SharedPreferences sharedPreferences;
	
	/**
	 * Bound to the looper of the thread that constructs the fragment. Workers post only
	 * what-codes, and each reply is read from its field when the message is handled, not from the
	 * message. 1000 and 2000 are the order-list success and failure codes; 3000 and 4000 are the
	 * same for the captcha request.
	 */
	Handler handler = new Handler()
	{
		public void handleMessage(Message msg) 
		{
			// The dialog call runs for every code, before the detach check below.
			ShowDialog.closeProgressDialog();
			// A reply that comes after the screen was left has no activity to show it on.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what)
			{
			case 1000:
				try {
					// If datas is an object with an error field, that text is shown. If datas is
					// an array, or has no error, getJSONObject or getString throws and the catch
					// below reads the list instead.
					JSONObject jo2 = new JSONObject(strResult).getJSONObject("datas");
					String error = jo2.getString("error");
					if(error!=null)
					{
						Toast.makeText(getActivity(), jo2.getString("error"), Toast.LENGTH_LONG).show();
						break;
					}
				} catch (JSONException e) {
					try {
						JSONObject jo = new JSONObject(strResult);
						JSONArray jsonArray = jo.getJSONArray("datas");
						if(jsonArray!=null&&jsonArray.length()>0)
						{
							// Only the first element's order_list is used: datas
							// [{order_list:[a,b]},{...}] lists a and b.
							JSONObject jsonO = jsonArray.getJSONObject(0);
							JSONArray array = jsonO.getJSONArray("order_list");
							// A new adapter replaces the old one on each such reply, and it is
							// registered before setAdapter lets it draw rows.
							adapter = new KD_INFO_ListAdapter(array, order, getActivity());
							adapter.register(KDInfoFragment.this);
							listView.setAdapter(adapter);
							break;
						}else
						{
							// An empty datas array shows one placeholder row; this local
							// SimpleAdapter leaves the adapter field unchanged.
							List<Map<String, String>> data = new ArrayList<Map<String,String>>();
							Map<String, String> item = new HashMap<String, String>();
							item.put("V", "没有订单列表,请多做推广,增加收入来源");
							data.add(item);
							String [] from = {"V"};
							int []to = {R.id.textView3};
							SimpleAdapter adapter = new SimpleAdapter(getActivity(), data,R.layout.wtfl_list_item, from, to);
							listView.setAdapter(adapter);
						}
					} catch (JSONException e1) {
						// A reply that is not JSON, or whose datas has neither shape, is only
						// logged, and the list keeps what it showed before.
						e1.printStackTrace();
					}
				}
				break;
			case 2000:
				Toast.makeText(getActivity(), "获取信息失败", Toast.LENGTH_LONG).show();
				break;
			case 3000:
				try {
					// Same shape test as for 1000: an object datas with an error field shows that
					// text, and any other shape falls to the catch.
					JSONObject jo = new JSONObject(pjtzstr);
					JSONObject jo2 = jo.getJSONObject("datas");
					String error = jo2.getString("error");
					if(error!=null)
					{
						Toast.makeText(getActivity(), jo2.getString("error"), Toast.LENGTH_LONG).show();
						break;
					}else
					{
						JSONObject jsonO = new JSONObject(pjtzstr);
						String datas = jsonO.getString("datas");
						if(datas.equals("1"))
						{
							Intent intent = new Intent(getActivity(),MyDialog.class);
							intent.putExtra("V", "PackageInfoFragment1");
							intent.putExtra("T", "系统已发送收获验证码短信到收货人手机，送货完成记得索取验证码做签收完成。\n是否现在电话联系收货人");
							startActivity(intent);
						}
						break;
					}
				} catch (JSONException e) {
					try {
						// Here datas is read as a string. Only the exact text "1" opens MyDialog,
						// which carries the mobile that the row listener stored just before the
						// request; any other value shows nothing.
						JSONObject jsonO = new JSONObject(pjtzstr);
						String datas = jsonO.getString("datas");
						if(datas.equals("1"))
						{
							Intent intent = new Intent(getActivity(),MyDialog.class);
							intent.putExtra("V", "PackageInfoFragment1");
							intent.putExtra("mobile", mobile);
							intent.putExtra("T", "系统已发送收获验证码短信到收货人手机，送货完成记得索取验证码做签收完成。\n是否现在电话联系收货人");
							startActivity(intent);
						}
						break;
					}catch(JSONException e2)
					{
						e2.printStackTrace();
					}
				}
				
				break;
			case 4000:
				Toast.makeText(getActivity(), "消息发送失败", Toast.LENGTH_LONG).show();
				break;
				default:
					break;
			}
		};
	};
	/**
	 * Set by each non-empty list reply; it stays null until the first one arrives.
	 */
	KD_INFO_ListAdapter adapter;
	/**
	 * Sets nothing, so an instance made this way needs arguments holding tital and order before
	 * onCreateView runs, which reads them through getArguments().
	 */
	public KDInfoFragment () {
	}

	/**
	 * The lint suppression on the class covers this non-default constructor. order selects both
	 * the request filter and the adapter's row layout. Both are kept in the arguments too, so the
	 * fragment the framework recreates still has them.
	 */
	public KDInfoFragment (String tital,String order) {
		this.tital = tital;
		this.order = order;
		Bundle arguments = new Bundle();
		arguments.putString("tital", tital);
		arguments.putString("order", order);
		setArguments(arguments);
	}
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// A missing "key" becomes "" and is still sent.
		sharedPreferences = getActivity().getSharedPreferences("LOG_USER", Context.MODE_PRIVATE);
		key = sharedPreferences.getString("key", "");
		// Read from the arguments rather than the fields, since a recreated fragment has only its
		// arguments.
		tital = getArguments().getString("tital");
		order = getArguments().getString("order");
		// Each new view starts at period "d", the same code the brbg tab sends.
		period="d";
		View view = inflater.inflate(R.layout.kd_info_list,
				container, false);
		initView(view);
		// Assigned before GatData starts its thread, so listView is already set when the handler
		// sets its adapter.
		listView = (ListView)view.findViewById(R.id.listView1);
		GatData(order,period);
		return view;
	}
	
	private void initView(View view)
	{
		TextView textView = (TextView)view.findViewById(R.id.tital);
		textView.setText(tital);
		ImageView image_right = (ImageView)view.findViewById(R.id.image_right);
		ImageLoader.getInstance().displayImage("drawable://2130837653", image_right);
		LinearLayout tital_right_img = (LinearLayout)view.findViewById(R.id.go_back);
		// Going back closes this screen through the host, so the host has to be a MainActivity or
		// the cast throws.
		tital_right_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				((MainActivity)getActivity()).removeCurrentAddFragment();
			}
		});
		
		brbg = (TextView)view.findViewById(R.id.brbg);
		bzbg = (TextView)view.findViewById(R.id.bzbg);
		bybg = (TextView)view.findViewById(R.id.bybg);
		bnbg = (TextView)view.findViewById(R.id.bnbg);
		brbg.setOnClickListener(this);
		bzbg.setOnClickListener(this);
		bybg.setOnClickListener(this);
		bnbg.setOnClickListener(this);
	}
	
	
	/**
	 * Each call starts a new thread. All replies share strResult, so overlapping calls leave the
	 * handler showing whichever reply was stored last.
	 */
	public void  GatData(final String order_status,final String period)
	{
		new Thread(){
			public void run() {
				AppService appService = new AppService(getActivity());
				// key and the two codes are appended without encoding; the path selects the
				// order-list action.
				strResult = appService.AppService("client=android&key="+key+"&order_status="+order_status+"&period="+period,"/edm/index.php?act=api_edm_order");
				System.out.println("strResult"+strResult);
				// A null reply posts 2000. Any non-null text, error bodies included, posts 1000
				// and is parsed there.
				if(strResult!=null)
				{
					handler.sendEmptyMessage(1000);
				}else
				{
					handler.sendEmptyMessage(2000);
				}
			};
		}.start();
	}
	@SuppressLint({ "NewApi", "NewApi" }) 
	@Override
	public void onClick(View arg0) {
		// Each tab gives itself the shape8 background, clears the other three and refetches the
		// current order status with its own period code: brbg d, bzbg w, bybg m, bnbg y.
		switch (arg0.getId()) {
		case R.id.brbg:
			brbg.setBackground(getResources().getDrawable(R.drawable.shape8));
			bzbg.setBackground(null);
			bybg.setBackground(null);
			bnbg.setBackground(null);
			period="d";
			GatData(order,period);
			break;
		case R.id.bzbg:
			brbg.setBackground(null);
			bzbg.setBackground(getResources().getDrawable(R.drawable.shape8));
			bybg.setBackground(null);
			bnbg.setBackground(null);
			period="w";
			GatData(order,period);
			break;
		case R.id.bybg:
			brbg.setBackground(null);
			bzbg.setBackground(null);
			bybg.setBackground(getResources().getDrawable(R.drawable.shape8));
			bnbg.setBackground(null);
			period="m";
			GatData(order,period);
			break;
		case R.id.bnbg:
			brbg.setBackground(null);
			bzbg.setBackground(null);
			bybg.setBackground(null);
			bnbg.setBackground(getResources().getDrawable(R.drawable.shape8));
			period="y";
			GatData(order,period);
			break;
		default:
			break;
		}
	}
	@Override
	public View.OnClickListener fstzonClick(final JSONObject jObj) 
	{
		return new View.OnClickListener(){
			@Override
			public void onClick(View arg0) 
			{
				try {
					String order_id = jObj.getString("order_id");
					JSONObject jo2 = jObj.getJSONObject("extend_order_common");
					JSONObject jo3 = jo2.getJSONObject("reciver_info");
					// Kept in the field as well as passed on, because the 3000 handler puts it in
					// the dialog intent.
					mobile = jo3.getString("mob_phone");
					String reciver_name = jo2.getString("reciver_name");
					setPJTZ(getActivity(), key, order_id, mobile, reciver_name);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}
	
	
	/**
	 * Only reciver_name is URL-encoded; key, order_id and mobile are appended as they are. The
	 * reply goes to pjtzstr, and a null reply posts 4000 instead of 3000.
	 */
	public void setPJTZ(final Context context,final String key,final String order_id,final String mobile,final String reciver_name)
	{
		new Thread(){
			public void run() {
				AppService appService = new AppService(context);
				pjtzstr = appService.AppService("client=android&key="+key+"&order_id="+order_id+"&mobile="+mobile+"&reciver_name="+Uri.encode(reciver_name),"/edm/index.php?act=api_edm_order&op=sendReciverCaptcha");
				System.out.println(pjtzstr);
				if(pjtzstr!=null)
				{
					handler.sendEmptyMessage(3000);
				}else
				{
					handler.sendEmptyMessage(4000);
				}
			};
		}.start();
	}

}
