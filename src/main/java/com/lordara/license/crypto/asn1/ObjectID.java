package com.lordara.license.crypto.asn1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
   ASN.1 OBJECT IDENTIFIER 타입. 값은 "1.2.840.113549.1.1.1"과 같은 점 표기 문자열이다.
   이름을 주어 생성한 OID는 이름이 기억되어, 같은 OID를 복호화했을 때에도 그 이름을 돌려준다.
*/
public class ObjectID extends ASN1 {

    /** OID 문자열 - 이름 */
    private static Hashtable names = new Hashtable();

    private String objectID;
    private String objectName;

    /** 빈 ObjectID 객체를 생성한다. */
    public ObjectID() {
        TYPE = ASN1Type.OID;
    }

    /**
       주어진 OID 문자열과 이름으로 ObjectID 객체를 생성한다.
       @param oid 점 표기 OID 문자열
       @param name OID의 이름
    */
    public ObjectID(String oid, String name) {
        this();
        objectID = oid;
        objectName = name;
        if (name != null)
            names.put(oid, name);
    }

    /** 점 표기 OID 문자열을 반환한다. */
    public String getID() {
        return objectID;
    }

    /** OID의 이름을 반환한다. 이름이 없으면 등록된 이름을, 그것도 없으면 OID 문자열을 반환한다. */
    public String getName() {
        if (objectName != null)
            return objectName;
        String name = (String) names.get(objectID);
        return name != null ? name : objectID;
    }

    /**
       DER 형식에서 읽어들이는 데 사용하는 메서드. 각 부분식별자는 7비트씩 나누어 부호화되어 있고,
       첫 옥테트(들)는 40 * X + Y 이다.
    */
    protected void decode(InputStream is, int length) throws IOException {
        byte[] ab = new byte[length];
        ASN1Util.fillArray(ab, is);

        StringBuffer sb = new StringBuffer();
        BigInteger arc = BigInteger.ZERO;
        boolean first = true;
        for (int i=0; i<length; i++) {
            arc = arc.shiftLeft(7).or(BigInteger.valueOf(ab[i] & 0x7f));
            if ((ab[i] & 0x80) != 0) {
                if (i == length - 1)
                    throw new IOException("OBJECT IDENTIFIER의 마지막 옥테트가 끝나지 않았습니다.");
                continue;
            }
            if (first) {
                int x = arc.compareTo(BigInteger.valueOf(80)) >= 0 ? 2 : arc.intValue() / 40;
                sb.append(x).append('.').append(arc.subtract(BigInteger.valueOf(40L * x)));
                first = false;
            } else {
                sb.append('.').append(arc);
            }
            arc = BigInteger.ZERO;
        }
        objectID = sb.toString();
    }

    protected void encode(OutputStream os) throws IOException {
        StringTokenizer st = new StringTokenizer(objectID, ".");
        BigInteger x = new BigInteger(st.nextToken());
        BigInteger y = new BigInteger(st.nextToken());

        // DEREncodeOutputStream에도 그대로 쓸 수 있도록 모아서 한 번에 쓴다.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        writeArc(baos, x.multiply(BigInteger.valueOf(40)).add(y));
        while (st.hasMoreTokens())
            writeArc(baos, new BigInteger(st.nextToken()));
        os.write(baos.toByteArray());
    }

    /** 부분식별자 하나를 7비트 단위로, 마지막 옥테트를 제외하고 최상위 비트를 켜서 쓴다. */
    private static void writeArc(ByteArrayOutputStream os, BigInteger arc) {
        int n = Math.max(1, (arc.bitLength() + 6) / 7);
        for (int i=n-1; i>=0; i--) {
            int b = arc.shiftRight(7 * i).intValue() & 0x7f;
            os.write(i > 0 ? (b | 0x80) : b);
        }
    }

    /** 점 표기 OID 문자열을 반환한다. */
    public Object getValue() {
        return objectID;
    }

    /** 점 표기 OID 문자열을 설정한다. */
    public void setValue(Object value) {
        objectID = (String) value;
        objectName = null;
    }

    /** OID 문자열이 같으면 같은 객체이다. */
    public boolean equals(Object obj) {
        if (!(obj instanceof ObjectID))
            return false;
        return objectID.equals(((ObjectID) obj).objectID);
    }

    public int hashCode() {
        return objectID.hashCode();
    }

    /** 현재 이 객체의 문자열 이미지를 반환한다. */
    public String toString() {
        return super.toString() + getName() + " (" + objectID + ")";
    }
}
