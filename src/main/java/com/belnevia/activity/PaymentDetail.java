/*
 * Shows one payment record and lets it be paid. onCreate reads acctDate, sysSeqId and transAmt
 * from the launching intent, builds the views, and queries the record with request code 32. The
 * reply is kept in detailResponse, and showTransDetail fills the views from its transEntryLog
 * JSON, choosing labels, status text, colour and pay-button visibility from transStat and payType.
 * Paying sends the formatted intent amount and the displayed order id through
 * DetailPaymentSubmitTask, and a result with request code 1 queries the record again.
 */
package com.belnevia.activity;

import com.belnevia.util.ActivityManager;
import com.belnevia.net.http.config.ApiConfig;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnevia.session.UserSession;
import com.belnevia.task.DetailPaymentSubmitTask;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentDetail extends PayBaseActivity implements View.OnClickListener {
	private ImageView backButton;//返回按钮
	private TextView amountView;//费用
	private TextView billView;//项目
	private TextView oppSideOutView;//联系方式
	private TextView oppSideInLabel;//收款方标签
	private TextView oppSideInView;//收款方或联系人电话
	private TextView addressView;//地址
	private TextView acctDateView;//交易时间
	private TextView ordIdView;//流水号
	private TextView remarkView;//备注
	private TextView statusView;//订单状态
	private Button payButton;//支付按钮
	private String acctDate;//交易时间
	private String sysSeqId;//流水号
	private String transAmt;//交易金额
	/**
	 * Holds the result of the latest onResponse call, whatever its request code.
	 */
	private HashMap detailResponse;//请求回来的数据
	private JSONObject transEntryLog;//请求回来的json对象
	private void getReqInfo() {
		// A missing extra leaves its field null, and that null then goes into the query and its
		// checksum.
		if (getIntent() != null) {
			acctDate = getIntent().getStringExtra("acctDate");
			sysSeqId = getIntent().getStringExtra("sysSeqId");
			transAmt = getIntent().getStringExtra("transAmt");
		}
	}

	private void initViews() {// 页面初始化
		setContentView(R.layout.activity_payment_detail);
		backButton = ((ImageView) findViewById(R.id.back));//返回按钮
		amountView = ((TextView) findViewById(R.id.detail_transAmt));// 费用
		billView = ((TextView) findViewById(R.id.merBillView));// 项目
		oppSideOutView = ((TextView) findViewById(R.id.oppSideOut));// 联系方式
		oppSideInLabel = ((TextView) findViewById(R.id.oppSideInLable));// 收款方标签
		oppSideInView = ((TextView) findViewById(R.id.oppSideIn));// 收款方或联系人电话
		addressView = ((TextView) findViewById(R.id.usrAddr));// 地址
		acctDateView = ((TextView) findViewById(R.id.acctDateDesc));// 交易时间
		ordIdView = ((TextView) findViewById(R.id.ordId));// 流水号
		remarkView = ((TextView) findViewById(R.id.remark));// 备注
		statusView = ((TextView) findViewById(R.id.transStatDesc));//订单状态
		payButton = ((Button) findViewById(R.id.payment_payBtn));
		backButton.setOnClickListener(this);
		payButton.setOnClickListener(this);
	}

	private String formatAmount(String string) {//格式化为两位小数的金额
		// new BigDecimal throws NumberFormatException on null or non-numeric input. At least one
		// integer digit and exactly two decimals are kept, so "12.5" becomes "12.50" and "0.5"
		// becomes "0.50".
		return new DecimalFormat("#####0.00").format(new BigDecimal(string));
	}

	private void queryTransDetail() {//从服务器获取详细信息
		String[][] params = new String[5][2];
		params[0][0] = "merId";
		params[0][1] = ApiConfig.merId;
		params[1][0] = "usrMp";
		params[1][1] = UserSession.getInstance().getMobile();
		params[2][0] = "acctDate";
		params[2][1] = this.acctDate;
		params[3][0] = "sysSeqId";
		params[3][1] = sysSeqId;
		params[4][0] = "chkValue";
		// The checksum is the uppercased MD5 of merId, mobile number, acctDate and sysSeqId
		// followed by ApiConfig.signKey.
		params[4][1] = md5(params[0][1] + params[1][1] + params[2][1]
				+ params[3][1] + ApiConfig.signKey).toUpperCase();
		String req = toJsonString(params);
		ActivityManager.getInstance().log(req);
		showProgress("正在获取信息，请稍候", false);
		postRequest("queryTransLog", ApiConfig.serverUrl, req, "post", null, 32,
				20000);
	}

	private void showTransDetail() {//刷新页面
		// getString throws when a key is missing. The catch only logs it, so views after the
		// failing key keep their previous text.
		if ("S".equals(detailResponse.get("transStat"))) {
			try {
				transEntryLog = new JSONObject((String) detailResponse.get("transEntryLog"));
				amountView.setText(transEntryLog.getString("transAmtDesc")+"");
				billView.setText(transEntryLog.getString("tradeDesc")+"");
				oppSideOutView.setText(transEntryLog.getString("oppSide")+"");
				addressView.setText(transEntryLog.getString("usrAddr")+"");
				acctDateView.setText(transEntryLog.getString("acctDateDesc")+"");
				ordIdView.setText(transEntryLog.getString("ordId")+"");
				remarkView.setText(transEntryLog.getString("remark")+"");
				statusView.setText(transEntryLog.getString("transStatDesc")+"");
				String transTypeDesc = transEntryLog.optString("transTypeDesc");
				// A non-empty transTypeDesc shows the pay button, but the transStat branches below
				// may hide it again, so their order matters.
				if ((transTypeDesc != null) && (transTypeDesc.length() > 0))
					payButton.setVisibility(View.VISIBLE);
				String transStat = transEntryLog.getString("transStat");
				String payType = transEntryLog.getString("payType");
				// For payType "02" the second party is labelled as the receiver and filled from
				// oppsideIn. Otherwise it shows the contact phone from payUsrMp.
				if ("02".equals(payType)) {
					oppSideInLabel.setText("收款方");
					oppSideInView.setText(transEntryLog.getString("oppsideIn")+"");
				} else {
					oppSideInLabel.setText("联系人电话");
					oppSideInView.setText(transEntryLog.getString("payUsrMp")+"");
				}
				// Status "I" overrides the server's status text, and the pay button stays only for
				// payType "02". An unrecognised status keeps transStatDesc and the visibility set
				// above.
				if ("I".equals(transStat)) {
					if ("02".equals(payType))
						payButton.setVisibility(View.VISIBLE);
					else {
						payButton.setVisibility(View.GONE);
					}
					statusView.setText("待缴费");
					statusView.setTextColor(Color.parseColor("#F76C4D"));
				} else if ("P".equals(transStat)) {
					payButton.setVisibility(View.GONE);
					statusView.setTextColor(Color.parseColor("#F76C4D"));
					if ("02".equals(payType))
						statusView.setText("缴费处理中");
					else {
						statusView.setText("业主缴费入账处理中");
					}
				} else if ("S".equals(transStat)) {
					statusView.setTextColor(Color.parseColor("#75C983"));
					payButton.setVisibility(View.GONE);
					if ("02".equals(payType))
						statusView.setText("缴费成功");
					else {
						statusView.setText("业主缴费入账成功");
					}
				} else if ("F".equals(transStat)) {
					statusView.setTextColor(Color.parseColor("#F76C4D"));
					payButton.setVisibility(View.GONE);
					if ("02".equals(payType))
						statusView.setText("缴费失败");
					else {
						statusView.setText("业主缴费入账失败");
					}
				} else if ("C".equals(transStat)) {
					statusView.setTextColor(Color.parseColor("#F76C4D"));
					payButton.setVisibility(View.GONE);
					statusView.setText("交易关闭");
				}
			} catch (JSONException e) {
				ActivityManager.getInstance().log(e.toString());
			}
		} else {
			showToast(this, (String) detailResponse.get("respMsg"), 0);
		}
	}

	@Override
	public void onResponse(HashMap result, int requestCode) {
		super.onResponse(result, requestCode);
		// Stored before dispatch because showTransDetail reads the field rather than taking the
		// result as an argument.
		this.detailResponse = result;
		dismissProgress();
		ActivityManager.getInstance().log(result.toString());
		switch (requestCode) {
		case 32:
			showTransDetail();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is ignored. Any request-code-1 result reloads the record.
		if (requestCode == 1)
			queryTransDetail();
	}

	@Override
	public void onClick(View view) {//控件点击事件
		switch (view.getId()) {
		case R.id.back://返回上一页
			finish();
			break;
		case R.id.payment_payBtn:// 支付
			// Submits only when checkRequirements(true, true) returns false. The amount comes from
			// the intent extra and the order id from the text currently shown.
			if (!checkRequirements(true, true))
				new DetailPaymentSubmitTask(this,
						formatAmount(this.transAmt), ordIdView.getText().toString())
						.submit();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {//页面初始化
		super.onCreate(savedInstanceState);
		// getReqInfo must run before queryTransDetail, because the query sends and signs acctDate
		// and sysSeqId.
		getReqInfo();
		initViews();
		queryTransDetail();
	}
}
