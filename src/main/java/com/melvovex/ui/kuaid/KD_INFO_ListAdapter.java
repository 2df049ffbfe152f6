/*
 * Renders order JSON objects as list rows, with one layout per order code. "" shows the receiver
 * address and a button, "40" shows the signing time, and "50" adds the rejection reason. Rows are
 * recycled through a ViewHolder kept as the view tag. Each bind clears the row first, then fills
 * fields in order until one is missing. The button listener comes from the PJTZOnClick passed to
 * register, so that call has to happen before the list draws.
 */
package com.melvovex.ui.kuaid;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvovex.ui.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KD_INFO_ListAdapter extends BaseAdapter {
	/**
	 * getView reassigns this on every call, so it holds only the row bound most recently.
	 */
	ViewHolder hodler = null;
	JSONArray array=null;
	Context context;
	PJTZOnClick onClick;
	/**
	 * getView compares this with "", "40" and "50". Any other value sets no visibility or text
	 * after clearing. A null value throws inside the try, so the row stays cleared.
	 */
	String order;
	SharedPreferences sharedPreferences;
	String key,pjtzstr,mobile;

	public KD_INFO_ListAdapter(JSONArray array,String order,Context context)
	{
		this.array = array;
		this.context = context;
		this.order = order;
		sharedPreferences = context.getSharedPreferences("LOG_USER", Context.MODE_PRIVATE);
		key = sharedPreferences.getString("key", "");
	}
	@Override
	public int getCount() 
	{
		return array.length();
	}

	@Override
	public Object getItem(int position) 
	{
		// Returns null instead of throwing for a position the array cannot supply.
		Object item=null;
		try {
			item = array.get(position);
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return item;
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		JSONObject item=null;
		try {
			// On a JSONException item stays null, and the row is returned without clearing, so a
			// recycled view keeps its old content.
			item = (JSONObject) array.get(position);
		} catch (JSONException e) {

			e.printStackTrace();
		}

		if (convertView == null) {

			// Inflated with a null parent, so the layout params of the XML root are not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.kd_info_list_item, null);
			hodler = new ViewHolder();
			hodler.ddh_tv = (TextView)convertView.findViewById(R.id.textView2);
			hodler.kddd_tv = (TextView)convertView.findViewById(R.id.textView3);
			hodler.sjr_name = (TextView)convertView.findViewById(R.id.sjr_tv);
			hodler.sjr_phone = (TextView)convertView.findViewById(R.id.lxdd_tv);
			hodler.shtz_or_qssj = (TextView)convertView.findViewById(R.id.shdd_or_qssj);
			hodler.shtz_or_qssj_tv = (TextView)convertView.findViewById(R.id.shdd_or_qssj_tv);
			hodler.jsyy_tv = (TextView)convertView.findViewById(R.id.jsyy_tv);
			hodler.jsyy_Layout = (LinearLayout)convertView.findViewById(R.id.kd_info_jsyy);
			hodler.xx_Layout = (LinearLayout)convertView.findViewById(R.id.xx_id);
			hodler.pjtz_layout = (RelativeLayout) convertView.findViewById(R.id.pjtz_layout);
			hodler.button = (Button) convertView.findViewById(R.id.button1);
			convertView.setTag(hodler);

		}else
		{
			hodler = (ViewHolder) convertView.getTag();
		}
		if (item!=null) 
		{
			// A recycled row is cleared first, so an order that lacks a field shows none of the
			// previous order's texts and its button acts on no other order.
			for (TextView textView : new TextView[] { hodler.ddh_tv, hodler.kddd_tv, hodler.sjr_name, hodler.sjr_phone, hodler.shtz_or_qssj_tv, hodler.jsyy_tv }) {
				textView.setText("");
			}
			hodler.button.setOnClickListener(null);
			try
			{
				// Each branch sets all three section visibilities, because a recycled row may
				// still carry another layout's settings.
				if(order.equals(""))
				{
					hodler.jsyy_Layout.setVisibility(View.GONE);
					hodler.xx_Layout.setVisibility(View.VISIBLE);
					hodler.pjtz_layout.setVisibility(View.VISIBLE);
					// The value is unused, but a missing "order_id" throws and leaves this row
					// empty.
					item.getString("order_id");
					hodler.ddh_tv.setText(item.getString("order_sn"));
					hodler.kddd_tv.setText(item.getString("shipping_code"));
					JSONObject jo2 = item.getJSONObject("extend_order_common");
					hodler.sjr_name.setText(jo2.getString("reciver_name"));
					JSONObject jo3 = jo2.getJSONObject("reciver_info");
					mobile = jo3.getString("mob_phone");
					hodler.sjr_phone.setText(mobile);
					hodler.shtz_or_qssj.setText("收获地址:");
					hodler.shtz_or_qssj_tv.setText(jo3.getString("address"));
					// onClick must be registered before rows are drawn. If it is null, the
					// exception lands in the catch and the button has no listener.
					hodler.button.setOnClickListener(onClick.fstzonClick(item));
				}
				else if(order.equals("40"))
				{
					hodler.jsyy_Layout.setVisibility(View.GONE);
					hodler.xx_Layout.setVisibility(View.GONE);
					hodler.pjtz_layout.setVisibility(View.GONE);
					item.getString("order_id");
					hodler.ddh_tv.setText(item.getString("order_sn"));
					hodler.kddd_tv.setText(item.getString("shipping_code"));
					JSONObject jo2 = item.getJSONObject("extend_order_common");
					hodler.sjr_name.setText(jo2.getString("reciver_name"));
					JSONObject jo3 = jo2.getJSONObject("reciver_info");
					hodler.sjr_phone.setText(jo3.getString("mob_phone"));
					hodler.shtz_or_qssj.setText("签收时间:");
					// Fields are set one at a time, so a missing key stops the rest. With no
					// finnshed_time, the order number, code, name and phone still show, but the
					// time stays blank.
					hodler.shtz_or_qssj_tv.setText(item.getString("finnshed_time"));
				}else if (order.equals("50")) 
				{
					hodler.jsyy_Layout.setVisibility(View.VISIBLE);
					hodler.xx_Layout.setVisibility(View.GONE);
					hodler.pjtz_layout.setVisibility(View.GONE);
					item.getString("order_id");
					hodler.ddh_tv.setText(item.getString("order_sn"));
					hodler.kddd_tv.setText(item.getString("shipping_code"));
					JSONObject jo2 = item.getJSONObject("extend_order_common");
					hodler.sjr_name.setText(jo2.getString("reciver_name"));
					JSONObject jo3 = jo2.getJSONObject("reciver_info");
					hodler.sjr_phone.setText(jo3.getString("mob_phone"));
					hodler.shtz_or_qssj.setText("签收时间:");
					hodler.shtz_or_qssj_tv.setText(item.getString("finnshed_time"));
					// Read last, so a "50" order without order_refused still shows every other
					// field.
					JSONObject jo4 = item.getJSONObject("order_refused");
					hodler.jsyy_tv.setText(jo4.getString("rejection_reasons"));
				}
			}catch(Exception e)
			{
				// Catches Exception, not only JSONException, so a null order leaves only this row
				// empty.
				e.printStackTrace();
			}
		}
		return convertView;
	}


	static final class ViewHolder 
	{
		TextView ddh_tv,kddd_tv,sjr_name,sjr_phone,shtz_or_qssj,shtz_or_qssj_tv,jsyy_tv;
		LinearLayout xx_Layout,jsyy_Layout;
		RelativeLayout pjtz_layout;
		Button button;
	}

	/**
	 * The fragment calls this before setAdapter. The reference is read again each time a "" row
	 * binds.
	 */
	public void register(PJTZOnClick onClick)
	{
		this.onClick = onClick;
	}

	/**
	 * After this call, newly bound "" rows get no button listener, while rows already bound keep
	 * theirs.
	 */
	public void unRegister()
	{
		this.onClick = null;
	}

	/**
	 * Builds one click listener per row from that row's order JSON.
	 */
	public interface PJTZOnClick
	{
		View.OnClickListener fstzonClick(JSONObject jObj);
	}

}
