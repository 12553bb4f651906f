package com.lordara.core.util;

import com.lordara.core.INISAFECore;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Decodes URLs in the "x-www-form-urlencoded" format.
 */
public class URLDecoder {
	/**
	 * Public and mutable. It switches every caller of decode(String) between the two decoding
	 * paths.
	 */
	public static boolean isLordara = true;
	/**
	 * isLordara 이면 java.net.URLDecoder 로, 아니면 EUC-KR 로 주어진 문자열을 디코딩합니다.<br>
	 * @param s		디코드할 문자열
	 * @return 		디코드된 String 오브젝트
	 * @throws Exception 
	 */
	public static String decode(String s) throws Exception
	{
		if(isLordara)
		{
			// The one-argument JDK decode uses the platform default charset.
			return java.net.URLDecoder.decode(s);
		}else
		{
			return decode(s , "EUC-KR" );
		}		
	}

	/**
	 * 주어진 String 을 지정된 인코딩으로 decode
	 * @param s 디코드할 String
	 * @param enc 디코딩 scheme 이름 
	 * @return 디코딩된 String
	 * @exception UnsupportedEncodingException 
	 *  주어진 문자 편집 체게가 지원되지 않은 경우
	 */
    public static String decode( String s, String enc)
    throws java.io.UnsupportedEncodingException
    {
        return new String( decode2Byte( s ), enc );
    }

    /**
     * String byte[]형으로 변환
     * @param s 디코드할 String
     * @return 디코딩된 byte[]
     */
    public static byte[] decode2Byte( String s )
    {
    	ByteArrayOutputStream bo = new ByteArrayOutputStream();

		for( int i = 0; i < s.length(); ++i )
		{
		    char c = s.charAt(i);
		    switch (c)
		    {
		        case '+': bo.write( ' '); break;
		        case '%': 
		        	try {
		        		// Needs exactly two characters after '%'. A truncated "%4" or a non-hex
		        		// "%zz" becomes IllegalArgumentException.
		        		int ch = Integer.parseInt(s.substring(i+1, i+3), 16 );
		        		bo.write( ch );
		        		i += 2;
                    } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
                        LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
                        throw new IllegalArgumentException();
                    }
		        	break;
		        // write keeps only the low 8 bits of the char, so input is expected to be ASCII
		        // already.
		        default: bo.write( c ); break;
		    }
		}
		return bo.toByteArray();
    }
}
