/*
 * Holds VID data, with encode and decode working on different fields. encode writes the idn and
 * random values set through setIDNAndRandom. decode reads a hash AlgorithmID and hashed octets,
 * leaving idn and random untouched.
 */
package com.lordara.core.x509;

import com.lordara.asn1.ASN1BitString;
import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.useful.AlgorithmID;

/**
 *VID 정보를 인코딩/디코딩하기 위한 클래스.
 *
 */
public class VID
{
    private AlgorithmID hashaid;
    private String idn;
    private byte[] hashedData;
    private byte[] random;

    public VID()
    {
        this.hashaid = null;
        this.idn = null;
        this.hashedData = null;
        this.random = null;
    }

    /**
     *  @param idn String
     *  @param random byte[]
     */
    public void setIDNAndRandom(String idn, byte[] random)
    {
        this.idn = idn;
        this.random = random;
    }

    /**
     *  @param enc ASN1Encoder
     *  @exception ASN1Exception
     */
    public void encode(ASN1Encoder enc) throws ASN1Exception
    {
        // Writes a SEQUENCE OF holding a PrintableString of idn and then a BIT STRING over random,
        // so setIDNAndRandom must be called first.
        int id = enc.encodeSequenceOf();

            enc.encodePrintableString(this.idn);

            ASN1BitString bitstr = new ASN1BitString();
            bitstr.setByteArray(this.random);

            enc.encodeBitString(bitstr);

        enc.endOf(id);
    }

    /**
     *  @param der ASN1Decoder
     *  @exception ASN1Exception
     */
    public void decode(ASN1Decoder der) throws ASN1Exception
    {
        int id = der.decodeSequence();

            // A fresh AlgorithmID is created on each decode, so decodes share no algorithm state.
            this.hashaid = new AlgorithmID();
            this.hashaid.decode(der);

            // hashedData sits inside an explicit [0] tag, which is opened and closed around the
            // octet string before the outer SEQUENCE ends.
            int id2 = der.decodeExplicit(ASN1Tag.makeExplicitTag(0));

            this.hashedData = der.decodeOctetString();

            der.endOf(id2);

        der.endOf(id);
    }

    /**
     *  @return byte[]
     */
    public byte[] getHashedData(){ return this.hashedData; }

    /**
     *  @return AlgorithmID
     */
    public AlgorithmID getHashAlgorithmID(){ return this.hashaid; }
}
