/*
 * Reads DER elements one at a time from a stream. Typed readers check the identifier, read the
 * length and return a value or a nested reader. The top-level reader wraps the source in a
 * PushbackInputStream so tags can be peeked and pushed back. Readers for constructed contents read
 * through their parent, and each level counts down its own content bytes, so a child's read also
 * uses up its parent's budget. An indefinite level runs until the two zero end-of-contents octets,
 * which close it and let closeDIS check the enclosing levels.
 */
package com.lordara.license.crypto.asn1;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.math.BigInteger;

public class DERInputStream extends InputStream implements ASN1Constant
{
    /**
     * Joins the primitive segments of an indefinite-length constructed OCTET STRING into one
     * stream. buf is the current segment, index is the next position in it and size is the number
     * of bytes left.
     */
    static class OctetStringInputStream extends InputStream
    {
        DERInputStream          dis;
        boolean                 closed;
        byte[]                  buf;
        int                     index;
        int                     size;

        public OctetStringInputStream( DERInputStream adis ) {
            dis = adis;
            closed = false;
        }

        public int read() throws IOException {
            // Loops so that empty segments are skipped; it returns -1 once the segments run out.
            while ( size <= 0 ) {
                if ( readOctetString() == -1 ) {
                    return -1;
                }
            }

            --size;

            return buf[index++] & 0xff;
        }

        /**
         * Copies from the current segment and fetches further ones until len bytes are copied or
         * the segments end. With segments of 2 and 3 bytes and len 4, the first segment gives 2
         * bytes and the second gives 2 more, leaving 1 in size. It returns -1 only when nothing
         * was copied.
         */
        public int read(byte[] b, int off, int len)
            throws IOException
        {
            int         n = 0;

            while ( true ) {
                if ( size >= len ) {
                    System.arraycopy( buf, index, b, off + n, len );
                    size -= len;
                    index += len;
                    n += len;
                    break;
                }
                else {
                    if ( size > 0 ) {
                        System.arraycopy( buf, index, b, off + n, size );
                        len -= size;
                        n += size;
                        size = 0;
                    }
                }

                if ( readOctetString() == -1 ) {
                    if ( n == 0 )
                        n = -1;

                    break;
                }
            }

            return n;
        }

        /**
         * readOctetStringByteArray returns null at the end-of-contents octets; from then on closed
         * keeps every call at -1.
         */
        private int readOctetString()
            throws IOException
        {
            if ( closed ) {
                return -1;
            }

            buf = dis.readOctetStringByteArray();

            if ( buf == null ) {
                closed = true;
                return -1;
            }
            else {
                size = buf.length;
                index = 0;
                return size;
            }
        }
    }

    private InputStream         inStream;
    private boolean             closed = false;
    /**
     * Content bytes left at this level; -1 marks an indefinite child, whose end is found by the
     * end-of-contents octets.
     */
    private int                 index = -2;     // -2: 길이 제한이 없는 최상위 스트림
    /**
     * The tag number a child was opened with, as getTag returns it.
     */
    private int                 tag = -2;       // which means "아직 태그가 쓰이지 않았습니다."

    public DERInputStream( InputStream is ) {
        // Pushback from this reader and from all of its children ends up in this 32-byte buffer.
        inStream = new PushbackInputStream( is, 32 );
    }

    /**
     * len is the content length, or -1 for an indefinite length.
     */
    private DERInputStream( DERInputStream dis, int len, int tag ) {
        index = len;
        this.tag = tag;
        inStream = dis;
    }

    /**
     * Gives index, so the top level reports -2 and an indefinite child reports -1 rather than a
     * byte count.
     */
    public int available() {
        return index;
    }

    /**
     * Checks whether this level has reached its end and, if so, repeats the check one level up.
     */
    private void closeDIS()
        throws IOException
    {
        if ( closed ) {
            throw new IOException( "스트림이 이미 종료되었습니다." );
        }

        int     in = this.read();

        // A nonzero byte means another element follows, so the byte is pushed back and nothing
        // closes.
        if ( in > 0 ) {
            unread( in );
            return;
        }
        else if ( in == 0 ) {
            if ( index >= 0 ) {
                throw new IOException( "태그 0이 발견되었지만 무한 길이 부호화가 아닙니다." );
            }

            closed = true;
            in = this.read();

            if ( in != 0 ) {
                throw new IOException( "무한 길이 부호화의 두번째 바이트가 0이 아닙니다." );
            }
        }

        // This is reached at end of data or after a full end-of-contents pair.
        if ( inStream instanceof DERInputStream ) {
            ((DERInputStream) inStream).closeDIS();
        }
    }

