package com.lordara.license.crypto.asn1;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Base64로 부호화된 데이터를 읽으면서 복호화하는 입력 스트림.
 * 줄바꿈과 공백은 건너뛰고, 채움 문자('=')를 만나면 데이터의 끝으로 본다.
 */
public class Base64InputStream extends FilterInputStream {

	private static final int[] DECODE = new int[128];

	static {
		// Every character outside the alphabet maps to -1 and is rejected; characters of 128 or
		// more are checked separately when read.
		for (int i=0; i<DECODE.length; i++)
			DECODE[i] = -1;
		String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
		for (int i=0; i<alphabet.length(); i++)
			DECODE[alphabet.charAt(i)] = i;
	}

	/** 복호화된 바이트(최대 3개) */
	private byte[] decoded = new byte[3];
	private int decodedPos = 0;
	private int decodedLen = 0;
	private boolean eof = false;

	/**
	 * Base64 데이터를 읽을 입력 스트림으로 생성한다.
	 * @param in Base64로 부호화된 데이터의 입력 스트림
	 */
	public Base64InputStream(InputStream in) {
		super(in);
	}

	/**
	 * 다음 네 문자(공백 제외)를 읽어 최대 세 바이트로 복호화한다.
	 * @return 복호화된 바이트 수, 데이터의 끝이면 -1
	 */
	private int decodeQuantum() throws IOException {
		if (eof)
			return -1;

		int bits = 0;
		int count = 0;
		while (count < 4) {
			int c = in.read();
			// The first '=' ends the data for good, and nothing after it is read.
			if (c == -1 || c == '=') {
				eof = true;
				break;
			}
			if (c == '\r' || c == '\n' || c == ' ' || c == '\t')
				continue;
			int v = (c < DECODE.length) ? DECODE[c] : -1;
			if (v < 0)
				throw new Base64Exception("Base64 문자가 아닙니다: 0x" + Integer.toHexString(c));
			bits = (bits << 6) | v;
			count++;
		}

		// Example: "QQ" gives 12 bits, 1040; shifting out the 4 pad bits leaves 0x41. Three
		// characters give 18 bits, and shifting out 2 leaves two bytes.
		switch (count) {
		case 0:
			return -1;
		case 1:
			// A single leftover character holds 6 bits, less than one byte.
			throw new Base64Exception("Base64 데이터의 길이가 올바르지 않습니다.");
		case 2:
			decoded[0] = (byte) (bits >> 4);
			return 1;
		case 3:
			decoded[0] = (byte) (bits >> 10);
			decoded[1] = (byte) (bits >> 2);
			return 2;
		default:
			decoded[0] = (byte) (bits >> 16);
			decoded[1] = (byte) (bits >> 8);
			decoded[2] = (byte) bits;
			return 3;
		}
	}

	public int read() throws IOException {
		if (decodedPos == decodedLen) {
			decodedLen = decodeQuantum();
			decodedPos = 0;
			if (decodedLen <= 0) {
				decodedLen = 0;
				return -1;
			}
		}
		return decoded[decodedPos++] & 0xff;
	}

	public int read(byte[] b, int off, int len) throws IOException {
		if (len == 0)
			return 0;
		int n = 0;
		while (n < len) {
			int c = read();
			if (c == -1)
				break;
			b[off + n++] = (byte) c;
		}
		// A partial read returns the count, and -1 only when nothing at all was read.
		return n == 0 ? -1 : n;
	}

	public long skip(long n) throws IOException {
		long skipped = 0;
		while (skipped < n && read() != -1)
			skipped++;
		return skipped;
	}

	public int available() throws IOException {
		// Counts only bytes already decoded, 0 to 3, not what the underlying stream holds.
		return decodedLen - decodedPos;
	}

	public boolean markSupported() {
		return false;
	}
}
