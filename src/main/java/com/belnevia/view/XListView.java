package com.belnevia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 可下拉刷新、加载更多的列表，位置0为列表头部，末尾为加载更多（都不可点击）
 */
public class XListView extends ListView implements AbsListView.OnScrollListener, View.OnClickListener {

	private static final int PULL_TO_REFRESH = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final String[] TIPS = { "下拉刷新", "松开刷新", "正在刷新..." };

	private TextView headerView;
	private TextView footerView;
	private int padding;
	private int headerHeight;
	private int state = PULL_TO_REFRESH;
	/** 在列表顶部按下时的纵坐标，-1 为未记录 */
	private float startY = -1;
	/** 是否正在拖动头部 */
	private boolean pulling;
	private boolean pullLoadEnable;
	private boolean loadingMore;
	private String refreshTime;
	private XListViewListener listener;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		padding = (int) (15 * getResources().getDisplayMetrics().density);
		headerView = new TextView(context);
		headerView.setGravity(Gravity.CENTER);
		headerView.setPadding(0, padding, 0, padding);
		setState(PULL_TO_REFRESH);
		headerView.measure(0, 0);
		headerHeight = headerView.getMeasuredHeight();
		setHeaderOffset(-headerHeight);
		addHeaderView(headerView, null, false);

		footerView = new TextView(context);
		footerView.setGravity(Gravity.CENTER);
		footerView.setPadding(0, padding, 0, padding);
		footerView.setText("查看更多");
		footerView.setVisibility(View.GONE);
		footerView.setOnClickListener(this);
		addFooterView(footerView, null, false);
		super.setOnScrollListener(this);
	}

	public void setXListViewListener(XListViewListener listener) {
		this.listener = listener;
	}

	/** 是否可以加载更多 */
	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		footerView.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/** 设置头部显示的最近更新时间 */
	public void setRefreshTime(String time) {
		refreshTime = time;
		setState(state);
	}

	public boolean isRefreshing() {
		return state == REFRESHING;
	}

	public boolean isLoadingMore() {
		return loadingMore;
	}

	/** 刷新完成，收起头部 */
	public void stopRefresh() {
		setState(PULL_TO_REFRESH);
		setHeaderOffset(-headerHeight);
	}

	/** 加载更多完成 */
	public void stopLoadMore() {
		loadingMore = false;
		footerView.setText("查看更多");
	}

	/** 头部露出的高度为 headerHeight + offset */
	private void setHeaderOffset(int offset) {
		headerView.setPadding(0, padding + offset, 0, padding);
	}

	private void setState(int state) {
		this.state = state;
		headerView.setText(refreshTime == null ? TIPS[state] : TIPS[state] + "\n最近更新：" + refreshTime);
	}

	private void startLoadMore() {
		if (pullLoadEnable && !loadingMore && state != REFRESHING && listener != null) {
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
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (state != REFRESHING && !loadingMore && getFirstVisiblePosition() == 0) {
				if (startY < 0) {
					startY = ev.getY();
				}
				int pull = (int) (ev.getY() - startY) / 2;
				if (pull > 0 || pulling) {
					if (!pulling) {
						// 开始下拉，取消列表自身的点击和滚动
						pulling = true;
						MotionEvent cancel = MotionEvent.obtain(ev);
						cancel.setAction(MotionEvent.ACTION_CANCEL);
						super.onTouchEvent(cancel);
						cancel.recycle();
					}
					setState(pull >= headerHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
					setHeaderOffset(Math.max(pull, 0) - headerHeight);
					return true;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			if (pulling) {
				pulling = false;
				if (state == RELEASE_TO_REFRESH && listener != null) {
					setState(REFRESHING);
					setHeaderOffset(0);
					listener.onRefresh();
				} else {
					stopRefresh();
				}
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/** 停在列表末尾时加载更多 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}
}
