/*
 * Models an AlgorithmIdentifier, a SEQUENCE of an object identifier plus optional parameters, and
 * converts it to and from ASN.1 objects or a DER stream. The public static constants name the
 * known algorithms, and their three-argument constructor also records an implementation name in a
 * class-wide table keyed by the ObjectID, which getImplementationName later reads. Instances built
 * by parsing carry the decoded parameters, while the constants start with none. toASN1 writes a
 * NULL parameter when none is set and stores it back into the instance.
 */
package com.lordara.license.crypto.asn1;

import com.lordara.license.crypto.CryptoException;

import java.io.IOException;
import java.util.Hashtable;

public class AlgorithmID implements ASN1Structure {

private ObjectID objectID;
private ASN1 asn1Params;
/**
 * Shared by every instance and filled while the constants below are built; it must stay declared
 * above them, because static initializers run in textual order and those constructors call put on
 * it.
 */
private static Hashtable implementations = new Hashtable();

/*
AlgorithmIdentifier ::= SEQUENCE {
	algorithm		OBJECT IDENTIFIER,
	parameters		ANY DEFINED BY algorithm OPTIONAL
}
*/

public static AlgorithmID dhKeyAgreement = new AlgorithmID("1.2.840.113549.1.3.1", "DH KeyAgreement", "DH");
public static AlgorithmID rsaEncryption = new AlgorithmID("1.2.840.113549.1.1.1", "RSA Encryption", "RSA");
public static AlgorithmID md2WithRSAEncryption = new AlgorithmID("1.2.840.113549.1.1.2", "MD2withRSA Encryption", "MD2withRSA");
public static AlgorithmID md5WithRSAEncryption = new AlgorithmID("1.2.840.113549.1.1.4", "MD5WithRSA Encryption", "MD5withRSA");
public static AlgorithmID sha1WithRSAEncryption = new AlgorithmID("1.2.840.113549.1.1.5", "SHA1withRSA Encryption", "SHA1withRSA");
public static AlgorithmID shaWithRSAEncryption = new AlgorithmID("1.3.14.3.2.29", "SHA1withRSA Encryption", "SHA1withRSA");
public static AlgorithmID dsa = new AlgorithmID("1.3.14.3.2.12", "DSA", "DSA");
public static AlgorithmID dsaWithSHA = new AlgorithmID("1.3.14.3.2.13", "DSAwithSHA", "DSA");
public static AlgorithmID dsaWithSHA1 = new AlgorithmID("1.3.14.3.2.27", "DSAwithSHA1", "DSA");
public static AlgorithmID kcdsa = new AlgorithmID("1.2.410.200004.1.1", "KCDSA", "KCDSA");
public static AlgorithmID kcdsaWithHAS160 = new AlgorithmID("1.2.410.200004.1.8", "KCDSAwithHAS160", "KCDSAwithHAS160");
public static AlgorithmID kcdsaWithSHA1 = new AlgorithmID("1.2.410.200004.1.9", "KCDSAwithSHA1", "KCDSAwithSHA1");
public static AlgorithmID pbeWithMD2AndDES_CBC = new AlgorithmID("1.2.840.113549.1.5.1", "PBEwithMD2andDES-CBC", "PBEWithMD2AndDES");
public static AlgorithmID pbeWithMD5AndDES_CBC = new AlgorithmID("1.2.840.113549.1.5.3", "PBEwithMD5andDES-CBC", "PBEWithMD5AndDES");
public static AlgorithmID pbeWithHAS160AndSEED_CBC = new AlgorithmID("1.2.410.200004.13.1.5", "PBEwithHAS160andSEED-CBC", "PBEWithHAS160AndSEED");
public static AlgorithmID pbeWithSHA1AndSEED_CBC = new AlgorithmID("1.2.410.200004.1.15", "PBEwithSHA1andSEED-CBC", "PBEWithSHA1AndSEED");
public static AlgorithmID pbeWithSHAAndSEED_CBC = new AlgorithmID("1.2.410.200004.1.15", "PBEwithSHAandSEED-CBC", "PBEWithSHAAndSEED");
public static AlgorithmID pbeWithSHA1AndSEED_CBC_SG = new AlgorithmID("1.2.410.200004.1.15.1", "PBEwithSHA1andSEED-CBC-SG", "PBEWithSHA1AndSEEDX");
public static AlgorithmID pbeWithSHAAnd3_KeyTripleDES_CBC = new AlgorithmID("1.2.840.113549.1.12.1.3", "PBEwithSHAand3KeyTripleDES-CBC", "PBEWithSHAAnd3DES");
public static AlgorithmID pbeWithSHAAnd40BitRC2_CBC = new AlgorithmID("1.2.840.113549.1.12.1.6", "PBEwithSHAand40BitRC2-CBC", "PBEWithSHAAnd40BitRC2");

public static AlgorithmID rsa = new AlgorithmID("2.5.8.1.1", "RSA", "RSA");
public static AlgorithmID elgamal = new AlgorithmID("1.3.14.7.2.1.1", "ElGamal", "ElGamal");
public static AlgorithmID elgamalWithSHA1 = new AlgorithmID("1.3.14.7.2.1.3", "ElGamalWithSHA1", "SHA1withElGamal");
public static AlgorithmID rc2_CBC = new AlgorithmID("1.2.840.113549.3.2", "RC2-CBC", "RC2/CBC/PKCS5Padding");
public static AlgorithmID rc4 = new AlgorithmID("1.2.840.113549.3.4", "RC4", "RC4/ECB/PKCS5Padding");
public static AlgorithmID des_EDE3_CBC = new AlgorithmID("1.2.840.113549.3.7", "DES-EDE3-CBC", "DESede/CBC/PKCS5Padding");
public static AlgorithmID des_CBC = new AlgorithmID("1.3.14.3.2.7", "DES-CBC", "DES/CBC/PKCS5Padding");
public static AlgorithmID cast5_CBC = new AlgorithmID("1.2.840.113533.7.66.10", "CAST5-CBC", "CAST5/CBC/PKCS5Padding");
public static AlgorithmID seed_CBC = new AlgorithmID("1.2.410.200004.1.4", "SEED-CBC", "SEED/CBC/PKCS5Padding");

public static AlgorithmID has160 = new AlgorithmID("1.2.410.200004.1.2", "HAS160", "HAS160");
public static AlgorithmID md2 = new AlgorithmID("1.2.840.113549.2.2", "MD2", "MD2");
/**
 * With a null implementation name this constant registers nothing, so getImplementationName on it
 * throws CryptoException unless another entry matches its ObjectID.
 */
public static AlgorithmID md4 = new AlgorithmID("1.2.840.113549.2.4", "MD4", null);
public static AlgorithmID md5 = new AlgorithmID("1.2.840.113549.2.5", "MD5", "MD5");
public static AlgorithmID sha = new AlgorithmID("1.3.14.3.2.26", "SHA", "SHA");
/**
 * An alias: sha1 and sha are the same instance, so no second registration happens.
 */
public static AlgorithmID sha1 = sha;

public AlgorithmID() {
	asn1Params = null;
	objectID = null;
}

/**
 * Registers the implementation name only when it is non-null; a later constant with an equal
 * ObjectID replaces the earlier entry in the table.
 */
public AlgorithmID(String oid, String name, String implementation) {

	objectID = new ObjectID(oid, name);
	if (implementation != null)
		implementations.put(objectID, implementation);
	asn1Params = null;
}

public AlgorithmID(ObjectID oid, ASN1 parameter) {
	objectID = oid;
	asn1Params = parameter;
}

public AlgorithmID(ASN1 asn1) throws ASN1Exception {
	decode(asn1);
}

/**
 * Reads one SEQUENCE from the stream, takes its OBJECT IDENTIFIER, then decodes the next element
 * inside it as the parameters; an ASN1Exception there is rethrown as IOException with a fixed
 * message.
 */
public AlgorithmID(DERInputStream is) throws IOException {
	DERInputStream derInStream = is.readSequence();

	objectID = derInStream.readOid();

	try {
		asn1Params = new DERCoder().decode(derInStream);
	}
	catch (ASN1Exception e) {
		throw new IOException("알고리즘 매개변수 복호화 오류!");
	}

}

/**
 * Expects component 0 to be an ObjectID and component 1 the parameters; any exception while
 * reading them, such as a ClassCastException from a wrong first component, becomes an
 * ASN1Exception.
 */
public void decode(ASN1 asn1) throws ASN1Exception {
	try {
		objectID = (ObjectID)asn1.getComponentAt(0);
		asn1Params = asn1.getComponentAt(1);
	}
	catch (Exception e) {
		throw new ASN1Exception("ASN.1 AlgorithmID 타입이 없습니다.");
	}
}

public ASN1 toASN1() {
	SEQUENCE algorithmID = new SEQUENCE();
	algorithmID.addComponent(objectID);
	// A missing parameter is encoded as ASN.1 NULL, and the assignment keeps it, so afterwards
	// getParameter returns that NULL object instead of null.
	if (asn1Params == null)
		asn1Params = new NULL();
	algorithmID.addComponent(asn1Params);

	return algorithmID;
}

public String getImplementationName() throws CryptoException {
	String implementationName = (String)implementations.get(objectID);
	if (implementationName == null)
		throw new CryptoException(getName() + "이 구현되어 있지 않습니다.");
	
	return implementationName;
}

/**
 * Shallow copy: the new instance shares the same ObjectID and parameter objects, so changing a
 * shared parameter affects both.
 */
public Object clone() {

	AlgorithmID algorithmID = new AlgorithmID();
	algorithmID.asn1Params = asn1Params;
	algorithmID.objectID = objectID;

	return algorithmID;
}

public ObjectID getAlgorithm() {
	return objectID;
}

public String getOID() {
	return objectID.getID();
}

public ASN1 getParameter() {
	return asn1Params;
}

public void setParameter(ASN1 parameters) {
	asn1Params = parameters;
}

public String getName() {
	return objectID.getName();
}

/**
 * Compares only the ObjectIDs; two identifiers that differ only in parameters are equal.
 */
public boolean equals(Object obj) {
	if (!(obj instanceof AlgorithmID))
		return false;

	return objectID.equals(((AlgorithmID)obj).objectID);
}

public String toString() {
	StringBuffer sb = new StringBuffer();
	sb.append(objectID.getName());
	// A NULL parameter, like the one toASN1 stores, counts as no parameter, so only real
	// parameters add the suffix.
	if (asn1Params != null && !asn1Params.instanceOf(ASN1Type.Null)) {
		sb.append("(매개변수 포함)");
	}
	return sb.toString();
}

}
