/*
 * Exercises repayment of the seed user's 招商银行 credit card. The before-step starts the server, logs
 * in and opens CreditCardDetail with bankId, payMethod and payId extras. next types an amount,
 * taps next and returns the method the pay-password dialog chose. balance asks the server for the
 * account through PayBaseActivity.send, so tests can check whether money left the 5,000.00 wallet.
 * The tests cover paying from the wallet, an amount the wallet cannot cover, a wrong trade
 * password, and the checks that gate the next button.
 */
package com.belnevia.credit_card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDate;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.belnevia.AppHost;
import com.belnevia.activity.PayBaseActivity;
import com.belnevia.activity.R;
import com.belnevia.activity.WebviewActivity;
import com.belnevia.activity.forgetTradePassWordActivity;
import com.belnevia.net.http.config.ApiConfig;

/** Job 20: repaying the seed user's 招商银行 credit card (payId P0002). */
@RunWith(RobolectricTestRunner.class)
public class CreditCardDetailTest {

	@Rule
	public final TestRule settle = AppHost.settle();

	private CreditCardDetail screen;

	@Before
	public void start() {
		// Login and the screen's start both talk to the server, so it is started first.
		AppHost.server();
		AppHost.login();
		screen = AppHost.start(CreditCardDetail.class, new Intent().putExtra("bankId", "03080000")
				.putExtra("payMethod", "招商银行信用卡(8888)").putExtra("payId", "P0002"));
	}

	/** Types the amount, taps next and waits for the pay-password dialog; its pay method */
	private String next(String amount) {
		AppHost.type(screen, R.id.creditCardEditText, amount);
		AppHost.click(screen, R.id.creditcardButtonNext);
		// The dialog appears asynchronously. Waiting for its method view, not just any dialog,
		// makes sure the pay-password layout is present.
		AppHost.await(() -> AppHost.dialog() != null && AppHost.dialog().findViewById(R.id.paypassworddialog_method) != null);
		return ((TextView) AppHost.dialog().findViewById(R.id.paypassworddialog_method)).getText().toString();
	}

	/** The wallet balance the server now holds, asked as the app asks */
	private String balance() {
		// A one-element array lets the callback lambda store the reply, because a lambda cannot
		// assign a captured local.
		HashMap[] reply = new HashMap[1];
		// The callback stores msg.obj and yields true once it is non-null; the await below polls
		// the array for it.
		PayBaseActivity.send("queryAccount", ApiConfig.serverUrl, PayBaseActivity.toJsonString(new String[][] {
				{ "merId", ApiConfig.merId }, { "usrMp", AppHost.MOBILE }, { "chkValue", PayBaseActivity.md5("x").toUpperCase() } }),
				0, 20000, msg -> (reply[0] = (HashMap) msg.obj) != null);
		AppHost.await(() -> reply[0] != null);
		// acctBal comes as the server formats it, for example 4900.00 after 100 is repaid from
		// 5000.00.
		return (String) reply[0].get("acctBal");
	}

	@Test
	public void repaysFromWalletAndShowsApplyAndArriveTime() {
		assertEquals("招商银行", AppHost.text(screen, R.id.creditcardItemTextViewBank));
		assertEquals("8 8 8 8", AppHost.text(screen, R.id.creditcardItemTextViewCardNum));
		// 100 fits within the 5,000.00 balance, so the wallet is the offered method.
		assertEquals("账户余额(￥5,000.00)", next("100"));
		assertEquals("￥100.00", ((TextView) AppHost.dialog().findViewById(R.id.paypassworddialog_amount)).getText().toString());
		AppHost.payPassword(AppHost.TRADE_PASSWORD);
		Activity result = AppHost.follow(screen);
		assertTrue(result instanceof CreditCardRepaymentResult);
		assertTrue(AppHost.text(result, R.id.creditcardResultTextViewApplyTime).startsWith(LocalDate.now().toString()));
		// The arrive time is expected to be the day after the apply date.
		assertEquals(LocalDate.now().plusDays(1).toString(), AppHost.text(result, R.id.creditcardResultTextViewArriveTime));
		assertEquals("4900.00", balance());
	}

