/*
 * Static helpers turn PEM text, DER bytes, files, streams and URLs into X509Certificate and
 * X509CRL objects through a CertificateFactory, and turn certificates back into Base64 or PEM
 * text. Other helpers check a signature against a CA certificate, run path validation through
 * CPVWrapper, and try a list of certificate status providers in turn, collecting a Hashtable with
 * RETURN_CODE, RETURN_MSG and related keys. Extension readers pull out policy OIDs, extended key
 * usages, key identifiers, CRL distribution points and the OCSP access location. checkOID and
 * checkVID keep their results in fields. The static useroid is shared by all callers, while the
 * extended key usage results live in per-thread buffers that getX509ExtensionInfo must fill before
 * the getters are read.
 */
package com.lordara.core.x509;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.AnotherName;
import com.lordara.asn1.useful.GeneralName;
import com.lordara.asn1.useful.GeneralNames;
import com.lordara.asn1.useful.Name;
import com.lordara.asn1.useful.PublicKeyInfo;
import com.lordara.core.INISAFECore;
import com.lordara.core.crypto.CryptoVerification;
import com.lordara.core.crypto.INIMessageDigest;
import com.lordara.core.crypto.INISignature;
import com.lordara.core.exception.INICoreException;
import com.lordara.core.util.Base64Util;
import com.lordara.core.util.LogUtil;
import com.lordara.core.wrapper.util.ArrayComparator;
import com.lordara.core.wrapper.util.Hex;
import com.lordara.cpv.CertPathValidateResult;
import com.lordara.cpv.crl.manager.CRLManager;
import com.lordara.cpv.exception.UndeterminedCertStatusException;
import com.lordara.cpv.manager.CertStatusManager;
import com.lordara.cpv.manager.CertStatusManagerParameters;
import com.lordara.cpv.manager.impl.CRLCertStatusManagerParameters;
import com.lordara.cpv.manager.impl.OCSPGDCertStatusManagerParameters;
import com.lordara.cpv.manager.impl.OPPRACertStatusManagerParameters;
import com.lordara.cpv.manager.impl.VFSVRCertStatusManagerParameters;
import com.lordara.cpv.wrapper.CPVWrapper;
import com.lordara.paccel.INISAFEPaccelClient;
import com.lordara.x509.X509CRLImpl;
import com.lordara.x509.extensions.AccessDescription;
import com.lordara.x509.extensions.AuthorityInfoAccess;
import com.lordara.x509.extensions.AuthorityKeyIdentifier;
import com.lordara.x509.extensions.CRLDistPoints;
import com.lordara.x509.extensions.CertificatePolicies;
import com.lordara.x509.extensions.DistPoint;
import com.lordara.x509.extensions.ExtKeyUsage;
import com.lordara.x509.extensions.PolicyInfo;
import com.lordara.x509.extensions.SubjectAltName;
import com.lordara.x509.extensions.SubjectKeyIdentifier;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CRLException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * 인증서객체로 만들거나 확인용 CRL파일로 만드는 등 CRL, 인증서를 담는 class
 * 
 */
public class x509CertificateInfo extends CryptoVerification {

	/**
	 * -----BEGIN CERTIFICATE-----
	 */
	public final static String PEM_BEGIN_CERTIFICATE = "-----BEGIN CERTIFICATE-----";

	/**
	 * -----END CERTIFICATE-----
	 */
	public final static String PEM_END_CERTIFICATE = "-----END CERTIFICATE-----";

	/**
	 * 인증서 정책에 대한 OID
	 */
	private static String CERTIFICATE_POLICY_OID = "2.5.29.32";

	/**
	 * 바이너리 데이터를 이용하여 인증서 객체를 만든다.
	 * 
	 * @param certData
	 * @return
	 * @throws Exception
	 */
	public static X509Certificate loadCertificate(String certData)
			throws Exception {
		// The string is turned into bytes with the platform default charset and handed to the
		// byte[] overload, so the same PEM-or-DER detection applies.
		return loadCertificate(certData.getBytes());
	} // end loadCertificate(String certData)

	/**
	 * 바이너리 데이터를 이용하여 인증서 객체를 만든다.
	 * 
	 * @param certData
	 * @return
	 * @throws Exception
	 */
	public static X509Certificate loadCertificate(byte[] certData)
			throws Exception {
		// The bytes are viewed as text, again with the default charset, only to test for the PEM
		// begin marker.
		String certString = new String(certData);
		X509Certificate cert = null;

		// PEM is detected only when the begin marker is the very first text. The body runs from
		// just after that marker up to the first end marker, which must be present, and is then
		// Base64-decoded into DER.
		if (certString.startsWith(PEM_BEGIN_CERTIFICATE)) {
			// PEM 포맷이면 바이너리로 변환

			String temp = certString.substring(PEM_BEGIN_CERTIFICATE.length(),
					certString.indexOf(PEM_END_CERTIFICATE));
			try {
				// certData is reassigned to the decoded DER, so a failure after decoding logs
				// those bytes, while a failure inside decode logs the original input.
				certData = Base64Util.decode(temp.getBytes());

				ByteArrayInputStream bais = new ByteArrayInputStream(certData);
				// Parsing goes through the InputStream overload, which asks for a fixed provider
				// name, while the DER branch below uses INISAFECore.getProviderName().
				cert = loadCertificate(bais);
			} catch (IOException e) {
				INISAFECore
						.CoreLogger(
								INISAFECore.ERROR,
								"바이너리 인증서 값을 Base64 인코딩 중 오류가 발생했습니다. certData=["
										+ Hex.dumpHex(certData) + "]");
				LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
				// Only IOException is caught here, and it is rethrown as a new IOException that
				// carries the cause as text rather than as a chained cause.
				throw new IOException("IOException : " + e);
			}
		} else {
			// !PEM 에서 이진데이터이면.
			try {
				byte[] rawCert = certData;
				ByteArrayInputStream bais = new ByteArrayInputStream(rawCert);
				// Input without the PEM marker is treated as raw DER and parsed directly with the
				// provider named by INISAFECore.getProviderName().
				CertificateFactory certFactory = CertificateFactory
						.getInstance("X.509", INISAFECore.getProviderName());
				cert = (X509Certificate) certFactory.generateCertificate(bais);
			} catch (Exception e) {
				INISAFECore.CoreLogger(INISAFECore.ERROR,
						"X509형식의 인증서로 변환 중 오류가 발생했습니다. certData=["
								+ Hex.dumpHex(certData) + "]");
				LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
				// Any failure, including an unknown provider or malformed DER, is wrapped in a
				// plain Exception whose cause is the original.
				throw new Exception(e);
			}
		}// end if

		return cert;
	}// end loadCertificate(byte[] certData)

	/**
	 * 파일이름으로 인증서 객체를 만든다.
	 * 
	 * @param certPath
	 * @return
	 * @throws Exception
	 */
	public static X509Certificate loadCertificateFromFile(String certPath)
			throws Exception {
		X509Certificate x509 = null;
		FileInputStream fis = null;

		// A null path is rejected up front with a plain Exception instead of reaching
		// FileInputStream.
		if (certPath == null) {
			throw new Exception("certPath is null");
		} // end if

		try {
			fis = new FileInputStream(certPath);
			x509 = loadCertificate(fis);
		} catch (FileNotFoundException e) {
			// A missing file is logged together with its path. Every failure, including a parse
			// error, leaves the method as a plain Exception wrapping the cause.
			INISAFECore.CoreLogger(INISAFECore.ERROR,
					"인증서 파일이 존재하지 않습니다.certPath=[" + certPath + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new Exception(e);
		} catch (Exception e) {
			INISAFECore.CoreLogger(INISAFECore.ERROR,
					"X509형식의 인증서로 변환 중 오류가 발생했습니다. ");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new Exception(e);
		} finally {
			// The stream is closed on both success and failure, and an error from close is ignored
			// so that it cannot replace the result or the first exception.
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException ignore) {
				}
			}
		} // end try-catch

