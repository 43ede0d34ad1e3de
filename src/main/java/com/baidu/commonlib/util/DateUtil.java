/*
 * Formats, parses and compares dates for display and for report ranges. Fixed display patterns go
 * through commons-lang DateFormatUtils, while caller-supplied patterns get a fresh
 * SimpleDateFormat on each call. The range helpers start from the device clock through
 * Calendar.getInstance and move it with add and set. Some of them rely on lenient rollover when a
 * day value falls outside the month. They store formatted start and end strings in a new HashMap
 * under fixed keys and log them. getStartEndTimeForPreRange builds the period just before each of
 * those ranges, with calcLastMonthDayCount supplying last month's length, and no state is shared
 * between calls apart from constants.
 */
package com.baidu.commonlib.util;

import android.text.TextUtils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.time.DateFormatUtils;

public class DateUtil {
	private static final String TAG = "DateUtil";
	/**
	 * Pattern for compact dates with no separators: eight digits of year, month and day.
	 */
	public static final String YYYY_MM_DD_FORMATE = "yyyyMMdd";

	/**
	 * True only when the first four characters equal the current year written as decimal digits.
	 * Empty strings and strings under four characters give false, and the rest of the string is
	 * never checked.
	 */
	public static boolean isThisYear(String time) {
		if (TextUtils.isEmpty(time) || time.length() < 4) {
			return false;
		}
		String subTime = time.substring(0, 4);
		Calendar ca = Calendar.getInstance();
		int year = ca.get(Calendar.YEAR);
		if ((year + "").equals(subTime)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 日期友好化显示（例：14:00，昨天，06-25）
	 * 
	 * @param date
	 *            日期Date对象
	 * @param timeFormat
	 *            时间格式，传null则返回空字符串
	 * @param isShort
	 *            日期友好化显示的日期是否采用简短的月-日格式
	 * @return 简短显示的日期字符串
	 */
	public static String getFriendlyDateString(final Date date,
			final String timeFormat, final boolean isShort) {
		if (timeFormat == null || date == null) {
			return "";
		}

		// todayZero marks midnight at the start of today. The input date is compared against it
		// below.
		Calendar now = Calendar.getInstance();
		Calendar todayZero = Calendar.getInstance();
		todayZero.set(Calendar.YEAR, now.get(Calendar.YEAR));
		todayZero.set(Calendar.MONTH, now.get(Calendar.MONTH));
		todayZero.set(Calendar.DAY_OF_MONTH, now.get(Calendar.DAY_OF_MONTH));
		todayZero.set(Calendar.HOUR_OF_DAY, 0);
		todayZero.set(Calendar.MINUTE, 0);
		todayZero.set(Calendar.SECOND, 0);

		Calendar yestodayZero = Calendar.getInstance();
		yestodayZero.set(Calendar.YEAR, now.get(Calendar.YEAR));
		yestodayZero.set(Calendar.MONTH, now.get(Calendar.MONTH));
		// On the 1st this passes day 0, and the lenient Calendar rolls it back to the last day of
		// the previous month, so yesterday's midnight stays right across month and year ends.
		yestodayZero.set(Calendar.DAY_OF_MONTH,
				now.get(Calendar.DAY_OF_MONTH) - 1);
		yestodayZero.set(Calendar.HOUR_OF_DAY, 0);
		yestodayZero.set(Calendar.MINUTE, 0);
		yestodayZero.set(Calendar.SECOND, 0);

		// From here on, now holds the input date, so the comparisons below test the given date,
		// not the current time.
		now.setTime(date);
		// Any later instant, including one on a future day, counts as today and shows only hours
		// and minutes.
		if (now.after(todayZero)) {
			return formatWithPattern(date, "HH:mm"); // 当天
		} else if (now.before(todayZero) && now.after(yestodayZero)) {
			return "昨天"; // 昨天
		} else {
			// Older dates use the short month-day form, or the caller's pattern when isShort is
			// false. An exception from the caller's pattern yields an empty string.
			if (isShort) {
				return formatWithPattern(date, "MM-dd"); // 直接显示日期
			} else {
				try {
					return formatWithPattern(date, timeFormat); // 直接显示日期
				} catch (Exception e) {
					return "";
				}
			}
		}

	}

	/**
	 * 日期转换成字符串yyyy-MM-dd格式
	 * 
	 * @return
	 */
	public static String toDayFormat() {
		return DateFormatUtils.format(System.currentTimeMillis(), "yyyy-MM-dd");
	}

	public static String toDayFormat(long datetime) {
		return DateFormatUtils.format(datetime, "yyyy-MM-dd");
	}

	public static String toDayFormat(final Date date) {
		return DateFormatUtils.format(date, "yyyy-MM-dd");
	}

	public static String toMinuteFormat(final Date date) {
		return DateFormatUtils.format(date, "yyyy-MM-dd HH:mm");
	}

	public static String toMinuteFormat(long datetime) {
		return DateFormatUtils.format(datetime, "yyyy-MM-dd HH:mm");
	}

	/**
	 * 日期转换成字符串yyyy-MM-dd HH:mm格式
	 * 
	 * @return
	 */
	public static String toMinuteFormat() {
		return DateFormatUtils.format(System.currentTimeMillis(),
				"yyyy-MM-dd HH:mm");
	}

	public static String toSecondFormat(long datetime) {
		return DateFormatUtils.format(datetime, "yyyy-MM-dd HH:mm:ss");
	}

	public static String toSecondFormat(Date datetime) {
		return DateFormatUtils.format(datetime, "yyyy-MM-dd HH:mm:ss");
	}

	public static String toSecondFormat() {
		return DateFormatUtils.format(System.currentTimeMillis(),
				"yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * Passes the pattern straight to DateFormatUtils, so any exception it raises reaches the
	 * caller.
	 */
	public static String formatWithPattern(final Date date, final String pattern) {
		return DateFormatUtils.format(date, pattern);
	}

	/**
	 * 日期转换
	 * 
	 * @param pattern
	 * @return
	 */
	public static String formatWithPattern(final String pattern) {
		return DateFormatUtils.format(System.currentTimeMillis(), pattern);
	}

	/**
	 * 根据日期加减天数返回日期
	 * 
	 * @param pattern
	 * @param day
	 * @return
	 */
	public static String getFormatNextDay(String pattern, int day) {
		// Example: day = -1 formats yesterday at the current time of day. Formatting errors come
		// back as an empty string through dateToString.
		return dateToString(nextDay(new Date(), day), pattern);
	}

	/**
	 * calcSevenDay 计算最近七天时间
	 * 
	 * @param pattern
	 * @return startDate : last_senven_start_date endDate:
	 *         last_senven_end_date
	 */
	public static Map<String, String> calcSevenDay(String pattern) {
		Calendar calendar = Calendar.getInstance();
		// The end is yesterday, so today is left out. The start is six days earlier, giving seven
		// calendar days; run on the 10th, the range is the 3rd to the 9th.
		calendar.add(Calendar.DATE, -1);
		SimpleDateFormat formatter = new SimpleDateFormat(pattern);
		Map<String, String> dateMap = new HashMap<String, String>();
		// Each put sits in its own try, so a formatting failure leaves only that key missing.
		try {
			dateMap.put("last_senven_end_date",
					formatter.format(calendar.getTime()).toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		calendar.add(Calendar.DATE, -6);
		try {
			dateMap.put("last_senven_start_date",
					formatter.format(calendar.getTime()).toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogUtil.d(TAG, "calcSevenDay startDate: "
				+ dateMap.get("last_senven_start_date") + " endDate:"
				+ dateMap.get("last_senven_end_date"));
		return dateMap;
	}

	/**
	 * 根据参数pattern 返回上周开始时间和结束时间
	 * 
	 * @param pattern
	 *            时间格式
	 * @return Map(last_week_start_date-->开始时间last_week_end_date-->结束时间)
	 */
	public static Map<String, String> calcLastWeekDate(String pattern) {
		SimpleDateFormat formatter = new SimpleDateFormat(pattern);
		Map<String, String> dateMap = new HashMap<String, String>();
		Calendar calendar = Calendar.getInstance();
		// Weeks run Monday to Sunday whatever the locale; go back one week and take its Sunday.
		calendar.setFirstDayOfWeek(Calendar.MONDAY);
		// Stepping back one week keeps the weekday and time of day. With Monday as the first day,
		// run on a Wednesday gives an end on the Sunday three days before.
		calendar.add(Calendar.WEEK_OF_MONTH, -1);
		calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
		try {
			dateMap.put("last_week_end_date",
					formatter.format(calendar.getTime()).toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Take the Monday of that same week as the start.
		calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		try {
			dateMap.put("last_week_start_date",
					formatter.format(calendar.getTime()).toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogUtil.d(TAG, "calcLastWeekDate startDate: "
				+ dateMap.get("last_week_start_date") + " endDate:"
				+ dateMap.get("last_week_end_date"));
		return dateMap;
	}

	/**
	 * calctMonthDate 计算当月时间
	 * 
	 * @param pattern
	 * @return startDate : this_month_start_date --->>>当月第一天 endDate:
	 *         this_month_end_date---->>>>>昨天
	 */
	public static Map<String, String> calctMonthDate(String pattern) {
		SimpleDateFormat formatter = new SimpleDateFormat(pattern);
		Map<String, String> dateMap = new HashMap<String, String>();
		Calendar calendar = Calendar.getInstance();
		// Moves to day 1 of the current month but keeps the current time of day. This keeps start
		// comparable with yesterday below, which also keeps it.
		calendar.set(Calendar.DAY_OF_MONTH,
				calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
		long start;
		try {
			dateMap.put("this_month_start_date",
					formatter.format(calendar.getTime()).toString());
			start = calendar.getTime().getTime();
		} catch (Exception e) {
			e.printStackTrace();
			// If the start cannot be formatted, start becomes 0, so the check below never clears
			// the range.
			start = 0L;
		}
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DATE, -1);
		try {
			// On the 1st, yesterday falls before the month start, so both keys are stored with
			// null values rather than left out. Run on the 15th, the range is the 1st to the 14th.
			if (yesterday.getTime().getTime() < start) {
				dateMap.put("this_month_start_date", null);
				dateMap.put("this_month_end_date", null);
			} else {
				dateMap.put("this_month_end_date",
						formatter.format(yesterday.getTime()).toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogUtil.d(TAG, "calctMonthDate startDate: "
				+ dateMap.get("this_month_start_date") + " endDate:"
				+ dateMap.get("this_month_end_date"));
		return dateMap;
	}

	/**
	 * calcLastMonthDate 计算上月月初到月末时间
	 * 
	 * @param pattern
	 * @return startDate : last_month_start_date endDate:
	 *         last_month_end_date
	 */
	public static Map<String, String> calcLastMonthDate(String pattern) {
		SimpleDateFormat formatter = new SimpleDateFormat(pattern);
		Map<String, String> dateMap = new HashMap<String, String>();
		Calendar calendar = Calendar.getInstance();
		// Run in any day of March, this steps back into February, and day 1 becomes the start.
		calendar.add(Calendar.MONTH, -1);
		calendar.set(Calendar.DAY_OF_MONTH, 1);// 设置为1号,当前日期既为上月第一天
		try {
			dateMap.put("last_month_start_date",
					formatter.format(calendar.getTime()).toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Moves forward again into the current month. Day 0 then rolls back to the last day of the
		// previous month, so its length of 28 to 31 days never has to be known.
		calendar.add(Calendar.MONTH, 1);
		calendar.set(Calendar.DAY_OF_MONTH, 0);// 获取上月最后一天
		try {
			dateMap.put("last_month_end_date",
					formatter.format(calendar.getTime()).toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogUtil.d(TAG, "calcLastMonthDate startDate: "
				+ dateMap.get("last_month_start_date") + " endDate:"
				+ dateMap.get("last_month_end_date"));
		return dateMap;
	}

	/**
	 * getStartEndTimeForPreRange 预置上一段日期
	 * 
	 * @param rangeType
	 *            ==0 前一天 ==1 前7天 ==2 上周 ==3 上月
	 * @return 以对应的 *_start_date_constrast 和 *_end_date_constrast 为键的开始、结束日期
	 */
	public static Map<String, String> getStartEndTimeForPreRange(int rangeType,
			String pattern) {
		// Both calendars treat Monday as the first day of the week, so the week case uses the same
		// Monday-to-Sunday weeks as calcLastWeekDate.
		Calendar startCalendar = Calendar.getInstance();
		startCalendar.setFirstDayOfWeek(Calendar.MONDAY);
		Calendar endCalendar = Calendar.getInstance();
		endCalendar.setFirstDayOfWeek(Calendar.MONDAY);
		String start_pre = "";
		String end_pre = "";
		Map<String, String> autoDate = new HashMap<String, String>();
		switch (rangeType) {
		// Case 0 gives a single day, the day before yesterday, as both start and end.
		case 0:
			startCalendar.add(Calendar.DAY_OF_YEAR, -2);
			endCalendar.add(Calendar.DAY_OF_YEAR, -2);
			start_pre = "yesterday_start_date_constrast";
			end_pre = "yesterday_end_date_constrast";
			break;
		case 1:
			// Case 1 runs from 14 days ago to 8 days ago. That is the seven days just before
			// calcSevenDay's window of 7 to 1 days ago.
			startCalendar.add(Calendar.DAY_OF_YEAR, -7 * 2);
			endCalendar.add(Calendar.DAY_OF_YEAR, -7 * 2 + 6);

			start_pre = "last_senven_start_date_constrast";
			end_pre = "last_senven_end_date_constrast";
			break;
		case 2:
			// Case 2 goes back two weeks and then takes Monday and Sunday of that week. This is
			// the week before the one calcLastWeekDate returns.
			startCalendar.add(Calendar.WEEK_OF_YEAR, -2);
			endCalendar.add(Calendar.WEEK_OF_YEAR, -2);
			startCalendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
			endCalendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
			start_pre = "last_week_start_date_constrast";
			end_pre = "last_week_end_date_constrast";
			break;
		case 3:
			// Case 3 sets end to the day before the 1st of last month, the last day of the month
			// two back. Start then steps back lastDayCount minus 1 days, so the range spans as
			// many days as last month has.
			endCalendar.add(Calendar.MONTH, -1);
			endCalendar.set(Calendar.DAY_OF_MONTH, 1);

			endCalendar.add(Calendar.DAY_OF_MONTH, -1);
			int lastDayCount = calcLastMonthDayCount();

			startCalendar.setTime(endCalendar.getTime());
			startCalendar.add(Calendar.DAY_OF_MONTH, 1 - lastDayCount);
			start_pre = "last_month_start_date_constrast";
			end_pre = "last_month_end_date_constrast";
			break;
		// Any other rangeType returns an empty map without formatting anything.
		default:
			return autoDate;
		}
		SimpleDateFormat formatter = new SimpleDateFormat(pattern);
		autoDate.put(start_pre,
				formatter.format(startCalendar.getTime()).toString());
		autoDate.put(end_pre,
				formatter.format(endCalendar.getTime()).toString());
		// Logs only when LogUtil.sDebug is set, whereas the other range helpers call LogUtil.d
		// every time.
		if (LogUtil.sDebug) {
			LogUtil.d(TAG, "getStartEndTimeForPreRange startDate: "
					+ autoDate.get(start_pre) + " endDate:"
					+ autoDate.get(end_pre));
		}

		return autoDate;
	}

	/**
	 * 计算上个月的天数
	 * 
	 * @return
	 */
	private static int calcLastMonthDayCount() {
		// Returns how many days the month before the current one has; run in March of a non-leap
		// year, that is 28.
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MONTH, -1);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		int lastMonthDays = DateUtil.getDaysOfMonth(calendar.getTime());
		return lastMonthDays;
	}

	public static int getDaysOfMonth(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// getActualMaximum takes leap years into account, so February in a leap year gives 29.
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	public static String dateToString(Date date, String patternStr) {
		// Any exception during formatting is swallowed, and the empty initial value is returned.
		String rtnValue = "";
		SimpleDateFormat pattern = new SimpleDateFormat(patternStr);
		try {
			rtnValue = pattern.format(date);
		} catch (Exception e) {
		}
		return rtnValue;
	}

	/**
	 * getNextDay 日期转换
	 * 
	 * @param date
	 * @param range
	 * @return
	 */
	public static Date nextDay(Date date, int range) {
		Calendar calendar = Calendar.getInstance();
		// A null date applies the offset to the current time. range may be negative: -1 gives the
		// same time yesterday, and adding to DAY_OF_YEAR carries over year ends.
		if (null != date) {
			calendar.setTime(date);
		}
		calendar.add(Calendar.DAY_OF_YEAR, range);
		return calendar.getTime();
	}

	/**
	 * 判断时间是否在有效时间内
	 * 
	 * @param date
	 * @param startDate
	 * @param endDate
	 * @param pattern
	 *            yyyy-MM-dd or yyyy-MM-dd hh:mm:ss
	 * @return
	 */
	public static boolean isEffectiveDate(String date, String startDate,
			String endDate, String pattern) {
		if (TextUtils.isEmpty(date) || TextUtils.isEmpty(startDate)
				|| TextUtils.isEmpty(endDate)) {
			return false;
		}
		Date dataDate;
		Date temStartDate;
		Date temEndDate;
		try {
			// All three strings must match the same pattern. Any parse exception gives false, as
			// does empty input above.
			dataDate = new SimpleDateFormat(pattern).parse(date);
			temStartDate = new SimpleDateFormat(pattern).parse(startDate);
			temEndDate = new SimpleDateFormat(pattern).parse(endDate);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		if (dataDate == null || temStartDate == null || temEndDate == null) {
			return false;
		}
		// Equality with either bound is checked first because Calendar.after and before are
		// strict, which makes the range inclusive at both ends. A date equal to endDate returns
		// true here.
		if (dataDate.getTime() == temStartDate.getTime()
				|| dataDate.getTime() == temEndDate.getTime()) {
			return true;
		}
		Calendar calendarDate = Calendar.getInstance();
		calendarDate.setTime(dataDate);
		Calendar calendarStart = Calendar.getInstance();
		calendarStart.setTime(temStartDate);
		Calendar calendarEnd = Calendar.getInstance();
		calendarEnd.setTime(temEndDate);

		if (calendarDate.after(calendarStart)
				&& calendarDate.before(calendarEnd)) {
			return true;
		}
		return false;
	}

	public static Date strToDate(String datestr, String pattern) {
		// The ParsePosition form of parse returns null instead of throwing when nothing parses,
		// and it ignores any text after a matching prefix.
		return new SimpleDateFormat(pattern).parse(datestr, new ParsePosition(0));
	}

	public static String date2StrSafety(Date value, String pattern) {
		return date2Str(value, pattern, true);
	}

	public static String date2StrUnSafety(Date value, String pattern) {
		return date2Str(value, pattern, false);
	}

	public static String date2Str(Date value, String pattern, boolean isSafety) {
		String rtnValue = null;
		// In safe mode, a formatting exception falls back to formatting the current time with the
		// same pattern. The unsafe branch lets the exception reach the caller.
		if (isSafety) {
			try {
				rtnValue = DateFormatUtils.format(value, pattern);
			} catch (Exception e) {
				rtnValue = DateFormatUtils.format(new Date(), pattern);
			}
		} else {
			rtnValue = DateFormatUtils.format(value, pattern);
		}
		return rtnValue;
	}
}
