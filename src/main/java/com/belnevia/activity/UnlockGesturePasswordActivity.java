/*
 * Gesture unlock screen. GestureLockView reports drawn gestures to
 * UnlockGesturePasswordDialogListener, and the forget link goes to UnlockForgetListener. The
 * static instance points at the live screen between onCreate and onDestroy. resetPattern writes
 * the gesture stored for the current session mobile. Any dialog choice clears the session and
 * opens login, and the back key exits instead of dismissing the lock.
 */
package com.belnevia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.belnevia.session.UserSession;
import com.belnevia.util.ActivityManager;
import com.belnevia.util.EventLogger;
import com.belnevia.view.GestureLockView;

/**
 * 手势密码解锁界面：绘制的手势与保存的一致时关闭，连续错误5次后需重新登录
 */
public class UnlockGesturePasswordActivity extends PayBaseActivity {

	/** 当前的解锁界面，重新设置手势密码后由 PatternLockActivity 关闭 */
	static UnlockGesturePasswordActivity instance;

	/** 剩余可尝试次数 */
	int remainingTimes = 5;
	/** 剩余次数的提示格式 */
	String remainingFormat = "密码错误，还可以再输入%d次";
	/** 提示信息 */
	TextView hintText;
	/** 手势锁 */
	private GestureLockView gestureLockView;
	/** 忘记手势密码 */
	private TextView forgetText;

	/** 初始化控件并注册监听器 */
	private void initViews() {
		hintText = (TextView) findViewById(R.id.unlockgesture_hint);
		gestureLockView = (GestureLockView) findViewById(R.id.unlockgesture_gv);
		forgetText = (TextView) findViewById(R.id.unlockgesture_forget);

		gestureLockView.setOnGestureFinishListener(new UnlockGesturePasswordDialogListener(this));
		forgetText.setOnClickListener(new UnlockForgetListener(this));
	}

	/** 允许或禁止绘制手势 */
	void setGestureEnabled(boolean enabled) {
		gestureLockView.setEnabled(enabled);
	}

	/**
	 * 把当前用户保存的手势密码改为 pattern，为 null 时清除手势密码
	 */
	void resetPattern(String pattern) {
		EventLogger logger = new EventLogger(this, "gestrue");
		// Keys are the session mobile followed by gestrue and have_gestrue, so each account keeps
		// its own gesture. have_gestrue is false exactly when pattern is null.
		logger.putString(UserSession.getInstance().getMobile() + "gestrue", pattern);
		logger.putBoolean(UserSession.getInstance().getMobile() + "have_gestrue", pattern != null);
	}

	/** 手势密码失效后重新登录 */
	@Override
	public void onSelected(int dialogId) {
		super.onSelected(dialogId);
		// Every dialog choice on this screen ends here: the session is cleared and LoginActivity
		// is brought up with CLEAR_TOP and SINGLE_TOP before this screen finishes.
		UserSession.getInstance().clear();
		Intent intent = new Intent(this, LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_unlockgesturepassword);
		instance = this;
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// instance is cleared only if it still points at this screen, so a newer screen created
		// before this one is destroyed stays reachable.
		if (instance == this) {
			instance = null;
		}
	}

	/** 返回键退出程序，不能跳过解锁 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// The key is consumed, so the default back handling never runs on this screen.
			ActivityManager.getInstance().exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
