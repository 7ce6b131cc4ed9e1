/*
 * Opens AccountBookDetailActivity for a tapped transaction row and copies the row's ten fields
 * into Intent extras. It maps a list position back to pendingLogs or finishedLogs using the
 * adapter's section layout plus one leading row. Taps on that row and on both headers start
 * nothing.
 */
package com.belnevia.accountbook;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.belnevia.activity.AccountBookDetailActivity;

class AccountBookItemClickListener implements
		android.widget.AdapterView.OnItemClickListener {
	final AccountBookFragment fragment;

	AccountBookItemClickListener(AccountBookFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * With 2 pending logs: positions 0 and 1 return, 2 and 3 are pendingLogs 0 and 1, 4 (the
	 * success header) returns, and 5 is finishedLogs 0.
	 */
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Click positions are one higher than adapter positions because the list's refresh header
		// sits at 0.
		Intent intent = new Intent(fragment.context, AccountBookDetailActivity.class);
		String tradeDesc, acctDateDesc, acctDate, transStatDesc,
				transAmtDesc, ordId, sysSeqId, transType, state, transAmt;
		// 位置0为列表头部，位置1与"交易成功"分组标题不可点击
		if (position > 1 && position < fragment.pendingLogs.size() + 2) {
			tradeDesc = fragment.pendingLogs.get(position - 2).getTradeDesc();
			acctDateDesc = fragment.pendingLogs.get(position - 2).getAcctDateDesc();
			acctDate = fragment.pendingLogs.get(position - 2).getAcctDate();
			transStatDesc = fragment.pendingLogs.get(position - 2).getTransStatDesc();
			transAmtDesc = fragment.pendingLogs.get(position - 2).getTransAmtDesc();
			ordId = fragment.pendingLogs.get(position - 2).getOrdId();
			sysSeqId = fragment.pendingLogs.get(position - 2).getSysSeqId();
			transType = fragment.pendingLogs.get(position - 2).getTransType();
			state = fragment.pendingLogs.get(position - 2).getTransStat();
			transAmt = fragment.pendingLogs.get(position - 2).getTransAmt();
		} else {
			// Reached by positions 0 and 1 as well as by the success header at pendingLogs.size()
			// + 2; all three return without starting anything.
			if (position <= fragment.pendingLogs.size() + 2) {
				return;
			}
			// Finished rows come after the pending rows, the two headers and the leading list row,
			// hence the subtraction of 3.
			tradeDesc = fragment.finishedLogs.get(position - fragment.pendingLogs.size() - 3).getTradeDesc();
			acctDateDesc = fragment.finishedLogs.get(position - fragment.pendingLogs.size() - 3).getAcctDateDesc();
			acctDate = fragment.finishedLogs.get(position - fragment.pendingLogs.size() - 3).getAcctDate();
			transStatDesc = fragment.finishedLogs.get(position - fragment.pendingLogs.size() - 3).getTransStatDesc();
			transAmtDesc = fragment.finishedLogs.get(position - fragment.pendingLogs.size() - 3).getTransAmtDesc();
			ordId = fragment.finishedLogs.get(position - fragment.pendingLogs.size() - 3).getOrdId();
			sysSeqId = fragment.finishedLogs.get(position - fragment.pendingLogs.size() - 3).getSysSeqId();
			transType = fragment.finishedLogs.get(position - fragment.pendingLogs.size() - 3).getTransType();
			state = fragment.finishedLogs.get(position - fragment.pendingLogs.size() - 3).getTransStat();
			transAmt = fragment.finishedLogs.get(position - fragment.pendingLogs.size() - 3).getTransAmt();
		}
		// Extras are looked up by key, so any screen that reads them must use these same ten
		// strings.
		intent.putExtra("tradeDesc", tradeDesc);
		intent.putExtra("acctDateDesc", acctDateDesc);
		intent.putExtra("acctDate", acctDate);
		intent.putExtra("transStatDesc", transStatDesc);
		intent.putExtra("transAmtDesc", transAmtDesc);
		intent.putExtra("ordId", ordId);
		intent.putExtra("sysSeqId", sysSeqId);
		intent.putExtra("transType", transType);
		intent.putExtra("state", state);
		intent.putExtra("transAmt", transAmt);
		// The activity is started through the fragment, while the Intent itself was built with the
		// stored application context.
		fragment.startActivity(intent);
	}
}
