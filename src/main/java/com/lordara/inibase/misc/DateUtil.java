package com.lordara.inibase.misc;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * <pre>
 * class DateUtil
 * 
 * 1.Comment 
 * 날짜 관련 유틸리티
 * </pre>
 */
public class DateUtil {

	// 날짜 처리 유틸리티
	public static void main(String[] args) {
		//현재 시간을 format 형식으로 return
		System.out.println("getLocalDateTime(format) => "+getLocalDateTime("yyyyMMddHHmmss"));
		//현재 시간에서 건너 띄는 날짜를 format 형식으로 return 
		System.out.println("getDatewithSpan(10(long),format) => "+getDatewithSpan((long)10, "yyyyMMdd"));
		//현재 날짜에서 일수 만큼 건너 띄는 날짜를 retFormat 형식으로 return
		System.out.println("getDatewithSpan(getLocalDateTime(yyyyMMdd), 10(long), format) => "+getDatewithSpan(getLocalDateTime("yyyyMMdd"), 10, "yyyy/MM/dd"));
		//현재 시간에서 건너 띄는 날짜를 yyyy-MM-dd 형식으로 return
		System.out.println("getDatewithSpan(10(long)) => "+getDatewithSpan((long)10));
		//현재 날짜에서 일수 만큼 건너 띄는 날짜를 yyyyMMdd 형식으로 return
		System.out.println("getDatewithSpan(getLocalDateTime(yyyyMMdd),10(int)) => "+getDatewithSpan(getLocalDateTime("yyyyMMdd"),10));
		//한국 날짜 형식으로 현재 날짜 리턴
		System.out.println("getKSTDate()  => "+getKSTDate());
		//한국 날짜 형식으로 현재 날짜 리턴
		System.out.println("getKSTDate(format)  => "+getKSTDate("yyyyMMdd"));
		//한국 날짜 형식으로 현재 날짜,시간 리턴
		System.out.println("getKSTDateTime() => "+getKSTDateTime());
		//한국 날짜 형식으로 현재 날짜,시간 리턴		
		System.out.println("getKSTDateTime(format) => "+getKSTDateTime("yyyy-MM-dd"));
		//20020430을 2002-04-30으로 변환
		System.out.println("convertDateType(getLocalDateTime(yyyyMMdd)) => "+ makeDateType(getLocalDateTime("yyyyMMdd")));
		//20020430233000을 2002-04-30 23:30:00으로 형태 변환
		System.out.println("convertDateTimeType(getLocalDateTime(yyyyMMddHHmmss)) => "+ convertDateTimeType(getLocalDateTime("yyyyMMddHHmmss")));
		//2002-04-30을 04/30/2002로 형태 변환
		System.out.println("convertDateType(getLocalDateTime(yyyy-MM-dd)) => "+convertDateType(getLocalDateTime("yyyy-MM-dd")));
		//20020430을 2002-04-30으로 형태 변환		
		System.out.println("convertDateFormat(getLocalDateTime(yyyyMMdd),format)) => "+convertDateFormat(getLocalDateTime("yyyyMMdd"), "yyyy-MM-dd"));
		//20020430을 2002-04-30 hh:mm:ss 형태로 변환
		System.out.println("convertDateFormat(getLocalDateTime(yyyyMMddHHmmss),format)) => "+convertDateFormat("20020430", "yyyy-MM-dd hh:mm:ss"));
		//20020430 화 형태 변환
		System.out.println("getWeekend(yyyyMMdd,format(Short),langage) => "+ getWeekend(getLocalDateTime("yyyyMMdd"), "MM/dd (EEE)", Locale.KOREAN));
		//20020430 Tue 형태 변환
		System.out.println("getWeekend(yyyyMMdd,format(Short),langage) => "+ getWeekend(getLocalDateTime("yyyyMMdd"), "MM/dd (EEE)", Locale.ENGLISH));
		//20020430 周二 형태 변환
		System.out.println("getWeekend(yyyyMMdd,format(Short),langage) => "+ getWeekend(getLocalDateTime("yyyyMMdd"), "MM/dd (EEE)", Locale.CHINESE));
		//20020430 火 형태 변환
		System.out.println("getWeekend(yyyyMMdd,format(Short),langage) => "+ getWeekend(getLocalDateTime("yyyyMMdd"), "MM/dd (EEE)", Locale.JAPANESE));
		//20020430 mar. 형태 변환
		System.out.println("getWeekend(yyyyMMdd,format(Short),langage) => "+ getWeekend(getLocalDateTime("yyyyMMdd"), "MM/dd (EEE)", Locale.FRENCH));
		//20020430 화요일 형태 변환
		System.out.println("getWeekend(yyyyMMdd,format(Full),langage) => "+ getWeekend(getLocalDateTime("yyyyMMdd"), "MM/dd (EEEE)", Locale.KOREAN));
		//20020430 Tuesday 형태 변환
		System.out.println("getWeekend(yyyyMMdd,format(Full),langage) => "+ getWeekend(getLocalDateTime("yyyyMMdd"), "MM/dd (EEEE)", Locale.ENGLISH));
		//20020430 周二 형태 변환
		System.out.println("getWeekend(yyyyMMdd,format(Full),langage) => "+ getWeekend(getLocalDateTime("yyyyMMdd"), "MM/dd (EEEE)", Locale.CHINESE));
		//20020430 火曜日 형태 변환
		System.out.println("getWeekend(yyyyMMdd,format(Full),langage) => "+ getWeekend(getLocalDateTime("yyyyMMdd"), "MM/dd (EEEE)", Locale.JAPANESE));
		//20020430 mardi 형태 변환
		System.out.println("getWeekend(yyyyMMdd,format(Full),langage) => "+ getWeekend(getLocalDateTime("yyyyMMdd"), "MM/dd (EEEE)", Locale.FRENCH));
}

