/*
 * Registration screen: the user asks for an SMS code for an eleven-digit mobile number, then
 * submits that code together with a login password. Both steps build a signed array of key-value
 * pairs, turn it into JSON and post it to ApiConfig.serverUrl, tagged 4 for the code request and 5
 * for registration. onResponse dispatches on that tag. A successful code request starts
 * RegisterCountdownTask, which onDestroy cancels. A successful registration stores the mobile in
 * UserSession and opens PatternLockActivity.
 */
package com.belnevia.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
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
 * 注册界面
 */
public class RegisterActivity extends PayBaseActivity implements View.OnClickListener {

	/** 返回按钮 */
	private ImageView backButton;
	/** 输入手机号码的框 */
	private EditText mobileInput;
	/** 短信验证码输入框 */
	private EditText smsCodeInput;
	/** 获取验证码按钮，倒计时时显示剩余秒数 */
	TextView sendCodeButton;
	/** 登录密码输入框 */
	private EditText passwordInput;
	/** 确认登录密码输入框 */
	private EditText confirmPasswordInput;
	/** 注册按钮 */
	private TextView registerButton;
	/** 注册的手机号码 */
	private String mobileNumber;
	/** 倒计时任务 */
	private RegisterCountdownTask countdownTask;

	/** 处理倒计时消息 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new RegisterMessageHandler(this);

	/** 把倒计时提示发给处理器 */
	void postMessage(int what, String text) {
		// Wraps what and text in a Message and sends it to handler, so RegisterMessageHandler
		// decides how the countdown text is shown.
		Message m = new Message();
		m.what = what;
		m.obj = text;
		handler.sendMessage(m);
	}

	/** 初始化控件和注册监听器 */
	private void initViews() {
		backButton = (ImageView) findViewById(R.id.register_navback);
		mobileInput = (EditText) findViewById(R.id.register_mobileinput);
		smsCodeInput = (EditText) findViewById(R.id.register_smgcode);
		sendCodeButton = (TextView) findViewById(R.id.register_sendcode);
		passwordInput = (EditText) findViewById(R.id.register_password);
		confirmPasswordInput = (EditText) findViewById(R.id.register_passwordsecond);
		registerButton = (TextView) findViewById(R.id.register_submit);

		backButton.setOnClickListener(this);
		sendCodeButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
	}

	/** 申请注册的短信验证码 */
	private void requestSmsCode() {
		String mobile = mobileInput.getText().toString().trim();
		if (mobile.length() != 11) {
			showToast(activity, "无效的手机号码", 2000);
			return;
		}
		// operType 00 marks this code request. The fourth pair is the uppercase MD5 of merId,
		// mobile and operType in that order plus ApiConfig.signKey, so reordering the values
		// changes the signature.
		String[][] array = new String[4][2];

		array[0][0] = "merId";
		array[0][1] = ApiConfig.merId;

		array[1][0] = "usrMp";
		array[1][1] = mobile;

		array[2][0] = "operType";
		array[2][1] = "00";

		array[3][0] = "chkValue";
		array[3][1] = md5(array[0][1] + array[1][1] + array[2][1] + ApiConfig.signKey).toUpperCase();

		String json = toJsonString(array);

		showProgress("正在发送短信验证码，请稍候", false);
		postRequest("checkStatAndCode", ApiConfig.serverUrl, json, "post", null, 4, 20000);
	}

	/** 验证输入后申请注册 */
	private void validateAndSubmit() {
		String mobile = mobileInput.getText().toString().trim();
		String password = passwordInput.getText().toString().trim();
		// Checks run in order and stop at the first failure: the trimmed mobile must have 11
		// characters, the untrimmed SMS code exactly 6, the trimmed password 6 to 16, and the
		// password must equal the trimmed confirmation. For example, a 5-character password shows
		// the length toast.
		if (mobile.length() != 11) {
			showToast(activity, "无效的手机号码", 2000);
			return;
		} else if (smsCodeInput.getText().length() != 6) {
			showToast(activity, "验证码错误", 2000);
			return;
		} else if (password.length() > 16 || password.length() < 6) {
			showToast(activity, "密码长度必须在6到16位", 2000);
			return;
		} else if (!password.equals(confirmPasswordInput.getText().toString().trim())) {
			showToast(activity, "密码不一致", 2000);
			return;
		}
		// Kept in a field so that onResponse can store and forward the same number after the
		// server confirms registration.
		mobileNumber = mobile;

		String[][] array = new String[5][2];

		array[0][0] = "merId";
		array[0][1] = ApiConfig.merId;

		array[1][0] = "usrMp";
		array[1][1] = mobileNumber;

		array[2][0] = "loginPwd";
		// The password is sent as the uppercase MD5 of the password plus signKey, not as typed.
		// chkValue then signs that hash together with merId, mobile and authCode.
		array[2][1] = md5(password + ApiConfig.signKey).toUpperCase();

		array[3][0] = "authCode";
		array[3][1] = smsCodeInput.getText().toString();

		array[4][0] = "chkValue";
		array[4][1] = md5(array[0][1] + array[1][1] + array[2][1] + array[3][1] + ApiConfig.signKey).toUpperCase();

		String json = toJsonString(array);

		showProgress("正在注册，请稍候", false);
		postRequest("usrRegister", ApiConfig.serverUrl, json, "post", null, 5, 20000);
	}

	@Override
	public void onResponse(HashMap paramMap, int requestFlag) {
		super.onResponse(paramMap, requestFlag);
		dismissProgress();
		// A map without transStat is treated as a network or system failure. Any status other than
		// S shows the server's respMsg. Both cases return before the tag is checked, so no
		// countdown or navigation follows a failure.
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
			countdownTask = new RegisterCountdownTask(this);
			countdownTask.execute();
		} else if (requestFlag == 5) {
			// 注册成功，手势密码按此手机号保存
			UserSession.getInstance().setMobile(mobileNumber);
			// from_register and userId are passed as extras to PatternLockActivity, and finish
			// drops this screen so that back does not return to it.
			Intent intent = new Intent();
			intent.setClass(this, PatternLockActivity.class);
			intent.putExtra("from_register", true);
			intent.putExtra("userId", mobileNumber);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_navback:
			finish();
			break;
		case R.id.register_sendcode:
			requestSmsCode();
			break;
		case R.id.register_submit:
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
		setContentView(R.layout.activity_register);
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// countdownTask is non-null only after a code was sent successfully. cancel(true) asks
		// that countdown to stop once the screen is destroyed.
		if (countdownTask != null) {
			countdownTask.cancel(true);
		}
	}
}
