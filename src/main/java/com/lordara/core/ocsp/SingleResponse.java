package com.lordara.core.ocsp;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.useful.ASN1Object;
import com.lordara.asn1.useful.Extension;
import com.lordara.asn1.useful.Extensions;

import java.util.Date;

/**
 * This class represents the OCSP SingleResponse Information.
 * <br><br>
 * <pre>
 *
 * SingleResponse ::== SEQUENCE {
 *   certID          CertID,
 *   certStatus      CertStatus,
 *   thisUpdate      GeneralizedTime,
 *   nextUpdate      [0] EXPLICIT GeneralizedTime OPTIONAL
 *   singleExtensions    [1] EXPLICIT Extensions OPTIONAL }
 *
 * </pre>
 *
 * @see ASN1Object
 */
public class SingleResponse extends ASN1Object {

    /**
     * The status values double as the context tag numbers written by encode and as indexes into
     * taglist in decode, so they must stay 0, 1 and 2 in this order.
     */
    public final static int good = 0;
    public final static int revoked = 1;
    public final static int unknown = 2;

    // Tags of the CertStatus choice: [0] good, constructed [1] revoked, [2] unknown
    private static int[] taglist = {128, 161, 130};

    /**
     * Starts non-null so decode can fill it in place.
     */
    CertID cid = new CertID();
    int status = good;
    Date revocationTime = null;
    int reason = 0;
    /**
     * Decides whether the reason element is written at all, because a reason of 0 is itself a
     * value that can be encoded.
     */
    boolean reasonExist;

    Date thisUpdate = null;
    Date nextUpdate = null;
    Extensions exts = new Extensions();

    /**
     * Sets the CertID field of the this Signle Response.
     *
     * @param id A CertID object.
     * @see CertID
     */
    public void setCertID(CertID id) {
        modified = true;
        cid = id;
    }

    /**
     * Gets the CertID field of the this Single Response.
     *
     * @return CertID object in the certID field.
     * @see CertID
     */
    public CertID getCertID() {
        return cid;
    }

    /**
     * Sets the time of most recent test on certificate status in this Single Response.
     *
     * @param t Date and time on which the most recent test is occurred.
     */
    public void setThisUpdate(Date t) {
        modified = true;
        thisUpdate = new Date(t.getTime());
    }

    /**
     * Gets the time of most recent test on certificate status in this Single Response.
     *
     * @return Date and time on which the most recent test is occurred.
     */
    public Date getThisUpdate() {
        return new Date(thisUpdate.getTime());
    }

    /**
     * Sets the time at which newer information is available about the status of the certificate described by certID in this Single Response.
     *
     * @param t Date and time on which newer information is available.
     */
    public void setNextUpdate(Date t) {
        modified = true;
        nextUpdate = new Date(t.getTime());
    }

    /**
     * Gets the time at which newer information is available about the status of the certificate described by certID in this Single Response.
     *
     * @return Date and time on which newer information is available.
     */
    public Date getNextUpdate() {
        if (nextUpdate == null) {
            return null;
        } else {
            return new Date(nextUpdate.getTime());
        }
    }

    /**
     * Sets the status of the certificate described by certID in this Single Response.
     *
     * @param s Status of certificate.
     * @see #good
     * @see #revoked
     * @see #unknown
     */
    public void setStatus(int s) {
        modified = true;
        status = s;
    }

    /**
     * This method sets the status as <code>good</code>. The revocation information is not available.
     */
    public void setStatusGood() {
        modified = true;
        status = good;
    }

    /**
     * This method makes the status as <code>unknown</code>.
     */
    public void setStatusUnknown() {
        modified = true;
        status = unknown;
    }

    /**
     * Sets the status as <code>revoked</code>.
     *
     * @param t Date and time on which the certification is revoked.
     */
    public void setStatusRevoked(Date t) {
        // The two-argument form sets reasonExist to true, so it has to be cleared after the call;
        // reversing the order would encode a reason of 0.
        setStatusRevoked(t, 0);
        reasonExist = false;
    }

    /**
     * Sets the status as <code>revoked</code> with reason for certification revocation.
     *
     * @param t      Date and time on which the certificate is revoked.
     * @param reason Reason about certification revocation.
     */
    public void setStatusRevoked(Date t, int reason) {
        modified = true;
        // The date is copied, so later changes to the caller's Date do not alter this response.
        revocationTime = new Date(t.getTime());
        this.reason = reason;
        reasonExist = true;
        status = revoked;
    }

    /**
     * Gets the status of the certificate described by certID in this Single Response.
     *
     * @return true Status is set as <code>good</code>, otherwise false.
     */
    public boolean isStatusGood() {
        return status == good;
    }

    /**
     * Gets the status of the certificate described by certID in this Single Response.
     *
     * @return true Status is set as <code>unknown</code>, otherwise false.
     */
    public boolean isStatusUnknown() {
        return status == unknown;
    }

    /**
     * Gets the status of the certificate described by certID in this Single Response.
     *
     * @return true Status is set as <code>revoked</code>, otherwise false.
     */
    public boolean isStatusRevoked() {
        return status == revoked;
    }

    /**
     * Gets the certificate revocation date. If the certificate is not revoked, null is returned.
     *
     * @return Date and time on which the certificate is revoked.
     */
    public Date getRevocationTime() {
        // revocationTime is kept after the status moves to good or unknown, so the status check
        // keeps that stale value hidden.
        if ((status == revoked) && (revocationTime != null)) {
            return new Date(revocationTime.getTime());
        } else {
            return null;
        }
    }

    /**
     * Gets the reason of certificate revocation.
     *
     * @return Reason of certificate revocation.
     */
    public int getRevocationReason() {
        // Returned whatever the status is; it is 0 when no reason was set or decoded.
        return reason;
    }

