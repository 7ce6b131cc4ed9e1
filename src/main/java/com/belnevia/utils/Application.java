/*
 * Keeps the running Application in a static field for getInstance, which returns null until
 * onCreate runs, then starts the push services.
 */
package com.belnevia.utils;

/**
 * 唯一入口
 * */
public class Application extends android.app.Application{

	private static Application instance;

	public static Application getInstance() {
		return instance;
	}

	/** 初始化推送服务对象*/
	public void initPush() {
		PushService.getInstance().init(this);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		initPush(); //初始化推送服务对象
		PushHelper.init(this);
	}
}
