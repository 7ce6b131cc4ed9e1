/*
 * Checks an 18-character identity number by its shape and by its weighted-sum check character.
 */
package com.belnevia.util;

/**
 * 18位居民身份证号码校验
 */
public class IdCardUtil {

	/** 前17位的加权因子 */
	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7,
			9, 10, 5, 8, 4, 2 };

	/** 加权和除以11的余数对应的校验码 */
	private static final String CHECK_CODES = "10X98765432";

	/**
	 * 号码为17位数字加校验码，且校验码符合 ISO 7064 MOD 11-2（末位 X 须大写）
	 */
	public static boolean isValid(String idCard) {
		if (idCard == null || !idCard.matches("\\d{17}[0-9X]")) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (idCard.charAt(i) - '0') * WEIGHTS[i];
		}
		// The remainder selects the expected last character; for example, a remainder of 2 expects
		// X.
		return CHECK_CODES.charAt(sum % 11) == idCard.charAt(17);
	}
}
