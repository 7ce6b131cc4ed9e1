/*
 * Runs the 60-second resend countdown for the add-card SMS code. The send button becomes
 * unclickable before the task starts. The background loop publishes the seconds left, and each
 * update is posted to the activity as message 1 with the tip text. At the end the button is
 * clickable again and shows the resend text.
 */
package com.belnevia.activity;

import android.os.AsyncTask;

/**
 * 添加银行卡短信验证码倒计时任务
 */
class CountDownTask extends AsyncTask<Void, Integer, Void> {

    final AddBankCardActivity activity;

    CountDownTask(final AddBankCardActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        // 倒计时期间不能重发验证码
        this.activity.sendCodeText.setClickable(false);
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(final Void... params) {
        // 每秒发布一次剩余秒数，从60到1
        for (int i = 60; i > 0; i--) {
            // Progress is published before the sleep, so the tip shows 60 at once and shows 1
            // during the last second before onPostExecute.
            this.publishProgress(i);
            try {
                Thread.sleep(1000);
            } catch (final InterruptedException e) {
                e.printStackTrace();
                // An interrupt ends the loop early, and doInBackground still returns normally.
                break;
            }
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(final Integer... values) {
        // Example: a value of 45 gives the tip "45秒后重发", posted with what code 1.
        final String tip = values[0] + "秒后重发";
        this.activity.postMessage(1, tip);
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(final Void result) {
        this.activity.sendCodeText.setClickable(true);
        this.activity.sendCodeText.setText("重发验证码");
        super.onPostExecute(result);
    }
}
