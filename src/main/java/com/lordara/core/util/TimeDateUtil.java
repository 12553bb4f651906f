package com.lordara.core.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;

/**
 * <p> 현재 시간을 만들어 주는 Class </p>
 */
public class TimeDateUtil {
	/**
	 * <p>
	 * 현재 시간의 String을 반환합니다.
	 * </p>
	 * 
	 * @return 현재 시간
	 */
	public String getTimeStr() {
		DateFormat df = DateFormat.getDateTimeInstance();
		// Fixed offset of 9 hours in milliseconds (9*60*60*1000 = 32,400,000) with no
		// daylight-saving rules. Only this method pins a zone; every other method uses the JVM
		// default zone.
		df.setTimeZone(new SimpleTimeZone(9 * 60 * 60 * 1000, "KST"));

		return df.format(new Date());
	}

	/**
	 * Formats in the JVM default time zone, unlike getTimeStr. A new formatter per call means no
	 * formatter state is shared between threads. An invalid pattern throws
	 * IllegalArgumentException.
	 */
	public static String getLocalDateTime(String format, long currentTime) {

		SimpleDateFormat sdf = new SimpleDateFormat(format);
		String strTime = sdf.format(new Date(currentTime));

		return strTime;
	}

	/**
	 * <p>
	 * 현재 년을 String으로 반환합니다.
	 * </p>
	 * 
	 * @return 현재 년도
	 */
	public String getYr() {
		Calendar calendar = null;
		int year = 0;
		String result = null;

		// Each getter builds its own Calendar, so combining results such as getHr and getMin can
		// mix two instants if a minute boundary passes between the calls.
		calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		result = String.valueOf(year);
		return result;
	}

	/**
	 * <p>
	 * 현재 년을 int로 반환합니다.
	 * </p>
	 * 
	 * @return 현재 년도
	 */
	public int getYr_i() {
		Calendar calendar = null;
		int year = 0;

		calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		return year;
	}

	/**
	 * <p>
	 * 현재 월을 String으로 반환합니다.
	 * </p>
	 * 
	 * @return 현재 월
	 */
	public String getMo() {
		Calendar calendar = null;
		int month = 0;
		String result = null;

		calendar = Calendar.getInstance();
		// Calendar.MONTH is zero-based (January is 0), so adding 1 gives 1..12.
		month = calendar.get(Calendar.MONTH) + 1;
		// Pads to two digits, so 3 becomes "03". The day, hour, minute and second getters pad the
		// same way.
		if (month < 10) {
			result = new StringBuffer().append("0").append(month).toString();
		} else {
			result = String.valueOf(month);
		}
		return result;
	}

	/**
	 * <p>
	 * 현재 월을 int로 반환합니다.
	 * </p>
	 * 
	 * @return 현재 월
	 */
	public int getMo_i() {
		Calendar calendar = null;
		int month = 0;

		calendar = Calendar.getInstance();
		month = calendar.get(Calendar.MONTH) + 1;
		return month;
	}

	/**
	 * <p>
	 * 현재일을 String으로 반환합니다.
	 * </p>
	 * 
	 * @return 현재일
	 */
	public String getDd() {
		Calendar calendar = null;
		int day = 0;
		String result = null;

		calendar = Calendar.getInstance();
		day = calendar.get(Calendar.DAY_OF_MONTH);
		if (day < 10) {
			result = new StringBuffer().append("0").append(day).toString();
		} else {
			result = String.valueOf(day);
		}
		return result;
	}

	/**
	 * <p>
	 * 현재일을 int로 반환합니다.
	 * </p>
	 * 
	 * @return 현재일
	 */
	public int getDd_i() {
		Calendar calendar = null;
		int day = 0;

		calendar = Calendar.getInstance();
		day = calendar.get(Calendar.DAY_OF_MONTH);
		return day;
	}

