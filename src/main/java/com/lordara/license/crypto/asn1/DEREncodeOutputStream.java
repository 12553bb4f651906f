/*
 * Collects encoder output so that each block written later lands in front of earlier blocks:
 * write(byte[]) appends a reversed copy and toByteArray reverses everything back. DERCoder relies
 * on this to write the contents before their length and identifier.
 */
package com.lordara.license.crypto.asn1;

import java.io.ByteArrayOutputStream;

// 부호화 결과를 뒤에서부터 쌓고, toByteArray()에서 뒤집어 돌려준다.
public class DEREncodeOutputStream extends ByteArrayOutputStream
{
    public DEREncodeOutputStream( int size ) {
        super( size );
    }

    private void copyBlock( byte[] src, int srcOff,
        byte[] dst, int dstOff, int len )
    {
        for ( int i = 0; i < len; i++ ) {
            dst[dstOff + i] = src[srcOff + i];
        }
    }

    private byte[] reverse( byte[] ab )
    {
        byte    t = 0;

        for ( int i = 0, len = ab.length - 1; i < len; ) {
            t = ab[i];
            ab[i++] = ab[len];
            ab[len--] = t;
        }

        return ab;
    }

    public synchronized byte[] toByteArray() {
        return reverse( super.toByteArray() );
    }

    /**
     * Cloning leaves the caller's array unreversed.
     */
    public void write( byte[] b ) {
        byte[] copy = b.clone();
        int len = copy.length;

        super.write( reverse( copy ), 0, len );
    }

    public void write( byte[] b, int off, int len ) {
        byte[] copy = new byte[len];
        this.copyBlock( b, off, copy, 0, len );
        super.write( reverse( copy ), 0, len );
    }

    /**
     * A single byte is appended as is, since it needs no reversal.
     */
    public void write( int b ) {
        super.write( b );
    }
}
