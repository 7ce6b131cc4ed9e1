package com.belnevia.activity;

import android.content.Intent;
import android.view.View;

/**
 * 交易结果页面回主页监听器
 */

class TradeResultHomeListener implements View.OnClickListener {
    final TradeResultActivity activity;

    TradeResultHomeListener(final TradeResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        final Intent intent = new Intent(this.activity, MainActivity.class);
        // The same flag value as the other return-to-home listeners.
        intent.setFlags(603979776);
        this.activity.startActivity(intent);
        // Finishing this page keeps it off the back stack after returning home.
        this.activity.finish();
    }
}
