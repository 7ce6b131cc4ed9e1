/*
 * Watches the change-recharge password box. When its text reaches exactly six characters, it
 * closes the dialog, stores the text in AccountRechargeActivity.payPassword and calls
 * submitRecharge.
 */
package com.belnevia.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 零钱充值支付密码监听器
 */

class RechargePayListener implements TextWatcher {
    final AccountRechargeActivity activity;

    RechargePayListener(final AccountRechargeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(final Editable editable) {
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count,
            final int after) {
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before,
            final int count) {
        // 输满6位支付密码后关闭密码框并提交充值
        if ((s != null) && (s.length() == 6)) {
            this.activity.dismissDialog();
            // payPassword must be assigned before submitRecharge, which runs right after. A five-
            // or seven-character text triggers none of these calls.
            this.activity.payPassword = s.toString();
            this.activity.submitRecharge();
        }
    }
}
