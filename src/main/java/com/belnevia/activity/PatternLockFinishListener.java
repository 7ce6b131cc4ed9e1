/*
 * Closes the pattern-lock activity when its view is clicked, calling finish() with no result set
 * and no screen opened.
 */
package com.belnevia.activity;

import android.view.View;

/**
 * 手势锁完成点击器
 */

class PatternLockFinishListener implements View.OnClickListener {
    final PatternLockActivity activity;

    PatternLockFinishListener(final PatternLockActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        this.activity.finish();
    }
}
