package com.belnevia.view;

/**
 * XListView 的下拉刷新与加载更多监听
 */
public interface XListViewListener {

	/** 下拉刷新 */
	void onRefresh();

	/** 加载更多 */
	void onLoadMore();
}
