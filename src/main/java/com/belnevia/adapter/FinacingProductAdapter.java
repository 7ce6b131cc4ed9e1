/*
 * Shows financing products as rows built from HashMap items, whose string keys fill six text
 * views. getView inflates and tags a FinacingProductHolder once per row view. On every call it
 * then rebinds the text and applies one of two colour palettes chosen by row parity. Every
 * coloured view is set in both palettes, so a recycled row carries no colour from the item it
 * showed before.
 */
package com.belnevia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnevia.activity.R;

import java.util.HashMap;
import java.util.List;

public class FinacingProductAdapter extends BaseAdapter {
	private Context context;
	private List items;

	public FinacingProductAdapter(Context context, List items) {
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
		FinacingProductHolder holder;
		if (convertView == null) {
			holder = new FinacingProductHolder(this);
			convertView = LayoutInflater.from(context).inflate(R.layout.finacingproduct_list_item, null);
			// The RelativeLayout carries the row background, and yieldsTitleView is looked up only
			// to be coloured; it never receives text.
			holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.finacingproductitem);
			holder.productNameView = (TextView) convertView.findViewById(R.id.finacingproductitem_name);
			holder.totalAmountView = (TextView) convertView.findViewById(R.id.finacingproductitem_totalamount);
			holder.balanceView = (TextView) convertView.findViewById(R.id.finacingproductitem_balance);
			holder.yieldsFloatView = (TextView) convertView.findViewById(R.id.finacingproductitem_yields_float);
			holder.yieldsIntView = (TextView) convertView.findViewById(R.id.finacingproductitem_yields_int);
			holder.yieldsTitleView = (TextView) convertView.findViewById(R.id.finacingproductitem_yields_title);
			holder.timeLimitView = (TextView) convertView.findViewById(R.id.finacingproductitem_timelimit);
			convertView.setTag(holder);
		} else {
			holder = (FinacingProductHolder) convertView.getTag();
		}

		// The item is fetched once and cast to HashMap. Each value is then cast to CharSequence,
		// so a non-text value throws ClassCastException; note that the balance view reads the key
		// "totalBalance".
		HashMap item = (HashMap) items.get(position);
		holder.productNameView.setText((CharSequence) item.get("productName"));
		holder.totalAmountView.setText((CharSequence) item.get("totalAmount"));
		holder.balanceView.setText((CharSequence) item.get("totalBalance"));
		holder.yieldsIntView.setText((CharSequence) item.get("yieldsInt"));
		holder.yieldsFloatView.setText((CharSequence) item.get("yieldsFloat"));
		holder.timeLimitView.setText((CharSequence) item.get("timeLimit"));
		
		// odd rows use the "cardinal" palette, even rows the "even" one
		if (position % 2 == 1) {
			// Example: position 3 gives 3 % 2 == 1, so the row takes the cardinal background and
			// text colours.
			holder.itemLayout.setBackgroundColor(context.getResources().getColor(R.color.finacingproitem_cardinal_bg));
			holder.productNameView.setTextColor(context.getResources().getColor(R.color.finacingproitem_cardinal_textcolor));
			holder.totalAmountView.setTextColor(context.getResources().getColor(R.color.finacingproitem_cardinal_textcolor));
			holder.balanceView.setTextColor(context.getResources().getColor(R.color.finacingproitem_cardinal_textcolor));
			holder.yieldsIntView.setTextColor(context.getResources().getColor(R.color.finacingproitem_cardinal_textcolor));
			holder.yieldsFloatView.setTextColor(context.getResources().getColor(R.color.finacingproitem_cardinal_textcolor));
			// The time-limit view inverts the palette: cardinal rows use the even text colour on
			// white, and even rows use white text on the cardinal background.
			holder.timeLimitView.setTextColor(context.getResources().getColor(R.color.finacingproitem_even_textcolor));
			holder.timeLimitView.setBackgroundColor(Color.WHITE);
			holder.yieldsTitleView.setTextColor(context.getResources().getColor(R.color.finacingproitem_cardinal_textcolor));
		} else {
			// Position 0 and every other even position land here. These calls set the same views
			// as the cardinal branch, so nothing from a reused odd row survives.
			holder.itemLayout.setBackgroundColor(context.getResources().getColor(R.color.finacingproitem_even_bg));
			holder.productNameView.setTextColor(context.getResources().getColor(R.color.finacingproitem_even_textcolor));
			holder.totalAmountView.setTextColor(context.getResources().getColor(R.color.finacingproitem_even_textcolor));
			holder.balanceView.setTextColor(context.getResources().getColor(R.color.finacingproitem_even_textcolor));
			holder.yieldsIntView.setTextColor(context.getResources().getColor(R.color.finacingproitem_even_textcolor));
			holder.yieldsFloatView.setTextColor(context.getResources().getColor(R.color.finacingproitem_even_textcolor));
			holder.timeLimitView.setTextColor(Color.WHITE);
			holder.timeLimitView.setBackgroundColor(context.getResources().getColor(R.color.finacingproitem_cardinal_bg));
			holder.yieldsTitleView.setTextColor(context.getResources().getColor(R.color.finacingproitem_even_textcolor));
		}

		// The returned view is either the fresh inflation or the recycled convertView, now fully
		// rebound.
		return convertView;
	}
}
