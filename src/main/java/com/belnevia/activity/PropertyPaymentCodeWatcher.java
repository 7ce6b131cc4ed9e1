package com.belnevia.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Submits the property payment once at least six characters have been entered.
 */
class PropertyPaymentCodeWatcher implements TextWatcher {
    final PropertyPaymentActivity activity;

    private final String payId;

    PropertyPaymentCodeWatcher(final PropertyPaymentActivity activity, final String payId) {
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
        // Every change at six characters or more calls submitPayment again.
        if ((s != null) && (s.length() >= 6)) {
            this.activity.dismissDialog();
            final String code = s.toString();
            // The dialog is closed first, then the code and payId are submitted.
            this.activity.submitPayment(code, this.payId);
        }
    }

}
