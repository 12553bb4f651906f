/*
 * Parses encoded certificate bytes and copies their fields into plain values, mostly display
 * strings, that the getters then return. The constructor gives the same bytes to the parent
 * constructor and to init. init builds a second parent-class instance and reads the version,
 * names, dates, key data and selected extensions from it. Extensions missing from the certificate
 * leave their fields null, and toString prints those as the word null. A SHA-1 thumbprint of the
 * encoded certificate, and an optional hashed value taken from one subject alternative name entry,
 * are kept as byte arrays.
 */
package com.lordara.core.x509;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.useful.AnotherName;
import com.lordara.asn1.useful.GeneralName;
import com.lordara.core.crypto.INIMessageDigest;
import com.lordara.core.wrapper.util.Hex;
import com.lordara.x509.extensions.AuthorityInfoAccess;
import com.lordara.x509.extensions.AuthorityKeyIdentifier;
import com.lordara.x509.extensions.CRLDistPoints;
import com.lordara.x509.extensions.CertificatePolicies;
import com.lordara.x509.extensions.SubjectAltName;
import com.lordara.x509.extensions.SubjectKeyIdentifier;

import java.math.BigInteger;
import java.security.interfaces.RSAPublicKey;
import java.util.Date;
import java.util.Enumeration;

/**
 * X.509 Certificate 의 정보를 ASN.1 form 기준으로 저장하고 있다. 편리한 사용을 위하여 String type 으로
 * 변환하여 저장한다.
 *
 */

public class X509CertImpl extends com.lordara.x509.X509CertImpl {
	private int version;
	private BigInteger serialNumber;
	private String subjectDN;
	private String issuerDN;
	private String sigAlgName;
	private Date notBefore;
	private Date notAfter;
	private String publicKeyAlgName;
	private byte[] publicKey;
	/**
	 * Algorithm name, with the RSA modulus size appended for RSA keys; see init.
	 */
	private String publicKeyAlgInfo;
	/**
	 * Text form of the SubjectKeyIdentifier extension, or null when the certificate lacks it.
	 */
	private String subjectKeyIndent;
	private String authorityKey;

	/**
	 * One usage name per asserted keyUsage bit, each followed by CRLF; an empty string if the
	 * extension is present with no bits set, null if it is absent.
	 */
	private String keyUsage;

	private String subjectAltName;
	private String crlDistPoint;
	private String aia;
	private String policy;

	/**
	 * SHA-1 digest of the whole encoded certificate, computed as the last step of init.
	 */
	private byte[] thumbPrint;
	/**
	 * Hashed data from the VID inside the first matching subject alternative name entry; stays
	 * null if no entry matches.
	 */
	private byte[] vid;

	/**
	 * Any parse failure in the parent constructor or in init propagates, so an instance that is
	 * returned has been through all of init.
	 */
	public X509CertImpl(byte[] cert) throws Exception {
		super(cert);
		init(cert);
	}

