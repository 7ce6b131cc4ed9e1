/*
 * Feeds a picker list on PaymentActivity from a list of maps, showing one text value per row. The
 * type field chooses which map key that value comes from. getCount treats a null list as empty,
 * and getView writes the chosen value into a single TextView.
 */
package com.belnevia.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * 生活缴费选择框的列表适配器：type 0 显示缴费项目，1 显示城市，2 显示小区；行由 context 生成
 */
class PickerAdapter extends BaseAdapter {
	private Context context;
	private List items;
	private int type;

	PickerAdapter(PaymentActivity activity, Context context, List items, int type) {
		this.context = context;
		this.items = items;
		this.type = type;
	}

	@Override
	public int getCount() {
		// 列表还未查询回来时为 null
		return items == null ? 0 : items.size();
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
		if (convertView == null) {
			// convertView is reused when the list passes one back, so only the row text is reset
			// for each position.
			convertView = LayoutInflater.from(context).inflate(R.layout.exchangepaymethodlist_item, null);
		}
		String key;
		// Any type other than 0 or 1 falls through to communityDesc. For example, with type 1 a
		// row map holding cityDesc shows that value.
		if (type == 0) {
			key = "billDesc";
		} else if (type == 1) {
			key = "cityDesc";
		} else {
			key = "communityDesc";
		}
		((TextView) convertView.findViewById(R.id.exchangedpaymethod_item))
				.setText((String) ((Map) items.get(position)).get(key));
		return convertView;
	}
}
