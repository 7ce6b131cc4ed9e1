/*
 * Checks the my-investments screen reached from the main screen's me tab. For the demo user it
 * shows a total, a two-row list whose second row is marked redeemed, and a detail screen with one
 * purchase. A user without holdings gets a zero total and a no-data note, and the list is hidden.
 * open logs in with the given mobile, navigates there, and returns only once the total has text,
 * so both tests read a loaded screen.
 */
package com.belnevia.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.belnevia.AppHost;

/** Job 13: my investments from the "me" tab, a holding's detail, and the empty case. */
@RunWith(RobolectricTestRunner.class)
public class MyTreasureActivityTest {

	@Rule
	public final TestRule settle = AppHost.settle();

	@Before
	public void server() {
		AppHost.server();
	}

	/** Logs in, opens the "me" tab and taps my investments; returns the list once loaded. */
	private MyTreasureActivity open(String mobile) {
		MainActivity main = AppHost.login(mobile, AppHost.PASSWORD);
		AppHost.click(main, R.id.main_tab_myinfo);
		// The me tab's content appears only after the tab click, so the item is waited for before
		// it is tapped.
		AppHost.await(() -> main.findViewById(R.id.myInfoLinearLayoutMyTreasure) != null);
		AppHost.click(main, R.id.myInfoLinearLayoutMyTreasure);
		MyTreasureActivity treasure = (MyTreasureActivity) AppHost.follow(main);
		// An empty total means the holdings reply hasn't arrived yet.
		AppHost.await(() -> AppHost.text(treasure, R.id.myTreasureTextViewTotalInvest).length() > 0);
		return treasure;
	}

	@Test
	public void holdingsListTotalsAndOpenHoldingDetailWithPurchases() {
		MyTreasureActivity treasure = open(AppHost.MOBILE);
		assertEquals("5000.00", AppHost.text(treasure, R.id.myTreasureTextViewTotalInvest));
		ListView list = (ListView) treasure.findViewById(R.id.myTreasureListViewProject);
		// The demo user has two holdings, and row 1 is the redeemed one.
		assertEquals(2, list.getAdapter().getCount());
		// A null convert view makes the adapter build a fresh row, so the row can be read without
		// scrolling.
		View redeemed = list.getAdapter().getView(1, null, list);
		assertEquals("已赎回", ((TextView) redeemed.findViewById(R.id.myTreasureTextViewEdProjectState)).getText().toString());
		list.performItemClick(null, 0, 0);
		Activity detail = AppHost.follow(treasure);
		assertEquals("稳盈宝 第2期", AppHost.text(detail, R.id.myTreasureDetailTextViewTop));
		ViewGroup buys = (ViewGroup) detail.findViewById(R.id.myTreasureDetailLinearLayoutOn);
		// Purchases are added as children once their query returns, and exactly one is expected.
		AppHost.await(() -> buys.getChildCount() > 0);
		assertEquals(1, buys.getChildCount());
		assertEquals("20150520101500654321", ((TextView) buys.getChildAt(0).findViewById(R.id.myTreasureDetailItemOrdId)).getText().toString());
		assertEquals("WYB20150520", AppHost.text(detail, R.id.myTreasureDetailTextViewProductCode));
	}

	@Test
	public void userWithoutHoldingsSeesNoData() {
		// This mobile logs in but holds nothing.
		MyTreasureActivity treasure = open("13900000000");
		assertEquals("0.00", AppHost.text(treasure, R.id.myTreasureTextViewTotalInvest));
		ViewGroup bottom = (ViewGroup) treasure.findViewById(R.id.myTreasureLinearLayoutBottm);
		assertEquals(View.VISIBLE, bottom.getVisibility());
		// The no-data note is the last child of the bottom layout.
		assertEquals("暂无数据！", ((TextView) bottom.getChildAt(bottom.getChildCount() - 1)).getText().toString());
		assertEquals(View.GONE, treasure.findViewById(R.id.myTreasureListViewProject).getVisibility());
	}
}
