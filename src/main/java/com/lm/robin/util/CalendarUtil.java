/*
 * Turns a "yyyy-MM-dd HH:mm:ss" timestamp into a relative label by comparing it with the device
 * clock, and falls back to the plain date from 30 days on.
 */
package com.lm.robin.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间显示：与当前时间的间隔（刚刚、几分钟前、几小时前、几天前、日期）
 */
public class CalendarUtil {

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	/** 发布时间（yyyy-MM-dd HH:mm:ss）距现在的描述 */
	public static String calTimeDifference(String time) throws ParseException {
		Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time);
		// A timestamp in the future gives a negative difference. That falls into the first branch
		// and shows 刚刚.
		long diff = System.currentTimeMillis() - date.getTime();
		if (diff < MINUTE) {
			return "刚刚";
		} else if (diff < HOUR) {
			// Integer division truncates: 119 seconds gives 1分钟前, and 59 minutes 59 seconds gives
			// 59分钟前.
			return diff / MINUTE + "分钟前";
		} else if (diff < DAY) {
			return diff / HOUR + "小时前";
		} else if (diff < 30 * DAY) {
			return diff / DAY + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
	}
}
