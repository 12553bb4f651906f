package com.lordara.core.ocsp.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;
import lombok.SneakyThrows;

import java.security.InvalidKeyException;
import java.util.Date;

/**
 * The Archive Cutoff is an extension field that provides the date at the beginning
 * of which an OCSP responder does not expect to retain status information.
 *
 * @see Extension
 */
public class ArchiveCutoff extends Extension {

    /**
     * It is used to identify the OID which is used by ArchiveCutoff.
     * It always must be 1.3.6.1.5.5.7.48.1.6 and mostly copy the valud of extnID defined in Extension.
     */
    public final static String OID = "1.3.6.1.5.5.7.48.1.6";

    private Date cutoff;

    /**
     * Constructs ArchiveCutoff instance.
     */
    public ArchiveCutoff() {
        super();
        setExtensionID(OID);
        setCritical(false);
        cutoff = null;
    }

    /**
     * Constructs ArchiveCutoff instance with DER-encoded value.
     */
    @SneakyThrows
    public ArchiveCutoff(byte[] data)
            throws ASN1Exception {
        this();
        extVal = (byte[]) data.clone();
        decodeExtValue0();
    }

    /**
     * Constructs ArchiveCutoff instance with giving Date.
     */
    public ArchiveCutoff(Date d)
            throws InvalidKeyException {
        this();
        // This constructor copies the date, but setCutoff keeps the caller's reference, so later
        // changes to that Date show up in the encoding.
        this.cutoff = (Date) d.clone();
    }

    /**
     * Encodes the cutoff time according to RFC 2560.
     *
     * @throws ASN1Exception Exception in encoding.
     */
    protected void encodeExtValue()
            throws ASN1Exception {
        DEREncoder enc = new DEREncoder();
        // The extension value is a single GeneralizedTime with no enclosing sequence.
        enc.encodeGeneralizedTime(cutoff);
        extVal = enc.toByteArray();
    }

    /**
     * Decodes the cutoff time according to RFC 2560.
     *
     * @throws ASN1Exception Exception in decoding.
     */
    protected void decodeExtValue()
            throws ASN1Exception {
        DERDecoder dec = new DERDecoder(extVal);
        cutoff = dec.decodeGeneralizedTime();
    }

    /**
     * Gets cutoff time.
     *
     * @return Cutoff time.
     */
    public Date getCutoff() {
        if (cutoff == null) {
            return null;
        }
        return new Date(cutoff.getTime());
    }

    /**
     * Sets cutoff time.
     *
     * @param d Cutoff time.
     */
    public void setCutoff(Date d) {
        this.cutoff = d;
        modified = true;
    }

    protected boolean shouldOmitted() {
        // Until a cutoff is set, the extension is omitted.
        return (cutoff == null);
    }
}
