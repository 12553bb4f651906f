package com.lordara.license.crypto.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 입력 스트림의 데이터를 끝까지 읽어 출력 스트림으로 복사한다.
 */
public class In2OutStream {

    private static final int BUFSIZE = 8192;

    private InputStream in;
    private OutputStream out;

    /**
       복사할 입력 스트림과 출력 스트림을 지정한다.
       @param in 읽을 입력 스트림
       @param out 쓸 출력 스트림
    */
    public In2OutStream(InputStream in, OutputStream out) {
        this.in = in;
        this.out = out;
    }

    /**
       입력 스트림의 끝까지 읽어 출력 스트림에 쓴다.
       @throws IOException 입출력 오류시
    */
    public void copy() throws IOException {
        byte[] buf = new byte[BUFSIZE];
        int read;
        while ((read = in.read(buf)) != -1) {
            out.write(buf, 0, read);
        }
    }
}
