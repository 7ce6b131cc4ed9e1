/*
 * Keeps one lazily created, process-wide list of every activity passed to addActivity and finishes
 * them all in exit; log writes info-level lines under one fixed tag.
 */
package com.belnevia.util;

import android.app.Activity;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;

/**
 * 管理打开过的界面，用于退出程序；同时是程序的日志输出
 */
public class ActivityManager {

	private static ActivityManager instance;

	private List activities = new LinkedList();

	public static ActivityManager getInstance() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	/** 记录打开的界面 */
	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	/** 关闭所有界面，退出程序 */
	public void exit() {
		for (int i = 0; i < activities.size(); i++) {
			((Activity) activities.get(i)).finish();
		}
		activities.clear();
	}

	/** 输出日志 */
	public void log(String msg) {
		Log.i("belnevia", msg);
	}
}
