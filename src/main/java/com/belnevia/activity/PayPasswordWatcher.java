/*
 * Watches the wealth-product purchase password box. Once the text reaches six characters, it hands
 * the password to WalletFinacingBuyActivity and starts the purchase.
 */
package com.belnevia.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 理财购买支付密码监听器
 */
class PayPasswordWatcher implements TextWatcher {
	final WalletFinacingBuyActivity activity;

	PayPasswordWatcher(WalletFinacingBuyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// 输满6位支付密码后关闭密码框并发起购买支付
		if (s != null && s.length() == 6) {
			// The dialog is dismissed first, and payPassword is assigned before submitPurchase so
			// that the purchase reads the newly typed value.
			activity.dismissDialog();
			activity.payPassword = s.toString();
			activity.submitPurchase();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
