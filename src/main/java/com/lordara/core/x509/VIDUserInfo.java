/*
 * Decodes a VID user info structure from a decoder the caller has already positioned, keeping its
 * OID and VID.
 */
package com.lordara.core.x509;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;

/**
 * 파라미터 VIDUserInfo에 대한 클래스
 *
 */
public class VIDUserInfo
{
    private ASN1OID vidoid;
    private VID vid;

    public VIDUserInfo()
    {
        this.vidoid = null;
        this.vid = new VID();
    }

    /**
     *  @param der ASN1Decoder
     *  @exception ASN1Exception
     */
    public void decode(ASN1Decoder der) throws ASN1Exception
    {
        // Two nested SEQUENCEs are opened, and the OID and VID are read from the inner one. They
        // are then closed innermost first. The VID from the constructor is reused for each decode.
        int id0 = der.decodeSequence();
        int id1 = der.decodeSequence();

            this.vidoid = der.decodeObjectIdentifier();

            this.vid.decode(der);

        der.endOf(id1);

        der.endOf(id0);
    }

    /**
     *  @return ASN1OID
     */
    public ASN1OID getVIDOID(){ return this.vidoid; }

    /**
     *  @return VID
     */
    public VID getVID(){ return this.vid; }
}
