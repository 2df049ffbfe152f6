/*
 * Turns a JSONArray of recharge records into list rows, each showing the record id, trade serial,
 * amount, payment method and formatted add time. getCount, getItem and getItemId index straight
 * into the array by position. getView inflates user_xw_list_item only when no recycled view is
 * passed in, keeps its five TextViews in a ViewHolder stored as the view's tag, and refills them
 * from the element at that position.
 */
package com.melvovex.ui.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvovex.ui.R;
import com.melvovex.ui.uitls.DateUtilsl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserCWListAdapter extends BaseAdapter {
	JSONArray array;
	Context context;
	
	public UserCWListAdapter(JSONArray array,Context context){
		this.array = array;
		this.context = context;
	}
	 @Override  
	    public int getCount() {  
	        // The row count is the array length, so the array passed to the constructor must not
	        // be null.
	        return array.length();    
	    }  
	  
	    @Override  
	    public Object getItem(int position) {  
	    	Object object=null;
			try {
				// A position outside the array raises JSONException, which is caught here, and the
				// method then returns null.
				object = array.get(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
	        return object;  
	    }  
	  
	    @Override  
	    public long getItemId(int position) {  
	        return position;  
	    }  

	  ViewHolder hodler=null;
	    @Override  
	    public View getView(final int position, View convertView, ViewGroup parent) {  
	    	
	    	JSONObject object = null;
			try {
				// Each element is expected to be a JSONObject; only a JSONException from get is
				// caught here, not a failed cast.
				object = (JSONObject) array.get(position);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
	        if (convertView == null) {
	        	convertView = LayoutInflater.from(context).inflate(R.layout.user_xw_list_item, null);
	        	hodler=new ViewHolder();
	        	hodler.ddh_tv=(TextView) convertView.findViewById(R.id.textView2);// 订单号
				hodler.sjr_name=(TextView) convertView.findViewById(R.id.sjr_tv);//充值流水号
				
				hodler.sjr_phone=(TextView) convertView.findViewById(R.id.lxdd_tv);//	充值金额
				hodler.shtz_or_qssj_tv=(TextView) convertView.findViewById(R.id.shdd_or_qssj_tv);//	充值方式
				hodler.jsyy_tv=(TextView) convertView.findViewById(R.id.jsyy_tv);//充值时间		
				// The tag lets a recycled view reuse its looked-up TextViews in the else branch
				// instead of calling findViewById again.
				convertView.setTag(hodler);			
	        } else {
	        	hodler=(ViewHolder) convertView.getTag();
	        }
	        	if (object != null) {
	        		try {
	        			hodler.ddh_tv.setText(object.getString("pdr_id"));// 订单号
	        			hodler.sjr_name.setText(object.getString("pdr_trade_sn"));//充值流水号
	        			hodler.sjr_phone.setText(object.getString("pdr_amount"));//充值金额
	        			hodler.shtz_or_qssj_tv.setText(object.getString("pdr_payment_name"));//充值方式
	        			// The raw "pdr_add_time" string goes through DateUtilsl.getDateToString
	        			// before it is shown.
	        			String time = DateUtilsl.getDateToString(object.getString("pdr_add_time"));
	        			hodler.jsyy_tv.setText(time);//充值时间
	        		} catch (Exception e) {
	        			System.out.println("  +_+    +_+    +_+    +_+  ");
	        		}
	        		
				}
	        return convertView;  
	    }  
		
		final static class ViewHolder { 
			TextView ddh_tv;//订单号
			TextView sjr_name;//充值流水号
			TextView sjr_phone;//充值金额
			TextView shtz_or_qssj_tv;//充值方式
			TextView jsyy_tv;//充值时间
		} 
	  
}
