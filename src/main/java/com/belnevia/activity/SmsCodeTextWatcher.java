/*
 * Tracks whether the forgot-password SMS code box holds exactly six characters and asks
 * ForgetPasswordActivity to refresh its submit button on every change.
 */
package com.belnevia.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

/**
 * 找回密码短信验证码输入监听器
 */
class SmsCodeTextWatcher implements TextWatcher {
	final ForgetPasswordActivity activity;

	SmsCodeTextWatcher(ForgetPasswordActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// 验证码为6位
		activity.codeOk = !TextUtils.isEmpty(s) && s.length() == 6;
		activity.updateSubmitButton();
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
