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

	private static final String[] PATTERNS = { "yyyy-MM-dd HH:mm:ss",
			"yyyy-MM-dd HH:mm", "yyyy-MM-dd" };

	/** 发布时间（yyyy-MM-dd HH:mm:ss 或毫秒数）距现在的描述 */
	public static String calTimeDifference(String time) throws ParseException {
		Date date = parse(time);
		long diff = System.currentTimeMillis() - date.getTime();
		if (diff < MINUTE) {
			return "刚刚";
		} else if (diff < HOUR) {
			return diff / MINUTE + "分钟前";
		} else if (diff < DAY) {
			return diff / HOUR + "小时前";
		} else if (diff < 30 * DAY) {
			return diff / DAY + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
	}

	private static Date parse(String time) throws ParseException {
		if (time == null || time.trim().length() == 0) {
			throw new ParseException("时间为空", 0);
		}
		String t = time.trim();
		if (t.matches("\\d{10,}")) {
			return new Date(Long.parseLong(t));
		}
		ParseException last = null;
		for (String pattern : PATTERNS) {
			SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
			format.setLenient(false);
			try {
				return format.parse(t);
			} catch (ParseException e) {
				last = e;
			}
		}
		throw last;
	}
}
