/*
 * Covers the fee bill lists opened from wallet grid items 1 and 2, the my-property houses with
 * their bills and payment screen, and the label and button that each bill state shows. walletList,
 * myProperty and house each return only after their list has loaded. row, rows and visible turn
 * rows or screens into the texts that show, so each check compares one string. drag sends touches
 * step by step to page or refresh a list. Paying goes through payDialog and AppHost.payPassword,
 * and back hands a finished payment screen's result to its opener.
 */
package com.belnevia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import com.belnevia.AppHost;
import com.belnevia.net.http.config.ApiConfig;

/** Jobs 15 and 16: property and parking fee bills, my property; the bill states and their labels. */
@RunWith(RobolectricTestRunner.class)
public class PropertyFeeTest {

	@Rule
	public final TestRule settle = AppHost.settle();

	/**
	 * A bill-list row's state label and its pay button, which shows only on pending bills.
	 */
	private static final int[] LIST_ROW = { R.id.propertylist_TextViewType, R.id.propertylist_TextViewPayBt };
	private static final int[] HOUSE_ROW = { R.id.myPropertyDetailTextViewType };

	@Before
	public void server() {
		AppHost.server();
	}

	@Test
	public void propertyBillsPageRefreshAndPayWithDefaultCard() {
		ListView list = walletList(AppHost.login(), 1);
		Activity screen = (Activity) list.getContext();
		// The header plus ten bills; one more page brings the count to 13.
		assertEquals(11, list.getCount());
		// Each drag from 350 to 10 scrolls up until position 10, the last bill, is in view. One
		// more drag past the end then loads the next page.
		AppHost.await(() -> {
			drag(list, 350, 10);
			return list.getLastVisiblePosition() == 10;
		});
		drag(list, 350, 10);
		AppHost.await(() -> list.getCount() == 13);
		// Dragging down from 10 to 350 pulls the header until it reads refreshing. The refresh
		// then brings the list back to one page and the header to its idle text.
		AppHost.await(() -> {
			drag(list, 10, 350);
			return head(list).equals("正在刷新...");
		});
		AppHost.await(() -> list.getCount() == 11 && head(list).equals("下拉刷新"));
		click(list, 1);
		assertEquals("工商银行(3445)", payDialog());
		AppHost.payPassword(AppHost.TRADE_PASSWORD);
		// The list screen gets the payment's result and reloads, showing bill 1 as paid.
		back(AppHost.follow(screen), screen);
		AppHost.await(() -> row(list, 1, LIST_ROW).equals("已支付"));
		assertTrue(((String) ask("queryTransLogPage").get("transEntryLogs")).contains("物业费-阳光花园3栋2单元501"));
	}

	@Test
	public void parkingBillWrongPasswordThenPaidFromBalance() {
		ListView list = walletList(AppHost.login(), 2);
		Activity screen = (Activity) list.getContext();
		assertEquals("缴停车费", AppHost.text(screen, R.id.propertylist_title));
		payFromBalance(list, "654321");
		AppHost.await(() -> "交易密码错误".equals(AppHost.alertMessage()));
		// The negative answer opens the forgotten-password screen, and the bill stays pending.
		AppHost.answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(forgetTradePassWordActivity.class.getName(), AppHost.next(screen).getComponent().getClassName());
		assertEquals("待支付 去缴费", row(list, 1, LIST_ROW));
		payFromBalance(list, AppHost.TRADE_PASSWORD);
		back(AppHost.follow(screen), screen);
		AppHost.await(() -> row(list, 1, LIST_ROW).equals("已支付"));
		// The balance was 5000.00 before, so the parking bill paid 300.00.
		assertEquals("4700.00", ask("queryAccount").get("acctBal"));
	}

	@Test
	public void myPropertyBillOpensPaymentAndPayingRefreshesList() {
		ListView houses = myProperty(AppHost.login());
		assertEquals("深圳市南山区科技园路1号阳光花园3栋2单元501", row(houses, 0, new int[] { R.id.myPropertyTextViewInfoItem }));
		ListView bills = house(houses, 0);
		Activity details = (Activity) bills.getContext();
		assertEquals("未支付", row(bills, 1, HOUSE_ROW));
		click(bills, 1);
		Activity payment = AppHost.follow(details);
		assertEquals("待支付 立即缴费", state(payment));
		AppHost.click(payment, R.id.propertyPaymentPay);
		payDialog();
		AppHost.payPassword(AppHost.TRADE_PASSWORD);
		// The pay button reads confirm once the payment has gone through.
		AppHost.await(() -> AppHost.text(payment, R.id.propertyPaymentPay).equals("确认"));
		back(payment, details);
		AppHost.await(() -> row(bills, 1, HOUSE_ROW).equals("已支付"));
	}

