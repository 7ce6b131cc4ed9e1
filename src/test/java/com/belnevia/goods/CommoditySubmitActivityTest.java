/*
 * Tests the goods order screen together with its address book. goods builds the start extras, open
 * starts the order and waits for its data, and pay submits and types the trade password. The
 * address list is built by hand from the intent the order screen fired. It is kept in fields so
 * back can pause and resume it the way Android does when a screen over it closes, and its result
 * is delivered to the order screen with receiveResult. Other tests check count bounds against
 * stock and the per-user limit, and that new-user goods are refused to a user who has already
 * ordered.
 */
package com.belnevia.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.belnevia.AppHost;
import com.belnevia.activity.AccountRestActivity;
import com.belnevia.activity.CommodityAddressListActivity;
import com.belnevia.activity.CommoditySubmitActivity;
import com.belnevia.activity.R;
import com.belnevia.stub.WalletServer;
import com.belnevia.widget.WheelView;

/** Job 19: the goods order with its address book, and the count limits and new-user rule it rests on. */
@RunWith(RobolectricTestRunner.class)
public class CommoditySubmitActivityTest {

	@Rule
	public final TestRule settle = AppHost.settle();

	/**
	 * Shown as a toast when the order screen refuses locally, and as an alert when the server
	 * refuses the payment.
	 */
	private static final String NOT_NEW = "您不是新人，不能购买此商品";

	private WalletServer server;
	/**
	 * Set together with list and rows by openAddressBook and read by back, row and text, so those
	 * helpers work only after it has run in the same test.
	 */
	private Intent toList;
	private ActivityController<CommodityAddressListActivity> list;
	private ListView rows;

	@Before
	public void server() {
		server = AppHost.server();
	}

	@Test
	public void buysFreshFruitToAddressAddedAndPickedInAddressBook() {
		AppHost.login();
		// The fresh-fruit flag changes the result screen's remind text, which is checked at the
		// end.
		Activity submit = open(goods("G002", "39.90", "50", "5").putExtra("isFreshFruitType", true));
		assertEquals("广东省 深圳市 南山区科技园路1号阳光花园3栋2单元501", AppHost.text(submit, R.id.commodityAddress));
		openAddressBook(submit, 2);
		AppHost.click(list.get(), R.id.commodityAdd);
		Activity add = AppHost.follow(list.get());
		AppHost.type(add, R.id.editTextName, "李四");
		AppHost.type(add, R.id.editTextTelphone, "12345678901");
		AppHost.type(add, R.id.editTextAddressDetail, "天河路1号");
		AppHost.click(add, R.id.locationRelativeLayout);
		// These wheel rolls pick the province and city that are later shown as 广东省 深圳市.
		roll(R.id.wheelViewProvince, 8);
		roll(R.id.wheelViewCity, 1);
		AppHost.dialog().findViewById(R.id.textViewSure).performClick();
		AppHost.click(add, R.id.addressAddButton);
		// 12345678901 is refused as a phone number with a toast, and the form stays open.
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		AppHost.type(add, R.id.editTextTelphone, "13912345678");
		AppHost.click(add, R.id.addressAddButton);
		confirm("地址添加成功");
		assertTrue(add.isFinishing());
		// Two seed addresses plus the new one.
		back(3);
		assertEquals("默认地址", text(0, R.id.commodityDefault));
		assertEquals("广东省 深圳市 天河路1号", text(0, R.id.commodityAddress));
		shadowOf(rows).performItemClick(0);
		// The list was built outside the order screen, so its result is handed back by hand, as
		// Android would do on return.
		shadowOf(submit).receiveResult(toList, shadowOf(list.get()).getResultCode(), shadowOf(list.get()).getResultIntent());
		AppHost.await(() -> "13912345678".equals(AppHost.text(submit, R.id.commodityTelphone)));
		AppHost.click(submit, R.id.commodity_submit_add);
		// One tap on add makes the count 2, so 2 × 39.90 = 79.80.
		assertEquals("￥79.80", AppHost.text(submit, R.id.goodSubmit_allPrice));
		pay(submit);
		Activity result = AppHost.follow(submit);
		assertEquals("购买成功", AppHost.text(result, R.id.commodityResultTextViewState));
		assertEquals("生鲜商品将尽快为您配送，请保持电话畅通", AppHost.text(result, R.id.commodityResultTextViewRemind));
		Activity rest = AppHost.start(AccountRestActivity.class, new Intent());
		// 4920.20 is 5000.00 minus the 79.80 just paid.
		AppHost.await(() -> "4920.20元".equals(AppHost.text(rest, R.id.accountRestTextViewRest)));
	}

