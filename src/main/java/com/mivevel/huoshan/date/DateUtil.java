/*
 * Formats the current date and weekday as Chinese text, always using the fixed GMT+8 offset rather
 * than the device's zone. Both methods refill shared static fields on each call and build their
 * result from them.
 */
package com.mivevel.huoshan.date;

import java.util.Calendar;
import java.util.TimeZone;

public class DateUtil {
	private static String year, month, day, weekday;
	private static Calendar calendar;

	public static String getDate() {
		calendar = Calendar.getInstance();
		calendar.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		year = String.valueOf(calendar.get(Calendar.YEAR));
		// Calendar.MONTH counts from 0, so January comes back as 0 and is shown as 1.
		month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
		day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
		return year + "年" + month + "月" + day + "日";
	}

	public static String getWeekday() {
		calendar = Calendar.getInstance();
		calendar.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		weekday = String.valueOf(calendar.get(Calendar.DAY_OF_WEEK));
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so 1 maps to 天 and 2 gives "星期一".
		if ("1".equals(weekday)) {
			weekday = "天";
		} else if ("2".equals(weekday)) {
			weekday = "一";
		} else if ("3".equals(weekday)) {
			weekday = "二";
		} else if ("4".equals(weekday)) {
			weekday = "三";
		} else if ("5".equals(weekday)) {
			weekday = "四";
		} else if ("6".equals(weekday)) {
			weekday = "五";
		} else if ("7".equals(weekday)) {
			weekday = "六";
		}
		return "星期" + weekday;
	}

}
