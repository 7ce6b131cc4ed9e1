/*
 * Lists change-account transactions straight from AccountRestDetailActivity.records, so the count,
 * the items and the rows reflect that list as it is at each call. Each row is a map whose
 * transDesc, acctDate, transAmt and avlBal values fill four TextViews.
 */
package com.belnevia.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Map;

/**
 * 零钱交易记录列表适配器
 */
class TransRecordAdapter extends BaseAdapter {
	final AccountRestDetailActivity activity;

	TransRecordAdapter(AccountRestDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return activity.records.size();
	}

	@Override
	public Object getItem(int position) {
		return activity.records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call; convertView is not reused.
		View view = View.inflate(activity, R.layout.activity_account_rest_detail_item, null);
		TextView descText = (TextView) view.findViewById(R.id.accountRestDetailItemTextViewDesc);
		TextView dateText = (TextView) view.findViewById(R.id.accountRestDetailItemTextViewDate);
		TextView amountText = (TextView) view.findViewById(R.id.accountRestDetailItemTextViewAmount);
		TextView balanceText = (TextView) view.findViewById(R.id.accountRestDetailItemTextViewBalance);

		Map record = (Map) activity.records.get(position);
		// 交易描述
		descText.setText((String) record.get("transDesc"));
		// 记账日期
		dateText.setText((String) record.get("acctDate"));
		// 交易金额
		amountText.setText((String) record.get("transAmt"));
		// 交易后可用余额
		balanceText.setText("余额：" + record.get("avlBal"));
		return view;
	}
}
