/*
 * Stand-in for the JPush Android SDK (cn.jpush.android.api.JPushInterface), which no reachable
 * registry serves. It has only the members the app calls; it keeps no connection and delivers
 * nothing by itself. A notification-opened broadcast with ACTION_NOTIFICATION_OPENED (as the
 * real SDK sends it) reaches com.belnevia.utils.JPushReceiver through the manifest.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	/** Broadcast action sent when the user opens a push notification. */
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

	/** Starts the push service; the stand-in opens no connection. */
	public static void init(Context context) {
	}

	/** Keeps at most this many push notifications in the status bar; the stand-in shows none. */
	public static void setLatestNotificationNumber(Context context, int maxNum) {
	}
}