	@Test
	public void addressBookMakesDefaultEditsAndDeletes() {
		AppHost.login();
		Activity submit = open(goods("G001", "99.00", "20", "2"));
		openAddressBook(submit, 2);
		// Making row 1 the default moves it to the top, which is why row 0 then starts with 北京市.
		row(1).findViewById(R.id.commodityDefault).performClick();
		confirm("成功");
		AppHost.await(() -> text(0, R.id.commodityAddress).startsWith("北京市 北京市"));
		row(1).findViewById(R.id.commodityEdit).performClick();
		Activity edit = AppHost.follow(list.get());
		AppHost.await(() -> AppHost.text(edit, R.id.editTextName).length() > 0);
		// The title and the prefilled location show that an existing entry is being edited.
		assertEquals("修改收货地址", AppHost.text(edit, R.id.TextViewTop));
		assertEquals("广东省 深圳市", AppHost.text(edit, R.id.textViewLocation));
		AppHost.type(edit, R.id.editTextAddressDetail, "南山区海德三道1号");
		AppHost.click(edit, R.id.addressAddButton);
		confirm("地址修改成功");
		// Editing keeps the count at two.
		back(2);
		AppHost.await(() -> "广东省 深圳市 南山区海德三道1号".equals(text(1, R.id.commodityAddress)));
		// Deleting the default at row 0 leaves one address, which becomes the default.
		row(0).findViewById(R.id.commodityDelete).performClick();
		AppHost.await(() -> rows.getAdapter().getCount() == 1 && "默认地址".equals(text(0, R.id.commodityDefault)));
		list.get().findViewById(R.id.back).performClick();
		shadowOf(submit).receiveResult(toList, shadowOf(list.get()).getResultCode(), shadowOf(list.get()).getResultIntent());
		AppHost.await(() -> AppHost.text(submit, R.id.commodityAddress).endsWith("南山区海德三道1号"));
	}

	@Test
	public void editKeepsItsLocationWhenThePickerIsCancelled() {
		AppHost.login();
		Activity submit = open(goods("G001", "99.00", "20", "2"));
		openAddressBook(submit, 2);
		row(0).findViewById(R.id.commodityEdit).performClick();
		Activity edit = AppHost.follow(list.get());
		AppHost.await(() -> AppHost.text(edit, R.id.editTextName).length() > 0);
		AppHost.click(edit, R.id.locationRelativeLayout);
		// Cancelling the picker and idling the looper lets the dismissal finish before saving; the
		// location must then stay unchanged.
		AppHost.dialog().findViewById(R.id.textViewCancle).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AppHost.click(edit, R.id.addressAddButton);
		confirm("地址修改成功");
		back(2);
		assertEquals("广东省 深圳市 南山区科技园路1号阳光花园3栋2单元501", text(0, R.id.commodityAddress));
	}

	@Test
	public void submitStaysOffUntilTheAddressArrives() {
		AppHost.login();
		Activity submit;
		synchronized (server) { // the stand-in answers nothing while it is held
			submit = AppHost.start(CommoditySubmitActivity.class, goods("G001", "99.00", "20", "2"));
			// Checked while the server is held, so before the address reply can arrive.
			assertFalse(submit.findViewById(R.id.commodity_submit).isClickable());
		}
		// Once the lock is released the address arrives and submit turns on.
		AppHost.await(() -> submit.findViewById(R.id.commodity_submit).isClickable());
	}

	@Test
	public void countStaysWithinStockAndPerUserLimit() {
		AppHost.login();
		// Stock 2 is tighter than the 5 the user may still buy, so stock sets the upper bound.
		Activity tea = open(goods("G004", "288.00", "2", "5"));
		// Subtracting at 1 leaves the count at 1.
		AppHost.click(tea, R.id.commodity_submit_sub);
		assertEquals("1", AppHost.text(tea, R.id.commodity_submit_goodCount));
		// Three adds stop at stock 2, giving 2 × 288.00 = 576.00.
		for (int i = 0; i < 3; i++) {
			AppHost.click(tea, R.id.commodity_submit_add);
		}
		assertEquals("2", AppHost.text(tea, R.id.commodity_submit_goodCount));
		assertEquals("￥576.00", AppHost.text(tea, R.id.goodSubmit_allPrice));
		// Typed counts bypass the buttons and are checked on submit: 3 is above stock and 0 is
		// refused.
		refused(tea, "3", "购买数量不能超过库存数量");
		refused(tea, "0", "请输入购买数量");
		// Here stock 20 is loose and the per-user 2 is the bound.
		Activity wine = open(goods("G001", "99.00", "20", "2"));
		assertEquals("本商品限购2件", AppHost.text(wine, R.id.residualBuyNumTextView));
		refused(wine, "3", "本商品限购2件");
	}

