/*
 * Closes the trade-password verification screen on click, calling finish() and nothing else.
 */
package com.belnevia.activity;

import android.view.View;

/**
 * 验证交易密码页面关闭页面监听器
 */

class VerifyTradePasswordCloseListener implements View.OnClickListener {
    final VerifyTradePasswordActivity activity;

    VerifyTradePasswordCloseListener(final VerifyTradePasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        this.activity.finish();
    }
}
