/*
 * Shows a paged list of promotion award orders in an XListView. On creation it reuses the first
 * page cached in DataBaseEntity's award array if present, otherwise it requests page 1 on a
 * background thread. handler parses each reply, appends its order_list entries to listAward and
 * advances page. Refresh and load-more both ask for the page held in page after a two-second
 * delay, with isLoad keeping a second request from starting before a reply arrives.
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
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.melvovex.ui.R;
import com.melvovex.ui.entity.DataBaseEntity;
import com.melvovex.ui.service.AppService;
import com.melvovex.ui.user.AwardInfo;
import com.melvovex.ui.weidget.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AwardFragment extends Fragment implements XListView.IXListViewListener{

	private Context context;
	
	private XListView mListView;
	private Handler mHandler;
	
	String strResult;
	SharedPreferences sharedPreferences;
	String key;
	
	private List<AwardInfo> listAward;
	private AwardAdapter mAwardAdapter;
	/**
	 * Next page to request, starting at 1; it grows by one only when the cache or a reply yields
	 * at least one order.
	 */
	private int page = 1;
	/**
	 * 判断是否加载
	 */
	private boolean isLoad = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sharedPreferences = getActivity()
				.getSharedPreferences("LOG_USER", Context.MODE_PRIVATE);
		key = sharedPreferences.getString("key", "");
		listAward = new ArrayList<AwardInfo>();
		// The cached array is read as a list whose first element holds order_list; in this class
		// it is filled only by the first non-empty reply in handler.
		if(DataBaseEntity.getInstance().getAwardArr() != null){
			JSONArray templist2=DataBaseEntity.getInstance().getAwardArr();
			JSONArray turnsArr = ((JSONObject)templist2.opt(0)).optJSONArray("order_list");
			if(turnsArr != null && turnsArr.length() > 0){
				for (int i = 0; i < turnsArr.length(); i++) {
					AwardInfo awardInfo = new AwardInfo();
					JSONObject jsonObject = (JSONObject) turnsArr.opt(i);
					awardInfo.setName(jsonObject.optString("buyer_name", ""));
					awardInfo.setOrderNum(jsonObject.optString("order_sn", ""));
					// Any missing field becomes an empty string rather than an error.
					awardInfo.setTime(jsonObject.optString("finnshed_time", ""));
					awardInfo.setState(jsonObject.optString("order_state", ""));
					listAward.add(awardInfo);
				}
				// After cached page 1 is loaded, page becomes 2 so the next pull asks for page 2.
				page = page + 1;
			}
		}else{
			// Without a cache, page 1 is requested now, before the view exists.
			getData(page);
		}
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		View view = inflater.inflate(R.layout.fragment_award, container, false);
		initView(view);
		mHandler = new Handler();
		// The adapter is given listAward itself, so rows appended by handler show up after
		// notifyDataSetChanged.
		mAwardAdapter = new AwardAdapter(context, listAward);
		mListView.setAdapter(mAwardAdapter);
		return view;
	}
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Every reply, whatever it holds, lets the next refresh or load-more ask again.
			isLoad = true;
			// A reply that comes after the screen was left has no activity to show it on.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 1000:
				
				try {
					JSONObject jsonObject = new JSONObject(strResult);		
					
					// A datas object marks an error reply whose error text is shown; a datas array
					// carries the orders.
					if (jsonObject.optJSONObject("datas") != null) {
						JSONObject jsonObjectData1 = jsonObject
								.getJSONObject("datas");						
						Toast.makeText(getActivity(),
								jsonObjectData1.getString("error"),
								Toast.LENGTH_LONG).show();
					} else {		
						JSONArray templist = jsonObject.optJSONArray("datas");
						if(templist != null && templist.length() > 0){
							// Only the first non-empty reply is cached, so a recreated fragment
							// shows that page's rows and continues from page 2.
							if (DataBaseEntity.getInstance().getAwardArr() == null) {
								DataBaseEntity.getInstance().setAwardArr(templist);
							}
							JSONArray turnsArr = ((JSONObject)templist.opt(0)).optJSONArray("order_list");
							if(turnsArr != null && turnsArr.length() > 0){
								for (int i = 0; i < turnsArr.length(); i++) {
									AwardInfo awardInfo = new AwardInfo();
									JSONObject jsonObject2 = (JSONObject) turnsArr.opt(i);
									awardInfo.setName(jsonObject2.optString("buyer_name", ""));
									awardInfo.setOrderNum(jsonObject2.optString("order_sn", ""));
									awardInfo.setTime(jsonObject2.optString("finnshed_time", ""));
									awardInfo.setState(jsonObject2.optString("order_state", ""));
									listAward.add(awardInfo);
								}
								// Example: after page 1 loads, page is 2; a pull requests page 2
								// and, if it has orders, page becomes 3. A page with no orders
								// leaves page unchanged, so the same page is asked for again.
								page = page + 1;
								mAwardAdapter.notifyDataSetChanged();
							}
						}else if (listAward.isEmpty()) {
							// With no orders at all, the list switches to a one-row SimpleAdapter
							// showing a hint in textView3. mAwardAdapter stays detached from the list.
							List<Map<String, String>> list=new ArrayList<Map<String,String>>();
							Map<String, String> lt=new HashMap<String, String>();
							lt.put("V", "没有订单列表,请多做推广,增加收入来源");
							list.add(lt);
							String[] from=new String[]{"V"};
							int[] to=new int[]{R.id.textView3};
							mListView.setAdapter(new SimpleAdapter(context, list, R.layout.wtfl_list_item,from,to));
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
					// A reply that is not valid JSON, or an error object without an error field,
					// ends here.
					Toast.makeText(getActivity(), "信息获取失败", Toast.LENGTH_LONG).show();
				}
				break;
			
			case 2000:
				Toast.makeText(getActivity(), "信息获取失败", Toast.LENGTH_LONG).show();
				break;

			default:
				break;
			}
		};
	};
	
	/**
	 * 获取服务器数据
	 */
	private void getData(int curPage) {
		new Thread() {
			public void run() {
				AppService appService = new AppService(getActivity());
				// The worker thread writes strResult, and handler reads it on the main thread once
				// the message is sent; curPage is the page value at call time.
				strResult = appService.AppService("client=" + "android" + "&key="+ key+"&order_status=&period=&reference_sender=&curpage="+String.valueOf(curPage), "/edm/index.php?act=api_edm_order");
				
				if (strResult != null) {
					handler.sendEmptyMessage(1000);
				} else {
					handler.sendEmptyMessage(2000);
				}
			};
		}.start();
	}

	/**
	 * 初始化组件
	 */
	private void initView(View view){
		TextView textView = (TextView) view.findViewById(R.id.tital);
		textView.setText("推广奖励信息");
		ImageView image_right=(ImageView)view.findViewById(R.id.image_right);
		ImageLoader.getInstance().displayImage("drawable://2130837653", image_right);
		image_right.setVisibility(View.INVISIBLE);
		mListView = (XListView) view.findViewById(R.id.award_list);
		mListView.setXListViewListener(this);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
	}
	
    /**
     * Ends the list's refresh and load-more animations and sets its refresh time label.
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("刚刚");
    }
    
	@Override
	public void onRefresh() {
		// After two seconds a request starts only if none is pending; handleMessage sets isLoad
		// back to true. Refresh appends the next page rather than reloading, and the spinner stops
		// right after the request starts, not when its reply comes.
		mHandler.postDelayed(new Runnable() {
            @Override
            public void run() { 
            	if(isLoad){
            		isLoad = false;
            		getData(page);
            		mAwardAdapter.notifyDataSetChanged();
            		onLoad();
            	}
            }
        }, 2000);
	}


	@Override
	public void onLoadMore() {
		// Shares page and isLoad with onRefresh, so a refresh and a load-more inside the same
		// window send only one request.
		mHandler.postDelayed(new Runnable() {
            @Override
            public void run() { 
            	if(isLoad){
            		isLoad = false;
            		getData(page);
            		mAwardAdapter.notifyDataSetChanged();
            		onLoad();
            	}
            }
        }, 2000);
	}

}
