package com.lordara.license.crypto.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

/**
   ASN.1 INTEGER 타입. 값은 2의 보수 빅엔디언으로 부호화된다.
*/
public class INTEGER extends ASN1 {

    private BigInteger integerValue;

    /** 빈 INTEGER 객체를 생성한다. */
    public INTEGER() {
        TYPE = ASN1Type.Integer;
    }

    /** 주어진 값으로 INTEGER 객체를 생성한다. */
    public INTEGER(BigInteger value) {
        this();
        integerValue = value;
    }

    /** 주어진 값으로 INTEGER 객체를 생성한다. */
    public INTEGER(int value) {
        this(BigInteger.valueOf(value));
    }

    protected void decode(InputStream is, int length) throws IOException {
        byte[] ab = new byte[length];
        ASN1Util.fillArray(ab, is);
        integerValue = new BigInteger(ab);
    }

    protected void encode(OutputStream os) throws IOException {
        os.write(integerValue.toByteArray());
    }

    /** 값을 <code>BigInteger</code>로 반환한다. */
    public Object getValue() {
        return integerValue;
    }

    /** 값을 설정한다. */
    public void setValue(Object value) {
        integerValue = (BigInteger) value;
    }

    /** 현재 이 객체의 문자열 이미지를 반환한다. */
    public String toString() {
        return super.toString() + integerValue;
    }
}
