/*
 * Recomputes the card-number flag on every edit. Submit on the add-card screen is enabled only
 * when the card number, the phone and the protocol agreement are all valid.
 */
package com.belnevia.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 添加银行卡卡号输入监听器
 */
class CardNumTextWatcher implements TextWatcher {
    final AddBankCardActivity activity;

    CardNumTextWatcher(final AddBankCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count,
            final int after) {
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before,
            final int count) {
        // 去掉分隔空格后至少16位才算有效卡号
        this.activity.cardNumValid = (s != null) && (s.toString().replace(" ", "").length() >= 16);
        this.activity.setSubmitEnabled(this.activity.cardNumValid && this.activity.phoneValid
                && this.activity.protocolAgreed);
    }

    @Override
    public void afterTextChanged(final Editable s) {
    }
}
