/*
 * Builds and sends a signed request that creates a bill order, then starts payment of that same
 * order as soon as the reply reports success. submit normalises the amount, creates a new order
 * number, fills eleven name/value pairs and signs them. handleMessage receives the reply, hides
 * the progress that submit showed, and either chains to DetailPaymentSubmitTask or shows the
 * server's message. The amount and ordId fields carry submit's values into handleMessage, so
 * submit must run first.
 */
package com.belnevia.task;

import android.os.Handler;
import android.os.Message;

import com.belnevia.activity.PayBaseActivity;
import com.belnevia.net.http.config.ApiConfig;
import com.belnevia.session.UserSession;
import com.belnevia.util.AmountUtil;

import java.util.HashMap;

/**
 * 提交生活缴费订单（addBillOrder），订单待缴费；提交成功后以 DetailPaymentSubmitTask 支付该订单。
 * 未支付的订单留在缴费记录中，可在缴费详情中支付。应答经 PayBaseActivity.send 交给本任务。
 */
public class PaymentSubmitTask implements Handler.Callback {
	private PayBaseActivity activity;
	private String amount;
	private String community;
	private String propertyCompany;
	private String ownerNumber;
	private String usrAddr;
	private String billCode;
	private String remark;
	private String ordId;

	/**
	 * @param activity 缴费界面
	 * @param amount 输入的金额
	 * @param community 小区编码
	 * @param propertyCompany 物业公司
	 * @param ownerNumber 业主在该物业下的编号，可为空
	 * @param usrAddr 详细地址
	 * @param billCode 缴费项目
	 * @param remark 备注
	 */
	public PaymentSubmitTask(PayBaseActivity activity, String amount, String community,
			String propertyCompany, String ownerNumber, String usrAddr, String billCode,
			String remark) {
		this.activity = activity;
		this.amount = amount;
		this.community = community;
		this.propertyCompany = propertyCompany;
		// Null becomes an empty string, so the request and the signed text carry an empty value
		// rather than the word null produced by string concatenation.
		this.ownerNumber = ownerNumber == null ? "" : ownerNumber;
		this.usrAddr = usrAddr;
		this.billCode = billCode;
		this.remark = remark;
	}

	/** 提交订单 */
	public void submit() {
		try {
			// Replaces the raw input with its two-decimal form, e.g. "8" becomes "8.00", so the
			// signed value and the amount later paid are the same; unparsable input stops here
			// before an order number exists.
			amount = AmountUtil.formatAmount(amount);
		} catch (NumberFormatException e) {
			activity.showToast(activity, "金额格式错误", 0);
			return;
		}
		ordId = activity.generateSerialNumber();
		String[][] params = new String[11][2];
		params[0][0] = "merId";
		params[0][1] = ApiConfig.merId;
		params[1][0] = "ordId";
		params[1][1] = ordId;
		params[2][0] = "usrMp";
		params[2][1] = UserSession.getInstance().getMobile();
		params[3][0] = "transAmt";
		params[3][1] = amount;
		params[4][0] = "community";
		params[4][1] = community;
		params[5][0] = "propertyCompany";
		params[5][1] = propertyCompany;
		params[6][0] = "ownerNumber";
		params[6][1] = ownerNumber;
		params[7][0] = "usrAddr";
		params[7][1] = usrAddr;
		params[8][0] = "billCode";
		params[8][1] = billCode;
		params[9][0] = "remark";
		params[9][1] = remark;
		params[10][0] = "chkValue";
		// MD5 of the ten values above, joined in index order and followed by the sign key, in
		// upper case; changing any value or the order after this line makes the signature disagree
		// with the request.
		params[10][1] = PayBaseActivity.md5(params[0][1] + params[1][1] + params[2][1]
				+ params[3][1] + params[4][1] + params[5][1] + params[6][1] + params[7][1]
				+ params[8][1] + params[9][1] + ApiConfig.signKey).toUpperCase();
		activity.showProgress("正在提交，请稍候", false);
		PayBaseActivity.send("addBillOrder", ApiConfig.serverUrl,
				PayBaseActivity.toJsonString(params), 19, 20000, this);
	}

	@Override
	public boolean handleMessage(Message msg) {
		activity.dismissProgress();
		HashMap map = (HashMap) msg.obj;
		if ("S".equals(map.get("transStat"))) {
			// Uses the amount already formatted and the ordId set in submit, so the payment refers
			// to the order just created.
			new DetailPaymentSubmitTask(activity, amount, ordId).submit();
		} else {
			activity.showConfirmDialog(activity, (String) map.get("respMsg"), "提示", 0, "确定");
		}
		return true;
	}
}
