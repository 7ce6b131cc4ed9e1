/*
 * Closes the recharge result screen. When returnToMain is set, it first starts MainActivity with
 * clear-top and single-top flags, so an existing main screen is brought forward and the activities
 * above it are closed.
 */
package com.belnevia.activity;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

class ResultBackClickListener implements OnClickListener {
	final MobileRechargeResultActivity activity;

	ResultBackClickListener(MobileRechargeResultActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.returnToMain) {
			Intent main = new Intent(activity,
					MainActivity.class);
			main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			activity.startActivity(main);
		}
		activity.finish();
	}
}
