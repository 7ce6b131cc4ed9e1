package com.belnevia.activity;

import android.content.Intent;
import android.view.View;

/**
 * 零钱提现结果页面回主页监听器
 */

class AccountEncashResultHomeListener implements View.OnClickListener {
    final AccountEncashResultActivity activity;

    AccountEncashResultHomeListener(final AccountEncashResultActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        final Intent intent = new Intent(this.activity, MainActivity.class);
        // The same fixed flag value is used by every return-to-home listener in this package.
        intent.setFlags(603979776);
        this.activity.startActivity(intent);
        // This result page is finished so that back from the main page does not show it again.
        this.activity.finish();
    }
}
