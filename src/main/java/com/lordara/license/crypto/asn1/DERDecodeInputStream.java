package com.lordara.license.crypto.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * DER 복호화에 사용하는 입력 스트림. 지금까지 읽은 바이트 수를 세고,
 * 무한 길이 부호화의 끝(end-of-contents)을 확인하기 위해 읽은 바이트를 되돌릴 수 있다.
 */
public class DERDecodeInputStream extends PushbackInputStream
{
    private int pos = 0;

    public DERDecodeInputStream( InputStream is ) {
        super( is, 2 );
    }

    /**
     * 지금까지 읽은 바이트 수를 반환한다.
     * @return 스트림에서 읽은 위치
     */
    public int getPos() {
        return pos;
    }

    public int read()
        throws IOException
    {
        int b = super.read();

        if ( b != -1 ) {
            pos++;
        }

        return b;
    }

    public int read( byte[] b, int off, int len )
        throws IOException
    {
        int n = super.read( b, off, len );

        if ( n > 0 ) {
            pos += n;
        }

        return n;
    }

    public long skip( long n )
        throws IOException
    {
        long skipped = super.skip( n );

        pos += (int) skipped;

        return skipped;
    }

    public void unread( int b )
        throws IOException
    {
        super.unread( b );
        pos--;
    }

    public void unread( byte[] b, int off, int len )
        throws IOException
    {
        super.unread( b, off, len );
        pos -= len;
    }
}
