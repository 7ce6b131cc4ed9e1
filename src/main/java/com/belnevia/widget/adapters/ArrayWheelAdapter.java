/*
 * Wraps a list as the rows of a scrolling wheel. The row count is the list size, and each getItem
 * call builds a new centred, single-line TextView that holds the item's String.valueOf text.
 */
package com.belnevia.widget.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import java.util.List;

/**
 * 滚轮的列表适配器，每项显示为一行文字
 */
public class ArrayWheelAdapter {

	private Context context;
	private List items;

	public ArrayWheelAdapter(Context context, List items) {
		this.context = context;
		this.items = items;
	}

	public int getItemsCount() {
		return items.size();
	}

	/** 第 index 项的文字，超出范围时为空行 */
	public TextView getItem(int index) {
		TextView textView = new TextView(context);
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		// Converts 8 dp to pixels with the screen density, e.g. 8 × 2.0 = 16 px; the int cast
		// truncates any fraction.
		int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
		textView.setPadding(0, padding, 0, padding);
		textView.setSingleLine(true);
		textView.setText(index >= 0 && index < items.size() ? String.valueOf(items.get(index)) : "");
		return textView;
	}
}
