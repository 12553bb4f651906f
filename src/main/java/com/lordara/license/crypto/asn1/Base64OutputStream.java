package com.lordara.license.crypto.asn1;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 쓰는 데이터를 Base64로 부호화하여 내보내는 출력 스트림.<br>
 * 세 바이트가 모일 때마다 네 문자를 내보내고, {@link #flush()}(또는 {@link #close()})에서
 * 남은 마지막 블록을 채움 문자('=')와 함께 내보낸다.
 */
public class Base64OutputStream extends FilterOutputStream {

	private static final byte[] ENCODE =
		"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes();

	/** 줄바꿈할 때 한 줄의 문자 수(PEM) */
	private static final int LINE_LENGTH = 64;

	private static final byte[] CRLF = { '\r', '\n' };

	private boolean crlf;
	private int[] block = new int[3];
	private int blockLen = 0;
	private int lineLen = 0;

	/**
	 * 부호화된 문자를 내보낼 출력 스트림으로 생성한다.
	 * @param out 출력 스트림
	 * @param crlf true이면 64 문자마다 CRLF로 줄을 바꾼다.
	 */
	public Base64OutputStream(OutputStream out, boolean crlf) {
		super(out);
		this.crlf = crlf;
	}

	public void write(int b) throws IOException {
		block[blockLen++] = b & 0xff;
		if (blockLen == 3)
			writeBlock();
	}

	public void write(byte[] b, int off, int len) throws IOException {
		for (int i=0; i<len; i++)
			write(b[off + i]);
	}

	/** 모인 블록(1~3 바이트)을 네 문자로 내보낸다. 모자란 바이트는 '='로 채운다. */
	private void writeBlock() throws IOException {
		int bits = block[0] << 16;
		if (blockLen > 1)
			bits |= block[1] << 8;
		if (blockLen > 2)
			bits |= block[2];

		byte[] chars = new byte[4];
		chars[0] = ENCODE[(bits >> 18) & 0x3f];
		chars[1] = ENCODE[(bits >> 12) & 0x3f];
		chars[2] = blockLen > 1 ? ENCODE[(bits >> 6) & 0x3f] : (byte) '=';
		chars[3] = blockLen > 2 ? ENCODE[bits & 0x3f] : (byte) '=';

		if (crlf && lineLen == LINE_LENGTH) {
			out.write(CRLF);
			lineLen = 0;
		}
		out.write(chars);
		lineLen += 4;
		blockLen = 0;
	}

	/**
	 * 남은 마지막 블록을 채움 문자와 함께 내보내고 출력 스트림을 비운다.
	 * 이후에 쓰는 데이터는 새로운 Base64 데이터로 부호화된다.
	 */
	public void flush() throws IOException {
		if (blockLen > 0)
			writeBlock();
		out.flush();
	}
}
