/*
 * Runs a 60-second resend countdown for ForgetPasswordActivity. The send-code button is made
 * unclickable before start. Each second's remaining count is formatted and handed to the
 * activity's postMessage with code 1. When the loop ends, the button is made clickable again and
 * relabelled.
 */
package com.belnevia.activity;

import android.os.AsyncTask;

class CountdownTask extends AsyncTask<Void, Integer, Void> {
	final ForgetPasswordActivity activity;

	CountdownTask(ForgetPasswordActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		activity.sendCodeButton.setClickable(false);
		super.onPreExecute();
	}

	/**
	 * 执行倒计时的定时器
	 */
	@Override
	protected Void doInBackground(Void... params) {
		// Publishes 60, 59 … 1 and sleeps a second after each; an interrupt ends the loop early.
		for (int i = 60; i > 0; i--) {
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
	protected void onProgressUpdate(Integer... values) {
		String txt = values[0] + "秒后重发";
		activity.postMessage(1, txt);
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(Void result) {
		activity.sendCodeButton.setClickable(true);
		activity.sendCodeButton.setText("重发验证码");
		super.onPostExecute(result);
	}
}
