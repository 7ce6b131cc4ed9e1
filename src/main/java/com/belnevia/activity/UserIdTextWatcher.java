/*
 * Marks the login mobile as present whenever the field is non-empty and asks LoginActivity to
 * refresh its login button.
 */
package com.belnevia.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

/**
 * 登录手机号输入监听器
 */
class UserIdTextWatcher implements TextWatcher {
	final LoginActivity activity;

	UserIdTextWatcher(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// 输入了手机号即可点登录，位数在登录时校验
		activity.userIdValid = !TextUtils.isEmpty(s);
		activity.updateLoginButton();
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
