/*
 * Shows each entry of the activity's propertyList as one text row, joining the map's comAddr,
 * comName and houseAddr strings with no separator. getItem and getItemId return fixed
 * placeholders, and a new view is inflated for every row.
 */
package com.belnevia.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnevia.R;

import java.util.Map;

class MyPropertyAdapter extends BaseAdapter {
	final MyPropertyActivity activity;

	MyPropertyAdapter(MyPropertyActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return activity.propertyList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = View.inflate(activity, R.layout.activity_myproperty_item,
				null);
		TextView textViewInfoItem = (TextView) view
				.findViewById(R.id.myPropertyTextViewInfoItem);
		String comAddr = (String) ((Map) activity.propertyList.get(position)).get("comAddr");
		String comName = (String) ((Map) activity.propertyList.get(position)).get("comName");
		// A missing key yields null, which string concatenation renders as the text "null" in the
		// row.
		String houseAddr = (String) ((Map) activity.propertyList.get(position)).get("houseAddr");
		textViewInfoItem.setText(comAddr + comName + houseAddr);
		return view;
	}
}
