package com.lordara.license.crypto.asn1;

import java.util.Enumeration;
import java.util.Vector;

/**
   ASN.1 SET 타입.
*/
public class SET extends Constructed {

	/** 빈 SET 객체를 생성한다. */
	public SET() {
		TYPE = ASN1Type.Set;
		constructedFlag = true;
	}

	/** 주어진 컴포넌트 값들로 SET 객체를 생성한다. */
    public SET(ASN1Structure[] types) throws ASN1Exception {
    	this();
    	// A null array gives an empty SET. Components keep the array order; no sorting is applied
    	// here.
    	if (types == null) return;
    	for (int i=0; i<types.length; i++)
    		super.addComponent(types[i].toASN1());
    }

 	/** 주어진 컴포넌트 컬렉션으로 SET 객체를 생성한다. */
    public SET(Vector types) throws ASN1Exception {
    	this();
    	ASN1Structure[] ass = new ASN1Structure[types.size()];
    	Enumeration en = types.elements();
    	int idx = 0;
    	while (en.hasMoreElements())
    		ass[idx++] = (ASN1Structure) en.nextElement();
    	if (ass == null) return;
    	for (int i=0; i<ass.length; i++)
    		super.addComponent(ass[i].toASN1());
    }

    /** 현재 이 객체의 문자열 이미지를 반환한다. */
    public String toString() {
		return super.toString() + contentCount + " 개의 구성요소";
	}
}
