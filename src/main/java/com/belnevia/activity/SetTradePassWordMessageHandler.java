/*
 * When what is 1, the code the countdown task posts, sets the trade-password screen's send-code
 * button text to the message obj; it ignores other codes.
 */
package com.belnevia.activity;

import android.os.Handler;
import android.os.Message;

/**
 * 设置交易密码消息发送器
 */
class SetTradePassWordMessageHandler extends Handler {
    final SetTradePassWordActivity activity;

    SetTradePassWordMessageHandler(final SetTradePassWordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(final Message msg) {
        switch (msg.what) {
        //重新发送验证码
        case 1:
            if (msg.obj.toString() != null) {
                this.activity.sendCodeButton.setText(msg.obj.toString());
            }
            break;

        default:
            break;
        }
    }

}
