/*
 * Runs one screen that either tops up the account balance or withdraws from it, chosen by the
 * integer "flag" extra stored in mode (0 recharges, any other value withdraws). On creation it
 * posts a cash-status query, and the reply fills the available balance and the bound card or
 * switches to the add-card layout. Each request is posted with a request code, and onResponse
 * stores the reply in the shared paramMap before routing it to the matching handler. Picking a
 * card, adding a card or returning from any started activity refreshes the selected-card fields,
 * which the two submit methods sign and send.
 */
package com.belnevia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.belnevia.net.http.common.ResponseParser;
import com.belnevia.session.UserSession;
import com.belnevia.util.ActivityManager;
import com.belnevia.util.BankListLoader;
import com.belnevia.net.http.config.ApiConfig;

/**
 * The activity is its own click and list-item listener, so onClick and onItemClick receive events
 * from its views and from the dialogs it opens.
 */
public class AccountRechargeActivity extends PayBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Hashed into transPwd by submitRecharge and submitCash, so it must hold the entered password
	 * before either of them runs. Nothing in this class assigns it.
	 */
	String payPassword;

	private LinearLayout addCardLayout;

	/**
	 * Set by checkAmountAndPay from the amount field each time the next button passes its checks.
	 */
	private BigDecimal amount;

	private EditText amountInput;

	TextView nextButton;

	private ImageView backButton;

	private ImageView bankImage;

	/**
	 * Filled in onCreate by BankListLoader from bankid.xls.
	 */
	private List bankList = new ArrayList();

	private TextView bankNameText;

	/**
	 * Two-decimal text of amount, sent unchanged as transAmt.
	 */
	private String amountText;

	/**
	 * A null or empty bank id marks the wallet entry rather than a bank card (see
	 * showSelectedCard).
	 */
	private String selectedBankId;

	private String selectedPayId;

	private String selectedPayMethod;

	/**
	 * Raw avlBal string from the status reply. It stays null until that reply arrives, and it is
	 * the withdrawal cap used in checkAmountAndPay.
	 */
	private String availableBalance;

	private LinearLayout payMethodLayout;

	/**
	 * After handleBindCardResult runs, the last entry is always the add-card row, which has no
	 * bankId or payId. onItemClick relies on that position.
	 */
	private List payMethodList = new ArrayList();

	/**
	 * 查询已绑定的银行卡
	 * 
	 * @Param merId 商户编号
	 * @Param usrMp 移动电话号码
	 * @Param cardType 卡类型
	 * @Param isAcctBalPay 是否余额支付
	 * @Param chkValue 检验值，由以上元素按顺序拼接商户密钥后用 MD5 算法得出
	 */
	private void queryBindCard() {
		String[][] param = new String[5][2];
		param[0][0] = "merId";
		param[0][1] = ApiConfig.merId;
		param[1][0] = "usrMp";
		param[1][1] = UserSession.getInstance().getMobile();
		param[2][0] = "cardType";
		param[2][1] = "";
		param[3][0] = "isAcctBalPay";
		param[3][1] = "N";
		param[4][0] = "chkValue";
		// Upper-case MD5 hex of the four values in field order followed by the key. The key is not
		// itself sent.
		param[4][1] = md5(param[0][1] + param[1][1] + param[2][1]
				+ param[3][1] + ApiConfig.signKey).toUpperCase();
		String jsonStr = toJsonString(param);
		// 显示提示框
		this.showProgress("正在获取数据，请稍候", false);
		// Request code 23 routes the reply through onResponse to handleBindCardResult.
		this.postRequest("queryBindCard", ApiConfig.serverUrl, jsonStr, "post", null,
				23, 20000);
	}

	/**
	 * Shows the logo drawable whose name contains the given id and makes the image visible. Any id
	 * not listed, including the empty string passed for a null id, hides the image.
	 */
	private void showBankLogo(String bankid) {
		if (bankid.equals("01020000")) {
			bankImage.setImageResource(R.drawable.logo01020000bank);
			this.bankImage.setVisibility(View.VISIBLE);
		} else if (bankid.equals("01030000")) {
			bankImage.setImageResource(R.drawable.logo01030000bank);
			this.bankImage.setVisibility(View.VISIBLE);
		} else if (bankid.equals("01040000")) {
			bankImage.setImageResource(R.drawable.logo01040000bank);
			this.bankImage.setVisibility(View.VISIBLE);
		} else if (bankid.equals("01050000")) {
			bankImage.setImageResource(R.drawable.logo01050000bank);
			this.bankImage.setVisibility(View.VISIBLE);
		} else if (bankid.equals("03010000")) {
			bankImage.setImageResource(R.drawable.logo03010000bank);
			this.bankImage.setVisibility(View.VISIBLE);
		} else if (bankid.equals("03020000")) {
			bankImage.setImageResource(R.drawable.logo03020000bank);
			this.bankImage.setVisibility(View.VISIBLE);
		} else if (bankid.equals("03030000")) {
			bankImage.setImageResource(R.drawable.logo03030000bank);
			this.bankImage.setVisibility(View.VISIBLE);
		} else if (bankid.equals("03040000")) {
			bankImage.setImageResource(R.drawable.logo03040000bank);
			this.bankImage.setVisibility(View.VISIBLE);
		} else if (bankid.equals("03080000")) {
			bankImage.setImageResource(R.drawable.logo03080000bank);
			this.bankImage.setVisibility(View.VISIBLE);
		} else if (bankid.equals("03090000")) {
			bankImage.setImageResource(R.drawable.logo03090000bank);
			this.bankImage.setVisibility(View.VISIBLE);
		} else if (bankid.equals("03100000")) {
			bankImage.setImageResource(R.drawable.logo03100000bank);
			this.bankImage.setVisibility(View.VISIBLE);
		} else if (bankid.equals("03130011")) {
			bankImage.setImageResource(R.drawable.logo03130011bank);
			this.bankImage.setVisibility(View.VISIBLE);
		} else if (bankid.equals("03134402")) {
			bankImage.setImageResource(R.drawable.logo03134402bank);
			this.bankImage.setVisibility(View.VISIBLE);
		} else if (bankid.equals("04020031")) {
			bankImage.setImageResource(R.drawable.logo04020031bank);
			this.bankImage.setVisibility(View.VISIBLE);
		} else if (bankid.equals("04030000")) {
			bankImage.setImageResource(R.drawable.logo04030000bank);
			this.bankImage.setVisibility(View.VISIBLE);
		} else if (bankid.equals("03050000")) {
			bankImage.setImageResource(R.drawable.logo03050000bank);
			this.bankImage.setVisibility(View.VISIBLE);
		} else if (bankid.equals("03130031")) {
			bankImage.setImageResource(R.drawable.logo03130031bank);
			this.bankImage.setVisibility(View.VISIBLE);
		} else {
			// GONE rather than INVISIBLE, so the layout closes up the space the logo took.
			bankImage.setVisibility(View.GONE);
		}
	}

	/**
	 * 0 for recharge, any other value for withdrawal. Read from the "flag" extra before initViews,
	 * which depends on it.
	 */
	private int mode;

	private TextView remindText;

	/**
	 * Looks views up with findViewById, so it must run after setContentView.
	 */
	private void initViews() {
		nextButton = (TextView) findViewById(R.id.accountrecharge_nextBt);
		backButton = (ImageView) findViewById(R.id.accountrecharge_navback);
		bankImage = (ImageView) findViewById(R.id.accountrecharge_Bankimg);
		bankNameText = (TextView) findViewById(R.id.accountrecharge_BankNameItem);
		userInfoText = (TextView) findViewById(R.id.accountrecharge_UserInfoItem);
		addCardLayout = (LinearLayout) findViewById(R.id.accountrecharge_addcardLinear);
		payMethodLayout = (LinearLayout) findViewById(R.id.accountrecharge_paymethold);
		amountInput = (EditText) findViewById(R.id.accountrecharge_amountinput);
		remindText = (TextView) findViewById(R.id.accountrecharge_remind);
		titleText = (TextView) findViewById(R.id.accountrecharge_title);
		backButton.setOnClickListener(this);
		amountInput.addTextChangedListener(new AccountRechargeTextWatcher(this));
		addCardLayout.setOnClickListener(this);
		payMethodLayout.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		// The next button starts disabled, and this class never enables it itself.
		nextButton.setEnabled(false);
		// Only mode 0 gets the recharge hint and the reminder text. In withdrawal mode the hint is
		// set later by loadBindCardInfo once the balance is known.
		if (this.mode == 0) {
			amountInput.setHint(getResources().getString(
					R.string.string_accountrecharge_amounthint));
			remindText.setVisibility(View.VISIBLE);
			titleText.setText("账户充值");
		} else {
			titleText.setText("取现");
			nextButton
					.setText(getResources().getString(R.string.string_accountencash_bt));
		}
	}

	private TextView titleText;

	private TextView userInfoText;

	/**
	 * 获取当前用户提现状态
	 * @Param merId 商户编号
	 * @Param usrMp 移动电话号码
	 * @Param chkValue 检验值，由以上元素按顺序拼接商户密钥后用 MD5 算法得出
	 */
	private void queryCashStatus() {
		String param[][] = new String[3][2];
		param[0][0] = "merId";
		param[0][1] = ApiConfig.merId;//商户编号
		param[1][0] = "usrMp";
		param[1][1] = UserSession.getInstance().getMobile();
		param[2][0] = "chkValue";
		param[2][1] = md5(param[0][1] + param[1][1] + ApiConfig.signKey)
				.toUpperCase();
		String jsonStr = toJsonString(param);
		// 显示提示框
		this.showProgress("正在获取数据，请稍候", false);
		// Code 15 sends the reply to handleQueryCashResult, which leads to loadBindCardInfo.
		this.postRequest("queryForAcctCash", ApiConfig.serverUrl, jsonStr, "post", null,
				15, 20000);
	}

	/**
	 * 账户充值
	 * @Param merId 商户编号
	 * @Param ordId 商户订单号
	 * @Param usrMp 移动电话号码
	 * @Param acctType 账户类型，此处为 BASE
	 * @Param transAmt 交易金额
	 * @Param payId 支付ID
	 * @Param transPwd 交易密码，拼接商户密钥后用 MD5 算法得出
	 * @Param chkValue 检验值，由以上元素按顺序拼接商户密钥后用 MD5 算法得出
	 */
	final void submitRecharge() {
		String[][] param = new String[8][2];
		param[0][0] = "merId";
		param[0][1] = ApiConfig.merId;//商户号
		param[1][0] = "ordId";
		// A new order number is taken from generateSerialNumber on each submission.
		param[1][1] = this.generateSerialNumber();//流水号
		param[2][0] = "usrMp";
		param[2][1] = UserSession.getInstance().getMobile();//移动电话号码
		param[3][0] = "acctType";
		param[3][1] = "BASE";//账户类型	
		param[4][0] = "transAmt";
		param[4][1] = amountText;//输入的金额
		param[5][0] = "payId";
		param[5][1] = selectedPayId;
		param[6][0] = "transPwd";
		param[6][1] = md5(payPassword + ApiConfig.signKey).toUpperCase();
		param[7][0] = "chkValue";
		// The signature covers the transPwd hash as well, so a different password also changes
		// chkValue.
		param[7][1] = md5(
				param[0][1] + param[1][1] + param[2][1] + param[3][1]
						+ param[4][1] + param[5][1] + param[6][1] + ApiConfig.signKey)
				.toUpperCase();
		String jsonStr = toJsonString(param);
		// 显示提示框
		this.showProgress("正在充值，请稍候", false);
		// Code 14 routes the reply to handleSaveResult.
		this.postRequest("acctSave", ApiConfig.serverUrl, jsonStr, "post", null,
				14, 20000);
	}

	/**
	 * Handles the withdrawal reply. Both "S" and "P" open the same result screen with the apply
	 * and arrive times and close this one. "T" offers a forgot-password choice, and any other
	 * status shows respMsg.
	 */
	private void handleCashResult() {
		if (paramMap.containsKey("transStat")
				&& paramMap.containsKey("respMsg")) {
			if ("S".equals(paramMap.get("transStat"))) {
				Intent intent = new Intent();
				intent.putExtra("applyTime", (String) this.paramMap
						.get("applyTime"));
				intent.putExtra("arriveTime", (String) this.paramMap
						.get("arriveTime"));
				intent.setClass(this, AccountEncashResultActivity.class);
				this.startActivity(intent);
				this.finish();
			} else if ("T".equals(paramMap.get("transStat"))) {
				this.showChoiceDialog(activity, (String) paramMap.get("respMsg"),
						"提示", 11, "确定", "忘记密码", false);
			} else if ("P".equals(paramMap.get("transStat"))) {
				Intent intent = new Intent();
				intent.putExtra("applyTime", (String) this.paramMap
						.get("applyTime"));
				intent.putExtra("arriveTime", (String) this.paramMap
						.get("arriveTime"));
				intent.setClass(this, AccountEncashResultActivity.class);
				this.startActivity(intent);
				this.finish();
			} else {
				this.showConfirmDialog(activity, (String) this.paramMap.get("respMsg"),
						"提示", 0, "确定");
			}
		} else {
			// A reply missing either transStat or respMsg is reported as a network or system
			// error.
			this.showConfirmDialog(activity, "网络或系统错误", "提示",
					0, "确定");
		}
	}

	/**
	 * Rebuilds payMethodList from the JSON array in queryBindCardResults and then opens the
	 * selection dialog. Its title and the text of the trailing add-card row depend on mode.
	 */
	private void handleBindCardResult() {
		if (paramMap.containsKey("transStat")
				&& paramMap.containsKey("respMsg")) {
			if ("S".equals(paramMap.get("transStat"))) {
				// Cleared first so that repeated queries do not pile up duplicate cards.
				this.payMethodList.clear();
				try {
					JSONArray array = new JSONArray((String) paramMap
							.get("queryBindCardResults"));
					for (int i = 0; i < array.length(); i++) {
						JSONObject card = array.getJSONObject(i);
						HashMap map = new HashMap();
						map.put("bankId", card.getString("bankId"));
						map.put("payId", card.getString("payId"));
						map.put("payMethod", card.getString("payMethod"));
						this.payMethodList.add(map);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				HashMap map = new HashMap();
				if (this.mode == 0) {
					map.put("payMethod", "添加新卡支付");
					this.payMethodList.add(map);
					this.showExchangePayMethodDialog(
							"更换支付方式",
							this.payMethodList, this, this);
				} else {
					map.put("payMethod", "新增银行卡");
					this.payMethodList.add(map);
					this.showExchangePayMethodDialog(
							"更换取现银行卡",
							this.payMethodList, this, this);
				}
			} else {
				this.showConfirmDialog(activity, (String) this.paramMap.get("respMsg"),
						"提示", 0, "确定");
			}
		} else {
			this.showConfirmDialog(activity, "网络或系统错误", "提示",
					0, "确定");
		}
	}

	/**
	 * On "S" it opens TradeResultActivity with a recharge-success message and finishes. "T" offers
	 * the forgot-password choice, and any other status shows the server's respMsg.
	 */
	private void handleSaveResult() {
		if (paramMap.containsKey("transStat")
				&& paramMap.containsKey("respMsg")) {
			if ("S".equals(paramMap.get("transStat"))) {
				Intent intent = new Intent();
				intent.setClass(this, TradeResultActivity.class);
				intent.putExtra("title", "充值");
				intent.putExtra("result", "账户充值成功");
				this.startActivity(intent);
				this.finish();
			} else if ("T".equals(paramMap.get("transStat"))) {
				this.showChoiceDialog(activity, (String) paramMap.get("respMsg"),
						"提示", 11, "确定", "忘记密码", false);
			} else {
				this.showConfirmDialog(activity, (String) this.paramMap.get("respMsg"),
						"提示", 0, "确定");
			}
		} else {
			this.showConfirmDialog(activity, "网络或系统错误", "提示",
					0, "确定");
		}
	}

	private void handleQueryCashResult() {
		if (paramMap.containsKey("transStat")
				&& paramMap.containsKey("respMsg")) {
			if ("S".equals(paramMap.get("transStat"))) {
				// Only a successful status reply updates the balance and the card; any other reply
				// leaves them untouched.
				this.loadBindCardInfo();
			} else {
				this.showConfirmDialog(activity, (String) this.paramMap.get("respMsg"),
						"提示", 0, "确定");
			}
		} else {
			this.showConfirmDialog(activity, "网络或系统错误", "提示",
					0, "确定");
		}
	}

	/**
	 * Reads avlBal and the bound card from the status reply already held in paramMap. When
	 * haveCard is "Y", it shows the parsed card and the pay-method row; otherwise it shows the
	 * add-card row.
	 */
	private void loadBindCardInfo() {
		availableBalance = (String)this.paramMap.get("avlBal");
		// The hint is shown only when mode is exactly 1, unlike the other checks, which treat any
		// non-zero mode as withdrawal.
		if (availableBalance != null && this.mode == 1) {
			amountInput.setHint("本次最多可转出" + availableBalance + "元");
		}
		if (paramMap != null
				&& paramMap.containsKey("haveCard")
				&& "Y".equals(paramMap.get("haveCard"))) {
			this.hasBankCard = true;
			try {
				HashMap card = ResponseParser.parseJsonToMap((String) paramMap
						.get("queryBindCardResult"));
				// A null map leaves the previous selection in place but still shows the pay-method
				// row.
				if (card != null) {
					selectedBankId = (String) card.get("bankId");
					selectedPayId = (String) card.get("payId");
					selectedPayMethod = (String) card.get("payMethod");
					showSelectedCard();
				}
				this.payMethodLayout.setVisibility(View.VISIBLE);
				this.addCardLayout.setVisibility(View.GONE);
			} catch (Exception ex) {
				this.addCardLayout.setVisibility(View.VISIBLE);
				this.payMethodLayout.setVisibility(View.GONE);
				if(!this.checkRequirements(true, true)){
					this.showChoiceDialog(activity, "该操作前必须先添加银行卡！", "提示",
							12, "取消", "去添加", false);
				}
			}
		} else {
			this.addCardLayout.setVisibility(View.VISIBLE);
			this.payMethodLayout.setVisibility(View.GONE);
			if(!this.checkRequirements(true, true)){
				this.showChoiceDialog(activity, "该操作前必须先添加银行卡！", "提示",
						12, "取消", "去添加", false);
			}
		}
	}

	/**
	 * For a bank card, payMethod is split by position. With "ABC(1234)" (nine characters), the
	 * tail is the characters at indices 4 to 7, giving "尾号1234", and the name is the first 9-6=3
	 * characters, "ABC". A bank card's payMethod therefore needs at least six characters.
	 */
	private void showSelectedCard() {
		if (selectedBankId == null || selectedBankId.length() == 0) {
			bankNameText.setText("钱包");
			userInfoText.setText(selectedPayMethod);
		} else {
			String userinfo = "尾号"
					+ selectedPayMethod.substring(selectedPayMethod.length() - 5,
							selectedPayMethod.length() - 1);
			userInfoText.setText(userinfo);
			bankNameText.setText(selectedPayMethod.substring(0, selectedPayMethod.length() - 6));
		}
		showBankLogo(selectedBankId == null ? "" : selectedBankId);
	}

	/**
	 * 检查金额并进行支付
	 */
	private void checkAmountAndPay() {
		try {
			// Always two decimals. For example, "12.5" becomes "12.50" and "1e3" becomes
			// "1000.00".
			DecimalFormat df = new DecimalFormat("#####0.00");
			amount = new BigDecimal(amountInput.getText().toString());
			if (amount.compareTo(BigDecimal.ZERO) > 0) {
				amountText = df.format(amount);
				if (this.mode == 0) {
					// The recharge limit is inclusive: exactly 50000 is accepted, and 50000.01
					// shows the limit toast.
					if (amount.compareTo(BigDecimal.valueOf(50000)) <= 0) {
						this.showPayPasswordDialog("请输入支付密码", "￥"
								+ amountText, selectedPayMethod, this,
								new RechargePayListener(this));
					} else {
						this.showToast(activity, "本次最多可充值50,000元",
								2000);
					}
				} else {
					// In withdrawal mode, a missing or empty balance blocks the payment dialog
					// entirely.
					if (availableBalance != null && availableBalance.length() > 0) {
						// The balance is parsed through Double, so a non-numeric avlBal throws and
						// ends in the format-error toast below.
						if (amount.compareTo(BigDecimal.valueOf(Double.valueOf(availableBalance))) <= 0) {
							this.showPayPasswordDialog("请输入支付密码", "￥"
									+ amountText, selectedPayMethod, this,
									new CashPayListener(this));
						} else {
							this.showToast(activity, "本次最多可取现" + availableBalance + "元",
									2000);
						}
					} else {
						this.showToast(activity, "账户余额不足", 2000);
					}
				}
			} else {
				this.showToast(this, "请输入大于0的金额", 3000);
			}
		} catch (Exception e) {
			this.showToast(this, "金额格式错误", 3000);
		}
	}

	@Override
	public void onResponse(HashMap map, int requestCode) {
		super.onResponse(map, requestCode);
		// The reply is stored before dispatch because every handler reads paramMap rather than
		// taking the map as a parameter. Unknown codes only store the reply and dismiss the
		// progress dialog.
		this.paramMap = map;
		this.dismissProgress();
		switch (requestCode) {
		case 14:
			this.handleSaveResult();
			break;
		case 15:
			this.handleQueryCashResult();
			break;
		case 16:
			this.handleCashResult();
			break;
		case 23:
			this.handleBindCardResult();
			break;
		}
	}

	/**
	 * 账户取现
	 * 
	 * @Param merId 商户编号
	 * @Param ordId 商户订单号
	 * @Param usrMp 移动电话号码
	 * @Param acctType 账户类型，此处为 BASE
	 * @Param transAmt 金额
	 * @Param payId 支付ID
	 * @Param transPwd 交易密码，拼接商户密钥后用 MD5 算法得出
	 */
	protected void submitCash() {
		// Builds and signs the same eight fields as submitRecharge, but posts acctCash with code
		// 16 so that handleCashResult receives the reply.
		String[][] param = new String[8][2];
		param[0][0] = "merId";
		param[0][1] = ApiConfig.merId;
		param[1][0] = "ordId";
		param[1][1] = this.generateSerialNumber();
		param[2][0] = "usrMp";
		param[2][1] = UserSession.getInstance().getMobile();
		param[3][0] = "acctType";
		param[3][1] = "BASE";
		param[4][0] = "transAmt";
		param[4][1] = amountText;
		param[5][0] = "payId";
		param[5][1] = selectedPayId;
		param[6][0] = "transPwd";
		param[6][1] = md5(payPassword + ApiConfig.signKey).toUpperCase();
		param[7][0] = "chkValue";
		param[7][1] = md5(
				param[0][1] + param[1][1] + param[2][1] + param[3][1]
						+ param[4][1] + param[5][1] + param[6][1] + ApiConfig.signKey)
				.toUpperCase();
		String jsonStr = toJsonString(param);
		// 显示提示框
		this.showProgress("正在取现，请稍候", false);
		this.postRequest("acctCash", ApiConfig.serverUrl, jsonStr, "post", null,
				16, 20000);
	}

	/**
	 * Re-runs the status query after any started activity returns, whatever its request or result
	 * code. This is how a card added through AddBankCardActivity appears on the screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		this.queryCashStatus();
	}

	/**
	 * Set to true only in loadBindCardInfo when haveCard is "Y". It decides whether the next
	 * button goes to checkAmountAndPay or to the add-card prompt.
	 */
	private boolean hasBankCard;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The change option in the password dialog closes it and fetches the card list so that
		// another method can be chosen.
		case R.id.paypassworddialog_exchange:
			this.dismissDialog();
			this.queryBindCard();
			break;
		case R.id.paypassworddialogcloseimg:
			this.dismissDialog();
			break;
		case R.id.exchangepaymetholddialog_closeimg:
			this.dismissDialog();
			break;
		case R.id.accountrecharge_navback:
			this.finish();
			break;
		case R.id.accountrecharge_nextBt:
			// Without a bound card, the add-card prompt is shown only when checkRequirements(true,
			// true) returns false.
			if (this.hasBankCard) {
				this.checkAmountAndPay();
			} else {
				if(!this.checkRequirements(true, true)){
					this.showChoiceDialog(activity, "该操作前必须先添加银行卡！", "提示",
							12, "取消", "去添加", false);
				}
			}
			break;
		case R.id.accountrecharge_addcardLinear:
			if (!this.checkRequirements(true, true)) {
				Intent intent = new Intent();
				intent.setClass(this, AddBankCardActivity.class);
				startActivityForResult(intent, 12);
			}
			break;
		// Each tap re-queries the bound cards rather than reusing payMethodList.
		case R.id.accountrecharge_paymethold:
			this.queryBindCard();
			break;
		default:
		}
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Missing extra defaults to 0, so the screen opens in recharge mode.
		this.mode = this.getIntent().getIntExtra("flag", 0);
		BankListLoader.load(bankList, this.getApplicationContext(),
				"bankid.xls");
		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_account_rechargeandencash);
		this.initViews();
		// Started right after the views exist, so loadBindCardInfo has its views ready when the
		// reply arrives.
		this.queryCashStatus();
	}

	public void onItemClick(AdapterView adapterview, View view, int pos,
			long id) {
		this.dismissDialog();
		// Every position except the last is a card. The last is the add-card row, whose result
		// comes back through onActivityResult.
		if (pos != this.payMethodList.size() - 1) {
			selectedBankId = (String) ((HashMap) this.payMethodList.get(pos))
					.get("bankId");
			selectedPayId = (String) ((HashMap) this.payMethodList.get(pos))
					.get("payId");
			selectedPayMethod = (String) ((HashMap) this.payMethodList.get(pos))
					.get("payMethod");
			this.showSelectedCard();
		} else {
			Intent intent = new Intent();
			intent.setClass(this, AddBankCardActivity.class);
			startActivityForResult(intent, 12);
		}
	}
}
