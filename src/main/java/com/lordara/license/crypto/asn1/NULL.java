package com.lordara.license.crypto.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
   ASN.1 NULL 타입. 내용이 없다.
*/
public class NULL extends ASN1 {

    /** NULL 객체를 생성한다. */
    public NULL() {
        TYPE = ASN1Type.Null;
    }

    protected void decode(InputStream is, int length) throws ASN1Exception {
        if (length != 0)
            throw new ASN1Exception("NULL의 길이가 0이 아님. 현재 길이 = " + length);
    }

    protected void encode(OutputStream os) {
    }

    /** 항상 null을 반환한다. */
    public Object getValue() {
        return null;
    }

    /** NULL은 값이 없으므로 아무 것도 하지 않는다. */
    public void setValue(Object value) {
    }
}
