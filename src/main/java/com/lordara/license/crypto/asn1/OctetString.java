package com.lordara.license.crypto.asn1;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

/**
   ASN.1 OctetString 타입.
*/

public class OctetString extends Constructed {

    /**
     * -1 means no block size. Only the stream-and-block-size constructor sets a positive one, and
     * encodeAsIndefinite falls back to 1024 when it is not positive.
     */
    private int blockSize = -1;
    private byte[] octetBytes;
    private InputStream octetStream;

    /** 빈 OctetString 객체를 생성한다. */
    public OctetString() {
        TYPE = ASN1Type.OctetString;
    }

    /** 주어진 바이트 배열을 원소로 하고 기본형이고 크기가 정의된 OctetString 객체를 생성한다. */
    public OctetString(byte[] bytes) {
        this();
        octetBytes = bytes;
        // A byte-array value is always primitive and definite length.
        constructedFlag = false;
    }

    /** 주어진 입력 스트림을 원소로 하는 기본형 OctetString 객체를 생성한다. */
    public OctetString(InputStream is) {
        this();
        octetStream = is;
        constructedFlag = false;
    }

    /**
       주어진 입력 스트림을 원소로 하고 구성형이고 크기가 정의되지 않은 OctetString 객체를 생성한다.
       주어진 입력 스트림에서 읽어 들이는 블록의 크기를 입력한다.
       읽어 들인 데이터는 결과적으로 블록으로 저장된다.
       @param is 읽을 입력 스트림
       @param blocksize 블록의 크기
    */
    public OctetString(InputStream is, int blocksize) {
        this();
        octetStream = is;
        blockSize = blocksize;
        // A block-size stream always encodes as constructed with indefinite length, and
        // setIndefinite keeps it so while blockSize is positive.
        indefiniteFlag = true;
        constructedFlag = true;
    }

    /**
       바이트 배열 또는 스트림을 값으로 가진 경우에는 부분 ASN1 객체를 더 이상 추가할 수 없다.
       @param obj 추가할 ASN1 객체, OctetString 타입만 허용한다.

       @exception RuntimeException 값을 가진 경우 또는 지정한 인스턴스가 OctetString이 아닌 경우
    */
    public synchronized void addComponent(ASN1 obj, int index) {
    	// Children must be OctetStrings because equals, makeOctets and toString cast every
    	// component to OctetString. The type check runs first, so it applies even to an object
    	// with no value.
    	if (!(obj instanceof OctetString))
	    throw new RuntimeException("OctetString의 인스턴스만으로는 현재 객체에 추가할 수 없습니다.");
        if (octetBytes != null || octetStream != null)
	    throw new RuntimeException("단순히 OctetString 객체에 구성요소를 추가할 수는 없습니다.");
    	super.addComponent(obj, index);
    }

    /** 두 객체 간의 같음 여부를 확인한다. */
    private boolean checkEquality(Object myValue, Object srcValue, OctetString me, OctetString source) {
        if (myValue == null && srcValue == null)
            return true;
        if (myValue == null && srcValue != null)
            return false;
        if (myValue != null && srcValue == null)
            return false;
        // Streams are compared with equals and never read, so comparing does not consume either
        // stream.
        if (myValue instanceof InputStream) { // 스트림인 경우
            if (!(srcValue instanceof InputStream))
                return false;
            InputStream iis = (InputStream) myValue;
            InputStream iis2 = (InputStream) srcValue;
            if (iis.equals(iis2))
                return true;
            else
                return false;
        } else { // 바이트 배열인 경우
            if (!(srcValue instanceof byte[]))
                return false;
            byte[] ba = null;
            byte[] ba2 = null;
            if (myValue != null)
                ba = (byte[]) myValue;
            if (srcValue != null)
                ba2 = (byte[]) srcValue;
            if (ba == null || ba2 == null)
                return false;
            else if (ASN1Util.equals(ba, ba2))
                return true;
            else
                return false;
        }
    }

    /**
       DER 형식에서 읽어들이는 데 사용하는 메서드.
   	   @param is 내부 데이터를 읽어 들일 입력 스트림
    */
    protected void decode(InputStream is, int length) throws IOException, ASN1Exception {
    	// Constructed content is a series of nested encodings left to the parent decoder. Only
    	// primitive content is read here as raw bytes.
    	if (constructedFlag) {
            super.decode(is, length);
            return;
    	}
        // A negative length marks the indefinite form, which is accepted only for constructed
        // strings.
        if (length < 0)
            throw new IOException("DER 복호화 오류: 무한(indefinite) 길이의 부호화는 기본형(primitive) 옥테트 문자열에 허용되지 않습니다.");
    	octetBytes = readOctets(is, length);
    	constructedFlag = false;
    }

