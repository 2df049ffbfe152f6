/*
 * Drives LoginActivity under Robolectric and checks where each outcome leads. A correct name and
 * password keep the user name and a key in preferences and start MainActivity. An empty field or a
 * wrong password only shows a toast. It also checks the launcher entry, the handover from a saved
 * key, the shared activity list in DataBaseEntity and the eye toggle on the password field.
 */
package com.melvovex.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import com.melvovex.ui.AppTest;
import com.melvovex.ui.R;
import com.melvovex.ui.entity.DataBaseEntity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Start and log in. */
public class LoginTest extends AppTest {

	/**
	 * Starts a new LoginActivity on each call, so a second call in the same test types into a
	 * fresh screen.
	 */
	private LoginActivity type(String name, String password) {
		LoginActivity login = start(LoginActivity.class, null);
		((EditText) login.findViewById(R.id.editText1)).setText(name);
		((EditText) login.findViewById(R.id.editText2)).setText(password);
		login.findViewById(R.id.button1).performClick();
		return login;
	}

	@Test
	public void launcherIsLoginAndSavedKeyGoesOnToMain() throws Exception {
		// Resolving the launcher intent goes through the package manager, so this checks the
		// manifest: the entry screen must be LoginActivity.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
		assertEquals(LoginActivity.class.getName(), info.activityInfo.name);

		login();
		// With the key saved by login(), opening the login screen again hands straight on to
		// MainActivity.
		start(LoginActivity.class, null);
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void loginStoresKeyAndOpensMain() throws Exception {
		type(USER, PASSWORD);
		// The latest dialog is showing while the login runs and has been dismissed by the time
		// MainActivity is started.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(USER, prefs().getString("username", ""));
		assertFalse(prefs().getString("key", "").isEmpty());
		// Only the key is kept; the password itself must not reach preferences.
		assertFalse(prefs().contains("password"));
	}

	@Test
	public void destroyedScreensLeaveTheSharedList() throws Exception {
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
		login.destroy();
		assertFalse(DataBaseEntity.getInstance().getActivities().contains(login.get()));
		main();
		mainController.destroy();
		assertFalse(DataBaseEntity.getInstance().getActivities().contains(mainController.get()));
		// Besides leaving the list, the current activity held by DataBaseEntity is cleared once
		// both screens are gone.
		assertNull(DataBaseEntity.getInstance().getActivity());
	}

	@Test
	public void emptyFieldOrWrongPasswordStaysOnLogin() throws Exception {
		type(USER, "");
		waitForToast("输入不能为空");
		type(USER, "wrong");
		waitForToast("用户名或密码错误");
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals("", prefs().getString("key", ""));
	}

	@Test
	public void eyeTogglesPasswordVisibility() {
		LoginActivity login = start(LoginActivity.class, null);
		EditText password = (EditText) login.findViewById(R.id.editText2);
		login.findViewById(R.id.textView5).performClick();
		assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
		login.findViewById(R.id.textView5).performClick();
		assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
	}
}
