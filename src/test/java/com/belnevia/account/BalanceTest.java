/*
 * Drives the balance screens through the real login and tab navigation, checking the balance, the
 * paged records list, recharge, withdraw and the amount checks. The helpers chain together:
 * balance logs in and opens the balance screen, open and records go one screen further, and amount
 * types an amount and submits it. Each helper polls the main looper until the server's reply has
 * filled the screen before it returns.
 */
package com.belnevia.account;

import static com.belnevia.AppHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.belnevia.AppHost;
import com.belnevia.activity.*;

/** Jobs 6 and 7: the balance and its records, recharge and withdraw. */
@RunWith(RobolectricTestRunner.class)
public class BalanceTest {

	/**
	 * An ExternalResource runs its after step even when the test fails, so leftover background
	 * work is always stopped.
	 */
	@Rule
	public final TestRule settle = AppHost.settle();

	/**
	 * Each test gets a newly seeded server, so money moved by one test is back at 5000.00 in the
	 * next.
	 */
	@Before
	public void server() {
		AppHost.server();
	}

	/** Logs in and opens the balance screen from the "我的" tab; waits for the balance. */
	private static Activity balance(String mobile) {
		Activity main = login(mobile, PASSWORD);
		click(main, R.id.main_tab_myinfo);
		// The tab's content appears only after the click is handled, so the row is found by
		// polling.
		await(() -> main.findViewById(R.id.myInfoRelativeLayoutRest) != null);
		click(main, R.id.myInfoRelativeLayoutRest);
		Activity rest = follow(main);
		// The balance text is filled from the server's reply, and the trailing 元 shows it has
		// arrived.
		await(() -> text(rest, R.id.accountRestTextViewRest).endsWith("元"));
		return rest;
	}

	/** Opens recharge or withdraw from the balance screen; waits for the default card. */
	private static Activity open(Activity rest, int id) {
		click(rest, id);
		Activity screen = follow(rest);
		// The card's tail text comes from the server, so non-empty text means the default card has
		// loaded.
		await(() -> text(screen, R.id.accountrecharge_UserInfoItem).length() > 0);
		assertEquals("工商银行", text(screen, R.id.accountrecharge_BankNameItem));
		assertEquals("尾号3445", text(screen, R.id.accountrecharge_UserInfoItem));
		return screen;
	}

