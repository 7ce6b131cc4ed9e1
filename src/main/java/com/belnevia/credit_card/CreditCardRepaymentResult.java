/*
 * Result screen shown after a credit-card repayment is submitted. It sets the progress view to
 * step 1 and shows the applyTime and arriveTime intent extras. The back arrow and the finish
 * button both return to MainActivity.
 */
package com.belnevia.credit_card;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnevia.activity.MainActivity;
import com.belnevia.activity.PayBaseActivity;
import com.belnevia.activity.R;
import com.belnevia.util.ActivityManager;

/**
 * 信用卡还款结果：已提交申请，显示申请时间与预计到账时间
 */
public class CreditCardRepaymentResult extends PayBaseActivity implements View.OnClickListener {

	private ImageView backButton;
	private CreditCardProgressView progressView;
	private TextView applyTimeText, arriveTimeText;
	private Button finishButton;

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.back);
		progressView = (CreditCardProgressView) findViewById(R.id.creditcardResultProgress);
		applyTimeText = (TextView) findViewById(R.id.creditcardResultTextViewApplyTime);
		arriveTimeText = (TextView) findViewById(R.id.creditcardResultTextViewArriveTime);
		finishButton = (Button) findViewById(R.id.creditcardResultButtonFinish);

		// 还款申请已提交，银行处理中
		progressView.setProgress(1);
		// A missing extra yields null, which the text view shows as empty.
		applyTimeText.setText(getIntent().getStringExtra("applyTime"));
		arriveTimeText.setText(getIntent().getStringExtra("arriveTime"));

		backButton.setOnClickListener(this);
		finishButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// 返回主页
		Intent intent = new Intent(this, MainActivity.class);
		// CLEAR_TOP finishes every activity above an existing MainActivity in the task. SINGLE_TOP
		// hands the intent to that instance instead of creating a new one. finish then closes this
		// screen as well.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.creditcard_repayment_result);
		initViews();
	}
}
