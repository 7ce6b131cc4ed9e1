/*
 * Lists product methods using the same row layout and text view as the payment-method list, but
 * fills the view from each HashMap item's "pdtMethod" value. Rows are inflated once and tagged
 * with an ExchangePdtMethodHolder, which later calls read back instead of searching the view
 * again.
 */
package com.belnevia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnevia.activity.R;

import java.util.HashMap;
import java.util.List;

public class ExchangePdtMethodAdapter extends BaseAdapter {
	private Context context;
	private List items;

	public ExchangePdtMethodAdapter(Context context,List items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ExchangePdtMethodHolder holder;

		if (convertView == null) {
			holder = new ExchangePdtMethodHolder(this);
			convertView = LayoutInflater.from(this.context).inflate(R.layout.exchangepaymethodlist_item, null);
			holder.payMethodView = (TextView) convertView.findViewById(R.id.exchangedpaymethod_item);
			convertView.setTag(holder);
		} else {
			holder = (ExchangePdtMethodHolder) convertView.getTag();
		}

		// The holder's payMethodView field shows the "pdtMethod" value here; a value that is not a
		// CharSequence makes the cast throw ClassCastException.
		holder.payMethodView.setText((CharSequence) ((HashMap) items.get(position))
				.get("pdtMethod"));

		return convertView;
	}
}
