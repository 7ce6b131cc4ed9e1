/*
 * String helpers for money amounts: rounding to two decimals, and splitting a number at its first
 * dot.
 */
package com.belnevia.util;

import java.math.BigDecimal;

/**
 * 金额格式化
 */
public class AmountUtil {

	/** 保留两位小数（四舍五入），如 "12.5" 得 "12.50" */
	public static String formatAmount(String amount) {
		// Half-up rounding: "12.345" gives "12.35"; toPlainString turns "1E+3" into "1000.00";
		// non-numeric text throws NumberFormatException.
		return new BigDecimal(amount).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	/** 整数部分，如 "6.85" 得 "6" */
	public static String getIntPart(String number) {
		int dot = number.indexOf('.');
		return dot < 0 ? number : number.substring(0, dot);
	}

	/** 小数点及小数部分，如 "6.85" 得 ".85"，没有小数时为空 */
	public static String getFloatPart(String number) {
		int dot = number.indexOf('.');
		return dot < 0 ? "" : number.substring(dot);
	}
}
