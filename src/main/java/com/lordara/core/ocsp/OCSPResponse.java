/*
 * Reads and writes an OCSP response as a DER SEQUENCE holding an enumerated status and,
 * optionally, a [0] EXPLICIT SEQUENCE with the body's type OID and an OCTET STRING of the body's
 * bytes. When decoding, the body goes to BasicResponse if its type matches the basic OID and to
 * RAWResponse otherwise. When encoding, whichever body is held writes its type and its getEncoded
 * bytes back. Every constructor and setter sets the inherited modified flag, except the byte-array
 * constructor, which keeps a copy of its input as the cached encoding. setStatus drops the body
 * for any status other than SUCCESSFUL.
 */
package com.lordara.core.ocsp;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.useful.ASN1Object;

import java.io.InputStream;

import lombok.SneakyThrows;

/**
 * This class represents a OCSP Response
 *
 *
 */

public class OCSPResponse extends ASN1Object
{
    /**
     * Success !
     */
    public static final int SUCCESSFUL =  0;
    /**
     * Malformed Requests 
     */
    public static final int MALFORMED_REQUEST = 1;
    /**
     * The server is on a internal error.
     */ 
    public static final int INTERNAL_ERROR = 2;
    /**
     * The server can not process the request.
     */ 
    public static final int TRY_LATER = 3;
    /**
     * Signature Required.
     */ 
    public static final int SIG_REQUIRED = 5;
    /**
     * Your request acces denied !
     */ 
    public static final int UNAUTHORIZED = 6;
             
    private int status;
    
    private OCSPResponseType repData;
    
    public OCSPResponse(int status ) 
    {
        this.status = status;
        this.modified = true;
        this.repData = null;
    }
    
    public OCSPResponse(int status, OCSPResponseType rep)
    {
        this.status = status;
        this.repData = rep;
        this.modified = true;
    }
    
    public OCSPResponse(InputStream is) throws ASN1Exception
    {
        // The no-argument constructor sets SUCCESSFUL and no body, and decode then overwrites both
        // from the stream.
        this();
        DERDecoder dec = new DERDecoder(is);
        decode(dec);
        this.modified = true;
    }
    
    @SneakyThrows
    public OCSPResponse(byte[] data) throws ASN1Exception
    {
        this();

        DERDecoder dec = new DERDecoder(data);
        decode(dec);
        // Cloning keeps later changes to the caller's array out of the cached encoding, so
        // getEncoded can return these exact input bytes while modified stays false.
        encoded = (byte[]) data.clone();
        modified = false;
    }

    public OCSPResponse()
    {
        this.modified = true;
        this.status = SUCCESSFUL;
        this.repData = null;
    }

    /**
     * Encodes this object
     *
     * @param enc assign an ASN.1 encoder
     */
    public void encode(ASN1Encoder enc) throws ASN1Exception
    {
        int seq;
        seq = enc.encodeSequence();
        enc.encodeEnumeration(status);
        
        // The [0] part is written only when a body is present, so a response with only a status,
        // such as TRY_LATER, encodes as a SEQUENCE holding just the enumeration 3.
        if (repData != null)
        {
            int exp = enc.encodeExplicit(ASN1Tag.makeContextTag(0));
            int repBytesSeq = enc.encodeSequence();
            enc.encodeObjectIdentifier(repData.getType());
            // The body's own encoding is wrapped as an OCTET STRING, so decode receives these
            // bytes unparsed and passes them to the body's set method together with the type.
            enc.encodeOctetString(repData.getEncoded());
            enc.endOf(repBytesSeq);
            enc.endOf(exp);
        }       
        enc.endOf(seq);
    }

    public void decode(ASN1Decoder dec) throws ASN1Exception
    {
        int seq = dec.decodeSequence();
        status = dec.decodeEnumeration();
        
        // A missing [0] tag means the response has only a status, so any body held from earlier is
        // discarded.
        if (dec.nextIsOptional(ASN1Tag.makeExplicitTag(0)))
        {
            repData = null;
        }
        else
        {
            int exp = dec.decodeExplicit(ASN1Tag.makeContextTag(0));
            {
                int repBytesSeq = dec.decodeSequence();
                ASN1OID type = dec.decodeObjectIdentifier();
                byte[] content = dec.decodeOctetString();
                
                // id-pkix-ocsp-basic
                if (type.equals("1.3.6.1.5.5.7.48.1.1"))
                {
                    BasicResponse br = new BasicResponse();
                    br.set(type, content);
                    repData = br;
                }
                else
                {
                    // Any type other than the basic one is kept as opaque bytes and is not parsed.
                    RAWResponse rr = new RAWResponse();
                    rr.set(type, content);
                    repData = rr;
                }
                
                dec.endOf(repBytesSeq);
            }
            dec.endOf(exp);
        }
        dec.endOf(seq);
    }

    /**
     * 
     * @return type of OCSP Response (OID String)
     */
    public String getResponseType() {
        // Returns null when no body is held, for example after decoding an error status or after
        // calling setStatus with a status other than SUCCESSFUL.
        if (repData == null)
            return null;
        return repData.getType().get();
    }

    /**
     * Returns Response
     * @return Response as a OCSPResponseType
     */
    public OCSPResponseType getResponse() {
        return repData;
    }
    
    public void setResponse(OCSPResponseType rt)
    {
        this.modified = true;
        this.repData = rt;
    }
    
    /**
     * Sets status as SUCCESSFUL, MALFORMED_REQUEST, INTERNAL_ERROR, TRY_LATER, SIG_REQUIRED, UNAUTHORIZED.
     * @param st status
     */
    public void setStatus(int st)
    {
        this.modified = true;
        this.status = st;
        // Order matters: call setStatus before setResponse. Calling setStatus(UNAUTHORIZED) after
        // setResponse throws the body away, and encode then writes only SEQUENCE { 6 }.
        if (st != SUCCESSFUL)
            repData = null;

    }
    
    /**
     * Returns status
     * @return status
     */
    public int getStatus()
    {
        return status;
    }
}
