/* Replacement for the maker's X.509 library (com.lordara.x509), which can't be had: only the members this project calls, backed by the JDK and BouncyCastle. */
package com.lordara.x509;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.useful.Name;
import com.lordara.x509.extensions.SubjectAltName;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Set;
import javax.security.auth.x500.X500Principal;

/**
 * An X.509 certificate whose parsing is done by the JDK's own "SUN" provider (never by "Lordara",
 * whose certificate factory creates this class). Every getter reads the delegate directly, so the
 * project's subclass (core.x509.X509CertImpl) may override getters that the constructor must not call.
 */
public class X509CertImpl extends X509Certificate {

	private final X509Certificate cert;

	public X509CertImpl(byte[] der) throws CertificateException {
		this(new ByteArrayInputStream(der));
	}

	public X509CertImpl(InputStream in) throws CertificateException {
		cert = (X509Certificate) sunFactory().generateCertificate(in);
	}

	static CertificateFactory sunFactory() throws CertificateException {
		try {
			return CertificateFactory.getInstance("X.509", "SUN");
		} catch (NoSuchProviderException e) {
			throw new CertificateException(e);
		}
	}

	/** Turns the DER of an X.500 name into the maker's Name type. */
	static Name toName(X500Principal p) {
		try {
			Name n = new Name();
			n.decode(new DERDecoder(p.getEncoded()));
			return n;
		} catch (ASN1Exception e) {
			throw new IllegalStateException("cannot decode the name " + p, e);
		}
	}

	/** Self-issued: subject and issuer are the same name (RFC 5280, 6.1). */
	public boolean isSelfSigned() {
		return cert.getSubjectX500Principal().equals(cert.getIssuerX500Principal());
	}

	public byte[] getExtensionValue(ASN1OID oid) {
		return cert.getExtensionValue(oid.get());
	}

	/** The subjectAltName extension, or null when the certificate has none. */
	public SubjectAltName getSubjectAltName() throws ASN1Exception {
		byte[] v = cert.getExtensionValue("2.5.29.17");
		return v == null ? null : new SubjectAltName(v);
	}

	/** Returns a com.lordara.asn1.useful.Name. */
	public Principal getSubjectDN() {
		return toName(cert.getSubjectX500Principal());
	}

	/** Returns a com.lordara.asn1.useful.Name. */
	public Principal getIssuerDN() {
		return toName(cert.getIssuerX500Principal());
	}

	public X500Principal getSubjectX500Principal() {
		return cert.getSubjectX500Principal();
	}

	public X500Principal getIssuerX500Principal() {
		return cert.getIssuerX500Principal();
	}

	public void checkValidity() throws CertificateExpiredException, CertificateNotYetValidException {
		cert.checkValidity();
	}

	public void checkValidity(Date date) throws CertificateExpiredException, CertificateNotYetValidException {
		cert.checkValidity(date);
	}

	public int getVersion() {
		return cert.getVersion();
	}

	public BigInteger getSerialNumber() {
		return cert.getSerialNumber();
	}

	public Date getNotBefore() {
		return cert.getNotBefore();
	}

	public Date getNotAfter() {
		return cert.getNotAfter();
	}

	public byte[] getTBSCertificate() throws CertificateEncodingException {
		return cert.getTBSCertificate();
	}

	public byte[] getSignature() {
		return cert.getSignature();
	}

	public String getSigAlgName() {
		return cert.getSigAlgName();
	}

	public String getSigAlgOID() {
		return cert.getSigAlgOID();
	}

	public byte[] getSigAlgParams() {
		return cert.getSigAlgParams();
	}

	public boolean[] getIssuerUniqueID() {
		return cert.getIssuerUniqueID();
	}

	public boolean[] getSubjectUniqueID() {
		return cert.getSubjectUniqueID();
	}

	public boolean[] getKeyUsage() {
		return cert.getKeyUsage();
	}

	public int getBasicConstraints() {
		return cert.getBasicConstraints();
	}

	public byte[] getEncoded() throws CertificateEncodingException {
		return cert.getEncoded();
	}

	public void verify(PublicKey key) throws CertificateException, NoSuchAlgorithmException,
			InvalidKeyException, NoSuchProviderException, SignatureException {
		cert.verify(key);
	}

	public void verify(PublicKey key, String sigProvider) throws CertificateException,
			NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException, SignatureException {
		cert.verify(key, sigProvider);
	}

	public PublicKey getPublicKey() {
		return cert.getPublicKey();
	}

	public boolean hasUnsupportedCriticalExtension() {
		return cert.hasUnsupportedCriticalExtension();
	}

	public Set<String> getCriticalExtensionOIDs() {
		return cert.getCriticalExtensionOIDs();
	}

	public Set<String> getNonCriticalExtensionOIDs() {
		return cert.getNonCriticalExtensionOIDs();
	}

	public byte[] getExtensionValue(String oid) {
		return cert.getExtensionValue(oid);
	}

	public String toString() {
		return cert.toString();
	}
}
