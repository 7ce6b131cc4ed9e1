/*
 * Holds one purchase-history row's two text views, kept as that row's tag for reuse.
 */
package com.belnevia.adapter;

import android.widget.TextView;

final class BuyHistoryHolder {
	final BuyHistoryAdapter adapter;
	public TextView infoView;
	public TextView dateView;

	BuyHistoryHolder(BuyHistoryAdapter adapter) {
		this.adapter = adapter;
	}
}
