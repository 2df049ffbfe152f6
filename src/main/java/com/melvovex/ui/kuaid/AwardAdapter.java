/*
 * Binds a list of AwardInfo records to award_info_item rows showing name, order number, time and a
 * state label. Rows are recycled through a ViewHolder stored in each row's tag, and the adapter
 * reads the caller's list directly, so changes to that list appear after notifyDataSetChanged.
 */
package com.melvovex.ui.kuaid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvovex.ui.R;
import com.melvovex.ui.user.AwardInfo;

import java.util.List;

public class AwardAdapter extends BaseAdapter{
	
	private Context context;
	private List<AwardInfo> awardList;
	
	public AwardAdapter(Context context,List<AwardInfo> awardList) {
		super();
		this.context = context;
		this.awardList = awardList;
	}

	@Override
	public int getCount() {
		return awardList.size();
	}

	@Override
	public Object getItem(int position) {
		return awardList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row IDs are just positions, so they shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// A new row is inflated and its four text views looked up once; a recycled row reuses the
		// holder in its tag.
		if(convertView == null){
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.award_info_item, null);
			vh.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
			vh.orderNumTv = (TextView) convertView.findViewById(R.id.order_num_tv);
			vh.timeTv = (TextView) convertView.findViewById(R.id.time_tv);
			vh.stateTv = (TextView) convertView.findViewById(R.id.state_tv);
			
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		vh.nameTv.setText(awardList.get(position).getName());
		vh.orderNumTv.setText(awardList.get(position).getOrderNum());
		vh.timeTv.setText(awardList.get(position).getTime());
		vh.stateTv.setText(getState(awardList.get(position).getState()));
		return convertView;
	}
	
	class ViewHolder{
		public TextView nameTv;
		public TextView orderNumTv;
		public TextView timeTv;
		public TextView stateTv;
	}
	
	private String getState(String stateNum){
		String stateStr = null;
		// State 40 is a successful order, 50 a refused one, and any other code, empty included, a
		// failed one; a null state throws here.
		if(stateNum.equals("40")){
			stateStr = "成功订单";
		}else if(stateNum.equals("50")){
			stateStr = "拒收订单";
		}else{
			stateStr = "失败订单";
		}
		return stateStr;
	}

}
