package com.lordara.license.crypto.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
   DER로 부호화된 ASN.1 구조 하나(최상위 ASN1 객체)를 감싸서 복호화, 부호화, 구성요소 접근을
   쉽게 해 주는 클래스.
*/
public class ASN1Info {

    private ASN1 asn1;

    /**
       DER 바이트 배열을 복호화하여 생성한다.
       @param der DER로 부호화된 데이터
       @throws ASN1Exception 복호화 오류시
    */
    public ASN1Info(byte[] der) throws ASN1Exception {
        asn1 = new DERCoder().decode(der);
    }

    /**
       입력 스트림에서 DER 데이터를 읽어 복호화하여 생성한다.
       @param is DER로 부호화된 데이터를 읽을 입력 스트림
       @throws ASN1Exception 복호화 오류시
       @throws IOException 입출력 오류시
    */
    public ASN1Info(InputStream is) throws ASN1Exception, IOException {
        asn1 = new DERCoder().decode(is);
    }

    /**
       ASN1 객체로 생성한다.
       @param asn1 감쌀 ASN1 객체
       @throws ASN1Exception 올바르지 않은 ASN1 객체인 경우
    */
    public ASN1Info(ASN1 asn1) throws ASN1Exception {
        this.asn1 = asn1;
    }

    /** 최상위 객체의 구성요소 개수를 반환한다. */
    public int countComponents() throws ASN1Exception {
        return asn1.countComponents();
    }

    /** 최상위 객체의 index 번째 구성요소를 반환한다. */
    public ASN1 getComponentAt(int index) throws ASN1Exception {
        return asn1.getComponentAt(index);
    }

    /** 감싸고 있는 ASN1 객체를 반환한다. */
    public ASN1 toASN1() {
        return asn1;
    }

    /** DER로 부호화한 바이트 배열을 반환한다. */
    public byte[] toByteArray() {
        return new DERCoder().encode(asn1);
    }

    /** DER 부호화 결과의 SHA-1 해시값(지문)을 반환한다. */
    public byte[] getFingerprint() {
        try {
            return MessageDigest.getInstance("SHA-1").digest(toByteArray());
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e.toString());
        }
    }

    /** DER로 부호화하여 출력 스트림에 쓴다. */
    public void writeTo(OutputStream os) throws IOException {
        os.write(toByteArray());
    }

    /** 구성요소를 들여쓰기로 나타낸 구조의 문자열 이미지를 반환한다. */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        append(sb, asn1, "");
        return sb.toString();
    }

    private static void append(StringBuffer sb, ASN1 asn1, String indent) {
        sb.append(indent).append(asn1).append("\n");
        if (asn1 instanceof Constructed) {
            Constructed con = (Constructed) asn1;
            for (int i=0; i<con.countComponents(); i++)
                append(sb, con.getComponentAt(i), indent + "  ");
        } else if (asn1 instanceof ConSpec && asn1.getValue() != null) {
            append(sb, (ASN1) asn1.getValue(), indent + "  ");
        }
    }
}
