/*
 * Closes the product list screen on click, calling finish() and nothing else.
 */
package com.belnevia.activity;

import android.view.View;

/**
 * 理财列表点击关闭监听器
 */

class WalletFinacingListCloseListener implements View.OnClickListener {
    final WalletFinacingListActivity activity;

    WalletFinacingListCloseListener(final WalletFinacingListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        this.activity.finish();
    }
}
