/*
 * Keeps ForgetPasswordActivity's lengthOk flag in step with the new password field and refreshes
 * its submit button after each change.
 */
package com.belnevia.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

/**
 * 找回密码新密码输入监听器
 */
class NewPasswordTextWatcher implements TextWatcher {
	final ForgetPasswordActivity activity;

	NewPasswordTextWatcher(ForgetPasswordActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// 新密码为6到16位
		activity.lengthOk = !TextUtils.isEmpty(s) && s.length() >= 6
				&& s.length() <= 16;
		activity.updateSubmitButton();
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
