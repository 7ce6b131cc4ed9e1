/*
 * Tests the investment products listed from the wallet grid's fourth item: their progress, the
 * detail screen, buying with the default card or from the balance, the yield calculator, and how
 * list rows count down. list opens the list and waits for five rows, the header and four products.
 * buy goes from a row through its detail to the buy screen and types an amount, and tapBuy waits
 * for the pay-password dialog. setUp logs in so that main is set for list and for the wallet's own
 * product list. After a purchase, the refreshed list, the holdings screen and the balance are
 * checked.
 */
package com.belnevia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.belnevia.AppHost;
import com.belnevia.model.FinacingItem;

/** Job 14: the products from the wallet tab, a product's detail, buying it; and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class WalletFinacingBuyActivityTest {

	@Rule
	public final TestRule settle = AppHost.settle();

	/**
	 * The main screen from the login in setUp.
	 */
	private MainActivity main;

	@Before
	public void server() {
		AppHost.server();
		main = AppHost.login();
	}

	/** Taps the wallet tab's 理财 grid item; the product list once loaded (row 0 is the list's header). */
	private WalletFinacingListActivity list() {
		GridView grid = (GridView) main.findViewById(R.id.wallet_gridview);
		grid.performItemClick(null, 3, 3);
		WalletFinacingListActivity list = (WalletFinacingListActivity) AppHost.follow(main);
		// The header and four products.
		AppHost.await(() -> rows(list).getCount() == 5);
		return list;
	}

	private static ListView rows(Activity list) {
		return (ListView) list.findViewById(R.id.walletfinacinglist_listview);
	}

	private static int progress(Activity list, int row) {
		// getItemAtPosition counts the header, so row 1 is the first product.
		return ((FinacingItem) rows(list).getItemAtPosition(row)).getProgress();
	}

	/** Opens the buy screen of the list's row through the product detail, and types the amount. */
	private WalletFinacingBuyActivity buy(WalletFinacingListActivity list, int row, String amount) {
		rows(list).performItemClick(null, row, row);
		Activity detail = AppHost.follow(list);
		AppHost.await(() -> detail.findViewById(R.id.myTreasureLinearLayoutContent).isShown());
		// buy asserts 40%, so it suits only row 3, the one product every test opens.
		assertEquals("40%", AppHost.text(detail, R.id.myTreasureDetailTextViewJindu));
		AppHost.click(detail, R.id.releaseBoundButton);
		WalletFinacingBuyActivity buy = (WalletFinacingBuyActivity) AppHost.follow(detail);
		AppHost.await(() -> buy.findViewById(R.id.finacingbuy_contentview).isShown());
		AppHost.type(buy, R.id.walletfinacingbuy_amountinput, amount);
		return buy;
	}

	/** Taps 立即购买 and waits for the pay-password dialog; returns the pay method it shows. */
	private static String tapBuy(Activity buy) {
		AppHost.click(buy, R.id.walletfinacingbuy_buybt);
		AppHost.await(() -> AppHost.dialog() != null && AppHost.dialog().findViewById(R.id.paypassworddialog_password) != null);
		return ((TextView) AppHost.dialog().findViewById(R.id.paypassworddialog_method)).getText().toString();
	}

	@Test
	public void buyFromListThenRefreshShowsLessLeft() {
		WalletFinacingListActivity list = list();
		// At 40% with 600,000.00 left, the product totals 1,000,000.00, and buying 40000 leaves
		// 560,000.00 at 44%.
		WalletFinacingBuyActivity buy = buy(list, 3, "40000");
		assertEquals("工商银行(3445)", tapBuy(buy));
		AppHost.payPassword(AppHost.TRADE_PASSWORD);
		Activity result = AppHost.follow(buy);
		assertEquals("成功购买40000.00元", AppHost.text(result, R.id.finacingbuy_State01));
		assertTrue(buy.isFinishing());

		long t = SystemClock.uptimeMillis();
		// A down at y 10 followed by a move and an up at 1000, all with one time stamp, pull the
		// list down to refresh it.
		rows(list).onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		rows(list).onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 1000, 0));
		rows(list).onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 1000, 0));
		AppHost.await(() -> ((FinacingItem) rows(list).getItemAtPosition(3)).getSurplusDesc().equals("剩余可投: 560,000.00元"));
		assertEquals(44, progress(list, 3));

		MyTreasureActivity mine = AppHost.start(MyTreasureActivity.class, new Intent());
		// The earlier 5000.00 plus 40000 gives 45000.00, and a third holding appears.
		AppHost.await(() -> AppHost.text(mine, R.id.myTreasureTextViewTotalInvest).equals("45000.00"));
		assertEquals(3, mine.items.size());
	}

	@Test
	public void listProgressClickPositionsAndYield() {
		WalletFinacingListActivity list = list();
		// The ended product is at 100 and the one not yet on sale at 0.
		assertEquals(100, progress(list, 1));
		assertEquals(40, progress(list, 3));
		assertEquals(0, progress(list, 4));
		rows(list).performItemClick(null, 1, 1);
		Intent first = AppHost.next(list);
		assertEquals("F000", first.getStringExtra("productSeq"));
		assertEquals("C", first.getStringExtra("state"));
		ListView walletRows = (ListView) main.findViewById(R.id.wallet_finacingListview);
		// The wallet tab's list is tapped only after its totals have loaded.
		AppHost.await(() -> AppHost.text(main, R.id.wallete_totalassets).length() > 0);
		walletRows.performItemClick(null, 1, 1);
		assertEquals("季季盈   第1期", AppHost.next(main).getStringExtra("name"));

		WalletFinacingBuyActivity buy = buy(list, 3, "10000");
		// 10000 at 6.50% for 180 days is 10000 × 0.065 × 180 / 365 = 320.547, shown as 320.55 on
		// the buy screen and again in the calculator dialog.
		assertEquals("320.55", AppHost.text(buy, R.id.walletfinacingbuy_yieldcontent));
		AppHost.click(buy, R.id.walletfinacingbuy_yieldcalculationbt);
		View yield = AppHost.dialog().getWindow().getDecorView();
		assertEquals("320.55", ((TextView) yield.findViewById(R.id.yiledcalculatordialog_yield)).getText().toString());
		assertEquals("6.50%", ((TextView) yield.findViewById(R.id.yiledcalculatordialog_rate)).getText().toString());
		assertEquals("180", ((TextView) yield.findViewById(R.id.yiledcalculatordialog_days)).getText().toString());
	}

	@Test
	public void notMultipleOfStepThenWrongPasswordThenPayFromBalance() {
		WalletFinacingBuyActivity buy = buy(list(), 3, "1500");
		AppHost.click(buy, R.id.walletfinacingbuy_buybt);
		// 1500 is not a multiple of 1000, so a toast appears instead of the dialog.
		assertEquals("购买金额需要是1000的整数倍，请重新输入购买金额", ShadowToast.getTextOfLatestToast());
		assertNull(AppHost.dialog());

		AppHost.type(buy, R.id.walletfinacingbuy_amountinput, "3000");
		tapBuy(buy);
		AppHost.payPassword("654321");
		AppHost.await(() -> "交易密码错误".equals(AppHost.alertMessage()));
		AppHost.answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(forgetTradePassWordActivity.class.getName(), AppHost.next(buy).getComponent().getClassName());

		// The dialog comes back with the default card, and its exchange link lists four pay
		// methods with the balance first.
		tapBuy(buy);
		AppHost.dialog().findViewById(R.id.paypassworddialog_exchange).performClick();
		AppHost.await(() -> AppHost.dialog() != null && AppHost.dialog().findViewById(R.id.exchangepaymetholddialog_listview) != null);
		ListView methods = (ListView) AppHost.dialog().findViewById(R.id.exchangepaymetholddialog_listview);
		assertEquals(4, methods.getCount());
		methods.performItemClick(null, 0, 0);
		assertEquals("账户余额(￥5,000.00)", ((TextView) AppHost.dialog().findViewById(R.id.paypassworddialog_method)).getText().toString());
		AppHost.payPassword(AppHost.TRADE_PASSWORD);
		AppHost.follow(buy);
		Activity rest = AppHost.start(AccountRestActivity.class, new Intent());
		// Paying 3000 from 5000.00 leaves 2000.00.
		AppHost.await(() -> AppHost.text(rest, R.id.accountRestTextViewRest).equals("2000.00元"));
	}

	/** A row the list reuses for another product counts down that product's time, not the first one's. */
	@Test
	public void reusedRowCountsDownItsOwnProduct() {
		ListView rows = rows(list());
		// A convert view taken from row 3 must show row 4's own countdown, the same as a fresh row
		// 4.
		View row = rows.getAdapter().getView(3, null, rows);
		String own = countdown(rows.getAdapter().getView(4, null, rows));
		assertEquals(own, countdown(rows.getAdapter().getView(4, row, rows)));
	}

	/** A row the list reuses from an ended product (row 1) shows the countdown of one not yet on sale (row 4). */
	@Test
	public void rowReusedFromAnEndedProductShowsTheCountdown() {
		ListView rows = rows(list());
		View row = rows.getAdapter().getView(1, null, rows);
		// Row 1's view, reused for row 4, must show the countdown field again.
		row = rows.getAdapter().getView(4, row, rows);
		assertEquals(View.VISIBLE, row.findViewById(R.id.wallet_finacinglistitem_descrip).getVisibility());
	}

	private static String countdown(View row) {
		return ((TextView) row.findViewById(R.id.wallet_finacinglistitem_descrip)).getText().toString();
	}
}
