package com.lordara.license.crypto.asn1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
   ASN.1 UTCTime 타입
*/
public class UTCTime extends ASN1 {
	/**
	 * The time is held as text exactly as given or decoded; no format check is made here.
	 */
	String utcTime;

	protected UTCTime() {
		TYPE = ASN1Type.UTCTime;
	}
	
	/** 주어진 문자열로  UTCTime 객체를 생성한다. */
	public UTCTime(String time) {
		this();
		utcTime = time;
	}

    /**
       DER 형식에서 읽어들이는 데 사용하는 메서드.
   	   @param is 내부 데이터를 읽어 들일 입력 스트림.
    */
    protected void decode(InputStream is, int length) throws IOException {
        if (length < 0)
            throw new IOException("Invalid length: " + length);
       	byte[] ab = readOctets(is, length);
    	// Bytes are decoded with the platform default charset, the same one getBytes uses in
    	// encode.
    	utcTime = new String(ab);
    }

    /** 입력 스트림에서 지정한 길이만큼을 나누어 읽는다. */
    private static byte[] readOctets(InputStream is, int length) throws IOException {
        // Capped at 8192 bytes so a large declared length allocates only as data arrives.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(Math.min(length, 8192));
        byte[] chunk = new byte[Math.min(length, 8192)];
        int remaining = length;
        while (remaining > 0) {
            int n = Math.min(remaining, chunk.length);
            byte[] part = (n == chunk.length) ? chunk : new byte[n];
            ASN1Util.fillArray(part, is);
            baos.write(part, 0, n);
            remaining -= n;
        }
        return baos.toByteArray();
    }


    protected void encode(OutputStream os) throws IOException {
        os.write(utcTime.getBytes());
    }

    /** 문자열 형태의  UTCTime 값을 반환한다. */
    public Object getValue() {
        return utcTime;
    }

    /** UTCTime 값을 설정한다. */
    public void setValue(Object utcTime) {
       	// A non-String value throws ClassCastException. A null is stored, and encode would then
       	// throw NullPointerException.
       	this.utcTime = (String) utcTime;
    }

    /** 현재 이 객체의 문자열 이미지를 반환한다. */
    public String toString() {
        return super.toString() + utcTime;
    }
}
