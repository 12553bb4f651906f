package com.lordara.license.crypto.asn1;

import java.lang.reflect.Array;
import java.util.Enumeration;
import java.util.Vector;

/**
   ASN.1 SEQUENCE 타입
*/
public class SEQUENCE extends Constructed {

    /** 빈 SEQUENCE 객체를 생성한다. */
    public SEQUENCE() {
        TYPE = ASN1Type.Sequence;
        constructedFlag = true;
    }

    /** 주어진 컴포넌트 값들로 SEQUENCE 객체를 생성한다. 주어진 각 원소는 순서대로 SEQUENCE 객체의 원소가 된다. */
    public SEQUENCE(ASN1Structure[] types) throws ASN1Exception {
        this();
        // A null or empty array leaves an empty SEQUENCE. Component order follows the array.
        if (types == null || types.length == 0) return;
        for (int i=0; i<types.length; i++)
            super.addComponent(types[i].toASN1());
    }

    /** 주어진 컴포넌트 값 컬렉션으로 SEQUENCE 객체를 생성한다. 반복자가 요청되는 순서대로 SEQUENCE 객체의 원소가 된다. */
    public SEQUENCE(Vector types) throws ASN1Exception {
        this();
        // Every Vector element must be an ASN1Structure or the cast throws ClassCastException, and
        // a null Vector throws NullPointerException.
        ASN1Structure[] ass = new ASN1Structure[types.size()];
        Enumeration en = types.elements();
        int idx = 0;
        while (en.hasMoreElements())
            ass[idx++] = (ASN1Structure) en.nextElement();
        if (ass == null || ass.length == 0) return;
        for (int i=0; i<ass.length; i++)
            super.addComponent(ass[i].toASN1());
    }

    /** 부호화 형식이 지정된 SEQUENCE 객체를 생성한다. */
    public SEQUENCE(boolean indefinite) {
        this();
        indefiniteFlag = indefinite;
    }

    /**
       이 메서드는 주어진 ASN.1 SEQUENCE 객체를 ASN1Structure 구조체 배열로 변환한다.
       결과 배열은 입력 ASN.1 SEQUENCE 객체의 원소 순서대로 복호화된 객체를 담는다.
       @param sequence 변환할 입력 SEQUENCE ASN.1 객체.
       @param type ASN1Structure 하위 클래스.
       @return ASN1Structure 타입의 배열.
     */
    public static ASN1Structure[] parse(ASN1 sequence, Class type) throws ASN1Exception {
        int count = sequence.countComponents();
        // The array gets the runtime element type, so the cast succeeds only for an ASN1Structure
        // subclass. Each element needs an accessible no-argument constructor, and reflection
        // failures become ASN1Exception.
        ASN1Structure[] result = (ASN1Structure[]) Array.newInstance(type, count);
        try {
            for (int i=0; i<count; i++) {
                result[i] = (ASN1Structure) type.newInstance();
                result[i].decode(sequence.getComponentAt(i));
            }
        } catch (InstantiationException ie) { throw new ASN1Exception(ie.toString());
        } catch (IllegalAccessException iae) { throw new ASN1Exception(iae.toString());
        }
        return result;
    }

    /** 현재 이 객체의 문자열 이미지를 반환한다. */
    public String toString() {
        return super.toString() + contentCount + " 개의 구성요소";
    }
}
