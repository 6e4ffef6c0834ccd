/*
 * Turns epoch-millisecond timestamps into short Chinese labels for feeds, chat and deadlines, and
 * second counts into a remaining-time phrase. Relative labels compare with
 * System.currentTimeMillis() or a given Date. Calendar labels rely on daysBefore and isThisYear,
 * both in the default time zone. format builds a new SimpleDateFormat on each call, so no
 * formatter is shared between threads.
 */
package com.dradador.common.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间显示工具。
 */
public class TimeUtils {
	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	private static String format(String pattern, long time) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
	}

	/** 距今天零点的天数：0 今天，1 昨天，负数为将来 */
	private static int daysBefore(long time) {
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		long start = today.getTimeInMillis();
		if (time >= start) {
			// Anything at or after tomorrow's midnight is future and gets -1.
			return time - start < DAY ? 0 : -1;
		}
		// Subtracting 1 makes yesterday's midnight itself count as day 1: start - DAY gives (DAY -
		// 1) / DAY + 1 = 1, while start - DAY - 1 gives 2.
		return (int) ((start - time - 1) / DAY) + 1;
	}

	private static boolean isThisYear(long time) {
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		c.setTimeInMillis(time);
		return c.get(Calendar.YEAR) == year;
	}

	/** 动态时间：刚刚、N分钟前、N小时前、昨天 HH:mm、MM-dd HH:mm、yyyy-MM-dd */
	public static String getTimeForNewsFeed(long time) {
		long diff = System.currentTimeMillis() - time;
		if (diff >= 0 && diff < MINUTE) {
			return "刚刚";
		}
		// The diff >= 0 guards keep future times out of the minute and hour labels, so those fall
		// through to a date.
		if (diff >= 0 && diff < HOUR) {
			return diff / MINUTE + "分钟前";
		}
		int days = daysBefore(time);
		// Reached only when diff is at least an hour. 90 minutes ago today gives 1小时前, but if
		// midnight lies in between, days is 1 and the 昨天 form is used.
		if (days == 0 && diff >= 0) {
			return diff / HOUR + "小时前";
		}
		if (days == 1) {
			return "昨天 " + format("HH:mm", time);
		}
		if (isThisYear(time)) {
			return format("MM-dd HH:mm", time);
		}
		return format("yyyy-MM-dd", time);
	}

	/** 聊天时间：今天 HH:mm、昨天 HH:mm、MM-dd HH:mm、yyyy-MM-dd HH:mm */
	public static String getTimeForChat(long time) {
		int days = daysBefore(time);
		if (days == 0) {
			return format("HH:mm", time);
		}
		if (days == 1) {
			return "昨天 " + format("HH:mm", time);
		}
		if (isThisYear(time)) {
			return format("MM-dd HH:mm", time);
		}
		return format("yyyy-MM-dd HH:mm", time);
	}

	public static String getTimeForChat(Date date) {
		return date == null ? "" : getTimeForChat(date.getTime());
	}

	/** 距今多久：刚刚、N分钟前、N小时前、N天前，超过30天显示 yyyy-MM-dd */
	public static String getTimeRemain(long time) {
		long diff = System.currentTimeMillis() - time;
		// A future time gives a negative diff and also shows 刚刚.
		if (diff < MINUTE) {
			return "刚刚";
		}
		if (diff < HOUR) {
			return diff / MINUTE + "分钟前";
		}
		if (diff < DAY) {
			return diff / HOUR + "小时前";
		}
		if (diff < 30 * DAY) {
			return diff / DAY + "天前";
		}
		return format("yyyy-MM-dd", time);
	}

	public static String getTimeRemain(Date date) {
		return date == null ? "" : getTimeRemain(date.getTime());
	}

	/** 任务剩余时间，截止时间已过返回“任务已过期” */
	public static String getTaskRemainTime(Date now, long endTime) {
		long diff = endTime - now.getTime();
		if (diff <= 0) {
			return "任务已过期";
		}
		if (diff >= DAY) {
			return "剩余" + diff / DAY + "天";
		}
		if (diff >= HOUR) {
			return "剩余" + diff / HOUR + "小时";
		}
		// Under a minute still shows one minute: 30 seconds left gives 剩余1分钟, not 0.
		return "剩余" + Math.max(1, diff / MINUTE) + "分钟";
	}

	/** 剩余学习时长（秒），用完返回空串，否则如“还需1小时5分10秒” */
	public static String remainStudyHour(long seconds) {
		if (seconds <= 0) {
			return "";
		}
		// 3910 seconds gives h 1, m 5, s 10, so 还需1小时5分10秒. Minutes are written whenever hours
		// are, so 3600 gives 还需1小时0分0秒, and 59 gives 还需59秒.
		long h = seconds / 3600;
		long m = seconds % 3600 / 60;
		long s = seconds % 60;
		StringBuilder sb = new StringBuilder("还需");
		if (h > 0) {
			sb.append(h).append("小时");
		}
		if (h > 0 || m > 0) {
			sb.append(m).append("分");
		}
		sb.append(s).append("秒");
		return sb.toString();
	}
}
