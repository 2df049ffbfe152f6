package com.melvovex.ui;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melvovex.ui.activity.MainActivity;
import com.melvovex.ui.entity.DataBaseEntity;
import com.melvovex.ui.service.AppService;
import com.melvovex.ui.user.WTFL_ListActivity;
import com.melvovex.ui.uitls.ShowDialog;
import com.melvovex.ui.uitls.URLUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import edm.EdmServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Test helper: the server stand-in on a free port, the seeded courier's login, waiting for the
 * app's worker threads, and clearing what the app keeps between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	public static final String USER = "courier", PASSWORD = "123456", MOBILE = "13800138000";

	protected EdmServer server;
	protected Application app;
	/** The MainActivity that main() started. */
	protected ActivityController<MainActivity> mainController;
	private ServerSocket silent;

	@Before
	public void startServer() throws Exception {
		server = EdmServer.start(0);
		URLUtil.HOST = "http://127.0.0.1:" + server.port();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void clearApp() {
		ShowDialog.closeProgressDialog();
		prefs().edit().clear().commit();
		DataBaseEntity.getInstance().setObject(null);
		DataBaseEntity.getInstance().setAwardArr(null);
		DataBaseEntity.getInstance().getActivities().clear();
		ImageLoader.getInstance().destroy();
		server.stop();
	}

	protected SharedPreferences prefs() {
		return app.getSharedPreferences("LOG_USER", Context.MODE_PRIVATE);
	}

	/** Logs the seeded courier in. */
	protected void login() throws Exception {
		keepLogin(new AppService(app).AppService("client=android&username=" + USER + "&password=" + PASSWORD,
				"/edm/index.php?act=api_login&op=index"));
	}

	/** Registers a new member, who has no orders or records, and logs him in. */
	protected void loginNewMember() throws Exception {
		keepLogin(new AppService(app).AppService("username=fresh&password=pw&password_confirm=pw&email=fresh@example.com"
				+ "&mobile=13600000000", "/edm/index.php?act=api_login&op=register"));
	}

	/** Stores a login reply's username and key as LoginActivity does. */
	private void keepLogin(String reply) throws Exception {
		JSONObject datas = new JSONObject(reply).getJSONObject("datas");
		prefs().edit().putString("username", datas.getString("username")).putString("key", datas.getString("key")).commit();
	}

	/** MainActivity behind the login, once the home screen has its profile from the server. */
	protected MainActivity main() throws Exception {
		login();
		mainController = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = mainController.get();
		waitFor(() -> DataBaseEntity.getInstance().getObject() != null);
		return main;
	}

	/** Taps a view of MainActivity (a tab, a row) and runs the fragment transaction it starts. */
	protected static void tap(MainActivity main, int id) {
		main.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The fragment on top of MainActivity. */
	@SuppressWarnings("unchecked")
	protected static <T extends Fragment> T top(MainActivity main) {
		return (T) main.getSupportFragmentManager().findFragmentById(R.id.main_fragemnet_container);
	}

	/** Points the app at a server that takes requests and answers none, until leaveBeforeReply. */
	protected void silence() throws Exception {
		silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		URLUtil.HOST = "http://127.0.0.1:" + silent.getLocalPort();
	}

	/**
	 * Lets the requests waiting on the silent server fail, waits until the top screen's handler
	 * has the failure posted, then leaves the screen as its back arrow does before it is handled.
	 */
	protected void leaveBeforeReply(MainActivity main, Handler handler, int what) throws Exception {
		silent.close();
		long end = System.currentTimeMillis() + 10000;
		while (!handler.hasMessages(what)) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(20);
		}
		main.removeCurrentAddFragment();
		main.getSupportFragmentManager().executePendingTransactions();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the check holds, while worker threads do their requests. */
	protected static void waitFor(Callable<Boolean> check) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!check.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	protected static void waitForText(final View view, final String text) throws Exception {
		waitFor(() -> text.equals(((TextView) view).getText().toString()));
	}

	protected static void waitForToast(final String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The rows of a list, without XListView's header and footer; null before the list is there. */
	protected static ListAdapter rows(Activity screen, int list) {
		ListView view = (ListView) screen.findViewById(list);
		ListAdapter adapter = view == null ? null : view.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** Whether the list shows only the hint row that an empty list shows. */
	protected static boolean hint(ListAdapter rows, String text) {
		return rows != null && rows.getCount() == 1 && rows.getItem(0).toString().contains(text);
	}

	/** Picks the first row of WTFL_ListActivity and hands its result back to the screen that asked. */
	protected static void pickFirst(Activity asker, Intent pick) throws Exception {
		WTFL_ListActivity list = start(WTFL_ListActivity.class, pick);
		ListView rows = (ListView) list.findViewById(R.id.listView1);
		waitFor(() -> rows.getAdapter() != null);
		rows.performItemClick(null, 0, 0);
		shadowOf(asker).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
	}

	/** The next activity the app started, or fails after the timeout. */
	protected Intent nextStarted() throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}
}
