/*
 * Sets the login screen's password flag whenever the field is non-empty and refreshes the login
 * button; any length counts here.
 */
package com.belnevia.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

/**
 * 登录密码输入监听器
 */
class LoginPasswordTextWatcher implements TextWatcher {
	final LoginActivity activity;

	LoginPasswordTextWatcher(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// 输入了密码即可点登录，长度在登录时校验
		activity.passwordValid = !TextUtils.isEmpty(s);
		activity.updateLoginButton();
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
