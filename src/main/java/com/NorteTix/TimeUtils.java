/*
 * Formats epoch milliseconds through MathFunc.LongTime2Str and derives yyyyMMdd day numbers from
 * that text.
 */
package com.NorteTix;

import java.util.Date;

import com.PrisaTro.MathFunc;

public class TimeUtils {
	// 本地日期，格式为yyyymmdd，例如20150520
	public static int toDateNum(long millis) {
		return Integer.parseInt(format("yyyyMMdd", millis));
	}

	public static String format(String pattern, Date d) {
		return format(pattern, d.getTime());
	}

	public static String format(String pattern, long millis) {
		return MathFunc.LongTime2Str(millis, pattern);
	}

	/**
	 * Compares day numbers, so any two moments that format to the same yyyyMMdd count as the same
	 * day.
	 */
	public static boolean isToday(Date d) {
		return toDateNum(d.getTime()) == toDateNum(System.currentTimeMillis());
	}

	// 当前时间，OBD.txt每行的开头
	public static String TimeStr() {
		return MathFunc.LongTime2Str(System.currentTimeMillis(), "");
	}
}
