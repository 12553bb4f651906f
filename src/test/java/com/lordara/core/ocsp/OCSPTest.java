/*
 * Runs a BouncyCastle OCSP responder on a loopback HTTP server and sends it requests built with
 * OCSPRequest through OCSPHandler, then checks reported statuses, nonce echo, signature
 * verification and error codes. The responder answers from a map of serial numbers to statuses.
 * Each test sets the static mode before sending, which picks a valid, wrongly signed, HTTP 500 or
 * tryLater reply. The server thread records the request's content type, signature validity and
 * AcceptableResponses extension in volatile fields that the test thread then asserts. Two more
 * tests re-encode requests and responses after adding entries, and compare CertIDs that differ
 * only in hash algorithm.
 */
package com.lordara.core.ocsp;

import static org.junit.jupiter.api.Assertions.*;

import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.BasicOCSPRespBuilder;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPReq;
import org.bouncycastle.cert.ocsp.OCSPRespBuilder;
import org.bouncycastle.cert.ocsp.Req;
import org.bouncycastle.cert.ocsp.RespID;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cert.ocsp.UnknownStatus;
import org.bouncycastle.cert.ocsp.jcajce.JcaBasicOCSPRespBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.lordara.TestPki;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.core.ocsp.extensions.AcceptableResponses;
import com.lordara.core.ocsp.extensions.Nonce;
import com.lordara.core.x509.OCSPHandler;
import com.lordara.core.x509.x509CertificateInfo;
import com.sun.net.httpserver.HttpServer;

/** OCSPRequest sent by OCSPHandler to a bcpkix responder on loopback. */
class OCSPTest {

	static HttpServer server;
	static String url;
	static KeyPair caKey, userKey, wrongKey;
	static X509Certificate ca, good, revoked, unknown;
	/**
	 * One hour in the past and cut to whole seconds, so it can equal the revocation time decoded
	 * from the response.
	 */
	static Date revokedAt = new Date(System.currentTimeMillis() / 1000 * 1000 - 3600_000);
	/**
	 * The unknown certificate's serial is never added, so the responder falls back to
	 * UnknownStatus for it.
	 */
	static Map<java.math.BigInteger, CertificateStatus> statuses = new HashMap<>();

	/** what the responder does: "ok", "badsig", "http500" or "trylater" */
	static volatile String mode = "ok";
	/**
	 * Written by the server thread while it handles a request, and read by the test thread after
	 * the call returns.
	 */
	static volatile String contentType;
	static volatile boolean requestSignatureValid;
	static volatile boolean acceptableResponsesSent;

