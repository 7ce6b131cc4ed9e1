/*
 * Acts as the callback for every step of the payment. As Handler.Callback it receives each reply
 * by request code: 34 for the default method, 23 for the method list and 18 for the payment. As
 * TextWatcher it pays once six password characters are typed, and as click and item listener it
 * handles the dialogs. payId and payMethod are set by a 34 reply or by a pick from the list, and
 * pay sends them as they stand.
 */
package com.belnevia.task;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;

import com.belnevia.activity.AddBankCardActivity;
import com.belnevia.activity.PayBaseActivity;
import com.belnevia.activity.R;
import com.belnevia.activity.TradeResultActivity;
import com.belnevia.net.http.config.ApiConfig;
import com.belnevia.session.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付一笔待缴费的生活缴费订单：查询支付方式（queryPayMethod），输入支付密码（可更换支付方式，
 * queryBindCard）后以 repeatTrans 支付；成功后打开交易结果页，返回时界面按 requestCode 1 刷新。
 * 应答经 PayBaseActivity.send 交给本任务，不经界面的 onResponse。
 */
public class DetailPaymentSubmitTask implements Handler.Callback, TextWatcher,
		View.OnClickListener, AdapterView.OnItemClickListener {
	private PayBaseActivity activity;
	private String amount;
	private String ordId;
	/**
	 * Payment id sent with the payment; null until a 34 reply or a pick from the method list sets
	 * it.
	 */
	private String payId;
	private String payMethod;
	/**
	 * After a 23 reply, holds one map of payId and payMethod per method. The last entry is always
	 * the add-new-card item, which has no payId.
	 */
	private List payMethodList = new ArrayList();

	/**
	 * @param activity 发起支付的界面
	 * @param amount 两位小数的金额
	 * @param ordId 待支付的订单号
	 */
	public DetailPaymentSubmitTask(PayBaseActivity activity, String amount, String ordId) {
		this.activity = activity;
		this.amount = amount;
		this.ordId = ordId;
	}

	/** 查询默认支付方式，之后弹出支付密码框 */
	public void submit() {
		String[][] params = new String[4][2];
		params[0][0] = "merId";
		params[0][1] = ApiConfig.merId;
		params[1][0] = "usrMp";
		params[1][1] = UserSession.getInstance().getMobile();
		params[2][0] = "transAmt";
		params[2][1] = amount;
		params[3][0] = "chkValue";
		// Signed over merId, mobile number and amount in parameter order, followed by the sign
		// key, then uppercased.
		params[3][1] = PayBaseActivity.md5(params[0][1] + params[1][1] + params[2][1]
				+ ApiConfig.signKey).toUpperCase();
		activity.showProgress("正在支付，请稍候", false);
		PayBaseActivity.send("queryPayMethod", ApiConfig.serverUrl,
				PayBaseActivity.toJsonString(params), 34, 20000, this);
	}

	/** 查询可用的支付方式，用于更换支付方式 */
	private void queryBindCard() {
		String[][] params = new String[5][2];
		params[0][0] = "merId";
		params[0][1] = ApiConfig.merId;
		params[1][0] = "usrMp";
		params[1][1] = UserSession.getInstance().getMobile();
		params[2][0] = "cardType";
		params[2][1] = "";
		params[3][0] = "isAcctBalPay";
		params[3][1] = "Y";
		params[4][0] = "chkValue";
		params[4][1] = PayBaseActivity.md5(params[0][1] + params[1][1] + params[2][1]
				+ params[3][1] + ApiConfig.signKey).toUpperCase();
		activity.showProgress("正在获取数据，请稍候", false);
		PayBaseActivity.send("queryBindCard", ApiConfig.serverUrl,
				PayBaseActivity.toJsonString(params), 23, 20000, this);
	}

	/** 以选定的支付方式和支付密码支付订单 */
	private void pay(String password) {
		String[][] params = new String[6][2];
		params[0][0] = "merId";
		params[0][1] = ApiConfig.merId;
		params[1][0] = "ordId";
		params[1][1] = ordId;
		params[2][0] = "usrMp";
		params[2][1] = UserSession.getInstance().getMobile();
		params[3][0] = "payId";
		params[3][1] = payId;
		params[4][0] = "transPwd";
		// The plain password is not put in the request. transPwd is md5 of the password plus the
		// sign key, and that digest also goes into chkValue.
		params[4][1] = PayBaseActivity.md5(password + ApiConfig.signKey).toUpperCase();
		params[5][0] = "chkValue";
		params[5][1] = PayBaseActivity.md5(params[0][1] + params[1][1] + params[2][1]
				+ params[3][1] + params[4][1] + ApiConfig.signKey).toUpperCase();
		activity.showProgress("正在支付，请稍候", false);
		PayBaseActivity.send("repeatTrans", ApiConfig.serverUrl,
				PayBaseActivity.toJsonString(params), 18, 20000, this);
	}

	private void showPayPasswordDialog() {
		activity.showPayPasswordDialog("请输入支付密码", "￥" + amount, payMethod, this, this);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// The progress dialog opened by submit, queryBindCard or pay is closed for every reply,
		// whatever its status.
		activity.dismissProgress();
		HashMap map = (HashMap) msg.obj;
		String transStat = (String) map.get("transStat");
		String respMsg = (String) map.get("respMsg");
		// Branch order matters. Code 18 is checked first, so its T status reaches the
		// wrong-password dialog before the general non-S branch. Any other reply whose status is
		// not S only shows respMsg.
		if (msg.what == 18 && ("S".equals(transStat) || "P".equals(transStat))) {
			// S and P both count as a placed payment; the result text tells them apart as 缴费成功 and
			// 缴费处理中.
			Intent intent = new Intent(activity, TradeResultActivity.class);
			intent.putExtra("title", "生活缴费");
			intent.putExtra("result", "S".equals(transStat) ? "缴费成功" : "缴费处理中");
			activity.startActivityForResult(intent, 1);
		} else if (msg.what == 18 && "T".equals(transStat)) {
			// 支付密码错误
			activity.showChoiceDialog(activity, respMsg, "提示", 11, "确定", "忘记密码", false);
		} else if (!"S".equals(transStat)) {
			activity.showConfirmDialog(activity, respMsg, "提示", 0, "确定");
		} else if (msg.what == 34 && !"Y".equals(map.get("payFlag"))) {
			// Reached by a 34 reply with status S whose payFlag is not Y, including a missing
			// payFlag. It offers the add-card dialog with choice code 12.
			activity.showChoiceDialog(activity, "该操作前必须先添加银行卡！", "提示", 12, "取消",
					"去添加", false);
		} else if (msg.what == 34) {
			try {
				JSONObject json = new JSONObject((String) map.get("queryBindCardResult"));
				payId = json.getString("payId");
				payMethod = json.getString("payMethod");
				showPayPasswordDialog();
			} catch (Exception e) {
				// A missing or unparseable queryBindCardResult, or one without payId or payMethod,
				// is treated like having no card.
				activity.showChoiceDialog(activity, "该操作前必须先添加银行卡！", "提示", 12, "取消",
						"去添加", false);
			}
		} else if (msg.what == 23) {
			payMethodList.clear();
			try {
				JSONArray jsonArray = new JSONArray((String) map.get("queryBindCardResults"));
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject json = jsonArray.getJSONObject(i);
					HashMap item = new HashMap();
					item.put("payId", json.getString("payId"));
					item.put("payMethod", json.getString("payMethod"));
					payMethodList.add(item);
				}
			} catch (JSONException e) {
				// A bad entry ends the loop but keeps the entries before it, and the add-new-card
				// item is still appended after them.
				e.printStackTrace();
			}
			HashMap item = new HashMap();
			item.put("payMethod", "添加新卡支付");
			payMethodList.add(item);
			activity.showExchangePayMethodDialog("更换支付方式", payMethodList, this, this);
		}
		return true;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// 输满6位支付密码后关闭密码框并支付
		if (s != null && s.length() == 6) {
			activity.dismissDialog();
			pay(s.toString());
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	/** 支付密码框的更换支付方式；其他（各框的关闭）只关闭弹出框 */
	@Override
	public void onClick(View v) {
		activity.dismissDialog();
		// Only the exchange button of the password dialog continues to the method query; every
		// other click just leaves the dialog closed.
		if (v.getId() == R.id.paypassworddialog_exchange) {
			queryBindCard();
		}
	}

	/** 选中支付方式后重新输入支付密码，最后一项为添加新卡 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.dismissDialog();
		// Position size-1 is the add-new-card item. With two cards the list has three items, and
		// position 2 opens AddBankCardActivity. It is started with startActivity, so nothing here
		// resumes the payment when that screen returns.
		if (position == payMethodList.size() - 1) {
			activity.startActivity(new Intent(activity, AddBankCardActivity.class));
		} else {
			payId = (String) ((HashMap) payMethodList.get(position)).get("payId");
			payMethod = (String) ((HashMap) payMethodList.get(position)).get("payMethod");
			// The pick replaces payId and payMethod, then the password is asked for again for the
			// new method.
			showPayPasswordDialog();
		}
	}
}