	/**
	 * Uses the JVM default time zone, unlike the KST and GMT methods, so output depends on the
	 * host setting.
	 */
	public static String getLocalDateTime(String format) {
		SimpleDateFormat fmt = new SimpleDateFormat(format);
		long time = System.currentTimeMillis();
		String strTime = fmt.format(new Date(time));
		return strTime;
	}

	/**
	 * time is epoch milliseconds; it is formatted in the JVM default time zone.
	 */
	public static String getLocalDateTime(String format, long time) {
		SimpleDateFormat fmt = new SimpleDateFormat(format);
		String strTime = fmt.format(new Date(time));
		return strTime;
	}

	public static String getDatewithSpan(long day) {
		int millisPerHour = 60 * 60 * 1000;
		//한국 시간 표현을 위한 Time Zone 생성
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
		// Fixed UTC+9 offset with no daylight saving rule. A day is exactly 86,400,000 ms, so
		// day=10 adds 864,000,000 ms and a negative day moves back. 24 * millisPerHour fits in int
		// and the long day widens the product.
		SimpleTimeZone timeZone = new SimpleTimeZone(9 * millisPerHour, "KST");
		fmt.setTimeZone(timeZone);

		//현재 시간을 구한다
		long time = System.currentTimeMillis();

		//건너 띄는 시간 길이 산정
		long span = 24 * millisPerHour * day;

		//최종 시간 계산 
		time = time + span;
		return fmt.format(new Date(time));
	}

	/**
	 * Same span rule as getDatewithSpan(long); an invalid pattern throws IllegalArgumentException,
	 * and nothing here catches it.
	 */
	public static String getDatewithSpan(long day, String format) {
		int millisPerHour = 60 * 60 * 1000;
		//한국 시간 표현을 위한 Time Zone 생성
		SimpleDateFormat fmt = new SimpleDateFormat(format);
		SimpleTimeZone timeZone = new SimpleTimeZone(9 * millisPerHour, "KST");
		fmt.setTimeZone(timeZone);

		//현재 시간을 구한다
		long time = System.currentTimeMillis();

		//건너 띄는 시간 길이 산정
		long span = 24 * millisPerHour * day;

		//최종 시간 계산 
		time = time + span;
		return fmt.format(new Date(time));
	}