	@BeforeAll
	static void startResponder() throws Exception {
		caKey = TestPki.rsa();
		userKey = TestPki.rsa();
		wrongKey = TestPki.rsa();
		ca = TestPki.ca("CN=Lordara OCSP CA,O=Lordara,C=KR", caKey, null, null);
		// The good certificate is re-parsed through x509CertificateInfo.loadCertificate before
		// use.
		good = x509CertificateInfo.loadCertificate(TestPki.endEntity("CN=good,O=Lordara,C=KR", userKey, ca, caKey.getPrivate(), null).getEncoded());
		revoked = TestPki.endEntity("CN=revoked,O=Lordara,C=KR", TestPki.rsa(), ca, caKey.getPrivate(), null);
		unknown = TestPki.endEntity("CN=unknown,O=Lordara,C=KR", TestPki.rsa(), ca, caKey.getPrivate(), null);
		statuses.put(good.getSerialNumber(), CertificateStatus.GOOD);
		statuses.put(revoked.getSerialNumber(), new RevokedStatus(revokedAt, CRLReason.keyCompromise));
		X509CertificateHolder caHolder = new JcaX509CertificateHolder(ca);

		// Port 0 takes a free port, and the URL is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/ocsp";
		server.createContext("/ocsp", ex -> {
			try {
				contentType = ex.getRequestHeaders().getFirst("Content-Type");
				// The body is parsed before the mode check, so in every mode a request that does
				// not parse gets HTTP 400.
				OCSPReq req = new OCSPReq(ex.getRequestBody().readAllBytes());
				if (mode.equals("http500")) {
					// -1 sends the 500 status with no body.
					ex.sendResponseHeaders(500, -1);
					return;
				}
				byte[] out;
				if (mode.equals("trylater")) {
					out = new OCSPRespBuilder().build(OCSPRespBuilder.TRY_LATER, null).getEncoded();
				} else {
					// The request is verified with the first certificate it carries, which is the
					// signer certificate attached by sign.
					requestSignatureValid = req.isSigned()
							&& req.isSignatureValid(new JcaContentVerifierProviderBuilder().build(req.getCerts()[0]));
					acceptableResponsesSent = req.getExtension(OCSPObjectIdentifiers.id_pkix_ocsp_response) != null;
					// The responder ID is the SHA-1 hash of the CA public key.
					BasicOCSPRespBuilder b = new JcaBasicOCSPRespBuilder(ca.getPublicKey(),
							new JcaDigestCalculatorProviderBuilder().build().get(RespID.HASH_SHA1));
					for (Req r : req.getRequestList()) {
						CertificateStatus s = statuses.getOrDefault(r.getCertID().getSerialNumber(), new UnknownStatus());
						// Each requested CertID is echoed back with its status, and nextUpdate is
						// set one hour ahead.
						b.addResponse(r.getCertID(), s, new Date(), new Date(System.currentTimeMillis() + 3600_000));
					}
					// A nonce in the request is copied into the response extensions.
					org.bouncycastle.asn1.x509.Extension n = req.getExtension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce);
					if (n != null)
						b.setResponseExtensions(new Extensions(n));
					// In badsig mode the reply is signed with an unrelated key but still carries
					// the CA certificate, so it parses and only verification against the CA key
					// fails.
					KeyPair signer = mode.equals("badsig") ? wrongKey : caKey;
					BasicOCSPResp basic = b.build(new JcaContentSignerBuilder("SHA256withRSA").build(signer.getPrivate()),
							new X509CertificateHolder[] { caHolder }, new Date());
					out = new OCSPRespBuilder().build(OCSPRespBuilder.SUCCESSFUL, basic).getEncoded();
				}
				ex.getResponseHeaders().add("Content-Type", "application/ocsp-response");
				ex.sendResponseHeaders(200, out.length);
				ex.getResponseBody().write(out);
			} catch (Exception e) {
				// Any failure, including a request that does not parse, becomes HTTP 400 with no
				// body.
				ex.sendResponseHeaders(400, -1);
			} finally {
				// The exchange is closed on every path, including the early return after the 500.
				ex.close();
			}
		});
		server.start();
	}

	@AfterAll
	static void stop() {
		server.stop(0);
	}

	/**
	 * Asks about three certificates from the same CA and adds the nonce and the
	 * AcceptableResponses extension. It signs with the good certificate's own key, passing the
	 * algorithm name as OCSPHandler translates it and the "Lordara" provider.
	 */
	static OCSPRequest signedRequest(byte[] nonceBytes) throws Exception {
		OCSPRequest req = new OCSPRequest(ca, good);
		req.add(ca, revoked);
		req.add(ca, unknown);
		Nonce nonce = new Nonce();
		nonce.setNonce(nonceBytes);
		req.addExtension(nonce);
		req.addExtension(AcceptableResponses.RFC2560);
		OCSPHandler h = new OCSPHandler();
		String alg = h.getAlgName("SHA256withRSA");
		req.sign(good, userKey.getPrivate(), alg, h.getSignAlg(), "Lordara");
		return req;
	}

	/**
	 * Scans the handler's single responses for one whose CertID matches a SHA-256 CertID of cert
	 * under the CA, and returns null when none does.
	 */
	static SingleResponse statusOf(OCSPHandler h, X509Certificate cert) throws Exception {
		CertID id = new CertID(AlgorithmID.SHA256, ca, cert);
		for (Enumeration e = h.getResponse(); e.hasMoreElements();) {
			SingleResponse s = (SingleResponse) e.nextElement();
			if (s.getCertID().isMatched(id))
				return s;
		}
		return null;
	}

	@Test
	void asksTheResponderAndReportsGoodRevokedAndUnknown() throws Exception {
		mode = "ok";
		byte[] nonce = new byte[16];
		new SecureRandom().nextBytes(nonce);
		OCSPRequest req = signedRequest(nonce);
		OCSPHandler h = new OCSPHandler();
		// The server sets the content type, signature and extension flags during this call, so
		// they are checked right after it.
		h.getResponseType(url, req, new OCSPResponse(), "5000");

		assertEquals("application/ocsp-request", contentType);
		assertTrue(requestSignatureValid);
		assertTrue(acceptableResponsesSent);
		// Verification with the CA public key must not throw for a correctly signed reply.
		h.cert_verify(ca.getPublicKey());
		assertArrayEquals(nonce, h.getResType_ExtensionValue(Nonce.OID));
		assertArrayEquals(ca.getEncoded(), h.getCert()[0].getEncoded());
		assertTrue(statusOf(h, good).isStatusGood());
		SingleResponse r = statusOf(h, revoked);
		assertTrue(r.isStatusRevoked());
		assertEquals(revokedAt, r.getRevocationTime());
		assertEquals(CRLReason.keyCompromise, r.getRevocationReason());
		assertTrue(statusOf(h, unknown).isStatusUnknown());
	}

	@Test
	void reportsAResponseWithABadSignatureAsNotVerified() throws Exception {
		mode = "badsig";
		OCSPHandler h = new OCSPHandler();
		h.getResponseType(url, signedRequest(new byte[] { 1, 2, 3 }), new OCSPResponse());
		assertTrue(statusOf(h, good).isStatusGood());
		// The statuses are still readable; only cert_verify fails, with OCSPException.
		assertThrows(OCSPException.class, () -> h.cert_verify(ca.getPublicKey()));
	}

	@Test
	void reportsTheHttpAndOcspErrorsOfTheResponder() throws Exception {
		mode = "http500";
		OCSPException e = assertThrows(OCSPException.class,
				() -> new OCSPHandler().getResponseType(url, signedRequest(new byte[] { 1 }), new OCSPResponse()));
		// An HTTP 500 reply maps to OCSP_0002, and a tryLater OCSP status maps to OCSP_0008.
		assertEquals("OCSP_0002", e.getErrorCode());
		mode = "trylater";
		e = assertThrows(OCSPException.class, () -> new OCSPHandler().getResponseType(url, signedRequest(new byte[] { 1 }), new OCSPResponse()));
		assertEquals("OCSP_0008", e.getErrorCode());
	}

	@Test
	void aResponderThatCannotBeReachedIsAnOCSPError() throws Exception {
		OCSPRequest req = new OCSPRequest(ca, good);
		// Loopback port 1 is expected to refuse the connection, and "no url" is not a URL; both
		// failures must come out as OCSPException.
		assertThrows(OCSPException.class, () -> new OCSPHandler().getResponseType("http://127.0.0.1:1/ocsp", req, null));
		assertThrows(OCSPException.class, () -> new OCSPHandler().getResponseType("no url", req, null, "2000"));
	}

	@Test
	void encodingsHoldWhatIsAddedAfterTheFirstEncoding() throws Exception {
		OCSPRequest req = new OCSPRequest(ca, good);
		// Encoding once and then adding a certificate must not leave the old encoding in use: the
		// re-parsed request must hold both entries.
		req.getEncoded();
		req.add(ca, revoked);
		req.getTBSRequest();
		assertEquals(2, new OCSPRequest(req.getEncoded()).size());

		BasicResponse br = new BasicResponse();
		ResponderID rid = new ResponderID();
		rid.setByKey(ca);
		br.setResponderID(rid);
		br.add(new CertID(AlgorithmID.SHA256, ca, good), SingleResponse.good, new Date());
		// The response is signed and encoded before the second single response is added, and the
		// decoded copy must still contain both.
		br.sign(caKey.getPrivate(), new AlgorithmID("SHA256withRSA"));
		br.getEncoded();
		SingleResponse sr = new SingleResponse();
		sr.setCertID(new CertID(AlgorithmID.SHA256, ca, revoked));
		sr.setStatusRevoked(revokedAt, CRLReason.keyCompromise);
		br.add(sr);
		BasicResponse back = new BasicResponse();
		// A null first argument makes set decode from the encoding alone.
		back.set(null, br.getEncoded());
		assertEquals(2, back.size());
		assertEquals(CRLReason.keyCompromise, back.getResponseAt(1).getRevocationReason());
	}

	@Test
	void certIDsWithTheSameHashesButAnotherHashAlgorithmDiffer() throws Exception {
		// A CertID relabelled with another 20-byte hash OID but the same issuer hashes and serial
		// must not equal the SHA-1 one, while the same fields under the SHA-1 OID must, so
		// equality covers the hash algorithm too.
		CertID sha1 = new CertID(AlgorithmID.SHA1, ca, good);
		org.bouncycastle.asn1.ocsp.CertID relabelled = new org.bouncycastle.asn1.ocsp.CertID(
				new AlgorithmIdentifier(new org.bouncycastle.asn1.ASN1ObjectIdentifier("1.3.36.3.2.1")), // RIPEMD-160, also 20 bytes
				new DEROctetString(sha1.getIssuerDNhash()), new DEROctetString(sha1.getIssuerKeyhash()),
				new org.bouncycastle.asn1.ASN1Integer(good.getSerialNumber()));
		CertID other = new CertID();
		other.decode(new com.lordara.asn1.DERDecoder(relabelled.getEncoded()));
		assertFalse(sha1.equals(other));
		CertID same = new CertID();
		same.decode(new com.lordara.asn1.DERDecoder(new org.bouncycastle.asn1.ocsp.CertID(
				new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1), new DEROctetString(sha1.getIssuerDNhash()),
				new DEROctetString(sha1.getIssuerKeyhash()), new org.bouncycastle.asn1.ASN1Integer(good.getSerialNumber())).getEncoded()));
		assertTrue(sha1.equals(same));
	}
}
