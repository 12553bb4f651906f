package com.lordara.core.ocsp.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;
import lombok.SneakyThrows;

import java.math.BigInteger;
import java.util.Date;

/**
 * This extension identifies a particular Certificate Revocation List (CRL).
 *
 * @see Extension
 */
public class CrlID extends Extension {

    /**
     * It is used to identify the OID which is used by CrlID.
     * It always must be 1.3.6.1.5.5.7.48.1.3 and mostly copy the value of extnID defined in Extension.
     */
    public final static String OID = "1.3.6.1.5.5.7.48.1.3";

    /**
     * URL where the CRL is located.
     */
    protected String crlUrl;

    /**
     * Number associate with the targeted CRL.
     */
    protected BigInteger crlNum;

    /**
     * Time at which the targeted CRL was issued.
     */
    protected Date crlTime;

    /**
     * Constructs an instance of CrlID.
     */
    public CrlID() {
        super();
        setExtensionID(OID);
        setCritical(false);
    }

    /**
     * Constructs CrlID with given DER-encoded data.
     */
    @SneakyThrows
    public CrlID(byte[] data) throws ASN1Exception {
        this();
        extVal = (byte[]) data.clone();
        decodeExtValue0();
    }

    /**
     * Constructs CrlID with given values.
     */
    public CrlID(String url, BigInteger n, Date d) {
        this();
        // The arguments are stored as given, not copied, and the getters return these same
        // references.
        this.crlUrl = url;
        this.crlNum = n;
        this.crlTime = d;
    }

    /**
     * Gets URL of CRL.
     *
     * @return CRL's url.
     */
    public String getCRLUrl() {
        return crlUrl;
    }

    /**
     * Gets CRL number.
     *
     * @return The number associated with targeted CRL.
     */
    public BigInteger getCRLNumber() {
        return crlNum;
    }

    /**
     * Gets issued time of CRL
     *
     * @return The time at which targeted CRL is issued.
     */
    public Date getCRLTime() {
        return crlTime;
    }

    /**
     * Sets URL of CRL.
     *
     * @param u CRL's URL.
     */
    public void setCRLUrl(String u) {
        this.crlUrl = u;
        modified = true;
    }

    /**
     * Sets CRL number.
     *
     * @param n The number associate with targeted CRL.
     */
    public void setCRLNum(BigInteger n) {
        this.crlNum = n;
        modified = true;
    }

    /**
     * Sets time of CRL.
     *
     * @param d The time at which targeted CRL is issued.
     */
    public void setCRLTime(Date d) {
        this.crlTime = d;
        modified = true;
    }

    /**
     * Encodes CrlID according to RFC 2560.
     */
    protected void encodeExtValue() throws ASN1Exception {

        DEREncoder enc = new DEREncoder();

        // All three fields are optional and use explicit tags [0], [1] and [2] in this order, and
        // decode expects the same order.
        int seq = enc.encodeSequence();

        // Null fields are left out; if all three are null, shouldOmitted keeps the extension from
        // being written.
        if (crlUrl != null) {
            int id = enc.encodeExplicit(ASN1Tag.makeContextTag(0));
            enc.encodeIA5String(crlUrl);
            enc.endOf(id);
        }

        if (crlNum != null) {
            int id = enc.encodeExplicit(ASN1Tag.makeContextTag(1));
            enc.encodeInteger(crlNum);
            enc.endOf(id);
        }

        if (crlTime != null) {
            int id = enc.encodeExplicit(ASN1Tag.makeContextTag(2));
            enc.encodeGeneralizedTime(crlTime);
            enc.endOf(id);
        }

        enc.endOf(seq);

        extVal = enc.toByteArray();
    }

    /**
     * Decodes DER-encoded value.
     */
    protected void decodeExtValue()
            throws ASN1Exception {
        DERDecoder dec = new DERDecoder(extVal);

        int seq = dec.decodeSequence();

        // nextIsOptional is true when the tag is absent; the field is set to null so a value from
        // an earlier decode does not survive.
        if (dec.nextIsOptional(ASN1Tag.makeExplicitTag(0)))
            crlUrl = null;
        else {
            int extId = dec.decodeExplicit(ASN1Tag.makeContextTag(0));
            crlUrl = dec.decodeIA5String();
            dec.endOf(extId);
        }

        if (dec.nextIsOptional(ASN1Tag.makeExplicitTag(1)))
            crlNum = null;
        else {
            int extId = dec.decodeExplicit(ASN1Tag.makeContextTag(1));
            crlNum = dec.decodeInteger();
            dec.endOf(extId);
        }

        if (dec.nextIsOptional(ASN1Tag.makeExplicitTag(2)))
            crlTime = null;
        else {
            int extId = dec.decodeExplicit(ASN1Tag.makeContextTag(2));
            crlTime = dec.decodeGeneralizedTime();
            dec.endOf(extId);
        }

        dec.endOf(seq);
    }

    protected boolean shouldOmitted() {
        return (crlUrl == null && crlNum == null && crlTime == null);
    }
}
