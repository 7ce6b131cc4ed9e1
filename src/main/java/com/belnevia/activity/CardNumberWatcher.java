/*
 * Marks the real-name ID number valid when the field holds exactly 18 characters, then refreshes
 * that screen's next button.
 */
package com.belnevia.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

/**
 * 实名认证身份证号输入监听器
 */
class CardNumberWatcher implements TextWatcher {
	final RealNameActivity activity;

	CardNumberWatcher(RealNameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// 身份证号为18位，校验位在提交时检查
		activity.cardValid = !TextUtils.isEmpty(s) && s.length() == 18;
		activity.updateNextButton();
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
