package com.lordara.core.wrapper.util;

/**
 * 바이트 배열을 16진 문자열로 바꾸는 유틸리티
 */
public class Hex {

	private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

	/**
	 * 구분자 없이 2자리씩 16진 문자열로 바꾼다.
	 */
	public static String dumpHex(byte[] data) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < data.length; i++)
			buf.append(dumpHex(data[i]));
		return buf.toString();
	}

	public static String dumpHex(byte b) {
		return new String(new char[] { DIGITS[(b >> 4) & 0x0F], DIGITS[b & 0x0F] });
	}

	/**
	 * 바이트 사이에 sep 를 넣어 16진 문자열로 바꾼다.
	 */
	public static String dumpHex(byte[] data, char sep) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < data.length; i++) {
			if (i > 0)
				buf.append(sep);
			buf.append(dumpHex(data[i]));
		}
		return buf.toString();
	}

	/**
	 * 한 줄에 16 바이트씩, 공백으로 나누어 16진 문자열로 바꾼다.
	 */
	public static String prettyDump(byte[] data) {
		return prettyDump(data, 16, ' ');
	}

	public static String prettyDump(byte[] data, int bytesPerLine, char sep) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < data.length; i++) {
			if (i > 0)
				buf.append(i % bytesPerLine == 0 ? '\n' : sep);
			buf.append(dumpHex(data[i]));
		}
		return buf.toString();
	}
}
