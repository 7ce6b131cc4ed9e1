/*
 * Routes taps on push notifications to a screen, handling only the notification-opened action.
 * With no mobile number in UserSession, the login screen opens. When the "onbackground" store says
 * the app went out and outTime is at least 300 seconds old, the OUT and HOMEOUT flags are cleared
 * and the gesture unlock or login screen opens. Otherwise, if OUT is still set, the main screen
 * opens with the notification's extras; if OUT is not set, no screen is started.
 */
package com.belnevia.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.belnevia.activity.LoginActivity;
import com.belnevia.activity.MainActivity;
import com.belnevia.activity.UnlockGesturePasswordActivity;
import com.belnevia.session.UserSession;
import com.belnevia.util.EventLogger;

public class JPushReceiver extends BroadcastReceiver {
	
	
	
	/**跳转到手势解锁*/
	private void openGestureUnlock(Context context) {
		Intent i = new Intent(context,UnlockGesturePasswordActivity.class);
		// NEW_TASK is needed because a receiver's context is not an activity; CLEAR_TOP removes
		// screens above an existing instance.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(i);
	}
	
	/**
	 * 跳转到相关界面<br>
	 * 
	 * 
	 * 如果当前处于登陆状态,跳转到主页面<br>
	 * 否则跳转到登陆页面<br>
	 * 
	 * @param context 当前上下文环境
	 * 
	 * @param bundle 通知包含的数据
	 * */
	private void handleNotification(Context context,Bundle bundle) {
		// From onReceive this is reached only with a non-empty mobile, so there it always opens
		// the main screen.
		if(UserSession.getInstance().getMobile() != null && UserSession.getInstance().getMobile().length() > 0){
			openMain(context, bundle);
		}else{
			openLogin(context, bundle);
		}
	}
	/**
	 * 跳转到主页面，处于登陆状态
	 * 
	 * @param context 当前上下文环境
	 * 
	 * @param bundle 通知包含的数据
	 * */
	private void openMain(Context context,Bundle bundle){
		Intent i = new Intent(context,MainActivity.class);
		// Forwards the notification extras so the main screen receives them.
		i.putExtras(bundle);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(i);
	}
	
	
	/**
	 * 是否处于后台状态<br>
	 * @param context 上下文对象<br>
	 * @return 返回true,是; 返回false,不是<br>
	 * 
	 * */
	private boolean isBackgroundOut(Context context){
		EventLogger sp = new EventLogger(context, "onbackground");
		// Reads the same OUT flag that onReceive checks and clears; false when it was never
		// written.
		return sp.getBoolean("OUT", false);
	}

	/**
	 * 跳转到登陆页面<br>
	 * 
	 * @param context 当前上下文环境
	 * 
	 * @param bundle 通知包含的数据
	 * */
	private void openLogin(Context context,Bundle bundle){
		Intent i = new Intent(context, LoginActivity.class);
		i.putExtras(bundle);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(i);
	}
	
	/**是否设置过手势*/
	private boolean isGestureSet(Context context){
		// The key is the user's mobile number followed by "have_gestrue", so each user has their
		// own gesture flag.
		return new EventLogger(context, "gestrue").getBoolean(UserSession.getInstance().getMobile()+"have_gestrue", false);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if(JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())){
			EventLogger sp = new EventLogger(context, "onbackground");
			if (UserSession.getInstance().getMobile() == null
					||  UserSession.getInstance().getMobile().length() <= 0) {
				openLogin(context,bundle);
			} else {
				if(sp.getBoolean("OUT", false) && sp.getString("outTime", null) != null && 
						(System.currentTimeMillis() - Long.valueOf(sp.getString("outTime", null)) >= 300*1000)) {
					// Clearing both flags means a later notification tap no longer takes this path
					// until they are set again.
					sp.putBoolean("OUT", false);
					sp.putBoolean("HOMEOUT", false);
					// Only users with a stored gesture go to gesture unlock; the rest log in
					// again.
					if(isGestureSet(context)){
						openGestureUnlock(context);
					}else{
						openLogin(context,bundle);
					}
				} else if(isBackgroundOut(context)) {
					handleNotification(context, bundle);
				}
			}
		}
	}

}
