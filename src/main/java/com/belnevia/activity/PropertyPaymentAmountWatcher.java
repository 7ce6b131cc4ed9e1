package com.belnevia.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Submits the payment once the input reaches six or more characters.
 */
class PropertyPaymentAmountWatcher implements TextWatcher {
    final PropertyPaymentActivity activity;

    private final String payId;

    PropertyPaymentAmountWatcher(final PropertyPaymentActivity activity, final String payId) {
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
        // Every further change at six characters or more submits again.
        if ((s != null) && (s.length() >= 6)) {
            this.activity.dismissDialog();
            final String code = s.toString();
            // Calls the same submitPayment as the code watcher, with this watcher's own payId.
            this.activity.submitPayment(code, this.payId);
        }
    }

}