	@Test
	public void walletTooLowKeepsMethodListOpenAndDebitCardPays() {
		// 6000 is above the 5,000.00 wallet, so the dialog offers the 工商银行 debit card instead.
		assertEquals("工商银行(3445)", next("6000"));
		assertTrue(AppHost.dialog().findViewById(R.id.paypassworddialog_exchange).performClick());
		AppHost.await(() -> AppHost.dialog() != null && AppHost.dialog().findViewById(R.id.exchangepaymetholddialog_listview) != null);
		ListView methods = (ListView) AppHost.dialog().findViewById(R.id.exchangepaymetholddialog_listview);
		assertEquals("账户余额(￥5,000.00)", ((HashMap) methods.getAdapter().getItem(0)).get("payMethod"));
		assertEquals("添加新卡支付", ((HashMap) methods.getAdapter().getItem(methods.getCount() - 1)).get("payMethod"));
		// The wallet row cannot cover 6000, so tapping it must leave the very same list open, as
		// the identity check below asserts.
		methods.performItemClick(null, 0, 0);
		assertTrue(AppHost.dialog().findViewById(R.id.exchangepaymetholddialog_listview) == methods);
		// Row 1 is the debit card; choosing it returns to the pay-password dialog with that
		// method.
		methods.performItemClick(null, 1, 1);
		assertEquals("工商银行(3445)", ((TextView) AppHost.dialog().findViewById(R.id.paypassworddialog_method)).getText().toString());
		AppHost.payPassword(AppHost.TRADE_PASSWORD);
		assertTrue(AppHost.follow(screen) instanceof CreditCardRepaymentResult);
		// The debit card paid, so the wallet stays at 5000.00.
		assertEquals("5000.00", balance());
	}

	@Test
	public void wrongTradePasswordOffersForgotPassword() {
		next("100");
		AppHost.payPassword("654321");
		AppHost.await(() -> "交易密码错误".equals(AppHost.alertMessage()));
		AppHost.answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(forgetTradePassWordActivity.class.getName(), AppHost.next(screen).getComponent().getClassName());
		// A refused password moves no money.
		assertEquals("5000.00", balance());
	}

	@Test
	public void protocolAndAmountGateNextButton() {
		AppHost.click(screen, R.id.creditcardTextViewProtocol);
		Intent page = AppHost.next(screen);
		assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(ApiConfig.serverUrl + "page/protocol.html", page.getStringExtra("url"));
		// Non-numeric text keeps next off, while 12.5 turns it on.
		AppHost.type(screen, R.id.creditCardEditText, "abc");
		assertFalse(screen.findViewById(R.id.creditcardButtonNext).isClickable());
		AppHost.type(screen, R.id.creditCardEditText, "12.5");
		assertTrue(screen.findViewById(R.id.creditcardButtonNext).isClickable());
		// Unchecking the protocol disables next even with a valid amount; checking it again
		// restores it.
		AppHost.click(screen, R.id.creditcardImageViewCheck);
		assertFalse(screen.findViewById(R.id.creditcardButtonNext).isClickable());
		AppHost.click(screen, R.id.creditcardImageViewCheck);
		assertTrue(screen.findViewById(R.id.creditcardButtonNext).isClickable());
		// a number the watcher takes but the amount cannot be: refused before any request
		AppHost.type(screen, R.id.creditCardEditText, "Infinity");
		AppHost.click(screen, R.id.creditcardButtonNext);
		assertEquals("输入非法", ShadowToast.getTextOfLatestToast());
		// No pay dialog was opened, so the refusal came before any request.
		assertNull(AppHost.dialog());
	}
}
