/*
 * Handles a city choice on the payment screen. It records the city code and shows the city name,
 * then rebuilds villageList from communityList, keeping only the communities of that city. Finally
 * it clears the village, property company and community code, so no choice from the previous city
 * remains.
 */
package com.belnevia.activity;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.Map;

/**
 * 缴费城市选择监听器：选中城市后列出该城市的小区，并清空已选的小区和物业
 */
class CityPickListener implements AdapterView.OnItemClickListener {
	final PaymentActivity activity;

	CityPickListener(PaymentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.dismissDialog();
		Map city = (Map) activity.cityList.get(position);
		activity.cityCode = (String) city.get("city");
		activity.cityView.setText((String) city.get("cityDesc"));
		// A fresh list replaces villageList instead of clearing it in place.
		activity.villageList = new ArrayList();
		for (int i = 0; i < activity.communityList.size(); i++) {
			Map community = (Map) activity.communityList.get(i);
			// cityCode is the receiver of equals, so a community map without a city key simply
			// fails to match.
			if (activity.cityCode.equals(community.get("city"))) {
				activity.villageList.add(community);
			}
		}
		activity.villageView.setText("");
		activity.propertyCompanyView.setText("");
		activity.communityCode = "";
		activity.propertyName = "";
	}
}
