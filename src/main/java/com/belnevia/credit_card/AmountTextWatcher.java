/*
 * Re-checks the repayment amount on every edit. The next button is enabled only when the amount is
 * a positive number and the protocol box is checked.
 */
package com.belnevia.credit_card;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 还款金额监听器：金额大于0且同意协议时才可点下一步
 */
class AmountTextWatcher implements TextWatcher {
	final CreditCardDetail activity;

	AmountTextWatcher(CreditCardDetail activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		boolean valid;
		try {
			// Text that does not parse, such as 1.2.3, counts as invalid. So do values that parse
			// but are not above zero, such as 0 or -5.
			valid = Double.parseDouble(s.toString().trim()) > 0;
		} catch (NumberFormatException e) {
			valid = false;
		}
		// 记下金额是否有效，重新勾选协议时按它恢复按钮
		activity.amountValid = valid;
		activity.updateNextButton(valid && activity.protocolChecked);
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