    /** 입력 스트림에서 지정한 길이만큼을 나누어 읽는다. */
    private static byte[] readOctets(InputStream is, int length) throws IOException {
        // Buffers are capped at 8192 bytes so a large declared length allocates only as data
        // arrives. Example: length 20000 reads 8192, then 8192, then a fresh 3616-byte array.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(Math.min(length, 8192));
        byte[] chunk = new byte[Math.min(length, 8192)];
        int remaining = length;
        while (remaining > 0) {
            int n = Math.min(remaining, chunk.length);
            // The last partial chunk gets its own array so fillArray is handed exactly n bytes.
            byte[] part = (n == chunk.length) ? chunk : new byte[n];
            ASN1Util.fillArray(part, is);
            baos.write(part, 0, n);
            remaining -= n;
        }
        return baos.toByteArray();
    }

    protected void encode(OutputStream os) throws IOException {
        // A byte value takes precedence over a stream and over components, and it is written with
        // no tag or length.
        if (octetBytes != null) {
            os.write(octetBytes);
            return;
        } else if (constructedFlag && octetStream == null) {
            super.encode(os);
            return;
        } else if (constructedFlag) { // 스트림인 경우
            // Each non-empty read becomes its own primitive segment of tag 4 plus a definite
            // length, so segment sizes follow what read returns, up to blockSize. No outer tag or
            // end-of-contents is written here.
            if (streamMode && blockSize > 0) { // 블록 단위로 쓴다.
                byte[] ba = new byte[blockSize];
                int read;
                while ((read = octetStream.read(ba)) >= 0) {
                    if (read <= 0) continue;
                    os.write(4); // OCTET STRING 태그
                    (new DERCoder()).writeDefiniteTo(null, read, os);
                    os.write(ba, 0, read);
                }
                return;
            } else { // 기존의 방식대로 한다.
                // The whole stream is buffered in memory and written as one primitive segment
                // carrying the full length.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                In2OutStream ios = new In2OutStream(octetStream, baos);
                ios.copy();
                byte[] datas = baos.toByteArray();
                os.write(4); // OCTET STRING 태그
                (new DERCoder()).writeDefiniteTo(null, datas.length, os);
                os.write(datas);
                return;
            }
        } else { // 기본형 스트림인 경우
            // Primitive stream content is copied without tag or length: directly in streamMode,
            // otherwise buffered first.
            if (streamMode) { // 가능한 한 스트림 모드로
                In2OutStream ios = new In2OutStream(octetStream, os);
                ios.copy();
            } else {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                In2OutStream ios = new In2OutStream(octetStream, baos);
                ios.copy();
                byte[] datas = baos.toByteArray();
                os.write(datas);
            }
        }
    }

    /**
       현재 객체를 BER 부호화 형식으로 쓴다. 따라서 길이가 정의되지 않은 형식으로 쓴다. 기본형의 원소들로
       구성된 객체가 아닌 경우에는 지정한 블록 크기를 이 기본형으로 쓴다.
       @param os 출력 스트림
       @param blockSize 블록 단위로 기본형 원소를 쓸 때의 블록 크기
    */
    public void encodeAsIndefinite(OutputStream os, int blockSize) throws IOException {
        // Block size is taken from the argument first, then from the object's own blockSize, then
        // defaults to 1024.
        if (blockSize <= 0)
            blockSize = this.blockSize;
        if (blockSize <= 0)
            blockSize = 1024; // 지정된 크기가 없는 스트림인 경우의 디폴트 값.
        // 36 is 0x24, the OCTET STRING tag 4 with the constructed bit 0x20. 128 (0x80) opens the
        // indefinite length that the two zero bytes at the end close.
        os.write(36); // 구성형 OCTET STRING 태그
        os.write(128); // 무한 길이
        // makeOctets emits full blocks as it goes and returns the partly filled buffer, which is
        // flushed below. Example: 2500 bytes with block size 1024 gives segments of 1024 and 1024,
        // then 452 here.
        ByteArrayOutputStream baos = makeOctets(os, this, new ByteArrayOutputStream(blockSize), blockSize);
        int len = baos.size();
        if (len > 0) { // 아직 내보내지 않은 나머지 데이터
            os.write(4);
            (new DERCoder()).writeDefiniteTo(null, len, os);
            os.write(baos.toByteArray());
        }
        os.write(0); os.write(0);
    }

