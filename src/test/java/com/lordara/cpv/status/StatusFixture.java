/*
 * Builds, once per JVM in a static initializer, the PKI the status-server tests share. There are
 * two self-signed CAs, end-entity certificates carrying a policy OID and an OCSP URI, a CRL with
 * one keyCompromise entry and one certificateHold entry, and a second CRL listing one certificate.
 * Each file is written into a temporary directory marked for deletion on exit. The helpers write
 * settings files and find a closed loopback port.
 */
package com.lordara.cpv.status;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;

import com.lordara.TestPki;

/** Certificates, CRL files and settings files the status tests share (made once per JVM; core.x509 uses some too). */
public final class StatusFixture {

	static final String POLICY_01 = "1.2.410.200005.1.1.1"; // OPPRA policy code 01
	static final String POLICY_05 = "1.2.410.200005.1.1.5"; // OPPRA policy code 05

	/**
	 * Created first in the static block, because write() resolves every file against it.
	 */
	static final Path dir;
	static final X509Certificate ca, otherCa;
	static final String caFile;
	/** Issued by ca ("yessign"); bank* have OU=Bank in the subject. */
	public static final X509Certificate good, revoked;
	static final X509Certificate held, bankGood, bankRevoked;
	/** Issued by otherCa ("CrossCert"). */
	static final X509Certificate other;
	/** CRL of ca: revoked (keyCompromise), held (certificateHold). */
	public static final String crlFile;
	/** CRL of ca: bankRevoked only. */
	static final String bankCrlFile;

	static {
		// The assignments run in order, since caFile and the CRL files need dir and the
		// certificates first. Any failure is rethrown as ExceptionInInitializerError, and the
		// class then cannot be used.
		try {
			dir = Files.createTempDirectory("cpv-status");
			dir.toFile().deleteOnExit();
			// One key pair, user, is shared by every end-entity certificate.
			KeyPair caKey = TestPki.rsa(), otherKey = TestPki.rsa(), user = TestPki.rsa();
			ca = TestPki.ca("CN=Status CA,O=yessign,C=KR", caKey, null, null);
			otherCa = TestPki.ca("CN=Other CA,O=CrossCert,C=KR", otherKey, null, null);
			caFile = write("ca.der", ca.getEncoded());
			good = user("CN=good,O=yessign,C=KR", user, ca, caKey.getPrivate(), POLICY_01);
			revoked = user("CN=revoked,O=yessign,C=KR", user, ca, caKey.getPrivate(), POLICY_01);
			held = user("CN=held,O=yessign,C=KR", user, ca, caKey.getPrivate(), POLICY_01);
			bankGood = user("CN=bank good,OU=Bank,O=yessign,C=KR", user, ca, caKey.getPrivate(), POLICY_05);
			bankRevoked = user("CN=bank revoked,OU=Bank,O=yessign,C=KR", user, ca, caKey.getPrivate(), POLICY_05);
			other = user("CN=other,O=CrossCert,C=KR", user, otherCa, otherKey.getPrivate(), POLICY_01);
			// The first array is written as revoked entries and the second as on-hold entries, as
			// the javadoc on crlFile records.
			crlFile = write("ca.crl", TestPki.crlWithHold(ca, caKey.getPrivate(), new X509Certificate[] { revoked },
					new X509Certificate[] { held }).getEncoded());
			X509CRL bankCrl = TestPki.crl(ca, caKey.getPrivate(), bankRevoked);
			bankCrlFile = write("bank.crl", bankCrl.getEncoded());
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/**
	 * Only static members, so it is never instantiated.
	 */
	private StatusFixture() {
	}

	/** An end-entity certificate with the authority key identifier, an OCSP URI (never dialed) and one policy. */
	static X509Certificate user(String dn, KeyPair kp, X509Certificate issuer, PrivateKey issuerKey, String policy)
			throws Exception {
		// Valid from one minute in the past, so the certificate is already valid when the test
		// runs.
		JcaX509v3CertificateBuilder b = TestPki.builder(dn, kp, TestPki.name(issuer),
				new Date(System.currentTimeMillis() - 60000), 30);
		// The authority key identifier is derived from the issuer certificate.
		b.addExtension(Extension.authorityKeyIdentifier, false, new JcaX509ExtensionUtils().createAuthorityKeyIdentifier(issuer));
		b.addExtension(Extension.authorityInfoAccess, false, new AuthorityInformationAccess(new AccessDescription(
				AccessDescription.id_ad_ocsp, new GeneralName(GeneralName.uniformResourceIdentifier, "http://127.0.0.1/ocsp"))));
		b.addExtension(Extension.certificatePolicies, false,
				new CertificatePolicies(new PolicyInformation(new ASN1ObjectIdentifier(policy))));
		return TestPki.build(b, issuerKey);
	}

	/**
	 * deleteOnExit deletes in reverse order of registration. Each file is registered after the
	 * directory, so it is deleted first, and the directory is empty when its own turn comes.
	 */
	static String write(String name, byte[] content) throws IOException {
		Path p = dir.resolve(name);
		Files.write(p, content);
		p.toFile().deleteOnExit();
		return p.toString();
	}

	/** A settings file with the given lines. */
	public static String settings(String name, String... lines) throws IOException {
		// Lines are joined with "\n", with no trailing newline, and encoded in the platform
		// default charset.
		return write(name, String.join("\n", lines).getBytes());
	}

	/** A loopback port nobody listens on. */
	public static int closedPort() throws IOException {
		// Binds port 0 on loopback to get a free port, then closes the socket on return, so
		// nothing listens there afterwards.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return s.getLocalPort();
		}
	}
}
