/*
 * Keeps the add-address screen's name flag in step with the receiver-name field and refreshes its
 * submit button after every edit.
 */
package com.belnevia.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 收货人姓名监听器：填写了姓名才可提交
 */
class AddressNameWatcher implements TextWatcher {
	final CommodityAddressAddActivity activity;

	AddressNameWatcher(CommodityAddressAddActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The text is trimmed before the length check, so a name made only of spaces stays
		// invalid.
		activity.nameValid = s != null && s.toString().trim().length() > 0;
		activity.updateSubmitButton();
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