	@Test
	public void newUserGoodsOnlyForUsersWithoutGoodsOrders() {
		AppHost.login();
		// New-user goods (usrNewFlag Y) with isNewFlag N are refused on the screen before any
		// dialog.
		refused(open(goods("G003", "9.90", "10", "1").putExtra("usrNewFlag", "Y").putExtra("isNewFlag", "N")), "1", NOT_NEW);
		Activity rice = open(goods("G003", "9.90", "10", "1").putExtra("usrNewFlag", "Y").putExtra("isNewFlag", "Y"));
		// isNewFlag Y passes the screen's check, but the server refuses the payment for this user.
		pay(rice);
		AppHost.await(() -> NOT_NEW.equals(AppHost.alertMessage()));
		// A different user, whose purchase of the same goods succeeds.
		AppHost.login("13600000000", AppHost.PASSWORD);
		Activity newcomer = open(goods("G003", "9.90", "10", "1").putExtra("usrNewFlag", "Y").putExtra("isNewFlag", "Y"));
		pay(newcomer);
		assertEquals("购买成功", AppHost.text(AppHost.follow(newcomer), R.id.commodityResultTextViewState));
	}

	/** The extras the goods screens start the order with: seq, price, stock and what the user may still buy */
	private static Intent goods(String seq, String price, String stock, String residual) {
		return new Intent().putExtra("goodsSeq", seq).putExtra("goodsName", seq).putExtra("currentPrice", price)
				.putExtra("stockNum", stock).putExtra("residualBuyNum", residual);
	}

	/** The order screen once it shows the default address */
	private static Activity open(Intent goods) {
		Activity submit = AppHost.start(CommoditySubmitActivity.class, goods);
		AppHost.await(() -> AppHost.text(submit, R.id.commodityName).length() > 0);
		return submit;
	}

	private static void refused(Activity submit, String count, String toast) {
		AppHost.type(submit, R.id.commodity_submit_goodCount, count);
		AppHost.click(submit, R.id.commodity_submit);
		// The toast together with no dialog shows the count was refused before any pay request.
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		assertNull(AppHost.dialog());
	}

	/** Submits the order and types the trade password into the pay dialog */
	private static void pay(Activity submit) {
		AppHost.click(submit, R.id.commodity_submit);
		AppHost.await(() -> AppHost.dialog() != null
				&& AppHost.dialog().findViewById(R.id.paypassworddialog_password) != null);
		AppHost.payPassword(AppHost.TRADE_PASSWORD);
	}

	/** Taps the address area; the list is kept to be resumed as Android would when a screen over it closes */
	private void openAddressBook(Activity submit, int count) {
		AppHost.click(submit, R.id.locationRelativeLayout);
		toList = AppHost.next(submit);
		// setup() runs create, start and resume; the controller is kept so back can drive its
		// lifecycle.
		list = Robolectric.buildActivity(CommodityAddressListActivity.class, toList).setup();
		rows = (ListView) list.get().findViewById(R.id.commodityListView);
		AppHost.await(() -> rows.getAdapter().getCount() == count);
	}

	private static void confirm(String message) {
		AppHost.await(() -> message.equals(AppHost.alertMessage()));
		AppHost.answer(AlertDialog.BUTTON_POSITIVE);
	}

	/** Back on the list from the screen over it, once its reload (under its progress dialog) lists count addresses */
	private void back(int count) {
		// Pausing and then resuming makes the list reload, as it does when a screen over it
		// closes.
		list.pause().resume();
		// The count may already match before the reload, so the progress dialog must also be
		// closed.
		AppHost.await(() -> AppHost.dialog() == null && rows.getAdapter().getCount() == count);
	}

	private View row(int position) {
		return rows.getAdapter().getView(position, null, rows);
	}

	private String text(int position, int id) {
		return ((TextView) row(position).findViewById(id)).getText().toString();
	}

	/** Drags a wheel of the location dialog on by count rows, as a finger would */
	private static void roll(int wheelId, int count) {
		// Idling lets the dialog lay out, so the wheel has a height.
		shadowOf(Looper.getMainLooper()).idle();
		WheelView wheel = (WheelView) AppHost.dialog().findViewById(wheelId);
		// One row is taken as a seventh of the wheel's height.
		int height = wheel.getHeight() / 7;
		long t = SystemClock.uptimeMillis();
		// The finger goes down count rows below the top and is dragged up to y=1. With count 8 and
		// 40 px rows it goes down at 321.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, count * height + 1, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 1, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 1, 0));
	}
}