    /** 두 객체 간의 같음 여부를 확인한다. */
    public boolean equals(Object source) {
        if (!(source instanceof OctetString))
            return false;
        OctetString os = (OctetString) source;
        // The constructed and indefinite flags must match, so the same bytes held in different
        // forms are unequal.
        if (isConstructed() != os.isConstructed()) return false;
        if (isIndefinite() != os.isIndefinite()) return false;
        if (!isConstructed()) { // 기본형인 경우
            return checkEquality(getValue(), os.getValue(), this, os);
        } else { // 구성형인 경우
            int size = countComponents();
            int size2 = os.countComponents();
            if (size != size2) return false;
            // A constructed string with no components holds a block-size stream, so block size and
            // stream identity decide equality.
            if (size == 0) { // 원소가 기본형의 스트림인 경우
                if (blockSize != os.getBlockSize()) return false;
                return checkEquality(getValue(), os.getValue(), this, os);
            }
            boolean flag = true;
            for (int i=0; i<size; i++) {
                OctetString item = (OctetString) getComponentAt(i);
                flag &= item.equals(os.getComponentAt(i));
                if (!flag) return false;
            }
            return true;
        }
    }

    /** 읽어 들일 블록의 크기를 반환한다. 적용되지 않은 경우에는 -1을 반환한다. */
    public int getBlockSize() {
        return blockSize;
    }

    /**
       바이트 배열 또는 스트림으로 구성된 단순한 OctetString를 반환한다.
       @return 정의된 바이트 배열 또는 스트림으로 구성된 OctetString 객체, null이면 알 수 없음.
    */
    public OctetString getSimpleOctetString() throws IOException {
        // The returned object shares the existing array or stream. Only the component case builds
        // a new array.
        if (octetBytes != null)
            return new OctetString(octetBytes);
        else if (octetStream != null)
            return new OctetString(octetStream);
        else { // 원소로만 구성된 경우
            byte[] ba = toByteArray();
            if (ba != null)
                return new OctetString(toByteArray());
            else
                return null;
        }
    }

    /** 스트림 또는 바이트 배열을 반환한다. */
    public Object getValue() {
        if (octetBytes != null)
            return octetBytes;
        else
            return octetStream;
    }

    private void in2OutStream(InputStream in, OutputStream out) throws IOException {
        byte[] ba = new byte[1024];
        int len = -1;
        // Copying stops on a read of 0 as well as at end of stream.
        while ((len = in.read(ba)) > 0) {
            out.write(ba, 0, len);
        }
    }

    /** 기본형의 옥테트 스트링으로 부호화한다. */
    private ByteArrayOutputStream makeOctets(OutputStream out, OctetString os, ByteArrayOutputStream baos, int blockSize) throws IOException {
        ByteArrayOutputStream baosret = baos;
        if (!os.isConstructed()) {
            byte[] obytes = os.octetBytes;
            if (obytes != null) {
                if (blockSize > 0) return makeOutStream(new ByteArrayInputStream(obytes), out, baosret, blockSize);
                out.write(obytes);
            } else if (os.octetStream != null){
                InputStream in = os.octetStream;
                // A stream reporting zero available bytes is refused before anything is written.
                // Writing consumes the stream, so a stream value can be written only once.
                if (in.available() == 0)
                    throw new IOException("입력 스트림을 이미 읽었으므로 데이터를 쓸 수 없습니다.");

                if (blockSize > 0) return makeOutStream(in, out, baosret, blockSize);
                in2OutStream(in, out);
            } else {
                throw new IOException("octetStream is null");
            }
        } else if (os.octetStream != null) {
            InputStream in = os.octetStream;
            if (in.available() == 0)
                throw new IOException("입력 스트림을 이미 읽었으므로 데이터를 쓸 수 없습니다.");

            if (blockSize > 0) return makeOutStream(in, out, baosret, blockSize);
            in2OutStream(in, out);
        } else { // 원소가 있는 경우
            Enumeration en = os.getComponents();
            while (en.hasMoreElements()) {
                OctetString oos = (OctetString) en.nextElement();
                makeOctets(out, oos, baosret, blockSize);
            }
        }
        return baosret;
    }

    /** 버퍼가 블록 크기만큼 차면 기본형 원소로 내보낸다. */
    private ByteArrayOutputStream makeOutStream(InputStream in, OutputStream out, ByteArrayOutputStream baos, int blockSize) throws IOException {
        // Bytes build up until the buffer holds blockSize, and a block is flushed only when one
        // more byte arrives. A trailing full block therefore stays in the buffer for the caller to
        // write.
        int oint = -1;
        while ((oint = in.read()) != -1) {
            int counts = baos.size();
            if (counts < blockSize) {
                baos.write(oint);
                continue;
            }
            out.write(4);
            (new DERCoder()).writeDefiniteTo(null, counts, out);
            out.write(baos.toByteArray());
            baos.reset();
            baos.write(oint);
        }
        return baos;
    }

