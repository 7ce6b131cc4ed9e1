/*
 * Gates the unbind screen's release button on input length. At six or more characters the button
 * becomes clickable with bt_color and listenToReleaseButton is called. Below six it is made
 * unclickable and gets bt_color_enable.
 */
package com.belnevia.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 解绑文本监听器
 */
class ReleaseBoundTextWatcher implements TextWatcher{
	final ReleaseBoundActivity activity;
	ReleaseBoundTextWatcher(final ReleaseBoundActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void afterTextChanged(final Editable s) {
		// 如果密码输入满6位，验证码增加button的颜色变化
		if (s.toString().length() >= 6) {
			this.activity.releaseButton.setClickable(true);
			this.activity.releaseButton.setBackgroundColor(this.activity.getResources().getColor(R.color.bt_color));
			// listenToReleaseButton runs on every change at six characters or more, so it can run many
			// times.
			this.activity.listenToReleaseButton();
		} else {
			// Dropping below six, for example by deleting one of six characters, turns the button
			// back off.
			this.activity.releaseButton.setClickable(false);
			this.activity.releaseButton.setBackgroundColor(this.activity.getResources().getColor(R.color.bt_color_enable));
		}

	}

	@Override
	public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

	}

	@Override
	public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

	}

}
