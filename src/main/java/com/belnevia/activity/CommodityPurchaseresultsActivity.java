/*
 * Shows the outcome of a goods purchase from two intent extras: transStat chooses the success or
 * pending icon and text, and isFreshFruitType chooses the delivery note. The ok button's click
 * goes back to MainActivity and closes this screen.
 */
package com.belnevia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnevia.util.ActivityManager;

/**
 * 商品购买结果界面
 *
 */
public class CommodityPurchaseresultsActivity extends PayBaseActivity implements
		View.OnClickListener {

	//购买状态图片
	private ImageView stateImage;
	//购买状态
	private TextView stateText;
	//配送说明
	private TextView remindText;
	//完成，返回主页
	private TextView okButton;

	private void initViews() {
		stateImage = (ImageView) findViewById(R.id.commodityResultImageViewState);
		stateText = (TextView) findViewById(R.id.commodityResultTextViewState);
		remindText = (TextView) findViewById(R.id.commodityResultTextViewRemind);
		okButton = (TextView) findViewById(R.id.commodityResultButtonOk);

		// 提交订单界面传来的交易状态：S 成功，P 处理中
		if ("S".equals(getIntent().getStringExtra("transStat"))) {
			stateImage.setBackgroundResource(R.drawable.yes_cercle);
			stateText.setText("购买成功");
		} else {
			// Reached for P and for every other value, including a missing extra.
			stateImage.setBackgroundResource(R.drawable.zhuyi);
			stateText.setText("订单处理中，请稍后查看");
		}
		// A missing isFreshFruitType extra defaults to false and shows the ordinary shipping note.
		if (getIntent().getBooleanExtra("isFreshFruitType", false)) {
			remindText.setText("生鲜商品将尽快为您配送，请保持电话畅通");
		} else {
			remindText.setText("商品将尽快为您发货，请注意查收");
		}
		okButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this, MainActivity.class);
		// CLEAR_TOP with SINGLE_TOP goes back to the MainActivity already in the task and clears
		// the screens above it, instead of stacking a new main screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		// finish also ends this screen when it is not among those cleared by the flags.
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_commodity_purchaseresults);
		// initViews must run after setContentView, because findViewById searches that layout.
		initViews();
	}
}
