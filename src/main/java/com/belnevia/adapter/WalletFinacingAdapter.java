/*
 * Shows wallet financing products from a list of FinacingItem objects, each row with amount, name,
 * time limit, yield, a progress area and a countdown timer. getView inflates and tags a
 * WalletFinacingHolder once per row view. It then rebinds the texts, picks the background by row
 * parity and switches the layout by status code. It restarts the TimerTextView only when the timer
 * is stopped or now serves a different item, tracked through the timer's tag.
 */
package com.belnevia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnevia.activity.R;
import com.belnevia.model.FinacingItem;
import com.belnevia.view.MyProgressBar;
import com.belnevia.view.TimerTextView;

import java.util.List;

public class WalletFinacingAdapter extends BaseAdapter {
	private Context context;
	private List items;

	public WalletFinacingAdapter(Context context, List items) {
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
		WalletFinacingHolder holder;
		if (convertView == null) {
			holder = new WalletFinacingHolder(this);
			convertView = LayoutInflater.from(context).inflate(R.layout.wallet_finacing_list_item, null);
			holder.amountView = (TextView) convertView.findViewById(R.id.wallet_finacinglistitem_amount);
			holder.leftOfView = (TextView) convertView.findViewById(R.id.wallet_finacinglistitem_leftof);
			holder.progressBar = (MyProgressBar) convertView.findViewById(R.id.wallet_finacinglistitem_progressbar);
			holder.productNameView = (TextView) convertView.findViewById(R.id.wallet_finacinglistitem_proname);
			holder.successIcon = (ImageView) convertView.findViewById(R.id.wallet_finacinglistitem_success);
			holder.timeLimitView = (TextView) convertView.findViewById(R.id.wallet_finacinglistitem_timelimit);
			holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.wallet_finacing_listitem_Linear);
			holder.yieldView = (TextView) convertView.findViewById(R.id.wallet_finacinglistitem_yield);
			holder.descriptionTimer = (TimerTextView) convertView.findViewById(R.id.wallet_finacinglistitem_descrip);
			holder.waitingBuyLayout = (LinearLayout) convertView.findViewById(R.id.wallet_finacinglistitem_waitingBuyLinear);
			holder.buyButton = (TextView) convertView.findViewById(R.id.wallet_finacinglistitem_buyBt);
			holder.totalPlusAmountView = (TextView) convertView.findViewById(R.id.wallet_finacinglistitem_totalPlusAmtDesc);
			convertView.setTag(holder);
		} else {
			holder = (WalletFinacingHolder) convertView.getTag();
		}
		
		// Example: positions 0 and 2 take the even background, and positions 1 and 3 the cardinal
		// one.
		if(position %2 == 0) {
			holder.itemLayout.setBackgroundColor(context.getResources().getColor(R.color.walletfinacingitem_even_bg));
		} else {
			holder.itemLayout.setBackgroundColor(context.getResources().getColor(R.color.walletfinacingitem_cardinal_bg));
		}
		holder.amountView.setText(((FinacingItem) items.get(position)).getProfitAmt());
		holder.productNameView.setText(((FinacingItem) items.get(position)).getProductName() +"  "+ ((FinacingItem) items.get(position)).getShortName());
		holder.timeLimitView.setText(((FinacingItem) items.get(position)).getTimeLimit());
		holder.yieldView.setText(((FinacingItem) items.get(position)).getUsrProfitRate());
		// Status "S" and "I" both show the progress and purchase area and the timer but differ in
		// buy button color.
		if ("S".equals(((FinacingItem) items.get(position)).getStatus())) {
			holder.successIcon.setVisibility(View.GONE);
			holder.waitingBuyLayout.setVisibility(View.VISIBLE);
			// The progress bar is refreshed after taking this item's progress. The total line is
			// cleared because a reused row may have shown a closed item's total.
			holder.progressBar.setProgress(((FinacingItem) items.get(position)).getProgress());
			holder.progressBar.refresh();
			holder.leftOfView.setText(((FinacingItem) items.get(position)).getSurplusDesc());
			holder.buyButton.setBackgroundColor(context.getResources().getColor(R.color.bt_color));
			holder.totalPlusAmountView.setText("");
			holder.descriptionTimer.setVisibility(View.VISIBLE);
		}
		
		if ("I".equals(((FinacingItem) items.get(position)).getStatus())) {
			holder.successIcon.setVisibility(View.GONE);
			holder.waitingBuyLayout.setVisibility(View.VISIBLE);
			holder.progressBar.setProgress(((FinacingItem) items.get(position)).getProgress());
			holder.progressBar.refresh();
			holder.leftOfView.setText(((FinacingItem) items.get(position)).getSurplusDesc());
			holder.buyButton.setBackgroundColor(context.getResources().getColor(R.color.walletfinacingitem_buy_enable));
			holder.totalPlusAmountView.setText("");
			holder.descriptionTimer.setVisibility(View.VISIBLE);
		} else if ("C".equals(((FinacingItem) items.get(position)).getStatus())) {
			// A closed item shows the success icon and hides the purchase area and timer. The
			// total line reads "purchase ended" followed by the cumulative investment description.
			holder.successIcon.setVisibility(View.VISIBLE);
			holder.waitingBuyLayout.setVisibility(View.GONE);
			holder.totalPlusAmountView.setText("购买已结束              累计投资:"+((FinacingItem) items.get(position)).getTotalPlusAmtDesc());
			holder.descriptionTimer.setVisibility(View.GONE);
		}
		
		// the countdown is a colon-separated string; its first four parts feed the timer, which a
		// reused row restarts for its new item
		if (!holder.descriptionTimer.isRunning() || holder.descriptionTimer.getTag() != items.get(position)) {
			// Tagging with the item means a later rebind of the same object, while the timer runs,
			// skips this block. The != compares references, so an equal but distinct item still
			// restarts the timer.
			holder.descriptionTimer.setTag(items.get(position));
			String serverTimeStr = ((FinacingItem) items.get(position)).getTime();
			// A null or empty time string leaves the timer tagged but neither given times nor
			// started.
			if (serverTimeStr != null && serverTimeStr.length() > 0) {
				String[] serverTimeArray = serverTimeStr.split(":");
				// Example: "1:2:30:5" passes 1, 2, 30 and 5; any parts after the fourth are
				// ignored.
				if (serverTimeArray.length >= 4) {
					// Each part must parse as a long or Long.parseLong throws NumberFormatException;
					// a part like "05" parses as 5.
					holder.descriptionTimer.setTimes(Long.parseLong(serverTimeArray[0]),
							Long.parseLong(serverTimeArray[1]), Long.parseLong(serverTimeArray[2]),
							Long.parseLong(serverTimeArray[3]));
				}
				// run() is reached even when fewer than four parts were found, starting the timer
				// with whatever times it already held.
				holder.descriptionTimer.run();
			}
		}

		return convertView;
	}
}
