/*
 * Drives the wallet app's account-security flows under Robolectric against the WalletServer that
 * AppHost supplies before each test. The flows are setting the real name, trade password and
 * gesture, the version check, the recharge gate, the gesture unlock with its forget path, and what
 * opening a push notification starts. Each test logs in through AppHost first, because the screens
 * read the logged-in user from the UserSession singleton and from per-user keys in the "gestrue"
 * preferences. The private helpers turn gestures into touch events, push the stored background
 * time back to fake time spent away, and deliver the notification broadcast, returning whatever
 * screen it started.
 */
package com.belnevia.safe;

import static com.belnevia.AppHost.alertMessage;
import static com.belnevia.AppHost.answer;
import static com.belnevia.AppHost.await;
import static com.belnevia.AppHost.click;
import static com.belnevia.AppHost.follow;
import static com.belnevia.AppHost.login;
import static com.belnevia.AppHost.next;
import static com.belnevia.AppHost.start;
import static com.belnevia.AppHost.text;
import static com.belnevia.AppHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

import com.belnevia.AppHost;
import com.belnevia.activity.AboutDetailActivity;
import com.belnevia.activity.AccountRechargeActivity;
import com.belnevia.activity.AddBankCardActivity;
import com.belnevia.activity.LoginActivity;
import com.belnevia.activity.MainActivity;
import com.belnevia.activity.PatternLockActivity;
import com.belnevia.activity.R;
import com.belnevia.activity.RealNameActivity;
import com.belnevia.activity.UnlockGesturePasswordActivity;
import com.belnevia.card.BankCardTest;
import com.belnevia.session.UserSession;
import com.belnevia.stub.WalletServer;

