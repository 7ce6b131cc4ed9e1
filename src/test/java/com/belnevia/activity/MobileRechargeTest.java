/*
 * Drives the mobile top-up screen, which is reached from the first wallet grid item. A valid
 * number brings up a dialog of face values with their prices, picking one sets the price, and
 * paying with the trade password leads to a result screen and a transaction log entry. setUp opens
 * the screen, checks that the number field is prefilled, and closes the face-value dialog it
 * brings up. pay and faceValues are shared by both tests, and faceValues should only be called
 * when a dialog is due, since it waits for one.
 */
package com.belnevia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.AdapterView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.belnevia.AppHost;

/** Job 17: mobile top-up, its face values and prices, paying, the result. */
@RunWith(RobolectricTestRunner.class)
public class MobileRechargeTest {

	@Rule
	public final TestRule settle = AppHost.settle();

	/**
	 * The top-up screen that setUp opens, which both tests and pay act on.
	 */
	private Activity screen;

	@Before
	public void server() {
		AppHost.server();
		MainActivity main = AppHost.login();
		((AdapterView) main.findViewById(R.id.wallet_gridview)).performItemClick(null, 0, 0);
		screen = AppHost.follow(main);
		// The number field starts out holding the logged-in user's mobile.
		assertEquals(AppHost.MOBILE, AppHost.text(screen, R.id.mobileRechargeEditTextMobile));
		// With that number already present the face-value dialog comes up at once, so it is closed
		// here and each test brings its own.
		faceValues().cancel();
	}

	@Test
	public void topUpANumberThenBackToMain() {
		// Typing a valid number is what brings the face-value dialog back for faceValues to find.
		AppHost.type(screen, R.id.mobileRechargeEditTextMobile, "13912345678");
		AlertDialog faces = faceValues();
		// Item 1 is the 50 face value, sold for 49.75.
		assertEquals("50元  售价49.75元", shadowOf(faces).getItems()[1]);
		shadowOf(faces).clickOnItem(1);
		assertEquals("售价：49.75元", AppHost.text(screen, R.id.mobileRechargeTextViewPrice));
		pay(AppHost.TRADE_PASSWORD);
		Activity result = AppHost.follow(screen);
		// visible joins only the texts that show, with single spaces, so state, number, face value
		// and amount read as one line.
		assertEquals("充值成功 充值号码：13912345678 充值面额：50元 支付金额：49.75元", PropertyFeeTest.visible(
				result.getWindow().getDecorView(), R.id.mobileRechargeResultTextViewState,
				R.id.mobileRechargeResultTextViewMobile, R.id.mobileRechargeResultTextViewFaceValue,
				R.id.mobileRechargeResultTextViewAmount));
		AppHost.click(result, R.id.mobileRechargeResultButtonOk);
		Intent main = AppHost.next(result);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// Masking keeps only the clear-top bit, so other flags on the intent can't fail the check.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		assertTrue(((String) PropertyFeeTest.ask("queryTransLogPage").get("transEntryLogs")).contains("手机充值-13912345678 50元"));
	}

	@Test
	public void wrongFormNumberGetsNoFaceValuesAndWrongPasswordStays() {
		// An eleven-digit number starting with 12 is refused as it is typed.
		AppHost.type(screen, R.id.mobileRechargeEditTextMobile, "12345678901");
		assertEquals("手机号格式错误", ShadowToast.getTextOfLatestToast());
		// With a bad number, tapping the face value field gives a toast instead of a dialog, and
		// top-up stays disabled.
		AppHost.click(screen, R.id.mobileRechargeTextViewFaceValue);
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		assertNull(AppHost.dialog());
		assertFalse(screen.findViewById(R.id.mobileRechargeButtonRecharge).isEnabled());
		AppHost.type(screen, R.id.mobileRechargeEditTextMobile, "13912345678");
		shadowOf(faceValues()).clickOnItem(0);
		pay("654321");
		// A wrong password ends in an alert while the screen stays open.
		AppHost.await(() -> "交易密码错误".equals(AppHost.alertMessage()));
		assertFalse(screen.isFinishing());
	}

	/** Taps top-up and types the trade password for the default card */
	private void pay(String password) {
		AppHost.click(screen, R.id.mobileRechargeButtonRecharge);
		assertEquals("工商银行(3445)", PropertyFeeTest.payDialog());
		AppHost.payPassword(password);
	}

	/** Waits for the dialog of face values */
	private static AlertDialog faceValues() {
		// The latest alert dialog must be the one AppHost reports and must have its list, so that
		// an earlier dialog is never returned.
		AppHost.await(() -> AppHost.dialog() != null && ShadowAlertDialog.getLatestAlertDialog() == AppHost.dialog()
				&& AppHost.dialog() instanceof AlertDialog && ((AlertDialog) AppHost.dialog()).getListView() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
