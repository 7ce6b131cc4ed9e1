package com.belnevia.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 添加银行卡短信验证码输入监听器
 */
class VerificationCodeWatcher implements TextWatcher {
    final AddBankCardActivity activity;

    VerificationCodeWatcher(final AddBankCardActivity activity) {
        super();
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
        if ((s != null) && (s.length() == 6)) {
            this.activity.submitButton.setClickable(true);
            this.activity.submitButton.setBackgroundColor(this.activity.getResources().getColor(
                    R.color.bt_color));
        } else {
            this.activity.submitButton.setClickable(false);
            this.activity.submitButton.setBackgroundColor(this.activity.getResources().getColor(
                    R.color.bt_color_enable));
        }
    }

    @Override
    public void afterTextChanged(final Editable s) {
    }
}
