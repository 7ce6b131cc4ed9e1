/*
 * Vertical picker that shows visibleItems rows from an ArrayWheelAdapter, with the current item in
 * the middle, and rebuilds its child views on every change. Drags move the selection by whole row
 * heights and taps pick the touched row. changeCurrent clamps the index and notifies the listeners
 * only when it really changes.
 */
package com.belnevia.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnevia.widget.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚轮选择器：上下拖动或点击一行选中，当前项显示在中间
 */
public class WheelView extends LinearLayout {

	private ArrayWheelAdapter adapter;
	private int visibleItems = 5;
	private int currentItem;
	private List changingListeners = new ArrayList();
	/** 上次换项时手指的纵坐标 */
	private float lastY;
	/** 本次触摸是否拖动过 */
	private boolean moved;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/** 设置适配器，当前项回到第一项 */
	public void setViewAdapter(ArrayWheelAdapter adapter) {
		this.adapter = adapter;
		// Resets directly, without notifying listeners.
		currentItem = 0;
		rebuild();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		rebuild();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	/** 以当前项为中间重新显示可见的各行 */
	private void rebuild() {
		removeAllViews();
		if (adapter == null) {
			return;
		}
		// Rows run from the current item minus half the count, e.g. -2 to 2 for item 0 of 5, so
		// the adapter is also asked for indices outside the item range.
		int first = currentItem - visibleItems / 2;
		for (int i = first; i < first + visibleItems; i++) {
			TextView item = adapter.getItem(i);
			item.setTextColor(i == currentItem ? Color.BLACK : Color.GRAY);
			addView(item);
		}
	}

	/** 选中第 index 项并通知监听 */
	private void changeCurrent(int index) {
		if (adapter == null) {
			return;
		}
		// Clamped to the item range: with 10 items, 12 becomes 9.
		index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
		if (index != currentItem) {
			int oldValue = currentItem;
			currentItem = index;
			rebuild();
			for (int i = 0; i < changingListeners.size(); i++) {
				((OnWheelChangedListener) changingListeners.get(i)).onChanged(this, oldValue, currentItem);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getChildCount() == 0) {
			return false;
		}
		int itemHeight = getHeight() / visibleItems;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			moved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Upward drags give positive steps; with rows 40 high, moving from 200 to 110 is 2
			// steps, and lastY becomes 120, keeping the remainder.
			int steps = itemHeight > 0 ? (int) ((lastY - event.getY()) / itemHeight) : 0;
			if (steps != 0) {
				moved = true;
				lastY -= steps * itemHeight;
				changeCurrent(currentItem + steps);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!moved && itemHeight > 0) {
				// A tap selects relative to the middle row: y 150 with rows 40 high is row 3, so
				// with 5 rows the selection moves by +1.
				changeCurrent(currentItem + (int) (event.getY() / itemHeight) - visibleItems / 2);
			}
			break;
		}
		return true;
	}
}
