/*
 * Registration success screen that shows the registered number from the userId extra. Both the
 * login button and the back key go through toLogin. toLogin saves that number under
 * meihao_loginId, clears UserSession, and returns to LoginActivity with FLAG_ACTIVITY_CLEAR_TOP
 * before finishing.
 */
package com.belnevia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.belnevia.session.UserSession;
import com.belnevia.util.ActivityManager;
import com.belnevia.util.EventLogger;

/**
 * 注册成功界面
 */
public class RegisterSucessActivity extends PayBaseActivity implements View.OnClickListener {

	/** 注册的手机号码 */
	private TextView mobileText;
	/** 去登录按钮 */
	private TextView loginButton;

	/** 初始化控件和注册监听器 */
	private void initViews() {
		mobileText = (TextView) findViewById(R.id.registersucess_mobile);
		loginButton = (TextView) findViewById(R.id.registersucess_loginbt);
		mobileText.setText("注册成功！您的账号为 " + getIntent().getStringExtra("userId"));
		loginButton.setOnClickListener(this);
	}

	/** 记住注册的手机号，回到登录界面登录 */
	private void toLogin() {
		// Written through EventLogger under the login_user_id store before the session is cleared,
		// so the number outlives the clear.
		new EventLogger(this, "login_user_id").putString("meihao_loginId",
				getIntent().getStringExtra("userId"));
		// 注册时只为保存手势密码记下了手机号，尚未登录
		UserSession.getInstance().clear();
		Intent intent = new Intent(this, LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.registersucess_loginbt) {
			toLogin();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_registersucess);
		initViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and handled like the login button, so leaving this screen always clears
		// the session.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			toLogin();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