    /**
     * Same length rules as the coder, but read through this level so the bytes count against
     * index; 81 C8 yields 200.
     */
    private int getContentSize()
        throws IOException
    {
        int     len = this.read() & 0xff;

        if ( len < 0x80 ) {
            return len;
        }
        else if ( len == 0x80 ) {
            return -1;
        }
        else {
            len = len & 0x7f;

            if ( len > 4 ) {
                throw new IOException( "너무 큰 ASN.1 객체입니다. 현재 길이 = " + len );
            }

            int     result = 0;

            while ( --len >= 0 ) {
                result = result << 8 | (this.read() & 0xff);
            }

            return result;
        }
    }

    public int getTag() {
        return tag;
    }

    /**
     * Consumes or peeks the next identifier and returns its tag number, or -1 when this level has
     * ended. A zero byte must be the first half of an end-of-contents pair.
     */
    private int next( boolean unreadFlag )
        throws IOException
    {
        if ( closed ) {
            return -1;
        }

        int             in = this.read();

        if ( in == -1 ) {
            closed = true;
        }
        else if ( in == 0 ) {
            if ( index >= 0 ) {
                throw new IOException( "태그 0이 발견되었지만 무한 길이 부호화가 아닙니다." );
            }

            closed = true;
            in = -1;    // closed 플래그가 켜졌음에도 불구하고 이 계층에서는 처리하고 있었으므로 -1 리턴

            if ( this.read() != 0 ) {
                throw new IOException( "무한 길이 부호화의 두번째 바이트가 0이 아닙니다." );
            }
        }
        else if ( (in & 0x1f) == 0x1f ) {
            // Keeps the identifier byte and its continuation bytes so that all of them can be
            // pushed back when peeking.
            byte[]  bs = new byte[10];
            int     t = 0;
            int     k;

            bs[t++] = (byte) in;
            in = 0;

            do {
                in <<= 7;
                k = this.read();
                bs[t++] = (byte) k;
                in |= k & 0x7f;
            }
            while ( (k & 0x80) != 0 );

            if ( unreadFlag )
                unread( bs, t );
        }
        else {
            if ( unreadFlag )
                unread( in );

            in = in & 0x1f;
        }

        // When this level ends, the enclosing reader checks whether it has ended too; the top
        // level has no enclosing reader.
        if ( closed && index != -2 )    // -2: 최상위 스트림
            ((DERInputStream) inStream).closeDIS();

        return in;
    }

    /**
     * The nextIs methods peek only the first identifier byte, which is pushed back, and test its
     * class bits (0xc0) or its constructed bit (0x20).
     */
    public boolean nextIsApplication()
        throws IOException
    {
        return ((this.read(true) & 0xc0) == 0x40) ? true : false;
    }

    public boolean nextIsConSpec()
        throws IOException
    {
        return ((this.read(true) & 0xc0) == 0x80) ? true : false;
    }

    public boolean nextIsConstructed()
        throws IOException
    {
        return ((this.read(true) & 0x20) == 0x20) ? true : false;
    }

    public boolean nextIsPrivate()
        throws IOException
    {
        return ((this.read(true) & 0xc0) == 0xc0) ? true : false;
    }

    public boolean nextIsUniversal()
        throws IOException
    {
        return ((this.read(true) & 0xc0) == 0x00) ? true : false;
    }

    /**
     * Gives the next tag number without consuming the identifier.
     */
    public int nextTag()
        throws IOException
    {
        return next( true );
    }

    /**
     * Unbounded levels pass every call through. Bounded levels count down and return -1 at zero
     * without touching the parent, so a child never reads past its own contents.
     */
    public int read()
        throws IOException
    {
        if ( index < 0 ) {
            return inStream.read();
        }
        else if ( index > 0 ) {
            --index;
            return inStream.read();
        }
        else {
            return -1;
        }
    }

    /**
     * Bounded reads return exactly min(len, index) bytes, looping over short reads and throwing
     * EOFException if the source ends first. Unbounded reads may return fewer bytes.
     */
    public int read( byte[] b, int off, int len )
        throws IOException
    {
        if ( index < 0 ) {
            return inStream.read( b, off, len );
        }
        else if ( index > 0 ) {
            int         l = Math.min( len, index );

            index -= l;

            for ( int m = l; m > 0; ) {
                int n = inStream.read( b, off, m );

                if ( n < 0 ) {
                    throw new EOFException();
                }

                m -= n;
                off += n;
            }

            return l;
        }
        else {
            return -1;
        }
    }

