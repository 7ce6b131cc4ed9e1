package com.belnevia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.belnevia.activity.LaunchActivity;

/**
 * Starts the app in Robolectric as its host: the stand-in server, then the manifest's launcher
 * activity, following the screens it starts; prints the screen reached. Run by the README's start
 * command (not part of the test run).
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	/**
	 * A Robolectric test only so the app gets an Android environment.
	 */
	@Test
	public void start() {
		// Before the splash, so the server property is set when app code first runs.
		AppHost.server();
		System.out.println("server: " + System.getProperty("belnevia.server"));
		Activity splash = Robolectric.buildActivity(LaunchActivity.class, new Intent()).setup().get();
		System.out.println("screen: " + splash.getClass().getSimpleName());
		Activity screen = AppHost.follow(splash);
		System.out.println("screen: " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The latest alert may already be dismissed; only one still showing is printed.
		if (dialog != null && dialog.isShowing()) {
			System.out.println("dialog: " + ((TextView) dialog.findViewById(android.R.id.message)).getText());
		}
	}

	private static void print(View view) {
		// Prints each shown TextView with text, including buttons, and descends only through
		// ViewGroups.
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
