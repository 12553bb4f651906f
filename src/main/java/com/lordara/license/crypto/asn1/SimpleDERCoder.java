package com.lordara.license.crypto.asn1;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
   ASN.1 DER(Distinguished Encoding Rules)로 부호화된 입력 데이터를 읽어 들여 복호화해주는 클래스.<br>
   이 클래스는 ASN.1 객체를 인코딩/디코딩 하기 위한 것이 아니라 단순히 부호화 형식의 블록을 얻기 위한 용도로
   사용한다.
*/
public class SimpleDERCoder {
    /** 구성형 태그를 나타내는 플래그 값(0x20). */
    public static final int TAG_CONSTRUCTED  = 0x20;

    /** 무한 길이를 나타내는 값 */
    public static final int INDEF_LEN   = -1;
    
    /**
     * These fields hold the header last read by decodeTagAndLength. getOctets() and skipValue rely
     * on that call having been made first.
     */
    protected int tag;
    protected int valueLength;
    protected InputStream input = null;

    /**
       지정된 입력 스트림 데이터를 디코딩할 수 있는 SimpleDERCoder를 생성한다.
       @param in 디코딩할 입력 스트림.
    */
    public SimpleDERCoder(InputStream in) {
        input = in;
    }

    /**
       지정된 입력 바이트 배열을 디코딩할 수 있는 SimpleDERCoder를 생성한다.
       @param data 디코딩할 입력 바이트 배열.
    */ 
    public SimpleDERCoder(byte[] data) {
        this(new ByteArrayInputStream(data));
    }

    /**
       @return 한 옥테트 정수.
     * @throws IOException
    */
    public int getOctet() throws IOException {
        int ret = 0;
        ret = input.read();
        // End of stream is raised as an error and never returned as -1.
        if (ret < 0) throw new IOException("flag is -1");
        return ret;
    }
    
    /**
       현재 위치에서 지정된 길이만큼의 옥테트 연속 바이트 배열을 반환한다.
       @return 옥테트 바이트 배열.
     * @throws IOException 
    */
    public byte[] getOctets(int len) throws IOException {
        if (len < 0) throw new IOException("Invalid length: " + len);
        // Capped buffers keep an oversized declared length from forcing a large allocation. read
        // may return fewer bytes, so the loop runs until len reaches zero.
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(len, 8192));
        byte[] buf = new byte[Math.min(len, 8192)];
        while (len > 0) {
            int read = input.read(buf, 0, Math.min(len, buf.length));
            if (read < 0) throw new IOException("Unexpected end of stream");
            out.write(buf, 0, read);
            len -= read;
        }
        return out.toByteArray();
    }

    /**
       현재 위치에서부터 해당 옥테트 문자열이 차지하는 바이트 크기만큼의 바이트 배열을 반환한다.
       @return 옥테트 바이트 배열.
     * @throws IOException
    */
    public byte[] getOctets() throws IOException {
    	return getOctets(valueLength);
    }

    /**
       입력 스트림으로부터 DER 인코딩 된 태그와 길이를 읽어 들인다. 이 과정에서 부호화된 값의 바이트 길이가 지정된다.
       @return 항상 true.
     * @throws IOException 무한 길이 형식이거나 읽기에 실패한 경우
    */
    public boolean decodeTagAndLength() throws IOException {
        // 태그 읽는다.
        tag = getOctet() ;
        // 길이를 읽는다.
        int lengthByte = getOctet();
        // 0x80 is the indefinite-length form, which DER does not allow, so it is rejected.
        if( lengthByte == 0x80 ) {
            valueLength = INDEF_LEN ;
            throw new IOException( "Idefinite length not support" ) ;
        } else if( ( lengthByte & 0x80 ) == 0 ) {
            valueLength = lengthByte;                
        } else {
            int temp = 0;
            valueLength = 0 ;
            // Long form: the low seven bits count the length bytes that follow, most significant
            // first. Example: 0x82 0x01 0x00 gives 256.
            int lengthOctets = (lengthByte & 0x7F);
            if (lengthOctets > 4)
                throw new IOException( "Length too large" ) ;
            for (int i = 0; i < lengthOctets; i++) {
                temp = getOctet() ;
                valueLength = valueLength << 8 | temp ;
            }
            // With four length bytes a first byte of 0x80 or more sets the sign bit, so a negative
            // result means the length exceeds Integer.MAX_VALUE.
            if (valueLength < 0)
                throw new IOException( "Length too large" ) ;
        } 
        return true;
    } 

    /**
     * 태그와 길이를 읽고 해당 값의 데이터를 건너 뛴다.
     * @throws IOException
     */
    public void skip() throws IOException {
    	decodeTagAndLength();
    	skipValue();
    }
    
    /**
     * 이미 읽은 길이만큼 현재 값의 데이터를 건너 뛴다.
     * @throws IOException
     */
    public void skipValue() throws IOException {
    	// skipNBytes throws EOFException if the stream ends before valueLength bytes.
    	input.skipNBytes(valueLength);
    }

    /** @return 현재 부호화 객체의 태그 값. */
    public int getTag() {
        return tag;
    }
        
    /** @return 부호화 객체 값의 바이트 길이. */
    public int getLength() {
        return valueLength;
    }
}
