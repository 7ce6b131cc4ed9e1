/*
 * Singleton created on the first getInstance call, whose init starts the JPush SDK for the given
 * context.
 */
package com.belnevia.utils;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

/**
 * 推送服务（极光推送）
 */
public class PushService {

	private static PushService instance;

	public static PushService getInstance() {
		if (instance == null) {
			instance = new PushService();
		}
		return instance;
	}

	/** 初始化极光推送 */
	public void init(Context context) {
		JPushInterface.init(context);
	}
}
