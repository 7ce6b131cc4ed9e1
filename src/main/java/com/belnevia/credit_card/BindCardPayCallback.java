/*
 * Watches the pay-password field of the repayment dialog. When the text reaches six characters, it
 * closes the dialog, stores the password on the activity and submits the repayment.
 */
package com.belnevia.credit_card;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 信用卡还款默认支付方式的支付密码监听器
 */
class BindCardPayCallback implements TextWatcher {
	final CreditCardDetail activity;

	BindCardPayCallback(CreditCardDetail activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// 输满6位支付密码后关闭密码框并提交还款
		if (s != null && s.length() == 6) {
			activity.dismissDialog();
			activity.transPwd = s.toString();
			activity.submitPayment();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
