/*
 * Reads and writes a PKCS#8 PrivateKeyInfo: a SEQUENCE of a version INTEGER, an algorithm
 * identifier, an OCTET STRING holding the key, and an optional set of attributes tagged [0].
 * Parsing fills the version, algorithm and attribute fields and passes the octet-string bytes to
 * the subclass's decode(byte[]). Encoding goes the other way: createPrivateKeyInfo asks the
 * subclass's encode() for those bytes and rebuilds the cached ASN1Info. Subclasses supply only the
 * key-specific encode, decode and algorithm name.
 */
package com.lordara.license.crypto;

import com.lordara.license.crypto.asn1.ASN1;
import com.lordara.license.crypto.asn1.ASN1Exception;
import com.lordara.license.crypto.asn1.ASN1Info;
import com.lordara.license.crypto.asn1.ASN1Structure;
import com.lordara.license.crypto.asn1.ASN1Type;
import com.lordara.license.crypto.asn1.AlgorithmID;
import com.lordara.license.crypto.asn1.Attribute;
import com.lordara.license.crypto.asn1.ConSpec;
import com.lordara.license.crypto.asn1.INTEGER;
import com.lordara.license.crypto.asn1.OctetString;
import com.lordara.license.crypto.asn1.SEQUENCE;
import com.lordara.license.crypto.asn1.SET;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.math.BigInteger;

public abstract class PKCS8PrivateKeyInfo implements ASN1Structure {
    /**
     * Holds the structure from the last parse or the last createPrivateKeyInfo; it is null after
     * the no-argument constructor until one of these runs.
     */
    private ASN1Info asn1PrivKeyInfo;

    /**
     * Set on the first parse that finds attributes and reused by later parses.
     */
    private Class attributeCls;

    private int version = 0;

    /**
     * Must be set before getEncoded or toString is called, since both dereference it.
     */
    protected AlgorithmID privateKeyAlgorithm;

    private Attribute[] attributes;

