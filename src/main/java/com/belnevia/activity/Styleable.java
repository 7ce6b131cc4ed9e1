/*
 * Holds three int arrays, each with index constants that give an entry's position in its array.
 */
package com.belnevia.activity;

/**
 * 自定义属性数组
 */

public final class Styleable {
	public static final int[] LockPatternView = { 2130771968 };
	public static final int LockPatternView_aspect = 0;
	
	public static final int[] PasswordInputView = { 2130771969, 2130771970, 2130771971, 2130771972, 2130771973, 2130771974, 2130771975 };
	public static final int PasswordInputView_borderWidth = 0;
	public static final int PasswordInputView_borderColor = 1;
	public static final int PasswordInputView_borderRadius = 2;
	/**
	 * Index 3 selects the fourth entry of PasswordInputView; the indexes 0 to 6 cover all seven of
	 * its entries.
	 */
	public static final int PasswordInputView_passwordLength = 3;
	public static final int PasswordInputView_passwordWidth = 4;
	public static final int PasswordInputView_passwordColor = 5;
	public static final int PasswordInputView_passwordRadius = 6;
	
	public static final int[] TimeTextView = {};
}
