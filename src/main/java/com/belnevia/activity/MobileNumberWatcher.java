/*
 * Reacts to every edit of the mobile field. It clears the chosen face value and price and restores
 * the face-value prompt. It marks the number valid only when the field has 11 characters that pass
 * the activity's format check, and fetches face values in that case. The recharge button is
 * refreshed last so it reflects the new flag.
 */
package com.belnevia.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

class MobileNumberWatcher implements TextWatcher {
	final MobileRechargeActivity activity;

	MobileNumberWatcher(MobileRechargeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		activity.selectedFaceValue = null;
		activity.priceText.setText("");
		activity.faceValueText.setText("点击获取充值面额");
		// The format-error toast appears only at exactly 11 characters; shorter or longer input
		// just clears the flag without a message.
		if (!TextUtils.isEmpty(s) && s.length() == 11) {
			if (activity.isMobileNumber(s.toString())) {
				activity.mobileValid = true;
				activity.queryFaceValues();
			} else {
				activity.mobileValid = false;
				activity.showToast(activity.activity, "手机号格式错误", 2000);
			}
		} else
			activity.mobileValid = false;
		activity.refreshRechargeButton();
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
