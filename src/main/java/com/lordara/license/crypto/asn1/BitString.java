package com.lordara.license.crypto.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
   ASN.1 BIT STRING 타입. 내용의 첫 옥테트는 마지막 옥테트에서 쓰지 않는 비트 수이다.
*/
public class BitString extends ASN1 {

    private byte[] bits;
    private int unusedBits;

    /** 빈 BitString 객체를 생성한다. */
    public BitString() {
        TYPE = ASN1Type.BitString;
    }

    /** 주어진 바이트 배열(쓰지 않는 비트 없음)로 BitString 객체를 생성한다. */
    public BitString(byte[] value) {
        this();
        bits = value;
        unusedBits = 0;
    }

    protected void decode(InputStream is, int length) throws IOException {
        if (length < 1)
            throw new IOException("BIT STRING의 길이가 올바르지 않습니다. 현재 길이 = " + length);
        unusedBits = is.read();
        if (unusedBits == -1)
            throw new IOException("BIT STRING을 읽는 중 스트림이 끝났습니다.");
        bits = new byte[length - 1];
        if (bits.length > 0)
            ASN1Util.fillArray(bits, is);
    }

    protected void encode(OutputStream os) throws IOException {
        // DEREncodeOutputStream에도 그대로 쓸 수 있도록 한 번에 쓴다.
        byte[] ab = new byte[bits.length + 1];
        ab[0] = (byte) unusedBits;
        System.arraycopy(bits, 0, ab, 1, bits.length);
        os.write(ab);
    }

    /** 비트 값을 바이트 배열로 반환한다(쓰지 않는 비트 수 옥테트 제외). */
    public Object getValue() {
        return bits;
    }

    /** 비트 값을 바이트 배열로 설정한다(쓰지 않는 비트 없음). */
    public void setValue(Object value) {
        bits = (byte[]) value;
        unusedBits = 0;
    }

    /** 현재 이 객체의 문자열 이미지를 반환한다. */
    public String toString() {
        StringBuffer sb = new StringBuffer(super.toString());
        if (bits != null) {
            sb.append(bits.length + " 바이트: " + ASN1Util.toString(bits, 0, 5));
            if (bits.length > 5)
                sb.append("...");
        }
        return sb.toString();
    }
}
