/*
 * Tracks whether the receiver phone field holds exactly 11 characters and refreshes the
 * add-address screen's submit button after every edit.
 */
package com.belnevia.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 收货人手机号监听器：输满11位才可提交，格式在提交时再校验
 */
class AddressPhoneWatcher implements TextWatcher {
	final CommodityAddressAddActivity activity;

	AddressPhoneWatcher(CommodityAddressAddActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Only the length is checked. Ten or twelve characters make this false, and any eleven
		// characters make it true.
		activity.phoneValid = s != null && s.length() == 11;
		activity.updateSubmitButton();
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
