/*
 * On every edit of the purchase amount, updates the buy screen's amount flag, then its
 * expected-yield display, then its buy button, in that order.
 */
package com.belnevia.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

/**
 * 理财购买金额监听器：按输入金额计算预期收益，填写了金额才可购买
 */
class AmountTextWatcher implements TextWatcher {
	final WalletFinacingBuyActivity activity;

	AmountTextWatcher(WalletFinacingBuyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// 金额的格式与倍数在点击购买时校验
		activity.amountValid = !TextUtils.isEmpty(s);
		// The raw text is passed on untrimmed, including the empty string left after the field is
		// cleared.
		activity.updateExpectedYield(s.toString());
		activity.updateBuyButton();
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
