/*
 * Confirmation screen after a withdrawal request, showing the application and expected arrival
 * times from the intent and a button handled by a home-navigation listener. The activity registers
 * itself with ActivityManager before inflating its layout.
 */
package com.belnevia.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.belnevia.util.ActivityManager;

/**
 * 提现申请完成界面
 *
 */
public class AccountEncashResultActivity extends PayBaseActivity  {
    /**
     * 返回主页
     */
    private TextView okButton;
    /**
     * 申请时间
     */
    private TextView applyTimeText;
    /**
     * 预计到账时间
     */
    private TextView arriveTimeText;

    private void initViews() {
        okButton = (TextView) findViewById(R.id.accountencashresult_okbt);
        applyTimeText = (TextView) findViewById(R.id.accountencash_time01);
        arriveTimeText = (TextView) findViewById(R.id.accountencash_time02);
        // A missing extra leaves the text empty.
        arriveTimeText.setText(getIntent().getStringExtra("arriveTime"));
        applyTimeText.setText(getIntent().getStringExtra("applyTime"));
        okButton.setOnClickListener(new AccountEncashResultHomeListener(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_accountencashresult);
        initViews();
    }
}
