/*
 * Covers the login screen and the flows it leads to: registering with an SMS code and a gesture
 * lock, and resetting the password. The server is seeded fresh for each test, and its lastSmsCode
 * gives the code it sent. setUp opens a new login screen each time, and logIn, register and draw
 * drive the widgets. register submits a wrong code before the right one, so each registration test
 * also checks that error. Gestures are checked in the EventLogger preferences, under keys that
 * start with the new number.
 */
package com.belnevia.activity;

import static com.belnevia.AppHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.belnevia.session.UserSession;
import com.belnevia.stub.WalletServer;
import com.belnevia.util.EventLogger;

/** Jobs 2 to 4, from the login screen: logging in and its input checks, registering, resetting the password. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Rule
	public final TestRule settle = settle();

	/**
	 * A number absent from the seed data: it can be registered, and the reset flow reports it as
	 * unknown.
	 */
	private static final String NEW = "13700000001";

	private WalletServer server;
	private Activity login;

	@Before
	public void setUp() {
		server = server();
		login = start(LoginActivity.class, new Intent());
	}

	/** Types both fields and taps login, which the user sees enabled. */
	private void logIn(String mobile, String password) {
		type(login, R.id.login_useridEdittext, mobile);
		type(login, R.id.login_passwordEdittext, password);
		// performClick runs the listener even on a disabled view, so the enabled state is checked
		// here as the user would see it.
		assertTrue(login.findViewById(R.id.login_loginbt).isEnabled());
		click(login, R.id.login_loginbt);
	}

	/** The register link, a wrong SMS code, then the right one; the gesture screen it opens. */
	private Activity register() {
		click(login, R.id.login_registerbt);
		Activity register = follow(login);
		type(register, R.id.register_mobileinput, NEW);
		click(register, R.id.register_sendcode);
		// The code is sent by a background request, so this polls until the server has recorded
		// one.
		await(() -> server.lastSmsCode(NEW) != null);
		String code = server.lastSmsCode(NEW);
		// A wrong code one above the real one, kept at six digits, e.g. 004211 becomes 004212 and
		// 999999 wraps to 000000.
		type(register, R.id.register_smgcode, String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
		type(register, R.id.register_password, "pass1234");
		type(register, R.id.register_passwordsecond, "pass1234");
		click(register, R.id.register_submit);
		await(() -> "短信验证码错误".equals(alertMessage()));
		type(register, R.id.register_smgcode, code);
		click(register, R.id.register_submit);
		// The right code opens the gesture screen.
		return follow(register);
	}

	/** Draws through the points (1-9, row by row) of the gesture grid. */
	private static void draw(Activity lock, String points) {
		View grid = lock.findViewById(R.id.gv);
		for (int i = 0; i <= points.length(); i++) {
			// The loop runs one step past the last point and repeats that point as ACTION_UP;
			// characters '1' to '9' map to p = 0 to 8.
			int p = points.charAt(Math.min(i, points.length() - 1)) - '1';
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length() ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Each point is the centre of its cell in a 3×3 grid, at (2k+1)/6 of the size for
			// column p%3 and row p/3, e.g. point 5 (p = 4) lands at 3/6 of the width and height.
			grid.dispatchTouchEvent(MotionEvent.obtain(0, i, action, grid.getWidth() * (p % 3 * 2 + 1) / 6f,
					grid.getHeight() * (p / 3 * 2 + 1) / 6f, 0));
		}
	}

	@Test
	public void wrongPasswordAndShortNumberRefusedThenLoginOpensMainAndRemembersPhone() {
		// A ten-digit number is refused on the screen with a toast, before any login.
		logIn("1380000000", PASSWORD);
		assertEquals("无效的手机号码", ShadowToast.getTextOfLatestToast());
		logIn(MOBILE, "abc999");
		await(() -> "登录密码错误".equals(alertMessage()));
		logIn(MOBILE, PASSWORD);
		assertTrue(follow(login) instanceof MainActivity);
		assertEquals("张三", UserSession.getInstance().getUserName());
		assertTrue(UserSession.getInstance().isHasTransPwd());
		// A new login screen is prefilled with the number that last logged in.
		assertEquals(MOBILE, text(start(LoginActivity.class, new Intent()), R.id.login_useridEdittext));
	}

	@Test
	public void loginButtonWaitsForBothFieldsAndPasswordLengthIsChecked() {
		type(login, R.id.login_useridEdittext, MOBILE);
		assertFalse(login.findViewById(R.id.login_loginbt).isEnabled());
		logIn(MOBILE, "abc12");
		assertEquals("密码长度必须在6到16位", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_useridEdittext, "");
		assertFalse(login.findViewById(R.id.login_loginbt).isEnabled());
		// None of the refused attempts started another screen.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void registerSetGestureThenLogInWithNewAccount() {
		Activity lock = register();
		draw(lock, "1235");
		draw(lock, "1235");
		Activity success = follow(lock);
		assertTrue(text(success, R.id.registersucess_mobile).contains(NEW));
		// Two matching drawings store the point string under the number followed by the gestrue
		// key.
		assertEquals("1235", new EventLogger(success, "gestrue").getString(NEW + "gestrue", ""));
		click(success, R.id.registersucess_loginbt);
		login = follow(success);
		assertEquals(NEW, text(login, R.id.login_useridEdittext));
		logIn(NEW, "pass1234");
		assertTrue(follow(login) instanceof MainActivity);
	}

	@Test
	public void gestureNeedsFourPointsAndTwoSameDrawingsOrIsSkipped() {
		Activity lock = register();
		draw(lock, "123");
		assertEquals("至少连接4个点，请重新绘制", text(lock, R.id.gesture_psd_infor_tv));
		draw(lock, "1235");
		draw(lock, "1478");
		assertEquals("与上次绘制不一致，请重新绘制", text(lock, R.id.gesture_psd_infor_tv));
		click(lock, R.id.patternLock_jump);
		assertTrue(follow(lock) instanceof RegisterSucessActivity);
		// Skipping leaves the have-gesture flag unset for the number.
		assertFalse(new EventLogger(lock, "gestrue").getBoolean(NEW + "have_gestrue", false));
	}

	@Test
	public void resetPasswordThenLogInWithNewOne() {
		click(login, R.id.login_forgetpassword);
		Activity reset = follow(login);
		type(reset, R.id.forgetpassword_mobileverify_mobileinput, NEW);
		click(reset, R.id.forgetpassword_mobileverify_nextbt);
		// The reset flow first checks that the number is registered.
		await(() -> "该手机号尚未注册".equals(alertMessage()));
		type(reset, R.id.forgetpassword_mobileverify_mobileinput, MOBILE);
		click(reset, R.id.forgetpassword_mobileverify_nextbt);
		await(() -> reset.findViewById(R.id.forgetpassword_setpasswordview).isShown());
		// a space typed at the end is dropped, as the login screen drops it
		type(reset, R.id.forgetpassword_setpassword__mobileinput, "newpass1 ");
		type(reset, R.id.forgetpassword_setpassword__mobileinputsecond, "newpass1 ");
		// The reset code is the last one the server sent to this number.
		type(reset, R.id.forgetpassword_setpassword_smgcode, server.lastSmsCode(MOBILE));
		click(reset, R.id.forgetpassword_setpassword_submit);
		await(() -> reset.findViewById(R.id.forgetpassword_setpasswordsuccess).isShown());
		click(reset, R.id.forgetpassword_reloginbt);
		assertTrue(reset.isFinishing());

		// The old password is now refused, and the new one works without the trailing space.
		logIn(MOBILE, PASSWORD);
		await(() -> "登录密码错误".equals(alertMessage()));
		logIn(MOBILE, "newpass1");
		assertTrue(follow(login) instanceof MainActivity);
	}
}