	/**
	 * Adds whole hours in the fixed UTC+9 zone; hour=3 adds 10,800,000 ms, and negative hours go
	 * back.
	 */
	public static String getHourwithSpan(long hour, String format) {
		int millisPerHour = 60 * 60 * 1000;
		//한국 시간 표현을 위한 Time Zone 생성
		SimpleDateFormat fmt = new SimpleDateFormat(format);
		SimpleTimeZone timeZone = new SimpleTimeZone(9 * millisPerHour, "KST");
		fmt.setTimeZone(timeZone);

		//현재 시간을 구한다
		long time = System.currentTimeMillis();

		//건너 띄는 시간 길이 산정
		long span = millisPerHour * hour;

		//최종 시간 계산 
		time = time + span;
		return fmt.format(new Date(time));
	}

	/**
	 * 날짜 + 날자 형식을 반환한다.
	 *
	 * @param startDay 시작일자
	 * @param day 날자
	 * @return String
	 */
	public static String getDatewithSpan(String startDay, int day) {
		String afterDate = "";
		try {
			// 더하고자 하는 일 만큼 (+), 일 만큼 (-) Calendar 
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
			ParsePosition pos = new ParsePosition(0);
			// Parsing with a ParsePosition returns null instead of throwing; setTime(null) then
			// throws and the catch returns startDay unchanged. Characters after the eight digits
			// are ignored, and lenient parsing rolls "20020230" to March 2.
			Date newTime = formatter.parse(startDay, pos);
			Calendar calendar = Calendar.getInstance(Locale.KOREA);
			calendar.clear();
			calendar.setTime(newTime);
			// add carries into month and year, so "20021225" plus 10 gives "20030104".
			calendar.add(Calendar.DATE, day);
			afterDate = formatter.format(calendar.getTime());
		} catch (Exception e) {
			e.printStackTrace();
			return startDay;
		}
		return afterDate;
	}

	/**
	 * 날짜 + 날자 형식을 반환한다.
	 *
	 * @param startDay 시작일자
	 * @param day 날자
	 * @return String
	 */
	public static String getDatewithSpan(String startDay, int day, String retFormat) {
		String afterDate = "";
		try {
			// 더하고자 하는 일 만큼 (+), 일 만큼 (-) Calendar 
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
			// Built before parsing, so a bad retFormat pattern also lands in the catch and returns
			// startDay.
			SimpleDateFormat retFormatter = new SimpleDateFormat(retFormat);
			ParsePosition pos = new ParsePosition(0);
			Date newTime = formatter.parse(startDay, pos);
			Calendar calendar = Calendar.getInstance(Locale.KOREA);
			calendar.clear();
			calendar.setTime(newTime);
			calendar.add(Calendar.DATE, day);
			afterDate = retFormatter.format(calendar.getTime());
		} catch (Exception e) {
			e.printStackTrace();
			return startDay;
		}
		return afterDate;
	}

	public static String getKSTDate() {
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
		// Region zone ID, so the offset follows the zone rules rather than the fixed +9 used by
		// the span methods.
		fmt.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
		Date currentTime = new Date();
		return fmt.format(currentTime);
	}

	public static String getKSTDate(String format) {
		SimpleDateFormat fmt = new SimpleDateFormat(format);
		fmt.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
		Date currentTime = new Date();
		return fmt.format(currentTime);
	}

	public static String getKSTDateTime() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		formatter.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
		Date currentTime = new Date();

