/*
 * Shows a list of purchase-history rows, each a HashMap whose "info" and "date" values fill two
 * text views. getView inflates a row only when none is offered for reuse, stores a
 * BuyHistoryHolder as the row's tag, and on reuse reads that holder back, so the view lookups run
 * once per row view.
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

public class BuyHistoryAdapter extends BaseAdapter {
	private Context context;
	private List items;

	public BuyHistoryAdapter(Context context, List items) {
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
		BuyHistoryHolder holder;
		// A null convertView means no recycled row is available; only then is the layout inflated
		// and searched for its views.
		if (convertView == null) {
			holder = new BuyHistoryHolder(this);
			convertView = LayoutInflater.from(context).inflate(
					R.layout.finacingproduct_buyhistory_item, null);
			holder.infoView = (TextView) convertView.findViewById(R.id.buyhistory_info);
			holder.dateView = (TextView) convertView.findViewById(R.id.buyhistory_date);
			convertView.setTag(holder);
		} else {
			holder = (BuyHistoryHolder) convertView.getTag();
		}

		// Both values are cast to CharSequence, so a map holding another type under either key
		// throws ClassCastException.
		holder.infoView.setText((CharSequence) ((HashMap) items.get(position)).get("info"));
		holder.dateView.setText((CharSequence) ((HashMap) items.get(position)).get("date"));
		return convertView;
	}
}
