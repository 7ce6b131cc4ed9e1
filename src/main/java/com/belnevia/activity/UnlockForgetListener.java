/*
 * On click, opens VerifyTradePasswordActivity with the boolean extra "is_forget_gestrue" set to
 * true. The unlock screen stays open, since finish() is not called.
 */
package com.belnevia.activity;

import android.content.Intent;
import android.view.View;

/**
 * 解锁遗忘密码点击监听器
 */

class UnlockForgetListener implements View.OnClickListener {
    final UnlockGesturePasswordActivity activity;

    UnlockForgetListener(final UnlockGesturePasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        final Intent intent = new Intent();
        intent.putExtra("is_forget_gestrue", true);
        intent.setClass(this.activity, VerifyTradePasswordActivity.class);
        this.activity.startActivity(intent);
    }
}
