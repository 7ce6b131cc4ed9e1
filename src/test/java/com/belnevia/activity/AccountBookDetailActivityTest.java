/*
 * Opens account-book entries from the main screen's list, pays pending ones through the
 * pay-password dialog, and checks the outcome on screen and directly on the server. The ask helper
 * builds a signed request for the demo user and sends it with PayBaseActivity.send, polling the
 * main looper until the reply map arrives; transaction and the balance checks build on it. Each
 * test starts from a newly seeded server, so the entry ids and balances it checks are fixed.
 */
package com.belnevia.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.belnevia.AppHost;
import com.belnevia.net.http.config.ApiConfig;

/** Job 12. Account book rows: header, "等待付款", pending goods 99.00, life payment 356.00, "交易成功", finished. */
@RunWith(RobolectricTestRunner.class)
public class AccountBookDetailActivityTest {

	@Rule
	public final TestRule settle = AppHost.settle();

	@Before
	public void server() {
		AppHost.server();
	}

	/** Logs in, opens the account book tab and taps the row at the list position. */
	private Activity openRow(int position) {
		MainActivity main = AppHost.login();
		AppHost.click(main, R.id.main_tab_accountbook);
		ListView[] list = new ListView[1];
		// The list fills only after the server replies; more than four rows means the tapped rows
		// are there.
		AppHost.await(() -> (list[0] = (ListView) main.findViewById(R.id.accountBookListView)) != null
				&& list[0].getAdapter().getCount() > 4);
		list[0].performItemClick(null, position, 0);
		Activity detail = AppHost.follow(main);
		// The detail screen loads its entry, and the trade way text stays empty until that reply
		// arrives.
		AppHost.await(() -> AppHost.text(detail, R.id.accountBookDetailTextViewTradeWay).length() > 0);
		return detail;
	}

	/** Waits for the pay-password dialog and returns the pay method it shows. */
	static String payDialog() {
		AppHost.await(() -> AppHost.dialog() != null && AppHost.dialog().findViewById(R.id.paypassworddialog_password) != null);
		return ((TextView) AppHost.dialog().findViewById(R.id.paypassworddialog_method)).getText().toString();
	}

	/** The server's reply to a transaction of the demo user's (further fields: name, value). */
	static HashMap ask(String transaction, String... fields) {
		// Slots for the mobile, each name/value pair and the check value, e.g. four fields give 4
		// / 2 + 2 = 4 slots.
		String[][] pairs = new String[fields.length / 2 + 2][];
		pairs[0] = new String[] { "usrMp", AppHost.MOBILE };
		for (int i = 0; i < fields.length; i += 2) {
			pairs[i / 2 + 1] = new String[] { fields[i], fields[i + 1] };
		}
		// The check value is the upper-case MD5 of every field string joined in order, without the
		// mobile, e.g. "sysSeqId" and "000000000005" hash as "sysSeqId000000000005".
		pairs[pairs.length - 1] = new String[] { "chkValue", PayBaseActivity.md5(String.join("", fields)).toUpperCase() };
		HashMap[] reply = new HashMap[1];
		// The reply goes into a one-element array because a lambda can only capture effectively
		// final locals.
		PayBaseActivity.send(transaction, ApiConfig.serverUrl, PayBaseActivity.toJsonString(pairs), 0, 20000,
				msg -> (reply[0] = (HashMap) msg.obj) != null);
		AppHost.await(() -> reply[0] != null);
		return reply[0];
	}

	static JSONObject transaction(String sysSeqId) throws Exception {
		// The reply holds the entry as a JSON string under transEntryLog, which is parsed here.
		return new JSONObject((String) ask("queryTransLog", "sysSeqId", sysSeqId).get("transEntryLog"));
	}

