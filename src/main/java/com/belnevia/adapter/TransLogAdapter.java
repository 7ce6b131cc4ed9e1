/*
 * Shows pay-history maps in the account book's transaction row layout. A recycled row keeps its
 * layout, and all four texts are overwritten on every bind, so no values from an earlier item
 * remain.
 */
package com.belnevia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnevia.activity.R;

import java.util.List;
import java.util.Map;

/**
 * 生活缴费记录列表：每个元素是含 tradeDesc、acctDateDesc、transAmtDesc、transStatDesc 的 Map，
 * 行沿用账本的交易行
 */
public class TransLogAdapter extends BaseAdapter {
	private Context context;
	private List items;

	public TransLogAdapter(Context context, List items) {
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
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.fragement_account_book_item, null);
		}
		// Each value is cast to String. A missing key gives null, which the TextView shows as
		// empty text. The id returned for each row is just its position.
		Map log = (Map) items.get(position);
		// 缴费简介、缴费时间、金额、订单状态
		((TextView) convertView.findViewById(R.id.accountBookTextViewType))
				.setText((String) log.get("tradeDesc"));
		((TextView) convertView.findViewById(R.id.accountBookTextViewTime))
				.setText((String) log.get("acctDateDesc"));
		((TextView) convertView.findViewById(R.id.accountBookTextViewNum))
				.setText((String) log.get("transAmtDesc"));
		((TextView) convertView.findViewById(R.id.accountBookTextViewState))
				.setText((String) log.get("transStatDesc"));
		return convertView;
	}
}
