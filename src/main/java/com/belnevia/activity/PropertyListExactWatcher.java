package com.belnevia.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 物业账户列表交易密码监听器
 */

class PropertyListExactWatcher implements TextWatcher {
    final PropertyListActivity activity;

    private final String payId;

    PropertyListExactWatcher(final PropertyListActivity activity, final String payId) {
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
        // Only the exact length 6 triggers submission, so typing more characters does not
        // resubmit.
        if ((s != null) && (s.length() == 6)) {
            // The password dialog is closed before payFeeBill is called.
            this.activity.dismissDialog();
            final String code = s.toString();
            // payId is set when the watcher is built and is passed unchanged with each code.
            this.activity.payFeeBill(code, this.payId);
        }
    }
}