	@Test
	public void pendingOrderIsPaidFromTheBalance() throws Exception {
		Activity detail = openRow(2);
		assertEquals("购买商品-进口红酒 750ml", AppHost.text(detail, R.id.accountBookDetailTextViewType));
		assertEquals("消费", AppHost.text(detail, R.id.accountBookDetailTextViewTradeWay));
		AppHost.click(detail, R.id.accountBookDetailButton);
		// The dialog first offers the balance, the seeded 5,000.00.
		assertEquals("账户余额(￥5,000.00)", payDialog());
		AppHost.payPassword(AppHost.TRADE_PASSWORD);
		AppHost.await(() -> detail.findViewById(R.id.accountBookLinearLayoutSuccess).getVisibility() == View.VISIBLE);
		assertEquals("交易成功！", AppHost.text(detail, R.id.accountBookDetailTextViewSuccess));
		assertEquals(View.GONE, detail.findViewById(R.id.accountBookDetailButton).getVisibility());
		assertEquals("S", transaction("000000000005").getString("transStat"));
		// Paying the 99.00 order from the balance leaves 5000.00 − 99.00 = 4901.00, and the
		// entry's state becomes S.
		assertEquals("4901.00", ask("queryAccount").get("acctBal"));
	}

	@Test
	public void wrongPasswordKeepsItPendingThenAnotherPayMethodPaysIt() throws Exception {
		Activity detail = openRow(3);
		AppHost.click(detail, R.id.accountBookDetailButton);
		payDialog();
		AppHost.payPassword("111111");
		AppHost.await(() -> "交易密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A wrong password leaves the entry in state I.
		assertEquals("I", transaction("000000000004").getString("transStat"));

		AppHost.click(detail, R.id.accountBookDetailButton);
		payDialog();
		// The exchange link replaces the dialog with the list of four pay methods; position 1 is
		// the card ending 3445.
		AppHost.dialog().findViewById(R.id.paypassworddialog_exchange).performClick();
		ListView[] methods = new ListView[1];
		AppHost.await(() -> AppHost.dialog() != null
				&& (methods[0] = (ListView) AppHost.dialog().findViewById(R.id.exchangepaymetholddialog_listview)) != null
				&& methods[0].getAdapter().getCount() == 4);
		methods[0].performItemClick(null, 1, 1);
		assertEquals("工商银行(3445)", payDialog());
		AppHost.payPassword(AppHost.TRADE_PASSWORD);
		AppHost.await(() -> detail.findViewById(R.id.accountBookLinearLayoutSuccess).getVisibility() == View.VISIBLE);
		JSONObject paid = transaction("000000000004");
		assertEquals("S", paid.getString("transStat"));
		assertEquals("工商银行(3445)", paid.getString("oppSide"));
		// Paid by card, so the balance stays at 5000.00.
		assertEquals("5000.00", ask("queryAccount").get("acctBal"));
	}

	@Test
	public void withNoCardAndTooLittleBalanceTheUserIsSentToAddACard() {
		// The trade password is sent as the upper-case MD5 of the password followed by
		// ApiConfig.signKey.
		String pwd = PayBaseActivity.md5(AppHost.TRADE_PASSWORD + ApiConfig.signKey).toUpperCase();
		// Withdrawing 4950.00 leaves 50.00, too little for the 356.00 payment. Unbinding card
		// P0001 then leaves no card to pay with.
		ask("acctCash", "ordId", "X1", "transAmt", "4950.00", "payId", "P0001", "transPwd", pwd);
		ask("unBindCard", "payId", "P0001", "transPwd", pwd);
		Activity detail = openRow(3);
		AppHost.click(detail, R.id.accountBookDetailButton);
		assertEquals(AddBankCardActivity.class.getName(), AppHost.next(detail).getComponent().getClassName());
	}

	@Test
	public void finishedEntryShowsItsResultAndNoPayButton() {
		// Row 5 is a finished withdrawal, so it shows its result and hides the pay button.
		Activity detail = openRow(5);
		assertEquals("取现", AppHost.text(detail, R.id.accountBookDetailTextViewType));
		assertEquals("500.00元", AppHost.text(detail, R.id.accountBookTextViewSum));
		assertEquals("工商银行(3445)", AppHost.text(detail, R.id.accountBookDetailTextViewWay));
		assertEquals("交易成功！", AppHost.text(detail, R.id.accountBookDetailTextViewSuccess));
		assertEquals(View.GONE, detail.findViewById(R.id.accountBookDetailButton).getVisibility());
	}
}