    /**
     * With unreadFlag the byte is pushed back, so the next read returns it again.
     */
    public int read( boolean unreadFlag )
        throws IOException
    {
        int             i = this.read();

        if ( unreadFlag && i != -1 ) {
            unread( i );
        }

        return i;
    }

    public BitString readBitString()
        throws IOException
    {
        if ( this.next(false) != 3 ) {
            throw new IOException( "다음 ASN.1 객체가 BIT STRING이 아닙니다." );
        }

        BitString       bs = new BitString();

        bs.decode( this, this.getContentSize() );

        return bs;
    }

    /**
     * Any nonzero content byte reads as true, for example 01 01 FF.
     */
    public boolean readBoolean()
        throws IOException
    {
        if ( this.next(false) != 1 ) {
            throw new IOException( "다음 ASN.1 객체가 BOOLEAN이 아닙니다." );
        }
        else if ( this.getContentSize() != 1 ) {
            throw new IOException( "Boolean의 길이가 1이 아닙니다." );
        }
        else if ( this.read() == 0x00 ) {
            return false;
        }

        return true;
    }

    public DERInputStream readConSpec()
        throws IOException
    {
        if ( this.nextIsConSpec() == false ) {
            throw new IOException( "다음 ASN.1 객체가 CONTEXT-SPECIFIC이 아닙니다." );
        }

        int         i = this.next(false);

        return new DERInputStream( this, this.getContentSize(), i );
    }

    /**
     * Replaces the identifier of a context-specific element with tagNo, keeping its constructed
     * bit, and returns the original tag number. With identifier 0x80, readConSpec(2) consumes
     * 0x80, pushes back 0x02 and returns 0, so a following readInteger reads the contents as an
     * INTEGER.
     */
    public int readConSpec( int tagNo )
        throws IOException
    {
        if ( this.nextIsConSpec() == false ) {
            throw new IOException( "다음 ASN.1 객체가 CONTEXT-SPECIFIC이 아닙니다." );
        }
        else if ( nextIsConstructed() ) {
            tagNo |= 0x20;
        }

        int         i = this.next(false);

        // For a one-byte identifier, the pushed-back byte restores index to its value before the
        // call.
        unread( tagNo );

        return i;
    }

    public DERInputStream readConstructed()
        throws IOException
    {
        if ( this.nextIsConstructed() == false ) {
            throw new IOException( "다음 ASN.1 객체가 Constructed 타입이 아닙니다." );
        }

        int         i = this.next(false);

        return new DERInputStream( this, this.getContentSize(), i );
    }

    public BigInteger readInteger()
        throws IOException
    {
        if ( this.next(false) != 2 ) {
            throw new IOException( "다음 ASN.1 객체가 INTEGER가 아닙니다." );
        }

        // The contents are two's-complement big-endian, so 02 02 00 80 gives 128.
        byte[]          t = new byte[this.getContentSize()];

        ASN1Util.fillArray( t, this );

        return new BigInteger( t );
    }

    public void readNull()
        throws IOException
    {
        if ( this.next(false) != 5 ) {
            throw new IOException( "다음 ASN.1 객체가 NULL이 아닙니다." );
        }

        this.getContentSize();
        // The NULL's length is read and discarded; closeDIS then ends this level if the NULL was
        // its last element.
        this.closeDIS();
    }

    public InputStream readOctetString()
        throws IOException
    {
        // The identifier is read directly rather than through next, and only its low five bits are
        // checked.
        int             in = this.read();

        if ( in == -1 )
            return null;

        if ( (in & 0x1f) != 4 ) {
            throw new IOException( "다음 ASN.1 객체가 OCTET STRING이 아닙니다." );
        }

        int             size = this.getContentSize();

        if ( (in & 0x20) == 0x0 ) {
            byte[]     bs = new byte[size];

            ASN1Util.fillArray( bs, this );
            // Peeking the following identifier lets next close this level when the string was its
            // last element.
            next(true);

            return new ByteArrayInputStream( bs );
        }
        else if ( size == -1 ) {
            if ( nextIsConstructed() ) {
                return new DERInputStream( this, size, in );
            }
            else {
                return new OctetStringInputStream( new DERInputStream( this, size, in ) );
            }
        }
        else {
            // A definite-length constructed string gives the caller a bounded child over the raw
            // inner elements.
            return new DERInputStream( this, size, in );
        }
    }

