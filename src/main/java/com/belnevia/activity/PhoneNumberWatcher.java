/*
 * Enables the next button and gives it the bt_color background only while the phone field holds
 * exactly 11 characters. Any other length, empty included, disables it and applies
 * bt_color_enable. No format check beyond the length happens here.
 */
package com.belnevia.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.belnevia.R;

class PhoneNumberWatcher implements TextWatcher {
	final ForgetPasswordActivity activity;

	PhoneNumberWatcher(ForgetPasswordActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (!TextUtils.isEmpty(s) && s.length() == 11) {
			activity.nextButton.setBackgroundColor(activity.getResources()
					.getColor(R.color.bt_color));
			activity.nextButton.setEnabled(true);
		} else {
			activity.nextButton.setEnabled(false);
			activity.nextButton.setBackgroundColor(activity.getResources()
					.getColor(R.color.bt_color_enable));
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
