/*
 * ImageView whose setMovieResource just calls setImageResource, so the resource is shown as
 * ImageView shows any drawable.
 */
package com.belnevia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 加载提示图片
 */
public class GifView extends ImageView {

	public GifView(Context context) {
		super(context);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 显示加载图片 */
	public void setMovieResource(int resId) {
		setImageResource(resId);
	}
}
