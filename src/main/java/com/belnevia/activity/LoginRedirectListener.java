/*
 * On the dialog's button it dismisses the dialog and clears the user session. It then starts
 * LoginActivity with clear-top and single-top flags, so an existing LoginActivity in the task is
 * reused and the activities above it are closed. Finally it finishes the owning activity.
 */
package com.belnevia.activity;

import android.content.DialogInterface;
import android.content.Intent;

import com.belnevia.session.UserSession;

class LoginRedirectListener implements DialogInterface.OnClickListener {
	final BaseDialogFragment dialogOwner;

	LoginRedirectListener(BaseDialogFragment dialogOwner) {
		this.dialogOwner = dialogOwner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		UserSession.getInstance().clear();
		Intent intent = new Intent(dialogOwner, LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		dialogOwner.startActivityForResult(intent, 1);
		dialogOwner.finish();

	}
}
