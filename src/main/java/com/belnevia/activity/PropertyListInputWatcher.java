package com.belnevia.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 物业账户列表输入监听器
 */

class PropertyListInputWatcher implements TextWatcher {
    final PropertyListActivity activity;

    private final String payId;

    PropertyListInputWatcher(final PropertyListActivity activity, final String payId) {
        this.activity = activity;
        this.payId = payId;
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
        // Typing past six characters fires payFeeBill again on every change, so one entry can
        // submit several times.
        if ((s != null) && (s.length() >= 6)) {
            // The input dialog is closed before payFeeBill runs.
            this.activity.dismissDialog();
            final String code = s.toString();
            // payId is fixed when the watcher is created and goes with every code it submits.
            this.activity.payFeeBill(code, this.payId);
        }
    }

}
