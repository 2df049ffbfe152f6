/*
 * Shows a bottom radio bar whose buttons each put a new fragment into one container, and keeps a
 * list of replaced-in fragments that works as a stack for going back. onCreate finishes the
 * activities tracked by the DataBaseEntity singleton and records the screen size there. It then
 * registers this instance as the singleton's context, activity and tracked activity, and onDestroy
 * undoes the last two. Touch events go to the registered listeners before normal dispatch.
 */
package com.melvovex.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.melvovex.ui.R;
import com.melvovex.ui.entity.DataBaseEntity;
import com.melvovex.ui.kuaid.AwardFragment;
import com.melvovex.ui.kuaid.KDFragment;
import com.melvovex.ui.main.MainFragment;
import com.melvovex.ui.user.MyFargment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 主页Activity
 */
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

	private RadioGroup main_radiogroup;

	private FragmentManager fragmentManageer;
	private FragmentTransaction fragmentTransaction;
	/**
	 * Listeners are called in the order they registered. The same listener may be added twice, and
	 * unregistering removes only its first entry. The capacity of 10 is a starting size, not a
	 * limit.
	 */
	private ArrayList<MyOnTouchListener> onTouchListeners = new ArrayList<MyOnTouchListener>(
			10);
	RadioButton award,user,parcel,pay;
	/**
	 * Used as a stack whose top is the last element: replace-mode transactions push onto it and
	 * removeCurrentAddFragment pops it.
	 */
	List<Fragment> addFragmentList = new ArrayList<Fragment>();
	Boolean istrue = true;
	Context context;
	Activity activity;
	ArrayList<Activity> activities = new ArrayList<Activity>();
	String version;
	JSONObject json;
	String apkdown,apkversion;
	RelativeLayout layout;
	List<Map<String, Object>> list;

	/**
	 * A Handler made with no arguments binds to the looper of the thread that builds this
	 * activity, so handleMessage runs on the main thread. Message 1000 publishes list to the
	 * singleton and 2000 shows a failure toast.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case 1000:
				if(DataBaseEntity.getInstance().getList()!=null&&DataBaseEntity.getInstance().getList().size()>0){
					DataBaseEntity.getInstance().setList(null);
				}
				DataBaseEntity.getInstance().setList(list);

				break;

			case 2000:
				Toast.makeText(context, "数据获取失败，请重试！", 1000).show();
				break;
			}
		};
	};

	/**
	 * 当触摸屏幕的时候调用
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every listener sees every event and their return values are ignored, so no listener can
		// consume an event. Registering or unregistering from inside onTouch would change the list
		// while it is being iterated and throw ConcurrentModificationException.
		for (MyOnTouchListener listener : onTouchListeners) {
			listener.onTouch(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 注册Listener
	 * 
	 * @param myOnTouchListener
	 */
	public void registerMyOnTouchListener(MyOnTouchListener myOnTouchListener) {
		onTouchListeners.add(myOnTouchListener);
	}

	/**
	 * 取消注册Listener
	 * 
	 * @param myOnTouchListener
	 */
	public void unregisterMyOnTouchListener(MyOnTouchListener myOnTouchListener) {
		onTouchListeners.remove(myOnTouchListener);
	}

	/**
	 * 自定义OnTouchListener
	 * 
	 */
	public interface MyOnTouchListener {
		/**
		 * The returned value is discarded by dispatchTouchEvent.
		 */
		public boolean onTouch(MotionEvent ev);
	}
      /**
	   * Activity初始化方法
	 * 	1.去掉当前Activity的标题栏
	 *  2.为bottombar添加图片并设置其大小
	 *  3.调用beginTransaction显示默认的MainFragment
	   */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, or Android throws AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);

		// Finishes every activity the singleton tracks; each leaves the list in its onDestroy.
		activities = DataBaseEntity.getInstance().getActivities();
		if (null != activities && activities.size() > 0) {
			for (Activity act : activities) {
				act.finish();
			}
		}

		// The application context is kept rather than the activity, for toasts and for the
		// singleton.
		context = getApplicationContext();
		activity = this;
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Sizes are in pixels. getHttpBitmap later reads them to scale images to the full width
		// and one third of the height.
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();

		DataBaseEntity.getInstance().setHeight(height);
		DataBaseEntity.getInstance().setWidth(width);

		// init fills version from the package's versionName.
		init();
		initView();
		main_radiogroup = (RadioGroup) findViewById(R.id.main_radiogroup);
		main_radiogroup.setOnCheckedChangeListener(this);
		
		user = (RadioButton) findViewById(R.id.user);
		parcel =(RadioButton) findViewById(R.id.parcel);
		award= (RadioButton) findViewById(R.id.award);
		pay = (RadioButton) findViewById(R.id.pay);
		
		Resources resources = this.getResources();
		//设置图片大小,setBounds(int,int,int,int)的四个参数分别代表drawable的左,上,右,下
		Drawable drawable = resources.getDrawable(R.drawable.bottom_bar_user);  
		// setCompoundDrawables draws with the drawable's own bounds, so each icon needs setBounds
		// first. Bounds from (1,1) to (50,50) give a 49x49 pixel icon.
		drawable.setBounds(1, 1, 50, 50);
		user.setCompoundDrawables(null, drawable, null, null);
		Drawable drawable1  = getResources().getDrawable(R.drawable.bottom_bar_parcel);
		drawable1.setBounds(1, 1, 50, 50);
		parcel.setCompoundDrawables(null, drawable1, null, null);
		Drawable awardselect = getResources().getDrawable(
				R.drawable.bottom_award_selector);
		awardselect.setBounds(1, 1, 50, 50);
		award.setCompoundDrawables(null, awardselect, null, null);
		Drawable drawable2 = getResources().getDrawable(R.drawable.bottom_bar_pay);
		drawable2.setBounds(1, 1, 50, 50);
		pay.setCompoundDrawables(null, drawable2, null, null);
		// Replace mode makes MainFragment the first entry on the fragment stack.
		beginTransaction(new MainFragment(), 1);
		
		DataBaseEntity.getInstance().setContext(context);
		DataBaseEntity.getInstance().setActivity(activity);
		// Registration comes last, so the finishing loop above never reaches this new instance.
		DataBaseEntity.getInstance().getActivities().add(this);
	}
      /**
	   * 获取当前版本号
	   */
	private void init() {
		PackageManager packageManager = this.getPackageManager();
		PackageInfo packInfo = null;
		try {
			// Flag 0 asks for the basic package info only, which includes versionName.
			packInfo = packageManager.getPackageInfo(this.getPackageName(), 0);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		version = packInfo.versionName;
		new Thread() {

			public void run() {

			}
		}.start();
	}
	
	public void initView() {
		new Thread() {

			public void run() {
               
			}
		}.start();
	}

	/**
	 * Blocks on the network, so it has to run off the main thread (Android 3.0 and later throws
	 * NetworkOnMainThreadException). Any exception, including an undecodable stream or a zero
	 * screen size in the singleton, is printed and gives null.
	 */
	public static Bitmap getHttpBitmap(String url) {
		URL myFileURL;
		Bitmap bitmap = null;
		try {
			myFileURL = new URL(url);
			// 获得连接
			HttpURLConnection conn = (HttpURLConnection) myFileURL
					.openConnection();
			// 设置超时时间为6000毫秒，conn.setConnectTimeout(0);表示没有时间限制
			conn.setConnectTimeout(6000);
			// 连接设置获得数据流
			conn.setDoInput(true);
			// 不使用缓存
			conn.setUseCaches(false);
			conn.connect();
			// 得到数据流
			InputStream is = conn.getInputStream();
			// 解析得到图片
			Bitmap oldbitmap = BitmapFactory.decodeStream(is);
			// For example, a 1080x1920 screen gives a 1080x640 bitmap, whatever the size of the
			// downloaded image.
			bitmap = Bitmap.createScaledBitmap(oldbitmap,
					DataBaseEntity.getInstance().getWidth(),
					DataBaseEntity.getInstance().getHeight() / 3, true);
			// Only the scaled copy is returned, so the decoded original is freed at once.
			oldbitmap.recycle();
			// 关闭数据流
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 确认所显示的fragment
	 * @param fragment
	 *             new Fragments
	 * @param addOrReplace
	 *             0 add
	 *             1 replace
	 */
	public void beginTransaction(Fragment fragment, int addOrReplace) {
		// The manager is fetched lazily and cached. removeCurrentAddFragment uses the same field.
		if (fragmentManageer == null) {
			fragmentManageer = getSupportFragmentManager();
		}
		fragmentTransaction = fragmentManageer.beginTransaction();
		// Mode 0 adds over the current content and leaves the list alone. Mode 1 replaces
		// everything in the container and pushes. Any other value commits an empty transaction.
		// commit() runs later and throws IllegalStateException after onSaveInstanceState.
		if (addOrReplace == 0) {
			fragmentTransaction.add(R.id.main_fragemnet_container, fragment);
		} else if (addOrReplace == 1) {
			fragmentTransaction
					.replace(R.id.main_fragemnet_container, fragment);
			// Only replace pushes, so a fragment shown again with add (as removeCurrentAddFragment
			// does) is not pushed twice.
			addFragmentForList(fragment);
		}

		fragmentTransaction.commit();
	}
      /**
	   * 获取List集合addFragmentList
	   * @return List集合addFragmentList
	   */
	public List<Fragment> getAddFragmentList() {
		return addFragmentList;
	}
      /**
	   * 将addFragmentList赋值给新的addFragmentList
	   * @param List集合addFragmentList 
	   */
	public void setAddFragmentList(List<Fragment> addFragmentList) {
		this.addFragmentList = addFragmentList;
	}
     /**
	   * 删除队列顶端的Fragment,并显示其前一个Fragment
	   */
	public void removeCurrentAddFragment() {
		// Pops the top entry: removes it from the container (the framework destroys it), drops it
		// from the list, then shows the new top.
		if (addFragmentList.size() > 0) {
			if (fragmentManageer == null) {
				fragmentManageer = getSupportFragmentManager();
			}
			// Trace with the list [A, B]: B is removed from the container, the list becomes [A],
			// and A is added again in mode 0. With one entry, the container is left empty and the
			// list becomes empty.
			fragmentTransaction = fragmentManageer.beginTransaction();
			fragmentTransaction
					.remove(addFragmentList.get(addFragmentList.size() - 1));
			fragmentTransaction.commit();
			removeLastFragmentForList();
			if (addFragmentList.size() > 0) {
				beginTransaction(addFragmentList.get(addFragmentList.size() - 1), 0);
			}
		}
	}
	/**
	   * 添加Faragment到List
	   * @param 要添加的新Fragment
	   */
	public void addFragmentForList(Fragment newFragment) {
		addFragmentList.add(newFragment);
	}
	/**
	   * 删除List里的最后一个Fragment
	   */
	public void removeLastFragmentForList() {
		// Does nothing on an empty list.
		if (addFragmentList.size() > 0) {
			addFragmentList.remove(addFragmentList.size() - 1);
		}
	}
	/**
	   * 清除List集合
	   */
	public void clearFragmentForList() {
		addFragmentList.clear();
	}
	 /**
	   * 关闭fragment
	   *
	   */
	public void removeAllFragment() {
		// Uses a fresh transaction and does not touch the shared fragmentTransaction field.
		// Fragments that are no longer added are skipped.
		FragmentManager fm = this.getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		for (Fragment fragment : addFragmentList) {
			if (fragment.isAdded()) {
				transaction.remove(fragment);
			}
		}
		// The list is cleared before commit runs, so the stack is empty even while the removals
		// are still pending.
		addFragmentList.clear();
		transaction.commit();
	}
     /**
	   * Fragements的切换,不同的选择进入不同的Fragmenet
	   */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		// Each check makes a new fragment and replaces in mode 1, so the stack grows by one on
		// every tab switch. Unknown ids do nothing.
		switch (checkedId) {
		case R.id.user:
			beginTransaction(new MainFragment(), 1);
			break;
		case R.id.parcel:
			beginTransaction(new KDFragment(), 1);
			break;
		case R.id.award:
			beginTransaction(new AwardFragment(), 1);
			break;
		case R.id.pay:
			beginTransaction(new MyFargment(), 1);

			break;

		}
	}

	/**
	   * 退出程序
	   *
	   */
	public void SignOut() {
		// finish() leads to onDestroy, which drops this instance from the singleton.
		finish();

	}
	/**
	   * Activity 销毁
	   *
	   */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The singleton's current activity is cleared only if it still points here, so a newer
		// instance that took over is left in place.
		DataBaseEntity.getInstance().getActivities().remove(this);
		if (DataBaseEntity.getInstance().getActivity() == this) {
			DataBaseEntity.getInstance().setActivity(null);
		}
	}
	/**
	   * 获取SDK版本
	   *
	   */
	public static int getAndroidSDKVersion() {
		// Build.VERSION.SDK holds the API level as a string, so "19" becomes 19. A non-numeric
		// value throws NumberFormatException.
		return Integer.valueOf(Build.VERSION.SDK);
	}

}
