/*
 * Shows a transaction outcome, taking the title and result text from the title and result Intent
 * extras. TradeResultHomeListener handles the home button.
 */
package com.belnevia.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.belnevia.util.ActivityManager;

/**
 * 交易结果界面，如账户充值成功
 */
public class TradeResultActivity extends PayBaseActivity {

	private TextView titleText;
	private TextView resultText;
	private TextView homeButton;

	private void initViews() {
		titleText = (TextView) findViewById(R.id.tradeResultTextViewTitle);
		resultText = (TextView) findViewById(R.id.tradeResultTextViewResult);
		homeButton = (TextView) findViewById(R.id.tradeResultButtonHome);
		// The launching screen supplies both texts; this screen has no defaults of its own.
		titleText.setText(getIntent().getStringExtra("title"));
		resultText.setText(getIntent().getStringExtra("result"));
		homeButton.setOnClickListener(new TradeResultHomeListener(this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_trade_result);
		initViews();
	}
}
