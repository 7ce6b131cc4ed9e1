/*
 * Draws a 3x3 grid and records a touch gesture as the digits '1' to '9' of the points passed, each
 * at most once, in the order reached. Touches grow psd and update touchX and touchY. On lift the
 * gesture is checked, by length in set mode or otherwise against the string saved for the current
 * mobile number, reported through the callback, and cleared by clearTask one second later. onDraw
 * renders psd, the error flag and the live finger line, so each touch event ends with invalidate.
 */
package com.belnevia.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.belnevia.activity.Styleable;
import com.belnevia.session.UserSession;
import com.belnevia.util.EventLogger;

/**
 * 3x3 手势密码锁。手指抬起时把依次经过的点（1-9）交给回调；
 * setMode(2) 为设置模式（至少连4个点才有效），否则为验证模式（与保存的手势比较）
 */
public class GestureLockView extends View {

	/** 设置手势密码 */
	private static final int MODE_SET = 2;
	/** 两次手势不一致 */
	private static final int COMPARE_DIFFERENT = 2;
	private static final int COLOR_NORMAL = Color.rgb(0x33, 0x99, 0xff);

	/**
	 * Any value other than MODE_SET, including the default 0, means verify mode.
	 */
	private int mode;
	/** 宽高比，square（默认）时宽高取较小者 */
	private String aspect;
	private DialogCallback callback;
	/** 已连上的点 */
	private StringBuilder psd = new StringBuilder();
	private float touchX, touchY;
	private boolean touching;
	/** 手势无效或两次不一致时显示为红色 */
	private boolean error;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/** 抬起手指一秒后清除手势 */
	private Runnable clearTask = new Runnable() {
		@Override
		public void run() {
			psd.setLength(0);
			error = false;
			invalidate();
		}
	};

	public GestureLockView(Context context) {
		this(context, null);
	}

	public GestureLockView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, Styleable.LockPatternView);
		aspect = a.getString(Styleable.LockPatternView_aspect);
		a.recycle();
		paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setOnGestureFinishListener(DialogCallback callback) {
		this.callback = callback;
	}

	/** 两次手势的比较结果，2 为不一致 */
	public void setCompareResult(int result) {
		error = result == COMPARE_DIFFERENT;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// An unspecified side copies the other one; then, unless aspect is something other than
		// square, both shrink to the smaller, e.g. 1080 by 1920 gives 1080 by 1080.
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			height = width;
		}
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			width = height;
		}
		if (aspect == null || "square".equals(aspect)) {
			width = height = Math.min(width, height);
		}
		setMeasuredDimension(width, height);
	}

	private float centerX(int index) {
		// Column index%3 and row index/3 put centres at 1/6, 3/6 and 5/6 of each side; index 5 is
		// column 2, row 1.
		return getWidth() * (index % 3 * 2 + 1) / 6f;
	}

	private float centerY(int index) {
		return getHeight() * (index / 3 * 2 + 1) / 6f;
	}

	private float radius() {
		return Math.min(getWidth(), getHeight()) / 10f;
	}

	/** 手指经过的点加入手势 */
	private void addPoint(float x, float y) {
		for (int i = 0; i < 9; i++) {
			char c = (char) ('1' + i);
			// A point joins when the finger comes within 1.5 radii of its centre, 0.15 of the
			// shorter side; a point the finger jumps over is not added.
			if (psd.indexOf(String.valueOf(c)) < 0
					&& Math.hypot(x - centerX(i), y - centerY(i)) < radius() * 1.5) {
				psd.append(c);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		touchX = event.getX();
		touchY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Without this, a clear still pending from the last gesture would wipe the new one
			// while it is being drawn.
			removeCallbacks(clearTask);
			psd.setLength(0);
			error = false;
			touching = true;
			addPoint(touchX, touchY);
			break;
		case MotionEvent.ACTION_MOVE:
			addPoint(touchX, touchY);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touching = false;
			// A touch that reached no point reports nothing and schedules no clear.
			if (psd.length() > 0) {
				boolean isValid;
				if (mode == MODE_SET) {
					isValid = psd.length() >= 4;
				} else {
					// When nothing is saved the default is empty, which no non-empty gesture
					// equals, so verification fails.
					String saved = new EventLogger(getContext(), "gestrue").getString(
							UserSession.getInstance().getMobile() + "gestrue", "");
					isValid = saved.equals(psd.toString());
				}
				// error is set before the callback, so a callback that calls setCompareResult can
				// override it before the redraw below.
				error = !isValid;
				if (callback != null) {
					callback.onGestureFinish(psd.toString(), isValid);
				}
				postDelayed(clearTask, 1000);
			}
			break;
		}
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float r = radius();
		int color = error ? Color.RED : COLOR_NORMAL;
		paint.setStyle(Paint.Style.STROKE);
		for (int i = 0; i < 9; i++) {
			paint.setColor(psd.indexOf(String.valueOf((char) ('1' + i))) < 0 ? Color.LTGRAY : color);
			canvas.drawCircle(centerX(i), centerY(i), r, paint);
		}
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);
		for (int i = 0; i < psd.length(); i++) {
			int index = psd.charAt(i) - '1';
			canvas.drawCircle(centerX(index), centerY(index), r / 3, paint);
			if (i > 0) {
				int last = psd.charAt(i - 1) - '1';
				canvas.drawLine(centerX(last), centerY(last), centerX(index), centerY(index), paint);
			}
		}
		// While the finger is down, a line runs from the last joined point to the finger.
		if (touching && psd.length() > 0) {
			int last = psd.charAt(psd.length() - 1) - '1';
			canvas.drawLine(centerX(last), centerY(last), touchX, touchY, paint);
		}
	}
}