	/**
	 * 관련된 데이터 저장
	 *
	 * @param certBytes
	 *            X.509 형식의 Public Key Certificate
	 * @exception Exception
	 *                data 저장시 발생하는 모든 예외처리
	 */
	private void init(byte[] certBytes) throws Exception {
		// A separate parent-class instance is parsed from the same bytes, and its public getters
		// are read instead of this object's inherited state.
		com.lordara.x509.X509CertImpl cert = new com.lordara.x509.X509CertImpl(
				certBytes);
		setVersion(cert.getVersion());
		setSerialNumber(cert.getSerialNumber());
		setSubjectDN(cert.getSubjectDN().toString());
		setIssuerDN(cert.getIssuerDN().getName());
		setSigAlgName(cert.getSigAlgName());
		setNotBefore(cert.getNotBefore());
		setNotAfter(cert.getNotAfter());
		setPublicKeyAlgName(cert.getPublicKey().getAlgorithm());
		setPublicKey(cert.getPublicKey().getEncoded());
		// The RSA test is a case-insensitive substring match. A key whose algorithm names RSA must
		// be an RSAPublicKey here, or the cast throws ClassCastException. For a 2048-bit modulus
		// the info string becomes RSA(2048 bits).
		if (cert.getPublicKey().getAlgorithm().toUpperCase().indexOf("RSA") != -1) {
			setPublicKeyAlgInfo(cert.getPublicKey().getAlgorithm()
					+ "("
					+ ((RSAPublicKey) cert.getPublicKey()).getModulus()
							.bitLength() + " bits)");
		} else {
			setPublicKeyAlgInfo(cert.getPublicKey().getAlgorithm());
		}

		// Each extension is looked up by OID and, when present, parsed into its extension class
		// and stored only as that object's toString text.
		byte[] value = cert.getExtensionValue("2.5.29.14");
		if (value != null) {
			SubjectKeyIdentifier ski = new SubjectKeyIdentifier(value);
			setSubjectKeyIndent(ski.toString());
		}

		value = cert.getExtensionValue(new ASN1OID("2.5.29.35"));
		if (value != null) {
			AuthorityKeyIdentifier aki = new AuthorityKeyIdentifier(value);
			setAuthorityKey(aki.toString());
		}

		// Bit i of the keyUsage array maps to usageName[i]; for example, bits 0 and 5 set yield
		// Digital Signature and KeyCertSign, each ending in CRLF.
		boolean[] keyUsageArray = cert.getKeyUsage();
		if (keyUsageArray != null) {
			String keyUsage = "";
			String[] usageName = { "Digital Signature", "Non-Repudiation",
					"KeyEncipherment", "DataEncipherment", "KeyAgreement",
					"KeyCertSign", "CRLSign", "EncipherOnly", "DecipherOnly" };

			for (int i = 0; i < keyUsageArray.length; i++) {
				if (keyUsageArray[i]) {
					keyUsage += usageName[i] + "\r\n";
				}
			}
			setKeyUsage(keyUsage);
		}

		value = cert.getExtensionValue("2.5.29.17");

		if (value != null) {
			byte[] subjectAltName = value;
			
			if (subjectAltName != null) {
				// The names are read from the parent's parsed SubjectAltName, not from the raw
				// extension bytes held in value.
				SubjectAltName san = cert.getSubjectAltName();
				GeneralName gn = null;
				AnotherName another = null;
				ASN1OID typeid = null;
				byte[] anotherValue = null;
				byte[] temp = null;
	
				Enumeration en = san.elements();
	
				while (en.hasMoreElements()) {
					gn = (GeneralName) en.nextElement();
	
					// Only type 0 names are examined, and those are cast to AnotherName; names of
					// every other type are skipped.
					if (gn.getType() != 0) {
						continue;
					}
	
					another = (AnotherName) gn.getGeneralNameInterface();
					typeid = another.getOID();
	
					// Entries whose type OID differs from this fixed one are skipped, so at most
					// the first matching entry contributes.
					if (!typeid.equals("1.2.410.200004.10.1.1")) {
						continue;
					}
	
					anotherValue = another.getBytes();
	
					IdentifyData idata = new IdentifyData();
					
					// A decode error is swallowed here. The null user info or null VID checks
					// below then turn it into a generic Exception that aborts construction.
					try{ 
						idata.decode(anotherValue); 
					}catch(ASN1Exception e){
					}
					VIDUserInfo uinfo = idata.getUserInfo();
	
	
					if (uinfo == null) {
						throw new Exception("ASN1 Decode exception occured");
					}
	
					VID vid = uinfo.getVID();
	
					if (vid == null) {
						throw new Exception("ASN1 Decode exception occured");
					}
	
					temp = vid.getHashedData();
					// The loop stops at the first match; if nothing matches, temp stays null and
					// setVid leaves vid unset.
					break;
				}
	
				setVid(temp);
	
				// The stored text covers the whole SubjectAltName, including the entries skipped
				// above.
				setSubjectAltName(cert.getSubjectAltName().toString());
			}
		}
		
		value = cert.getExtensionValue("2.5.29.31");
		if (value != null) {
			CRLDistPoints cps = new CRLDistPoints(value);
			setCrlDistPoint(cps.toString());
		}

		value = cert.getExtensionValue("1.3.6.1.5.5.7.1.1");
		if (value != null) {
			AuthorityInfoAccess aia = new AuthorityInfoAccess(value);
			setAia(aia.toString());
		}

		value = cert.getExtensionValue("2.5.29.32");
		if (value != null) {
			CertificatePolicies cp = new CertificatePolicies(value);
			setPolicy(cp.toString());
		}

		// The thumbprint covers the full encoding returned by getEncoded, not just the public key.
		setThumbPrint(new INIMessageDigest().doDigest(cert.getEncoded(),
				"SHA1"));
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public BigInteger getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(BigInteger serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getSubjectDn() {
		return subjectDN;
	}

	public void setSubjectDN(String subjectDN) {
		this.subjectDN = subjectDN;
	}

	public String getIssuerDn() {
		return issuerDN;
	}

	public void setIssuerDN(String issuerDN) {
		this.issuerDN = issuerDN;
	}

	public String getSigAlgName() {
		return sigAlgName;
	}

	public void setSigAlgName(String sigAlgName) {
		this.sigAlgName = sigAlgName;
	}

	public Date getNotBefore() {
		return notBefore;
	}

	public void setNotBefore(Date notBefore) {
		this.notBefore = notBefore;
	}

	public Date getNotAfter() {
		return notAfter;
	}

	public void setNotAfter(Date notAfter) {
		this.notAfter = notAfter;
	}

	public String getPublicKeyAlgName() {
		return publicKeyAlgName;
	}

	public void setPublicKeyAlgName(String publicKeyAlgName) {
		this.publicKeyAlgName = publicKeyAlgName;
	}

	/**
	 * Returns the stored copy itself, so a caller that writes into it changes this object's value.
	 */
	public byte[] getPublicKeyByte() {
		return publicKey;
	}

	public void setPublicKey(byte[] publicKey) {
		// The bytes are copied, so later changes to the caller's array do not reach this object; a
		// null argument throws NullPointerException.
		this.publicKey = new byte[publicKey.length];
		System.arraycopy(publicKey, 0, this.publicKey, 0, publicKey.length);
	}

	public String getPublicKeyAlgInfo() {
		return publicKeyAlgInfo;
	}

	public void setPublicKeyAlgInfo(String publicKeyAlgInfo) {
		this.publicKeyAlgInfo = publicKeyAlgInfo;
	}

	public String getSubjectKeyIndent() {
		return subjectKeyIndent;
	}

	public void setSubjectKeyIndent(String subjectKeyIndent) {
		this.subjectKeyIndent = subjectKeyIndent;
	}

	public String getAuthorityKey() {
		return authorityKey;
	}

	public void setAuthorityKey(String authorityKey) {
		this.authorityKey = authorityKey;
	}

	public String getKeyUsages() {
		return keyUsage;
	}

	public void setKeyUsage(String keyUsage) {
		this.keyUsage = keyUsage;
	}

	public String getSubjectAltNames() {
		return subjectAltName;
	}

	public void setSubjectAltName(String subjectAlgName) {
		this.subjectAltName = subjectAlgName;
	}

	public String getCrlDistPoint() {
		return crlDistPoint;
	}

	public void setCrlDistPoint(String crlDistPoint) {
		this.crlDistPoint = crlDistPoint;
	}

	public String getAia() {
		return aia;
	}

	public void setAia(String aia) {
		this.aia = aia;
	}

	public String getPolicy() {
		return policy;
	}

	public void setPolicy(String policy) {
		this.policy = policy;
	}

	public byte[] getThumbPrint() {
		return thumbPrint;
	}

	public void setThumbPrint(byte[] thumbPrint) {
		this.thumbPrint = new byte[thumbPrint.length];
		System.arraycopy(thumbPrint, 0, this.thumbPrint, 0, thumbPrint.length);
	}

	public byte[] getVid() {
		return vid;
	}

	public void setVid(byte[] vid) {
		// Unlike the other array setters, a null argument is ignored and leaves any earlier value
		// in place.
		if (vid != null) {
			this.vid = new byte[vid.length];
			System.arraycopy(vid, 0, this.vid, 0, vid.length);
		}
	}

	/**
	 * Lines are separated by CRLF. serialNumber, notBefore and notAfter are dereferenced directly.
	 * The public key, thumbprint and VID print <null> when missing. Extension fields print their
	 * own text with no label, or null.
	 */
	public String toString() {
		StringBuffer result = new StringBuffer();

		String newLine = "\r\n";

		result.append("Version : " + this.version + newLine);
		result.append("SerialNumber : " + this.serialNumber.toString() + newLine);
		result.append("SubjectDN : " + this.subjectDN + newLine);
		result.append("IssuerDN : " + this.issuerDN + newLine);
		result.append("SignatureAlgorithmName : " + this.sigAlgName + newLine);

		result.append("Validity :" + newLine);
		result.append("    NotBefore : " + this.notBefore.toString() + newLine);
		result.append("    NotAfter : " + this.notAfter.toString() + newLine);

		result.append("PublicKeyAlgorithmName : " + this.publicKeyAlgName
				+ newLine);
		if (this.publicKey != null)
			result.append("PublicKey : " + Hex.dumpHex(this.publicKey) + newLine);
		else
			result.append("PublicKey : <null>" + newLine);
		result.append("PublicKeyAlgorithmInfo : " + this.publicKeyAlgInfo
				+ newLine);
		result.append(this.subjectKeyIndent + newLine);
		result.append(this.authorityKey + newLine);
		result.append("KeyUsage : " + newLine + this.keyUsage + newLine);

		result.append(this.subjectAltName + newLine);
		result.append(this.crlDistPoint + newLine);
		result.append(this.aia + newLine);
		result.append(this.policy + newLine);

		if (this.thumbPrint != null)
			result.append("ThumbPrint : " + Hex.dumpHex(this.thumbPrint) + newLine);
		else
			result.append("ThumbPrint : <null>" + newLine);

		if (this.vid != null)
			result.append("VID : " + Hex.dumpHex(this.vid) + newLine);
		else
			result.append("VID : <null>" + newLine);

		return result.toString();
	}

}