		String dateString = formatter.format(currentTime);
		return dateString;
	}

	public static String getKSTDateTime(String format) {
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		formatter.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
		Date currentTime = new Date();

		String dateString = formatter.format(currentTime);
		return dateString;
	}
	//입력데이터가 yyyymmdd 형식이면 yyyy-mm-dd으로 변환한다

	public static String makeDateType(String dateString) {
		//입력한 값이 없으면 ""을 반환한다
		if (dateString == null || dateString.length() == 0)
			return "";
		// 길이가 8이 아니면 처리 하지 않음
		if (dateString.length() != 8)
			return "invalid length";
		// Only the length is checked, not the characters; "2002/4/3" is 8 long and becomes
		// "2002-/4-/3".
		String year = dateString.substring(0, 4);
		String month = dateString.substring(4, 6);
		String date = dateString.substring(6, 8);
		return new StringBuffer().append(year).append("-").append(
				month).append("-").append(date).toString();
	}

	/**
	 * Unlike makeDateType there is no null check, so null throws NullPointerException. Only length
	 * 14 is checked, not digits.
	 */
	public static String convertDateTimeType(String dateString) {
		//입력한 값이 없으면 ""을 반환한다
		if (dateString.length() == 0)
			return "";
		// 길이가 14가 아니면 처리 하지 않음
		if (dateString.length() != 14)
			return "invalid length";
		String year = dateString.substring(0, 4);
		String month = dateString.substring(4, 6);
		String date = dateString.substring(6, 8);
		String hour = dateString.substring(8, 10);
		String min = dateString.substring(10, 12);
		String sec = dateString.substring(12, 14);
		return new StringBuffer().append(year).append("-").append(
				month).append("-").append(date).append(" ").append(hour).append(
				":").append(min).append(":").append(sec).toString();
	}
	//2002-04-30을 04/30/2002로 형태 변환
	// 입력데이터가 yyyy-mm-dd 형식이면 mm/dd/yyyy 형식으로 변환한다.
	public static String convertDateType(String dateString) {
		//입력한 값이 없으면 ""을 반환한다
		if (dateString == null || dateString.length() == 0)
			return "";
		// 길이가 10이 아니면 처리 하지 않음
		if (dateString.length() != 10)
			return "invalid length";
		// Positions 4 and 7 are skipped, not checked, so "2002/04/30" also becomes "04/30/2002".
		String year = dateString.substring(0, 4);
		String month = dateString.substring(5, 7);
		String date = dateString.substring(8, 10);
		return new StringBuffer().append(month).append("/").append(
				date).append("/").append(year).toString();
	}

	/**
     * 날자의 포맷을 변환한다.
	 * @param date 변환할 문자열
     * @param format 변환 형식
	 * @return String
	 */
	public static String convertDateFormat(String date, String format) {
		try{
			String dateFormat = "yyyyMMdd";
	    	SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
	        ParsePosition pos = new ParsePosition(0);
	        // Returns null when date does not start with yyyyMMdd; setTime(null) then throws and
	        // the catch returns date unchanged. "20020430" with "yyyy-MM-dd hh:mm:ss" gives
	        // "2002-04-30 12:00:00", since hh is the 12-hour field and midnight shows as 12.
	        Date newTime = formatter.parse(date, pos);
	        
	        Calendar cToday = Calendar.getInstance();
	        cToday.setTime(newTime);
	        
			SimpleDateFormat sdf = new SimpleDateFormat(format);
	        String dataFormatReturn = sdf.format(cToday.getTime());
			return dataFormatReturn;
		}catch(Exception e)	{
			System.err.println("Error of transFormatDate = " + e.getMessage());
			return date;
   		}
	}
    /**
     * 요일을 반환한다.
     * @param date     해당 날짜를 YYYYMMDD 형식으로 전달
     * @param format   반환 요일의 형식을 전달, 요일을 문자열로 반환한다.
     *                 format이 null일 경우 입력 스트링의 형식을 따른다
     * @param loc      요일의 언어를 지정한다.
	 * @return String
	 */
    public static String getWeekend(String date, String format, Locale loc) {
    	
      // A null format echoes the date back as yyyyMMdd, normalised by lenient parsing.
      if (format == null)
      	format = "yyyyMMdd";
      SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
      ParsePosition pos = new ParsePosition(0);
      // Unlike convertDateFormat, nothing is caught here: an unparsable date makes setTime throw
      // NullPointerException to the caller.
      Date newTime = formatter.parse(date, pos);
      Calendar cToday = Calendar.getInstance();
      cToday.setTime(newTime);
      SimpleDateFormat sdf = null;
      // loc picks only the language of names such as EEE; the time zone stays the JVM default.
      sdf = new SimpleDateFormat(format, loc);
      return sdf.format(cToday.getTime());
    }
    /**
     * String dateInfo = DateUtil.getNowForamtDate("EEEE", Locale.getDefault());
     * 현재를 사용자가 원하는 형식으로 출력
     * @param format ex "yyyyMMdd, EEE" 등..
     * @param loc ex Locale.getDefault(), Locale.KOREA, Locale.US 등
     * @return String
     */
    public static String getNowForamtDate( String format , Locale loc){
		// Time zone is the JVM default; loc affects only names such as EEEE and MMM.
		Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat(format, loc );
		String dateInfo = df.format(c.getTime());
		return dateInfo;
    }
    
    /**
     * Get GMT Date
     *
     * @return String
     */
    public static String getGMTDate() {
	  // Locale.US keeps month names in English whatever the default locale; the quoted 'GMT' is
	  // printed as literal text.
	  DateFormat formatter = new SimpleDateFormat("dd MMM yyyy 'GMT'" , Locale.US );
	  formatter.setTimeZone( TimeZone.getTimeZone("GMT") );
	  return formatter.format(new java.util.Date());
    }
    /**
     * Get GMT Date
     *
     * @return String
     */
    public static String getGMTDate(String format) {
	  // The caller's pattern gets a literal GMT suffix, so "yyyy-MM-dd" gives, for example,
	  // "2002-04-30 GMT".
	  DateFormat formatter = new SimpleDateFormat(format + " 'GMT'" , Locale.US );
	  formatter.setTimeZone( TimeZone.getTimeZone("GMT") );
	  return formatter.format(new java.util.Date());
    }
    /**
     * getGMTDateTime
     *
     * @return String
     */
    public static String getGMTDateTime() {
	  DateFormat formatter = new SimpleDateFormat ("dd MMM yyyy HH:mm:ss 'GMT'" , Locale.US );	  
	  formatter.setTimeZone( TimeZone.getTimeZone("GMT") );
      return formatter.format(new java.util.Date());
    }
    /**
     * getGMTDateTime
     *
     * @return String
     */
    public static String getGMTDateTime(String format) {
	  DateFormat formatter = new SimpleDateFormat (format + " 'GMT'" , Locale.US );	  
	  formatter.setTimeZone( TimeZone.getTimeZone("GMT") );
      return formatter.format(new java.util.Date());
    }  
    /*
     * <p>메소드명 : getLastDay</p>
     * <p>설명    : 월의 마지막 날짜를 구하는 메소드 입니다.</p>
     * @param year
     * @param month
     * @return
     */
    public static String getLastDay(String year,String month) {        
        Calendar cal = Calendar.getInstance();
        // Calendar months are 0-based, so the 1-based month selects the first day of the following
        // month, and stepping back one day gives the last day of the requested month. Year "2024",
        // month "2" gives March 1, then "29". Month "12" rolls to January of the next year, giving
        // "31". Non-numeric input throws NumberFormatException.
        cal.set( Integer.parseInt(year), Integer.parseInt(month), 1 );
        cal.add(Calendar.DATE, -1);
        int lastDay = cal.get(Calendar.DATE);
        return String.valueOf( lastDay );
    }
}
