package com.lordara.core.ocsp;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;

import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

/**
 * The responseBytes of an OCSP Response: its type (OID) and its content.
 */
public interface OCSPResponseType {

    /**
     * @return the response type (OID)
     */
    public ASN1OID getType();

    /**
     * @return the encoded response (the content of the responseBytes OCTET STRING)
     */
    public byte[] getEncoded() throws ASN1Exception;

    /**
     * @return the SingleResponses
     */
    public Enumeration getResponses();

    /**
     * Verifies the signature of the response.
     *
     * @param pub the public key of the responder
     */
    public void verify(PublicKey pub) throws OCSPException;

    /**
     * @return the certificates included by the responder
     */
    public X509Certificate[] getCerts();
}
