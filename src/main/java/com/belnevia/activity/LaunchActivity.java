/*
 * Splash screen that shows its layout, posts a version query and schedules a task for 3 seconds
 * later. The query reply lands in onResponse, which keeps it in the static versionInfo only when
 * transStat is "S". When the timer fires it sends message 0 to a LaunchHandler built in onCreate.
 */
package com.belnevia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import com.belnevia.util.ActivityManager;
import com.belnevia.net.http.config.ApiConfig;

/**
 * 欢迎界面
 */
public class LaunchActivity extends PayBaseActivity {
	/** 版本升级信息 */
	static HashMap versionInfo = null;

	public Intent intent;
	private Timer timer = new Timer();
	/** 3秒后关闭欢迎界面的任务 */
	TimerTask closeSplashTask = new TimerTask() {
		@Override
		public void run() {
			// TimerTask runs on the Timer's own thread, so it only posts a message and leaves the
			// work to versionHandler.
			versionHandler.sendMessage(Message.obtain(versionHandler, 0));
		}
	};

	/** 查询版本号更新 */
	private void queryVersion() {
		String[][] array = new String[4][2];

		array[0][0] = "merId";
		array[0][1] = ApiConfig.merId;

		array[1][0] = "appPlatform";
		array[1][1] = "01";

		array[2][0] = "appVersion";
		array[2][1] = getAppVersion();

		array[3][0] = "chkValue";
		// Signed as the uppercased MD5 of merId, "01", the app version and signKey.
		array[3][1] = md5(array[0][1] + array[1][1] + array[2][1] + ApiConfig.signKey).toUpperCase();

		String REQ = toJsonString(array);

		postRequest("queryVersion", ApiConfig.serverUrl, REQ, "post", null, 55, 20000);
	}

	@Override
	public void onResponse(HashMap paramMap, int requestFlag) {
		super.onResponse(paramMap, requestFlag);
		// A failed or empty reply leaves versionInfo as it was.
		if ("S".equals(paramMap.get("transStat"))) {
			versionInfo = paramMap;
		}
	}

	/** 接收版本升级信息 */
	LaunchHandler versionHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		// Created before the timer is scheduled, because closeSplashTask reads this field when it
		// fires.
		versionHandler = new LaunchHandler(this);
		setContentView(R.layout.activity_launch);

		timer.schedule(closeSplashTask, 3000);
		queryVersion();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the 3-second task if the screen is destroyed before it fires.
		timer.cancel();
	}

}
