package com.belnevia.adapter;

import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Holds the eight views of one financing product row so getView binds a recycled row without
 * lookups.
 */
final class FinacingProductHolder {
	/**
	 * Only the adapter is set here; the view fields start null and must be assigned before a row
	 * is bound.
	 */
	final FinacingProductAdapter adapter;
	public RelativeLayout itemLayout;
	public TextView productNameView;
	public TextView totalAmountView;
	public TextView balanceView;
	public TextView yieldsFloatView;
	public TextView yieldsIntView;
	public TextView yieldsTitleView;
	public TextView timeLimitView;

	FinacingProductHolder(FinacingProductAdapter adapter) {
		this.adapter = adapter;
	}
}
