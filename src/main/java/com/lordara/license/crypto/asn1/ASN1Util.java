package com.lordara.license.crypto.asn1;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Array;
import java.util.Vector;

public class ASN1Util {

/**
 * 입력으로 주어진 byte 배열의 모든 원소를 0으로 채운다.
 * @param	block	0으로 채워질 배열.
 */
public static void fillZeros(byte[] block) {
	// Delegates over the whole array, so a null block throws NullPointerException here.
	fillZeros(block, 0, block.length);
}

/**
 * 입력으로 주어진 byte 배열의 len 길이의 원소를 0으로 채운다.
 * @param	block	0으로 채워질 배열.
 * @param	off	채워질 위치
 * @param	len	채워질 길이
 */
public static void fillZeros(byte[] block, int off, int len) {
	// No bounds check: off+len past block.length throws ArrayIndexOutOfBoundsException after the
	// earlier elements are already zeroed. A len of zero or less writes nothing.
	for (int i=off; i<off+len; i++)
		block[i] = 0;
}

/**
 * 입력으로 주어진 int 배열의 모든 원소를 0으로 채운다.
 * @param	block	0으로 채워질 배열.
 */
public static void fillZeros(int[] block) {
	fillZeros(block, 0, block.length);
}

/**
 * 입력으로 주어진 int 배열의 len 길이의 원소를 0으로 채운다.
 * @param	block	0으로 채워질 배열.
 * @param	off	채워질 위치
 * @param	len	채워질 길이
 */
public static void fillZeros(int[] block, int off, int len) {
	for (int i=off; i<off+len; i++)
		block[i] = 0;
}

/**
 * 입력으로 주어진 src byte 배열을 dst byte 배열로 복사한다.
 * @param  src	복사 원본이 되는 배열
 * @param  dst	복사될 목적지 배열, 단 src와 dst의 길이가 같아야 한다.
 */
public static void copy(byte[] src, byte[] dst) {
	// Only src.length elements are copied. A shorter dst throws partway through and keeps what was
	// already copied; a longer dst keeps its tail unchanged.
	for (int i=0; i<src.length; i++)
		dst[i] = src[i];
}

/**
 * 입력으로 주어진 src byte 배열을 dst byte 배열로 지정된 길이 만큼 복사한다.
 * @param  src	복사 원본이 되는 배열
 * @param  srcOff  원본의 복사될 위치
 * @param  dst	복사될 목적지 배열
 * @param  dstOff	목적지의 복사될 위치
 * @param  len	복사될 길이
 */
public static void copy(byte[] src, int srcOff, byte[] dst, int dstOff, int len) {
	for (int i=0; i<len; i++)
		dst[dstOff+i] = src[srcOff+i];
}

/**
 * 입력으로 주어진 src int 배열을 dst int 배열로 복사한다.
 * @param  src	복사 원본이 되는 배열
 * @param  dst	복사될 목적지 배열, 단 src와 dst의 길이가 같아야 한다.
 */
public static void copy(int[] src, int[] dst) {
	for (int i=0; i<src.length; i++)
		dst[i] = src[i];
}

/**
 * 입력으로 주어진 src int 배열을 dst int 배열로 지정된 길이 만큼 복사한다.
 * @param  src	복사 원본이 되는 배열
 * @param  srcOff  원본의 복사될 위치
 * @param  dst	복사될 목적지 배열
 * @param  dstOff	목적지의 복사될 위치
 * @param  len	복사될 길이
 */
public static void copy(int[] src, int srcOff, int[] dst, int dstOff, int len) {
	for (int i=0; i<len; i++)
		dst[dstOff+i] = src[srcOff+i];
}

/**
 * a배열과 b배열의 모든 원소가 같은지 비교한다. 
 * @param	a 비교할 첫번째 배열
 * @param	b 비교할 두번째 배열
 * @return	모두 일치하면 true, 다르면 false를 반환.
 */
public static boolean equals(byte[] a, byte[] b) {

	// Lengths are compared first so that the ranged overload never indexes past the shorter array.
	if (a.length != b.length) return false;
	return equals(a, 0, b, 0, a.length);
}

/**
 * a배열과 b배열의 지정된 len 길이의 모든 원소가 같은지 비교한다. 
 * @param	a 비교할 첫번째 배열
 * @param	aOff	a배열에서 비교할 위치
 * @param	b 비교할 두번째 배열
 * @param	bOff	b배열에서 비교할 위치
 * @param	len 	비교할 길이
 * @return	모두 일치하면 true, 다르면 false를 반환.
 */
public static boolean equals(byte[] a, int aOff, byte[] b, int bOff, int len) {

	// A len of zero or less compares nothing and returns true.
	for (int i=0; i<len; i++)
		if (a[aOff+i] != b[bOff+i])
			return false;

	return true;
}

/**
 * b[] 배열로 주어진 것을 Base64 인코딩 데이터 형태로 다시 포맷을 수정한다.
 * 즉 다음과 같은 결과가 나온다.
 * "MAoCAgCYAgNZo18TAlVLEwJLUzAMFAZSU0Fub24CBoIAnlgRMA8XDTA2MTIwOTAwMDAwMFoX"+
 * "DTA3MTIwOTAwMDAwMFowEDEOMAwGA1UEAxMFS2V5MS4wWTALBgkqhkiG9w0BAQEDSgAwRwJA"+
 * "PwJZRCw4XguXCEOVb0LqdvX5AB/YgqQ6pC7u0+myltZF1lC+OtMqzpz4GlXtvDozQFzVNW7C"+
 * "czVaH3BdAgMBAAGjgZ0wgZowDAYDVR0TAQH/BAIwADALBgNVHQ8EBAMCBDAwEQYDVR0OBAoE"+
 * "CDEPMDQxMTgwNjADgQF6MEkGA1UdHwRCMEAwPqA8pDowODEOMAwGA1UEAxMFQ1JMMTAWBgNV"+
 * "BAsTDzAwMDAwMDAwLTAwMDUxNzA0MA0GCSqGSIb3DQEBBAUAA1kACgICAK5RgTAPFw0wMzEw"+
 * "MjQwOTAwMDBaFw0wMzExMDcwOTEzMDhaoBEWDzIwMDMxMTE5MDc0MTE1WjAqMCgGCSqGSIb3"+
 * "DQEBFAQWEwE4MA8JA1UEAxMIQ2VydFJlcUrA/od1mDZ8oiq04VoqV1/TJa4RUh24SN2cTII3"+
 * "YDTL/4yjlj5oERpjAbPmnniCq47lEC6DccYFWJZQnk3qWg==";
 * @param	b	포맷이 수정될 Base64 데이터
 */
private static String base64Format(byte[] b){
		
	String str = null;

	try {
		// Turns encoded output into Java string-literal lines, as in the example above. The reader
		// and PrintWriter use the platform default charset and line separator.
		BufferedReader breader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(b)));
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintWriter writer = new PrintWriter(baos);

