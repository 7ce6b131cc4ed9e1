/*
 * Handles the gesture dialog's outcome. Cancel closes the unlock screen; otherwise one attempt is
 * used up, the remaining count is shown and shaken, and at zero gesture input is disabled and a
 * re-login dialog appears.
 */
package com.belnevia.activity;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.belnevia.view.DialogCallback;

/**
 * 解锁手势密码对话框监听器
 */

class UnlockGesturePasswordDialogListener implements DialogCallback {
    final UnlockGesturePasswordActivity activity;

    UnlockGesturePasswordDialogListener(final UnlockGesturePasswordActivity activity) {
        this.activity = activity;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.belnevia.view.DialogCallback#onGestureFinish
     * (java.lang.String, boolean)
     */
    @Override
    public void onGestureFinish(final String result, final boolean cancel) {
        if (cancel) {
            this.activity.finish();
        } else {
            // For example, 5 left becomes 4 and the format string is filled with 4. From 1 the
            // count becomes 0, and the block below runs.
            this.activity.remainingTimes--;

            final String hint = String.format(this.activity.remainingFormat,
                    this.activity.remainingTimes);
            this.activity.hintText.setText(hint);

            if (this.activity.remainingTimes == 0) {
                // 需要推出去重新输入登录密码进行登录
                this.activity.remainingTimes = 6;
                this.activity.hintText.setText("");
                this.activity.setGestureEnabled(false);
                this.activity.resetPattern(null);
                this.activity.showConfirmDialog(
                        this.activity,
                        "手势密码已失效，请重新登录，登录后可在账户安全中设置手势密码",
                        "提示", 0, "重新登录");

            }

            // The shake runs on every failed attempt, including the one that reached zero.
            final Animation shakeAnim = AnimationUtils.loadAnimation(this.activity,
                    R.anim.shake);
            this.activity.hintText.setAnimation(shakeAnim);
        }

    }

}
