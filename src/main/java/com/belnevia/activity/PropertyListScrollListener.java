/*
 * Pages the bill list. onScroll records where visible rows end, a touch scroll at the end queries
 * more bills, and pull refresh reloads from page one without the dialog.
 */
package com.belnevia.activity;

import android.widget.AbsListView;

import com.belnevia.view.OnRefreshListener;

/**
 * 物业账户列表滚动监听器
 */

class PropertyListScrollListener implements OnRefreshListener {
    final PropertyListActivity activity;

    PropertyListScrollListener(final PropertyListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState, final int state) {
        // For example, with 10 adapter rows, a first visible row of 3 and 8 visible rows give
        // listCount 11. That equals 10 + 1, so the query runs.
        int lastItem = this.activity.listAdapter.getCount();
        // 触摸滚动到列表末尾时查询账单
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
                && this.activity.listCount == ++lastItem) {
            // Loads the page after those already shown, with the progress dialog.
            this.activity.queryFeeBills(true);
        }

    }

    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
            final int totalItemCount, final int pos) {
        this.activity.listCount = firstVisibleItem + visibleItemCount;
    }

    @Override
    public void onRefresh(final int pos) {
        // pageNum is set to 1 first so that the refresh starts again from the first page.
        this.activity.pageNum = 1;
        this.activity.queryFeeBills(false);
    }

}
