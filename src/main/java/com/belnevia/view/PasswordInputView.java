/*
 * EditText that draws a rounded box split into passwordLength cells, plus one filled dot per typed
 * character in place of the text. The constructor reads sizes and colours from styled attributes,
 * with defaults scaled by density, and caps the input length with a filter; onDraw uses those
 * values and the current text length.
 */
package com.belnevia.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.EditText;

import com.belnevia.activity.Styleable;

/**
 * 密码输入框，每位密码一个格子，输入的密码显示为圆点
 */
public class PasswordInputView extends EditText {

	private float borderWidth;
	private float borderRadius;
	private int passwordLength;
	private float passwordWidth;
	private float passwordRadius;
	private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint passwordPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PasswordInputView(Context context) {
		this(context, null);
	}

	public PasswordInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, Styleable.PasswordInputView);
		borderWidth = a.getDimension(Styleable.PasswordInputView_borderWidth, density);
		borderRadius = a.getDimension(Styleable.PasswordInputView_borderRadius, 3 * density);
		passwordLength = a.getInt(Styleable.PasswordInputView_passwordLength, 6);
		passwordWidth = a.getDimension(Styleable.PasswordInputView_passwordWidth, 8 * density);
		// Defaults to half the dot width, so an unstyled dot is a circle.
		passwordRadius = a.getDimension(Styleable.PasswordInputView_passwordRadius, passwordWidth / 2);
		borderPaint.setColor(a.getColor(Styleable.PasswordInputView_borderColor, Color.GRAY));
		passwordPaint.setColor(a.getColor(Styleable.PasswordInputView_passwordColor, Color.BLACK));
		a.recycle();
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(borderWidth);
		// setFilters replaces any filters set in XML, so this length cap is the only one.
		setFilters(new InputFilter[] { new InputFilter.LengthFilter(passwordLength) });
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// super.onDraw is not called, so the EditText's own text is never drawn; only the box and
		// the dots appear.
		float width = getWidth();
		float height = getHeight();
		// The border is inset by half its stroke width so its outer edge is not clipped at the
		// view's bounds.
		float half = borderWidth / 2;
		canvas.drawRoundRect(new RectF(half, half, width - half, height - half), borderRadius, borderRadius, borderPaint);
		float cellWidth = width / passwordLength;
		for (int i = 1; i < passwordLength; i++) {
			canvas.drawLine(cellWidth * i, 0, cellWidth * i, height, borderPaint);
		}
		float dot = passwordWidth / 2;
		for (int i = 0; i < getText().length(); i++) {
			// Each dot is centred in its cell: a width of 300 with six cells gives cells 50 wide,
			// so the third dot is at x 125.
			float cx = cellWidth * i + cellWidth / 2;
			float cy = height / 2;
			canvas.drawRoundRect(new RectF(cx - dot, cy - dot, cx + dot, cy + dot), passwordRadius, passwordRadius, passwordPaint);
		}
	}
}
