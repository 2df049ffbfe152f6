/*
 * Walks both password-reset paths to the end. ForgetPassword takes the mobile number,
 * SecurityCheck takes the code the test server last sent to it, SetUpPassword takes the new
 * password, and MyDialog leads back to login. After that, only the new password is accepted by the
 * login API. The FROM extra carried through the intents is 1 from login and 2 from the 我 tab,
 * where the number is already filled in. Every SecurityCheck opened is recorded so that its resend
 * countdown can be ended after each test.
 */
package com.melvovex.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.melvovex.ui.AppTest;
import com.melvovex.ui.R;
import com.melvovex.ui.service.AppService;
import com.melvovex.ui.weidget.TimeButton;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/** Forgotten password from login, change password from 我; RetrievePassword. */
public class PasswordTest extends AppTest {
	/** The resend buttons of the SecurityCheck screens opened, each counting down on its own timer thread. */
	private final List<TimeButton> countdowns = new ArrayList<>();

	/**
	 * Adds the screen's resend button to countdowns before returning, so stopCountdowns ends its
	 * timer even when the test fails.
	 */
	private SecurityCheck securityCheck(Intent intent) {
		SecurityCheck screen = start(SecurityCheck.class, intent);
		countdowns.add((TimeButton) screen.findViewById(R.id.cxfs_btn));
		return screen;
	}

	/** Ends a countdown as its last tick does, so its timer posts no more ticks. */
	private static void stopCountdown(TimeButton countdown) throws Exception {
		// clearTimer is private in TimeButton and is reached by reflection; renaming it there
		// makes this throw NoSuchMethodException.
		Method clearTimer = TimeButton.class.getDeclaredMethod("clearTimer");
		clearTimer.setAccessible(true);
		clearTimer.invoke(countdown);
	}

	/** A running countdown would go on ticking into the next tests' screens for its 60 seconds. */
	@After
	public void stopCountdowns() throws Exception {
		for (TimeButton countdown : countdowns) {
			stopCountdown(countdown);
		}
	}

	/**
	 * Types text into the given field, presses the screen's button1 and returns the intent that
	 * press started.
	 */
	private Intent click(android.app.Activity screen, int field, String text) throws Exception {
		((EditText) screen.findViewById(field)).setText(text);
		screen.findViewById(R.id.button1).performClick();
		return nextStarted();
	}

	/** SetUpPassword -> MyDialog -> login, then only the new password logs in. */
	private void setAndCheck(Intent setUp) throws Exception {
		SetUpPassword set = start(SetUpPassword.class, setUp);
		assertEquals(MOBILE, text(set, R.id.textView1));
		// The new password holds & and +, which an unencoded form body would split or turn into a
		// space, so the checks below show it reached the server as typed.
		Intent done = click(set, R.id.editText2, "new&pass+1");
		assertEquals("SetUpPassword", done.getStringExtra("V"));
		start(MyDialog.class, done).findViewById(R.id.ok_id).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		AppService service = new AppService(app);
		String login = "/edm/index.php?act=api_login&op=index";
		// The old password must now get an error reply and the new one a key; the new one is
		// URL-encoded here because this form body is built by hand.
		assertTrue(service.AppService("username=" + USER + "&password=" + PASSWORD, login).contains("error"));
		assertTrue(service.AppService("username=" + USER + "&password=" + URLEncoder.encode("new&pass+1", "UTF-8"), login).contains("key"));
	}

	@Test
	public void forgottenPasswordFromLogin() throws Exception {
		Intent forget = new Intent(app, ForgetPassword.class).putExtra("FROM", 1);
		Intent check = click(start(ForgetPassword.class, forget), R.id.editText1, MOBILE);
		assertEquals(MOBILE, check.getStringExtra("PHONE"));
		// The code typed is the last one the test server sent to MOBILE, so the number carried in
		// the PHONE extra must be the one the code went to.
		Intent setUp = click(securityCheck(check), R.id.editText1, server.lastCode(MOBILE));
		assertEquals(1, setUp.getIntExtra("FROM", 0));
		setAndCheck(setUp);
	}

	@Test
	public void changePasswordFromMy() throws Exception {
		MainActivity main = main();
		tap(main, R.id.pay);
		main.findViewById(R.id.my_xgmm).performClick();
		Intent forget = nextStarted();
		assertEquals(2, forget.getIntExtra("FROM", 0));
		ForgetPassword screen = start(ForgetPassword.class, forget);
		assertEquals(MOBILE, text(screen, R.id.editText1));
		screen.findViewById(R.id.button1).performClick();
		Intent check = nextStarted();
		Intent setUp = click(securityCheck(check), R.id.editText1, server.lastCode(MOBILE));
		assertEquals(2, setUp.getIntExtra("FROM", 0));
		setAndCheck(setUp);
	}

	@Test
	public void badPhoneWrongCodeAndResend() throws Exception {
		ForgetPassword forget = start(ForgetPassword.class, new Intent(app, ForgetPassword.class).putExtra("FROM", 1));
		((EditText) forget.findViewById(R.id.editText1)).setText("12345");
		forget.findViewById(R.id.button1).performClick();
		waitForToast("请输入有效的手机号");
		Intent check = click(forget, R.id.editText1, MOBILE);

		SecurityCheck security = securityCheck(check);
		((EditText) security.findViewById(R.id.editText1)).setText("000000");
		security.findViewById(R.id.button1).performClick();
		waitForToast("验证码错误");
		TimeButton resend = (TimeButton) security.findViewById(R.id.cxfs_btn);
		// resend is pressed once the opening countdown has run out
		stopCountdown(resend);
		resend.performClick();
		assertEquals("60s后重新发送", resend.getText().toString());
		waitForToast("验证码发送成功，请注意查收");
		assertTrue(!resend.isEnabled());
		Intent setUp = click(security, R.id.editText1, server.lastCode(MOBILE));
		assertEquals(SetUpPassword.class.getName(), setUp.getComponent().getClassName());
	}

	@Test
	public void retrievePasswordButtonOpensSecurityCheck() throws Exception {
		RetrievePassword retrieve = start(RetrievePassword.class, null);
		retrieve.findViewById(R.id.button2).performClick();
		assertEquals(SecurityCheck.class.getName(), nextStarted().getComponent().getClassName());
	}
}