	@Test
	public void payingWithoutDebitCardOffersToAddOne() {
		MainActivity main = AppHost.login();
		// Unbinds card P0001; the trade password is hashed together with the sign key and
		// uppercased.
		AccountBookDetailActivityTest.ask("unBindCard", "payId", "P0001", "transPwd", PayBaseActivity.md5(AppHost.TRADE_PASSWORD + ApiConfig.signKey).toUpperCase());
		ListView bills = house(myProperty(main), 0);
		click(bills, 1);
		Activity payment = AppHost.follow((Activity) bills.getContext());
		AppHost.click(payment, R.id.propertyPaymentPay);
		AppHost.await(() -> "该操作前必须先添加银行卡！".equals(AppHost.alertMessage()));
	}

	@Test
	public void billStatesShowTheirLabels() {
		MainActivity main = AppHost.login();
		// One entry per bill, joined by |; pending bills add their pay button text.
		assertEquals("待支付 去缴费|已支付|待支付 去缴费|已支付|已支付|已支付|已支付|已支付|待支付 去缴费|已支付",
				rows(walletList(main, 1), LIST_ROW));
		ListView parking = walletList(main, 2);
		assertEquals("待支付 去缴费|已关闭", rows(parking, LIST_ROW));
		// Row 2 is closed, and tapping it opens no pay dialog.
		click(parking, 2);
		assertNull(AppHost.dialog());
		ListView houses = myProperty(main);
		ListView bills = house(houses, 1);
		Activity details = (Activity) bills.getContext();
		assertEquals("未支付|已支付|未支付|已支付|已支付|已支付", rows(bills, HOUSE_ROW));
		click(bills, 2);
		assertEquals("已支付 缴费成功", state(AppHost.follow(details)));
		click(bills, 3);
		assertEquals("待支付 立即缴费", state(AppHost.follow(details)));
		bills = house(houses, 0);
		click(bills, 4);
		// A closed bill's payment screen shows the closed label together with the success note.
		assertEquals("已关闭 缴费成功", state(AppHost.follow((Activity) bills.getContext())));
	}

	/** What a payment screen shows: the bill's label, and its button or success note */
	private static String state(Activity payment) {
		return visible(payment.getWindow().getDecorView(), R.id.myPropertyDetailTextViewType, R.id.propertyPaymentPay,
				R.id.propertyPaymentTextViewSuccess);
	}

	/** Pays the first bill of the list from the balance, chosen in place of the default card */
	private static void payFromBalance(ListView list, String password) {
		click(list, 1);
		assertEquals("工商银行(3445)", payDialog());
		// performClick returns true only when a click listener ran; the link swaps the dialog for
		// a list of pay methods.
		assertTrue(AppHost.dialog().findViewById(R.id.paypassworddialog_exchange).performClick());
		AppHost.await(() -> AppHost.dialog() != null
				&& AppHost.dialog().findViewById(R.id.exchangepaymetholddialog_listview) != null);
		((ListView) AppHost.dialog().findViewById(R.id.exchangepaymetholddialog_listview)).performItemClick(null, 0, 0);
		assertEquals("账户余额(￥5,000.00)", payDialog());
		AppHost.payPassword(password);
	}

	/** My property, opened from the main screen's "my" tab, once loaded */
	private static ListView myProperty(MainActivity main) {
		AppHost.click(main, R.id.main_tab_myinfo);
		AppHost.await(() -> main.findViewById(R.id.myInfoLinearLayoutMyProperty) != null);
		AppHost.click(main, R.id.myInfoLinearLayoutMyProperty);
		ListView houses = (ListView) AppHost.follow(main).findViewById(R.id.myPropertyListView);
		AppHost.await(() -> houses.getCount() > 0);
		return houses;
	}

	/** The bills of a house of my property, once loaded */
	private static ListView house(ListView houses, int position) {
		click(houses, position);
		ListView bills = (ListView) AppHost.follow((Activity) houses.getContext()).findViewById(R.id.myPropertyDetailsListView);
		// Position 0 is not a bill, so more than one row means bills have arrived.
		AppHost.await(() -> bills.getCount() > 1);
		return bills;
	}

