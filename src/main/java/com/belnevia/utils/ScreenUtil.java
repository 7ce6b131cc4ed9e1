/*
 * Holds the screen width in pixels, read once by init; getInstance returns null until init runs,
 * and each init replaces the instance.
 */
package com.belnevia.utils;

import android.content.Context;

/**
 * 屏幕尺寸
 */
public class ScreenUtil {

	private static ScreenUtil instance;

	/** 屏幕宽度（像素） */
	public int screenWidth;

	public static ScreenUtil getInstance() {
		return instance;
	}

	/**
	 * 读取屏幕尺寸，须在 getInstance 之前调用
	 */
	public static void init(Context context) {
		instance = new ScreenUtil();
		instance.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
	}
}
