/*
 * Keeps the add-address screen's detail flag in step with the detail-address field and has that
 * screen refresh its submit button after every edit.
 */
package com.belnevia.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 详细地址监听器：填写了详细地址才可提交
 */
class AddressDetailWatcher implements TextWatcher {
	final CommodityAddressAddActivity activity;

	AddressDetailWatcher(CommodityAddressAddActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Whitespace-only text counts as empty, so "   " leaves addressValid false.
		activity.addressValid = s != null && s.toString().trim().length() > 0;
		activity.updateSubmitButton();
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
