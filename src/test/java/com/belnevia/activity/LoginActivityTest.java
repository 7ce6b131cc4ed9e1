package com.belnevia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.belnevia.AppHost;
import com.belnevia.session.UserSession;

/** Job 2: logging in, and the login screen's input checks. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Before
	public void server() {
		AppHost.server();
	}

	/** Types both fields and taps login, which must be enabled as the user sees it. */
	private static void login(Activity login, String mobile, String password) {
		AppHost.type(login, R.id.login_useridEdittext, mobile);
		AppHost.type(login, R.id.login_passwordEdittext, password);
		assertTrue(login.findViewById(R.id.login_loginbt).isEnabled());
		AppHost.click(login, R.id.login_loginbt);
	}

	@Test
	public void wrongPasswordAndShortNumberRefusedThenLoginOpensMainAndRemembersPhone() {
		Activity login = AppHost.start(LoginActivity.class, new Intent());
		login(login, "1380000000", AppHost.PASSWORD);
		assertEquals("无效的手机号码", ShadowToast.getTextOfLatestToast());
		login(login, AppHost.MOBILE, "abc999");
		AppHost.await(() -> "登录密码错误".equals(AppHost.alertMessage()));
		assertNull(shadowOf(login).getNextStartedActivity());

		login(login, AppHost.MOBILE, AppHost.PASSWORD);
		assertTrue(AppHost.follow(login) instanceof MainActivity);
		assertEquals(AppHost.MOBILE, UserSession.getInstance().getMobile());
		assertEquals("张三", UserSession.getInstance().getUserName());
		assertTrue(UserSession.getInstance().isHasTransPwd());
		assertEquals("", AppHost.text(login, R.id.login_passwordEdittext));

		Activity again = AppHost.start(LoginActivity.class, new Intent());
		assertEquals(AppHost.MOBILE, AppHost.text(again, R.id.login_useridEdittext));
	}

	@Test
	public void loginButtonWaitsForBothFieldsAndPasswordLengthIsChecked() {
		Activity login = AppHost.start(LoginActivity.class, new Intent());
		AppHost.type(login, R.id.login_useridEdittext, AppHost.MOBILE);
		assertFalse(login.findViewById(R.id.login_loginbt).isEnabled());
		login(login, AppHost.MOBILE, "abc12");
		assertEquals("密码长度必须在6到16位", ShadowToast.getTextOfLatestToast());
		AppHost.type(login, R.id.login_useridEdittext, "");
		assertFalse(login.findViewById(R.id.login_loginbt).isEnabled());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertNull(AppHost.dialog());
	}
}
