/*
 * Handles a tap in the bill-item list. It closes the dialog, then copies the chosen item's
 * billDesc into the payment screen's bill name, its bill code and the bill view.
 */
package com.belnevia.activity;

import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

/**
 * 缴费项目选择监听器
 */
class BillPickListener implements AdapterView.OnItemClickListener {
	final PaymentActivity activity;

	BillPickListener(PaymentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.dismissDialog();
		// 项目列表只带 billDesc，它同时作为费用名称和提交的费用编码
		String billDesc = (String) ((Map) activity.billList.get(position)).get("billDesc");
		activity.billName = billDesc;
		activity.billCode = billDesc;
		activity.billView.setText(billDesc);
	}
}
