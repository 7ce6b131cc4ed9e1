/*
 * Runs mobile top-up through signed requests. queryFaceValues (code 90) loads the face values for
 * the entered number, queryAcctCash (15) fetches the default payment method, and submitRecharge
 * (91) pays for the chosen face value; queryBindCard (23) lists the other payment methods when the
 * user switches. Every reply goes to onResponse, which dismisses progress and dispatches by
 * request code. The chosen face value, its price and the queried number are kept in fields shared
 * by the dialogs and handlers. The recharge button is enabled only while the number is valid and a
 * face value is chosen.
 */
package com.belnevia.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.belnevia.session.UserSession;
import com.belnevia.util.ActivityManager;
import com.belnevia.net.http.config.ApiConfig;

/**
 * 手机充值：输入手机号，选择面额，输入支付密码后充值
 */
public class MobileRechargeActivity extends PayBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private ImageView backImage;
	private EditText mobileEdit;
	TextView faceValueText;
	TextView priceText;
	private Button rechargeButton;
	// 手机号格式是否正确
	boolean mobileValid;
	// 选中的面额，未选为 null
	String selectedFaceValue;
	// 选中面额的售价
	private String selectedPrice;
	// 面额列表，每项含 faceValue、price
	private List faceValueList = new ArrayList();
	// 查询到的面额对应的手机号
	private String queriedMobile;
	// 支付方式列表，每项含 bankId、payId、payMethod，最后一项为添加新卡
	private List payMethodList = new ArrayList();
	/**
	 * The number sent by the last submitRecharge, passed on to the result screen.
	 */
	private String mobile;

	/**
	 * 手机号是否为 1 开头的 11 位数字
	 */
	boolean isMobileNumber(String number) {
		// Example: 13000000000 matches. 12000000000 fails on the second digit, and ten or twelve
		// digits fail the length.
		return number.matches("^1[3-9]\\d{9}$");
	}

	/**
	 * 号码正确且选了面额时才能充值
	 */
	void refreshRechargeButton() {
		// Both conditions must hold. A valid number with no face value, or a face value with an
		// invalid number, leaves the button disabled and in the disabled color.
		boolean enabled = mobileValid && selectedFaceValue != null;
		rechargeButton.setEnabled(enabled);
		rechargeButton.setBackgroundColor(getResources().getColor(
				enabled ? R.color.bt_color : R.color.bt_color_enable));
	}

	/**
	 * 查询手机号可充值的面额
	 * 
	 * @Param merId 商户编号
	 * @Param usrMp 移动电话号码
	 * @Param mobile 充值的手机号
	 * @Param chkValue 检验值，由以上元素按顺序拼接商户密钥后用 MD5 算法得出
	 */
	void queryFaceValues() {
		// Saved so onClick can later tell whether the field still holds the number the loaded face
		// values belong to.
		queriedMobile = mobileEdit.getText().toString().trim();
		String[][] param = new String[4][2];
		param[0][0] = "merId";
		param[0][1] = ApiConfig.merId;
		param[1][0] = "usrMp";
		param[1][1] = UserSession.getInstance().getMobile();
		param[2][0] = "mobile";
		param[2][1] = queriedMobile;
		param[3][0] = "chkValue";
		// The signature input is merId, usrMp and mobile in array order with signKey appended,
		// hashed with md5 and uppercased.
		param[3][1] = md5(param[0][1] + param[1][1] + param[2][1] + ApiConfig.signKey)
				.toUpperCase();
		String jsonStr = toJsonString(param);
		showProgress("正在获取充值面额，请稍候", false);
		// Request code 90 sends the reply to handleFaceValueResult.
		postRequest("queryMobileFaceValue", ApiConfig.serverUrl, jsonStr, "post", null,
				90, 20000);
	}

	/**
	 * 弹出面额选择框
	 */
	private void showFaceValueDialog() {
		String[] items = new String[faceValueList.size()];
		for (int i = 0; i < items.length; i++) {
			HashMap map = (HashMap) faceValueList.get(i);
			// Example: faceValue 50 and price 49.8 give "50元  售价49.8元".
			items[i] = map.get("faceValue") + "元  售价" + map.get("price") + "元";
		}
		dialog = new AlertDialog.Builder(this).setTitle("选择充值面额")
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						// which indexes faceValueList directly, because items was built in the
						// same order.
						HashMap map = (HashMap) faceValueList.get(which);
						selectedFaceValue = (String) map.get("faceValue");
						selectedPrice = (String) map.get("price");
						faceValueText.setText(selectedFaceValue + "元");
						priceText.setText("售价：" + selectedPrice + "元");
						refreshRechargeButton();
					}
				}).show();
	}

	/**
	 * 查询默认支付方式
	 */
	private void queryAcctCash() {
		String[][] param = new String[3][2];
		param[0][0] = "merId";
		param[0][1] = ApiConfig.merId;
		param[1][0] = "usrMp";
		param[1][1] = UserSession.getInstance().getMobile();
		param[2][0] = "chkValue";
		// Signed over merId and usrMp only, followed by signKey.
		param[2][1] = md5(param[0][1] + param[1][1] + ApiConfig.signKey).toUpperCase();
		String jsonStr = toJsonString(param);
		showProgress("正在发送请求，请稍候", false);
		// With request code 15, onResponse opens the password dialog for the default method or
		// offers to add a card.
		postRequest("queryForAcctCash", ApiConfig.serverUrl, jsonStr, "post", null, 15,
				20000);
	}

	/**
	 * 查询可用的支付方式（含余额）
	 */
	private void queryBindCard() {
		String[][] param = new String[5][2];
		param[0][0] = "merId";
		param[0][1] = ApiConfig.merId;
		param[1][0] = "usrMp";
		param[1][1] = UserSession.getInstance().getMobile();
		param[2][0] = "cardType";
		param[2][1] = "D";
		param[3][0] = "isAcctBalPay";
		param[3][1] = "Y";
		param[4][0] = "chkValue";
		// cardType D and isAcctBalPay Y are signed after merId and usrMp, in array order.
		param[4][1] = md5(param[0][1] + param[1][1] + param[2][1] + param[3][1]
				+ ApiConfig.signKey).toUpperCase();
		String jsonStr = toJsonString(param);
		showProgress("查询中，请稍候", false);
		// With request code 23, the reply fills payMethodList and opens the switch dialog.
		postRequest("queryBindCard", ApiConfig.serverUrl, jsonStr, "post", null, 23,
				20000);
	}

	/**
	 * 弹出支付密码框，输满6位后提交充值
	 */
	private void showPasswordDialog(String payMethod, final String payId) {
		// This activity is the dialog's click listener. onClick handles paypassworddialog_exchange
		// and dismisses the dialog for any other id.
		showPayPasswordDialog("请输入支付密码", "￥" + selectedPrice, payMethod, this,
				new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before,
							int count) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						// At exactly six characters the dialog closes and the recharge is
						// submitted with the payId captured when this dialog was opened.
						if (s.length() == 6) {
							dismissDialog();
							submitRecharge(s.toString(), payId);
						}
					}
				});
	}

	/**
	 * 手机充值
	 * 
	 * @Param merId 商户编号
	 * @Param ordId 商户订单号
	 * @Param usrMp 移动电话号码
	 * @Param mobile 充值的手机号
	 * @Param faceValue 充值面额
	 * @Param transAmt 交易金额，即面额的售价
	 * @Param payId 支付ID
	 * @Param transPwd 交易密码，拼接商户密钥后用 MD5 算法得出
	 * @Param chkValue 检验值，由以上元素按顺序拼接商户密钥后用 MD5 算法得出
	 */
	private void submitRecharge(String password, String payId) {
		// Re-read from the field, so the result screen shows the number that was charged.
		mobile = mobileEdit.getText().toString().trim();
		String[][] param = new String[9][2];
		param[0][0] = "merId";
		param[0][1] = ApiConfig.merId;
		param[1][0] = "ordId";
		// ordId comes from generateSerialNumber on every submit.
		param[1][1] = generateSerialNumber();
		param[2][0] = "usrMp";
		param[2][1] = UserSession.getInstance().getMobile();
		param[3][0] = "mobile";
		param[3][1] = mobile;
		param[4][0] = "faceValue";
		param[4][1] = selectedFaceValue;
		param[5][0] = "transAmt";
		param[5][1] = selectedPrice;
		param[6][0] = "payId";
		param[6][1] = payId;
		param[7][0] = "transPwd";
		// transPwd carries md5(password + signKey) in uppercase rather than the typed text, and
		// that hash is then part of chkValue.
		param[7][1] = md5(password + ApiConfig.signKey).toUpperCase();
		param[8][0] = "chkValue";
		// chkValue covers the first eight values in array order, merId through transPwd, with
		// signKey appended.
		param[8][1] = md5(param[0][1] + param[1][1] + param[2][1] + param[3][1]
				+ param[4][1] + param[5][1] + param[6][1] + param[7][1]
				+ ApiConfig.signKey).toUpperCase();
		String jsonStr = toJsonString(param);
		showProgress("正在充值，请稍候", false);
		postRequest("mobileRecharge", ApiConfig.serverUrl, jsonStr, "post", null, 91,
				20000);
	}

	private void handleFaceValueResult(HashMap map) {
		if ("S".equals(map.get("transStat"))) {
			// The list is cleared before parsing, so a parse error part way through keeps only the
			// items read so far.
			faceValueList.clear();
			try {
				JSONArray array = new JSONArray((String) map.get("queryMobileFaceValueResults"));
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					HashMap item = new HashMap();
					item.put("faceValue", obj.getString("faceValue"));
					item.put("price", obj.getString("price"));
					faceValueList.add(item);
				}
			} catch (JSONException e) {
				ActivityManager.getInstance().log(e.toString());
			}
			// An empty or unparseable result shows a toast instead of the dialog.
			if (faceValueList.size() > 0) {
				faceValueText.setText("请选择充值面额");
				showFaceValueDialog();
			} else {
				showToast(activity, "该号码暂无可充值面额", 2000);
			}
		} else {
			// Any status other than S shows the server's respMsg.
			showConfirmDialog(activity, (String) map.get("respMsg"), "提示", 0, "确定");
		}
	}

	private void handleRechargeResult(HashMap map) {
		String transStat = (String) map.get("transStat");
		// For T the user stays here with a confirm or forgot-password choice under dialog code 11.
		if ("T".equals(transStat)) {
			showChoiceDialog(activity, (String) map.get("respMsg"), "提示", 11, "确定",
					"忘记密码", false);
			return;
		}
		// Every other status opens the result screen with the number, face value and price.
		Intent intent = new Intent(this, MobileRechargeResultActivity.class);
		intent.putExtra("transStat", transStat);
		intent.putExtra("respMsg", (String) map.get("respMsg"));
		intent.putExtra("mobile", mobile);
		intent.putExtra("faceValue", selectedFaceValue);
		intent.putExtra("transAmt", selectedPrice);
		startActivity(intent);
		// 成功或处理中时关闭本界面，失败时可返回重试
		if ("S".equals(transStat) || "P".equals(transStat)) {
			finish();
		}
	}

	@Override
	public void onResponse(HashMap map, int requestCode) {
		// The base onResponse runs first, then progress is dismissed for every reply.
		super.onResponse(map, requestCode);
		dismissProgress();
		// A reply without transStat stops here, before any request-code handling.
		if (!map.containsKey("transStat")) {
			showConfirmDialog(activity, "网络或系统错误", "提示", 0, "确定");
			return;
		}
		switch (requestCode) {
		case 90:
			handleFaceValueResult(map);
			break;
		case 91:
			handleRechargeResult(map);
			break;
		case 15:
			// Both S and haveCard Y are needed to pay with the default method. Anything else
			// offers the add-card choice under code 12.
			if ("S".equals(map.get("transStat")) && "Y".equals(map.get("haveCard"))) {
				try {
					JSONObject bindCard = new JSONObject((String) map.get("queryBindCardResult"));
					showPasswordDialog(bindCard.optString("payMethod"),
							bindCard.optString("payId"));
				} catch (JSONException e) {
					// A malformed queryBindCardResult gets the same add-card prompt as having no
					// card.
					showChoiceDialog(activity, "该操作前必须先添加银行卡！", "提示", 12, "取消",
							"去添加", false);
				}
			} else {
				showChoiceDialog(activity, "该操作前必须先添加银行卡！", "提示", 12, "取消", "去添加",
						false);
			}
			break;
		case 23:
			if ("S".equals(map.get("transStat"))) {
				payMethodList.clear();
				try {
					JSONArray array = new JSONArray((String) map.get("queryBindCardResults"));
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						HashMap item = new HashMap();
						item.put("bankId", obj.optString("bankId"));
						item.put("payId", obj.optString("payId"));
						item.put("payMethod", obj.optString("payMethod"));
						payMethodList.add(item);
					}
				} catch (JSONException e) {
					ActivityManager.getInstance().log(e.toString());
				}
				// The add-new-card entry is appended last even when parsing fails, so onItemClick
				// can treat the last position as add card.
				HashMap item = new HashMap();
				item.put("payMethod", "添加新卡支付");
				payMethodList.add(item);
				showExchangePayMethodDialog("更换支付方式", payMethodList, this, this);
			} else {
				showConfirmDialog(activity, (String) map.get("respMsg"), "提示", 0, "确定");
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mobileRechargeImageViewBack:
			finish();
			break;
		case R.id.mobileRechargeTextViewFaceValue:
			// An invalid number shows a toast. If no face values are loaded, or the field changed
			// since the last query, a new query runs. Otherwise the loaded list is shown again
			// without a request.
			if (!mobileValid) {
				showToast(activity, "请输入正确的手机号", 2000);
			} else if (faceValueList.size() == 0
					|| !mobileEdit.getText().toString().trim().equals(queriedMobile)) {
				queryFaceValues();
			} else {
				showFaceValueDialog();
			}
			break;
		case R.id.mobileRechargeButtonRecharge:
			// Only a false result from checkRequirements continues to the default payment query.
			if (!checkRequirements(true, true)) {
				queryAcctCash();
			}
			break;
		case R.id.paypassworddialog_exchange:
			dismissDialog();
			queryBindCard();
			break;
		default:
			// Any other clicked view just closes the current dialog.
			dismissDialog();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		dismissDialog();
		// Example: two parsed methods make the list size 3. Positions 0 and 1 open the password
		// dialog, and position 2 opens AddBankCardActivity.
		if (position != payMethodList.size() - 1) {
			HashMap item = (HashMap) payMethodList.get(position);
			showPasswordDialog((String) item.get("payMethod"), (String) item.get("payId"));
		} else {
			startActivity(new Intent(this, AddBankCardActivity.class));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_mobile_recharge);
		backImage = (ImageView) findViewById(R.id.mobileRechargeImageViewBack);
		mobileEdit = (EditText) findViewById(R.id.mobileRechargeEditTextMobile);
		faceValueText = (TextView) findViewById(R.id.mobileRechargeTextViewFaceValue);
		priceText = (TextView) findViewById(R.id.mobileRechargeTextViewPrice);
		rechargeButton = (Button) findViewById(R.id.mobileRechargeButtonRecharge);
		backImage.setOnClickListener(this);
		faceValueText.setOnClickListener(this);
		rechargeButton.setOnClickListener(this);
		// The watcher is attached before the setText below, so it also sees the default number.
		mobileEdit.addTextChangedListener(new MobileNumberWatcher(this));
		// Shows the disabled state before any input, since mobileValid starts false and no face
		// value is chosen.
		refreshRechargeButton();
		// 默认为本人手机号
		mobileEdit.setText(UserSession.getInstance().getMobile());
	}
}