    protected PKCS8PrivateKeyInfo() {
    }

    
    /**
     * The constructors parse at once, so the subclass's decode(byte[]) runs inside the superclass
     * constructor, before any subclass field initializers. Errors from reading the ASN.1 become
     * CryptoException.
     */
    public PKCS8PrivateKeyInfo(byte[] in) throws CryptoException {
        try {
            asn1PrivKeyInfo = new ASN1Info(in);
            parsePrivateKeyInfo();
        } catch (ASN1Exception e) {
            throw new CryptoException("비밀키 정보가 없습니다: " + e.toString());
        }
    }
    
    
    public PKCS8PrivateKeyInfo(InputStream is) throws CryptoException, IOException {
        try {
            this.asn1PrivKeyInfo = new ASN1Info(is);
            this.parsePrivateKeyInfo();
        } catch (ASN1Exception e) {
            throw new CryptoException("비밀키 정보가 없습니다: " + e.toString());
        }
    }
    
    
    public PKCS8PrivateKeyInfo(ASN1 encBy) throws CryptoException {
        try {
            this.asn1PrivKeyInfo = new ASN1Info(encBy);
            this.parsePrivateKeyInfo();
        } catch (ASN1Exception e) {
            throw new CryptoException("비밀키 정보가 없습니다: " + e.toString());
        }
    }
    
    
    /**
     * Grows the array by one on every call and copies the old entries, so n additions do n copies.
     * A null array becomes a one-element array.
     */
    public void addAttribute(Attribute attribute) {
        if(attributes == null) {
            attributes = new Attribute[1];
            attributes[0] = attribute;
            return;
        }
        
        Attribute[] temp = new Attribute[attributes.length+1];
        System.arraycopy(attributes, 0, temp, 0, attributes.length);
        temp[attributes.length] = attribute;
        attributes = temp;
    }

    
    /**
     * Rebuilds the whole structure from the current fields, so changes to the attributes show up
     * in the next encoding. ASN.1 failures are rethrown unchecked.
     */
    protected void createPrivateKeyInfo() {
        SEQUENCE privateKeyInfo = null;
        try {
            privateKeyInfo = new SEQUENCE();
            privateKeyInfo.addComponent(new INTEGER(version));
            privateKeyInfo.addComponent(privateKeyAlgorithm.toASN1());
            privateKeyInfo.addComponent(new OctetString(this.encode()));
            
            
            // With no attributes the optional [0] element is left out, giving a three-component
            // SEQUENCE.
            if (attributes != null)
                privateKeyInfo.addComponent(new ConSpec(0, new SET(attributes), true));
            this.asn1PrivKeyInfo = new ASN1Info(privateKeyInfo);
        } catch (ASN1Exception e) {
            throw new RuntimeException("부호화 오류 발생!");
        }
    }

    
    protected abstract void decode(byte[] in) throws CryptoException;

    
    /**
     * Turns parse failures into ASN1Exception to fit the ASN1Structure signature.
     */
    public void decode(ASN1 encBy) throws ASN1Exception {
        this.asn1PrivKeyInfo = new ASN1Info(encBy);
        try {
            this.parsePrivateKeyInfo();
        } catch (CryptoException e) {
            throw new ASN1Exception(e.toString());
        }
    }

    
    protected abstract byte[] encode();

    
    public abstract String getAlgorithm();

    
    public Attribute[] getAttributes() {
        return this.attributes;
    }

    
    /**
     * Turns a missing class into an Error rather than a checked exception.
     */
    private static Class getCls(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    
    /**
     * Calls createPrivateKeyInfo each time, so the output always reflects the current attributes
     * and algorithm.
     */
    public byte[] getEncoded() {
        createPrivateKeyInfo();
        return this.asn1PrivKeyInfo.toByteArray();
    }

    
    public String getFormat() {
        return "PKCS#8";
    }

    
    private void parsePrivateKeyInfo() throws CryptoException {
        try {
            // intValue keeps only the low 32 bits of the version.
            this.version = ((BigInteger) this.asn1PrivKeyInfo
                    .getComponentAt(0).getValue()).intValue();
            this.privateKeyAlgorithm = new AlgorithmID(this.asn1PrivKeyInfo.getComponentAt(1));
            // Component 2 is the OCTET STRING; its raw bytes go to the subclass decoder.
            this.decode((byte[]) this.asn1PrivKeyInfo.getComponentAt(2).getValue());
            // A fourth component can only be the optional attributes element.
            if (this.asn1PrivKeyInfo.countComponents() > 3) {
                ASN1 attrObject = this.asn1PrivKeyInfo.getComponentAt(3);
                ((ConSpec) attrObject).setImplicitTag(ASN1Type.Sequence);

                // Any context tag other than 0 is rejected.
                if (attrObject.getAsn1Type().getTagNumber() != 0)
                    throw new CryptoException(
                            attrObject.getAsn1Type().getTagNumber() + "는 알 수 없는 ConSpec 태그입니다.");

                ASN1 value = (ASN1) attrObject.getValue();

                Class attributeCls = this.attributeCls != null ? this.attributeCls
                        : (this.attributeCls = getCls("com.lordara.license.crypto.asn1.Attribute"));

                this.attributes = (Attribute[])SEQUENCE.parse(value, attributeCls);
            }
        } catch (Exception e) {
            throw new CryptoException("비밀키 정보가 없습니다: " + e.toString());
        }
    }

    
    /**
     * Serialization hook that restores the state by parsing the DER from the stream, not from
     * default field data.
     */
    private void readObject(ObjectInputStream s) throws IOException, CryptoException {
        try {
            this.asn1PrivKeyInfo = new ASN1Info(s);
            this.parsePrivateKeyInfo();
        } catch (ASN1Exception e) {
            throw new IOException("비밀키 정보를 복구할 수 없습니다: " + e.toString());
        }
    }

    
    public void setAttributes(Attribute[] attributes) {
        this.attributes = attributes;
    }

    
    /**
     * Returns the last parsed or built structure without rebuilding, so later setAttributes calls
     * are not reflected here; writeTo behaves the same.
     */
    public ASN1 toASN1() {
        return this.asn1PrivKeyInfo.toASN1();
    }

    
    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append("현재 비밀키 정보는 ");
        sb.append(privateKeyAlgorithm.getName() + " 키를 포함하고 있습니다.");

        return sb.toString();
    }

    
    public void writeTo(OutputStream s) throws IOException {
        this.asn1PrivKeyInfo.writeTo(s);
    }
}
