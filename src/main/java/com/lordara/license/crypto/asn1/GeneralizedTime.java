/*
 * ASN1 value that holds a GeneralizedTime as its text. The text is read and written byte for byte
 * with the platform default charset and is not parsed or checked.
 */
package com.lordara.license.crypto.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GeneralizedTime extends ASN1
{
    private String              generalizedTime;

    protected GeneralizedTime() {
        TYPE = ASN1Type.GeneralizedTime;
    }

    public GeneralizedTime( String gt ) {
        this();
        generalizedTime = gt;
    }

    protected void decode( InputStream is, int size )
        throws IOException
    {
        byte[]      t = new byte[size];

        ASN1Util.fillArray( t, is );

        // This uses the same default charset that encode uses in getBytes.
        generalizedTime = new String( t );
    }

    protected void encode( OutputStream os )
        throws IOException
    {
        os.write( generalizedTime.getBytes() );
    }

    public Object getValue() {
        return generalizedTime;
    }

    /**
     * The value must be a String; anything else throws ClassCastException.
     */
    public void setValue( Object o ) {
        generalizedTime = (String) o;
    }

    ////////////// ////////// ////////// ////////// //////////
    // Overrided Methods
    //
    public String toString() {
        return super.toString() + generalizedTime;
    }
}