	/** The bill list a grid item of the main screen's wallet opens, once loaded */
	private static ListView walletList(MainActivity main, int item) {
		((AdapterView) main.findViewById(R.id.wallet_gridview)).performItemClick(null, item, item);
		ListView list = (ListView) AppHost.follow(main).findViewById(R.id.propertylist_listview);
		AppHost.await(() -> list.getCount() > 1);
		return list;
	}

	/** Moves a finger over the list from one height to another */
	private static void drag(ListView list, int fromY, int toY) {
		// y moves in steps of 20, so fromY and toY must differ by a multiple of 20 or y skips toY
		// and the loop never ends. From 350 to 10 takes 17 steps and ends with the up event at 10.
		for (int y = fromY, step = toY > fromY ? 20 : -20; y != toY + step; y += step) {
			long t = SystemClock.uptimeMillis();
			// The first event is a down and the last an up, with moves in between.
			int action = y == fromY ? MotionEvent.ACTION_DOWN : y == toY ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 50, y, 0));
			// Idling the main looper after each event lets scrolling and any posted work run
			// before the next one.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The pull-down header's text; 正在刷新... while a refresh is on its way */
	private static String head(ListView list) {
		// Position 0 is the header, and it is a TextView.
		return ((TextView) list.getAdapter().getView(0, null, list)).getText().toString();
	}

	private static void click(ListView list, int position) {
		list.performItemClick(null, position, position);
	}

	/** The rows of a bill list, each as the texts of its views that show, by id */
	private static String rows(ListView list, int[] ids) {
		// Starts at 1 to skip the header, which assumes at least one bill is present.
		String rows = row(list, 1, ids);
		for (int i = 2; i < list.getCount(); i++) {
			rows += "|" + row(list, i, ids);
		}
		return rows;
	}

	private static String row(ListView list, int position, int[] ids) {
		return visible(list.getAdapter().getView(position, null, list), ids);
	}

	/** The texts of the views that show, by id */
	static String visible(View root, int... ids) {
		StringBuilder texts = new StringBuilder();
		for (int id : ids) {
			TextView view = (TextView) root.findViewById(id);
			boolean shows = true;
			// A view counts as showing only if it and every parent below root are VISIBLE; root
			// itself is not checked. A missing id leaves view null, and the loop then throws.
			for (View v = view; v != root; v = (View) v.getParent()) {
				shows &= v.getVisibility() == View.VISIBLE;
			}
			if (shows) {
				// Texts are separated by single spaces, with no space before the first.
				texts.append(texts.length() > 0 ? " " : "").append(view.getText());
			}
		}
		return texts.toString();
	}

	/** Waits for the pay-password dialog; the pay method it shows */
	static String payDialog() {
		AppHost.await(() -> AppHost.dialog() != null
				&& AppHost.dialog().findViewById(R.id.paypassworddialog_method) != null);
		return ((TextView) AppHost.dialog().findViewById(R.id.paypassworddialog_method)).getText().toString();
	}

	/** Taps the paid bill's confirm button, and gives the screen's result to the one that opened it */
	private static void back(Activity payment, Activity opener) {
		assertEquals("已支付 确认 缴费成功", state(payment));
		AppHost.click(payment, R.id.propertyPaymentPay);
		// Confirming finishes the payment screen.
		assertTrue(payment.isFinishing());
		ShadowActivity shadow = shadowOf(payment);
		// The opener receives the result code and data the payment screen set, with the payment's
		// own intent given as the request.
		shadowOf(opener).receiveResult(payment.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
	}

	/** The server's reply to a query of the demo user's */
	static HashMap ask(String transaction) {
		// A one-element array lets the callback store the reply, which the wait below then polls.
		HashMap[] reply = new HashMap[1];
		// The JSON body carries the demo mobile and a check value. The callback returns true once
		// it has stored the message object.
		PayBaseActivity.send(transaction, ApiConfig.serverUrl, "{\"usrMp\":\"" + AppHost.MOBILE + "\",\"chkValue\":\""
				+ PayBaseActivity.md5("").toUpperCase() + "\"}", 0, 20000, msg -> (reply[0] = (HashMap) msg.obj) != null);
		AppHost.await(() -> reply[0] != null);
		return reply[0];
	}
}
