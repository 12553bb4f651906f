package com.lordara.license.crypto.asn1;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Vector;

/**
   구성형(constructed) ASN.1 타입(SEQUENCE, SET, 구성형 OCTET STRING)의 공통 구현.
   구성요소(ASN1 객체)들을 순서대로 담는다.
*/
public abstract class Constructed extends ASN1 {

    /** 구성요소 배열. 앞에서부터 contentCount 개가 유효하다. */
    protected ASN1[] contentData;

    /** 구성요소의 개수. */
    protected int contentCount;

    /** 구성요소를 마지막에 추가한다. */
    public void addComponent(ASN1 component) {
        addComponent(component, contentCount);
    }

    /**
       구성요소를 지정한 위치에 추가한다. 그 위치부터의 구성요소들은 하나씩 뒤로 밀린다.
       @param component 추가할 ASN1 객체
       @param index 추가할 위치(0 ~ countComponents())
    */
    public void addComponent(ASN1 component, int index) {
        if (index < 0 || index > contentCount)
            throw new ArrayIndexOutOfBoundsException(index);
        if (contentData == null)
            contentData = new ASN1[4];
        else if (contentCount == contentData.length)
            contentData = (ASN1[]) ASN1Util.resizeArray(contentData, contentCount * 2);
        System.arraycopy(contentData, index, contentData, index + 1, contentCount - index);
        contentData[index] = component;
        contentCount++;
    }

    /** 구성요소의 개수를 반환한다. */
    public int countComponents() {
        return contentCount;
    }

    /** index 번째 구성요소를 반환한다. */
    public ASN1 getComponentAt(int index) {
        if (index < 0 || index >= contentCount)
            throw new ArrayIndexOutOfBoundsException(index);
        return contentData[index];
    }

    /** 구성요소들을 순서대로 열거한다. */
    public Enumeration getComponents() {
        Vector v = new Vector(contentCount);
        for (int i=0; i<contentCount; i++)
            v.addElement(contentData[i]);
        return v.elements();
    }

    /**
       DER(BER) 형식에서 구성요소들을 읽어 들인다.
       길이가 정해진 경우에는 length 바이트를 모두 읽을 때까지,
       무한 길이(length &lt; 0)인 경우에는 end-of-contents(00 00)를 만날 때까지 읽는다.
       @param is DERCoder가 넘겨주는 DERDecodeInputStream
       @param length 내용의 길이, 무한 길이이면 -1
    */
    protected void decode(InputStream is, int length) throws ASN1Exception, IOException {
        DERCoder coder = new DERCoder();
        DERDecodeInputStream dis = (DERDecodeInputStream) is;
        int[] len = new int[1];

        contentData = null;
        contentCount = 0;

        if (length < 0) {
            indefiniteFlag = true;
            while (true) {
                int tag = dis.read();
                if (tag == -1)
                    throw new EOFException("end-of-contents 없이 스트림이 끝났습니다.");
                if (tag == 0) {
                    if (dis.read() != 0)
                        throw new ASN1Exception("무한 길이 부호화의 두번째 바이트가 0이 아닙니다.");
                    break;
                }
                dis.unread(tag);
                addComponent(coder.read(dis, len));
            }
        } else {
            int read = 0;
            while (read < length) {
                addComponent(coder.read(dis, len));
                read += len[0];
            }
            if (read != length)
                throw new ASN1Exception("구성요소의 길이(" + read + ")가 내용의 길이(" + length + ")와 맞지 않습니다.");
        }
    }

    /**
       구성요소들을 부호화하여 쓴다. DEREncodeOutputStream은 부호화 결과를 뒤에서부터 쌓으므로
       마지막 구성요소부터 쓰고, 그 밖의 스트림(스트림 모드)에는 앞에서부터 쓴다.
       DER의 SET은 구성요소를 부호화 값의 순서로 정렬하여 쓴다.
    */
    protected void encode(OutputStream os) throws IOException {
        DERCoder coder = new DERCoder();
        if (os instanceof DEREncodeOutputStream && TYPE.equals(ASN1Type.Set)) {
            byte[][] encoded = new byte[contentCount][];
            for (int i=0; i<contentCount; i++)
                encoded[i] = coder.encode(contentData[i]);
            Arrays.sort(encoded, DER_ORDER);
            for (int i=contentCount-1; i>=0; i--)
                os.write(encoded[i]);
        } else if (os instanceof DEREncodeOutputStream) {
            for (int i=contentCount-1; i>=0; i--)
                coder.writeEncodedTo(contentData[i], os);
        } else {
            for (int i=0; i<contentCount; i++)
                coder.encodeTo(contentData[i], os);
        }
    }

    /** 부호화 값의 순서: 짧은 쪽 뒤를 0으로 채운 옥테트 문자열로 비교한다. */
    private static final Comparator DER_ORDER = new Comparator() {
        public int compare(Object o1, Object o2) {
            byte[] a = (byte[]) o1;
            byte[] b = (byte[]) o2;
            for (int i=0; i<Math.max(a.length, b.length); i++) {
                int x = i < a.length ? a[i] & 0xff : 0;
                int y = i < b.length ? b[i] & 0xff : 0;
                if (x != y)
                    return x - y;
            }
            return 0;
        }
    };

    /** 구성요소 배열(ASN1[])을 반환한다. */
    public Object getValue() {
        ASN1[] components = new ASN1[contentCount];
        if (contentCount > 0)
            System.arraycopy(contentData, 0, components, 0, contentCount);
        return components;
    }

    /** 구성요소 배열(ASN1[])로 구성요소들을 바꾼다. */
    public void setValue(Object value) {
        contentData = null;
        contentCount = 0;
        ASN1[] components = (ASN1[]) value;
        for (int i=0; i<components.length; i++)
            addComponent(components[i]);
    }
}
