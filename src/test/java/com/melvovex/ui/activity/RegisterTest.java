/*
 * Registers a new account through RegisterlActivity and proves it exists by logging in twice:
 * straight through the login API and through LoginActivity. It also checks that an incomplete form
 * or a taken user name is refused with a toast. Finally it opens the agreement link and checks
 * that the web page loads the server's agreement URL and closes on go back.
 */
package com.melvovex.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.melvovex.ui.AppTest;
import com.melvovex.ui.R;
import com.melvovex.ui.service.AppService;
import com.melvovex.ui.uitls.URLUtil;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

import org.junit.Test;

/** Register, the agreement page. */
public class RegisterTest extends AppTest {

	private RegisterlActivity register(String name, String password, String email, String phone) {
		RegisterlActivity register = start(RegisterlActivity.class, null);
		((EditText) register.findViewById(R.id.user_name)).setText(name);
		((EditText) register.findViewById(R.id.user_password)).setText(password);
		((EditText) register.findViewById(R.id.user_email)).setText(email);
		((EditText) register.findViewById(R.id.user_phone)).setText(phone);
		register.findViewById(R.id.button1).performClick();
		return register;
	}

	@Test
	public void newAccountRegistersThenLogsIn() throws Exception {
		// The password holds & and +, so the encoded login below shows it was stored exactly as
		// typed.
		register("newbie", "pw&12+34", "newbie@example.com", "13900001111");
		Intent dialogIntent = nextStarted();
		// The API is asked before the dialog is opened, so the account must already exist once the
		// register request has finished.
		assertTrue(new AppService(app).AppService("username=newbie&password=" + URLEncoder.encode("pw&12+34", "UTF-8"),
				"/edm/index.php?act=api_login&op=index").contains("key"));
		assertEquals("RegisterlActivity", dialogIntent.getStringExtra("V"));
		MyDialog dialog = start(MyDialog.class, dialogIntent);
		dialog.findViewById(R.id.ok_id).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

		LoginActivity login = start(LoginActivity.class, null);
		((EditText) login.findViewById(R.id.editText1)).setText("newbie");
		((EditText) login.findViewById(R.id.editText2)).setText("pw&12+34");
		login.findViewById(R.id.button1).performClick();
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("newbie", prefs().getString("username", ""));
	}

	@Test
	public void emptyFieldOrTakenNameIsRefused() throws Exception {
		register("someone", "pw", "", "13900001111");
		waitForToast("请填写完整信息");
		register(USER, "pw", "a@b.c", "13900001111");
		waitForToast("用户名已存在");
	}

	@Test
	public void agreementOpensServerPage() throws Exception {
		RegisterlActivity register = start(RegisterlActivity.class, null);
		register.findViewById(R.id.textView2).performClick();
		WebViewActivity page = start(WebViewActivity.class, nextStarted());
		assertEquals("注册协议", text(page, R.id.tital));
		String url = shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl();
		assertEquals(URLUtil.HOST + URLUtil.AGREEMENT, url);
		// Fetches the page itself to check that the server really serves the agreement at that
		// URL, beyond the WebView being pointed there.
		InputStream in = new URL(url).openStream();
		assertTrue(new String(in.readAllBytes(), "UTF-8").contains("注册协议"));
		in.close();
		page.findViewById(R.id.go_back).performClick();
		assertTrue(page.isFinishing());
	}
}
