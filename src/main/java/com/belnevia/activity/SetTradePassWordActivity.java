/*
 * Sets the trade password. The user requests an SMS code sent to the session's mobile, then enters
 * the code and a six-digit password twice. Both requests are signed arrays posted as JSON with
 * tags 4 and 5, and onResponse branches on the tag once the server status is S. A sent code starts
 * SetTradePassWordCountdownTask, which onDestroy cancels. A successful submit marks UserSession as
 * having a trade password and closes the screen.
 */
package com.belnevia.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import com.belnevia.session.UserSession;
import com.belnevia.util.ActivityManager;
import com.belnevia.net.http.config.ApiConfig;

/**
 * 设置交易密码界面：短信验证码加六位数字交易密码
 */
public class SetTradePassWordActivity extends PayBaseActivity implements View.OnClickListener {

	/** 提交交易密码的交易名 */
	String transaction = "setTransPwd";
	/** 标题 */
	TextView titleText;
	/** 返回按钮 */
	private ImageView backButton;
	/** 绑定的手机号码 */
	private TextView mobileText;
	/** 短信验证码输入框 */
	private EditText smsCodeInput;
	/** 获取验证码按钮，倒计时时显示剩余秒数 */
	TextView sendCodeButton;
	/** 交易密码输入框 */
	private EditText passwordInput;
	/** 确认交易密码输入框 */
	private EditText confirmPasswordInput;
	/** 提交按钮 */
	private TextView submitButton;
	/** 倒计时任务 */
	private SetTradePassWordCountdownTask countdownTask;

	/** 处理倒计时消息 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new SetTradePassWordMessageHandler(this);

	/** 把倒计时提示发给处理器 */
	void postMessage(int what, String text) {
		// Packs what and text into a Message for handler, so SetTradePassWordMessageHandler
		// decides what happens with the countdown text.
		Message m = new Message();
		m.what = what;
		m.obj = text;
		handler.sendMessage(m);
	}

	/** 初始化控件和注册监听器 */
	private void initViews() {
		titleText = (TextView) findViewById(R.id.settradepassword_title);
		backButton = (ImageView) findViewById(R.id.settradepassword_navback);
		mobileText = (TextView) findViewById(R.id.settradepassword_mobile);
		smsCodeInput = (EditText) findViewById(R.id.settradepassword_smgcode);
		sendCodeButton = (TextView) findViewById(R.id.settradepassword_sendcode);
		passwordInput = (EditText) findViewById(R.id.settradepassword_password);
		confirmPasswordInput = (EditText) findViewById(R.id.settradepassword_passwordsecond);
		submitButton = (TextView) findViewById(R.id.settradepassword_submit);

		String phone = UserSession.getInstance().getMobile();
		// Masks the middle four digits only for an 11-character number; for example, 12345678901
		// is shown as 123****8901. Any other length leaves the hint unchanged.
		if (phone != null && phone.length() == 11) {
			mobileText.setText("验证码将发送至 " + phone.substring(0, 3) + "****" + phone.substring(7, 11));
		}

		backButton.setOnClickListener(this);
		sendCodeButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
	}

	/** 申请短信验证码 */
	private void requestSmsCode() {
		String[][] array = new String[4][2];

		array[0][0] = "merId";
		array[0][1] = ApiConfig.merId;

		array[1][0] = "usrMp";
		array[1][1] = UserSession.getInstance().getMobile();

		array[2][0] = "operType";
		// operType 02 is sent here, where registration sends 00. chkValue signs merId, mobile and
		// operType in that order plus signKey.
		array[2][1] = "02";

		array[3][0] = "chkValue";
		array[3][1] = md5(array[0][1] + array[1][1] + array[2][1] + ApiConfig.signKey).toUpperCase();

		String json = toJsonString(array);

		showProgress("正在发送短信验证码，请稍候", false);
		postRequest("checkStatAndCode", ApiConfig.serverUrl, json, "post", null, 4, 20000);
	}

	/** 验证输入后提交交易密码 */
	private void validateAndSubmit() {
		String password = passwordInput.getText().toString().trim();
		// Checks stop at the first failure: the code must have 6 characters, the trimmed password
		// must be exactly six digits, and the confirmation must match. For example, 123456 passes
		// and 12345a fails.
		if (smsCodeInput.getText().length() != 6) {
			showToast(activity, "验证码错误", 2000);
			return;
		} else if (!password.matches("\\d{6}")) {
			showToast(activity, "交易密码必须为6位数字", 2000);
			return;
		} else if (!password.equals(confirmPasswordInput.getText().toString().trim())) {
			showToast(activity, "密码不一致", 2000);
			return;
		}

		String[][] array = new String[5][2];

		array[0][0] = "merId";
		array[0][1] = ApiConfig.merId;

		array[1][0] = "usrMp";
		array[1][1] = UserSession.getInstance().getMobile();

		array[2][0] = "transPwd";
		// The password is sent as the uppercase MD5 of the password plus signKey. chkValue signs
		// that hash together with merId, mobile and authCode, in this order.
		array[2][1] = md5(password + ApiConfig.signKey).toUpperCase();

		array[3][0] = "authCode";
		array[3][1] = smsCodeInput.getText().toString();

		array[4][0] = "chkValue";
		array[4][1] = md5(array[0][1] + array[1][1] + array[2][1] + array[3][1] + ApiConfig.signKey).toUpperCase();

		String json = toJsonString(array);

		showProgress("正在提交交易密码，请稍候", false);
		postRequest(transaction, ApiConfig.serverUrl, json, "post", null, 5, 20000);
	}

	@Override
	public void onResponse(HashMap paramMap, int requestFlag) {
		super.onResponse(paramMap, requestFlag);
		dismissProgress();
		// A missing transStat and a non-S status both return before the tag is read, so neither
		// the countdown nor the session flag changes on failure.
		if (!paramMap.containsKey("transStat")) {
			showConfirmDialog(activity, "网络或系统错误", "提示", 0, "确定");
			return;
		}
		if (!"S".equals(paramMap.get("transStat"))) {
			showConfirmDialog(activity, (String) paramMap.get("respMsg"), "提示", 0, "确定");
			return;
		}
		if (requestFlag == 4) {
			// 短信验证码已发送，开始倒计时
			showToast(activity, "短信验证码发送成功，请注意查收", 2000);
			countdownTask = new SetTradePassWordCountdownTask(this);
			countdownTask.execute();
		} else if (requestFlag == 5) {
			// The session records a trade password only after an S reply to tag 5.
			UserSession.getInstance().setHasTransPwd(true);
			showToast(activity, "交易密码设置成功", 2000);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.settradepassword_navback:
			finish();
			break;
		case R.id.settradepassword_sendcode:
			requestSmsCode();
			break;
		case R.id.settradepassword_submit:
			validateAndSubmit();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_settradepassword);
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown that a successful code request started, if one did.
		if (countdownTask != null) {
			countdownTask.cancel(true);
		}
	}
}
