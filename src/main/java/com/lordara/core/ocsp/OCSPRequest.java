package com.lordara.core.ocsp;

import com.lordara.asn1.ASN1BitString;
import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.ASN1Object;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.Extension;
import com.lordara.asn1.useful.Extensions;
import com.lordara.asn1.useful.GeneralName;
import com.lordara.asn1.useful.GeneralNameInterface;
import com.lordara.core.crypto.INISignature;
import com.lordara.x509.Certificates;
import com.lordara.x509.X509CertImpl;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Vector;

import lombok.SneakyThrows;

/**
 * This class represents an OCSP Request:
 * <PRE>
 * <em>Request ::= SEQUENCE {
 *       reqCert                    CertID,
 *       singleRequestExtensions    [0] EXPLICIT Extensions OPTIONAL }</em>
 * 
 * <em>TBSRequest ::= SEQUENCE {
 *       version             [0] EXPLICIT Version DEFAULT 1,
 *       requestorName       [1] EXPLICIT GeneralName OPTIONAL,
 *       requestList         SEQUENCE OF Request,
 *       requestExtensions   [2] EXPLICIT Extensions OPTIONAL }</em>
 * 
 * <em>Signature ::= SEQUENCE {
 *       signatureAlgorithm AlgorithmIdentifier,
 *       signature          BIT STRING,
 *       certs              [0] EXPLICIT SEQUENCE OF Certificate OPTIONAL }</em>
 * 
 * <em>OCSPRequest ::= SEQUENCE {
 *       tbsRequest              TBSRequest,
 *       optionalSignature   [0] EXPLICIT Signature OPTIONAL }</em>
 * </PRE>
 */
public class OCSPRequest extends ASN1Object {
    /**
     * Stored one-based: the value 1 is the DEFAULT and is left out of the encoding, while version
     * N is written as the INTEGER N-1 (version 2 is written as 1).
     */
    private int version = 1;

    private GeneralName requestor;

    private Vector reqs;

    private Extensions exts;

    private AlgorithmID signAlg;

    private ASN1BitString signature;

    private Certificates certs;

    /**
     * Set by every change to the TBS fields so that getTBSRequest re-encodes them instead of
     * returning the cached encodedTBSReq.
     */
    private boolean tbsModified = false;

    private byte[] encodedTBSReq = null;

    public X509Certificate x509 = null;

    /**
     * Hash used for CertIDs built by add(ca, crt); it must be one of the names Request.set
     * accepts.
     */
    private String hashAlg = "SHA256";

    public OCSPRequest() {
        requestor = new GeneralName();
        reqs = new Vector();
        exts = new Extensions();
        // A null signAlg keeps encode from writing optionalSignature, so a new request stays
        // unsigned until sign is called.
        signAlg = null;
        signature = new ASN1BitString();
        certs = new Certificates();
    }

    @SneakyThrows
    public OCSPRequest(byte[] data) throws ASN1Exception {
        this();

        DERDecoder dec = new DERDecoder(data);
        decode(dec);
        // The input bytes are kept as the outer encoding and modified is cleared, so getEncoded
        // returns them unchanged. encodedTBSReq stays null, so getTBSRequest and verify work on a
        // re-encoding of the decoded fields.
        encoded = (byte[]) data.clone();
        modified = false;
    }

    public OCSPRequest(X509Certificate ca, X509Certificate cert)
            throws OCSPException {
        this();
        this.add(ca, cert);
    }

    /**
     * Returns the DER TBSRequest, which is the exact byte range that is signed and verified. It is
     * rebuilt only when tbsModified is set or nothing is cached yet.
     */
    public byte[] getTBSRequest() throws ASN1Exception {
        if (tbsModified || encodedTBSReq == null) {
            DEREncoder enc = null;
            enc = new DEREncoder();

            int exp, tbsReq;
            tbsReq = enc.encodeSequence();
            if (version > 1) {
                exp = enc.encodeExplicit(ASN1Tag.makeContextTag(0)); // version
                enc.encodeInteger(version - 1);
                enc.endOf(exp);
            }

            if (requestor.isNullName() == false) {
                exp = enc.encodeExplicit(ASN1Tag.makeContextTag(1));
                requestor.encode(enc);
                enc.endOf(exp);
            }

            // requestList is always written, even when it is empty, because it is not OPTIONAL.
            exp = enc.encodeSequenceOf();
            for (int i = 0; i < reqs.size(); i++) {
                Request req = (Request) reqs.elementAt(i);
                req.encode(enc);
            }
            enc.endOf(exp);

            if (exts.size() > 0) {
                exp = enc.encodeExplicit(ASN1Tag.makeContextTag(2)); // extensions
                exts.encode(enc);
                enc.endOf(exp);
            }

            enc.endOf(tbsReq);
            encodedTBSReq = enc.toByteArray();
            // The outer encoding embeds these bytes, so a changed TBS also has to invalidate the
            // cached full encoding.
            modified |= tbsModified; // the request around it must be encoded again too
            tbsModified = false;
        }
        return encodedTBSReq;
    }

