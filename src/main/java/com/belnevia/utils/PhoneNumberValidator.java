/*
 * Accepts exactly eleven digits that start with 1 and have a second digit from 3 to 9.
 */
package com.belnevia.utils;

/**
 * 手机号码格式校验
 */
public class PhoneNumberValidator {

	/**
	 * 是否为11位、以1开头的手机号码
	 */
	public static boolean isMobileNumber(String number) {
		return number != null && number.matches("1[3-9]\\d{9}");
	}
}
