/*
 * Validates the reserved mobile field on the add-card screen and recomputes whether submit is
 * enabled on every change.
 */
package com.belnevia.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 添加银行卡预留手机号输入监听器
 */
class TelTextWatcher implements TextWatcher {
    final AddBankCardActivity activity;

    TelTextWatcher(final AddBankCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count,
            final int after) {
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before,
            final int count) {
        // 持卡人预留手机号为11位
        this.activity.phoneValid = (s != null) && (s.length() == 11);
        // Submit is enabled only when the card number, phone and protocol flags are all true. For
        // example, a 10-digit number sets phoneValid false and disables submit whatever the other
        // flags are.
        this.activity.setSubmitEnabled(this.activity.cardNumValid && this.activity.phoneValid
                && this.activity.protocolAgreed);
    }

    @Override
    public void afterTextChanged(final Editable s) {
    }
}
