/*
 * Watches the payment-password field for a goods order. At six characters it closes the dialog,
 * stores the text in the submit screen's transPwd and calls requestGoodsPay.
 */
package com.belnevia.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 商品订单默认支付方式的支付密码监听器
 */
class BankCardPayCallback implements TextWatcher {
	final CommoditySubmitActivity activity;

	BankCardPayCallback(CommoditySubmitActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// 输满6位支付密码后关闭密码框并提交商品支付
		if (s != null && s.length() == 6) {
			activity.dismissDialog();
			activity.transPwd = s.toString();
			// The test is length == 6, so pasting seven or more characters at once never triggers
			// the payment.
			activity.requestGoodsPay();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
