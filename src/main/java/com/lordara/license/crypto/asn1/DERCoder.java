/*
 * Converts between ASN1 objects and DER bytes. Decoding reads one identifier and one length,
 * builds the matching ASN1 through ASN1Type.create, and then lets that object decode its own
 * contents. Encoding works back to front into a DEREncodeOutputStream. writeEncodedTo writes any
 * end-of-contents octets, then the contents, then the length measured from the buffer size, then
 * the identifier, and the stream's final reversal puts them in normal order. encodeTo writes
 * indefinite-length objects straight to the caller's stream and otherwise copies the bytes from
 * encode.
 */
package com.lordara.license.crypto.asn1;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DERCoder
{
    /**
     * Initial capacity of the encode buffer; ByteArrayOutputStream grows past it when needed.
     */
    private final static int BUFSIZE = 8192;
    /**
     * Two zero octets, the marker that ends the contents of an indefinite-length element.
     */
    private final static byte[] endOfContents = new byte[2];
    /**
     * When true, the length parser prints a line to standard output for each indefinite length it
     * meets.
     */
    private static boolean verbose = false;

    public DERCoder() {
    }

    ////////////// ////////// ////////// ////////// //////////
    // Decoding
    //
    public ASN1 decode( byte[] der )
        throws ASN1Exception
    {
        // read stores the number of bytes the element used in length[0]; decode only needs the
        // returned object.
        int[]                   length = new int[1];

        try {
            return read( new DERDecodeInputStream(new ByteArrayInputStream(der) ), length );
        }
        catch ( IOException e ) {
            throw new ASN1Exception( "ASN.1 데이터 구조 읽기 오류: " + e.getMessage() );
        }
    }

    public ASN1 decode( InputStream is )
        throws ASN1Exception, IOException
    {
        int[]                   length = new int[1];

        return read( new DERDecodeInputStream( is ), length );
    }

    ////////////// ////////// ////////// ////////// //////////
    // Encoding
    //
    public byte[] encode( ASN1 asn1 )
    {
        DEREncodeOutputStream derEncOutStream = new DEREncodeOutputStream( BUFSIZE );

        // An IOException from the in-memory stream is ignored, so whatever was written before it
        // is returned.
        try {
            writeEncodedTo( asn1, derEncOutStream );
        }
        catch ( IOException e ) {}

        return derEncOutStream.toByteArray();
    }

    /**
     * Writes the identifier: the tag number in the low five bits, 0x20 if constructed, then the
     * class bits. For tag 200 it writes 0x48, then 0x81, then 0x1f with the class bits. A
     * reversing stream turns that into the identifier, 0x81, 0x48.
     */
    void encodeExplicitTo( ASN1 asn1, OutputStream os )
        throws IOException
    {
        int                     tagNo = asn1.getAsn1Type().getTagNumber();
        int                     t = tagNo <= 30 ? tagNo : 0x1f;

        if ( asn1.isConstructed() ) {
            t |= 0x20;
        }

        t |= asn1.getAsn1Type().getTagClass();

        if ( tagNo > 30 ) {
            short           exp = 0;

            while ( tagNo != 0 ) {
                // Base-128 groups go out lowest first, and every group after the first written
                // gets the continuation bit, so after reversal only the last group lacks it.
                os.write( (tagNo & 0x7f) | exp );
                exp = 0x80;
                tagNo >>>= 7;
            }
        }

        os.write( t );
    }

    public void encodeTo( ASN1 asn1, OutputStream os )
        throws IOException
    {
        encodeTo( asn1, os, false );
        os.flush();
    }

    /**
     * With implicit true, the identifier, the 0x80 length and the end-of-contents octets are left
     * out, and only the object's own contents are written.
     */
    protected void encodeTo( ASN1 asn1, OutputStream os, boolean implicit )
        throws IOException
    {
        if ( asn1.isIndefinite() ) {
            if ( ! implicit ) {
                encodeExplicitTo( asn1, os );
                os.write( 0x80 );
            }
            asn1.encodeTo( os, true );
            if ( ! implicit ) {
                os.write( endOfContents );
            }
        }
        else {
            // Definite-length objects go through encode, which measures the contents before
            // writing the length and identifier.
            os.write( encode( asn1 ) );
        }
    }

    /**
     * Parses a length. A byte below 0x80 is the length itself, and 0x80 gives -1 for indefinite.
     * 0x81 to 0x84 give the number of big-endian bytes that follow, so 82 01 00 yields 256.
     */
    int read( InputStream is )
        throws IOException, ASN1Exception
    {
        int             length = is.read() & 0xff;

        if ( length <= 0x7f ) {
            return length;
        }
        else if ( length == 0x80 ) {
            if (verbose) {
                System.out.println( "무한(indefinite) 길이 포맷이 검출되었습니다." );
            }

            return -1;
        }
        else {
            length = length & 0x7f;

            // Five or more length bytes are refused because the result must fit an int.
            if ( length > 4 ) {
                throw new ASN1Exception( "너무 큰 ASN.1 객체입니다. 현재 길이 = " + length );
            }
            else {
                int         result = 0;

                while ( --length >= 0 ) {
                    result = (result << 8) | (is.read() & 0xff);
                }

                return result;
            }
        }
    }

    /**
     * Reads one whole element: identifier, length, then the contents through the created object's
     * decode. It records the bytes consumed as the difference in stream position.
     */
    ASN1 read( InputStream is, int[] length )
        throws IOException, ASN1Exception
    {
        ASN1            asn1 = null;
        boolean         con = false;

        try {
            // The stream must be a DERDecodeInputStream; any other stream throws
            // ClassCastException, which the catch below turns into an ASN1Exception.
            int     pos = ((DERDecodeInputStream) is).getPos();
            int     tag = is.read() & 0xff;

            if ( (tag & 0x20) > 0 ) {
                con = true;
            }

            short   tc;

            switch ( tag & 0xc0 ) {
            case 0x80:
                tc = 0x80;
                break;
            case 0x40:
                tc = 0x40;
                break;
            case 0xc0:
                tc = 0xc0;
                break;
            default:
                tc = 0;
                break;
            }

            // High tag form uses base-128 groups with bit 0x80 on all but the last, so 1f 81 48
            // gives tag 200.
            if ( (tag & 0x1f) == 0x1f ) {
                int         t = tag;

                tag = 0;

                do {
                    tag <<= 7;
                    t = is.read();
                    tag |= (t & 0x7f);
                }
                while ( (t & 0x80) != 0 );
            }
            else {
                tag = tag & 0x1f;
            }

            // -1 here means indefinite length and is passed on to decode unchanged.
            int     len = this.read( is );

            if ( verbose ) {
                if ( len < 0 ) {
                    System.out.println( "무한 길이 - 태그: " + tag );
                }
            }

            try {
                asn1 = ASN1Type.create( new ASN1Type( tag, "복호화된 값", tc ) );
            }
            catch ( InstantiationException e ) {
                // Application and private tags with no registered type fall back to a tag-0
                // placeholder type, and decode still runs on it.
                if ( tc == 0xc0 || tc == 0x40 ) {
                    asn1 = ASN1Type.create( new ASN1Type( 0, "알 수 없는 태그", 0 ) );
                }
            }

            // Universal or context-specific tags with no registered type leave asn1 null and end
            // in an ASN1Exception.
            if ( asn1 == null ) {
                throw new Exception();
            }

            asn1.constructedFlag = con;
            asn1.decode( is, len );
            length[0] = ((DERDecodeInputStream) is).getPos() - pos;
            return asn1;
        }
        catch ( Exception e ) {
            throw new ASN1Exception( "ASN.1 생성 오류:" + e.getMessage() );
        }
    }

    /**
     * Writes l as a DER length: the short form up to 0x7f, otherwise 0x80 plus the count of
     * big-endian bytes with leading zero bytes dropped. For 256 it fills 82 01 00 and writes it as
     * one block, which the reversing stream keeps in order.
     */
    void writeDefiniteTo( ASN1 asn1, int l, OutputStream os )
        throws IOException
    {
        if ( asn1 != null && asn1.isIndefinite() ) {
            os.write( 0x80 );
        }
        else if ( l < 0 || l > 0x7f ) {
            int     i = 0;
            int     t = 1;
            byte[]  lenArray = new byte[5];

            for ( i = 3; i >= 0; i-- ) {
                byte v = (byte) (l >>> i * 8);

                // t stays 1 until the first nonzero byte, which is how leading zero bytes are
                // skipped.
                if ( (v != 0) || (t != 1) ) {
                    lenArray[t++] = v;
                }
            }

            lenArray[0] = (byte) (0x80 | (t - 1));
            os.write( lenArray, 0, t );
        }
        else {
            os.write( l );
        }
    }

    void writeEncodedTo( ASN1 asn1, OutputStream os )
        throws IOException
    {
        writeEncodedTo( asn1, os, false );
    }

    void writeEncodedTo( ASN1 asn1, OutputStream os, boolean implicit )
        throws IOException
    {
        // The end-of-contents octets are written first so that they end up after the contents.
        writeIndefiniteTo( asn1, os );

        // The buffer size before the contents are written; the size after, minus this, is the
        // content length.
        int i = ((DEREncodeOutputStream) os).size();

        asn1.encodeTo( os, false );

        if ( ! implicit ) {
            // The length and identifier are written after the contents because the stream reverses
            // the order.
            writeDefiniteTo( asn1, ((DEREncodeOutputStream) os).size() - i, os );
            encodeExplicitTo( asn1, os );
        }
    }

    void writeIndefiniteTo( ASN1 asn1, OutputStream os )
        throws IOException
    {
        if ( asn1.isIndefinite() ) {
            os.write( endOfContents );
        }
    }
}
