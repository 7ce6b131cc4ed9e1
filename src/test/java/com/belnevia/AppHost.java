package com.belnevia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import com.belnevia.stub.WalletServer;

/** The host's part for tests and the launcher: the stand-in server, the main looper, starting screens. */
public final class AppHost {

	private static WalletServer server;

	private AppHost() {
	}

	/** Starts the stand-in server once and points the app's server setting at it; call before any app code. */
	public static WalletServer server() {
		if (server == null) {
			server = new WalletServer();
			server.start(0);
			System.setProperty("belnevia.server", "http://127.0.0.1:" + server.getPort() + "/wallet/");
		}
		return server;
	}

	/** Runs the main looper until the condition holds (replies arrive from the network thread). */
	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		fail("timed out waiting");
	}

	/** Waits for the screen to start another, and starts it as Android would. */
	public static Activity follow(Activity from) {
		Intent[] next = new Intent[1];
		await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return start(next[0]);
	}

	/** Starts the screen the intent names. */
	public static Activity start(Intent intent) {
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