    /**
     * Encodes this object
     * 
     * @param enc
     *            assign an ASN.1 encoder
     */
    public void encode(ASN1Encoder enc) throws ASN1Exception {
        int id, exp, sig;
        id = enc.encodeSequence();
        // The cached TBS bytes are inserted verbatim, so the signed bytes and the sent bytes are
        // identical.
        enc.encodeAny(getTBSRequest());
        // optionalSignature is written only when both the algorithm and the signature value are
        // present.
        if (signature != null && signAlg != null) {
            exp = enc.encodeExplicit(ASN1Tag.makeContextTag(0));
            sig = enc.encodeSequence();
            signAlg.encode(enc);
            enc.encodeBitString(signature);
            if (certs.size() > 0) {
                int exp2 = enc.encodeExplicit(ASN1Tag.makeContextTag(0));
                certs.encode(enc);
                enc.endOf(exp2);
            }
            enc.endOf(sig);
            enc.endOf(exp);
        }
        enc.endOf(id);
    }

    public void decode(ASN1Decoder dec) throws ASN1Exception {
        int reqseq, tbsreq, exp, sigseq;
        Request req;

        reqseq = dec.decodeSequence();
        tbsreq = dec.decodeSequence();

        if (dec.nextIsDefault(ASN1Tag.makeExplicitTag(0))) {
            version = 1;
        } else {
            exp = dec.decodeExplicit(ASN1Tag.makeContextTag(0));
            version = dec.decodeIntegerAsInt();
            // Converts the encoded zero-based INTEGER back to the one-based field, so 1 on the
            // wire becomes version 2.
            version++;
            dec.endOf(exp);
        }
        if (dec.nextIsOptional(ASN1Tag.makeExplicitTag(1))) {
            requestor.setNull();
        } else {
            exp = dec.decodeExplicit(ASN1Tag.makeContextTag(1));
            requestor.decode(dec);
            dec.endOf(exp);
        }

        reqs.clear();
        exp = dec.decodeSequenceOf();
        while (!dec.endOf(exp)) {
            req = new Request();
            req.decode(dec);
            reqs.addElement(req);
        }

        exts.clear();
        if (!dec.nextIsOptional(ASN1Tag.makeExplicitTag(2))) {
            exp = dec.decodeExplicit(ASN1Tag.makeContextTag(2));
            exts.decode(dec);
            dec.endOf(exp);
        }
        dec.endOf(tbsreq);

        certs.clear();
        if (dec.nextIsOptional(ASN1Tag.makeExplicitTag(0))) {
            // An unsigned request leaves these null, and getSignature and the getSigAlg* methods
            // then throw NullPointerException, so check isSigned first.
            signature = null;
            signAlg = null;
        } else {
            exp = dec.decodeExplicit(ASN1Tag.makeContextTag(0));
            sigseq = dec.decodeSequence();
            if (signAlg == null)
                signAlg = new AlgorithmID();
            signAlg.decode(dec);
            signature = dec.decodeBitString();
            if (!dec.nextIsOptional(ASN1Tag.makeExplicitTag(0))) {
                int exp2 = dec.decodeExplicit(ASN1Tag.makeContextTag(0));
                certs.decode(dec);
                dec.endOf(exp2);
            }
            dec.endOf(sigseq);
            dec.endOf(exp);
        }
        dec.endOf(reqseq);

    }

