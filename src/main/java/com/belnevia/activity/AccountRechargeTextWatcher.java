/*
 * Enables the recharge screen's next button only while its input has text. All the work happens in
 * onTextChanged; the other two callbacks do nothing.
 */
package com.belnevia.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

/**
 * 零钱充值文本监听器
 */

class AccountRechargeTextWatcher implements TextWatcher {
    /**
     * The owning activity, whose nextButton field this watcher reads and changes directly.
     */
    final AccountRechargeActivity activity;

    AccountRechargeTextWatcher(final AccountRechargeActivity activity) {
        this.activity = activity;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.text.TextWatcher#afterTextChanged(android.text.Editable)
     */
    @Override
    public void afterTextChanged(final Editable editable) {
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence,
     * int, int, int)
     */
    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count,
            final int after) {
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.text.TextWatcher#onTextChanged(java.lang.CharSequence, int,
     * int, int)
     */
    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before,
            final int count) {
        // 当输入框里面内容发生变化的时候回调的方法
        if (TextUtils.isEmpty(s)) {
            // Only emptiness is checked, so any text, even "0", enables the button. Clearing the
            // field disables it and applies the bt_color_enable colour.
            this.activity.nextButton.setEnabled(false);
            this.activity.nextButton.setBackgroundColor(this.activity.getResources().getColor(
                    R.color.bt_color_enable));
        } else {
            // Any non-empty text turns the button on and gives it the bt_color colour.
            this.activity.nextButton.setEnabled(true);
            this.activity.nextButton.setBackgroundColor(this.activity.getResources().getColor(
                    R.color.bt_color));
        }
    }

}
