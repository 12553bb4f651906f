package com.lordara.core.ocsp.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.Extension;
import lombok.SneakyThrows;

/**
 * This class represents a nonce.
 * <br>
 * Nonce prevents from replay attacks.
 *
 * @see Extension
 */
public class Nonce extends Extension {

    /**
     * It is used to identify the OID which is used by Nonce.
     * It always must be 1.3.6.1.5.5.7.48.1.2 and mostly copy the value of extnID defined in Extension.
     */
    public final static String OID = "1.3.6.1.5.5.7.48.1.2";

    private byte[] nonce;

    /**
     * Constructs an instance of Nonce.
     */
    public Nonce() {
        super();
        setExtensionID(OID);
        setCritical(false);
    }

    /**
     * Constructs Nonce with encoded data.
     */
    @SneakyThrows
    public Nonce(byte[] data) throws ASN1Exception {
        this();
        extVal = (byte[]) data.clone();
        decodeExtValue0();
    }

    /**
     * Encodes Nonce value.
     *
     * @throws ASN1Exception Exception in encoding.
     */
    protected void encodeExtValue()
            throws ASN1Exception {
        // The nonce bytes become the extension value as they are, and the array is shared rather
        // than copied.
        extVal = nonce;
    }

    /**
     * Decodes Nonce value.
     *
     * @throws ASN1Exception Exception in decoding.
     */
    protected void decodeExtValue()
            throws ASN1Exception {
        // Shares extVal's array, so a change to either one shows in the other.
        nonce = extVal;
    }

    /**
     * Gets nonce value.
     *
     * @return Nonce's bytes.
     */
    public byte[] getNonce() {
        return nonce;
    }

    /**
     * Sets nonce value.
     *
     * @param b Nonce's bytes
     */
    public void setNonce(byte[] b) {
        this.nonce = b;
        modified = true;
    }

    protected boolean shouldOmitted() {
        // Only null omits the extension; an empty array is still written.
        return (nonce == null);
    }
}
