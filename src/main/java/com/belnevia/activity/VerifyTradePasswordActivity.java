/*
 * Verifies the trade password after the gesture was forgotten. submitTransPwd checks the length,
 * lets checkRequirements intercept, then posts a signed checkTransPwd request tagged 9. On S,
 * onResponse opens PatternLockActivity and passes on the is_forget_gestrue extra. On T it clears
 * the box and offers a forgot-password choice. Any other status shows an error dialog.
 */
package com.belnevia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import com.belnevia.session.UserSession;
import com.belnevia.util.ActivityManager;
import com.belnevia.net.http.config.ApiConfig;

/**
 * 验证交易密码界面：忘记手势密码时验证交易密码，通过后重新设置手势密码
 */
public class VerifyTradePasswordActivity extends PayBaseActivity implements View.OnClickListener {

	/** 关闭按钮 */
	private ImageView closeImage;
	/** 交易密码输入框 */
	private EditText passwordInput;
	/** 确定按钮 */
	private TextView submitButton;

	/** 初始化控件和注册监听器 */
	private void initViews() {
		closeImage = (ImageView) findViewById(R.id.verifytradepassword_close);
		passwordInput = (EditText) findViewById(R.id.verifytradepassword_password);
		submitButton = (TextView) findViewById(R.id.verifytradepassword_submit);

		closeImage.setOnClickListener(new VerifyTradePasswordCloseListener(this));
		submitButton.setOnClickListener(this);
	}

	/** 验证交易密码 */
	private void submitTransPwd() {
		String transPwd = passwordInput.getText().toString().trim();
		if (transPwd.length() != 6) {
			showToast(activity, "请输入6位交易密码", 2000);
			return;
		}
		// 未设置交易密码时先去设置
		if (checkRequirements(false, true)) {
			return;
		}
		String[][] array = new String[4][2];

		array[0][0] = "merId";
		array[0][1] = ApiConfig.merId;

		array[1][0] = "usrMp";
		array[1][1] = UserSession.getInstance().getMobile();

		array[2][0] = "transPwd";
		array[2][1] = md5(transPwd + ApiConfig.signKey).toUpperCase();

		array[3][0] = "chkValue";
		// Signed over merId, mobile and the hashed password in that order plus signKey, then
		// uppercased.
		array[3][1] = md5(array[0][1] + array[1][1] + array[2][1] + ApiConfig.signKey).toUpperCase();

		String json = toJsonString(array);

		showProgress("交易密码验证中，请稍候", false);
		postRequest("checkTransPwd", ApiConfig.serverUrl, json, "post", null, 9, 20000);
	}

	@Override
	public void onResponse(HashMap paramMap, int requestFlag) {
		super.onResponse(paramMap, requestFlag);
		dismissProgress();
		// The tag is not checked here, since submitTransPwd posts only tag 9.
		if (!paramMap.containsKey("transStat")) {
			showConfirmDialog(activity, "网络或系统错误", "提示", 0, "确定");
		} else if ("S".equals(paramMap.get("transStat"))) {
			// 验证通过，重新设置手势密码
			Intent intent = new Intent();
			intent.setClass(this, PatternLockActivity.class);
			// The flag defaults to false when the launching Intent lacks it and is forwarded
			// unchanged.
			intent.putExtra("is_forget_gestrue", getIntent().getBooleanExtra("is_forget_gestrue", false));
			startActivity(intent);
			finish();
		} else if ("T".equals(paramMap.get("transStat"))) {
			passwordInput.setText("");
			showChoiceDialog(activity, (String) paramMap.get("respMsg"), "提示", 11, "确定", "忘记密码", false);
		} else {
			showConfirmDialog(activity, (String) paramMap.get("respMsg"), "提示", 0, "确定");
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.verifytradepassword_submit) {
			submitTransPwd();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_verifytradepassword);
		initViews();
	}
}