	/** Types the amount and taps next; the toast shown, if any. */
	private static String amount(Activity screen, String amount) {
		// Clears earlier toasts, so a step that shows no toast returns null rather than an old
		// message.
		ShadowToast.reset();
		type(screen, R.id.accountrecharge_amountinput, amount);
		click(screen, R.id.accountrecharge_nextBt);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Drags the list from one height to another and lets go without a fling. */
	private static void drag(ListView list, int from, int to) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, from, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten evenly spaced moves 100 ms apart; from 400 to 0 they give y = 360, 320, … 0.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, 10, from + (to - from) * i / 10, 0));
		}
		// A last move at the same point much later brings the release speed to zero, so the list
		// stops where it is let go.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_MOVE, 10, to, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_UP, 10, to, 0));
		// The condition is already true, so this only runs the main looper once for whatever the
		// gesture posted.
		await(() -> true);
	}

	private static ListView records(Activity rest) {
		click(rest, R.id.accountRestRelativeLayoutRest);
		return (ListView) follow(rest).findViewById(R.id.accountRestDetailListView);
	}

	@Test
	public void balanceAndFirstPageOfRecordsNewestFirst() {
		Activity rest = balance(MOBILE);
		assertEquals("5000.00元", text(rest, R.id.accountRestTextViewRest));
		ListView list = records(rest);
		// The newest record is at adapter position 1, after the row at position 0.
		await(() -> list.getAdapter().getCount() == 11);
		Map newest = (Map) list.getAdapter().getItem(1);
		assertEquals("20150606", newest.get("acctDate"));
		assertEquals("-88.00", newest.get("transAmt"));
	}

	@Test
	public void recordsPageAtTheEndReloadOnPullAndEmptyText() {
		ListView list = records(balance(MOBILE));
		await(() -> list.getAdapter().getCount() == 11);
		// The first drag reaches the end and the second pulls past it, which loads the second
		// page: 11 rows become 13.
		drag(list, 400, 0);
		drag(list, 400, 0);
		await(() -> list.getAdapter().getCount() == 13);
		drag(list, 400, 0);
		// A third pull at the end finds no more records and says so in a toast.
		await(() -> "加载完毕！".equals(ShadowToast.getTextOfLatestToast()));
		// Drags down at most five times until the first record is in view, so the next pull starts
		// from the top.
		for (int i = 0; i < 5 && list.getFirstVisiblePosition() > 1; i++) {
			drag(list, 0, 400);
		}
		// Pulling down from the top reloads page one, so the count drops back from 13 to 11.
		drag(list, 10, 400);
		await(() -> list.getAdapter().getCount() == 11);

		// This number has no records on the seeded server, so the list is hidden and the bottom
		// text is shown instead.
		ListView none = records(balance("13900000000"));
		Activity detail = (Activity) none.getContext();
		await(() -> detail.findViewById(R.id.acccountRestDetailTextViewBottom).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, none.getVisibility());
	}

	@Test
	public void rechargeThenWithdrawMoveTheBalance() {
		Activity rest = balance(MOBILE);
		Activity recharge = open(rest, R.id.accountRestRelativeLayoutReCharge);
		assertEquals("账户充值", text(recharge, R.id.accountrecharge_title));
		amount(recharge, "300");
		payPassword(TRADE_PASSWORD);
		Activity result = follow(recharge);
		assertEquals("账户充值成功", text(result, R.id.tradeResultTextViewResult));

		Activity withdraw = open(balance(MOBILE), R.id.accountRestRelativeLayoutOut);
		assertEquals("取现", text(withdraw, R.id.accountrecharge_title));
		click(withdraw, R.id.accountrecharge_paymethold);
		await(() -> dialog() != null && dialog().findViewById(R.id.exchangepaymetholddialog_listview) != null);
		((ListView) dialog().findViewById(R.id.exchangepaymetholddialog_listview)).performItemClick(null, 0, 0);
		amount(withdraw, "1000.5");
		payPassword(TRADE_PASSWORD);
		Activity done = follow(withdraw);
		assertTrue(text(done, R.id.accountencash_time02).length() > 0);
		// 5000.00 + 300 − 1000.50 = 4299.50, read from a newly opened balance screen.
		assertEquals("4299.50元", text(balance(MOBILE), R.id.accountRestTextViewRest));
	}

	@Test
	public void amountCapsFormatErrorsAndWrongTradePasswordMoveNothing() {
		Activity rest = balance(MOBILE);
		Activity recharge = open(rest, R.id.accountRestRelativeLayoutReCharge);
		// One cent over the 50,000 recharge cap is refused. The next two amounts fail the zero
		// check and the format check.
		assertEquals("本次最多可充值50,000元", amount(recharge, "50000.01"));
		assertEquals("请输入大于0的金额", amount(recharge, "0"));
		assertEquals("金额格式错误", amount(recharge, "."));
		amount(recharge, "100");
		payPassword("654321");
		await(() -> "交易密码错误".equals(alertMessage()));
		// The wrong-password alert's negative button leads to the forgotten trade password screen.
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(forgetTradePassWordActivity.class.getName(), next(recharge).getComponent().getClassName());
		Activity withdraw = open(rest, R.id.accountRestRelativeLayoutOut);
		// The withdraw cap matches the 5000.00 balance, so 5000.01 is refused.
		assertEquals("本次最多可取现5000.00元", amount(withdraw, "5000.01"));
		// None of the refused or failed steps moved the balance.
		assertEquals("5000.00元", text(balance(MOBILE), R.id.accountRestTextViewRest));
	}
}
