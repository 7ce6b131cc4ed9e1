/*
 * Reloads the product list on pull refresh. Both scroll callbacks are empty, so scrolling never
 * triggers loading, and unlike the bill list listener it resets no page number before loading.
 */
package com.belnevia.activity;

import android.widget.AbsListView;

import com.belnevia.view.OnRefreshListener;

/**
 * 理财列表滚动监听器
 */

class WalletFinacingListScrollListener implements OnRefreshListener {
    final WalletFinacingListActivity activity;

    WalletFinacingListScrollListener(final WalletFinacingListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState, final int state) {

    }

    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount, final int pos) {

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.belnevia.view.OnRefreshListener#onRefresh(int)
     */
    @Override
    public void onRefresh(final int pos) {
        // false refreshes without the progress dialog.
        this.activity.loadProducts(false);
    }
}
