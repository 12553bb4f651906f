package com.lordara.license.crypto.asn1;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
   ASN.1 문맥 특정(CONTEXT-SPECIFIC) 태그 [n]이 붙은 값.<br>
   명시적(explicit) 태그이면 내용은 값의 전체 부호화(태그/길이/내용)이고,
   암묵적(implicit) 태그이면 내용은 값의 내용뿐이다.<br>
   복호화한 객체는 명시적 태그로 해석되며, 암묵적 태그이면 {@link #setImplicitTag(ASN1Type)}로
   원래 타입을 지정하여 다시 해석한다.
*/
public class ConSpec extends ASN1 {

    private ASN1 value;
    private boolean implicit;

    /** 복호화된 구성형 내용의 구성요소들 */
    private SEQUENCE decodedComponents;
    /** 복호화된 기본형 내용 */
    private byte[] decodedContent;

    /** 빈 ConSpec 객체를 생성한다. 태그 번호는 객체마다 따로 가진다. */
    public ConSpec() {
        TYPE = new ASN1Type(0, "CONTEXT-SPECIFIC", 128);
    }

    /**
       주어진 태그 번호와 값으로 ConSpec 객체를 생성한다.
       @param tag 문맥 특정 태그 번호
       @param value 태그를 붙일 값
       @param implicit 암묵적 태그이면 true, 명시적 태그이면 false
    */
    public ConSpec(int tag, ASN1 value, boolean implicit) {
        TYPE = new ASN1Type(tag, "CONTEXT-SPECIFIC", 128);
        this.implicit = implicit;
        setValue(value);
    }

    /**
       복호화된 내용을 주어진 타입의 암묵적 태그 값으로 다시 해석한다.
       예) PKCS#8의 <code>[0] IMPLICIT SET OF Attribute</code>
       @param type 태그가 붙기 전 값의 ASN.1 타입
       @throws ASN1Exception 주어진 타입으로 해석할 수 없는 경우
    */
    public void setImplicitTag(ASN1Type type) throws ASN1Exception {
        implicit = true;
        if (decodedComponents == null && decodedContent == null)
            return;   // 생성자로 만든 객체는 이미 값을 가지고 있다.

        ASN1 asn1;
        try {
            asn1 = ASN1Type.create(type);
        } catch (InstantiationException e) {
            throw new ASN1Exception(type + "를 생성할 수 없습니다: " + e.getMessage());
        }
        if (decodedComponents != null) {
            asn1.constructedFlag = true;
            asn1.indefiniteFlag = indefiniteFlag;
            for (int i=0; i<decodedComponents.countComponents(); i++)
                asn1.addComponent(decodedComponents.getComponentAt(i));
        } else {
            try {
                asn1.decode(new DERDecodeInputStream(new ByteArrayInputStream(decodedContent)),
                        decodedContent.length);
            } catch (IOException e) {
                throw new ASN1Exception(type.getName() + "로 해석할 수 없습니다: " + e.getMessage());
            }
        }
        value = asn1;
    }

    protected void decode(InputStream is, int length) throws ASN1Exception, IOException {
        value = null;
        implicit = false;
        decodedComponents = null;
        decodedContent = null;

        if (constructedFlag) {
            decodedComponents = new SEQUENCE();
            decodedComponents.decode(is, length);
            indefiniteFlag = decodedComponents.isIndefinite();
            // 명시적 태그로 해석한다.
            if (decodedComponents.countComponents() == 1)
                value = decodedComponents.getComponentAt(0);
        } else {
            if (length < 0)
                throw new IOException("DER 복호화 오류: 무한 길이 부호화는 기본형에 허용되지 않습니다.");
            decodedContent = new byte[length];
            if (length > 0)
                ASN1Util.fillArray(decodedContent, is);
        }
    }

    protected void encode(OutputStream os) throws IOException {
        DERCoder coder = new DERCoder();

        if (value == null) {
            // 해석되지 않은 복호화 내용을 그대로 쓴다.
            if (decodedComponents != null)
                decodedComponents.encode(os);
            else if (decodedContent != null)
                os.write(decodedContent);
            return;
        }

        if (os instanceof DEREncodeOutputStream) {
            coder.writeEncodedTo(value, os, implicit);
        } else if (implicit) {
            DEREncodeOutputStream content = new DEREncodeOutputStream(1024);
            coder.writeEncodedTo(value, content, true);
            os.write(content.toByteArray());
        } else {
            coder.encodeTo(value, os);
        }
    }

    /** 태그가 붙은 값(ASN1)을 반환한다. */
    public Object getValue() {
        return value;
    }

    /** 태그를 붙일 값(ASN1)을 설정한다. */
    public void setValue(Object value) {
        this.value = (ASN1) value;
        decodedComponents = null;
        decodedContent = null;
        constructedFlag = implicit ? this.value.isConstructed() : true;
    }

    /** 현재 이 객체의 문자열 이미지를 반환한다. */
    public String toString() {
        return super.toString() + "[" + TYPE.getTagNumber() + "] "
            + (implicit ? "IMPLICIT " : "")
            + (value != null ? value.getAsn1Type().getName() : "");
    }
}
