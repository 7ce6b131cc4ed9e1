/*
 * Shows the outcome of a mobile top-up from the extras it was started with. transStat picks the
 * icon and the status line, and the number, face value and amount paid are shown below them. The
 * outcome also sets returnToMain before the back image and OK button get their click listeners, so
 * those listeners see the final value.
 */
package com.belnevia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnevia.util.ActivityManager;

/**
 * 手机充值结果
 */
public class MobileRechargeResultActivity extends PayBaseActivity {

	private ImageView backImage;
	private ImageView stateImage;
	private TextView stateText;
	private TextView mobileText;
	private TextView faceValueText;
	private TextView amountText;
	private TextView okButton;
	// 成功或处理中时回到主页，失败时回到充值界面
	boolean returnToMain;

	private void initViews() {
		backImage = (ImageView) findViewById(R.id.mobileRechargeResultImageViewBack);
		stateImage = (ImageView) findViewById(R.id.mobileRechargeResultImageViewState);
		stateText = (TextView) findViewById(R.id.mobileRechargeResultTextViewState);
		mobileText = (TextView) findViewById(R.id.mobileRechargeResultTextViewMobile);
		faceValueText = (TextView) findViewById(R.id.mobileRechargeResultTextViewFaceValue);
		amountText = (TextView) findViewById(R.id.mobileRechargeResultTextViewAmount);
		okButton = (TextView) findViewById(R.id.mobileRechargeResultButtonOk);

		// Only "S" and "P" count as non-failures. Any other value, including a missing extra,
		// falls through to the failure branch, which appends respMsg to the message.
		Intent intent = getIntent();
		String transStat = intent.getStringExtra("transStat");
		if ("S".equals(transStat)) {
			returnToMain = true;
			stateImage.setBackgroundResource(R.drawable.yes_cercle);
			stateText.setText("充值成功");
		} else if ("P".equals(transStat)) {
			returnToMain = true;
			stateImage.setBackgroundResource(R.drawable.zhuyi);
			stateText.setText("充值处理中，请稍后查看");
		} else {
			returnToMain = false;
			stateImage.setBackgroundResource(R.drawable.shibai);
			stateText.setText("充值失败：" + intent.getStringExtra("respMsg"));
		}
		mobileText.setText("充值号码：" + intent.getStringExtra("mobile"));
		faceValueText.setText("充值面额：" + intent.getStringExtra("faceValue") + "元");
		amountText.setText("支付金额：" + intent.getStringExtra("transAmt") + "元");

		// Each of the two views gets its own ResultBackClickListener instance, built with this
		// activity.
		backImage.setOnClickListener(new ResultBackClickListener(this));
		okButton.setOnClickListener(new ResultBackClickListener(this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_mobile_recharge_result);
		initViews();
	}
}
