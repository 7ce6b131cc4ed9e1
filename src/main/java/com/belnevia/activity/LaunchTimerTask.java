/*
 * When the Timer fires, sends message 0 to the launch activity's handler, which performs the
 * navigation on the handler's own thread.
 */
package com.belnevia.activity;

import java.util.TimerTask;

class LaunchTimerTask extends TimerTask {
	final LaunchActivity activity;

	LaunchTimerTask(LaunchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.versionHandler.sendEmptyMessage(0);
	}
}
