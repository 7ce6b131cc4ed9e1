/*
 * Tests the red packet list against the seed user's three packets. The before-step logs in, builds
 * RedpacketsList through a controller that is kept for pause, resume and destroy, and waits until
 * the activity's adapter field is set. row renders a row through the adapter and tap clicks one.
 * The tests cover opening a ready packet into its detail and history, tapping a packet that is
 * still counting down, and the list recovering after a load fails while the server is stopped.
 */
package com.belnevia.red_packets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import org.junit.After;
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
import com.belnevia.activity.R;
import com.belnevia.adapter.RedpacketsAdapter;
import com.belnevia.stub.WalletServer;

/** Job 21: the seed user's red packets R001 (open now), R002 (30 s) and R003 (an hour). */
@RunWith(RobolectricTestRunner.class)
public class RedpacketsListTest {

	@Rule
	public final TestRule settle = AppHost.settle();

	private ActivityController<RedpacketsList> controller;
	private RedpacketsList list;
	private WalletServer server;

	@Before
	public void start() {
		server = AppHost.server();
		AppHost.login();
		controller = Robolectric.buildActivity(RedpacketsList.class).setup();
		list = controller.get();
		// The adapter field is set only once the packet reply has been handled.
		AppHost.await(() -> list.adapter != null);
	}

	@After
	public void stop() {
		controller.destroy();
	}

	/** The text of a row's view, as the list shows it */
	private String row(int position, int id) {
		ListView view = (ListView) list.findViewById(R.id.redpackets_listView);
		return ((TextView) view.getAdapter().getView(position, null, view).findViewById(id)).getText().toString();
	}

	private void tap(int position) {
		ListView view = (ListView) list.findViewById(R.id.redpackets_listView);
		view.performItemClick(null, position, position);
	}

	@Test
	public void opensReadyPacketAndHistoryShowsIt() {
		assertEquals(3, list.adapter.getCount());
		assertEquals("贝尔钱包", row(0, R.id.redpackets_item_issuer));
		assertEquals("立即领取", row(0, R.id.redpackets_item_countdown));
		// The loading progress must be closed once the list has loaded.
		assertNull("the loading progress is closed", AppHost.dialog());
		tap(0);
		// The inline loading view shows right after the tap and is gone once the detail screen has
		// started.
		assertEquals(View.VISIBLE, list.findViewById(R.id.redpackets_loading).getVisibility());
		Activity detail = AppHost.follow(list);
		assertEquals(View.GONE, list.findViewById(R.id.redpackets_loading).getVisibility());
		assertEquals("贝尔钱包的红包", AppHost.text(detail, R.id.redpackets_detail_issuer));
		assertEquals("恭喜您抢到红包", AppHost.text(detail, R.id.redpackets_detail_state));
		assertEquals("8.88元", AppHost.text(detail, R.id.redpackets_detail_amount));
		assertEquals("已有13人打开红包", AppHost.text(detail, R.id.redpackets_detail_openNum));
		AppHost.click(list, R.id.redpackets_list_history);
		Activity history = AppHost.follow(list);
		ListView opened = (ListView) history.findViewById(R.id.my_redpackets_listView);
		AppHost.await(() -> opened.getCount() == 2);
		assertEquals("8.88元", ((Map) opened.getAdapter().getItem(0)).get("redTransAmt"));
		assertEquals("6.66元", ((Map) opened.getAdapter().getItem(1)).get("redTransAmt"));
	}

	@Test
	public void countingDownPacketPromptsAndCountsEachSecond() {
		String before = row(2, R.id.redpackets_item_countdown);
		// R003 opens in an hour, so the hours part is 00 or 01, for example 00:59:58后开抢.
		assertTrue(before, before.matches("0[01]:\\d\\d:\\d\\d后开抢"));
		tap(2);
		View prompt = ShadowToast.getLatestToast().getView().findViewById(R.id.toast);
		// The prompt is a custom toast view drawn with the prompting frame.
		assertEquals(R.drawable.redpackets_promptingframe, shadowOf(prompt.getBackground()).getCreatedFromResId());
		assertEquals(View.GONE, list.findViewById(R.id.redpackets_loading).getVisibility());
		// A packet that is not yet open starts no detail screen.
		assertNull(shadowOf(list).getNextStartedActivity());
		// The text only changes if the countdown ticks, so this wait shows it updates.
		AppHost.await(() -> !before.equals(row(2, R.id.redpackets_item_countdown)));
	}

	@Test
	public void packetsShowAgainAfterAFailedLoad() {
		int port = server.getPort();
		server.stop();
		// With the server stopped, the reload on resume fails and the no-data view shows.
		controller.pause().resume();
		AppHost.await(() -> list.findViewById(R.id.redpackets_nodata).getVisibility() == View.VISIBLE);
		// Kept so the wait below can detect the replacement adapter.
		RedpacketsAdapter failed = list.adapter;
		// Restarted on the same port so the app's requests reach it again.
		server.start(port);
		controller.pause().resume();
		// A successful reload installs a new adapter, so a change of identity marks it as done.
		AppHost.await(() -> list.adapter != failed);
		assertEquals(3, list.adapter.getCount());
		assertEquals(View.VISIBLE, list.findViewById(R.id.redpackets_listView).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.redpackets_nodata).getVisibility());
	}
}
