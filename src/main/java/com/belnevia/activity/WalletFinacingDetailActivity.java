/*
 * Registers this screen with ActivityManager, inflates the detail layout and sets its custom
 * progress bar to a fixed value of 30; initViews must run after setContentView so the view lookup
 * succeeds.
 */
package com.belnevia.activity;

import android.os.Bundle;

import com.belnevia.util.ActivityManager;
import com.belnevia.view.MyProgressBar;

public class WalletFinacingDetailActivity extends PayBaseActivity {
	private MyProgressBar progressBar;
	private void initViews() {
		progressBar=(MyProgressBar) findViewById(R.id.wallet_finacinglistitem_progressbar);
		progressBar.setProgress(30);
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //加入当前Activity到ActivityManager
        ActivityManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_walletfinacingdetail);
        initViews();
    }
}