    /**
     * Returns the ASN.1 DER representation of OCSP Request
     * 
     * @return ASN.1 DER representation
     */
    public byte[] getEncoded() throws ASN1Exception {
        // tbsModified is checked here as well, because a TBS change can occur without
        // getTBSRequest having been called, and encode would then pick up fresh TBS bytes.
        if (tbsModified || modified || encoded == null) {
            DEREncoder enc = new DEREncoder();
            encode(enc);
            encoded = enc.toByteArray();
            enc.finish();
            modified = false;
        }
        return encoded;
    }

    /**
     * Returns the signature.
     * 
     * @return signature.
     */
    public byte[] getSignature() {
        return signature.getAsByteArray();
    }

    /**
     * Returns the signature algorithm name.
     * 
     * @return name of the signature algorithm.
     */
    public String getSigAlgName() {
        return signAlg.getAlgName();
    }

    /**
     * Returns the OID string of the signature algorithm.
     * 
     * @return OID string of the signature algorithm
     */
    public String getSigAlgOID() {
        return signAlg.getAlg();
    }

    /**
     * Returns the parameter of the signature algorithm
     * 
     * @return parameter of the signature algorithm
     */
    public byte[] getSigAlgParams() {
        return signAlg.getParameter();
    }

    /**
     * Checks this object is signed|verified.
     * 
     * @return true in case that this object is signed|verifed.
     */
    public boolean isSigned() {
        if (signAlg == null || signAlg == null)
            return false;
        return true;
    }

    public void verify(PublicKey key) throws OCSPException {
        verify(key, "Lordara");
    }

    /**
     * Verifies this object. If verification failed, throws an OCSPException.
     * 
     * @param key
     * @param sigProvider
     * @throws OCSPException
     */
    public void verify(PublicKey key, String sigProvider) throws OCSPException {
        // Any exception from decoding or verifying is wrapped in OCSPException; a completed check
        // that returns false is reported as "Bad Signature".
        boolean verify = false;
        try {
            String hashalg = "SHA1";
            // The hash comes from the text before "with" in the algorithm name, so "SHA256withRSA"
            // gives "SHA256". A name without "with" falls back to "SHA1".
            int pos = getSigAlgName().indexOf("with");
            if (pos >= 0)
                hashalg = getSigAlgName().substring(0, pos);
            verify = new INISignature().doVerify(key, getTBSRequest(),
                    getSignature(), hashalg);
        } catch (Exception ex) {
            throw new OCSPException(ex);
        }
        if (!verify)
            throw new OCSPException("Bad Signature");
    }

    /**
     * Signs at this object
     * 
     * @param key
     *            The key used to sign at this object
     * @param ai
     *            Algorithm manager to sign
     * @throws OCSPException
     */
    public void sign(PrivateKey key, AlgorithmID ai) throws OCSPException {
        this.sign(key, ai, "Lordara");
    }

    /**
     * Signs at this object
     * 
     * @param key
     *            The key used to sign at this object
     * @param alg
     *            name of the sign algorithm.
     * @param signcert
     *            Signature Algorithm
     * @throws OCSPException
     */
    public void sign(PrivateKey key, String alg, Object signcert)
            throws OCSPException {
        this.sign(key, alg, signcert, "Lordara");
    }

    /**
     * Signs at this object
     * 
     * @param key
     *            The key used to sign at this object
     * @param ai
     *            Algorithm manager to sign
     * @param provider
     *            Security Provider
     * @throws OCSPException
     */
    public void sign(PrivateKey key, AlgorithmID ai, String provider)
            throws OCSPException {
        try {
            // Cloned so that later changes to the caller's AlgorithmID do not alter the stored
            // algorithm.
            this.signAlg = (AlgorithmID) ai.clone();
            // Forces the TBS to be re-encoded before signing, so the signature covers changes made
            // without the flag, such as the requestor set by sign(cert, ...).
            tbsModified = true;
            byte[] sig = new INISignature().doSign(key, getTBSRequest(), ai
                    .getAlgName(), provider);
            this.signature.setByteArray(sig);
            // The outer encoding now holds a new signature and must be rebuilt by getEncoded.
            modified = true;
        } catch (Exception ex) {
            throw new OCSPException(ex);
        }
    }

