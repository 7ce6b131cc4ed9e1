/*
 * Sets the register screen's send-code button text from messages. Only what == 1 is handled, which
 * is the code RegisterCountdownTask passes to postMessage with its countdown text.
 */
package com.belnevia.activity;

import android.os.Handler;
import android.os.Message;

/**
 * 注册消息处理器
 */
class RegisterMessageHandler extends Handler {
    final RegisterActivity activity;

    RegisterMessageHandler(final RegisterActivity activity) {
        this.activity = activity;
    }

    /**
     * 消息处理
     * 
     * @param message 消息内容
     */
    @Override
    public void handleMessage(final Message message) {
        switch (message.what) {
        //重新发送验证码通知消息
        case 1:
            if (message.obj.toString() != null) {
                // The obj's string form becomes the button label, for example "45秒后重发".
                this.activity.sendCodeButton.setText(message.obj.toString());
            }
            break;
        default:
            break;
        }
    }

}
