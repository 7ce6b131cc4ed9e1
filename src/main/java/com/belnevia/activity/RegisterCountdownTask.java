/*
 * Runs a 60-second resend countdown for the register screen's code button. onPreExecute makes the
 * button unclickable, and the background loop publishes 60 down to 1, once a second. Each tick
 * posts "N秒后重发" through the activity's postMessage with code 1, and at the end the button becomes
 * clickable again with the resend label.
 */
package com.belnevia.activity;

import android.os.AsyncTask;

import com.belnevia.util.ActivityManager;

/**
 * 注册倒计时线程
 */
class RegisterCountdownTask extends AsyncTask<Void, Integer, Void> {
    final RegisterActivity activity;

    RegisterCountdownTask(final RegisterActivity activity) {
        this.activity = activity;
    }

    /**
     * Runs on the UI thread because onProgressUpdate calls it. For example, tick 45 posts
     * "45秒后重发".
     */
    protected void onCountdownTick(Integer... values) {

        // values[0] is the seconds left, published by the background loop from 60 down to 1.
        int time = values[0];
        String tip = time + "秒后重发";
        ActivityManager.getInstance().log(">>>>>>>>>>>>>>>>>>>>:" + tip);
        this.activity.postMessage(1, tip);

        super.onProgressUpdate(values);
    }

    protected void onCountdownFinished(Void result) {
        this.activity.sendCodeButton.setClickable(true);
        this.activity.sendCodeButton.setText("重发验证码");

        super.onPostExecute(result);
    }

    protected Void countdownInBackground(Void... params) {

        // Each pass publishes before it sleeps, so one more second passes after tick 1 before the
        // loop ends. An interrupt breaks out of the loop early.
        for (int i = 60; i > 0; i--) {
            ActivityManager.getInstance().log(">>>>>>>>>>>>>>>>>>>>:" + i);
            publishProgress(i);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
        }

        return null;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return this.countdownInBackground(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        this.onCountdownFinished(result);
    }

    @Override
    protected void onPreExecute() {
        this.activity.sendCodeButton.setClickable(false);
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        this.onCountdownTick(values);
    }
}
