/*
 * Holds the body of an OCSP response of any type without its own parser. It stores the type OID
 * and the content bytes exactly as given. The OID is cloned both when stored and when returned,
 * but the byte array is stored and returned without a copy, so callers share it. getResponses and
 * getCerts return null, and verify always throws SecurityException.
 */
package com.lordara.core.ocsp;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;

import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

public class RAWResponse implements OCSPResponseType{

    protected ASN1OID type;
    protected byte[] content;
    
    public RAWResponse()
    {
        type = null;
        content = null;
    }

    public RAWResponse(ASN1OID id, byte[] content)
    {
        type = (ASN1OID)id.clone();
        this.content = content;
    }
    
    public ASN1OID getType() {
        return (ASN1OID)type.clone();
    }

    public byte[] getEncoded() throws ASN1Exception {
        return content;
    }

    public void set(ASN1OID oid, byte[] rawData) throws ASN1Exception
    {
        type = (ASN1OID)oid.clone();
        content = rawData;
    }

	public Enumeration getResponses()
	{
		return null;
	}

	public void verify(PublicKey pub) 
	{
		throw new SecurityException("Signature of response type "
				+ (type == null ? "null" : type.get())
				+ " cannot be verified");
	}

	public X509Certificate[] getCerts()
	{
		return null;
	}
}