    /**
     * Returns the contents of one primitive segment, or null when this level has ended.
     */
    public byte[] readOctetStringByteArray()
        throws IOException
    {
        int             tag = this.next(false);

        if ( tag == -1 )
            return null;
        else if ( tag != 4 ) {
            throw new IOException( "다음 ASN.1 객체가 BIT STRING이 아닙니다." );
        }

        int             size = this.getContentSize();

        if ( size >= 0 ) {
            byte[]   bs = new byte[size];

            ASN1Util.fillArray( bs, this );

            return bs;
        }
        else {
            throw new IOException( "DER 복호화 오류: 무한 길이 부호화는 기본형 옥텟 문자열에 허용되지 않습니다." );
        }
    }

    public ObjectID readOid()
        throws IOException
    {
        if ( this.next(false) != 6 ) {
            throw new IOException( "다음 ASN.1 객체가 OBJECT IDENTIFIER가 아닙니다." );
        }

        ObjectID        oid = new ObjectID();

        oid.decode( this, this.getContentSize() );

        return oid;
    }

    public DERInputStream readSequence()
        throws IOException
    {
        int         i = this.next(false);

        if ( i != 16 ) {
            throw new IOException( "다음 ASN.1 객체가 SEQUENCE가 아닙니다." );
        }

        return new DERInputStream( this, this.getContentSize(), i );
    }

    public DERInputStream readSet()
        throws IOException
    {
        int         i = this.next(false);

        if ( i != 17 ) {
            throw new IOException( "다음 ASN.1 객체가 SET이 아닙니다." );
        }

        return new DERInputStream( this, this.getContentSize(), i );
    }

    public String readString()
        throws IOException
    {
        // The contents are read before the tag is checked, so an element of another type is
        // consumed before the exception.
        int         i = this.next(false);
        byte[]      t = new byte[this.getContentSize()];

        ASN1Util.fillArray( t, this );

        // 12 is UTF8String and 30 is BMPString, which is read as UTF-16 big-endian. The other
        // listed string tags use the platform default charset.
        switch ( i ) {
        case 12:
            return new String( t, "UTF8" );
        case 18:
        case 19:
        case 20:
        case 22:
        case 26:
        case 27:
            return new String( t );
        case 30:
            return new String( t, "UnicodeBig" );
        default:
            throw new IOException( "다음 ASN.1 객체가 문자열 타입이 아닙니다." );
        }
    }

    public UTCTime readUTCTime()
        throws IOException
    {
        if ( this.next(false) != 23 ) {
            throw new IOException( "다음 ASN.1 객체가 UTCTime이 아닙니다." );
        }

        UTCTime     ut = new UTCTime();

        ut.decode( this, this.getContentSize() );

        return ut;
    }

    /**
     * At a bounded level the skip is capped at index, and index drops only by the number of bytes
     * actually skipped.
     */
    public long skip( long n )
        throws IOException
    {
        if ( index < 0 ) {
            return inStream.skip( n );
        }

        int         i = Math.min( (int) n, index );

        long        skipped = inStream.skip( i );

        index -= (int) skipped;

        return skipped;
    }

    /**
     * A negative count means every element left at this level. Definite-length elements are
     * skipped by byte count. Indefinite ones are skipped by a child that recurses until its
     * end-of-contents octets. Returns the number of elements skipped.
     */
    public int skipObjects( int count )
        throws IOException
    {
        int         i = 0;
        int         tag = 0;

        if ( count < 0 )
            count = Integer.MAX_VALUE;

        while ( i < count && (tag = this.next(false)) > 0 ) {
            int     len = this.getContentSize();

            if ( len >= 0 ) {
                this.skipNBytes( len );
            }
            else {
                DERInputStream       dis = new DERInputStream( this, len, tag );

                dis.skipObjects( -1 );
            }

            ++i;
        }

        return i;
    }

    /**
     * Pushback travels down to the top-level PushbackInputStream. Each bounded level on the way
     * adds the bytes back to index so they are counted again when reread.
     */
    private void unread( byte[] bs, int l )
        throws IOException
    {
        if ( inStream instanceof PushbackInputStream ) {
            ((PushbackInputStream) inStream).unread( bs, 0, l );
        }
        else {
            ((DERInputStream) inStream).unread( bs, l );
        }

        if ( index >= 0 ) {
            index += l;
        }
    }

    private void unread( int i )
        throws IOException
    {
        if ( inStream instanceof PushbackInputStream ) {
            ((PushbackInputStream) inStream).unread( i );
        }
        else {
            ((DERInputStream) inStream).unread( i );
        }

        if ( index >= 0 ) {
            ++index;
        }
    }

    /**
     * Closing a child closes its parent and, through the chain, the source stream; failures are
     * ignored.
     */
    public void close() {
        try {
            if ( inStream != null )
                inStream.close();
        }
        catch ( Exception e ) {}

        try {
            super.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }
}