	/**
	 * <p>
	 * 현재 시간을 String 으로 반환합니다.
	 * </p>
	 * 
	 * @return 현재 시간
	 */
	public String getHr() {
		Calendar calendar = null;
		int hour = 0;
		String result = null;

		calendar = Calendar.getInstance();
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		if (hour < 10) {
			result = new StringBuffer().append("0").append(hour).toString();
		} else {
			result = String.valueOf(hour);
		}
		return result;
	}

	/**
	 * <p>
	 * 현재 시간을 int로 반환합니다.
	 * </p>
	 * 
	 * @return 현재 시간
	 */
	public int getHr_i() {
		Calendar calendar = null;
		int hour = 0;

		calendar = Calendar.getInstance();
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		return hour;
	}

	/**
	 * <p>
	 * 현재 분을 String 으로 반환합니다.
	 * </p>
	 * 
	 * @return 현재 분
	 */
	public String getMin() {
		Calendar calendar = null;
		int minute = 0;
		String result = null;

		calendar = Calendar.getInstance();
		minute = calendar.get(Calendar.MINUTE);
		if (minute < 10) {
			result = new StringBuffer().append("0").append(minute).toString();
		} else {
			result = String.valueOf(minute);
		}
		return result;
	}

	/**
	 * <p>
	 * 현재 min를 int 반환합니다.
	 * </p>
	 * 
	 * @return 현재 분
	 */
	public int getMin_i() {
		Calendar calendar = null;
		int minute = 0;
		calendar = Calendar.getInstance();
		minute = calendar.get(Calendar.MINUTE);
		return minute;
	}

	/**
	 * <p>
	 * 현재의 초를 String으로 반환합니다.
	 * </p>
	 * 
	 * @return 현재의 초
	 */
	public String getSec() {
		Calendar calendar = null;
		int second = 0;
		String result = null;

		calendar = Calendar.getInstance();
		second = calendar.get(Calendar.SECOND);
		if (second < 10) {
			result = new StringBuffer().append("0").append(second).toString();
		} else {
			result = String.valueOf(second);
		}
		return result;
	}

	/**
	 * <p>
	 * 현재의 초를 int 로 반환합니다.
	 * </p>
	 * 
	 * @return 현재의 초
	 */
	public int getSec_i() {
		Calendar calendar = null;
		int second = 0;

		calendar = Calendar.getInstance();
		second = calendar.get(Calendar.SECOND);
		return second;
	}

	/**
	 * <p>
	 * 현재의 MilliSecond를 String으로 반환합니다.
	 * </p>
	 * 
	 * @return 현재의 MilliSecond
	 */
	public String getMilliSec() {
		Calendar calendar = null;
		int millisecond = 0;
		String result = null;

		calendar = Calendar.getInstance();
		millisecond = calendar.get(Calendar.MILLISECOND);
		// Unlike the other String getters this is not padded: 7 ms gives "7", not "007".
		result = String.valueOf(millisecond);

		return result;
	}

	/**
	 * <p>
	 * 현재의 MilliSecond를 int로 반환합니다.
	 * </p>
	 * 
	 * @return 현재의 MilliSecond
	 */
	public int getMilliSec_i() {
		Calendar calendar = null;
		int millisecond = 0;

		calendar = Calendar.getInstance();
		millisecond = calendar.get(Calendar.MILLISECOND);

		return millisecond;
	}

	/**
	 * 
	 * <p>
	 * 두 시간차를 "mm:ss SSS" 포맷 형식으로 변경합니다.
	 * </p>
	 * 
	 * @return 두 시간차값
	 */
	public String getElapseMin(long startTime, long endTime) {
		long elapseTime = 0;
		DateFormat df = null;
		elapseTime = endTime - startTime;
		// The difference is formatted as a Date in the default zone, so minutes wrap at 60. With a
		// whole-hour zone offset, 3,725,000 ms (62 min 5 s) gives "02:05 000". A zone offset with
		// extra minutes shifts the minute field. A negative difference (end before start) is also
		// formatted as a date rather than rejected.
		df = new SimpleDateFormat("mm:ss SSS");
		return df.format(new Date(elapseTime));
	}
}
