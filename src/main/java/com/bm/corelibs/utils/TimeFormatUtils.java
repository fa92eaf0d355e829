package com.bm.corelibs.utils;

import android.content.Context;
import android.text.format.DateUtils;
import android.text.format.Time;

/**
 * 类描述：时间格式转换相关类
 */
public class TimeFormatUtils {
	public static String formatTimeStampString(Context context, long timeStamp) {
		return formatTimeStampString(context, timeStamp, false);
	}

	/**
	 * @param timeStamp 时间戳
	 */
	public static String formatTimeStampString(Context context, long timeStamp, boolean fullFormat) {
		Time then = new Time();
		then.set(timeStamp);
		Time now = new Time();
		now.setToNow();

		int format_flags = DateUtils.FORMAT_NO_NOON_MIDNIGHT | DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_CAP_AMPM;

		// If the message is from a different year, show the date and year.
		if (then.year != now.year) {
			format_flags |= DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE;
		} else if (then.yearDay != now.yearDay) {
			// If it is from a different day than today, show only the date.
			format_flags |= DateUtils.FORMAT_SHOW_DATE;
		} else {
			// Otherwise, if the message is from today, show the time.
			format_flags |= DateUtils.FORMAT_SHOW_TIME;
		}

		// If the caller has asked for full details, make sure to show the date
		// and time no matter what we've determined above (but still make
		// showing
		// the year only happen if it is a different year from today).
		if (fullFormat) {
			format_flags |= (DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
		}

		return DateUtils.formatDateTime(context, timeStamp, format_flags);

	}

	@SuppressWarnings("deprecation")
	public static String getDateFromBase(long time) {
		Time start_time = new Time();
		start_time.set(time);
		String min = "";

		if (start_time.minute < 10) {
			min = "0" + start_time.minute;
		} else {
			min = "" + start_time.minute;
		}

		String str = start_time.year + "年" + (start_time.month + 1) + "月" + start_time.monthDay + "日" + start_time.hour + "：" + min;

		return str;
	}

}
