/*
 * Turns a JSONArray of objects into rows of wtfl_list_item, each showing the element's "mct_name"
 * in textView3. getCount, getItem and getItemId index straight into the array by position. getView
 * reuses a recycled row through the ViewHolder kept in its tag, and inflates a new row only when
 * none is passed in.
 */
package com.melvovex.ui.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvovex.ui.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WTFLListAdapter extends BaseAdapter {
	JSONArray array;
	Context context;
	
	public WTFLListAdapter(JSONArray array,Context context){
		this.array = array;
		this.context = context;
	}
	 @Override  
	    public int getCount() {  
	        return array.length();    
	    }  
	  
	    @Override  
	    public Object getItem(int position) {  
	    	Object object=null;
			try {
				// A position outside the array raises JSONException, which is caught, and the
				// method returns null.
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
				// caught, not a failed cast.
				object = (JSONObject) array.get(position);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
	        if (convertView == null) {
	        	convertView = LayoutInflater.from(context).inflate(R.layout.wtfl_list_item, null);
	        	hodler=new ViewHolder();
	        	hodler.textView=(TextView) convertView.findViewById(R.id.textView3);
	        	convertView.setTag(hodler);			
	        } else {
	        	hodler=(ViewHolder) convertView.getTag();
	        }
	        	if (object != null) {
	        		try {
	        			// A missing "mct_name" throws and is caught below; a JSON null value is
	        			// shown as the text "null".
	        			hodler.textView.setText(object.get("mct_name").toString());
	        		} catch (Exception e) {
	        			System.out.println("  +_+    +_+    +_+    +_+  ");
	        		}
	        		
				}
	        return convertView;  
	    }  
		
		final static class ViewHolder { 
			TextView textView;
			RelativeLayout sg_xsqk;
		} 
	
}
