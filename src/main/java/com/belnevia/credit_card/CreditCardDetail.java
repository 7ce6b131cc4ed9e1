/*
 * Shows a credit card chosen on an earlier screen, takes a repayment amount and runs a chain of
 * server requests to pay it. Pressing Next parses the amount and sends a pay-method query. A
 * successful reply carries a default card and opens the password dialog. From that dialog the user
 * can fetch the list of bound cards or go to add a new card. Each request passes a numeric type
 * (34, 23, 99), and onResponse uses it to send the shared responseMap to the matching handler.
 */
package com.belnevia.credit_card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnevia.activity.AddBankCardActivity;
import com.belnevia.activity.WebviewActivity;
import com.belnevia.activity.PayBaseActivity;
import com.belnevia.activity.R;
import com.belnevia.session.UserSession;
import com.belnevia.util.AmountUtil;
import com.belnevia.net.http.config.ApiConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreditCardDetail extends PayBaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Cached in onCreate before initViews runs, because initViews reads the card extras from it.
	 */
	private Intent intent;
	/**
	 * bankId, payMethodText and ccPayId describe the card being repaid. The selected* fields
	 * describe the funding source picked later, and submitPayment sends selectedPayId as payId.
	 */
	private String bankId, payMethodText, ccPayId, selectedPayId,
			selectedPayMethod, selectedBankId;
	private ImageView backButton, cardImage, checkImage;
	private TextView bankNameText, cardNumText, cardNumMaskText, limitText,
			protocolText;
	private EditText amountEdit;
	private Button nextButton;
	private Context context;
	String transPwd;
	/**
	 * The Next button is enabled only when both flags are true; onClick combines them when the
	 * checkbox is toggled.
	 */
	boolean protocolChecked = true, amountValid = false;

	private String amount = "";
	/**
	 * Raw list of HashMaps keyed bankId, payId and payMethod. Its last entry is always the
	 * add-new-card item, which holds only payMethod, and onItemClick finds that item by position.
	 */
	private List payMethodList = new ArrayList();

	private int maxRepayCount = 4;
	/**
	 * Used only in limitText, which initViews hides right after setting it.
	 */
	private String repayLimit = "1,0000.00";

	/**
	 * Sets clickability and swaps between two background drawables, so the look tracks the state.
	 */
	void updateNextButton(boolean enabled) {
		nextButton.setClickable(enabled);
		if (enabled) {
			nextButton.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.creditcard_btn_bg));
		} else {
			nextButton.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.creditcard_btn_bg_enable));
		}
	}

	/** 银行图标：drawable 中的 logo+银行号+bank，没有该银行的图标时为 0 */
	private int getBankIconRes(String bankId) {
		// For example, bankId "wallet" looks up a drawable named logowalletbank.
		return getResources().getIdentifier("logo" + bankId + "bank", "drawable", getPackageName());
	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.back);
		cardImage = (ImageView) findViewById(R.id.creditcardItemImage);
		bankNameText = (TextView) findViewById(R.id.creditcardItemTextViewBank);
		cardNumText = (TextView) findViewById(R.id.creditcardItemTextViewCardNum);
		cardNumMaskText = (TextView) findViewById(R.id.creditcardItemTextViewCardNum1);
		cardNumMaskText.setText("* * * *  * * * *  * * * *  ");
		amountEdit = (EditText) findViewById(R.id.creditCardEditText);
		limitText = (TextView) findViewById(R.id.creditcardTextViewLimit);
		checkImage = (ImageView) findViewById(R.id.creditcardImageViewCheck);
		protocolText = (TextView) findViewById(R.id.creditcardTextViewProtocol);
		nextButton = (Button) findViewById(R.id.creditcardButtonNext);

		if (intent != null) {
			bankId = intent.getStringExtra("bankId");
			payMethodText = intent.getStringExtra("payMethod");
			ccPayId = intent.getStringExtra("payId");
			String cardNum = "", bankName = "";
			// The card number and bank name are cut out of payMethodText by position. For
			// "ABCDxyz(1234)" (length 13), cardNum is substring(8, 12) = "1234". bankName is
			// substring(0, 7 - 3) = "ABCD", which drops the three characters just before "(". Text
			// of six characters or fewer leaves both fields empty.
			if (payMethodText.length() > 6) {
				cardNum = payMethodText.substring(
						payMethodText.length() - 5, payMethodText.length() - 1);
				bankName = payMethodText.substring(0,
						payMethodText.indexOf("(") - 3);
			}

			bankNameText.setText(bankName);
			// Spaces out the four digits, so "1234" is shown as "1 2 3 4" after the mask.
			if (cardNum != null && cardNum.length() >= 4) {
				cardNumText.setText(cardNum.charAt(0) + " " + cardNum.charAt(1)
						+ " " + cardNum.charAt(2) + " " + cardNum.charAt(3));
			}

			cardImage.setImageResource(getBankIconRes(bankId));
		}

		limitText.setText("本月还款限额" + repayLimit + "元，本月可还款" + maxRepayCount
				+ "次");
		limitText.setVisibility(View.GONE);
		String protocolStr = getString(R.string.creditcard_detail_protocol);
		SpannableString ss = new SpannableString(protocolStr);
		// Colors the protocol string from its eighth character to its end, so the resource must
		// have at least seven characters.
		ss.setSpan(
				new ForegroundColorSpan(getResources().getColor(
						R.color.creditcard_blue)), 7, protocolStr.length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		protocolText.setText(ss);

		amountEdit.addTextChangedListener(new AmountTextWatcher(this));

		backButton.setOnClickListener(this);
		checkImage.setOnClickListener(this);
		protocolText.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		// Starts unclickable even though protocolChecked is true, since amountValid starts false.
		nextButton.setClickable(false);
	}

	private void requestPayMethod() {
		String[][] payMethodParams = { { "merId", ApiConfig.merId },
				{ "usrMp", UserSession.getInstance().getMobile() },
				{ "transAmt", amount },
				{ "chkValue", null } };
		// The check value is the uppercase MD5 of merId + usrMp + transAmt + signKey, in that
		// order. amount must already be formatted, since the same string is both sent and signed.
		payMethodParams[3][1] = md5(payMethodParams[0][1]
				+ payMethodParams[1][1] + payMethodParams[2][1]
				+ ApiConfig.signKey).toUpperCase();
		String payMethodRequestParams = toJsonString(payMethodParams);
		showProgress("正在发送请求，请稍候", false);
		// Type 34 sends the reply to handlePayMethodResult.
		postRequest("queryPayMethod", ApiConfig.serverUrl,
				payMethodRequestParams, "post", null, 34, 20000);
	}

	private void requestBindCardList() {
		String[][] payMethodParams = { { "merId", ApiConfig.merId },
				{ "usrMp", UserSession.getInstance().getMobile() }, { "cardType", "D" },
				{ "isAcctBalPay", "Y" },
				{ "chkValue", null } };
		// Signs the four request values in declaration order, followed by signKey. The reply is
		// routed by type 23 to showPayMethodList.
		payMethodParams[4][1] = md5(payMethodParams[0][1]
				+ payMethodParams[1][1] + payMethodParams[2][1]
				+ payMethodParams[3][1] + ApiConfig.signKey).toUpperCase();
		String payMethodRequestParams = toJsonString(payMethodParams);
		showProgress("正在获取数据，请稍候", false);
		postRequest("queryBindCard", ApiConfig.serverUrl,
				payMethodRequestParams, "post", null, 23, 20000);
	}

	/**
	 * Builds the repayment request from amount, ccPayId, selectedPayId and transPwd as they hold
	 * at call time. The password is sent only as the uppercase MD5 of transPwd + signKey.
	 */
	final void submitPayment() {
	
		showProgress("正在支付，请稍候", false);
		JSONObject paramsJson = new JSONObject();
		try {
			paramsJson.put("merId", ApiConfig.merId);
			paramsJson.put("usrMp", UserSession.getInstance().getMobile());
			paramsJson.put("ordId", generateSerialNumber());
			paramsJson.put("transAmt", amount);
			paramsJson.put("ccPayId", ccPayId);
			paramsJson.put("payId", selectedPayId);
			paramsJson.put("transPwd",
					md5(transPwd + ApiConfig.signKey).toUpperCase());

			// The signature order (merId, ordId, usrMp, transAmt, ccPayId, payId, hashed transPwd,
			// signKey) differs from the order of the puts. It reads values back from the JSON, so
			// ordId is the same serial that is sent.
			String chkValue = md5((String) paramsJson.get("merId")
					+ (String) paramsJson.get("ordId")
					+ (String) paramsJson.get("usrMp")
					+ (String) paramsJson.get("transAmt")
					+ (String) paramsJson.get("ccPayId")
					+ (String) paramsJson.get("payId")
					+ (String) paramsJson.get("transPwd")
					+ ApiConfig.signKey).toUpperCase();
			paramsJson.put("chkValue", chkValue);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		System.out.println("merID:" + ApiConfig.merId);
		System.out.println("usrMp:" + UserSession.getInstance().getMobile());
		System.out.println("ordId:" + generateSerialNumber());
		System.out.println("transAmt:" + amount);
		System.out.println("ccPayId:" + ccPayId);
		System.out.println("payId:" + selectedPayId);

		// Type 99 sends the reply to handlePayResult.
		postRequest("creditCardPay", ApiConfig.serverUrl,
				paramsJson.toString(), "post", null, 99, 20000);
	}

	private void handlePayMethodResult() {
		if (responseMap.containsKey("transStat") && responseMap.containsKey("respMsg")) {
			// "S" means the same reply also holds the default card, which handleBindCardResult
			// reads from responseMap.
			if ("S".equals(responseMap.get("transStat"))) {
				handleBindCardResult();
			} else {
				showAlertDialog(activity,
						(String) responseMap.get("respMsg"), "提示", 0,
						"确定");
			}
		} else {
			showAlertDialog(activity,
					"网络或系统错误", "提示", 0, "确定");
		}
	}

	private void handlePayResult() {
		if (responseMap != null) {
			// "S" opens the result screen with the apply and arrival times. "T" offers a
			// forgot-password choice through dialog id 11. Any other status shows respMsg.
			if ("S".equals(responseMap.get("transStat"))) {
				Intent intent = new Intent(this, CreditCardRepaymentResult.class);
				intent.putExtra("applyTime", (String) responseMap.get("applyTime"));
				intent.putExtra("arriveTime", (String) responseMap.get("arriveTime"));
				startActivity(intent);
			} else if ("T".equals(responseMap.get("transStat"))) {
				showChoiceDialog(activity,
						(String) responseMap.get("respMsg"), "提示", 11,
						"确定", "忘记密码", false);
			} else {
				showAlertDialog(activity,
						(String) responseMap.get("respMsg"), "提示", 0, "确定");
			}
		} else {
			showAlertDialog(activity,
					"网络或系统错误", "提示", 0, "确定");
		}
	}

	private void handleBindCardResult() {
		// Proceeds only when payFlag is "Y" and queryBindCardResult parses to a non-empty object.
		// A missing flag, an empty object or a parse failure all show the add-card prompt (dialog
		// id 12).
		if (responseMap != null && responseMap.containsKey("payFlag")
				&& "Y".equals(responseMap.get("payFlag"))) {
			try {
				JSONObject bindCardJson = new JSONObject(
						(String) responseMap.get("queryBindCardResult"));
				if (bindCardJson.length() > 0) {
					selectedPayId = bindCardJson.optString("payId");
					selectedPayMethod = bindCardJson.optString("payMethod");
					selectedBankId = bindCardJson.optString("bankId");
					if (selectedBankId == null || selectedBankId.length() == 0) {
						// An empty bankId marks the account balance. The key "wallet" is the one
						// onItemClick tests to run its balance check.
						selectedBankId = "wallet";
					}
					showPayPasswordDialog("请输入支付密码",
							"￥" + amount, selectedPayMethod, this,
							new BindCardPayCallback(this)); // 付款密码回调接口
				} else {
					showChoiceDialog(activity, "该操作前必须先添加银行卡！", "提示", 12,
							"取消", "去添加", false);
				}
			} catch (Exception e) {
				showChoiceDialog(activity, "该操作前必须先添加银行卡！", "提示", 12,
						"取消", "去添加", false);
			}
		} else {
			showChoiceDialog(activity,
					"该操作前必须先添加银行卡！", "提示", 12,
					"取消", "去添加", false);
		}
	}

	private void showPayMethodList() {
		if (responseMap.containsKey("transStat") && responseMap.containsKey("respMsg")) {
			if ("S".equals(responseMap.get("transStat"))) {
				// 显示关联的银行卡列表
				payMethodList.clear();
				// A JSON error stops filling part way, but the add-new-card item is still
				// appended, so the list is never empty.
				try {
					JSONArray myJsonArray = new JSONArray(
							(String) responseMap.get("queryBindCardResults"));
					for (int i = 0; i < myJsonArray.length(); i++) {
						JSONObject jsonObject = myJsonArray.getJSONObject(i);
						HashMap item = new HashMap();
						String bankId = jsonObject.getString("bankId");
						if (bankId == null || bankId.length() == 0) {
							bankId = "wallet";
						}
						item.put("bankId", bankId);
						item.put("payId", jsonObject.getString("payId"));
						item.put("payMethod",
								jsonObject.getString("payMethod"));
						payMethodList.add(item);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				HashMap item = new HashMap();
				item.put("payMethod", "添加新卡支付");
				payMethodList.add(item);

				showExchangePayMethodDialog("更换支付方式", payMethodList,
						this, this);
			} else {
				showAlertDialog(activity,
						(String) responseMap.get("respMsg"), "提示", 0, "确定");
			}
		} else {
			showAlertDialog(activity,
					"网络或系统错误", "提示", 0, "确定");
		}
	}

	@Override
	public void onResponse(HashMap resultMap, int type) {
		// responseMap must be set before the switch, because every handler reads the field rather
		// than the argument. Types not listed are ignored.
		super.onResponse(resultMap, type);
		responseMap = resultMap;
		dismissProgress();
		switch (type) {
		case 23:
			showPayMethodList();
			break;
		case 34:
			handlePayMethodResult();
			break;
		case 99:
			handlePayResult();
			break;
		}
	}

	/**
	 * Also hides the progress indicator when the base class reports a request as finished.
	 */
	@Override
	protected void onRequestFinished() {
		super.onRequestFinished();
		dismissProgress();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.creditcardImageViewCheck:
			// Unchecking always disables Next. Checking again restores the state given by
			// amountValid.
			protocolChecked = !protocolChecked;
			if (protocolChecked) {
				checkImage.setImageResource(R.drawable.creditcard_check);
				updateNextButton(amountValid);
			} else {
				checkImage.setImageResource(R.drawable.creditcard_check_bg);
				updateNextButton(false);
			}
			break;
		case R.id.creditcardTextViewProtocol:// 跳转到webview协议
			Intent intent = new Intent(this, WebviewActivity.class);
			intent.putExtra("url", ApiConfig.protocolUrl);
			startActivity(intent);
			break;
		case R.id.creditcardButtonNext:
			// Continues only when checkRequirements returns false.
			if (!checkRequirements(true, true)) {
				amount = amountEdit.getText().toString().trim();
				try {
					// The trimmed text goes through Double.parseDouble and back to a string before
					// formatting, so "1e2" becomes "100.0". Empty or non-numeric text throws,
					// shows a toast and sends nothing.
					amount = AmountUtil.formatAmount(Double
							.parseDouble(amount) + "");
					requestPayMethod();
				} catch (NumberFormatException e) {
					showToast(activity,
							"输入非法", 0);
					e.printStackTrace();
				}

			}
			break;
		case R.id.exchangepaymetholddialog_closeimg:
		case R.id.paypassworddialogcloseimg:
			dismissDialog();
			break;
		case R.id.paypassworddialog_exchange:// 更换支付方式
			dismissDialog();
			// The password dialog is closed before the card list is fetched. showPayMethodList
			// then opens the selection dialog.
			requestBindCardList();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		intent = getIntent();
		// The layout must be set before initViews, because every findViewById depends on it.
		setContentView(R.layout.creditcard_card_detail);
		context = this;
		initViews();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// The last position is the add-new-card item appended by showPayMethodList. It opens the
		// add-card screen with request code 12.
		if (position == payMethodList.size() - 1) {// 添加新卡支付
			dismissDialog();
			Intent intent = new Intent();
			intent.setClass(this, AddBankCardActivity.class);
			startActivityForResult(intent, 12);
		} else {
			selectedPayId = (String) ((HashMap) payMethodList.get(position))
					.get("payId");
			selectedPayMethod = (String) ((HashMap) payMethodList.get(position))
					.get("payMethod");
			selectedBankId = (String) ((HashMap) payMethodList.get(position))
					.get("bankId");

			// For the balance entry, the amount is read from payMethod after a six-character
			// prefix, minus the final character, with commas removed. For example, a prefix
			// followed by "1,234.50" and one closing character gives 1234.50. If that number fails
			// to parse, the choice goes ahead.
			if ("wallet".equals(selectedBankId) && selectedPayMethod != null
					&& selectedPayMethod.length() > 6) {
				String walletAmount = selectedPayMethod.substring(6,
						selectedPayMethod.length() - 1);
				walletAmount = walletAmount.replaceAll(",", "");
				try {
					float amountFloat = Float.parseFloat(amount);
					float walletAmountFloat = Float.parseFloat(walletAmount);
					// wallet balance too low: keep the list open
					if (walletAmountFloat < amountFloat) {
						return;
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			dismissDialog();

			showPayPasswordDialog("请输入支付密码",
					"￥" + amount, selectedPayMethod, this,
					new SelectedCardPayCallback(this));
		}
	}

}
