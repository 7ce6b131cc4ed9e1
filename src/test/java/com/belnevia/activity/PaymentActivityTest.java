/*
 * Exercises the life payment screen. A bill item, city and community are picked from dialogs, an
 * address and amount are typed, and the bill is paid from the balance. The record list under the
 * form has a load-more footer and a pull-down refresh. A record's detail screen pays a pending
 * bill after a first wrong password. Server state is read and seeded through ask, and counting the
 * life-payment log shows that refused forms send nothing. open must run first, because it sets pay
 * and records, which the other helpers use.
 */
package com.belnevia.activity;

import static com.belnevia.activity.AccountBookDetailActivityTest.ask;
import static com.belnevia.activity.AccountBookDetailActivityTest.payDialog;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.belnevia.AppHost;

/** Job 18: life payment, its records and a record's detail. */
@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest {

	@Rule
	public final TestRule settle = AppHost.settle();

	private PaymentActivity pay;
	private ListView records;

	@Before
	public void server() {
		AppHost.server();
	}

	private void open() {
		AppHost.login();
		pay = AppHost.start(PaymentActivity.class, new Intent());
		records = (ListView) pay.findViewById(R.id.payment_searchList);
		// The form is ready only once its community list has loaded, which the picks depend on.
		AppHost.await(() -> pay.communityList != null);
	}

	/** Taps the picker field and the row at position in the list it shows. */
	private void pick(int field, int position) {
		AppHost.click(pay, field);
		// The choices sit in the list of the dialog that the tap opened.
		ListView list = (ListView) AppHost.dialog().findViewById(R.id.exchangepaymetholddialog_listview);
		list.performItemClick(null, position, position);
	}

	private void fill(int item, int city, int community, String amount) {
		// Picks follow this order because the community picker refuses to open before a city is
		// chosen.
		pick(R.id.merBillListView, item);
		pick(R.id.city, city);
		pick(R.id.village, community);
		AppHost.type(pay, R.id.usrAddr, "3栋2单元501");
		AppHost.type(pay, R.id.myAmtView, amount);
	}

	/** Waits for the records to show rows; the text of the row at position. */
	private String row(int rows, int position) {
		// The adapter holds two rows besides the records, so the list is ready at rows + 2.
		// Position 1 is the first record, and position rows + 1 is the load-more footer.
		AppHost.await(() -> records.getAdapter().getCount() == rows + 2);
		View v = records.getAdapter().getView(position, null, records);
		return ((TextView) v.findViewById(R.id.accountBookTextViewType)).getText() + " "
				+ ((TextView) v.findViewById(R.id.accountBookTextViewState)).getText();
	}

	private int lifePayments() throws Exception {
		// Counts the entries on page 1 of the log for type 18 with the bill-pay flag Y, parsing
		// the JSON array string in the reply.
		return new JSONArray((String) ask("queryTransLogPage", "pageNum", "1", "transType", "18", "isBillPayFlag", "Y")
				.get("transEntryLogs")).length();
	}

	@Test
	public void billIsSubmittedPaidAndListedInTheRecords() throws Exception {
		open();
		// Item 1, city 0, community 0, paying 120; the chosen item fills in the company.
		fill(1, 0, 0, "120");
		assertEquals("阳光物业服务有限公司", AppHost.text(pay, R.id.propertyCompany));
		AppHost.click(pay, R.id.payment_payBtn);
		// The balance is 5000.00 here, and after paying 120 it reads 4880.00.
		assertEquals("账户余额(￥5,000.00)", payDialog());
		AppHost.payPassword(AppHost.TRADE_PASSWORD);
		Intent result = AppHost.next(pay);
		assertEquals("缴费成功", AppHost.text(AppHost.start(result), R.id.tradeResultTextViewResult));
		// After the result comes back, the records show the new bill at row 1 and the item field
		// is cleared.
		shadowOf(pay).receiveResult(result, Activity.RESULT_OK, null);
		assertEquals("生活缴费-停车费 交易成功", row(2, 1));
		assertEquals("", AppHost.text(pay, R.id.merBillListView));
		assertEquals("4880.00", ask("queryAccount").get("acctBal"));
	}

	@Test
	public void formChecksStopTheSubmission() throws Exception {
		open();
		AppHost.click(pay, R.id.village);
		assertEquals("请先选择城市", ShadowToast.getTextOfLatestToast());
		AppHost.click(pay, R.id.payment_payBtn);
		assertEquals("请选择项目", ShadowToast.getTextOfLatestToast());
		// The whole form is filled and then the address is blanked, so that each later missing
		// field gets its own toast.
		fill(3, 1, 0, "50");
		AppHost.type(pay, R.id.usrAddr, "");
		AppHost.click(pay, R.id.payment_payBtn);
		assertEquals("请填写详细地址", ShadowToast.getTextOfLatestToast());
		AppHost.type(pay, R.id.usrAddr, "1栋");
		AppHost.click(pay, R.id.payment_payBtn);
		assertEquals("请填写备注", ShadowToast.getTextOfLatestToast());
		// Only the record that was already there is logged, so no refused form reached the server.
		assertEquals(1, lifePayments());
	}

	@Test
	public void recordsLoadMoreAndRefresh() throws Exception {
		// Together with the record already there, these make 21, one more than the first load
		// shows.
		for (int i = 0; i < 20; i++) {
			ask("addBillOrder", "ordId", "T" + i, "transAmt", "10.00", "community", "C001", "billCode", "水费", "usrAddr", "1栋");
		}
		open();
		AppHost.click(pay, R.id.payment_searchBtn);
		row(20, 1);
		View more = records.getAdapter().getView(21, null, records);
		assertEquals(View.VISIBLE, more.getVisibility());
		// The footer loads the 21st record and then hides, since nothing is left.
		more.performClick();
		assertEquals("生活缴费-物业费 待支付", row(21, 21));
		assertEquals(View.GONE, more.getVisibility());

		// This order exists only on the server until the list refreshes.
		ask("addBillOrder", "ordId", "T20", "transAmt", "10.00", "community", "C001", "billCode", "其他", "usrAddr", "1栋",
				"remark", "门禁卡");
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
			// A down at y 0 followed by a move and an up at y 800 pull the list down. The refresh
			// then shows 20 rows with the newest order first.
			records.onTouchEvent(MotionEvent.obtain(0, 0, action, 0, action == MotionEvent.ACTION_DOWN ? 0 : 800, 0));
		}
		assertEquals("生活缴费-其他 待支付", row(20, 1));
	}

	@Test
	public void pendingRecordIsPaidFromItsDetail() throws Exception {
		open();
		AppHost.click(pay, R.id.payment_searchBtn);
		// A single record, the pending bill.
		row(1, 1);
		records.performItemClick(null, 1, 1);
		Activity detail = AppHost.follow(pay);
		AppHost.await(() -> AppHost.text(detail, R.id.ordId).length() > 0);
		assertEquals("待缴费", AppHost.text(detail, R.id.transStatDesc));
		assertEquals("阳光物业服务有限公司", AppHost.text(detail, R.id.oppSideIn));
		AppHost.click(detail, R.id.payment_payBtn);
		payDialog();
		AppHost.payPassword("000000");
		AppHost.await(() -> "交易密码错误".equals(AppHost.alertMessage()));
		// The wrong-password alert offers a forgotten-password button; the positive answer closes
		// it so paying can be tried again.
		assertEquals("忘记密码", ((AlertDialog) AppHost.dialog()).getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		AppHost.answer(AlertDialog.BUTTON_POSITIVE);
		AppHost.click(detail, R.id.payment_payBtn);
		payDialog();
		AppHost.payPassword(AppHost.TRADE_PASSWORD);
		// Once the result comes back the detail reloads as paid, and its pay button is hidden.
		shadowOf(detail).receiveResult(AppHost.next(detail), Activity.RESULT_OK, null);
		AppHost.await(() -> "缴费成功".equals(AppHost.text(detail, R.id.transStatDesc)));
		assertEquals(View.GONE, detail.findViewById(R.id.payment_payBtn).getVisibility());
	}
}
