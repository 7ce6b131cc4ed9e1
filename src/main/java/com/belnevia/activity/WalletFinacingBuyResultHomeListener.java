/*
 * Sends the user from the investment result screen back to MainActivity on click. CLEAR_TOP with
 * SINGLE_TOP reuses a running MainActivity and drops the activities above it, and finish() then
 * closes this screen.
 */
package com.belnevia.activity;

import android.content.Intent;
import android.view.View;

/**
 * 投资结果页面点击回主页监听器
 */

class WalletFinacingBuyResultHomeListener implements View.OnClickListener {
    final WalletFinacingBuyResultActivity activity;

    WalletFinacingBuyResultHomeListener(final WalletFinacingBuyResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        final Intent intent = new Intent(this.activity, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        this.activity.startActivity(intent);
        this.activity.finish();
    }
}
