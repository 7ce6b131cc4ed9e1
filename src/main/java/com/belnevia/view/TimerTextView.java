/*
 * Countdown text that run() shows and then decrements once per second via postDelayed; setTimes
 * only stores the values, so run() must be called to start.
 */
package com.belnevia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 倒计时文本，每秒走一次，显示“x天xx时xx分xx秒”
 */
public class TimerTextView extends TextView implements Runnable {

	private long day, hour, minute, second;
	private boolean running;

	public TimerTextView(Context context) {
		super(context);
	}

	public TimerTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 设置剩余的天、时、分、秒 */
	public void setTimes(long day, long hour, long minute, long second) {
		this.day = day;
		this.hour = hour;
		this.minute = minute;
		this.second = second;
	}

	public boolean isRunning() {
		return running;
	}

	/** 显示剩余时间，未到0时一秒后再走一次 */
	@Override
	public void run() {
		// Removing pending posts first keeps repeated run() calls from stacking several chains.
		removeCallbacks(this);
		setText(String.format("%d天%02d时%02d分%02d秒", day, hour, minute, second));
		// When every unit is zero, the final text stays and nothing is rescheduled.
		running = day > 0 || hour > 0 || minute > 0 || second > 0;
		if (!running) {
			return;
		}
		second--;
		// Borrowing cascades: 1 day 00:00:00 becomes 0 days 23:59:59.
		if (second < 0) {
			second = 59;
			minute--;
			if (minute < 0) {
				minute = 59;
				hour--;
				if (hour < 0) {
					hour = 23;
					day--;
				}
			}
		}
		postDelayed(this, 1000);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		removeCallbacks(this);
		running = false;
	}
}
