/*
 * On every edit of the quantity field, refreshes the plus and minus buttons. When the text parses
 * as an integer, it also recomputes the total as unit price times quantity.
 */
package com.belnevia.activity;

import android.text.Editable;
import android.text.TextWatcher;

import com.belnevia.util.AmountUtil;

/**
 * 购买数量监听器：按输入的数量更新加减按钮和总金额
 */
class CountTextWatcher implements TextWatcher {
	final CommoditySubmitActivity activity;

	CountTextWatcher(CommoditySubmitActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The buttons are updated from the raw text before parsing, so this also runs for empty or
		// non-numeric input.
		activity.updateCountButtons(s.toString());
		try {
			int c = Integer.parseInt(s.toString());
			// 加减按钮从输入的数量继续计数
			if (c >= 1) {
				activity.buyCount = c;
			}
			// This also runs for 0 and for negative values, so a quantity of 0 shows a zero total
			// while buyCount keeps its last value of 1 or more.
			activity.allPriceText.setText("￥" + AmountUtil.formatAmount(activity.multiplyStrings(
					Double.toString(activity.unitPrice), Double.toString(c))));
		} catch (NumberFormatException e) {
			// 数量为空或不是数字时不更新总金额，提交时再提示
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
