/*
 * Watches the trade password field while a bank card is being added, and submits the password
 * through AddBankCardActivity as soon as the field holds six characters.
 */
package com.belnevia.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 添加银行卡交易密码输入监听器
 */
class PasswordTextWatcher implements TextWatcher {
    final AddBankCardActivity activity;

    PasswordTextWatcher(final AddBankCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count,
            final int after) {
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before,
            final int count) {
        // 输满6位交易密码即提交验证
        if ((s != null) && (s.length() == 6)) {
            this.activity.submitTransPwd();
        }
    }

    @Override
    public void afterTextChanged(final Editable s) {
    }
}
