package com.lordara.core.ocsp.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.OIDDictionary;
import com.lordara.asn1.useful.Extension;
import lombok.SneakyThrows;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The purpose of this extension is to provide the OCSP client with a way to
 * list types of response objects that can be returned for this request.
 *
 * @see Extension
 */
public class AcceptableResponses extends Extension {

    /**
     * It is used to identify the OID which is used by AcceptableResponses.
     * It always must be OID is 1.3.6.1.5.5.7.48.1.4 and mostly copy the value of extnID defined in Extension.
     */
    public final static String OID = "1.3.6.1.5.5.7.48.1.4";

    /**
     * It is OID of basic response object.
     */
    public final static String BASIC = "1.3.6.1.5.5.7.48.1.1";

    /**
     * AcceptableResponses Extension which is defined in RFC 2560.
     */
    public final static AcceptableResponses RFC2560;

    static {
        // Exceptions are swallowed here so that class loading cannot fail; if encoding fails,
        // nothing is cached.
        RFC2560 = new AcceptableResponses();
        RFC2560.addAcceptableType(BASIC);
        try {
            RFC2560.getEncoded(); //Cache encoded value.
        } catch (Exception e) {
        }
    }

    /**
     * ids keeps the encoding order and lookup answers membership by dotted OID, so adding a type
     * updates both.
     */
    private Vector ids = new Vector();
    private Hashtable lookup = new Hashtable();

    /**
     * Constructs instance.
     * Critical is set false.
     */
    public AcceptableResponses() {
        this(false);
    }

    /**
     * Constructs instance with certain critical value.
     */
    public AcceptableResponses(boolean c) {
        super();
        setExtensionID(OID);
        setCritical(c);
    }

    /**
     * Constructs instance with DER-encoded value.
     */
    @SneakyThrows
    public AcceptableResponses(byte[] data)
            throws ASN1Exception {
        this();

        extVal = (byte[]) data.clone();

        decodeExtValue0();
    }

    /**
     * Checks if specified object identifier is in the list.
     *
     * @param type The OID of response object
     * @return If OID is in the list.
     */
    public boolean isAcceptableType(String type) {

        String id = type;

        // A value not in dotted form is resolved as a name, and an unknown name answers false
        // instead of throwing.
        if (!ASN1OID.isOID(id)) {
            id = OIDDictionary.getOIDbyName(type);
            if (id == null) {
                return false;
            }
        }
        return (lookup.get(id) != null);
    }

    /**
     * Adds specified OID of response object to the list.
     *
     * @param type OID of response object
     */
    public void addAcceptableType(String type) {

        String id = type;

        // An unknown name is ignored without setting modified. A type added twice is appended to
        // ids twice.
        if (!ASN1OID.isOID(id)) {
            id = OIDDictionary.getOIDbyName(type);
            if (id == null) {
                return;
            }
        }

        modified = true;

        ASN1OID newType = new ASN1OID(id);
        ids.addElement(newType);
        lookup.put(id, newType);
    }

    /**
     * Encodes the acceptable responses.
     * <pre>
     * AcceptableResponses ::= SEQUENCE OF OBJECT IDENTIFIER
     * </pre>
     */
    protected void encodeExtValue() throws ASN1Exception {

        DEREncoder enc = new DEREncoder();

        int id = enc.encodeSequenceOf();

        for (Enumeration e = ids.elements(); e.hasMoreElements();) {
            ASN1OID i = (ASN1OID) e.nextElement();
            enc.encodeObjectIdentifier(i);
        }

        enc.endOf(id);

        extVal = enc.toByteArray();
    }

    /**
     * Decodes the DER-encoded value.
     * <pre>
     * AcceptableResponses ::= SEQUENCE OF OBJECT IDENTIFIER
     * </pre>
     */
    protected void decodeExtValue() throws ASN1Exception {
        DERDecoder dec = new DERDecoder(extVal);

        ids.clear();

        int id = dec.decodeSequenceOf();

        while (!dec.endOf(id)) {
            ASN1OID i = dec.decodeObjectIdentifier();
            ids.addElement(i);
            lookup.put(i.get(), i);
        }
    }

    protected boolean shouldOmitted() {
        // With no types listed the extension is omitted.
        return (ids.size() == 0);
    }

    /**
     * Gets acceptable responses.
     *
     * @return String[] which represents acceptable responses.
     */
    public String[] getAcceptableTypes() {
        String[] ret = new String[ids.size()];
        for (int i = 0; i < ids.size(); i++) {
            ASN1OID id = (ASN1OID) ids.elementAt(i);
            ret[i] = id.getName();
        }
        return ret;
    }
}
