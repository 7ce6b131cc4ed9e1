/*
 * Binds each red-packet map to a row showing issuer, wish, start date and time, and a countdown
 * built from the map's second value. getView reuses a recycled row and looks up every view by id
 * on each call. Count, item and id come straight from the list, and the id is the position.
 */
package com.belnevia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnevia.activity.R;

import java.util.List;
import java.util.Map;

/**
 * 红包列表：每个元素是含 issuerName、wishContent、expBeginDate、expBeginTime 和倒计时秒数
 * second 的 Map；列表每秒减少 second 并刷新，倒计时到 0 即可领取
 */
public class RedpacketsAdapter extends BaseAdapter {
	private Context context;
	private List items;

	public RedpacketsAdapter(Context context, List items) {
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
		// 每秒都会刷新，复用已有的行
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.redpackets_list_item, null);
		}
		Map redPacket = (Map) items.get(position);
		((TextView) convertView.findViewById(R.id.redpackets_item_issuer))
				.setText((String) redPacket.get("issuerName"));
		((TextView) convertView.findViewById(R.id.redpackets_item_wish))
				.setText((String) redPacket.get("wishContent"));
		((TextView) convertView.findViewById(R.id.redpackets_item_begin)).setText("开抢时间："
				+ redPacket.get("expBeginDate") + " " + redPacket.get("expBeginTime"));

		long second;
		try {
			// second is read as a string, so a missing, null or non-numeric value parses as 0 and
			// the row shows the claim-now text.
			second = Long.parseLong((String) redPacket.get("second"));
		} catch (NumberFormatException e) {
			second = 0;
		}
		TextView countdownText = (TextView) convertView.findViewById(R.id.redpackets_item_countdown);
		if (second > 0) {
			// Splits seconds into hours, minutes and seconds. For 3725: 3725/3600 = 1,
			// 3725%3600/60 = 2 and 3725%60 = 5, giving 01:02:05. Hours are not capped at 24.
			countdownText.setText(String.format("%02d:%02d:%02d后开抢", second / 3600,
					second % 3600 / 60, second % 60));
		} else {
			countdownText.setText("立即领取");
		}
		return convertView;
	}
}
