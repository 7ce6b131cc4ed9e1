/*
 * Caches the single payment-method text view of one row, stored as that row's tag.
 */
package com.belnevia.adapter;

import android.widget.TextView;

final class ExchangePayMethodHolder {
	final ExchangePayMethodAdapter adapter;
	public TextView payMethodView;

	ExchangePayMethodHolder(ExchangePayMethodAdapter adapter) {
		this.adapter = adapter;
	}
}
