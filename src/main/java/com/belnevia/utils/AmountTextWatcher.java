/*
 * Keeps a typed amount to at most two decimals and adds a leading zero when the text starts with a
 * dot.
 */
package com.belnevia.utils;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 金额输入监听器：小数点后最多两位，以小数点开头时补 0
 */
public class AmountTextWatcher implements TextWatcher {

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String text = s.toString();
		int dot = text.indexOf('.');
		if (dot == 0) {
			// Inserting runs this method again on the new text, so ".123" becomes "0.123" and then
			// "0.12".
			s.insert(0, "0");
		} else if (dot > 0 && text.length() - dot > 3) {
			s.delete(dot + 3, text.length());
		}
	}
}
