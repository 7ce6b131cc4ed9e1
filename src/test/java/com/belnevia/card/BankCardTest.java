/*
 * Drives the bank card screens against the local WalletServer. Replies arrive asynchronously, so
 * each step waits on list counts, step layouts or alert messages. The helpers chain: myCards logs
 * in and opens the card list, addCard taps its last row and types the password, and card fills in
 * the number and phone and then submits. Row counts follow the seed data: three rows are two cards
 * plus the add row, four after adding a card, and two after unbinding one.
 */
package com.belnevia.card;

import static com.belnevia.AppHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.belnevia.AppHost;
import com.belnevia.activity.*;
import com.belnevia.net.http.config.ApiConfig;
import com.belnevia.stub.WalletServer;

/** Jobs 8 and 9: adding a bank card, my cards with their limits, unbinding. */
@RunWith(RobolectricTestRunner.class)
public class BankCardTest {

	@Rule
	public final TestRule settle = AppHost.settle();

	/**
	 * Typed as the phone for every card; in step 3 the server's last SMS code for this number is
	 * read back.
	 */
	public static final String PHONE = "13811112222";
	private WalletServer server;

	@Before
	public void server() {
		server = AppHost.server();
	}

	/** Logs in and opens my cards from the "我的" tab; waits for the list (cards and the add row). */
	private static ListView myCards(int rows) {
		Activity main = login();
		click(main, R.id.main_tab_myinfo);
		// The my-info content appears only after the tab switch, so the card entry is waited for
		// before it is tapped.
		await(() -> main.findViewById(R.id.myInfoLinearLayoutMyCard) != null);
		click(main, R.id.myInfoLinearLayoutMyCard);
		return cards(follow(main), rows);
	}

	private static ListView cards(Activity screen, int rows) {
		ListView list = (ListView) screen.findViewById(R.id.myCardListView);
		// The adapter fills only after the server replies, so the count is polled. The count
		// includes the trailing add row.
		await(() -> list.getAdapter().getCount() == rows);
		return list;
	}

	/** Opens adding a card from the last row of my cards and types the trade password. */
	private static Activity addCard(String password) {
		ListView list = myCards(3);
		// With the two seed cards listed, position 2 is the add row.
		list.performItemClick(null, 2, 0);
		Activity add = follow((Activity) list.getContext());
		type(add, R.id.addBankCardPassWordInputView, password);
		return add;
	}

	/** Types the card number and the phone (the bank is looked up as the number loses focus), and submits. */
	public static void card(Activity add, String cardId) {
		add.findViewById(R.id.addBankCardEditTextCardNum).requestFocus();
		type(add, R.id.addBankCardEditTextCardNum, cardId);
		// Moving focus away from the number field is what starts the bank lookup before the form
		// is submitted.
		add.findViewById(R.id.addBankCardEditTextTel).requestFocus();
		type(add, R.id.addBankCardEditTextTel, PHONE);
		// The button has to be clickable once number and phone are filled; otherwise the click
		// does nothing and the later waits time out.
		assertTrue(add.findViewById(R.id.addBankCardButton).isClickable());
		click(add, R.id.addBankCardButton);
	}

