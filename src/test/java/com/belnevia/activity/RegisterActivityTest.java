package com.belnevia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.belnevia.AppHost;
import com.belnevia.stub.WalletServer;
import com.belnevia.util.EventLogger;

/** Job 3: registering with the SMS code, the optional gesture, the success page, then logging in. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	private static final String MOBILE = "13700000001";

	private WalletServer server;

	@Before
	public void server() {
		server = AppHost.server();
	}

	/** From the login screen's register link to the gesture screen the registration opens. */
	private Activity register() {
		Activity login = AppHost.start(LoginActivity.class, new Intent());
		AppHost.click(login, R.id.login_registerbt);
		Activity register = AppHost.follow(login);
		AppHost.type(register, R.id.register_mobileinput, MOBILE);
		AppHost.click(register, R.id.register_sendcode);
		AppHost.await(() -> server.lastSmsCode(MOBILE) != null);
		AppHost.type(register, R.id.register_smgcode, "000000".equals(server.lastSmsCode(MOBILE)) ? "111111" : "000000");
		AppHost.type(register, R.id.register_password, "pass1234");
		AppHost.type(register, R.id.register_passwordsecond, "pass1234");
		AppHost.click(register, R.id.register_submit);
		AppHost.await(() -> "短信验证码错误".equals(AppHost.alertMessage()));
		AppHost.type(register, R.id.register_smgcode, server.lastSmsCode(MOBILE));
		AppHost.click(register, R.id.register_submit);
		Activity lock = AppHost.follow(register);
		assertTrue(lock instanceof PatternLockActivity);
		return lock;
	}

	/** Draws through the points (1-9, row by row) of the 3x3 gesture grid. */
	private static void draw(Activity lock, String points) {
		View grid = lock.findViewById(R.id.gv);
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= points.length(); i++) {
			int p = points.charAt(Math.min(i, points.length() - 1)) - '1';
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length() ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			grid.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, grid.getWidth() * (p % 3 * 2 + 1) / 6f,
					grid.getHeight() * (p / 3 * 2 + 1) / 6f, 0));
		}
	}

	@Test
	public void registerSetGestureThenLogInWithNewAccount() {
		Activity lock = register();
		draw(lock, "1235");
		draw(lock, "1235");
		Activity success = AppHost.follow(lock);
		assertTrue(success instanceof RegisterSucessActivity);
		assertTrue(AppHost.text(success, R.id.registersucess_mobile).contains(MOBILE));
		assertEquals("1235", new EventLogger(success, "gestrue").getString(MOBILE + "gestrue", ""));

		AppHost.click(success, R.id.registersucess_loginbt);
		Activity login = AppHost.follow(success);
		assertEquals(MOBILE, AppHost.text(login, R.id.login_useridEdittext));
		AppHost.type(login, R.id.login_passwordEdittext, "pass1234");
		AppHost.click(login, R.id.login_loginbt);
		assertTrue(AppHost.follow(login) instanceof MainActivity);
	}

	@Test
	public void gestureNeedsFourPointsAndTwoSameDrawingsOrIsSkipped() {
		Activity lock = register();
		draw(lock, "123");
		assertEquals("至少连接4个点，请重新绘制", AppHost.text(lock, R.id.gesture_psd_infor_tv));
		draw(lock, "1235");
		draw(lock, "1478");
		assertEquals("与上次绘制不一致，请重新绘制", AppHost.text(lock, R.id.gesture_psd_infor_tv));
		assertFalse(lock.isFinishing());
		AppHost.click(lock, R.id.patternLock_jump);
		assertTrue(AppHost.follow(lock) instanceof RegisterSucessActivity);
		assertFalse(new EventLogger(lock, "gestrue").getBoolean(MOBILE + "have_gestrue", false));
	}
}
