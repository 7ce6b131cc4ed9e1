package com.belnevia.view;

import android.widget.AbsListView;

/**
 * 下拉刷新列表的监听，state 为列表头部的状态：0 下拉刷新，1 松开刷新，2 正在刷新
 */
public interface OnRefreshListener {

	/** 松开头部后刷新 */
	void onRefresh(int state);

	/** 列表滚动 */
	void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int state);

	/** 滚动状态改变 */
	void onScrollStateChanged(AbsListView view, int scrollState, int state);
}
