/*
 * Formats a date with a new SimpleDateFormat on each call, using the default locale and time zone.
 */
package com.belnevia.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期格式化
 */
public class DateUtils {

	/**
	 * 按格式（如 yyyy-MM-dd HH:mm:ss）格式化日期
	 */
	public static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}
}
