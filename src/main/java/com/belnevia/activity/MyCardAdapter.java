/*
 * Lists the activity's bank cards followed by one extra "add card" row. Each card row shows a logo
 * chosen by the card's bank code. It also shows the text before the first "(" of the card info
 * and, prefixed with "尾号", the text inside the parentheses. A new view is inflated on every call,
 * and convertView is not reused.
 */
package com.belnevia.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnevia.R;
import com.belnevia.data.BankCardInfo;

class MyCardAdapter extends BaseAdapter {
	final MyCardActivity activity;

	MyCardAdapter(MyCardActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// The extra 1 is the trailing add-card row, so an empty card list still produces one row.
		return activity.cardList.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Returns null here and 0 from getItemId for every position, so callers must read cardList
		// directly.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		// Positions 0 to size-1 are cards; position size is the add-card row.
		if (position < activity.cardList.size()) {
			view = View.inflate(activity, R.layout.activity_mycard_item,
					null);
			ImageView imageViewBankItem = (ImageView) view
					.findViewById(R.id.myCardImageViewBankItem);
			TextView textViewBankNameItem = (TextView) view
					.findViewById(R.id.myCardTextViewBankNameItem);
			TextView textViewUserInfoItem = (TextView) view
					.findViewById(R.id.myCardTextViewUserInfoItem);
			// bankCode is compared with equals, so it must be non-null. Each recognised code
			// selects a drawable whose name embeds the same code.
			String bankCode = ((BankCardInfo) activity.cardList.get(position)).getBankCode();
			if (bankCode.equals("01020000")) {
				imageViewBankItem
						.setImageResource(R.drawable.logo01020000bank);
				imageViewBankItem.setVisibility(View.VISIBLE);
			} else if (bankCode.equals("01030000")) {
				imageViewBankItem
						.setImageResource(R.drawable.logo01030000bank);
				imageViewBankItem.setVisibility(View.VISIBLE);
			} else if (bankCode.equals("01040000")) {
				imageViewBankItem
						.setImageResource(R.drawable.logo01040000bank);
				imageViewBankItem.setVisibility(View.VISIBLE);
			} else if (bankCode.equals("01050000")) {
				imageViewBankItem
						.setImageResource(R.drawable.logo01050000bank);
				imageViewBankItem.setVisibility(View.VISIBLE);
			} else if (bankCode.equals("03010000")) {
				imageViewBankItem
						.setImageResource(R.drawable.logo03010000bank);
				imageViewBankItem.setVisibility(View.VISIBLE);
			} else if (bankCode.equals("03020000")) {
				imageViewBankItem
						.setImageResource(R.drawable.logo03020000bank);
				imageViewBankItem.setVisibility(View.VISIBLE);
			} else if (bankCode.equals("03030000")) {
				imageViewBankItem
						.setImageResource(R.drawable.logo03030000bank);
				imageViewBankItem.setVisibility(View.VISIBLE);
			} else if (bankCode.equals("03040000")) {
				imageViewBankItem
						.setImageResource(R.drawable.logo03040000bank);
				imageViewBankItem.setVisibility(View.VISIBLE);
			} else if (bankCode.equals("03080000")) {
				imageViewBankItem
						.setImageResource(R.drawable.logo03080000bank);
				imageViewBankItem.setVisibility(View.VISIBLE);
			} else if (bankCode.equals("03090000")) {
				imageViewBankItem
						.setImageResource(R.drawable.logo03090000bank);
				imageViewBankItem.setVisibility(View.VISIBLE);
			} else if (bankCode.equals("03100000")) {
				imageViewBankItem
						.setImageResource(R.drawable.logo03100000bank);
				imageViewBankItem.setVisibility(View.VISIBLE);
			} else if (bankCode.equals("03130011")) {
				imageViewBankItem
						.setImageResource(R.drawable.logo03130011bank);
				imageViewBankItem.setVisibility(View.VISIBLE);
			} else if (bankCode.equals("03134402")) {
				imageViewBankItem
						.setImageResource(R.drawable.logo03134402bank);
				imageViewBankItem.setVisibility(View.VISIBLE);
			} else if (bankCode.equals("04020031")) {
				imageViewBankItem
						.setImageResource(R.drawable.logo04020031bank);
				imageViewBankItem.setVisibility(View.VISIBLE);
			} else if (bankCode.equals("04030000")) {
				imageViewBankItem
						.setImageResource(R.drawable.logo04030000bank);
				imageViewBankItem.setVisibility(View.VISIBLE);
			} else if (bankCode.equals("03050000")) {
				imageViewBankItem
						.setImageResource(R.drawable.logo03050000bank);
				imageViewBankItem.setVisibility(View.VISIBLE);
			} else if (bankCode.equals("03130031")) {
				imageViewBankItem
						.setImageResource(R.drawable.logo03130031bank);
				imageViewBankItem.setVisibility(View.VISIBLE);
			} else {
				imageViewBankItem.setVisibility(View.GONE);
			}
			// cardInfo must contain "(" and end with one closing character. For example,
			// "Bank(1234)" has "(" at 4, giving name "Bank" from subSequence(0, 4) and "尾号1234"
			// from subSequence(5, 9).
			String cardInfo = ((BankCardInfo) activity.cardList.get(position)).getCardInfo();
			textViewBankNameItem.setText(cardInfo.subSequence(0,
					cardInfo.indexOf("(")));
			textViewUserInfoItem
					.setText("尾号"
							+ cardInfo
									.subSequence(cardInfo.indexOf("(") + 1,
											cardInfo.length() - 1));
		} else {
			// The last row is a fixed layout with no data bound to it.
			view = View.inflate(activity,
					R.layout.activity_mycard_addcard_item, null);
		}
		return view;
	}
}
