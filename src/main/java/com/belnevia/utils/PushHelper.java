/*
 * Tells the JPush SDK to keep only the three most recent push notifications in the notification
 * bar.
 */
package com.belnevia.utils;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

/**
 * 推送通知的设置
 */
public class PushHelper {

	/** 通知栏最多保留的推送通知条数 */
	private static final int MAX_NOTIFICATIONS = 3;

	/** 通知栏只保留最近的几条推送通知 */
	public static void init(Context context) {
		JPushInterface.setLatestNotificationNumber(context, MAX_NOTIFICATIONS);
	}
}
