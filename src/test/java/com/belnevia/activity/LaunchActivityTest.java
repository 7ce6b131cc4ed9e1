/*
 * Starts the splash screen against a newly seeded server and follows it to the login screen. It
 * checks that the update prompt appears when the installed version is older than the server's
 * newest, and is absent when they match.
 */
package com.belnevia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.belnevia.AppHost;

/** Job 1: the splash checks the version and goes on to the login screen, which offers the update and opens its page. */
@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

	@Rule
	public final TestRule settle = AppHost.settle();

	@Before
	public void server() {
		AppHost.server();
	}

	@Test
	public void splashChecksVersionThenOpensLoginWithUpdatePrompt() {
		Activity splash = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		Activity login = AppHost.follow(splash);
		assertTrue(login instanceof LoginActivity);
		// The splash finishes itself once it has started the login screen.
		assertTrue(splash.isFinishing());
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prompt.isShowing());
		assertEquals("版本更新", shadowOf(prompt).getTitle().toString());
		assertTrue(AppHost.alertMessage().startsWith("发现新版本 1.0.1"));
		// The positive button opens the download page with an ACTION_VIEW intent, read from the
		// login screen.
		AppHost.answer(AlertDialog.BUTTON_POSITIVE);
		Intent update = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, update.getAction());
		assertTrue(update.getDataString().endsWith("/wallet/page/download.html"));
	}

	@Test
	public void installedNewestVersionOpensLoginWithoutPrompt() {
		Context app = RuntimeEnvironment.getApplication();
		// Sets the installed versionName to the server's newest, 1.0.1, before the splash checks
		// it.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0.1";
		Activity splash = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		assertTrue(AppHost.follow(splash) instanceof LoginActivity);
		// With matching versions no alert is ever created, so the latest alert is null.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
