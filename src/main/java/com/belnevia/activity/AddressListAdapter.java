/*
 * Builds the rows of the address list from the activity's addressList, where each entry is a map
 * holding usrAddrSeq, name, phone, address and isDefault. Each button on a row carries that row's
 * usrAddrSeq as its tag. The single onClick routes by view id: set-default and delete call back
 * into the list activity, and edit opens the add screen in edit mode.
 */
package com.belnevia.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Map;

/**
 * 收货地址列表适配器：每行显示收货人、手机号和地址，可设为默认、编辑、删除
 */
class AddressListAdapter extends BaseAdapter implements View.OnClickListener {
	final CommodityAddressListActivity activity;

	AddressListAdapter(CommodityAddressListActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return activity.addressList.size();
	}

	@Override
	public Object getItem(int position) {
		return activity.addressList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = View.inflate(activity, R.layout.commodity_address_item, null);
		TextView nameText = (TextView) view.findViewById(R.id.commodityName);
		TextView phoneText = (TextView) view.findViewById(R.id.commodityTelphone);
		TextView addressText = (TextView) view.findViewById(R.id.commodityAddress);
		TextView defaultText = (TextView) view.findViewById(R.id.commodityDefault);
		TextView editText = (TextView) view.findViewById(R.id.commodityEdit);
		TextView deleteText = (TextView) view.findViewById(R.id.commodityDelete);

		// The map at this position supplies every text on the row, and its usrAddrSeq becomes the
		// tag of each button.
		Map address = (Map) activity.addressList.get(position);
		String seq = (String) address.get("usrAddrSeq");
		nameText.setText((String) address.get("name"));
		phoneText.setText((String) address.get("phone"));
		addressText.setText((String) address.get("address"));
		// 默认地址只显示标记，其他地址可设为默认
		if ("Y".equals(address.get("isDefault"))) {
			defaultText.setText("默认地址");
		} else {
			defaultText.setText("设为默认");
			// Only non-default rows get a tag and listener on this label, so tapping "默认地址" does
			// nothing.
			defaultText.setTag(seq);
			defaultText.setOnClickListener(this);
		}
		// 按钮的 tag 是该行地址的序号
		editText.setTag(seq);
		editText.setOnClickListener(this);
		deleteText.setTag(seq);
		deleteText.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// This is the usrAddrSeq that getView set on the tapped button's row.
		String seq = (String) v.getTag();
		switch (v.getId()) {
		case R.id.commodityDefault:
			activity.setDefaultAddress(seq);
			break;
		case R.id.commodityEdit:
			// 修改后回到列表时 onResume 重新查询
			Intent intent = new Intent(activity, CommodityAddressAddActivity.class);
			// The add screen receives isEdit true plus the row's usrAddrSeq, in place of the blank
			// form used for a new address.
			intent.putExtra("isEdit", true);
			intent.putExtra("usrAddrSeq", seq);
			activity.startActivity(intent);
			break;
		case R.id.commodityDelete:
			activity.deleteAddress(seq);
			break;
		}
	}
}
