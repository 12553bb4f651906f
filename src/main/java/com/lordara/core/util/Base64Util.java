package com.lordara.core.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Base64;

/**
 * Base64 인코딩/디코딩 유틸리티.
 * 디코딩은 PEM 본문처럼 줄바꿈이나 공백이 섞인 입력도 받는다.
 */
public class Base64Util {

	private static final byte[] LINE_SEPARATOR = { '\n' };

	/**
	 * 64 문자마다 줄을 바꾸어 인코딩한다.
	 */
	public static byte[] encode(byte[] data) {
		return encode(data, true);
	}

	/**
	 * @param lineBreaks false 이면 한 줄로 인코딩한다.
	 */
	public static byte[] encode(byte[] data, boolean lineBreaks) {
		if (lineBreaks)
			return Base64.getMimeEncoder(64, LINE_SEPARATOR).encode(data);
		return Base64.getEncoder().encode(data);
	}

	public static byte[] decode(byte[] data) {
		return Base64.getMimeDecoder().decode(data);
	}

	public static void decode(InputStream in, OutputStream out) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		in.transferTo(buf);
		out.write(decode(buf.toByteArray()));
	}

	/**
	 * 3 바이트 블록 하나를 4 문자로 인코딩한다. len 이 3 이상이면 꽉 찬 블록이다.
	 */
	public static void encodeBlock(byte[] in, int len, byte[] out) {
		byte[] block = new byte[Math.min(len, 3)];
		System.arraycopy(in, 0, block, 0, block.length);
		byte[] encoded = Base64.getEncoder().encode(block);
		System.arraycopy(encoded, 0, out, 0, 4);
	}
}
