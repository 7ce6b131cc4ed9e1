/*
 * Keeps RealNameActivity's nameValid flag in step with the name field and asks it to refresh its
 * next button on every change.
 */
package com.belnevia.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

/**
 * 实名认证姓名输入监听器
 */
class NameTextWatcher implements TextWatcher {
	final RealNameActivity activity;

	NameTextWatcher(RealNameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// 姓名不能为空，格式在提交时校验
		activity.nameValid = !TextUtils.isEmpty(s) && s.toString().trim().length() > 0;
		activity.updateNextButton();
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
