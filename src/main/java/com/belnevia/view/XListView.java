/*
 * Adds a load-more footer to RefreshListView and, once setXListViewListener is called, acts as its
 * own refresh listener, passing header refreshes on to XListViewListener.onRefresh. Loading more
 * starts from a footer tap or when scrolling stops with the last row in view. loadingMore blocks
 * pulls and repeat loads until stopLoadMore.
 */
package com.belnevia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

/**
 * 可下拉刷新、加载更多的列表，位置0为列表头部，末尾为加载更多（都不可点击）
 */
public class XListView extends RefreshListView implements OnRefreshListener, View.OnClickListener {

	private TextView footerView;
	private boolean pullLoadEnable;
	private boolean loadingMore;
	private String refreshTime;
	private XListViewListener listener;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		int padding = (int) (15 * getResources().getDisplayMetrics().density);
		footerView = new TextView(context);
		footerView.setGravity(Gravity.CENTER);
		footerView.setPadding(0, padding, 0, padding);
		footerView.setText("查看更多");
		footerView.setVisibility(View.GONE);
		footerView.setOnClickListener(this);
		addFooterView(footerView, null, false);
	}

	public void setXListViewListener(XListViewListener listener) {
		this.listener = listener;
		// Until this registers the view as its own refresh listener, releasing the header only
		// collapses it.
		setOnRefreshListener(this);
	}

	/** 是否可以加载更多 */
	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		footerView.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/** 设置头部显示的最近更新时间 */
	public void setRefreshTime(String time) {
		refreshTime = time;
		// Redraws the header text at once, with the time appended.
		showTip();
	}

	public boolean isLoadingMore() {
		return loadingMore;
	}

	/** 加载更多完成 */
	public void stopLoadMore() {
		loadingMore = false;
		footerView.setText("查看更多");
	}

	@Override
	protected String tip(int state) {
		return refreshTime == null ? super.tip(state) : super.tip(state) + "\n最近更新：" + refreshTime;
	}

	@Override
	protected boolean canPull() {
		return super.canPull() && !loadingMore;
	}

	private void startLoadMore() {
		// Loads more only when the footer is enabled and no load or refresh is already running.
		if (pullLoadEnable && !loadingMore && !isRefreshing() && listener != null) {
			loadingMore = true;
			footerView.setText("正在加载...");
			listener.onLoadMore();
		}
	}

	@Override
	public void onClick(View v) {
		startLoadMore();
	}

	@Override
	public void onRefresh(int state) {
		listener.onRefresh();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int state) {
	}

	/** 停在列表末尾时加载更多 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState, int state) {
		// getCount includes the header and footer rows, so count-1 is the footer's position.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}
}
