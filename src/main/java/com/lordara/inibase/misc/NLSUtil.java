/*
 * Re-decodes strings: each method encodes its input to bytes with one charset and builds a new
 * String from those bytes with a second charset. Every method returns its input as is when that
 * input is null, or when the conversion throws, after printing a message and stack trace to
 * standard error. KOREA, AMERICA and UTF8 are the charset names the methods pass in.
 */
package com.lordara.inibase.misc;

import java.io.UnsupportedEncodingException;

public class NLSUtil {
    
	public static final String KOREA= "KSC5601";
	public static final String CHINA = "GB2312";
	public static final String TAIWAN = "BIG5";
	public static final String JAPAN  = "JIS";
	public static final String AMERICA= "8859_1";
	public static final String UTF8= "UTF8";

    public static String toKSC(String str) {
	    if(str == null) return str;
	    
            String ret_str=null;
            try {
                    // Turns each char into one 8859_1 byte, then reads that byte sequence as
                    // KSC5601, so two chars can combine into one decoded character.
                    ret_str=new String(str.getBytes(AMERICA),KOREA);
            } catch(UnsupportedEncodingException uex) {
            	System.err.println("매개변수를 받는 도중 인코딩 에러가 발생했습니다."+uex);
                uex.printStackTrace();
				// ret_str starts as null, so without this fallback a failed conversion would
				// return null.
				ret_str = str;
            } catch(Exception ex) {
            	System.err.println("매개변수를 받는 도중 에러가 발생했습니다."+ex);
                ex.printStackTrace();
				ret_str = str;
            }
            return ret_str;

    }

    public static String toUnicode(String str) {
	    if(str == null) return str;
        String ret_str=null;
            try {
                // The reverse of toKSC: a character that KSC5601 stores in two bytes comes back as
                // two chars, because 8859_1 maps each byte to one char.
                ret_str=new String(str.getBytes(KOREA),AMERICA);
            } catch(UnsupportedEncodingException uex) {
            	System.err.println("매개변수를 받는 도중 인코딩 에러가 발생했습니다."+uex);
                uex.printStackTrace();
            	ret_str = str;
            } catch(Exception ex) {
            	System.err.println("매개변수를 받는 도중 에러가 발생했습니다."+ex);
                ex.printStackTrace();
            	ret_str = str;
            }
            return ret_str;
    }
	
    public static String toUTF(String oriStr, String from_arg) {
    	// An unknown from_arg name throws UnsupportedEncodingException, and the first catch then
    	// returns oriStr unchanged.
    	if (oriStr == null || from_arg == null) return oriStr;
	    
            String ret_str=null;
            try {
                    ret_str=new String(oriStr.getBytes(from_arg),UTF8);
            } catch(UnsupportedEncodingException uex) {
            	System.err.println("매개변수를 받는 도중 인코딩 에러가 발생했습니다."+uex);
                uex.printStackTrace();
				ret_str = oriStr;
            } catch(Exception ex) {
            	System.err.println("매개변수를 받는 도중 에러가 발생했습니다."+ex);
                ex.printStackTrace();
				ret_str = oriStr;
            }
            return ret_str;

    }
	
    public static String toUTF(String oriStr) {
        if(oriStr == null) return oriStr;
        
            String ret_str=null;
            try {
                    // getBytes with no argument uses the JVM's default charset, so the result
                    // depends on that default; when the default is UTF-8, ordinary text comes back
                    // unchanged.
                    ret_str=new String(oriStr.getBytes(),UTF8);
            } catch(UnsupportedEncodingException uex) {
            	System.err.println("매개변수를 받는 도중 인코딩 에러가 발생했습니다."+uex);
                uex.printStackTrace();
				ret_str = oriStr;
            } catch(Exception ex) {
            	System.err.println("매개변수를 받는 도중 에러가 발생했습니다."+ex);
                ex.printStackTrace();
				ret_str = oriStr;
            }
            return ret_str;

    }

}
