/*
 * Logs the demo user in before each test and drives the main screen's tabs, checking what they
 * show from the newly seeded server. Most tests go through the account book. rows() renders every
 * adapter position to read its type, hint or header text, and PAGE1 is the first page as rows()
 * reads it. Tab switches, filters and drags are followed by polling until the rows match, because
 * the list is refilled from background replies. tapRow returns the intent that a row tap starts.
 */
package com.belnevia.activity;

import static com.belnevia.AppHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.belnevia.stub.WalletServer;

/** Job 5: the main screen's four tabs; the account book's groups, taps, paging, filters and refresh. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Rule
	public final TestRule settle = settle();

	/** The demo user's first page as listed: pull-down header, two pending orders, eight finished entries. */
	private static final List<String> PAGE1 = Arrays.asList("下拉刷新", "等待付款", "购买商品-进口红酒 750ml",
			"生活缴费-物业费", "交易成功", "取现", "购买理财-稳盈宝 第2期", "账户充值", "红包-贝尔钱包", "取现",
			"购买理财-稳盈宝 第1期", "购买商品-新鲜红心火龙果 5斤装", "信用卡还款-招商银行信用卡(8888)");

	private Activity main;
	private WalletServer server;

	@Before
	public void setUp() {
		server = server();
		main = login();
	}

	private ListView list() {
		return (ListView) main.findViewById(R.id.accountBookListView);
	}

	/** The account book's rows as the list draws them. */
	private List<String> rows() {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list().getCount(); i++) {
			// Each row is built fresh from the adapter rather than taken from the list's children,
			// so rows off screen are read too.
			View row = list().getAdapter().getView(i, null, list());
			TextView text = (TextView) row.findViewById(R.id.accountBookTextViewType);
			// Entry rows have a type text and group headers a hint text; any other row, such as
			// the pull-down header, is read as a TextView itself.
			text = text != null ? text : (TextView) row.findViewById(R.id.accountBookTextViewToast);
			rows.add((text != null ? text : (TextView) row).getText().toString());
		}
		return rows;
	}

	private void tab(int tab, int view) {
		click(main, tab);
		// The tab's views are added after the click, so this waits for the given view to exist.
		await(() -> main.findViewById(view) != null);
	}

	private void accountBook() {
		tab(R.id.main_tab_accountbook, R.id.accountBookLinearLayoutAll);
		// Tapping the all filter and waiting for PAGE1 puts the list in a known state.
		click(main, R.id.accountBookLinearLayoutAll);
		await(() -> rows().equals(PAGE1));
	}

	/** Taps the row at the list position; the screen it opens, if any. */
	private Intent tapRow(int position) {
		list().performItemClick(list().getAdapter().getView(position, null, list()), position, 0);
		// Null when the tap started no screen, as for group headers.
		return shadowOf(main).getNextStartedActivity();
	}

	/** Scrolls to the list's end and drags it further up, or to its top and pulls it down. */
	private void drag(boolean toEnd) {
		ListView list = list();
		await(() -> {
			// Scrolls 100 px per check until the last or first position is in view.
			list.scrollListBy(toEnd ? 100 : -100);
			return toEnd ? list.getLastVisiblePosition() == list.getCount() - 1 : list.getFirstVisiblePosition() == 0;
		});
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= 10; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Eleven events 30 px apart, 300 px in all, starting 5 px inside the edge: upward from
			// the bottom to load more, downward from the top to refresh.
			float y = toEnd ? list.getHeight() - 5 - 30 * i : 5 + 30 * i;
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, list.getWidth() / 2f, y, 0));
		}
	}

	@Test
	public void fourTabsShowWhatServerHoldsForUser() {
		await(() -> text(main, R.id.wallete_totalassets).equals("5000.00"));
		assertEquals(2, ((ListView) main.findViewById(R.id.wallet_finacingListview)).getCount());
		// The income is read here and later compared with the same figure on the my-info tab.
		String income = text(main, R.id.wallet_totalIncome);

		accountBook();

		tab(R.id.main_tab_message, R.id.messagewebview01);
		WebView recommend = (WebView) main.findViewById(R.id.messagewebview01);
		assertTrue(shadowOf(recommend).getLastLoadedUrl().endsWith("/wallet/page/recommend.html"));
		click(main, R.id.message_tab02);
		WebView system = (WebView) main.findViewById(R.id.messagewebview02);
		assertTrue(shadowOf(system).getLastLoadedUrl().endsWith("/wallet/page/system.html"));
		// The second message tab shows its page and hides the first.
		assertTrue(system.isShown() && !recommend.isShown());

		tab(R.id.main_tab_myinfo, R.id.myInfoTextViewSetRest);
		await(() -> text(main, R.id.myInfoTextViewSetRest).equals("5000.00"));
		// The mobile shows with its middle digits masked.
		assertEquals("138*****000", text(main, R.id.myInfoTextViewTelphone));
		assertEquals("5000.00", text(main, R.id.myInfoTextViewSetCount));
		assertEquals(income, text(main, R.id.myInfoTextViewSetTotalGain));
		assertEquals("2张", text(main, R.id.myInfoTextViewCardCount));
		assertEquals("已实名认证", text(main, R.id.myInfoTextViewIsRealName));
		int[] links = { R.id.myInfoRelativeLayoutRest, R.id.myInfoLinearLayoutMyTreasure, R.id.myInfoLinearLayoutMyCard,
				R.id.myInfoLinearLayoutSafe, R.id.myInfoLinearLayoutMyProperty };
		Class<?>[] screens = { AccountRestActivity.class, MyTreasureActivity.class, MyCardActivity.class,
				MyCountSafeActivity.class, MyPropertyActivity.class };
		// Each link on the my-info tab opens its own screen, in the order of the two arrays.
		for (int i = 0; i < links.length; i++) {
			click(main, links[i]);
			assertEquals(screens[i], follow(main).getClass());
		}
	}

	@Test
	public void messageTabLoadsTheSystemPageOnASecondVisit() {
		tab(R.id.main_tab_message, R.id.messagewebview01);
		click(main, R.id.message_tab02);
		WebView system = (WebView) main.findViewById(R.id.messagewebview02);
		String url = shadowOf(system).getLastLoadedUrl();
		// Reports the page as finished, as the WebView would, before the tab is left and opened
		// again.
		shadowOf(system).getWebViewClient().onPageFinished(system, url);
		tab(R.id.main_tab_myinfo, R.id.myInfoTextViewSetRest);
		tab(R.id.main_tab_message, R.id.messagewebview01);
		click(main, R.id.message_tab02);
		assertEquals(url, shadowOf((WebView) main.findViewById(R.id.messagewebview02)).getLastLoadedUrl());
	}

	@Test
	public void accountBookGroupsPendingFirstAndOpensTheTappedEntry() {
		accountBook();
		// Positions count the header and the group rows, so 3 is the second pending order and 8
		// and 12 are finished entries; 1 and 4 are group headers and start nothing.
		assertEquals("000000000004", tapRow(3).getStringExtra("sysSeqId"));
		assertEquals("000000000017", tapRow(8).getStringExtra("sysSeqId"));
		assertEquals("000000000013", tapRow(12).getStringExtra("sysSeqId"));
		assertNull(tapRow(1));
		assertNull(tapRow(4));

		click(main, R.id.accountBookLinearLayoutOn);
		// The in-progress filter keeps the header, the pending group and its two orders, which are
		// PAGE1's first four rows.
		assertEquals(PAGE1.subList(0, 4), rows());
		assertEquals("I", tapRow(2).getStringExtra("state"));
	}

	@Test
	public void accountBookShowsAllEntriesWhenItsTabIsOpenedAgain() {
		accountBook();
		click(main, R.id.accountBookLinearLayoutOn);
		tab(R.id.main_tab_myinfo, R.id.myInfoTextViewSetRest);
		tab(R.id.main_tab_accountbook, R.id.accountBookListView);
		// Opening the tab again shows all entries, whatever filter was set before.
		await(() -> rows().equals(PAGE1));
		click(main, R.id.accountBookLinearLayoutTop);
		click(main, R.id.accountBookLinearLayoutRecharge);
		// The recharge filter leaves five rows.
		await(() -> rows().size() == 5);
		tab(R.id.main_tab_myinfo, R.id.myInfoTextViewSetRest);
		tab(R.id.main_tab_accountbook, R.id.accountBookListView);
		await(() -> rows().equals(PAGE1));
	}

	@Test
	public void accountBookShowsWhyAFilterFailedToLoad() {
		accountBook();
		// With the server stopped, the filter's request fails and a toast gives the reason.
		server.stop();
		click(main, R.id.accountBookLinearLayoutTop);
		click(main, R.id.accountBookLinearLayoutRecharge);
		await(() -> "网络或系统错误".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void accountBookPagesFiltersAndRefreshes() {
		accountBook();
		// switching between the all and in-progress tabs keeps the pages loaded
		click(main, R.id.accountBookLinearLayoutOn);
		click(main, R.id.accountBookLinearLayoutAll);
		drag(true);
		// The second page adds two rows, so 13 rows become 15.
		await(() -> rows().size() == 15);
		assertEquals(Arrays.asList("物业费-阳光花园3栋2单元501", "账户充值"), rows().subList(13, 15));
		drag(true);
		await(() -> "加载完毕！".equals(ShadowToast.getTextOfLatestToast()));
		// A further pull at the end loads nothing more.
		assertEquals(15, rows().size());
		drag(false);
		// Pulling down from the top reloads only the first page.
		await(() -> rows().equals(PAGE1));

		click(main, R.id.accountBookLinearLayoutTop);
		click(main, R.id.accountBookLinearLayoutRecharge);
		// Both group headers stay even though the pending group has no recharge in it.
		await(() -> rows().equals(Arrays.asList("下拉刷新", "等待付款", "交易成功", "账户充值", "账户充值")));
		// Row 4 is the second recharge, the finished one.
		assertEquals("000000000011", tapRow(4).getStringExtra("sysSeqId"));
		click(main, R.id.accountBookLinearLayoutAll);
		await(() -> rows().equals(PAGE1));
	}
}
