/*
 * ListView with a pull-down header: a TextView at position 0 is hidden by a negative top padding
 * and revealed by dragging down while the list is at its top. Dragging switches between the pull
 * and release states. Lifting in the release state with a listener set moves to refreshing, shows
 * the whole header and calls onRefresh; otherwise the header collapses. Callers end a refresh with
 * onRefreshComplete. Scroll callbacks are forwarded with the current state, and subclasses change
 * the text and the pull rule through tip, showTip and canPull.
 */
package com.belnevia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新列表，位置0为列表头部（不可点击）
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

	private static final int PULL_TO_REFRESH = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final String[] TIPS = { "下拉刷新", "松开刷新", "正在刷新..." };

	private TextView headerView;
	private int headerPadding;
	private int headerHeight;
	private int state = PULL_TO_REFRESH;
	/** 在列表顶部按下时的纵坐标，-1 为未记录 */
	private float startY = -1;
	/** 是否正在拖动头部 */
	private boolean pulling;
	private OnRefreshListener refreshListener;

	public RefreshListView(Context context) {
		this(context, null);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headerPadding = (int) (15 * getResources().getDisplayMetrics().density);
		headerView = new TextView(context);
		headerView.setGravity(Gravity.CENTER);
		headerView.setText(tip(PULL_TO_REFRESH));
		headerView.setPadding(0, headerPadding, 0, headerPadding);
		// Measuring with unspecified specs gives the header's natural height, padding included,
		// before any layout.
		headerView.measure(0, 0);
		headerHeight = headerView.getMeasuredHeight();
		// A top padding of headerPadding minus headerHeight leaves a visible height of 0.
		setHeaderOffset(-headerHeight);
		addHeaderView(headerView, null, false);
		// A later setOnScrollListener call from outside would replace this registration and stop
		// forwarding to refreshListener.
		super.setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/** 是否正在刷新 */
	public boolean isRefreshing() {
		return state == REFRESHING;
	}

	/** 刷新完成，收起头部 */
	public void onRefreshComplete() {
		setState(PULL_TO_REFRESH);
		setHeaderOffset(-headerHeight);
	}

	/** 头部露出的高度为 headerHeight + offset */
	private void setHeaderOffset(int offset) {
		headerView.setPadding(0, headerPadding + offset, 0, headerPadding);
	}

	private void setState(int state) {
		this.state = state;
		showTip();
	}

	/** 按当前状态显示头部的提示 */
	protected void showTip() {
		headerView.setText(tip(state));
	}

	/** 头部在 state 状态下的提示 */
	protected String tip(int state) {
		return TIPS[state];
	}

	/** 现在能否下拉刷新 */
	protected boolean canPull() {
		return state != REFRESHING;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Only a press made while the header row is in view can start a pull; -1 marks no
			// start, and MOVE records one later if the list reaches its top.
			startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (canPull() && getFirstVisiblePosition() == 0) {
				if (startY < 0) {
					startY = ev.getY();
				}
				// The header follows at half the finger distance: a 120 px drag gives a pull of
				// 60, which with a 50 px header means release state and 60 px shown.
				int pull = (int) (ev.getY() - startY) / 2;
				// Once pulling has started, moving back up stays in the pull, and the offset is
				// clamped so the header is at most fully hidden.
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
				if (state == RELEASE_TO_REFRESH && refreshListener != null) {
					setState(REFRESHING);
					// An offset of 0 shows the full header while refreshing.
					setHeaderOffset(0);
					refreshListener.onRefresh(state);
				} else {
					onRefreshComplete();
				}
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (refreshListener != null) {
			refreshListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, state);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (refreshListener != null) {
			refreshListener.onScrollStateChanged(view, scrollState, state);
		}
	}
}
