/*
 * Explains the card's single-payment limit and offers to unbind the card. The bank id, bank name,
 * user name and pay id arrive as intent extras; only the bank name is shown, and all four are
 * passed on unchanged to ReleaseBoundActivity if the user chooses to unbind.
 */
package com.belnevia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 限额说明
 * 
 */
public class LimitsExplainActivity extends PayBaseActivity implements View.OnClickListener {

	// 界面的控件
	private ImageView backImage;
	private TextView cardInfoText;
	private TextView explainText;
	private Button releaseButton;
	private Button cancelButton;
	// intent和接收传值的控件
	Intent intent;
	String payIdExtra;
	String bankIdExtra;
	String userNameExtra;
	String bankNameExtra;

	// 初始化layout中的控件
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_limits_explain);

		backImage = (ImageView) findViewById(R.id.limitsExplainImageViewBack);
		cardInfoText = (TextView) findViewById(R.id.limitsExplainTextViewCardInfo);
		explainText = (TextView) findViewById(R.id.limitsExplainTextViewExplain);

		releaseButton = (Button) findViewById(R.id.limitsExplainButtonRelease);
		cancelButton = (Button) findViewById(R.id.limitsExplainButtonCancle);

		// 获取跳转过来传过来的参数
		intent = getIntent();
		// getStringExtra returns null for any missing key, so these fields can be null and are
		// forwarded that way.
		bankIdExtra = intent.getStringExtra("bankId");
		bankNameExtra = intent.getStringExtra("bankName");
		userNameExtra = intent.getStringExtra("userName");
		payIdExtra = intent.getStringExtra("payId");

		cardInfoText.setText(bankNameExtra);
		// The limit text is fixed and does not depend on the extras.
		explainText.setText("单笔50,000元");

		// 注册监听器
		backImage.setOnClickListener(this);
		releaseButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	// 监听解绑，解绑中的控件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.limitsExplainImageViewBack:
			// 返回上一层
			finish();
			break;
		case R.id.limitsExplainButtonCancle:
			// 取消解绑
			finish();
			break;
		case R.id.limitsExplainButtonRelease:
			// 跳转到解绑界面
			Intent intent = new Intent(LimitsExplainActivity.this, ReleaseBoundActivity.class);
			intent.putExtra("bankId", bankIdExtra);
			intent.putExtra("bankName", bankNameExtra);
			intent.putExtra("userName", userNameExtra);
			intent.putExtra("payId", payIdExtra);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
}
