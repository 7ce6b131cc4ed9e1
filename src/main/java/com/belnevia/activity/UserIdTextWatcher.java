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
		// 11位手机号才算合法
		activity.userIdValid = !TextUtils.isEmpty(s) && s.length() == 11;
		activity.lockIfTimedOut();
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
