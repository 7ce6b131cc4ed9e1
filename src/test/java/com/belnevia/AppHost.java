package com.belnevia;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.belnevia.activity.LoginActivity;
import com.belnevia.activity.MainActivity;
import com.belnevia.activity.R;
import com.belnevia.session.UserSession;
import com.belnevia.stub.WalletServer;

/**
 * The host's part for tests and the launcher: the stand-in server, the main looper, starting the
 * screens a screen asks for, and the user's taps and typing.
 */
public final class AppHost {

	/** The seeded demo user (see stubs/server/seed.json). */
	public static final String MOBILE = "13800000000";
	public static final String PASSWORD = "abc123";
	public static final String TRADE_PASSWORD = "123456";

	private static WalletServer server;

	private AppHost() {
	}

	/**
	 * A freshly seeded stand-in server, always on the same port of this machine, which the app's
	 * server setting points at; no user is logged in. Call before any app code.
	 */
	public static WalletServer server() {
		// The first call passes 0. Later calls restart on the port the previous server used, so
		// the address in the property stays the same across tests.
		int port = 0;
		if (server != null) {
			port = server.getPort();
			server.stop();
		}
		server = new WalletServer();
		server.start(port);
		// Set after start so it holds the port the server reports, ending in "/wallet/".
		System.setProperty("belnevia.server", "http://127.0.0.1:" + server.getPort() + "/wallet/");
		// Clears what an earlier test left so no user is logged in.
		UserSession.getInstance().clear();
		return server;
	}

	/**
	 * A rule that, after each test, ends the app's background work as closing the app would: it
	 * waits for the requests still on their way, interrupts the countdowns, and hands what they post
	 * to the screens, so that none of it lands in the next test.
	 */
	public static TestRule settle() {
		return new ExternalResource() {
			@Override
			protected void after() {
				// Each pass interrupts every thread inside doInBackground and counts it as busy. A
				// thread inside a PayBaseActivity inner class also counts. await idles the main
				// looper between passes so what those threads post reaches the screens.
				await(() -> {
					boolean busy = false;
					for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
						for (StackTraceElement frame : thread.getValue()) {
							if ("doInBackground".equals(frame.getMethodName())) {
								// Repeated on every pass until the thread leaves doInBackground,
								// since one interrupt may be cleared or missed.
								thread.getKey().interrupt();
							}
							busy |= frame.getClassName().startsWith("com.belnevia.activity.PayBaseActivity$")
									|| "doInBackground".equals(frame.getMethodName());
						}
					}
					return !busy;
				});
			}
		};
	}

	/** Runs the main looper until the condition holds (replies arrive from the network thread). */
	public static void await(BooleanSupplier condition) {
		// Fails after 15 seconds instead of hanging the run.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			// Idles before the first check, so replies already posted run before the condition is
			// read.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				// A 20 ms pause gives background threads time between polls.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		fail("timed out waiting");
	}

	/** Waits for the screen to start another, and starts it as Android would. */
	public static Activity follow(Activity from) {
		return start(next(from));
	}

	/** Waits for the intent of the next screen the given one starts. */
	public static Intent next(Activity from) {
		Intent[] next = new Intent[1];
		// The intent is kept from inside the condition, because getNextStartedActivity removes it
		// from the queue.
		await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Starts the screen the intent names. */
	public static Activity start(Intent intent) {
		try {
			// The component must name an Activity subclass, or asSubclass throws
			// ClassCastException.
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Starts a screen with its extras, as its callers do. */
	public static <T extends Activity> T start(Class<T> type, Intent extras) {
		return Robolectric.buildActivity(type, extras).setup().get();
	}

	/** Logs in through the login screen and returns the main screen it opens. */
	public static MainActivity login(String mobile, String password) {
		Activity login = start(LoginActivity.class, new Intent());
		type(login, R.id.login_useridEdittext, mobile);
		type(login, R.id.login_passwordEdittext, password);
		click(login, R.id.login_loginbt);
		return (MainActivity) follow(login);
	}

	/** Logs the demo user in. */
	public static MainActivity login() {
		return login(MOBILE, PASSWORD);
	}

	public static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	public static void click(Activity screen, int id) {
		// performClick is false when the view has no click listener; the message names the view by
		// its resource entry.
		assertTrue("not clickable: " + screen.getResources().getResourceEntryName(id),
				screen.findViewById(id).performClick());
	}

	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The dialog shown last, or null. */
	public static Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A dialog that was dismissed reads as null.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** The message of the alert dialog shown last. */
	public static String alertMessage() {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// Null only when no alert was ever shown; unlike dialog(), a dismissed alert still counts.
		return alert == null ? null : shadowOf(alert).getMessage().toString();
	}

	/** Taps a button (AlertDialog.BUTTON_POSITIVE / BUTTON_NEGATIVE) of the alert dialog shown last. */
	public static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Idles so the work the button posts runs before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types the trade password into the pay-password dialog, once it shows. */
	public static void payPassword(String password) {
		// The latest dialog may be another one, so this also waits for the password field.
		await(() -> dialog() != null && dialog().findViewById(R.id.paypassworddialog_password) != null);
		((EditText) dialog().findViewById(R.id.paypassworddialog_password)).setText(password);
	}
}