    /**
       무한 길이의 부호화 형식을 사용할 것인지를 설정한다.
       블록 크기가 정의된 경우에는 항상 무한 길이로 설정되고,
       바이트 배열 또는 스트림을 값으로 가진 기본형인 경우에는 이 설정이 무시된다.
    */
    public void setIndefinite(boolean flag) {
        indefiniteFlag = flag;
        // Order matters here: a block size forces indefinite, then a value-holding primitive
        // forces definite, and that wins.
        if (blockSize > 0) indefiniteFlag = true; // 블록 크기가 정의된 경우
        if (!isConstructed() && (octetBytes != null || octetStream != null)) // 값을 가진 기본형인 경우
            indefiniteFlag = false; // 값을 가진 기본형에는 indefinite를 사용할 수 없다.
    }

    /**
       @param obj byte[] 또는 InputStream(이 경우는 바로 이전에 정의한 블록 크기 설정값이 유효함)
    */
    public void setValue(Object obj) {
        octetBytes = null;
        octetStream = null;
        // Clearing the components lets setValue turn a constructed string back into a
        // value-holding one.
        contentData = null;
        contentCount = 0;
        if (obj instanceof byte[]) {
            octetBytes = (byte[]) obj;
            indefiniteFlag = false;
            constructedFlag = false;
            blockSize = -1;
        } else if (obj instanceof InputStream) {
            octetStream = (InputStream) obj;
            // A stream keeps the current block size. If one is set, the flags stay as they were,
            // so the stream is still written in blocks.
            if (blockSize == -1) {
                indefiniteFlag = false;
                constructedFlag = false;
            }
        }
    }

    /** 현재 이 객체의 옥테트 연속 바이트 배열을 생성한다. */
    public byte[] toByteArray() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A null buffer and block size 0 make makeOctets write raw content straight to out. A
        // stream value is consumed by this call.
        makeOctets(out, this, null, 0);
        return out.toByteArray();
    }

    /** 현재 이 객체의 문자열 이미지를 반환합니다. */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(super.toString());
        if (constructedFlag) {
            if (contentCount > 0) // 원소의 개수
                sb.append(contentCount + " 개의 요소");
            else
                sb.append("블럭 크기: " + blockSize + " 스트림: " + octetStream);
        } else {
            if (octetBytes != null) {
                sb.append(octetBytes.length + " 바이트: " + ASN1Util.toString(octetBytes, 0, 5));
                if (octetBytes.length > 5)
                    sb.append("...");
            }
            else
                sb.append(octetStream);
        }
        return sb.toString();
    }

    /**
       기본형인 경우 자식 문자열 표현 시 전체 옥테트를 포함할 수 있다.
       @param allBytes 전체 바이트 배열의 이미지를 모두 포함할 것인지를 결정한다(true: include, false; exclude).
    */
    public String toString(boolean allBytes) {
        return toString(allBytes, "");
    }

    /**
       기본형인 경우 자식 문자열 표현 시 전체 옥테트를 포함할 수 있다.
       @param allBytes 전체 바이트 배열의 이미지를 모두 포함할 것인지를 결정한다(true: include, false; exclude).
       @param cRet 각 줄 앞에 붙일 들여쓰기 문자열
    */
    private String toString(boolean allBytes, String cRet) {
        StringBuffer sb = new StringBuffer();
        sb.append(cRet + super.toString());
        if (constructedFlag) {
            if (contentCount > 0) { // 원소의 개수
                cRet += " ";
                sb.append(contentCount + " 개의 요소" + "\n");
                for (int i=0; i<contentCount; i++) {
                    OctetString os = (OctetString) contentData[i];
                    // Children always print all their bytes, whatever allBytes is, and each level
                    // indents one more space.
                    sb.append(os.toString(true, cRet));
                }
            } else
                sb.append("블럭 크기: " + blockSize + " 출처: " + octetStream + "\n");
        } else {
            if (octetBytes != null) {
                if (allBytes)
                    sb.append(octetBytes.length + " 바이트: " + ASN1Util.toString(octetBytes, 0, octetBytes.length) + "\n");
                else {
                    sb.append(octetBytes.length + " 바이트: " + ASN1Util.toString(octetBytes, 0, 5));
                    if (octetBytes.length > 5) sb.append("...\n");
                    else sb.append("\n");
                }
            }
            else
                sb.append(octetStream + "\n");
        }
        return sb.toString();
    }

    /**
       현재 객체의 옥테트 내용을 출력 스트림에 쓴다.
       @param os 출력 스트림
    */
    public void writeTo(OutputStream os) throws IOException {
        // Writes content octets without a tag or length, and consumes a stream value.
        makeOctets(os, this, null, 0);
    }
}
