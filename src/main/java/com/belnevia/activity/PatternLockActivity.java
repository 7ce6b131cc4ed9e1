/*
 * Lets the user set a gesture unlock pattern by drawing it twice. The GestureLockView reports each
 * finished drawing to onGestureFinish. That method rejects drawings shorter than four points,
 * keeps the first accepted drawing in patterns and compares each later drawing against it. On a
 * match, the pattern and a has-gesture flag are stored under keys prefixed with the session's
 * mobile number, and the screen closes. Flags from the launching intent decide whether it also
 * closes the unlock screen or moves on to the registration success screen, and whether Back is
 * blocked.
 */
package com.belnevia.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnevia.R;
import com.belnevia.session.UserSession;
import com.belnevia.util.EventLogger;
import com.belnevia.view.DialogCallback;
import com.belnevia.view.GestureLockView;

import java.util.ArrayList;
import java.util.List;

public class PatternLockActivity extends PayBaseActivity implements View.OnClickListener, DialogCallback {

	private GestureLockView gestureLockView;
	private TextView titleText;
	private TextView infoText;
	private TextView jumpText;
	/**
	 * Prompt strings from R.array.gesture_infors; indexes 1, 2 and 3 are read, so the array needs
	 * at least four entries.
	 */
	private String[] gestureInfos;
	/**
	 * Static, so it is shared by every instance; onGestureFinish uses it only as a holder while
	 * rebuilding patterns after a mismatch.
	 */
	private static String firstPattern;
	private boolean isForgetGesture;
	private boolean fromRegister;

	/**
	 * Index 0 holds the first accepted drawing and index 1 the latest attempt; a mismatch trims
	 * the list back to its first element.
	 */
	private List patterns = new ArrayList();
	private ImageView backImage;
	/**
	 * Counts accepted drawings and is not reset on a mismatch, so it stays above 1 and every later
	 * drawing is compared.
	 */
	private int inputCount = 0;
	
	/**
	 * 存储手势密码的状态
	 * @param hasGesture
	 */
	private void saveHasGesture(boolean hasGesture) {
		// The key is the mobile number plus a fixed suffix, so each signed-in user gets a separate
		// flag.
		EventLogger mEventLogger = new EventLogger(this, "gestrue");
		mEventLogger.putBoolean(UserSession.getInstance().getMobile() + "have_gestrue",
				hasGesture);
	}
	
	/**
	 * 存储用户设置的手势密码
	 * @param pattern
	 */
	private void saveGesture(String pattern) {
		// Same store and per-user prefix as saveHasGesture, under a different suffix.
		EventLogger mEventLogger = new EventLogger(this, "gestrue");
		mEventLogger.putString(UserSession.getInstance().getMobile() + "gestrue",
				pattern);
	}

	private void initViews() {

		jumpText = (TextView) findViewById(R.id.patternLock_jump);

		titleText = (TextView) findViewById(R.id.patternLock_title);

		infoText = (TextView) findViewById(R.id.gesture_psd_infor_tv);

		gestureInfos = getResources().getStringArray(R.array.gesture_infors);

		backImage = (ImageView) this.findViewById(R.id.patternLockImageViewBack);

		gestureLockView = (GestureLockView) findViewById(R.id.gv);
		
		gestureLockView.setMode(2);

		backImage.setOnClickListener(new PatternLockFinishListener(this));
		
		gestureLockView.setOnGestureFinishListener(this);

		// Both flags default to false when the launching intent does not carry them.
		isForgetGesture = getIntent().getBooleanExtra("is_forget_gestrue", false);
		
		fromRegister = getIntent().getBooleanExtra("from_register", false);
		
		if (isForgetGesture) {
			titleText.setText("忘记手势密码");
		} 
		
		// When reached from registration, onKeyDown also swallows Back, so the user leaves only by
		// completing a pattern or tapping the skip text.
		if(fromRegister) {
			backImage.setVisibility(View.GONE);
			jumpText.setVisibility(View.VISIBLE);
		}
		
		jumpText.setOnClickListener(this);

	}
	
	private Animation shakeAnimation() {
		return AnimationUtils.loadAnimation(this, R.anim.shake);
	}

	@Override
	public void onGestureFinish(String psd, boolean isValid) {

		// Drawings under four points are not stored and do not count as an attempt.
		if (psd.length() >= 4) {
			infoText.setTextColor(Color.BLACK);
			infoText.setText(gestureInfos[2]);
			patterns.add(psd);
			inputCount++;
			// the pattern has to be drawn twice; compare the first two inputs
			if (inputCount > 1) {

				// Trace: draw a, then b; [a, b] differ, so patterns becomes [a] and inputCount
				// stays 2; draw c and [a, c] are compared next.
				if (!((String) patterns.get(0)).equals(patterns.get(1))) {
					gestureLockView.setCompareResult(2);
					
					infoText.setAnimation(shakeAnimation());
					infoText.setTextColor(Color.RED);
					infoText.setText(gestureInfos[3]);
					firstPattern = (String) patterns.get(0);
					patterns.clear();
					patterns.add(firstPattern);

				} else {
					
					infoText.setTextColor(Color.BLACK);
					showToast(activity, "手势密码设置成功",2000);
					infoText.setText("密码设置成功！");
					saveGesture(psd);
					saveHasGesture(true);
					
					inputCount = 0;
					
					// On the forgotten-gesture path, the existing unlock screen instance is also
					// finished along with this one.
					if (isForgetGesture) {
						if (UnlockGesturePasswordActivity.instance != null) {
							UnlockGesturePasswordActivity.instance.finish();
						}

					}
					
					// The userId extra is copied unchanged from this screen's own intent, as the
					// skip link in onClick does.
					if(fromRegister) {
						Intent intent=new Intent();
						intent.setClass(this, RegisterSucessActivity.class);
						intent.putExtra("userId", getIntent().getStringExtra("userId"));
						startActivity(intent);
					}
					finish();
				}
			}

		} else {
			infoText.setAnimation(shakeAnimation());
			infoText.setText(gestureInfos[1]);
			infoText.setTextColor(Color.RED);
		}

	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.patternLockImageViewBack:
			finish();
			break;
		case R.id.patternLock_jump:
			Intent intent=new Intent();
			intent.setClass(this, RegisterSucessActivity.class);
			intent.putExtra("userId", getIntent().getStringExtra("userId"));
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pattern_lock);
		initViews();
	}
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event) {
		
		// Returning true consumes Back during registration; every other key, or Back outside
		// registration, goes to the default handling.
		if (KeyEvent.KEYCODE_BACK==keyCode&&fromRegister) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
