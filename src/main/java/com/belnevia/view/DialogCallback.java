package com.belnevia.view;

/**
 * 手势绘制完成的回调
 */
public interface DialogCallback {

	/**
	 * @param psd 绘制的手势（依次经过的点，1-9）
	 * @param isValid 设置模式下为至少连了4个点，验证模式下为与保存的手势一致
	 */
	void onGestureFinish(String psd, boolean isValid);
}
