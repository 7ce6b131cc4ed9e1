/*
 * Enables the add-card submit button from the SMS code field alone, exactly when the text has six
 * characters.
 */
package com.belnevia.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 添加银行卡短信验证码输入监听器
 */
class VerificationCodeWatcher implements TextWatcher {
    final AddBankCardActivity activity;

    VerificationCodeWatcher(final AddBankCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count,
            final int after) {
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before,
            final int count) {
        // 输满6位验证码后才可提交绑卡
        this.activity.setSubmitEnabled((s != null) && (s.length() == 6));
    }

    @Override
    public void afterTextChanged(final Editable s) {
    }
}