/**
 * Jobs 10 and 11: account security (real name, trade password, gesture, about), the gesture unlock
 * with its forget link and the opened notification; the gate, the certificate check digit, the
 * five-minute rule and the remaining-times count.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSafeTest {

	@Rule
	public final TestRule settle = AppHost.settle();

	/** The seed's user with no real name and no trade password */
	private static final String NEW_USER = "13900000000";

	/**
	 * Set fresh before each test. setTradePassword and the bank-card flow read the SMS codes this
	 * server hands out, which is why those steps need this instance.
	 */
	private WalletServer server;

	@Before
	public void server() {
		server = AppHost.server();
	}

	@Test
	public void securityScreenSetsRealNameTradePasswordGestureAndChecksVersion() {
		MainActivity main = login(NEW_USER, AppHost.PASSWORD);
		Activity safe = openSafe(main);
		assertEquals("未实名", text(main, R.id.myInfoTextViewIsRealName));
		assertEquals("未认证", text(safe, R.id.myCountSafeTextViewRealNameState));
		assertEquals("未设置", text(safe, R.id.myCountSafeTextViewTradePwdState));

		click(safe, R.id.myCountSafeTextViewRealName);
		Activity real = follow(safe);
		// Seventeen digits, one short of a certificate number, must leave the next button
		// disabled.
		type(real, R.id.realNameEditTextCard, "44030519850612003");
		assertFalse(real.findViewById(R.id.realNameButtonNext).isEnabled());
		// With the 7, 9, 10, 5, ... weights the first 17 digits of this number sum to 253, and 253
		// mod 11 is 0, which picks check digit 1, so the number passes.
		realName(real, "440305198506120031");

		click(safe, R.id.myCountSafeTextViewTradePwd);
		setTradePassword(follow(safe), "135790");

		click(safe, R.id.myCountSafeTextViewGesture);
		Activity lock = follow(safe);
		// Three points are one fewer than the four the screen asks for, so it refuses them and
		// keeps waiting for a first drawing.
		draw(lock, R.id.gv, "123");
		assertEquals("至少连接4个点，请重新绘制", text(lock, R.id.gesture_psd_infor_tv));
		draw(lock, R.id.gv, "1235");
		// A second drawing that differs from the first is refused. The next draw matches the first
		// drawing and closes the screen, so the first drawing is kept through the mismatch.
		draw(lock, R.id.gv, "1236");
		assertEquals("与上次绘制不一致，请重新绘制", text(lock, R.id.gesture_psd_infor_tv));
		draw(lock, R.id.gv, "1235");
		assertTrue(lock.isFinishing());

		click(safe, R.id.myCountSafeTextViewAbout);
		Activity about = follow(safe);
		assertEquals("当前版本：1.0.0", text(about, R.id.aboutTextView));
		click(about, R.id.updateRelativeLayout);
		// The WalletServer here offers an update only when the app's version compares lower than
		// the seed's. It builds the link from its own base URL, which is why only the path's tail
		// is checked below.
		await(() -> String.valueOf(alertMessage()).startsWith("发现新版本"));
		answer(AlertDialog.BUTTON_POSITIVE);
		Intent update = next(about);
		assertEquals(Intent.ACTION_VIEW, update.getAction());
		assertTrue(update.getDataString().endsWith("/wallet/page/download.html"));
		click(about, R.id.aboutRelativeLayout);
		assertEquals(AboutDetailActivity.class.getName(), next(about).getComponent().getClassName());

		// the server now holds the real name and the trade password: the next login shows them
		main = login(NEW_USER, AppHost.PASSWORD);
		Activity again = openSafe(main);
		assertEquals("已实名认证", text(main, R.id.myInfoTextViewIsRealName));
		assertEquals("已认证", text(again, R.id.myCountSafeTextViewRealNameState));
		assertEquals("已设置", text(again, R.id.myCountSafeTextViewTradePwdState));
		// The gesture is kept on the device as the drawn digits, under the phone number plus
		// "gestrue", so it is still there after the second login.
		assertEquals("1235", again.getSharedPreferences("gestrue", 0).getString(NEW_USER + "gestrue", null));
	}

	@Test
	public void gateLeadsToRealNameThenTradePasswordThenAddCard() {
		login(NEW_USER, AppHost.PASSWORD);
		Activity recharge = start(AccountRechargeActivity.class, new Intent());
		// Each start of the recharge screen checks the gate again and prompts only for the first
		// missing step: real name, then trade password, then a bound card.
		await(() -> "为了您的资金安全，请先进行实名认证".equals(alertMessage()));
		// The negative button is the one that opens the prompted setup screen, which follow() then
		// picks up.
		answer(AlertDialog.BUTTON_NEGATIVE);
		realName(follow(recharge), "440301199001011234");

		recharge = start(AccountRechargeActivity.class, new Intent());
		await(() -> "为了您的资金安全，请先设置交易密码".equals(alertMessage()));
		answer(AlertDialog.BUTTON_NEGATIVE);
		setTradePassword(follow(recharge), "246810");

		recharge = start(AccountRechargeActivity.class, new Intent());
		await(() -> "该操作前必须先添加银行卡！".equals(alertMessage()));
		answer(AlertDialog.BUTTON_NEGATIVE);
		Activity add = follow(recharge);
		assertTrue(add instanceof AddBankCardActivity);
		// the card bound from the prompt shows on the recharge screen it returns to
		type(add, R.id.addBankCardPassWordInputView, "246810");
		await(() -> add.findViewById(R.id.addBankCardLinearLayoutStep2).getVisibility() == View.VISIBLE);
		BankCardTest.card(add, "6228480012345678");
		// The card's code goes to the bank phone entered on the card step, not to the user's login
		// phone.
		await(() -> server.lastSmsCode(BankCardTest.PHONE) != null && add.findViewById(R.id.addBankCardLinearLayoutStep3).getVisibility() == View.VISIBLE);
		type(add, R.id.addBankCardEditTextVerificationCode, server.lastSmsCode(BankCardTest.PHONE));
		click(add, R.id.addBankCardButton);
		await(() -> add.findViewById(R.id.addBankCardLinearLayoutStep4).getVisibility() == View.VISIBLE);
		click(add, R.id.addBankCardButton);
		// Android hands a result back only to a screen that asked for one with a request code of 0 or more
		assertTrue(shadowOf(recharge).getNextStartedActivityForResult().requestCode >= 0);
		// Robolectric does not hand results back by itself. Passing the intent the recharge screen
		// started lets it find the request code and deliver the add screen's result code.
		shadowOf(recharge).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), null);
		Activity back = recharge;
		await(() -> "农业银行".equals(text(back, R.id.accountrecharge_BankNameItem)));
	}

	@Test
	public void certificateNeedsItsCheckDigit() {
		login(NEW_USER, AppHost.PASSWORD);
		Activity real = start(RealNameActivity.class, new Intent());
		type(real, R.id.realNameEditTextName, "王五");
		// This has the same first 17 digits as above, so the check digit must be 1. The trailing 2
		// is refused with a toast, and the session stays unchecked.
		type(real, R.id.realNameEditTextCard, "440305198506120032");
		click(real, R.id.realNameButtonNext);
		assertEquals("请输入18位有效身份证号码", ShadowToast.getTextOfLatestToast());
		assertFalse(UserSession.getInstance().isIdChecked());
		// a lower-case x as the check digit is accepted and stored upper-case
		realName(real, "11010519491231002x");
		// Logging in again reloads the session from the login reply, which carries the number as
		// WalletServer's idCheck stored it, after upper-casing. Here the weights give 167, and 167
		// mod 11 is 2, which picks X.
		login(NEW_USER, AppHost.PASSWORD);
		assertEquals("11010519491231002X", UserSession.getInstance().getCertId());
	}

	@Test
	public void notificationAfterFiveMinutesAsksGestureWhoseForgetLinkResetsIt() {
		MainActivity main = login();
		setGesture("14789");
		// 301 seconds is one second past the five minutes after which the gesture is asked for.
		leaveFor(main, 301);
		Activity unlock = start(notificationOpened());
		assertTrue(unlock instanceof UnlockGesturePasswordActivity);
		click(unlock, R.id.unlockgesture_forget);
		Activity verify = follow(unlock);
		type(verify, R.id.verifytradepassword_password, "654321");
		click(verify, R.id.verifytradepassword_submit);
		// 654321 is not the user's trade password, so the check fails with the "T" status and the
		// screen offers a reset.
		await(() -> "交易密码错误".equals(alertMessage()));
		// As with the gate prompts, the negative button leads on, here to the reset screen.
		answer(AlertDialog.BUTTON_NEGATIVE);
		Activity forget = follow(verify);
		assertEquals("重置交易密码", text(forget, R.id.settradepassword_title));
		setTradePassword(forget, "112233");
		// Back on the verify screen, the new password now passes and leads to the gesture screen
		// in its forget mode.
		type(verify, R.id.verifytradepassword_password, "112233");
		click(verify, R.id.verifytradepassword_submit);
		Activity lock = follow(verify);
		assertEquals("忘记手势密码", text(lock, R.id.patternLock_title));
		draw(lock, R.id.gv, "2589");
		draw(lock, R.id.gv, "2589");
		// Setting the new gesture also finishes the unlock screen that started the chain.
		assertTrue(unlock.isFinishing());
		assertEquals("2589", lock.getSharedPreferences("gestrue", 0).getString(AppHost.MOBILE + "gestrue", null));
	}

	@Test
	public void notificationAsksGestureOnlyAfterFiveMinutesAway() {
		// With nobody logged in, the notification opens the login screen.
		assertEquals(LoginActivity.class.getName(), notificationOpened().getComponent().getClassName());
		MainActivity main = login();
		leaveFor(main, 301);
		// A user who is logged in but has no gesture still goes to login after more than five
		// minutes away.
		assertEquals(LoginActivity.class.getName(), notificationOpened().getComponent().getClassName());
		setGesture("14789");
		leaveFor(main, 299);
		// With a gesture set, 299 seconds is under five minutes, so the main screen opens
		// directly.
		assertEquals(MainActivity.class.getName(), notificationOpened().getComponent().getClassName());
		leaveFor(main, 301);
		assertEquals(UnlockGesturePasswordActivity.class.getName(), notificationOpened().getComponent().getClassName());
		// getNextStartedActivity hands out each started intent once, and opening the notification
		// a second time right after starts nothing new.
		assertNull(notificationOpened());
	}

	@Test
	public void fiveWrongGesturesLeadToLoginAgain() {
		login();
		setGesture("14789");
		Activity unlock = start(UnlockGesturePasswordActivity.class, new Intent());
		// The hint counts the tries left, from 4 after the first wrong drawing down to 1 after the
		// fourth.
		for (int left = 4; left > 0; left--) {
			draw(unlock, R.id.unlockgesture_gv, "1478");
			assertEquals("密码错误，还可以再输入" + left + "次", text(unlock, R.id.unlockgesture_hint));
		}
		// The right gesture on the fifth try still unlocks.
		draw(unlock, R.id.unlockgesture_gv, "14789");
		assertTrue(unlock.isFinishing());

		// A new unlock screen starts the count over, so it takes five wrong drawings again to lock
		// out.
		Activity again = start(UnlockGesturePasswordActivity.class, new Intent());
		for (int i = 0; i < 5; i++) {
			draw(again, R.id.unlockgesture_gv, "1478");
		}
		assertEquals("手势密码已失效，请重新登录，登录后可在账户安全中设置手势密码", alertMessage());
		assertFalse(again.findViewById(R.id.unlockgesture_gv).isEnabled());
		// The default of true makes this assertion fail unless the flag was actually written as
		// false.
		assertFalse(again.getSharedPreferences("gestrue", 0).getBoolean(AppHost.MOBILE + "have_gestrue", true));
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(follow(again) instanceof LoginActivity);
		// Confirming the dialog also logs the user out: the session no longer holds a phone
		// number.
		assertNull(UserSession.getInstance().getMobile());
	}

	/** Opens the account security screen from the main screen's "my" tab, once it shows the account. */
	private static Activity openSafe(MainActivity main) {
		click(main, R.id.main_tab_myinfo);
		// Waits until the tab shows the real-name text, that is until the account data has loaded,
		// before opening the security screen from it.
		await(() -> main.findViewById(R.id.myInfoTextViewIsRealName) != null
				&& !text(main, R.id.myInfoTextViewIsRealName).isEmpty());
		click(main, R.id.myInfoLinearLayoutSafe);
		return follow(main);
	}

	/** Sets the logged-in user's gesture on the gesture screen, drawn twice. */
	private static void setGesture(String points) {
		// The screen asks for the same gesture twice and finishes only when both drawings match.
		Activity lock = start(PatternLockActivity.class, new Intent());
		draw(lock, R.id.gv, points);
		draw(lock, R.id.gv, points);
		assertTrue(lock.isFinishing());
	}

	/** Draws a gesture through the points (1-9, row by row) of the gesture view. */
	private static void draw(Activity screen, int id, String points) {
		View view = screen.findViewById(id);
		// Every event carries this one timestamp, so the view gets the whole gesture at a single
		// instant.
		long time = SystemClock.uptimeMillis();
		float x = 0, y = 0;
		for (int i = 0; i < points.length(); i++) {
			// Points 1-9 form a 3x3 grid, row by row, and each touch lands on a cell's centre at
			// 1/6, 3/6 or 5/6 of the view's size. For "5", point is 4, the column is 4 % 3 = 1 and
			// the row is 4 / 3 = 1, so x = width * 3 / 6 and y = height * 3 / 6, the middle of the
			// view.
			int point = points.charAt(i) - '1';
			x = view.getWidth() * (point % 3 * 2 + 1) / 6f;
			y = view.getHeight() * (point / 3 * 2 + 1) / 6f;
			// The first point presses down and the others move. The loop leaves x and y at the
			// last point, which is where the finger lifts.
			view.dispatchTouchEvent(MotionEvent.obtain(time, time, i == 0 ? MotionEvent.ACTION_DOWN
					: MotionEvent.ACTION_MOVE, x, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0));
	}

	/**
	 * The app goes to the background (Android hides its last screen), and the given seconds pass:
	 * the mark it made is moved back by them.
	 */
	private static void leaveFor(Activity screen, int seconds) {
		// Android sends this callback when all of the app's UI is hidden, and the app then records
		// its time out in the "onbackground" preferences.
		screen.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
		SharedPreferences marks = screen.getSharedPreferences("onbackground", 0);
		assertTrue(marks.getBoolean("OUT", false) && marks.getBoolean("HOMEOUT", false));
		// outTime is kept as a string of milliseconds.
		long outTime = Long.parseLong(marks.getString("outTime", null));
		// Moving the mark back by seconds * 1000 (301 seconds gives 301000 ms) makes the app see
		// that much time away without waiting. commit() writes at once, so the next broadcast
		// reads the new value.
		marks.edit().putString("outTime", String.valueOf(outTime - seconds * 1000L)).commit();
	}

	/** The user opens a push notification (the SDK's broadcast); returns the screen it starts, or null. */
	private static Intent notificationOpened() {
		Context app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
				.putExtra("cn.jpush.android.ALERT", "您的物业费账单已生成"));
		// The receiver runs on the main looper, so the looper is idled before the started screen
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		// This gives null when the receiver started no screen.
		return shadowOf((Application) app).getNextStartedActivity();
	}

	/** Passes the real-name screen with the name 李四 and the certificate number. */
	private static void realName(Activity real, String certId) {
		type(real, R.id.realNameEditTextName, "李四");
		type(real, R.id.realNameEditTextCard, certId);
		// The next button is enabled only once a name and an 18-character number are typed.
		assertTrue(real.findViewById(R.id.realNameButtonNext).isEnabled());
		// The first click submits the check. The attention panel appears once the check passes,
		// and a second click then closes the screen.
		click(real, R.id.realNameButtonNext);
		await(() -> real.findViewById(R.id.realNameLinearLayoutAttention).getVisibility() == View.VISIBLE);
		assertTrue(UserSession.getInstance().isIdChecked());
		click(real, R.id.realNameButtonNext);
		assertTrue(real.isFinishing());
	}

	/** Sets the trade password on the set (or reset) trade password screen with the SMS code. */
	private void setTradePassword(Activity set, String password) {
		// WalletServer accepts each SMS code only once and then drops it, so every call asks for a
		// new code rather than reusing an earlier one.
		click(set, R.id.settradepassword_sendcode);
		// Waits until the code has been sent to the logged-in phone, then types it.
		await(() -> server.lastSmsCode(UserSession.getInstance().getMobile()) != null);
		type(set, R.id.settradepassword_smgcode, server.lastSmsCode(UserSession.getInstance().getMobile()));
		type(set, R.id.settradepassword_password, password);
		type(set, R.id.settradepassword_passwordsecond, password);
		click(set, R.id.settradepassword_submit);
		await(set::isFinishing);
		// The session records that a trade password now exists.
		assertTrue(UserSession.getInstance().isHasTransPwd());
	}
}