		String last = null;
		String line = null;

		line = breader.readLine();
		// Each line is held back by one step so that only the final line ends with ";" and all
		// earlier ones with " +".
		while(line != null){
			if(last != null){
				writer.println("\"" + last + "\" +");
			}
			last = line;
			line = breader.readLine();
		}
		writer.println("\"" + last + "\";");

		writer.flush();
		str = new String(baos.toByteArray());
	}catch(IOException e) { 
		return null;
	}

	return str;
}

	/**
	 * Base64 인코딩 되어 있는 문자열을 원본의 이진 데이터로 변환한다.
	 * @param str Base64 인코딩 문자열
	 * @return 문자열에 해당되는 이진 데이터
	 */
	public static byte[] base64ToBytes(String str) {
		try {
			// On a decode error the stack trace is printed and null is returned, so callers must
			// check for null.
			return decodeBase64(str.getBytes());
		}
		catch (Base64Exception e) {
			e.printStackTrace();
		}
		return null;
	}

    /**
     * 주어진 in 배열을  Base64 방식으로 디코딩한다.
     * @param	in	Base64 Encoding된 데이터
     * @return	Base64 Decoding된 이진 데이터
	 * @exception	Base64Exception  Base64 decoding 오류 발생
      */
    public static byte[] decodeBase64(byte[] in) throws Base64Exception {

        Base64InputStream b64is = new Base64InputStream(new ByteArrayInputStream(in));

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int i;
		try {
			// Stops on the first read that returns zero or less.
			while ( (i = b64is.read(buf)) > 0) {
				baos.write(buf,0, i);
			}
		} catch (IOException e) {
			// Only the message of the IOException is kept.
			throw new Base64Exception(e.getMessage());
		}

        return  baos.toByteArray();
    }

    /**
     * 주어진 byte 배열을  Base64 방식으로 인코딩한다.
     * @param	in	인코딩할 이진 데이터
     * @return	Base64 Encoding된 데이터
      */
    public static byte[] encodeBase64(byte[] in) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        Base64OutputStream b64os = new Base64OutputStream(baos, false);
        try {
            b64os.write(in);
            // toByteArray sees only what has reached baos, so the stream is flushed first.
            b64os.flush();
            return  baos.toByteArray();
        } catch (IOException e) {
            // Checked IOException is rethrown unchecked, so callers need no throws clause.
            throw  new RuntimeException(e.toString());
        }
    }

    /**
     * 주어진 byte 배열을  Base64 방식으로 인코딩한다.
     * @param	in	인코딩할 이진 데이터
     * @param	crlf	줄바꿈 포함 여부
     * @return	Base64 Encoding된 데이터
      */
    public static byte[] encodeBase64(byte[] in, boolean crlf) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // With crlf true the output contains line breaks; toPem relies on this.
        Base64OutputStream b64os = new Base64OutputStream(baos, crlf);
        try {
            b64os.write(in);
            b64os.flush();
            return  baos.toByteArray();
        } catch (IOException e) {
            throw  new RuntimeException(e.toString());
        }
    }

	/**
	 * InputStream으로 부터 주어진 byte배열을 가득 채운다.
	 * @param	array 채워질 배열
	 * @param	is	  채워지는 배열의 데이터가 저장된 입력 스트림
	 */
	public static void fillArray(byte[] array, InputStream is) throws IOException {
				
		// Keeps reading until the array is full. For example, a 10-byte array filled by reads of 4
		// and then 6 ends with i=10, k=0. An empty array reads nothing.
		int i=0,j=0,k=array.length;
		do{
			j = is.read(array,i,k);
			// End of stream before the array is full throws EOFException. Bytes already read stay
			// in the array.
			if(j<0)
				throw new EOFException();
			i+=j;
			k-=j;
		} while(k>0);
	}

	/**
	 * InputStream으로 부터 byte배열을  읽어온다.
	 * @param	in InputStream
	 */
	public static byte[] readStream(InputStream in) throws IOException {

		// Reads until read returns -1. The stream is not closed here.
		ByteArrayOutputStream baos = new ByteArrayOutputStream(10240);
		byte[] buffer = new byte[10240];

		while (true) {
			int i = in.read(buffer);
			if (i== -1) {
				break;
			}
			baos.write(buffer,0,i);
		}

		return baos.toByteArray();
	}

	/**
	 * 주어진 byte 배열의 원소를 주어진 길이로 변경한다. 
	 * len이 array 배열보다 크면 나머지는 0으로 채우고
	 * len이 작으면 뒷부분이 잘라진다.
	 * @param	array 수정될 byte 배열
	 * @param  len	변경할 사이즈
     */
	public static byte[] resizeArray(byte[] array, int len){
		// A len larger than the input is zero-padded; a negative len throws
		// NegativeArraySizeException.
		byte[] ab = new byte[len];
		System.arraycopy(array, 0, ab, 0, Math.min(len, array.length));
		return ab;
	}

	/**
	 * 주어진 Object 배열의 원소를 주어진 길이로 변경한다. 
	 * len이 array 배열보다 크면 나머지부분은 null로 채워지고
	 * len이 작으면 뒷부분이 잘라진다.
	 * @param	array 수정될 Object 배열
	 * @param  len	변경할 사이즈
     */
	public static Object[] resizeArray(Object[] array, int len) {
		// Array.newInstance keeps the runtime component type, so a String[] input yields a
		// String[] that callers can cast back.
		Object[] objs = (Object[])Array.newInstance(array.getClass().getComponentType(), len);
		System.arraycopy(array, 0, objs, 0, Math.min(len, array.length));
		return objs;
	}

	/**
	 * 주어진 Vector를 배열로 변환한다.
     */
	public static Object[] toArray(Vector vec) {

		Object[] objs = new Object[vec.size()];
		vec.copyInto(objs);
		return objs;
	}

	/**
	 * 주어진 Vector를 배열로 변환한다.
	 * @param vec 변환될 vector
	 * @param cls 반환될 배열을 구성할 객체의 class 타입.
     */
	public static Object[] toArray(Vector vec, Class cls) {

		// Every element must be an instance of cls, or copyInto throws ArrayStoreException.
		Object[] objs = (Object[])Array.newInstance(cls, vec.size());
		vec.copyInto(objs);
		return objs;
	}

	/**
	 * 주어진 b 바이트 배열을 Base64 인코딩한 문자열을 반환한다.
	 * @param b	Base64 인코딩할 이진 데이터
     */
	public static String toBase64String(byte[] b) {
		return toBase64String(b, false);
	}

	/**
	 * format true returns the Java string-literal layout from base64Format instead of the raw
	 * encoded text.
	 */
	public static String toBase64String(byte[] b, boolean format) {

		byte[] base64 = encodeBase64(b);
		if (format)
			return base64Format(base64);
		else
			return new String(base64);
	}

	/**
	 * 주어진 문자가 해당되는 수가 몇으로 해석되어지는지 반환한다. 즉 16진수 문자가 입력으로 들어왔을경우 해당되는 수로 반환,
	 * 0-9,A-Z,a-z를 numeral 값으로 해석할 수 있다.
	 * @param c 변환될 문자
	 * @param radix 변환될 진수
	 * @return 해당 문자의 숫자, 용어 해석이 틀리다면 -1 반환
     */
	public static int toByte(char c, int radix) {

		int i;

		// Letters map to 10–35, so any radix up to 36 works. For example, 'f' gives 15 in radix
		// 16, while 'g' gives 16, which is rejected.
		if (c >= '0' && c <= '9')
			i = c - '0';
		else if (c >= 'A' && c <= 'Z')
			i = (c - 'A') + 10;
		else if (c >= 'a' && c <= 'z')
			i = (c - 'a') + 10;
		else
			i = -1;

		return (i < 0 || i >= radix) ? -1 : i;
	}

	/**
	 * 주어진 문자열의 숫자를 byte 배열로 해석한다. 예를들어 "12ABF" 일 경우
	 * 0x12 0xAB 로 해석하고, 짝이 없는 마지막 문자와 16진수가 아닌 문자는 무시한다.
	 * @param hexStr 해석될 문자열
	 * @return 해석된 배열
     */
	public static byte[] toByteArray(String hexStr) {
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	int strLen = hexStr.length();
    	int upper = -1;
    	int lower = -1;
    	// upper holds a pending high digit. Characters that are not hex are skipped without
    	// resetting it, so "1x2" yields 0x12 and "12ABF" yields 0x12 0xAB, dropping the final F.
    	for(int pos=0; pos < strLen; pos++) {
    		if(upper == -1) {
    			upper = toByte(hexStr.charAt(pos), 16);
    		}
			else {
				lower = toByte(hexStr.charAt(pos), 16);
			}

    		if(upper != -1 && lower != -1) {
				// Both digits are 0–15, so the result is 0–255 and fits one byte.
				baos.write( (upper << 4) | lower);
				upper = lower = -1;
			}
		}
		return baos.toByteArray();
	}

	/**
	 * 주어진 content 바이트 배열을 PEM 포멧으로 변환한다.
	 * @param content 변환될 데이터
	 * @param info PEM 문자열 뒤에 붙는 문자열
	 * @param base64 content가 Base64 인코딩 되었는지의 여부
	 * @return 변환되어진 PEM
     */
	public static String toPem(byte[] content, String info, boolean base64) {
    	ByteArrayOutputStream baos = new ByteArrayOutputStream(10240);
		try {
			// The separator is platform-dependent, so the PEM text differs between systems.
			String	br = System.getProperty("line.separator");
			if (info == null)
				info = "PRIVACY-ENHANCED MESSAGE";
			baos.write(("-----BEGIN " + info + "-----" + br).getBytes());
			// base64 true writes content unchanged and assumes it is already encoded.
			if (!base64)
        		baos.write(encodeBase64(content, true));
			else
				baos.write(content);
			baos.write((br+"-----END " + info + "-----" + br).getBytes());
		}
		catch (IOException e) {
		}
        return new String(baos.toByteArray());
	}

	/**
	 * 주어진 바이트 배열을 ':'을 구분자로 사용하는 hex string으로 변환한다.
	 * 즉 {0x10, 0x20, 0x30} -->  "10:20:30"
	 * @param	byteArray	바이트 배열
	 */
	public static String toString(byte[] byteArray) {
    	return toString(byteArray, 0, byteArray.length);
	}

	/**
	 * 주어진 바이트 배열을 ':'을 구분자로 사용하는 hex string으로 변환한다.
	 * 즉 {0x10, 0x20, 0x30} -->  "10:20:30"
	 * @param	byteArray	바이트 배열
	 * @param len 변환될 길이
	 * @param off   변환될 위치
	 */
	public static String toString(byte[] byteArray, int off, int len) {

		// len is clipped to the array end. An off past the end makes len negative, and the
		// StringBuffer constructor then throws NegativeArraySizeException.
		if (byteArray.length < (off+len))
			len = byteArray.length - off;

		StringBuffer sb = new StringBuffer(2*len);
		// flag puts ':' only between bytes, never before the first one.
		boolean flag=true;
		for (int i=0; i<len; i++) {
			if (flag)
				flag = false;
			else
				sb.append(":");
			sb.append(toString(byteArray[off+i]));
		}
		return sb.toString();
	}

	/**
	 * 주어진 바이트를 16진수로 변환하여 문자열로 변환한다.
     */
	public static String toString(byte b) {
		StringBuffer sb = new StringBuffer(2);
		// Masking with 0xF0 drops sign extension, so byte -1 gives "FF", not a negative digit.
		int i = (b & 0xF0) >> 4;
		int j = b & 0xF;
		sb.append(new Character((char)(i > 9 ? ('A' + i - 10) : ('0' + i))));
		sb.append(new Character((char)(j > 9 ? ('A' + j - 10) : ('0' + j))));
		return sb.toString();
	}

	/**
	 * 주어진 수를 16진수 수열로 변환하여 문자열로 변환한다.
     */
	public static String toString(int i) {
		byte[] byteArray = new byte[4];
		// Big-endian order: 0x12345678 gives "12:34:56:78".
		byteArray[0] = (byte)(i >> 24);
		byteArray[1] = (byte)(i >> 16);
		byteArray[2] = (byte)(i >> 8);
		byteArray[3] = (byte)i;
		return toString(byteArray);
	}

	/**
	 * 주어진 수를 16진수 수열로 변환하여 문자열로 변환한다.
     */
	public static String toString(long l) {
		// High word first, giving eight groups. For example, 1L gives "00:00:00:00:00:00:00:01".
		return toString((int)(l >> 32)) + ":"
			+ toString((int)(l));
	}
}
