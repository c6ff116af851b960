/*
 * Static helpers that format and parse date text through shared SimpleDateFormat instances. Most
 * parsers read "yyyy/MM/dd HH:mm" input through dateFormat and reformat it in a shorter pattern.
 * parseTime turns a past timestamp into a coarse "time ago" label, and formatTime splits a
 * millisecond duration into day-to-millisecond parts. getDateString tries two input patterns and
 * returns the input unchanged if neither fits. A parse failure is printed and gives "" or null,
 * depending on the method.
 */
package com.welvenix.flduilibrary.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
	/**
	 * getDateString tries this full server pattern first.
	 */
	public static SimpleDateFormat dateFormat0 = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	/**
	 * This is the input pattern for parseActTime, getMonth, getTime, getTime1 and parseTime.
	 */
	public static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy/MM/dd HH:mm");
	private static SimpleDateFormat simpledate = new SimpleDateFormat(
			"yyyy/MM/dd HH:mm");
	private static SimpleDateFormat datesimple = new SimpleDateFormat(
			"MM/dd HH:mm");
	/**
	 * This serves as the output pattern of getDateHm and as the fallback input pattern in
	 * getDateString.
	 */
	public static SimpleDateFormat datesimple1 = new SimpleDateFormat("HH:mm");
	private static SimpleDateFormat datesimple2 = new SimpleDateFormat("MM-dd HH:mm");
	private static SimpleDateFormat dateformat1 = new SimpleDateFormat("MM月dd日");
	public static SimpleDateFormat datemdhm = new SimpleDateFormat("MM-dd HH:mm");

	/**
	 * 获取当前系统时间
	 * @param pattern
	 *            : 传入的时间格式 ：如yyyy-MM_dd
	 * @return 返回一个 传入的当前时间 格式的 字符串
	 */
	public static String getCurrentTime(String pattern) {
		Date date = new Date();
		// An invalid pattern makes the SimpleDateFormat constructor throw
		// IllegalArgumentException.
		SimpleDateFormat sdf = new SimpleDateFormat(pattern,
				Locale.getDefault());
		String currentTime = sdf.format(date);
		return currentTime;
	}

	/**
	 * 获取当前系统时间
	 * @return 返回一个当前时间 格式的 字符串 "yyyy-MM-dd  HH:mm:ss"
	 */
	public static String getCurrentTime() {
		// The default pattern has two spaces between the date and the time.
		return getCurrentTime("yyyy-MM-dd  HH:mm:ss");
	}

	/**
	 * 时间格式转换，返回毫秒数对应的日期
	 * @param dateFormat 日期格式
	 * @param millSec 毫秒数
	 */
	public static String transferLongToDate(SimpleDateFormat dateFormat,
			Long millSec) {
		// millSec is unboxed here, so a null value throws NullPointerException.
		Date date = new Date(millSec);
		return dateFormat.format(date);
	}

	/**
	 * 时间转换
	 * @param dateFormat：日期格式
	 * @param millSec：日期
	 */
	public static String transferLongToDate(String dateFormat, Long millSec) {
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		Date date = new Date(millSec);
		return sdf.format(date);
	}

	/**
	 * Formats a start/end range. For example, if the two times are 30 hours apart, both ends are
	 * shown as "MM/dd HH:mm". If they are 5 hours apart, the end shows only "HH:mm". If either
	 * fails to parse, the result is "".
	 */
	public static String parseActTime(String starttime, String endtime) {
		boolean overADay = false;
		long ONE_HOUR = 1000 * 60 * 60;
		String time = "";
		try {
			Date date = dateFormat.parse(starttime);
			Date date1 = dateFormat.parse(endtime);
			// Integer division truncates, so a gap of 23 h 59 min gives 23 and the same-day form.
			// An end before the start gives a negative value and also the same-day form.
			long stamp = (date1.getTime() - date.getTime()) / ONE_HOUR;
			if (stamp >= 24) {
				overADay = true;
			}
			Date dates = simpledate.parse(starttime);
			Date datetime = simpledate.parse(endtime);
			if (overADay) {
				time = datesimple.format(dates) + "--"
						+ datesimple.format(datetime);
			} else {
				time = datesimple.format(dates) + "--"
						+ datesimple1.format(datetime);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}
	public static String getMonth(String time) {
		
		String str=null;
		try {
			Date date = dateFormat.parse(time);
			// On a parse failure, str stays null, and null is returned.
			str = dateformat1.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return str;
	}
	public static String getTime(String time) {
		
		String str=null;
		try {
			Date date = dateFormat.parse(time);
			str = datesimple2.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return str;
	}
	public static String getTime1(String time) {
		
		String str=null;
		try {
			Date date = dateFormat.parse(time);
			str = datesimple.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return str;
	}
	
	/**
	 * 将时间转换为相对当前时间的描述
	 * @param time
	 */
	public static String parseTime(String time) {
		// Null or empty input returns null without parsing.
		if (TextUtils.isEmpty(time)) {
			return null;
		}
		final long ONE_MINUTE = 60 * 1000L;
		final long ONE_HOUR = 60 * 60 * 1000L;
		final long ONE_DAY = 24 * 60 * 60 * 1000L;
		
		try {
			long millTime = dateFormat.parse(time).getTime();
			long nowTime = System.currentTimeMillis();
			long chaTime = nowTime - millTime;
			// Each label belongs to the largest threshold the elapsed time exceeds. For example,
			// 45 days passes 30 days but not 60, and 2 days passes 1 day but not 10. Future times
			// and gaps of one minute or less fall through to null.
			if (chaTime > 0) {
				if (chaTime > 90 * ONE_DAY) {
					return "3个月前";
				} else if (chaTime > 60 * ONE_DAY) {
					return "2个月前";
				} else if (chaTime > 30 * ONE_DAY) {
					return "1个月前";
				} else if (chaTime > 10 * ONE_DAY) {
					return "10天前";
				} else if (chaTime > 1 * ONE_DAY) {
					return "1天前";
				} else if (chaTime > 18 * ONE_HOUR) {
					return "18小时前";
				} else if (chaTime > 15 * ONE_HOUR) {
					return "15小时前";
				} else if (chaTime > 12 * ONE_HOUR) {
					return "12小时前";
				} else if (chaTime > 10 * ONE_HOUR) {
					return "10小时前";
				} else if (chaTime > 5 * ONE_HOUR) {
					return "5小时前";
				} else if (chaTime > 3 * ONE_HOUR) {
					return "3小时前";
				} else if (chaTime > 2 * ONE_HOUR) {
					return "2小时前";
				} else if (chaTime > 1 * ONE_HOUR) {
					return "1小时前";
				} else if (chaTime > 30 * ONE_MINUTE) {
					return "30分钟前";
				} else if (chaTime > 10 * ONE_MINUTE) {
					return "10分钟前";
				} else if (chaTime > 5 * ONE_MINUTE) {
					return "5分钟前";
				} else if (chaTime > 1 * ONE_MINUTE) {
					return "刚发布";
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static String formatTime(Long ms) {
	       // dd works out to 86,400,000, which fits in an Integer. The Long arithmetic below stays
	       // in long.
	       Integer ss = 1000;
	       Integer mi = ss * 60;
	       Integer hh = mi * 60;
	       Integer dd = hh * 24;


	       Long day = ms / dd;
	       Long hour = (ms - day * dd) / hh;
	       Long minute = (ms - day * dd - hour * hh) / mi;
	       Long second = (ms - day * dd - hour * hh - minute * mi) / ss;
	       // For example, 90061001 ms splits into 1 day, 1 hour, 1 minute, 1 second and 1 ms.
	       // Parts that are zero are left out, so 0 gives "".
	       Long milliSecond = ms - day * dd - hour * hh - minute * mi - second * ss;
	       
	       
	       StringBuffer sb = new StringBuffer();
	       if(day > 0) {
	           sb.append(day+"天");
	       }
	       if(hour > 0) {
	           sb.append(hour+"小时");
	       }
	       if(minute > 0) {
	           sb.append(minute+"分");
	       }
	       if(second > 0) {
	           sb.append(second+"秒");
	       }
	       if(milliSecond > 0) {
	           sb.append(milliSecond+"毫秒");
	       }
	       return sb.toString();
	   }

	/**
	 * A server time, "yyyy-MM-dd HH:mm:ss" or a time of day "HH:mm[:ss]", as "HH:mm"; other text
	 * is returned as it is.
	 */
	public static String getDateHm(String time) {
		return getDateString(time, datesimple1);
	}

	/**
	 * A server time, "yyyy-MM-dd HH:mm:ss" or a time of day "HH:mm[:ss]", in the given format,
	 * e.g. datemdhm; other text is returned as it is.
	 */
	public static String getDateString(String time, SimpleDateFormat format) {
		// Null or empty input is returned as it is, without parsing.
		if (TextUtils.isEmpty(time)) {
			return time;
		}
		try {
			return format.format(dateFormat0.parse(time));
		} catch (ParseException e) {
			try {
				// DateFormat.parse(String) ignores trailing text, so "HH:mm:ss" input also matches
				// here and its seconds are dropped. The parsed date falls on the epoch day, so
				// only the time fields carry meaning.
				return format.format(datesimple1.parse(time));
			} catch (ParseException e1) {
				return time;
			}
		}
	}
}
