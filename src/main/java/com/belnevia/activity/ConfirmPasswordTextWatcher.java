/*
 * Checks after every edit that the confirmation password equals the new-password field on the
 * forgot-password screen, then refreshes its submit button.
 */
package com.belnevia.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

/**
 * 找回密码确认密码输入监听器
 */
class ConfirmPasswordTextWatcher implements TextWatcher {
	final ForgetPasswordActivity activity;

	ConfirmPasswordTextWatcher(ForgetPasswordActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// 确认密码与新密码一致
		activity.matchOk = !TextUtils.isEmpty(s)
				&& s.toString().equals(activity.newPasswordInput.getText().toString());
		activity.updateSubmitButton();
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
