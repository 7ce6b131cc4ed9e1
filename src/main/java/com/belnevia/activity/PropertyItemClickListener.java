/*
 * Opens MyPropertyDetailsActivity for the tapped property, copying houseId, comAddr, comName and
 * houseAddr from that entry's map into the intent extras. The click position is used directly as
 * the propertyList index, so list rows must line up one-to-one with list entries.
 */
package com.belnevia.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import java.util.Map;

class PropertyItemClickListener implements OnItemClickListener {
	final MyPropertyActivity activity;

	PropertyItemClickListener(MyPropertyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(activity,
				MyPropertyDetailsActivity.class);
		// Each map value is cast to String, so a value of another type throws ClassCastException
		// here.
		intent.putExtra("houseId", (String) ((Map) activity.propertyList.get(position))
				.get("houseId"));
		intent.putExtra("comAddr", (String) ((Map) activity.propertyList.get(position))
				.get("comAddr"));
		intent.putExtra("comName", (String) ((Map) activity.propertyList.get(position))
				.get("comName"));
		intent.putExtra("houseAddr", (String) ((Map) activity.propertyList.get(position))
				.get("houseAddr"));
		activity.startActivity(intent);
	}
}
