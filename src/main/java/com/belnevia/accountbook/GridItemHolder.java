/*
 * Holds one recycled grid cell's title and icon views, stored as that cell's tag.
 */
package com.belnevia.accountbook;

import android.widget.ImageView;
import android.widget.TextView;

final class GridItemHolder {

	final WalletGridAdapter adapter;
	public TextView titleView;
	public ImageView iconView;

	GridItemHolder(WalletGridAdapter adapter) {
		this.adapter = adapter;
	}
}
