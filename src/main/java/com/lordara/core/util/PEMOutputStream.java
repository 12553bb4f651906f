package com.lordara.core.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * PEM 포맷의 데이터를 아웃풋할 수 있게 확장.
 * header를 지정하면 생성 시 header를, 첫 flush 시 footer를 출력한다.
 */
public class PEMOutputStream extends FilterOutputStream {

    /**
     * PEM text is built as a header line, Base64 lines of at most 64 characters, then a footer
     * line. A footer exists only when the header constructor was used.
     */
    private byte[] header;
    private byte[] footer;
    private byte outbuf[] = new byte[4];

    private byte inbuf[] = new byte[3];
    private int inbufPos = 0;

    private int chrCnt = 0;

    /**
     * 생성자.
     *
     * @param output OutputStream 객체
     * @param head 해더 정보
     * @exception IOException 예외 발생시
     */
    public PEMOutputStream(OutputStream output, String head) throws IOException {
        super(output);

        // getBytes() uses the platform default charset. The header is written at once, so it
        // always comes before any encoded data.
        String t = new String("-----BEGIN " + head + "-----\n");
        this.header = t.getBytes();

        t = new String("-----END " + head + "-----\n");
        this.footer = t.getBytes();

        output.write(this.header);
    }

    /**
     * 생성자.
     *
     * @param output OutputStream 객체
     * @exception IOException 예외 발생시
     */
    public PEMOutputStream(OutputStream output) throws IOException {
        // No header is written and footer stays null, so flush() writes only the remaining data
        // and a newline.
        super(output);
    }

    /**
     * 1바이트를 버퍼에 넣고, 3바이트가 모이면 인코딩하여 출력한다.
     * 64문자마다 줄바꿈을 출력한다.
     *
     * @param b 바이트 데이터
     * @exception IOException 예외 발생시
     */
    public void write(int b) throws IOException {
        // Input is collected in groups of three bytes. Each full group is written as four Base64
        // characters.
        inbuf[inbufPos] = (byte) (b & 0xff);
        inbufPos++;

        if (inbufPos >= inbuf.length) {
            Base64Util.encodeBlock(inbuf, 4, outbuf);
            out.write(outbuf, 0, 4);

            chrCnt += 4;
            inbufPos = 0;

            // chrCnt grows by 4 for each group, so a line break follows every 16 groups: 48 input
            // bytes give 64 characters.
            if (chrCnt == 64) {
               out.write('\n');
               chrCnt = 0;
            }
        }

    }

    /**
     * 바이트 배열 전체를 출력한다.
     *
     * @param b 바이트 데이터 배열
     * @exception IOException 예외 발생시
     */
    public void write(byte b[]) throws IOException {
        write(b, 0, b.length);
    }

    /**
     * 바이트 배열의 지정 구간을 출력한다.
     *
     * @param b 바이트 데이터 배열
     * @param off 오프셋
     * @param len 길이
     * @exception IOException 예외 발생시
     */
    public void write(byte b[], int off, int len) throws IOException {
        for (int i = off; i < off + len; i++) {
            write(b[i]);
        }
    }

    /**
     * 남은 버퍼를 인코딩하여 출력하고, footer가 있으면 출력한다.
     *
     * @exception IOException 예외 발생시
     */
    public void flush() throws IOException {
        if (inbufPos > 0)
        {
            // A partial group of 1 or 2 bytes is encoded with its real length. Four characters are
            // still written.
            Base64Util.encodeBlock(inbuf, inbufPos, outbuf);
            out.write(outbuf, 0, 4);
            inbufPos = 0;
        }

        // A newline is written on every flush, even when no data is pending.
        out.write('\n');

        if (footer != null) {
            out.write(footer);
            // Clearing footer makes it appear only on the first flush that sees it. Later flushes
            // do not repeat it.
            footer = null;
        }
    }

    /**
     * 스트림을 닫는다.
     *
     * @exception IOException 예외 발생시
     */
    public void close() throws IOException {
        super.close();

        this.inbufPos = 0;

    }

}
