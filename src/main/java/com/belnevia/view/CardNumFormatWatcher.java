/*
 * Regroups card-number input into blocks of four digits separated by spaces, rewriting the
 * EditText passed to the constructor.
 */
package com.belnevia.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 银行卡号每4位加一个空格
 */
public class CardNumFormatWatcher implements TextWatcher {

	private EditText editText;

	public CardNumFormatWatcher(EditText editText) {
		this.editText = editText;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String digits = s.toString().replace(" ", "");
		StringBuilder formatted = new StringBuilder();
		for (int i = 0; i < digits.length(); i++) {
			if (i > 0 && i % 4 == 0) {
				formatted.append(' ');
			}
			formatted.append(digits.charAt(i));
		}
		// setText fires this watcher again; the comparison stops that second pass from rewriting,
		// e.g. "123456789" becomes "1234 5678 9" once and then matches. The cursor is then moved
		// to the end.
		if (!formatted.toString().equals(s.toString())) {
			editText.setText(formatted);
			editText.setSelection(editText.getText().length());
		}
	}
}
