package com.belnevia.adapter;

import android.widget.TextView;

/**
 * Holds the nine views of one property bill row so getView binds a recycled row without
 * lookups.
 */
final class PropertyHolder {
	/**
	 * Only the adapter is set here; the view fields start null and must be assigned before a row
	 * is bound.
	 */
	final PropertyListAdapter adapter;
	public TextView addressView;
	public TextView amountView;
	public TextView companyAddressView;
	public TextView dateView;
	public TextView ownerView;
	public TextView manageCompanyView;
	public TextView productNameView;
	public TextView typeView;
	public TextView payButtonView;

	PropertyHolder(PropertyListAdapter adapter) {
		this.adapter = adapter;
	}
}