    /**
     * Signs at this object
     * 
     * @param key
     *            The key used to sign at this object
     * @param alg
     *            name of the sign algorithm.
     * @param signcert
     *            Signature Algorithm
     * @param provider
     *            Security Provider
     * @throws OCSPException
     */
    public void sign(PrivateKey key, String alg, Object signcert,
            String provider) throws OCSPException {
        try {
            // Anything that is not an AlgorithmID fails here and is rethrown as OCSPException. The
            // stored algorithm should name the same hash as alg, because verify takes its hash
            // from the stored algorithm's name.
            this.signAlg = (AlgorithmID) signcert;
            tbsModified = true;
            byte[] sig = new INISignature().doSign(key, getTBSRequest(), alg,
                    provider);
            this.signature.setByteArray(sig);
            modified = true;
        } catch (Exception ex) {
            throw new OCSPException(ex);
        }
    }

    /**
     * Signs at this object
     * 
     * @param cert
     *            the signer's cert. the signer name field will be used.
     * @param key
     *            The key used to sign at this object
     * @param ai
     *            Algorithm Manager for sign
     * @throws OCSPException
     */
    public void sign(X509Certificate cert, PrivateKey key, AlgorithmID ai)
            throws OCSPException {
        this.sign(cert, key, ai, "Lordara");
    }

    /**
     * Signs at this object
     * 
     * @param cert
     *            the signer's cert. the signer name field will be used.
     * @param key
     *            The key used to sign at this object
     * @param ai
     *            Algorithm Manager for sign
     * @param provider
     *            Security Provider
     * @throws OCSPException
     */
    public void sign(X509Certificate cert, PrivateKey key, AlgorithmID ai,
            String provider) throws OCSPException {
        // The requestor has to be set before sign(key, ...), whose tbsModified flag makes the new
        // name part of the signed TBS.
        if (cert instanceof X509CertImpl)
            requestor
                    .set((GeneralNameInterface) (((X509CertImpl) cert)
                            .getSubjectDN()));
        else
            requestor.set(4, cert.getSubjectDN() // directoryName
                    .toString());
        certs.add(cert);
        this.sign(key, ai, provider);
    }

    /**
     * Signs at this object
     * 
     * @param cert
     *            the signer's cert. the signer name field will be used.
     * @param key
     *            The key used to sign at this object
     * @param alg
     *            for sign algorithm
     * @param SignAlg
     *            Signature Algorithm
     * @param provider
     *            Security Provider
     * @throws OCSPException
     */
    public void sign(X509Certificate cert, PrivateKey key, String alg,
            Object SignAlg, String provider) throws OCSPException {
        if (cert instanceof X509CertImpl)
            requestor
                    .set((GeneralNameInterface) (((X509CertImpl) cert)
                            .getSubjectDN()));
        else
            requestor.set(4, cert.getSubjectDN() // directoryName
                    .toString());
        certs.add(cert);
        x509 = cert;
        this.sign(key, alg, SignAlg, provider);
    }

    public byte[] getExtensionValue(String oid) {
        Extension extn = exts.getExtension(oid);
        if (extn != null)
            return extn.getExtValue();
        return null;
    }

    public void addExtension(Extension ext) {
        tbsModified = true;
        exts.add(ext);
    }

    public void clearExtensions() {
        tbsModified = true;
        exts.clear();
    }

    public void removeExtension(String oid) {
        tbsModified = true;
        exts.remove(oid);
    }

    public void add(Request req) {
        tbsModified = true;
        reqs.addElement(req);
    }

    public void add(X509Certificate ca, X509Certificate crt)
            throws OCSPException {
        this.add(hashAlg, ca, crt);
    }

    public void add(String hash, X509Certificate ca, X509Certificate crt)
            throws OCSPException {
        tbsModified = true;
        reqs.addElement(new Request(hash, ca, crt));
    }

    public Enumeration getRequests() {
        return reqs.elements();
    }

    /**
     * Out-of-range indexes return null instead of throwing.
     */
    public Request getRequestAt(int i) {
        if (i<0 || i>reqs.size()-1)
            return null;
        return (Request) reqs.elementAt(i);
    }

    public int size() {
        return reqs.size();
    }
    
    /**
     * Sets the hash algorithm used for requests added with add(ca, crt).
     * @param hashAlg Hash algorithm(SHA1, SHA256, SHA384, SHA512, MD5)
     */
    public void setHashAlg(String hashAlg){
    	// Affects only requests added later through add(ca, crt); CertIDs that already exist keep
    	// their hash.
    	this.hashAlg = hashAlg;
    }
}
