/*
 * Caches the one text view of a product-method row, kept in that row's tag.
 */
package com.belnevia.adapter;

import android.widget.TextView;

final class ExchangePdtMethodHolder {
	final ExchangePdtMethodAdapter adapter;
	public TextView payMethodView;

	ExchangePdtMethodHolder(ExchangePdtMethodAdapter adapter) {
		this.adapter = adapter;
	}
}
