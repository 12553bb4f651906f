package com.lordara.core.ocsp.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Name;
import com.lordara.x509.extensions.AuthorityInfoAccess;
import lombok.SneakyThrows;

/**
 * This class represents ServiceLocator, which allows an OCSP client to locate an OCSP
 * responder.
 *
 * @see AuthorityInfoAccess
 */
public class ServiceLocator extends AuthorityInfoAccess {

    /**
     * It is used to identify the OID which is used by ServiceLocator.
     * It always must be 1.3.6.1.5.5.7.48.1.7 and mostly copy the value of extnID defined in Extension.
     */
    public final static String OID = "1.3.6.1.5.5.7.48.1.7";

    /**
     * The issuer field is the Subject Distinguished Name from the CA certificate.
     */
    protected Name issuer;

    /**
     * Constructs an instance of ServiceLocator.
     */
    public ServiceLocator() {
        super();
        setExtensionID(OID);
        setCritical(false);
        // Starts non-null so setIssuer(String) and decode can fill it in place.
        issuer = new Name();
    }

    /**
     * Constructs ServiceLocator with encoded value.
     */
    @SneakyThrows
    public ServiceLocator(byte[] data) throws ASN1Exception {
        this();
        extVal = (byte[]) data.clone();
        decodeExtValue0();
    }

    /**
     * Gets Name object of Extension.
     *
     * @return The Extension's Name.
     * @see Name
     */
    public Name getIssuer() {
        return issuer;
    }

    /**
     * Sets Name object of Extension.
     *
     * @param i The Extension's Name.
     * @see Name
     */
    public void setIssuer(Name i) {
        this.issuer = i;
    }

    /**
     * Sets Name object of Extension.
     *
     * @param n The Extension's Name.
     * @see Name
     */
    public void setIssuer(String n) {
        issuer.set(n);
    }

    /**
     * Encodes ServiceLocator according to RFC2560
     */
    protected void encodeExtValue() throws ASN1Exception {

        // The parent writes the access descriptions into extVal first, and those bytes are then
        // embedded whole after the issuer, so this call must come before the new encoder is built.
        super.encodeExtValue();
        DEREncoder enc = new DEREncoder();
        int seq = enc.encodeSequence();
        issuer.encode(enc);
        enc.encodeAny(extVal);
        enc.endOf(seq);
        extVal = enc.toByteArray();
    }

    /**
     * Decodes DER-encoded data.
     */
    protected void decodeExtValue()
            throws ASN1Exception {
        // extVal is briefly swapped for the inner bytes so that the parent decodes only its own
        // part, then the full value is put back for later re-encoding.
        byte[] oextVal = extVal;
        DERDecoder dec = new DERDecoder(extVal);
        int seq = dec.decodeSequence();
        issuer.decode(dec);
        extVal = dec.decodeAnyAsByteArray();
        dec.endOf(seq);
        super.decodeExtValue();
        extVal = oextVal;
    }

    protected boolean shouldOmitted() {
        return super.shouldOmitted();
    }
}