		return x509;
	}// end loadCertificateFromFile(String path)

	/**
	 * 인증서 객체를 이진형식의 InputStream으로부터 만든다.
	 * 
	 * @param inStream
	 * @return
	 * @throws Exception
	 */
	public static X509Certificate loadCertificate(InputStream inStream)
			throws Exception {
		CertificateFactory certFactory = null;
		X509Certificate cert = null;

		try {
			// The provider name is fixed here rather than read from INISAFECore, so that provider
			// must be registered with the JCA or NoSuchProviderException follows.
			certFactory = CertificateFactory.getInstance("X.509", "Lordara");
			cert = (X509Certificate) certFactory.generateCertificate(inStream);
		} catch (CertificateException e) {
			INISAFECore.CoreLogger(INISAFECore.ERROR,
					"X509형식의 인증서로 변환 중 오류가 발생했습니다");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			// Both handlers rethrow a fresh exception of the same type with the cause only as
			// text, so the original stack trace survives only in the log.
			throw new CertificateException("CertificateException : "
					+ e.toString());
		} catch (NoSuchProviderException e) {
			INISAFECore.CoreLogger(INISAFECore.ERROR,
					"provider를 찾을 수 없습니다. (provider: Lordara)");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new NoSuchProviderException("NoSuchProviderException : "
					+ e.toString());
		}// end try-catch

		return cert;
	}// end loadCertificate(InputStream inStream)

	/**
	 * 인증서 CRL 만듬 확인용 함수
	 * 
	 * @param fis
	 * @return
	 * @throws Exception
	 */
	public static X509CRL loadCertCRL(FileInputStream fis) throws Exception {
		CertificateFactory certFactory = null;
		X509CRLImpl crl = null;

		try {
			certFactory = CertificateFactory.getInstance("X.509", "Lordara");
			// The result is cast to the provider's X509CRLImpl, so the factory must come from that
			// provider for the cast to hold.
			crl = (X509CRLImpl) certFactory.generateCRL(fis);
		} catch (CertificateException e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new CertificateException("CertificateException : " + e);
		} catch (NoSuchProviderException e) {
			INISAFECore.CoreLogger(INISAFECore.ERROR,
					"provider를 찾을 수 없습니다. (provider: Lordara)");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new NoSuchProviderException("NoSuchProviderException : " + e);
		} catch (CRLException e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new CRLException("CRLException : " + e);
		}

		return crl;
	}// end loadCertCRL(FileInputStream fis)

	/**
	 * URL func. 로 cert객체획득
	 * 
	 * @param urlStr
	 * @return
	 * @throws MalformedURLException
	 * @throws IOException
	 */
	public static X509Certificate loadCertFromURL(String urlStr)
			throws MalformedURLException, IOException {
		INISAFECore.CoreLogger(INISAFECore.DEBUG, "urlStr: " + urlStr);
		URL url = null;
		// Failures while building the URL or opening the stream propagate directly as
		// MalformedURLException or IOException; only the read step below is wrapped.
		url = new URL(urlStr);

		URLConnection uc = null;
		uc = url.openConnection();
		InputStream in = null;
		in = uc.getInputStream();

		byte[] certB = null;
		try {
			// The whole response body is read into memory. The stream is closed here and again in
			// finally, and any error from the second close is ignored.
			certB = in.readAllBytes();
			in.close();
		} catch (Exception e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			// A read failure becomes an IOException with no message or cause, so the detail exists
			// only in the log.
			throw new IOException();
		} finally {
			try {
				if (in != null) {
					in.close();
				}// end if
			} catch (Exception ignore) {
			}// end try-catch
		}// end try-catch

		try {
			// The body may be PEM or DER, because the byte[] overload detects the format. A parse
			// failure yields null rather than an exception, so callers must check for null.
			return loadCertificate(certB);
		} catch (Exception e) {
			INISAFECore.CoreLogger(INISAFECore.ERROR,
					"URL을 통해 인증서를 읽는 중 오류가 발생했습니다. urlStr=[" + urlStr
							+ "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			return null;
		}// end try-catch
	}// end loadCertFromURL(String urlStr)

	/**
	 * 인증서를 문자열로 변환한다.
	 * 
	 * @param cert
	 * @return
	 * @throws IOException
	 * @throws CertificateEncodingException
	 */
	public static String X509CertificateToStr(X509Certificate cert)
			throws IOException, CertificateEncodingException {
		byte[] asn1encoded = null;
		byte[] base64encoded = null;
		String certStr = null;

		// getEncoded gives the DER form. That form is Base64-encoded with the library's false flag
		// and turned into a String with the default charset.
		asn1encoded = cert.getEncoded();
		base64encoded = Base64Util.encode(asn1encoded, false);
		certStr = new String(base64encoded);
		return certStr;
	}// end X509CertificateToStr(X509Certificate cert)

	/**
	 * 인증서를 Pem 형식으로 변환한다.
	 * 
	 * @param cert
	 * @return
	 * @throws IOException
	 * @throws CertificateEncodingException
	 */
	public static String X509CertificateToPem(X509Certificate cert)
			throws IOException, CertificateEncodingException {
		String body = X509CertificateToStr(cert);
		// An empty body is treated as an encoding failure, so a PEM block holding only the two
		// markers is never produced.
		if (body == null || body.equals("")) {
			throw new CertificateEncodingException(
					"인증서 변환(PEM) 중에 오류가 발생했습니다.");
		}// end if

		// The markers and the body are joined with single newlines. For example, a body "MIIB..."
		// gives the begin marker, a newline, MIIB..., a newline and the end marker.
		return PEM_BEGIN_CERTIFICATE + "\n" + body + "\n" + PEM_END_CERTIFICATE;
	}// end X509CertificateToPem(X509Certificate cert)

	/**
	 * PEM type의 인증서를 바이너리타입으로 변경한다.
	 * 
	 * @param pemCert
	 * @return
	 */
	public static String binraryCert(String pemCert) throws Exception {
		// Despite the name, nothing is decoded here. The result is the Base64 text between the
		// markers, including any line breaks around it, and input without both markers comes back
		// unchanged.
		String PEM_BEGIN_STR = "-----BEGIN CERTIFICATE-----";
		String PEM_END_STR = "-----END CERTIFICATE-----";
		String rawCert = null;

		try {
			INISAFECore.CoreLogger(INISAFECore.DEBUG, "pemCert: " + pemCert);
			if (pemCert.indexOf(PEM_BEGIN_STR) > -1
					&& pemCert.indexOf(PEM_END_STR) > -1) {
				// The cut starts at a fixed offset equal to the begin marker's length, so the
				// begin marker is expected at position 0.
				rawCert = pemCert.substring(PEM_BEGIN_STR.length(), pemCert
						.indexOf(PEM_END_STR));
			} else {
				rawCert = pemCert;
			}// end if
			return rawCert;
		} catch (Exception e) {
			INISAFECore
					.CoreLogger(INISAFECore.ERROR,
							"Pem type인증서를 바이너리로 바꾸는중 에러가 발생하였습니다.");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new Exception(
					"an error occurred during converting the PEM certificate into binary format.");
		}// end try-catch
	}// end binraryCert(String pemCert)

	/**
	 * 인증서 검증. (CA인증서 verify메서드가 아니다. 사용자가 입력한 인증서를 CA인증서를 이용하여 검증한다는 의미이다.)
	 * 
	 * @param cacert
	 * @param cert
	 * @return
	 * @throws Exception
	 */
	public static boolean verifyCert(X509Certificate cacert, X509Certificate cert)
			throws Exception {
		boolean result = false;

		try {
			// The digest name is the part of the signature algorithm name before "with". For
			// example, SHA256withRSA gives SHA256, and a name without "with" falls back to SHA1.
			String sigAlg = cert.getSigAlgName();
			int pos = sigAlg.indexOf("with");
			if (pos >= 0) {
				sigAlg = sigAlg.substring(0, pos);
			} else {
				sigAlg = "SHA1";
			}// end if

			// The signature over cert's TBS bytes is checked with the CA's public key. A mismatch
			// returns false, while any exception is logged with both subject DNs and rethrown
			// wrapped.
			result = new INISignature().doVerify(cacert.getPublicKey(), cert
					.getTBSCertificate(), cert.getSignature(), sigAlg);
		} catch (Exception e) {
			INISAFECore.CoreLogger(INISAFECore.ERROR,
					"CA인증서로 입력받은 인증서를 검증하는 중 오류가 발생했습니다.");
			INISAFECore.CoreLogger(INISAFECore.ERROR, "CA인증서 정보=["
					+ cacert.getSubjectDN().toString() + "]");
			INISAFECore.CoreLogger(INISAFECore.ERROR,
					"검증받을 인증서 정보=[" + cert.getSubjectDN().toString() + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new Exception(e);
		}// end try-catch

		return result;
	}// end verifyCert(X509Certificate cacert, X509Certificate cert)

	/**
	 * 입력된 서버 인증서를 검증한다.
	 * 
	 * @param cert
	 * @param dir
	 * @return
	 * @throws Exception
	 */
	public static boolean verifyServerCert(X509Certificate cert, String dir)
			throws Exception {
		File caCert = null;
		String certfilename = "";
		Date notBefore = null;
		Date notAfter = null;
		Date current = null;
		X509Certificate x509CACert = null;

		try {
			// The issuer DN is cast to the library's Name type to get its DER encoding, so the
			// certificate must come from a provider whose getIssuerDN returns that type. Otherwise
			// the ClassCastException is wrapped and rethrown below.
			byte[] issuerDn = ((Name) cert.getIssuerDN()).getEncoded();
			byte[] cacertname = new INIMessageDigest().doDigest(issuerDn, "MD5");

			// The CA file name comes from the MD5 of the encoded issuer DN. Digest bytes 3, 2, 1
			// and 0 are dumped in that reversed order, lowercased, and given the suffix .0 under
			// dir/CACert.
			int i = 3;
			while (i >= 0) {
				certfilename += Hex.dumpHex(cacertname[i]);
				i--;
			}
			certfilename = certfilename.toLowerCase();
			// 발급자 DN 해시로 CA 인증서 파일 경로를 만든다.
			caCert = new File(dir + File.separatorChar + "CACert"
					+ File.separatorChar + certfilename + ".0");
			// Only readability is checked at this point. The file is parsed later, and only for a
			// certificate inside its validity period.
			if (!caCert.canRead()) {
				INISAFECore.CoreLogger(INISAFECore.ERROR, "filePath: " + dir
						+ File.separatorChar + "CACert" + File.separatorChar
						+ certfilename + ".0");
				INISAFECore.CoreLogger(INISAFECore.ERROR,
						"인증서 파일을 읽을 수 없습니다.");
				throw new Exception(
						"["
								+ dir
								+ "] the file does not exist or cannot read it. ");
			}
		} catch (Exception e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new Exception(e);
		}

		current = new Date(System.currentTimeMillis());
		notBefore = cert.getNotBefore();
		notAfter = cert.getNotAfter();

		// Both bounds are strict, so a notBefore or notAfter equal to the current time counts as
		// not valid. That case returns false without loading the CA file.
		if (notBefore.before(current) && notAfter.after(current)) {
			INISAFECore.CoreLogger(INISAFECore.DEBUG, "유효한 인증서 입니다.");
			x509CACert = loadCertificateFromFile(caCert.getPath());
			String sigAlg = cert.getSigAlgName();
			int pos = sigAlg.indexOf("with");
			if (pos >= 0)
				sigAlg = sigAlg.substring(0, pos);
			else
				sigAlg = "SHA1";

			// The digest name follows the same rule as in verifyCert. Exceptions from loading the
			// CA file or verifying propagate unwrapped, unlike those from the file lookup above.
			boolean vSign = new INISignature().doVerify(x509CACert.getPublicKey(),
					cert.getTBSCertificate(), cert.getSignature(), sigAlg);
			if (vSign)
				return true;
			return false;
		}
		INISAFECore.CoreLogger(INISAFECore.DEBUG,
				"만료된 인증서 이거나 유효하지 않은 인증서 입니다.");
		return false;
	}// end verifyServerCert(X509Certificate cert, String dir)

	/**
	 * 인증서의 정책(Certificate Policy, OID : 2.5.29.32)을 가져온다.
	 * 
	 * @param x509
	 * @return
	 * @throws Exception
	 */
	public static String getCertificatePolicy(X509Certificate x509)
			throws Exception {
		byte[] dpBytes = null;
		CertificatePolicies cp = null;
		ASN1OID[] asn1oid = null;
		PolicyInfo pi = null;

		// The raw extension value stored under the policy OID is passed to CertificatePolicies. A
		// certificate without that extension gives null here.
		dpBytes = x509.getExtensionValue(CERTIFICATE_POLICY_OID);
		cp = new CertificatePolicies(dpBytes);

		asn1oid = cp.getPolicyIDs();

		int k = asn1oid.length;
		// Each iteration overwrites pi, so the returned ID belongs to the policy of the last OID
		// from getPolicyIDs, not the first. With no policies, pi stays null and the exception
		// below follows.
		for (int i = 0; i < k; i++) {
			pi = cp.getPolicy(asn1oid[i]);
		}// end for i

		if (pi == null) {
			INISAFECore.CoreLogger(INISAFECore.ERROR,
					"인증서 정책(policy)을 가져오는 중 오류가 발생했습니다.");
			throw new Exception(
					"an error occurred during loading a certificate policy.");
		}// end if

		return pi.getPolicyID().get();
	}// end getCertificatePolicy(X509Certificate x509)

	/**
	 * VR/CRL/OCSP Client등을 통한 유효성검사를 수행한다.
	 * 
	 * @param cert
	 * @param CPVPropertiesFile
	 * @param CPVPolicy
	 * @return
	 * @throws INICoreException
	 */
	public static boolean validate(X509Certificate cert,
			String CPVPropertiesFile, String CPVPolicy) throws INICoreException {
		CPVWrapper wrapper = null;
		CertPathValidateResult result = null;

		try {
			// The three file-based overloads share one pattern. CPVWrapper.getInstance receives
			// the properties file and policy, validation counts as passed when a non-null result
			// comes back, and any exception is logged and wrapped in INICoreException.
			wrapper = CPVWrapper.getInstance(CPVPropertiesFile, CPVPolicy);
			result = wrapper.validate(cert);

			// A null result maps to false rather than to an exception. This overload alone also
			// prints the stack trace to standard error before logging.
			return (result != null) ? true : false;
		} catch (Exception e) {
			e.printStackTrace();
			INISAFECore.CoreLogger(INISAFECore.ERROR,
					" CertPathValidator Exception : cert path validation is fail.");
			INISAFECore.CoreLogger(INISAFECore.ERROR, "Cert: [" + cert
					+ "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException(e);
		}// end try-catch
	}// end validate(X509Certificate cert, String CPVPropertiesFile, String
		// CPVPolicy)

	/**
	 * VR/CRL/OCSP Client등을 통한 유효성검사를 수행한다.
	 * 
	 * @param cert
	 * @param CPVPropertiesFile
	 * @param CPVPolicy
	 * @param hsmsle
	 * @return
	 * @throws INICoreException
	 */
	public static boolean validate(X509Certificate cert,
			String CPVPropertiesFile, String CPVPolicy, String hsmsle)
			throws INICoreException {
		CPVWrapper wrapper = null;
		CertPathValidateResult result = null;

		try {
			wrapper = CPVWrapper.getInstance(CPVPropertiesFile, CPVPolicy);
			// hsmsle is passed to CPVWrapper unchanged; its meaning is decided there.
			result = wrapper.validate(cert, hsmsle);

			return (result != null) ? true : false;
		} catch (Exception e) {
			INISAFECore.CoreLogger(INISAFECore.ERROR,
					" CertPathValidator Exception : cert path validation is fail. ");
			INISAFECore.CoreLogger(INISAFECore.ERROR, "Cert: [" + cert
					+ "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException(e);
		}// end try-catch
	}// end validate(X509Certificate cert, String CPVPropertiesFile, String
		// CPVPolicy, String hsmsle)

	/**
	 * VR/CRL/OCSP Client등을 통한 유효성검사를 수행한다.
	 * 
	 * @param cert
	 * @param CPVPropertiesFile
	 * @param CPVPolicy
	 * @param hsmsle
	 * @param paccel
	 * @return
	 * @throws INICoreException
	 */
	public static boolean validate(X509Certificate cert,
			String CPVPropertiesFile, String CPVPolicy, String hsmsle,
			INISAFEPaccelClient paccel) throws INICoreException {
		CPVWrapper wrapper = null;
		CertPathValidateResult result = null;

		try {
			wrapper = CPVWrapper.getInstance(CPVPropertiesFile, CPVPolicy);
			// The paccel client is passed to CPVWrapper.validate alongside hsmsle.
			result = wrapper.validate(cert, hsmsle, paccel);

			return (result != null) ? true : false;
		} catch (Exception e) {
			INISAFECore.CoreLogger(INISAFECore.ERROR,
					" CertPathValidator Exception : cert path validation is fail. ");
			INISAFECore.CoreLogger(INISAFECore.ERROR, "Cert: [" + cert
					+ "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException(e);
		}// end try-catch
	}// end validate(X509Certificate cert, String CPVPropertiesFile, String
		// CPVPolicy, String hsmsle, INISAFEPaccelClient paccel)

	/**
	 * VR/CRL/OCSP Client등을 통한 유효성검사를 수행한다.
	 * 
	 * @param cert
	 * @param pro
	 * @param category
	 * @return
	 * @throws INICoreException
	 */
	public static boolean validate(X509Certificate cert, Properties pro,
			String category) throws INICoreException {
		boolean result = false;
		CPVWrapper wrapper = null;
		CertPathValidateResult validateResult = null;

		String trustAnchor = "Not Exists.";
		String targetPublicKey = "Not Exists.";
		String policyTree = "Not Exists.";

		try {
			// The Properties overloads build a new CPVWrapper from the given properties and
			// category on each call, instead of using getInstance.
			wrapper = new CPVWrapper(pro, category);
			validateResult = wrapper.validate(cert);

			// The trust anchor, public key and policy tree are each optional in the result. A
			// missing one is logged as "Not Exists." rather than being left out of the log.
			if (validateResult.getTrustAnchorCert() != null) {
				trustAnchor = validateResult.getTrustAnchorCert().toString();
			}// end if

			if (validateResult.getPublicKey() != null) {
				// The public key's encoding is logged as a dump built by Hex.prettyDump with the
				// arguments 48 and a space.
				targetPublicKey = Hex.prettyDump(validateResult.getPublicKey()
						.getEncoded(), 48, ' ');
			}// end if

			if (validateResult.getPolicyTree() != null) {
				policyTree = validateResult.getPolicyTree().toString();
			}// end if

			INISAFECore.CoreLogger(INISAFECore.INFO, "Trust Anchor : "
					+ trustAnchor);
			INISAFECore.CoreLogger(INISAFECore.INFO,
					"Target Certificate's Public Key : " + targetPublicKey);
			INISAFECore.CoreLogger(INISAFECore.INFO, "Valid Policy Tree : "
					+ policyTree);

			// Reaching this line means validate returned without throwing. A null validateResult
			// would already have thrown at the first getter and ended in the catch.
			result = true;
		} catch (Exception e) {
			INISAFECore.CoreLogger(INISAFECore.ERROR,
					" CertPathValidator Exception : cert path validation is fail. ");
			INISAFECore.CoreLogger(INISAFECore.ERROR, "Cert: [" + cert
					+ "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			// Unlike the file-based overloads, a failure here returns false instead of throwing,
			// even though INICoreException is declared.
			return false;
		}// end try-catch

		return result;
	}// end validate(X509Certificate cert, Properties pro, String category)

	/**
	 * VR/CRL/OCSP Client등을 통한 유효성검사를 수행한다.
	 * 
	 * @param cert
	 * @param pro
	 * @param category
	 * @param hsmsel
	 * @return
	 * @throws INICoreException
	 */
	public static boolean validate(X509Certificate cert, Properties pro,
			String category, String hsmsel) throws INICoreException {
		boolean result = false;
		CPVWrapper wrapper = null;
		CertPathValidateResult validateResult = null;

		String trustAnchor = "Not Exists.";
		String targetPublicKey = "Not Exists.";
		String policyTree = "Not Exists.";

		try {
			wrapper = new CPVWrapper(pro, category);
			// This overload follows the same flow as the two-argument Properties overload, with
			// hsmsel passed through to the wrapper.
			validateResult = wrapper.validate(cert, hsmsel);

			if (validateResult.getTrustAnchorCert() != null) {
				trustAnchor = validateResult.getTrustAnchorCert().toString();
			} // end if

			if (validateResult.getPublicKey() != null) {
				targetPublicKey = Hex.prettyDump(validateResult.getPublicKey()
						.getEncoded(), 48, ' ');
			} // end if

			if (validateResult.getPolicyTree() != null) {
				policyTree = validateResult.getPolicyTree().toString();
			} // end if

			INISAFECore.CoreLogger(INISAFECore.INFO, "Trust Anchor : "
					+ trustAnchor);
			INISAFECore.CoreLogger(INISAFECore.INFO,
					"Target Certificate's Public Key : " + targetPublicKey);
			INISAFECore.CoreLogger(INISAFECore.INFO, "Valid Policy Tree : "
					+ policyTree);

			result = true;
		} catch (Exception e) {
			INISAFECore.CoreLogger(INISAFECore.ERROR,
					" CertPathValidator Exception : cert path validation is fail. ");
			INISAFECore.CoreLogger(INISAFECore.ERROR, "Cert: [" + cert
					+ "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);

			return false;
		}// end try-catch

		return result;
	}// end validate(X509Certificate cert, Properties pro, String category,
		// String hsmsel)

	/**
	 * VR/CRL/OCSP Client등을 통한 유효성검사를 수행한다.
	 * 
	 * @param cert
	 * @param pro
	 * @param category
	 * @param hsmsel
	 * @param paccel
	 * @return
	 * @throws INICoreException
	 */
	public static boolean validate(X509Certificate cert, Properties pro,
			String category, String hsmsel, INISAFEPaccelClient paccel)
			throws INICoreException {
		boolean result = false;
		CPVWrapper wrapper = null;
		CertPathValidateResult validateResult = null;

		String trustAnchor = "Not Exists.";
		String targetPublicKey = "Not Exists.";
		String policyTree = "Not Exists.";

		try {
			wrapper = new CPVWrapper(pro, category);
			// This overload follows the same flow again, with both hsmsel and paccel passed
			// through to the wrapper.
			validateResult = wrapper.validate(cert, hsmsel, paccel);

			if (validateResult.getTrustAnchorCert() != null) {
				trustAnchor = validateResult.getTrustAnchorCert().toString();
			} // end if

			if (validateResult.getPublicKey() != null) {
				targetPublicKey = Hex.prettyDump(validateResult.getPublicKey()
						.getEncoded(), 48, ' ');
			} // end if

			if (validateResult.getPolicyTree() != null) {
				policyTree = validateResult.getPolicyTree().toString();
			} // end if

			INISAFECore.CoreLogger(INISAFECore.INFO, "Trust Anchor : "
					+ trustAnchor);
			INISAFECore.CoreLogger(INISAFECore.INFO,
					"Target Certificate's Public Key : " + targetPublicKey);
			INISAFECore.CoreLogger(INISAFECore.INFO, "Valid Policy Tree : "
					+ policyTree);

			result = true;
		} catch (Exception e) {
			INISAFECore.CoreLogger(INISAFECore.ERROR,
					" CertPathValidator Exception : cert path validation is fail. ");
			INISAFECore.CoreLogger(INISAFECore.ERROR, "Cert: [" + cert
					+ "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			return false;
		}// end try-catch

		return result;
	}// end validate(X509Certificate cert, Properties pro, String category,
		// String hsmsel, INISAFEPaccelClient paccel)

	/**
	 * 인증서의 유효성을 검사한다.
	 * 
	 * @param cscProvider
	 * @param cscProviders
	 * @param cscParams
	 * @param certPolicy
	 * @param x509
	 * @param clientInfo
	 * @param req_URI
	 * @param ocspgd_userID
	 * @return
	 * @throws INICoreException
	 */
	public static Hashtable checkCertStatus(String cscProvider,
			String[] cscProviders, String[] cscParams, String certPolicy,
			X509Certificate x509, String clientInfo, String req_URI,
			String ocspgd_userID) throws INICoreException {
		// Providers are tried in the order of cscProviders until one gives a definite answer.
		// RETURN_CODE is 000 on success and 500 with REDIRECT_URL for the OCSPGD registration
		// redirect. It is 939 for a suspended certificate, 938 for a revoked one, and 940 for
		// setup errors or when no provider can decide.
		Hashtable ht = new Hashtable();
		String cscParam = null;
		CertStatusManager csm = null;
		CertStatusManagerParameters param = null;
		boolean status = false;
		String errorMessage = null;
		HashMap amap = null;
		Exception ce = null;

		for (int i = 0; i < cscProviders.length; i++) {
			cscProvider = cscProviders[i];
			// Parameters pair with providers by index, and providers past the end of cscParams
			// reuse the last parameter. For example, with providers {CRL, VFSVR, OCSPGD} and
			// params {a, b}, OCSPGD gets b. cscParams therefore needs at least one entry whenever
			// cscProviders is non-empty.
			cscParam = (i < cscParams.length) ? cscParams[i]
					: cscParams[cscParams.length - 1];
			// csm and param are reset each round, so a provider that fails to start cannot leave
			// the previous provider's objects behind.
			csm = null;
			param = null;

			try {
				if (cscProvider.equals("CRL")) { // code
					// [CRL]
					CRLManager.setStoreManagerConfigPath(cscParam);

					// For CRL, cscParam is a store configuration path. It is handed to CRLManager
					// through a static call before the manager is created.
					param = new CRLCertStatusManagerParameters();

					csm = CertStatusManager.getInstance(cscProvider, param);
				} else if (cscProvider.equals("VFSVR")) { // code
					// [VFSVR]
					param = new VFSVRCertStatusManagerParameters(cscParam);

					csm = CertStatusManager.getInstance(cscProvider, param);
				} else if (cscProvider.equals("OCSPCD")) { // code
					// [OCSPCD]
					param = new CRLCertStatusManagerParameters();

					// OCSPCD reuses the CRL parameter type and does not use cscParam.
					csm = CertStatusManager.getInstance(cscProvider, param);
				} else if (cscProvider.equals("OPPRA")) { // code
					// [OPPRA]
					if (certPolicy == null || certPolicy.equals("")) {
						// 인증서 정책(Cert Policy)에 대한 정보가 존재하지 않을 경우...!!!
						INISAFECore
								.CoreLogger(INISAFECore.INFO,
										"OPPRA CertPolicy, 9. 해당 정책 설정에서 CertOIDs 옵션이 빠져있거나, OID.ini 파일 내용에 문제가 있습니다.");
						INISAFECore
								.CoreLogger(INISAFECore.INFO,
										"OPPRA CertPolicy, 9. OPPRA 기능을 사용하기 위해서는 반드시!!! CertOIDs 옵션을 추가해주시거나 OID.ini 파일 내용을 확인 후 올바르게 수정해주세요.");
						INISAFECore
								.CoreLogger(INISAFECore.INFO,
										"OPPRA CertPolicy, 9. [_shttp_client_cert_policy_text_]값을 가져오지 못해서 디폴트 값으로 처리됩니다.");
						INISAFECore
								.CoreLogger(INISAFECore.INFO,
										"OPPRA CertPolicy, 9. 디폴트로 처리되는 OID 대상은 아래와 같습니다.");
						INISAFECore
								.CoreLogger(
										INISAFECore.INFO,
										"OPPRA CertPolicy, 9. [1.2.410.200005.1.1.5], [1.2.410.200004.5.1.1.7], [1.2.410.200004.5.4.1.2], [1.2.410.200005.1.1.2], [1.2.410.200005.1.1.1], [1.2.410.200004.5.1.1.5], [1.2.410.200004.5.4.1.1], [1.2.410.200005.1.1.6.8]");
						INISAFECore
								.CoreLogger(
										INISAFECore.INFO,
										"OPPRA CertPolicy, 9. 제출하신 인증서의 oid값은 ["
												+ getCertOID(x509) + "]입니다.");

						// With no certPolicy, OPPRA still runs, through the getInstance overload
						// without a policy code, after the certificate's first policy OID has been
						// logged.
						param = new OPPRACertStatusManagerParameters(cscParam);

						csm = CertStatusManager.getInstance(cscProvider, param);
					} else {// if
						// The policy code is the two characters at index 1 and 2 of certPolicy, so
						// "x07..." gives "07". A value shorter than three characters throws here
						// and is reported through the catch below as 940.
						certPolicy = certPolicy.substring(1, 3);
						if (certPolicy == null || certPolicy.equals("")) {
							INISAFECore
									.CoreLogger(INISAFECore.ERROR,
											"OPPRA CertPolicy, 9. OID.ini 파일에서 인증서 정책 코드(Policy Code)가 설정되어 있지 않습니다. 정책 코드를 추가 후에 다시 진행해주세요.");
							ht.put("RETURN_CODE", "940");
							ht
									.put(
											"RETURN_MSG",
											"9. OID.ini 파일에서 인증서 정책 코드(Policy Code)가 설정되어 있지 않습니다. 정책 코드를 추가 후에 다시 진행해주세요.");
							return ht;
						}// end if
						INISAFECore.CoreLogger(INISAFECore.DEBUG,
								"OPPRA CertPolicy, 9. 제출하신 인증서는 ["
										+ certPolicy + "] 입니다.");

						param = new OPPRACertStatusManagerParameters(cscParam);

						// This getInstance overload takes the extracted policy code in addition to
						// the parameters.
						csm = CertStatusManager.getInstance(cscProvider,
								certPolicy, param);
					}
				} else if (cscProvider.equals("OCSPGD")) { // code
					// [OCSPGD]
					param = new OCSPGDCertStatusManagerParameters(cscParam);

					csm = CertStatusManager.getInstance(cscProvider, param);
				} else {// if
					INISAFECore
							.CoreLogger(INISAFECore.ERROR,
									"verifycert, 9. 인증서 상태 검증에 실패했습니다. ["
											+ cscProvider + "] 는 "
											+ "지원하지 않는 인증서 상태 검증 "
											+ "제공자 입니다.");
					// An unknown provider name is not skipped. It stops the whole check with 940
					// through the catch below, even if later providers could answer.
					INICoreException ice = new INICoreException();
					ice.setErrorCode("940");
					throw ice;
				}// end if

			} catch (Exception ex1) {
				INISAFECore.CoreLogger(INISAFECore.ERROR,
						"verifycert, 9. 인증서 상태 검증을 위한 CSC Provider 초기화에 실패했습니다. 상세 오류 : " + ex1.toString());
				LogUtil.writeStackTrace(INISAFECore.CoreLogger, ex1);
				// Any setup failure ends the check at once with 940 and the exception text, and
				// later providers are not tried.
				ht.put("RETURN_CODE", "940");
				ht
						.put(
								"RETURN_MSG",
								"9. 인증서 상태 검증을 위한 CSC Provider 초기화에 실패했습니다. 상세 오류 : "
										+ ex1.toString());
				return ht;
			}// end try-catch

			// Client info and the certificate are set on the manager before it is asked whether it
			// is usable and whether the certificate is valid.
			csm.setClientInfo(clientInfo, req_URI);
			csm.setCertificate(x509);

			// An unusable provider is passed over in favour of the next one. Only when it is the
			// last provider does the check fail with 940.
			if (csm.isUsable()) {
				try {
					status = csm.isValid();

					if (status) {
						INISAFECore.CoreLogger(INISAFECore.INFO,
								"verifycert, 9. " + cscProvider
										+ " 로 인증서 상태(유효성) 검증에 성공했습니다. "
										+ "유효한 인증서 입니다.");
						// SCS records which provider gave the positive answer. It stays in the
						// table for both the redirect result and the INFO result.
						ht.put("RETURN_CODE", "000");
						ht.put("SCS", cscProvider);

						// OCSP GD는 사용자 ID가 없으면 타행/타기관 인증서 등록 페이지로 Redirect 한다.
						if (cscProvider.equals("OCSPGD")
								&& param != null
								&& OCSPGDCertStatusManagerParameters.dbQuery
								&& OCSPGDCertStatusManagerParameters.certRegURL != null
								&& ocspgd_userID == null) {

							// The redirect needs all of these: provider OCSPGD, the dbQuery flag
							// on, certRegURL set, and no ocspgd_userID. dbQuery and certRegURL are
							// static fields of OCSPGDCertStatusManagerParameters, so they are
							// shared across calls rather than read from this call's param.
							INISAFECore
									.CoreLogger(INISAFECore.INFO,
											"verifycert, 9. "
													+ cscProvider
													+ " 에 의해 타행/타기관 인증서 등록 페이지로 이동합니다.(redirect)");

							// 500 overwrites the 000 written above, so callers see the redirect
							// code with SCS still present.
							ht.put("RETURN_CODE", "500");
							ht
									.put(
											"RETURN_MSG",
											"9. "
													+ cscProvider
													+ " 에 의해 타행/타기관 인증서 등록 페이지로 이동합니다.(redirect)");
							ht
									.put(
											"REDIRECT_URL",
											OCSPGDCertStatusManagerParameters.certRegURL);

							return ht;
						} else {
							// 인증서 상태 확인 완료 후, 사용자 추출 정보를 Hashtable 에 키값 'INFO'로 저장하여
							// 반환한다.
							amap = csm.getResultInfo();
							ht.put("RETURN_CODE", "000");
							ht.put("INFO", amap);

							return ht;
						}// end if
					} else {// if
						// A negative answer ends the loop in every case, so later providers are
						// never consulted once one provider has rejected the certificate.
						errorMessage = csm.getErrorMessage();

						if (errorMessage != null && !errorMessage.equals("")) {
							INISAFECore.CoreLogger(INISAFECore.ERROR,
									"verifycert, 9. " + errorMessage);
						}// end if (OPPRA gives a message with a revoked or held status too)
							// isInefficacy separates the suspended case (939) from revocation
							// (938). It is checked whether or not an error message was given.
							if (csm.isInefficacy()) {
								INISAFECore
										.CoreLogger(
												INISAFECore.INFO,
												"verifycert, 9. 인증서가 효력 정지되어 현재는 사용할 수 없습니다. 처리 Provider : "
														+ cscProvider);
								ht.put("RETURN_CODE", "939");
								ht
										.put(
												"RETURN_MSG",
												"verifycert, 9. 인증서가 효력 정지되어 현재는 사용할 수 없습니다. 처리 Provider : "
														+ cscProvider);
								return ht;
							}// end if

							INISAFECore
									.CoreLogger(INISAFECore.ERROR,
											"verifycert, 9. 인증서가 폐기 되어 더이상 사용할 수 없습니다. 처리 Provider : "
													+ cscProvider);
							ht.put("RETURN_CODE", "938");
							ht
									.put(
											"RETURN_MSG",
											"verifycert, 9. 인증서가 폐기 되어 더이상 사용할 수 없습니다. 처리 Provider : "
													+ cscProvider);

							return ht;
					}// end if

				} catch (UndeterminedCertStatusException ue1) {
					// An undetermined status moves on to the next provider, with the detail and
					// the cause logged. On the last provider it ends with 940 and no RETURN_MSG.
					if (i < cscProviders.length - 1) {
						INISAFECore
								.CoreLogger(
										INISAFECore.ERROR,
										"verifycert, 9. "
												+ cscProvider
												+ " 로 현재 인증서 상태 검증에 실패하여 다음 Provider 로 처리를 넘깁니다. "
												+ "요약 정보 : "
												+ ue1.getMessage());
						INISAFECore.CoreLogger(INISAFECore.ERROR,
								"verifycert, >> 상세 정보 : " + ue1.toString());

						ce = ue1.getCauseException();
						if (ce != null) {
							INISAFECore.CoreLogger(INISAFECore.ERROR,
									"verifycert, >> 원인 정보 : " + ce.toString());
						}// end if

					} else {// if
						INISAFECore.CoreLogger(INISAFECore.ERROR,
								"verifycert, 9. " + cscProvider
										+ " 로 현재 인증서 상태 검증에 실패 했습니다.");
						INISAFECore.CoreLogger(INISAFECore.ERROR,
								"verifycert, >> 상세 정보 : " + ue1.toString());

						ce = ue1.getCauseException();
						if (ce != null) {
							INISAFECore.CoreLogger(INISAFECore.ERROR,
									"verifycert, >> 원인 정보 : " + ce.toString());
						}// end if

						ht.put("RETURN_CODE", "940");

						return ht;
					}// end if

				} catch (Exception ex2) {
					// Any other exception from isValid ends the check at once with 940, even if
					// later providers remain.
					INISAFECore
							.CoreLogger(INISAFECore.ERROR,
									"verifycert, 9. "
											+ cscProvider
											+ " 로 현재 인증서 상태를 검증하는 도중 오류가 발생했습니다.");
					INISAFECore.CoreLogger(INISAFECore.ERROR,
							"verifycert, >> 상세 정보 : " + ex2);
					ht.put("RETURN_CODE", "940");
					ht
							.put(
									"RETURN_MSG",
									"verifycert, 9. "
											+ cscProvider
											+ " 로 현재 인증서 상태를 검증하는 도중 오류가 발생했습니다.");
					return ht;
				}// end try-catch
			} else {// No Usable CSC Provider.
				if (i < cscProviders.length - 1) {
					INISAFECore
							.CoreLogger(
									INISAFECore.INFO,
									"verifycert, 9. "
											+ cscProvider
											+ " 로는 현재 인증서 상태를 검증할 수 없어 다음 "
											+ "Provider 로 처리를 넘깁니다. 사유 : ("
											+ csm.getErrorMessage() + ")");
				} else {// if
					INISAFECore.CoreLogger(INISAFECore.ERROR,
							"verifycert, 9. " + cscProvider
									+ " 로는 현재 인증서 상태를 검증할 수 없습니다. "
									+ "사유 : (" + csm.getErrorMessage() + ")");
					INISAFECore
							.CoreLogger(
									INISAFECore.ERROR,
									"verifycert, 9. 현재 설정된 모든 Provider 로 상태를 검증할 수 없는 "
											+ "인증서이므로 오류로 처리합니다. 사유 : ("
											+ csm.getErrorMessage() + ")");
					ht.put("RETURN_CODE", "940");

					return ht;
				}// end if
			}// end if
		}// end for i

		// This line is reached only when cscProviders is empty, because every round on the last
		// provider returns. The table is then empty, with no RETURN_CODE.
		return ht;
	}// end checkCertStatus

	/**
	 * HSM 인증서인지 확인
	 * 
	 * @param cert
	 * @return
	 * @throws INICoreException
	 */
	public static boolean isHSMCert(X509Certificate cert)
			throws INICoreException {
		if (cert == null) {
			return false;
		} // end if

		X509Certificate x509i = cert;
		// With no extended key usage extension the answer is false rather than an error.
		byte[] ext = x509i.getExtensionValue("2.5.29.37");
		if (ext == null) {
			INISAFECore.CoreLogger(INISAFECore.INFO,
					"Extended key usage(2.5.29.37)값이 존재하지 않습니다.");
			return false;
		} // end if

		ExtKeyUsage keyus = null;
		try {
			keyus = new ExtKeyUsage(ext);
		} catch (Exception e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
		} // end try-catch

		// The certificate counts as an HSM certificate only when its extended key usage lists this
		// specific OID.
		if (keyus.isProperUsage("1.2.410.200004.10.1.2")) {
			return true;
		} else {
			return false;
		} // end if
	}// end isHSMCert(X509Certificate cert)

	/** 인증서의 OID 확인을 위한 필드 **/
	private ASN1OID oid = null;
	/**
	 * This field is static, so every instance and thread shares it. checkOID and the static
	 * getCertOID both write it, and the instance getCertOID returns whichever write came last.
	 */
	private static String useroid = null;

	/**
	 * 인증서의 OID체크
	 * 
	 * @param cert
	 * @param properties
	 * @return
	 * @throws INICoreException
	 * @throws Exception
	 */
	public boolean checkOID(X509Certificate cert, Properties properties)
			throws INICoreException, Exception {
		if (cert == null) {
			INISAFECore.CoreLogger(INISAFECore.ERROR,
					"인증서 값이 존재하지 않습니다.");
			throw new INICoreException("certificate does not exist.");
		}

		// A missing or empty policies extension is an error here, unlike getCertOID, which returns
		// null in that case.
		byte[] certPolicies = cert.getExtensionValue("2.5.29.32");

		if (certPolicies == null || certPolicies.length < 1) {
			INISAFECore.CoreLogger(INISAFECore.ERROR,
					"Certificate Policies(2.5.29.32)값이 존재하지 않습니다.");
			throw new INICoreException();
		}

		CertificatePolicies certpo = new CertificatePolicies(certPolicies);

		// Each policy OID is compared in turn against both the values and the keys of properties,
		// and the first match returns true. useroid ends as the last OID examined, which on a
		// match is the matching one.
		for (Enumeration enumeration = certpo.elements(); enumeration
				.hasMoreElements();) {
			PolicyInfo poin = (PolicyInfo) enumeration.nextElement();
			oid = poin.getPolicyID();
			String policy = oid.getName().trim();
			useroid = policy;
			if (properties.containsValue(policy))
				return true;
			if (properties.containsKey(policy))
				return true;
		}

		return false;
	}

	/**
	 * 마지막으로 확인한 인증서의 OID를 가져온다.
	 * 
	 * @return
	 */
	public String getCertOID() {
		// This reads the shared static field, so the value may come from another instance's or
		// another thread's call.
		return useroid;
	}

	/**
	 * 인증서의 첫 번째 정책 OID를 가져온다.
	 * 
	 * @param cert
	 * @return
	 */
	public static String getCertOID(X509Certificate cert) {
		// The result is null for a null certificate, a missing or empty extension, no policies, or
		// a parse error. The shared useroid is set to the first policy only on success.
		if (cert == null) {
			return null;
		}

		byte[] certPolicies = cert.getExtensionValue("2.5.29.32");

		if (certPolicies == null || certPolicies.length == 0) {
			return null;
		}

		try {
			CertificatePolicies certpo = new CertificatePolicies(certPolicies);

			Enumeration enumeration = certpo.elements();
			if (!enumeration.hasMoreElements()) {
				return null;
			}

			PolicyInfo poin = (PolicyInfo) enumeration.nextElement();
			ASN1OID oid = poin.getPolicyID();
			String policy = oid.getName().trim();
			useroid = policy;

			return policy;
		} catch (Exception e) {
			INISAFECore.CoreLogger(INISAFECore.ERROR,
					"인증서에서 OID값을 읽는 중 오류가 발생했습니다.");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);

			return null;
		}// end try-catch
	}// end getCertOID(X509Certificate cert)

	/**
	 * 인증서에서 OID들의 목록을 구한다.
	 * 
	 * @param cert
	 * @return
	 */
	public static String[] getCertOIDs(X509Certificate cert) {
		// Every policy OID is collected in extension order. The null and missing-extension cases
		// return null, but a parse error returns the OIDs read before it, which may be an empty
		// array.
		Vector buf = new Vector();

		if (cert == null) {
			return null;
		}

		byte[] certPolicies = cert.getExtensionValue("2.5.29.32");

		if (certPolicies == null || certPolicies.length == 0) {
			return null;
		}

		try {
			CertificatePolicies certpo = new CertificatePolicies(certPolicies);

			for (Enumeration enumeration = certpo.elements(); enumeration
					.hasMoreElements();) {
				PolicyInfo poin = (PolicyInfo) enumeration.nextElement();
				ASN1OID oid = poin.getPolicyID();
				// This local useroid shadows the static field, so this method never changes what
				// getCertOID() returns.
				String useroid = oid.getName().trim();

				buf.addElement(useroid);
			}
		} catch (Exception e) {
			INISAFECore.CoreLogger(INISAFECore.ERROR,
					"인증서에서 OID값을 읽는 중 오류가 발생했습니다.");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
		}// end try-catch

		return (String[]) buf.toArray(new String[0]);
	}// end getCertOIDs(X509Certificate cert)

	/** Identification VID 확인을 위한 필드 **/
	private VIDUserInfo uinfo = null;
	/**
	 * These fields are filled by checkVID and read by the getters below. They keep their values
	 * from earlier calls.
	 */
	private VID vid = null;
	private AlgorithmID hashAlgId = null;
	private String idn = null;
	private byte[] vidRandom = null;
	private byte[] twiceHash = null;
	private byte[] hashedData = null;

	// VID산출 관련소스 Start
	/**
	 * 주민등록번호와 랜덤값으로 인증서의 VID를 확인한다.
	 * 
	 * @param cert
	 * @param idnum
	 * @param random
	 * @return
	 * @throws INICoreException
	 * @throws Exception
	 */
	public boolean checkVID(X509Certificate cert, String idnum, byte[] random)
			throws INICoreException, Exception {
		if (cert == null || cert.equals("")) {
			INISAFECore.CoreLogger(INISAFECore.ERROR,
					"인증서 값이 존재하지 않습니다.");
			throw new INICoreException("certificate does not exist.");
		}

		if (idnum == null || idnum.equals("")) {
			INISAFECore.CoreLogger(INISAFECore.ERROR,
					"주민등록 번호값이 존재하지 않습니다.");
			throw new INICoreException(
					"the identification value for checking id does not exist.");
		}

		if (random == null || random.equals("")) {
			INISAFECore.CoreLogger(INISAFECore.ERROR,
					"본인확인용 랜덤값이 존재하지 않습니다.");
			throw new INICoreException(
					"a random value for checking id does not exist.");
		}

		boolean isOK = false;
		this.idn = idnum;
		// random arrives as Base64 text bytes and is decoded before use; idnum is kept as given.
		this.vidRandom = Base64Util.decode(random);

		// VID data is looked for in the SubjectAlternativeName extension. Without that extension
		// the method throws rather than returning false.
		byte[] subAltName = cert.getExtensionValue("2.5.29.17");

		if (subAltName == null) {
			INISAFECore
					.CoreLogger(INISAFECore.ERROR,
							"인증서 내에 SubjectAlternativeName(vid확인 용)값이 존재하지 않습니다.");
			throw new INICoreException(
					"SubjectAlternativeName for checking VID does not exist in the certificate.");
		}

		SubjectAltName san = new SubjectAltName(subAltName);
		GeneralName gn = null;
		AnotherName another = null;

		ASN1OID typeid = null;
		byte[] anotherValue = null;

		Enumeration en = san.elements();

		while (en.hasMoreElements()) {
			gn = (GeneralName) en.nextElement();
			// Only GeneralName entries of type 0 are examined, cast to AnotherName, and of those
			// only the ones whose OID matches. The first match is decoded and ends the loop.
			if (gn.getType() != 0)
				continue;

			another = (AnotherName) gn.getGeneralNameInterface();
			typeid = another.getOID();
			if (!typeid.equals("1.2.410.200004.10.1.1"))
				continue;

			anotherValue = another.getBytes();

			// 본인확인 정보를 IdentifyData 객체로 디코딩한다.
			IdentifyData idata = new IdentifyData();

			try {
				idata.decode(anotherValue);
			} catch (ASN1Exception e) {
				INISAFECore.CoreLogger(INISAFECore.ERROR,
						"ASN1 Decode exception occured");
				LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
				throw new INICoreException("ASN1 Decode exception occured");
			}// end try-catch

			// Each level of the decoded structure must be present. A missing user info, VID, hash
			// algorithm or hashed data stops the method with INICoreException rather than false.
			uinfo = idata.getUserInfo();

			if (uinfo == null) {
				throw new INICoreException("ASN1 Decode exception occured");
			}

			vid = uinfo.getVID();

			if (vid == null) {
				throw new INICoreException("ASN1 Decode exception occured");
			}

			hashAlgId = vid.getHashAlgorithmID();

			if (hashAlgId == null) {
				throw new INICoreException("ASN1 Decode exception occured");
			}

			hashedData = vid.getHashedData();

			if (hashedData == null) {
				throw new INICoreException("ASN1 Decode exception occured");
			}

			isOK = true;
			break;
		}

		// uinfo and vid are fields that may still hold values from an earlier call, so only isOK
		// shows that this certificate carried a matching entry.
		if (uinfo == null || vid == null) {
			throw new INICoreException(
					"an error occurred during the VID validation.");
		}

		if (!isOK) {
			INISAFECore
					.CoreLogger(INISAFECore.ERROR,
							"This Certificate is existed SubjectAlternativeName "
									+ "extension but not existed extension for verification of "
									+ " your identication");
			throw new INICoreException(
					"This Certificate is existed SubjectAlternativeName extension "
							+ "but not existed extension for verification of "
							+ " your identication");
		}

		// VID 검증 체킹 로직.
		DEREncoder enc = new DEREncoder();
		// A fresh VID is built from the supplied idnum and random, DER-encoded, and hashed twice
		// with the algorithm named in the certificate's VID. The result must equal the
		// certificate's hashed data byte for byte.
		VID v = new VID();

		v.setIDNAndRandom(this.idn, this.vidRandom);
		try {
			v.encode(enc);
		} catch (Exception e) {
			INISAFECore.CoreLogger(INISAFECore.ERROR,
					"ASN1 Encode exception occured");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException("ASN1 Encode exception occured");
		}

		byte[] bytes = enc.toByteArray();
		// The computed hash is kept in a field, so getTwiceHash can show it after a mismatch.
		this.twiceHash = hashTwice(bytes, getVIDHashAlgorithm());
		if (this.hashedData != null
				&& ArrayComparator.equals(this.hashedData, this.twiceHash)) {
			// VID생성 알고리즘에 의한 해쉬값과 인증서내의 VID값이 서로 일치함.
			return true;
		} else {
			// 일치하지 않는 경우
			return false;
		}

	}// end checkVID(X509Certificate cert, String idnum, byte[] random)

	/**
	 * VID 해시 알고리즘 이름을 가져온다.
	 * 
	 * @return
	 */
	public String getVIDHashAlgorithm() {
		// This throws NullPointerException until a checkVID call has decoded a VID, because
		// hashAlgId starts as null.
		return hashAlgId.getAlgName();
	}

	/**
	 * 주민등록번호를 가져온다.
	 * 
	 * @return
	 */
	public String getIDNumber() {
		return this.idn;
	}

	/**
	 * VID Random을 가져온다.
	 * 
	 * @return
	 */
	public byte[] getVIDRandom() {
		return this.vidRandom;
	}

	/**
	 * hashTwice
	 * 
	 * @return
	 */
	public byte[] getTwiceHash() {
		return this.twiceHash;
	}

	/**
	 * 인증서 내 VID 해시값을 가져온다.
	 * 
	 * @return
	 */
	public byte[] getVID() {
		return this.hashedData;
	}

	/**
	 * 주어진 데이터를 SHA1알고리즘기반으로 두번 중첩 해쉬한다.
	 * 
	 * @param data
	 * @return
	 * @throws NoSuchAlgorithmException
	 */
	private byte[] hashTwice(byte[] data) throws NoSuchAlgorithmException {
		byte[] firsthash = null;

		MessageDigest md = MessageDigest.getInstance("SHA1");

		md.update(data);

		firsthash = md.digest();

		// digest() resets the MessageDigest, so the second update hashes only the first digest,
		// and the result is SHA1(SHA1(data)).
		md.update(firsthash);

		return md.digest();
	}// end hashTwice(byte[] data)

	/**
	 * 주어진 데이터를 두번 중첩 해쉬한다.
	 * 
	 * @param data
	 * @param hashAlg
	 * @return
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchProviderException
	 */
	private byte[] hashTwice(byte[] data, String hashAlg)
			throws NoSuchAlgorithmException, NoSuchProviderException {
		byte[] firsthash = null;

		// The algorithm name comes from the certificate's VID and must be supported by this
		// provider. The result is H(H(data)), because digest() resets the digest between the two
		// rounds.
		MessageDigest md = MessageDigest.getInstance(hashAlg, "Lordara");

		md.update(data);

		firsthash = md.digest();

		md.update(firsthash);

		return md.digest();
	}// end hashTwice(byte[] data, String hashAlg)

	// VID산출 관련소스 End

	// KEYUSAGE의 이름을 뽑아낸다.
	/** 교차 OID 확인을 위한 필드 (호출한 스레드마다 따로 둔다) **/
	public static ThreadLocal<StringBuffer> sbufTxt = ThreadLocal.withInitial(StringBuffer::new);
	/**
	 * Each thread has its own buffers and flag, so concurrent callers do not mix results. The
	 * getters return only what getX509ExtensionInfo last stored on the same thread.
	 */
	public static ThreadLocal<StringBuffer> sbufOid = ThreadLocal.withInitial(StringBuffer::new);
	public static ThreadLocal<String> x509Extnull = ThreadLocal.withInitial(() -> "");

	/**
	 * 교차 EXT-KEY-USAGE OID체크 <br/>
	 * extKeyUsage 확장영역 정보를 추출한다. <br/>
	 * 
	 * @param cert
	 * @param map
	 * @throws Exception
	 */
	public static void getX509ExtensionInfo(X509Certificate cert, HashMap map)
			throws Exception {
		X509Certificate x509i = cert;
		byte[] x509Ext = x509i.getExtensionValue("2.5.29.37");
		// Fresh buffers are installed on each call, so a StringBuffer obtained from an earlier
		// call is neither reused nor cleared.
		sbufTxt.set(new StringBuffer());
		sbufOid.set(new StringBuffer());

		if (x509Ext == null) {
			// x509Extnull is null when the certificate has no extended key usage and "" otherwise,
			// so getx509ExtensionObj() tells the two cases apart.
			x509Extnull.set(null);
		} else {
			x509Extnull.set("");
			try {
				ExtKeyUsage keyus = null;
				keyus = new ExtKeyUsage(x509Ext);
				String[] extOids = (String[]) map.keySet()
						.toArray(new String[0]);

				// Each key of map is an OID tested against the extension, and a match appends the
				// map's text and the OID to the two buffers, comma-separated. For example, keys A
				// and B both present, with texts tA and tB, give "tA,tB" and "A,B", in the
				// HashMap's iteration order.
				for (int i = 0; i < extOids.length; i++) {
					if (keyus.isProperUsage(extOids[i])) {
						if (sbufTxt.get().length() > 0) {
							sbufTxt.get().append(',');
							sbufOid.get().append(',');
						}

						sbufTxt.get().append((String) map.get(extOids[i]));
						sbufOid.get().append(extOids[i]);
					}
				}
			} catch (Exception e) {
				INISAFECore
						.CoreLogger(INISAFECore.ERROR,
								"제출된 인증서에서  확장 키 용도(extKeyUsage)을 추출하는 도중 오류가 발생했습니다.");
				LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
				// On failure the buffers keep any entries appended before the error.
				throw new Exception(
						"an error occurred during extracting extKeyUsage from the user certificate."
								+ e.toString());
			}
		}
	}// end getX509ExtensionInfo(X509Certificate cert, HashMap map)

	/**
	 * 확장 키 용도(extKeyUsage)을 추출한다.
	 * 
	 * @return
	 */
	public static StringBuffer getKeyUsageText() {
		return sbufTxt.get();
	}// end getKeyUsageText()

	/**
	 * 확장 키 용도(extKeyUsage)의 OID를 추출한다.
	 * 
	 * @return
	 */
	public static StringBuffer getKeyUsageOID() {
		return sbufOid.get();
	}// end getKeyUsageOID()

	/**
	 * 확장 키 용도(extKeyUsage)에 대한 객체를 가져온다.
	 * 
	 * @return
	 */
	public static String getx509ExtensionObj() {
		return x509Extnull.get();
	}// end getx509ExtensionObj()

	/**
	 * 공개키를 간단한 타입으로 변환한다.
	 * 
	 * @param cert
	 * @return
	 */
	public static byte[] getSimplePublicKeyInfo(X509Certificate cert) {
		byte[] publicKey = cert.getPublicKey().getEncoded();
		PublicKeyInfo pkinfo = null;
		byte[] simPk = null;

		try {
			// The encoded public key info is parsed again by PublicKeyInfo to keep only the key
			// bytes. A parse error is logged and null is returned.
			pkinfo = new PublicKeyInfo(publicKey);
			simPk = pkinfo.getPublicKeyAsByteArray();
		} catch (Exception e) {
			INISAFECore.CoreLogger(INISAFECore.ERROR,
					"인증서에서 공개키 정보를 읽는 중 오류가 발생했습니다.(코스콤 포맷의 공개키 정보)");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
		}// end try-catch

		return simPk;
	}// end getSimplePublicKeyInfo(X509Certificate cert)

	/**
	 * 인증서의 SubjectDN 값을 가져온다.
	 * 
	 * @param cert
	 * @return
	 */
	public static String getSubjectDN(X509Certificate cert) {
		String dn = null;

		try {
			// Despite the name, only the first CN value of the subject is returned. Any failure,
			// such as no CN or a DN that is not the library's Name type, gives null without
			// logging.
			dn = ((Name) cert.getSubjectDN()).get("CN")[0];
		} catch (Exception e) {
		}

		return dn;
	}// end getSubjectDN(X509Certificate cert)

	/**
	 * 인증서의 Authority Key Identifier 값을 가져온다.
	 * 
	 * @param cert
	 * @return
	 */
	public static byte[] getAuthorityKeyIdentifierKeyID(X509Certificate cert) {
		byte[] keyID = null;

		try {
			// Any failure, including a certificate without this extension, returns null.
			keyID = new AuthorityKeyIdentifier(cert
					.getExtensionValue("2.5.29.35")).getKID();
			return keyID;
		} catch (Exception e) {
			return null;
		}// end try-catch
	}// end getAuthorityKeyIdentifierKeyID(X509Certificate cert)

	/**
	 * 인증서의 Subject Key Identifier 값을 가져온다.
	 * 
	 * @param cert
	 * @return
	 */
	public static byte[] getSubjectKeyIdentifierKeyID(X509Certificate cert) {
		byte[] keyID = null;

		try {
			// Any failure, including a certificate without this extension, returns null.
			keyID = new SubjectKeyIdentifier(cert
					.getExtensionValue("2.5.29.14")).getKID();
			return keyID;
		} catch (Exception e) {
			return null;
		}// end try-catch
	}// end getSubjectKeyIdentifierKeyID(X509Certificate cert)

	/**
	 * CRL Distribution Point를 가져온다.
	 * 
	 * @param cert
	 * @return
	 */
	public static String getCRLDistPoints(X509Certificate cert) {
		String dpStr = "";
		CRLDistPoints dPoints = null;
		DistPoint dPoint = null;
		GeneralNames gn = null;
		Enumeration enu = null;
		Enumeration enu2 = null;

		try {
			dPoints = new CRLDistPoints(cert.getExtensionValue("2.5.29.31"));

			if (dPoints == null || dPoints.equals("")) {
				return null;
			}

			// Each distribution point contributes the first name of its full name, overwriting
			// dpStr, so the result comes from the last point read. A point without a full name
			// stops the walk and keeps the previous value, and no names at all give "".
			for (enu = dPoints.elements(); enu.hasMoreElements();) {
				dPoint = (DistPoint) enu.nextElement();
				gn = dPoint.getFullName();

				if (gn == null) {
					break;
				}

				for (enu2 = gn.elements(); enu2.hasMoreElements();) {
					dpStr = ((GeneralName) enu2.nextElement()).toString();

					break;
				}
			}
		} catch (Exception e) {
			return null;
		}

		return dpStr;
	}// end getCRLDistPoints(X509Certificate cert)

	/**
	 * Authority Info Access를 가져온다.
	 * 
	 * @param cert
	 * @return
	 */
	public static String getAuthorityInfoAccess(X509Certificate cert) {
		String respURL = null;
		com.lordara.x509.X509CertImpl tempCert = null;
		String aiaOID = "1.3.6.1.5.5.7.1.1";
		String ocspOID = "1.3.6.1.5.5.7.48.1";

		try {
			// The certificate is parsed again into the library's X509CertImpl from its DER
			// encoding. An encoding or parse error prints a stack trace and returns null.
			tempCert = new com.lordara.x509.X509CertImpl(cert.getEncoded());
		} catch (CertificateEncodingException e1) {
			e1.printStackTrace();
			return null;
		} catch (CertificateException e1) {
			e1.printStackTrace();
			return null;
		}

		AuthorityInfoAccess aia1 = null;
		AccessDescription ad = null;
		GeneralName gn = null;
		Enumeration ae = null;

		if (tempCert.getExtensionValue(aiaOID) != null) {
			try {
				aia1 = new AuthorityInfoAccess(tempCert
						.getExtensionValue(aiaOID));
				ae = aia1.elements();
			} catch (ASN1Exception e1) {
				e1.printStackTrace();
				return null;
			}

			for (; ae.hasMoreElements();) {
				ad = (AccessDescription) ae.nextElement();

				// The first access description whose method is the OCSP OID supplies the result
				// through its GeneralName's toString. Without the AIA extension or without an OCSP
				// entry, the result is null.
				if (ad.getMethod().equals(ocspOID)) {
					gn = ad.getName();
					respURL = gn.toString();
					break;
				}// end if
			}
		}// end if

		return respURL;
	}// end getAuthorityInfoAccess(X509Certificate cert)

}// end x509CertificateInfo
