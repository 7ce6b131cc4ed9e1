/*
 * Shows the purchase confirmation: today's month and day, plus the start date, arrival date and
 * amount passed in the Intent. The back key is swallowed, so this screen is left through the OK
 * button, which gets a WalletFinacingBuyResultHomeListener.
 */
package com.belnevia.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import com.belnevia.util.ActivityManager;

/**
 * 功能：购买理财 购买结果
 */
public class WalletFinacingBuyResultActivity extends PayBaseActivity {

	private TextView okButton,stateText,dateView,startDateView,arriveDateView;
	private void initViews() {
		okButton=(TextView) findViewById(R.id.accountencashresult_okbt);
		stateText=(TextView) findViewById(R.id.finacingbuy_State01);
		dateView=(TextView) findViewById(R.id.finacingbuy_time01);
		startDateView=(TextView) findViewById(R.id.finacingbuy_time02);
		arriveDateView=(TextView) findViewById(R.id.finacingbuy_time03);
		// Month and day, each two digits, followed by a trailing space.
		SimpleDateFormat formatter = new SimpleDateFormat("MM-dd ");
		Date currentDate = new Date(System.currentTimeMillis());
		String currentTime = formatter.format(currentDate);
		dateView.setText(currentTime);
		startDateView.setText(getIntent().getStringExtra("startDate"));
		arriveDateView.setText(getIntent().getStringExtra("arriveDate"));
		stateText.setText("成功购买"+getIntent().getStringExtra("amount")+"元");
		okButton.setOnClickListener(new WalletFinacingBuyResultHomeListener(this));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.finacingbuyresult);
		initViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (KeyEvent.KEYCODE_BACK == keyCode) {

			// Returning true consumes the back key, so it does nothing on this screen.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
