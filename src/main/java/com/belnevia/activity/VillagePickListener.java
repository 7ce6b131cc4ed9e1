/*
 * Handles a tap in the community picker. It closes the dialog, then takes the community at the
 * tapped position of activity.villageList and copies its code and property company into the
 * activity. It also shows the community's description and the company name.
 */
package com.belnevia.activity;

import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

/**
 * 缴费小区选择监听器：选中小区即确定其物业公司
 */
class VillagePickListener implements AdapterView.OnItemClickListener {
	final PaymentActivity activity;

	VillagePickListener(PaymentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.dismissDialog();
		Map community = (Map) activity.villageList.get(position);
		activity.communityCode = (String) community.get("community");
		activity.propertyName = (String) community.get("propertyCompany");
		activity.villageView.setText((String) community.get("communityDesc"));
		activity.propertyCompanyView.setText(activity.propertyName);
	}
}
