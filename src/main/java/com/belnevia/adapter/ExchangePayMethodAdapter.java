/*
 * Lists payment methods, binding each HashMap item's "payMethod" value into the single text view
 * of its row. A newly inflated row gets an ExchangePayMethodHolder as its tag, and a recycled row
 * reuses that holder, so the layout lookup runs once per row view.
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

public class ExchangePayMethodAdapter extends BaseAdapter {
	private Context context;
	private List items;

	public ExchangePayMethodAdapter(Context context, List items) {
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
		ExchangePayMethodHolder holder;

		if (convertView == null) {
			holder = new ExchangePayMethodHolder(this);
			convertView = LayoutInflater.from(this.context).inflate(R.layout.exchangepaymethodlist_item, null);
			holder.payMethodView = (TextView) convertView.findViewById(R.id.exchangedpaymethod_item);
			convertView.setTag(holder);
		} else {
			// The cast expects every recycled row to carry this adapter's holder type in its tag.
			holder = (ExchangePayMethodHolder) convertView.getTag();
		}

		holder.payMethodView.setText((CharSequence) ((HashMap) items.get(position))
				.get("payMethod"));

		return convertView;
	}
}
