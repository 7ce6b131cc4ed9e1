/*
 * An account security menu that shows whether real-name verification and the trade password are
 * done, and sends each tap to the matching screen. onResume reads both flags from UserSession, so
 * coming back from a settings screen refreshes the state labels. onClick builds one Intent, sets
 * its target by view id and starts it once at the end. The back button, an already verified user
 * and unknown ids return early without starting anything.
 */
package com.belnevia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnevia.session.UserSession;
import com.belnevia.util.ActivityManager;

/**
 * 账户安全界面：实名认证、交易密码、手势密码、关于
 */
public class MyCountSafeActivity extends PayBaseActivity implements View.OnClickListener {

	/** 返回按钮 */
	private ImageView backImageView;
	/** 实名认证、交易密码、手势密码、关于 */
	private TextView realNameText, tradePwdText, gestureText, aboutText;
	/** 实名认证和交易密码的状态 */
	private TextView realNameStateText, tradePwdStateText;

	/** 获取控件并注册监听器 */
	private void initViews() {
		backImageView = (ImageView) findViewById(R.id.myCountSafeImageViewBack);
		realNameText = (TextView) findViewById(R.id.myCountSafeTextViewRealName);
		realNameStateText = (TextView) findViewById(R.id.myCountSafeTextViewRealNameState);
		tradePwdText = (TextView) findViewById(R.id.myCountSafeTextViewTradePwd);
		tradePwdStateText = (TextView) findViewById(R.id.myCountSafeTextViewTradePwdState);
		gestureText = (TextView) findViewById(R.id.myCountSafeTextViewGesture);
		aboutText = (TextView) findViewById(R.id.myCountSafeTextViewAbout);

		backImageView.setOnClickListener(this);
		realNameText.setOnClickListener(this);
		tradePwdText.setOnClickListener(this);
		gestureText.setOnClickListener(this);
		aboutText.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_mycountsafe);
		initViews();
	}

	/** 从各设置页面返回时刷新状态 */
	@Override
	protected void onResume() {
		super.onResume();
		realNameStateText.setText(UserSession.getInstance().isIdChecked() ? "已认证" : "未认证");
		tradePwdStateText.setText(UserSession.getInstance().isHasTransPwd() ? "已设置" : "未设置");
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.myCountSafeImageViewBack:
			finish();
			return;
		case R.id.myCountSafeTextViewRealName:
			// A verified user only gets a toast; the verification screen opens only while
			// isIdChecked is false.
			if (UserSession.getInstance().isIdChecked()) {
				showToast(activity, "您已完成实名认证", 2000);
				return;
			}
			intent.setClass(this, RealNameActivity.class);
			break;
		case R.id.myCountSafeTextViewTradePwd:
			// 已设置过交易密码时通过短信验证码重置
			if (UserSession.getInstance().isHasTransPwd()) {
				intent.setClass(this, forgetTradePassWordActivity.class);
			} else {
				intent.setClass(this, SetTradePassWordActivity.class);
			}
			break;
		case R.id.myCountSafeTextViewGesture:
			// The gesture entry opens the pattern lock screen whatever the session flags are.
			intent.setClass(this, PatternLockActivity.class);
			break;
		case R.id.myCountSafeTextViewAbout:
			intent.setClass(this, AboutActivity.class);
			break;
		default:
			return;
		}
		// Reached only by the cases that end with break, and each of them has set a target class.
		startActivity(intent);
	}
}
