/*
 * Handles message 0 from the launch timer. It opens the activity's preset intent, or LoginActivity
 * if none was set, attaching the version info when its "isNeedUpdate" value is "Y", then finishes
 * the launch activity. The weak reference lets the activity be collected if it goes away before
 * the message arrives.
 */
package com.belnevia.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class LaunchHandler extends Handler {
	private WeakReference activityRef;

	public LaunchHandler(LaunchActivity activity) {
		this.activityRef = new WeakReference(activity);
	}

	@Override
	public void handleMessage(Message msg) {
		// Null once the activity has been collected; the message is then dropped.
		LaunchActivity activity = (LaunchActivity) activityRef.get();
		if (activity != null) {
			switch (msg.what) {
			case 0:
				if(activity.intent == null)
					activity.intent = new Intent(activity,LoginActivity.class);
				if (LaunchActivity.versionInfo != null
						&& "Y".equals(LaunchActivity.versionInfo
								.get("isNeedUpdate"))) {
					activity.intent.putExtra("updateInfo", LaunchActivity.versionInfo);
				}
				activity.startActivity(activity.intent);
				activity.finish();
				break;
			}
		}
	}
}
