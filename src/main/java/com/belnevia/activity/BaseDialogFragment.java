/*
 * A FragmentActivity base that offers a reused toast and a non-cancelable alert dialog whose
 * single button clears the user session and sends the user to the login screen. The index listener
 * callbacks are empty. On destroy it writes a false "OUT" boolean through an event logger named
 * "onbackground".
 */
package com.belnevia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.belnevia.listener.IndexListener;
import com.belnevia.util.EventLogger;

public class BaseDialogFragment extends FragmentActivity implements IndexListener {

	/**
	 * Kept across calls so that repeated showToast calls update and reshow one Toast instead of
	 * queuing new ones.
	 */
	private Toast toast;
	AlertDialog dialog;
	int dialogRequestCode;

	public void showToast(Activity act, String txt, int last) {
		if (act == null || txt == null)
			return;
		// Any duration under 2000, including 0 and negative values, is raised to 2000 before use.
		if (last < 2000)
			last = 2000;
		if (act != null && txt != null) {
			if (toast == null) {
				toast = Toast.makeText(act, txt, last);
			} else {
				toast.setText(txt);
				toast.setDuration(last);
			}
			toast.show();
		}

	}

	/**
	 * 显示弹出框
	 * 
	 * @param context
	 * @param content
	 * @param title
	 * @param requestCode
	 * @param label
	 *            按钮提示
	 */
	public void showAlertDialog(final Context context, String content,
			final String title, int requestCode, String label) {
		// Recorded on the instance only; the button listener attached below does not read it.
		dialogRequestCode = requestCode;
		// The dialog cannot be cancelled by back or outside touch, and its only button runs
		// LoginRedirectListener, so every dialog from this method ends in the login redirect
		// whatever its content.
		dialog = new AlertDialog.Builder(context)
				.setPositiveButton(label,
						new LoginRedirectListener(BaseDialogFragment.this))
				.setCancelable(false).setTitle(title).setMessage(content)
				.show();

	}

	@Override
	public void onSelected(int index) {

	}

	@Override
	public void onDeselected(int index) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventLogger logger = new EventLogger(this, "onbackground");
		logger.putBoolean("OUT", false);
	}

}
