/*
 * Sets the countdown text on the add-card send-code button for messages with what 1 and ignores
 * every other code. It runs on the Looper of the thread that created it.
 */
package com.belnevia.activity;

import android.os.Handler;
import android.os.Message;

/**
 * 添加银行卡消息处理器
 */
class MessageHandler extends Handler {
    final AddBankCardActivity activity;

    MessageHandler(final AddBankCardActivity activity) {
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
        //重新发送验证码倒计时消息
        case 1:
            // obj is the tip text and is converted with toString.
            this.activity.sendCodeText.setText(message.obj.toString());
            break;
        default:
            break;
        }
    }

}
