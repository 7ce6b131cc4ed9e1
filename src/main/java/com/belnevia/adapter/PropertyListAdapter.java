/*
 * Shows property bills from a list of PropertyItem objects, one row per bill with house address,
 * bill amount, merchant name and address, bill scope, owner and fee type. getView tags each newly
 * inflated row with a PropertyHolder for reuse and fills the texts from the item's getters. It
 * then uses the bill status code to pick a label, its background and whether the pay button shows.
 */
package com.belnevia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnevia.activity.R;
import com.belnevia.model.PropertyItem;

import java.util.List;

public class PropertyListAdapter extends BaseAdapter {
	private Context context;
	private List items;

	public PropertyListAdapter(Context context,List items) {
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
		PropertyHolder holder;

		// Only a fresh inflation searches the row for its nine views; the holder supplies them on
		// later calls.
		if (convertView == null) {
			holder = new PropertyHolder(this);
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.property_list_item, null);
			holder.addressView = (TextView) convertView
					.findViewById(R.id.propertylist_TextViewAddress);
			holder.amountView = (TextView) convertView
					.findViewById(R.id.propertylist_ItemTextViewAmount);
			holder.companyAddressView = (TextView) convertView
					.findViewById(R.id.propertylist_TextViewCompanyAddress);
			holder.dateView = (TextView) convertView
					.findViewById(R.id.propertylist_ItemTextViewDate);
			holder.ownerView = (TextView) convertView
					.findViewById(R.id.propertylist_TextViewOHouseholder);
			holder.manageCompanyView = (TextView) convertView
					.findViewById(R.id.propertylist_TextViewManagecompany);
			holder.productNameView = (TextView) convertView
					.findViewById(R.id.propertylist_TextViewProductName);
			holder.typeView = (TextView) convertView
					.findViewById(R.id.propertylist_TextViewType);
			holder.payButtonView = (TextView) convertView
					.findViewById(R.id.propertylist_TextViewPayBt);

			convertView.setTag(holder);
		} else {

			holder = (PropertyHolder) convertView.getTag();
		}

		// Each setter re-fetches and casts the list item, so every element must be a PropertyItem
		// or the cast throws ClassCastException.
		holder.addressView.setText(((PropertyItem) items.get(position))
				.getHouseAddr());

		holder.amountView.setText(((PropertyItem) items.get(position)).getBillAmt());

		holder.companyAddressView
				.setText(((PropertyItem) items.get(position)).getMerAddr());

		holder.dateView.setText(((PropertyItem) items.get(position)).getBillScope());

		holder.ownerView.setText(((PropertyItem) items.get(position)).getOwnerName());

		holder.manageCompanyView.setText(((PropertyItem) items.get(position))
				.getMerName());

		holder.productNameView.setText(((PropertyItem) items.get(position))
				.getFeeTypeDesc());

		// Statuses "I" and "P" both show the awaiting-payment label with tag1 and a visible pay
		// button. "S" and "O" both show the paid label with tag2 and hide the button. "C" shows
		// the closed label with tag2 and no button. Calling equals on the literal also copes with
		// a null status without throwing.
		if ("I".equals(((PropertyItem) items.get(position)).getBillStat())) {
			holder.typeView.setText("待支付");
			holder.payButtonView.setVisibility(View.VISIBLE);
			holder.typeView.setBackgroundResource(R.drawable.tag1);
		} else if ("S".equals(((PropertyItem) items.get(position))
				.getBillStat())) {
			holder.typeView.setText("已支付");
			holder.payButtonView.setVisibility(View.GONE);
			holder.typeView.setBackgroundResource(R.drawable.tag2);
		} else if ("O".equals(((PropertyItem) items.get(position))
				.getBillStat())) {
			holder.typeView.setText("已支付");
			holder.payButtonView.setVisibility(View.GONE);
			holder.typeView.setBackgroundResource(R.drawable.tag2);
		} else if ("P".equals(((PropertyItem) items.get(position))
				.getBillStat())) {
			holder.typeView.setText("待支付");
			holder.payButtonView.setVisibility(View.VISIBLE);
			holder.typeView.setBackgroundResource(R.drawable.tag1);
		} else if ("C".equals(((PropertyItem) items.get(position))
				.getBillStat())) {
			holder.typeView.setText("已关闭");
			holder.payButtonView.setVisibility(View.GONE);
			holder.typeView.setBackgroundResource(R.drawable.tag2);
		}

		// When the status matches none of the five codes, including null, the label, its
		// background and the button are left unchanged, so a recycled row keeps what its previous
		// item set.
		return convertView;
	}
}