    /**
     * Gets the extention value that corresponds the specified OID.
     * <p>
     * <code>String</code> format is used for the OID and is separated by dot(.), which is OID notation defined in OIDDictionary class.
     * If the OID corresponding extension value is not contained in Extensions object, null is returned.
     *
     * @param oid OID that represents extension field.
     * @return Extension field value represented by OID, if there's no such value, null.
     * @see OIDDictionary
     */
    public byte[] getExtensionValue(String oid) {
        Extension extn = exts.getExtension(oid);
        if (extn != null)
            return extn.getExtValue();
        else
            return null;
    }

    /**
     * This method add the extension field in the extension collection.
     *
     * @param ext Extension field.
     * @see Extension
     */
    public void addExtension(Extension ext) {
        modified = true;
        exts.add(ext);
    }

    /**
     * This method clears the extension fields in the extension collection.
     */
    public void clearExtensions() {
        modified = true;
        exts.clear();
    }

    /**
     * This method removes extension that corresponds certain OID in the extension collection.
     * <p>
     * <code>String</code> format is used for OID and is separated by dot(.), which is OID notation defined in OIDDictionary class.
     *
     * @param oid String format OID is used to find the appropriate extension field.
     * @see OIDDictionary
     */
    public void removeExtension(String oid) {
        modified = true;
        exts.remove(oid);
    }

    /**
     * Encodes structured type of SingleResponse into DER format.
     *
     * @param enc DERencoder object that will encode the data into DER format.
     * @throws ASN1Exception Exception while encoding.
     */
    public void encode(ASN1Encoder enc) throws ASN1Exception {
        int seq = enc.encodeSequence();
        cid.encode(enc);

        // Good and unknown are both an implicit NULL whose context tag is the status number, [0]
        // or [2]; revoked is a constructed [1] sequence.
        if ((status == good) || (status == unknown)) {
            enc.nextIsImplicit(ASN1Tag.makeContextTag(status));
            enc.encodeNull();
        } else if (status == revoked) {
            enc.nextIsImplicit(ASN1Tag.makeContextTag(status));
            int seq2 = enc.encodeSequence();
            enc.encodeGeneralizedTime(revocationTime);

            if (reasonExist == true) {
                int exp = enc.encodeExplicit(ASN1Tag.makeContextTag(0));
                enc.encodeEnumeration(reason);
                enc.endOf(exp);
            }
            enc.endOf(seq2);
        } else {
            // setStatus accepts any int, so a value other than 0, 1 or 2 is only rejected here,
            // when encoding.
            throw new ASN1Exception("Inconsistent State");
        }


        // thisUpdate is required, so an unset value is replaced by the current time and stored,
        // and later encodes reuse that same time.
        if (thisUpdate == null) {
            thisUpdate = new Date();
        }
        enc.encodeGeneralizedTime(thisUpdate);

        // Left out entirely when unset, since the field is optional.
        if (nextUpdate != null) {
            int exp = enc.encodeExplicit(ASN1Tag.makeContextTag(0));
            enc.encodeGeneralizedTime(nextUpdate);
            enc.endOf(exp);
        }

        // An empty collection is omitted rather than written as an empty [1] element.
        if (exts.size() > 0) {
            int exp = enc.encodeExplicit(ASN1Tag.makeContextTag(1));
            exts.encode(enc);
            enc.endOf(exp);
        }


        enc.endOf(seq);
    }

    /**
     * Decodes DER-encoded SingleResponse.
     *
     * @param dec DERDecoder that will decode the data from DER format.
     * @throws ASN1Exception Exception while decoding.
     */
    public void decode(ASN1Decoder dec) throws ASN1Exception {
        int seq = dec.decodeSequence();
        cid.decode(dec);

        // The matched tag is returned; 0 is treated as no match.
        int tag = dec.decodeChoice(taglist);
        if (tag == 0) {
            throw new ASN1Exception("Unexpected tag");
        } else if (tag == taglist[good]) {
            dec.nextIsImplicit(tag);
            dec.decodeNull();
            status = good;
        } else if (tag == taglist[revoked]) {
            dec.nextIsImplicit(tag);
            int seq2 = dec.decodeSequence();
            revocationTime = dec.decodeGeneralizedTime();

            // nextIsOptional is true when the tagged element is absent, so the reason is read only
            // in the false branch.
            if (!dec.nextIsOptional(ASN1Tag.makeExplicitTag(0))) {
                int exp = dec.decodeExplicit(ASN1Tag.makeContextTag(0));
                reason = dec.decodeEnumeration();
                reasonExist = true;
                dec.endOf(exp);
            } else {
                reasonExist = false;
                // Reset so a reason from an earlier decode into this object does not survive.
                reason = 0;
            }
            dec.endOf(seq2);
            status = revoked;

        } else {
            dec.nextIsImplicit(tag);
            dec.decodeNull();
            status = unknown;
        }

        thisUpdate = dec.decodeGeneralizedTime();
        if (dec.nextIsOptional(ASN1Tag.makeExplicitTag(0))) {
            nextUpdate = null;
        } else {
            int exp = dec.decodeExplicit(ASN1Tag.makeContextTag(0));
            nextUpdate = dec.decodeGeneralizedTime();
            dec.endOf(exp);
        }

        // Cleared first so decoding into a reused object does not add to extensions left over from
        // an earlier decode.
        exts.clear();

        if (!dec.nextIsOptional(ASN1Tag.makeExplicitTag(1))) {
            int exp = dec.decodeExplicit(ASN1Tag.makeContextTag(1));
            exts.decode(dec);
            dec.endOf(exp);
        }
        dec.endOf(seq);
    }
}