	private static boolean visible(Activity screen, int id) {
		return screen.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static String row(ListView list, int position, int id) {
		// A null convertView makes the adapter build a fresh row from its data, whatever the
		// ListView has laid out.
		View view = list.getAdapter().getView(position, null, list);
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void addCardThroughItsFourSteps() {
		Activity add = addCard(TRADE_PASSWORD);
		await(() -> visible(add, R.id.addBankCardLinearLayoutStep2));
		assertEquals("张三", text(add, R.id.addBankCardEditTextCardHolder));
		click(add, R.id.addBankCardTextViewProtocol);
		// The protocol tap is checked through the url extra of the next started intent, without
		// opening the page.
		assertEquals(ApiConfig.protocolUrl, next(add).getStringExtra("url"));
		card(add, "6228480012345678");
		await(() -> visible(add, R.id.addBankCardLinearLayoutStep3));
		await(() -> "农业银行".equals(text(add, R.id.addBankCardEditTextCarType)));
		// The code is read from the server for PHONE, so the test does not depend on its value.
		type(add, R.id.addBankCardEditTextVerificationCode, server.lastSmsCode(PHONE));
		click(add, R.id.addBankCardButton);
		await(() -> visible(add, R.id.addBankCardLinearLayoutStep4));
		assertEquals("添加成功", text(add, R.id.addBankCardTextViewSuccess));
		click(add, R.id.addBankCardButton);
		assertTrue(add.isFinishing());
		// A newly started card list fetches again. Four rows put the new card at position 2, after
		// the two seed cards and before the add row.
		ListView list = cards(start(MyCardActivity.class, new Intent()), 4);
		assertEquals("农业银行", row(list, 2, R.id.myCardTextViewBankNameItem));
		assertEquals("尾号5678", row(list, 2, R.id.myCardTextViewUserInfoItem));
	}

	@Test
	public void addCardRefusesWrongPasswordUnknownOrBoundCardAndWrongCode() {
		Activity add = addCard("654321");
		await(() -> "交易密码错误".equals(alertMessage()));
		// The negative button of the wrong-password alert leads to the forgot-trade-password
		// screen.
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(forgetTradePassWordActivity.class.getName(), next(add).getComponent().getClassName());
		type(add, R.id.addBankCardPassWordInputView, TRADE_PASSWORD);
		await(() -> visible(add, R.id.addBankCardLinearLayoutStep2));
		card(add, "6200000000000000");
		// both the bank lookup (as the number loses focus) and the submit refuse it: wait for both prompts
		await(() -> "暂不支持该卡号".equals(alertMessage()) && ShadowDialog.getShownDialogs().stream().filter(d ->
				d instanceof AlertDialog && "暂不支持该卡号".equals(shadowOf((AlertDialog) d).getMessage().toString())).count() == 2);
		answer(AlertDialog.BUTTON_POSITIVE);
		// This number ends in 3445, like the seed 工商银行 card, so the server reports it as already
		// bound.
		card(add, "6222020200112233445");
		await(() -> "该银行卡已绑定".equals(alertMessage()));
		answer(AlertDialog.BUTTON_POSITIVE);
		card(add, "6228480012345678");
		await(() -> visible(add, R.id.addBankCardLinearLayoutStep3));
		// Picks a six-digit code that differs from the one sent: 111111 if the sent code is
		// 000000, otherwise 000000.
		type(add, R.id.addBankCardEditTextVerificationCode, "000000".equals(server.lastSmsCode(PHONE)) ? "111111" : "000000");
		click(add, R.id.addBankCardButton);
		await(() -> "短信验证码错误".equals(alertMessage()));
		// A wrong code keeps the screen on step 3 so the user can retry.
		assertTrue(visible(add, R.id.addBankCardLinearLayoutStep3));
	}

	@Test
	public void cardLimitsThenUnbindWithTradePassword() {
		ListView list = myCards(3);
		assertEquals("招商银行信用卡", row(list, 1, R.id.myCardTextViewBankNameItem));
		assertEquals("尾号8888", row(list, 1, R.id.myCardTextViewUserInfoItem));
		// Position 0 is the 工商银行 card; tapping it opens its limits screen.
		list.performItemClick(null, 0, 0);
		Activity limits = follow((Activity) list.getContext());
		assertEquals("工商银行(3445)", text(limits, R.id.limitsExplainTextViewCardInfo));
		assertEquals("单笔50,000元", text(limits, R.id.limitsExplainTextViewExplain));
		click(limits, R.id.limitsExplainButtonRelease);
		Activity release = follow(limits);
		type(release, R.id.releaseBoundEditTextPassword, TRADE_PASSWORD);
		click(release, R.id.releaseBoundButtonRelease);
		// The unbound card is gone, leaving the credit card at position 0 followed by the add row.
		list = cards(follow(release), 2);
		assertEquals("招商银行信用卡", row(list, 0, R.id.myCardTextViewBankNameItem));
	}

	@Test
	public void unbindNeedsSixDigitsAndRefusesWrongTradePassword() {
		login();
		Activity release = start(ReleaseBoundActivity.class, new Intent().putExtra("payId", "P0001"));
		type(release, R.id.releaseBoundEditTextPassword, "65432");
		// Five digits leave the release button unclickable; six make it clickable.
		assertTrue(!release.findViewById(R.id.releaseBoundButtonRelease).isClickable());
		type(release, R.id.releaseBoundEditTextPassword, "654321");
		click(release, R.id.releaseBoundButtonRelease);
		await(() -> "交易密码错误".equals(alertMessage()));
		// A refused password clears the field.
		assertEquals("", text(release, R.id.releaseBoundEditTextPassword));
		// Three rows show that both cards are still bound after the refusal.
		cards(start(MyCardActivity.class, new Intent()), 3);
	}
}
