/*
 * Renders AccountBookFragment's transactions as two sections: a pending header and pending rows,
 * then a success header and finished rows. It keeps no data of its own. getCount and getView read
 * the fragment's pendingLogs, finishedLogs and tabFilter on every call, so the fragment must call
 * notifyDataSetChanged after changing any of them. AccountBookItemClickListener uses the same
 * position layout, shifted by one.
 */
package com.belnevia.accountbook;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnevia.activity.R;

class AccountBookAdapter extends BaseAdapter {
	final AccountBookFragment fragment;

	AccountBookAdapter(AccountBookFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Adds one row per group header. With 2 pending and 3 finished logs the count is 2 + 3 + 2 =
	 * 7. The pending-only tab (tabFilter 1) gives 2 + 1 = 3, which leaves out the success header
	 * and every finished row.
	 */
	public int getCount() {
		if (fragment.tabFilter != 1) {
			return fragment.pendingLogs.size() + fragment.finishedLogs.size() + 2;
		} else {
			return fragment.pendingLogs.size() + 1;
		}
	}
    
	/**
	 * getItem and getItemId return fixed placeholders, so callers map positions to the fragment's
	 * lists themselves.
	 */
	public Object getItem(int position){
		return null;
	}
    
	public long getItemId(int position){
		return 0;
	}
    
	/**
	 * Chooses the section by comparing position with pendingLogs.size(). With 2 pending and 3
	 * finished logs, position 0 is the pending header, 1 and 2 are pendingLogs 0 and 1, 3 is the
	 * success header, and 4 to 6 are finishedLogs 0 to 2. Each call inflates a new view and does
	 * not consult convertView.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View contentView = null;
		//进行中的状态
		if (position < fragment.pendingLogs.size() + 1) {
			if (position == 0) {
				contentView = View.inflate(fragment.context,
						R.layout.fragment_account_book_item2,
						null);
				TextView header = (TextView) contentView
						.findViewById(R.id.accountBookTextViewToast);
				header.setText("等待付款");
			} else {
				contentView = View.inflate(fragment.context,
						R.layout.fragement_account_book_item,
						null);
				ImageView icon = (ImageView) contentView
						.findViewById(R.id.accountBookImageViewIcon);
				TextView type = (TextView) contentView
						.findViewById(R.id.accountBookTextViewType);
				TextView time = (TextView) contentView
						.findViewById(R.id.accountBookTextViewTime);
				TextView num = (TextView) contentView
						.findViewById(R.id.accountBookTextViewNum);
				TextView state = (TextView) contentView
						.findViewById(R.id.accountBookTextViewState);
				//交易图标
				String transType = fragment.pendingLogs.get(position - 1)
						.getTransType();
				// Picks the icon by transaction type code; a code not listed, including an empty
				// one, gets no icon background set here.
				if (transType.equals("09")) {
					icon.setBackgroundResource(R.drawable.wallet_icon06);
				} else if (transType.equals("06")) {
					icon.setBackgroundResource(R.drawable.wallet_icon05);
				} else if (transType.equals("05")) {
					icon.setBackgroundResource(R.drawable.wallet_icon08);
				} else if (transType.equals("02")) {
					icon.setBackgroundResource(R.drawable.wallet_icon01);
				} else if (transType.equals("04")) {
					icon.setBackgroundResource(R.drawable.wallet_icon04);
				} else if (transType.equals("07")) {
					icon.setBackgroundResource(R.drawable.wallet_icon02);
				} else if (transType.equals("08")) {
					icon.setBackgroundResource(R.drawable.wallet_icon03);
				} else if (transType.equals("10")) {
					icon.setBackgroundResource(R.drawable.wallet_icon07);
				}
				type.setText(fragment.pendingLogs.get(position - 1).getTradeDesc());
				time.setText(fragment.pendingLogs.get(position - 1).getAcctDateDesc());
				num.setText(fragment.pendingLogs.get(position - 1).getTransAmtDesc());
				state.setText(fragment.pendingLogs.get(position - 1).getTransStatDesc());
			}
		} else if (position == fragment.pendingLogs.size() + 1) {
			// The success header sits at pendingLogs.size() + 1, so with no pending logs it comes
			// right after the pending header, at position 1.
			contentView = View.inflate(fragment.context,R.layout.fragment_account_book_item2,null);
			TextView header = (TextView) contentView.findViewById(R.id.accountBookTextViewToast);
			header.setText("交易成功");
		} else {
			//成功的状态
			contentView = View.inflate(fragment.context, R.layout.fragement_account_book_item, null);
			// Finished rows start two past the pending rows, one for each header, hence position -
			// pendingLogs.size() - 2; with 2 pending logs, position 4 reads finishedLogs 0.
			ImageView icon = (ImageView) contentView.findViewById(R.id.accountBookImageViewIcon);
			TextView type = (TextView) contentView.findViewById(R.id.accountBookTextViewType);
			TextView time = (TextView) contentView.findViewById(R.id.accountBookTextViewTime);
			TextView num = (TextView) contentView.findViewById(R.id.accountBookTextViewNum);
			TextView state = (TextView) contentView.findViewById(R.id.accountBookTextViewState);
			//交易图标
			String transType = fragment.finishedLogs.get(position - fragment.pendingLogs.size() - 2).getTransType();
			// Same type-to-icon chain as the pending branch; edit both together so the two
			// sections match.
			if (transType.equals("09")) {
				icon.setBackgroundResource(R.drawable.wallet_icon06);
			} else if (transType.equals("06")) {
				icon.setBackgroundResource(R.drawable.wallet_icon05);
			} else if (transType.equals("05")) {
				icon.setBackgroundResource(R.drawable.wallet_icon08);
			} else if (transType.equals("02")) {
				icon.setBackgroundResource(R.drawable.wallet_icon01);
			} else if (transType.equals("04")) {
				icon.setBackgroundResource(R.drawable.wallet_icon04);
			} else if (transType.equals("07")) {
				icon.setBackgroundResource(R.drawable.wallet_icon02);
			} else if (transType.equals("08")) {
				icon.setBackgroundResource(R.drawable.wallet_icon03);
			} else if (transType.equals("10")) {
				icon.setBackgroundResource(R.drawable.wallet_icon07);
			}
			type.setText(fragment.finishedLogs.get(position - fragment.pendingLogs.size() - 2).getTradeDesc() );
			time.setText(fragment.finishedLogs.get(position - fragment.pendingLogs.size() - 2).getAcctDateDesc());
			num.setText(fragment.finishedLogs.get(position - fragment.pendingLogs.size() - 2).getTransAmtDesc());
			state.setText(fragment.finishedLogs.get(position - fragment.pendingLogs.size() - 2).getTransStatDesc());
		}
		return contentView;
	}
}
