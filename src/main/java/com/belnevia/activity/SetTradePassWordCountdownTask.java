/*
 * Counts down 60 seconds for the trade-password screen's send-code button. The button is made
 * unclickable first, and each second's value is posted as "N秒后重发" via postMessage with code 1. At
 * the end the button is clickable again with the resend label. Unlike the register countdown, it
 * writes no log lines.
 */
package com.belnevia.activity;

import android.os.AsyncTask;

/**
 * 设置交易密码倒计时任务
 */
class SetTradePassWordCountdownTask extends AsyncTask<Void, Integer, Void> {

    final SetTradePassWordActivity activity;

    SetTradePassWordCountdownTask(final SetTradePassWordActivity activity) {
        this.activity = activity;
    }

    protected void onCountdownTick(final Integer... values) {

        // values[0] is the seconds remaining.
        final int time = values[0];
        // For example, a tick of 30 becomes "30秒后重发".
        final String tip = time + "秒后重发";
        this.activity.postMessage(1, tip);

        super.onProgressUpdate(values);
    }

    protected void onCountdownFinished(final Void result) {
        this.activity.sendCodeButton.setClickable(true);
        this.activity.sendCodeButton.setText("重发验证码");

        super.onPostExecute(result);
    }

    protected Void countdownInBackground(final Void... params) {

        // publishProgress runs before each one-second sleep, so the values go 60, 59, down to 1.
        // An interrupt breaks out of the loop and the task returns early.
        for (int i = 60; i > 0; i--) {
            this.publishProgress(i);
            try {
                Thread.sleep(1000);
            } catch (final InterruptedException e) {
                e.printStackTrace();
                break;
            }
        }

        return null;
    }

    @Override
    protected Void doInBackground(final Void... params) {
        return this.countdownInBackground(params);
    }

    @Override
    protected void onPostExecute(final Void result) {
        this.onCountdownFinished(result);
    }

    @Override
    protected void onPreExecute() {
        this.activity.sendCodeButton.setClickable(false);
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(final Integer... values) {
        this.onCountdownTick(values);
    }
}
