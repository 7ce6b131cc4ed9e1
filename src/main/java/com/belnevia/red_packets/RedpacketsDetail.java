/*
 * Shows the outcome of opening a red packet purely from intent extras: issuer, whether
 * redTransStat is S, amount and how many people opened it. No request is made. initViews must run
 * before showRedDetail, because it looks up the text views that showRedDetail fills.
 */
package com.belnevia.red_packets;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnevia.activity.PayBaseActivity;
import com.belnevia.activity.R;
import com.belnevia.util.ActivityManager;

/**
 * 红包详情：显示领取结果、金额与已打开人数<br>
 * 红包图片不从网络加载，显示占位图
 */
public class RedpacketsDetail extends PayBaseActivity implements View.OnClickListener {

	private ImageView backButton;  //返回按钮
	private TextView issuerText;  //发行商
	private TextView stateText;  //领取结果
	private TextView amountText;  //红包金额
	private TextView openNumText;  //已打开人数

	private void initViews() {
		setContentView(R.layout.redpackets_detail);

		backButton = (ImageView) findViewById(R.id.back);
		issuerText = (TextView) findViewById(R.id.redpackets_detail_issuer);
		stateText = (TextView) findViewById(R.id.redpackets_detail_state);
		amountText = (TextView) findViewById(R.id.redpackets_detail_amount);
		openNumText = (TextView) findViewById(R.id.redpackets_detail_openNum);

		backButton.setOnClickListener(this);
	}

	/**
	 * 显示红包列表传来的领取结果<br>
	 * redTransStat 为 S 时领到 redTransAmt 元，其他为红包已领完
	 */
	private void showRedDetail() {
		Intent intent = getIntent();
		// A missing extra is concatenated as the text null, giving null的红包.
		issuerText.setText(intent.getStringExtra("issuerName") + "的红包");
		if ("S".equals(intent.getStringExtra("redTransStat"))) {
			stateText.setText("恭喜您抢到红包");
			amountText.setText(intent.getStringExtra("redTransAmt") + "元");
			amountText.setVisibility(View.VISIBLE);
		} else {
			stateText.setText("来晚了，红包已被抢完");
			// GONE rather than INVISIBLE, so the hidden amount takes no space in the layout.
			amountText.setVisibility(View.GONE);
		}
		// openNum is read as a string extra. If it was put as an int, getStringExtra returns null
		// and the line reads 已有null人打开红包.
		openNumText.setText("已有" + intent.getStringExtra("openNum") + "人打开红包");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		initViews();
		showRedDetail();
	}
}
