package com.lordara.core.util;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * PEM 포맷에서 지정한 label 의 블록을 찾아 Base64 디코딩한 DER 데이터를 읽게 한다.
 * "Proc-Type:" 같은 header 줄은 건너뛴다.
 */
public class PEMInputStream extends FilterInputStream {

	/**
	 * @param input PEM 데이터
	 * @param label BEGIN/END 줄의 label (예: "ENCRYPTED PRIVATE KEY")
	 * @exception IOException 블록이 없거나 읽을 수 없을 때
	 */
	public PEMInputStream(InputStream input, String label) throws IOException {
		super(new ByteArrayInputStream(readBlock(input, label)));
	}

	private static byte[] readBlock(InputStream input, String label) throws IOException {
		String text = new String(input.readAllBytes(), "ISO-8859-1");
		String begin = "-----BEGIN " + label + "-----";
		int start = text.indexOf(begin);
		int end = text.indexOf("-----END " + label + "-----");
		if (start < 0 || end < start)
			throw new IOException("PEM block not found: " + label);
		StringBuffer body = new StringBuffer();
		for (String line : text.substring(start + begin.length(), end).split("\r?\n")) {
			if (line.indexOf(':') < 0)
				body.append(line.trim());
		}
		return Base64Util.decode(body.toString().getBytes("ISO-8859-1"));
	}
}
