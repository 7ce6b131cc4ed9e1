package com.belnevia.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnevia.view.MyProgressBar;
import com.belnevia.view.TimerTextView;

/**
 * Holds the twelve views of one wallet financing row so getView binds a recycled row without
 * lookups. The timer view keeps its running state across rebinds to the same item.
 */
final class WalletFinacingHolder {
	final WalletFinacingAdapter adapter;
	public TextView amountView;
	public TextView productNameView;
	public TextView timeLimitView;
	public TimerTextView descriptionTimer;
	public TextView leftOfView;
	public ImageView successIcon;
	public MyProgressBar progressBar;
	public RelativeLayout itemLayout;
	public TextView yieldView;
	public LinearLayout waitingBuyLayout;
	public TextView buyButton;
	public TextView totalPlusAmountView;

	WalletFinacingHolder(WalletFinacingAdapter adapter) {
		this.adapter = adapter;
	}
}
