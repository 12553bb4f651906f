package com.lordara.core.x509;

import com.lordara.asn1.useful.GeneralName;
import com.lordara.asn1.useful.GeneralNames;
import com.lordara.core.INISAFECore;
import com.lordara.core.crypto.CryptoVerification;
import com.lordara.core.util.LdapURL;
import com.lordara.core.util.LogUtil;
import com.lordara.core.util.URLData;
import com.lordara.x509.extensions.CRLDistPoints;
import com.lordara.x509.extensions.DistPoint;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

public class X509CRLInfo extends CryptoVerification {

	private static String CRL_DISTRIBUTION_POINT_OID = "2.5.29.31"; // CRL
																	// DistributionPoint
																	// OID
	private static int LDAP_TIMELIMIT = 120000; // LDAP TimeLimit

	/**
	 * The first attribute whose ID starts with this prefix is taken as the CRL; for example,
	 * "certificateRevocationList;binary" matches.
	 */
	private static String CERT_PREFIX = "certificate";

	/**
	 * Get the X509CRLd byte from X509Certificate using distribution point in
	 * the extended feature of X509Certificate
	 * 
	 * @param x509
	 *            X509Certificate
	 * @return byte array
	 * @exception Exception
	 */
	public static byte[] getCRLByte(X509Certificate x509) throws Exception {
		// Only LDAP retrieval is attempted, using the name that getDistPoint picks.
		String distPoint = null;
		byte[] crlByte = null;

		distPoint = getDistPoint(x509);
		crlByte = getCRLByte(distPoint);

		return crlByte;
	}

	/**
	 * Get the X509CRL from X509Certificate using distribution point in the
	 * extended feature of X509Certificate
	 * 
	 * @param x509
	 *            X509Certificate
	 * @return X509CRL
	 * @exception Exception
	 */
	public static X509CRL getCRL(X509Certificate x509) throws Exception {
		String distPoint = null;
		byte[] crlByte = null;
		X509CRL x509Crl = null;

		distPoint = getDistPoint(x509);
		crlByte = getCRLByte(distPoint);
		x509Crl = parseCRL(crlByte);

		return x509Crl;
	}

	/**
	 * Convert certificate byte array to X509CRL
	 * 
	 * @param crlByte
	 *            byte array
	 * @return X509CRL
	 * @exception IllegalArgumentException
	 *                illegal byte array is received.
	 */
	public static X509CRL parseCRL(byte[] crlByte) throws IllegalArgumentException {

		ByteArrayInputStream bi = null;
		CertificateFactory cf = null;
		X509CRL x509Crl = null;

		try {
			bi = new ByteArrayInputStream(crlByte);
			// The provider named "Lordara" must be registered. Every failure here, including a
			// null crlByte, is logged and rethrown as IllegalArgumentException.
			cf = CertificateFactory.getInstance("X.509", "Lordara");
			x509Crl = (X509CRL) cf.generateCRL(bi);

		} catch (Exception e) {
			INISAFECore.CoreLogger(INISAFECore.ERROR, "CRL값이 올바르지 않습니다.");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new IllegalArgumentException(new StringBuffer("CRL byte is not correct: ").append(e.toString())
					.toString());
		}
		return x509Crl;
	}

	/**
	 * Get X509CRL byte from LDAP Server using distribution point in the
	 * extended feature of X509Certificate
	 * 
	 * @param dp
	 *            String
	 * @return byte[]
	 * @exception Exception
	 */
	public static byte[] getCRLByte(String dp) throws Exception {
		return getCRLByte(dp, LDAP_TIMELIMIT);
	}

	/**
	 * Get X509CRL byte from LDAP Server using distribution point in the
	 * extended feature of X509Certificate
	 * 
	 * @param dp
	 *            String
	 * @param timeLimit
	 *            int
	 * @return byte[]
	 * @exception Exception
	 */
	public static byte[] getCRLByte(String dp, int timeLimit) throws Exception {

		SearchControls constraints = null;

		constraints = new SearchControls();
		constraints.setTimeLimit(timeLimit); // LDAP Timeout 설정
		constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);

		return getCRLByte(dp, constraints);
	}

	/**
	 * Get X509CRL byte from LDAP Server using distribution point in the
	 * extended feature of X509Certificate
	 * 
	 * @param dp
	 *            String
	 * @param constraints
	 *            SearchControls
	 * @return byte[]
	 * @exception Exception
	 */
	public static byte[] getCRLByte(String dp, SearchControls constraints) throws Exception {

		URLData urlData = null;
		String providerURL = null;
		String dn = null;
		String baseDN = null;
		String filter = null;
		Hashtable env = null;
		DirContext ctx = null;
		NamingEnumeration ne = null;

		SearchResult sr = null;
		Attribute attr = null;
		Attributes attrs = null;
		String attrID = null;
		byte[] bytes = null;
		boolean findFlag = false;
		int findPos = 0;

		try {
			urlData = new URLData(dp);
			urlData.getProtocol();
			LdapURL ldapUrl = new LdapURL(urlData.toString());
			providerURL = urlData.getURL();

			// With a "?" the DN and filter come from the LDAP URL, and a DN containing "/" loses
			// its first character.
			if (ldapUrl.toString().indexOf("?") != -1) {
				baseDN = ldapUrl.getDN();
				if (baseDN.indexOf("/") != -1) {
					baseDN = baseDN.substring(1, baseDN.length());
				}
				filter = ldapUrl.getFilter();
			} else {
				dn = urlData.getRelativeFile();

				// The filter is the text before the first comma; for example, "cn=CRL1,o=x" gives
				// "cn=CRL1". With no comma findPos is -1, substring throws, and the catch below
				// turns this into IllegalArgumentException.
				findPos = dn.indexOf(",");
				filter = dn.substring(0, findPos); // attribute:value
				baseDN = dn.substring(findPos + 1); // BaseDN
				baseDN = dn;
			}
			// Any query part after the last "?" is removed from the base DN.
			int pos = baseDN.lastIndexOf("?");

			if (pos > -1)
				baseDN = baseDN.substring(0, pos);

			// When no filter is given, the default matches any entry of class top or
			// certificateRevocationList.
			if (filter == null)
				filter = "(|(objectclass=top)(objectclass=certificateRevocationList))";

		} catch (Exception e) {

			INISAFECore.CoreLogger(INISAFECore.ERROR, new StringBuffer(
					"CRL배포 지점으로부터 CRL을 읽어 오는 중 오류가 발생했습니다. ").append("dp=[").append(dp).append("]")
					.toString());
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);

			throw new IllegalArgumentException(e.getMessage());
		}

		try {
			env = new Hashtable();
			// Only the factory and URL are set, so no credentials are sent.
			env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
			env.put(Context.PROVIDER_URL, providerURL);

			ctx = new InitialDirContext(env);

			ne = ctx.search(baseDN, filter, constraints);

			// Only the first search result is examined.
			if (ne != null && ne.hasMore()) {
				sr = (SearchResult) ne.next();
				attrs = sr.getAttributes();

				// ne is reassigned here, so the finally block closes this attribute enumeration
				// rather than the search results.
				for (ne = attrs.getAll(); ne.hasMoreElements();) {
					attr = (Attribute) ne.next();
					attrID = attr.getID();

					if (attrID.startsWith(CERT_PREFIX)) {
						findFlag = true;
						break;
					}
				}
			}

			if (!findFlag) {
				INISAFECore.CoreLogger(INISAFECore.ERROR, new StringBuffer(
						"CRL Distribution Point not correct: [").append(dp).append("]").toString());
				throw new IllegalArgumentException(new StringBuffer("CRL Distribution Point not correct: [")
						.append(dp).append("]").toString());
			} else {
				// attr is still the matching attribute because the loop breaks on it. get()
				// returns its first value, and the cast assumes the value arrived as binary.
				bytes = (byte[]) attr.get();
			}
		} catch (Exception e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			// Every failure, including the not-found IllegalArgumentException, leaves wrapped in a
			// plain Exception.
			throw new Exception(e);
		} finally {
			// Close errors are ignored so they cannot replace the result or the original
			// exception.
			try {
				if (ctx != null)
					ctx.close();
			} catch (Exception ignore) {
			}
			try {
				if (ne != null)
					ne.close();
			} catch (Exception ignore) {
			}
		}
		return bytes;
	}

	/**
	 * Get distribution point value in the extended feature of X509Certificate
	 * 
	 * @param x509
	 *            X509Certificate
	 * @return String
	 * @exception Exception
	 */
	public static String getDistPoint(X509Certificate x509) throws Exception {

		byte[] dpBytes = null;
		CRLDistPoints dPoints = null;
		DistPoint dPoint = null;
		GeneralNames gn = null;
		Enumeration enu = null;
		Enumeration enu2 = null;
		String dpStr = null;

		dpBytes = x509.getExtensionValue(CRL_DISTRIBUTION_POINT_OID);
		dPoints = new CRLDistPoints(dpBytes);

		// The loop stops at the first point without a fullName. Later points overwrite dpStr, so
		// the first name of the last point read wins.
		for (enu = dPoints.elements(); enu.hasMoreElements();) {

			dPoint = (DistPoint) enu.nextElement();
			if ((gn = dPoint.getFullName()) == null)
				break;

			// 각 배포 지점의 첫 번째 이름만 사용
			enu2 = gn.elements();
			if (enu2.hasMoreElements())
				dpStr = ((GeneralName) enu2.nextElement()).toString();
		}

		if (dpStr == null) {
			INISAFECore.CoreLogger(INISAFECore.ERROR, "not found Distribution Point");
			throw new IllegalArgumentException("not found Distribution Point");
		}
		return dpStr;
	}

	/**
	 * CRL파일을 읽어서 X509CRL형식으로 변환한다.
	 *
	 * @param crlName
	 *            [in] crl파일명 (full path) crl : CRL파일
	 * @throws FileNotFoundException
	 * @throws IOException
	 * @throws Exception
	 * @return X509CRL 형식의 CRL파일
	 */
	public static X509CRL loadCRLfromFile(String crlName) throws FileNotFoundException, IOException, Exception {

		FileInputStream fis = null;
		CertificateFactory cf = null;
		X509CRL crl = null;

		try {
			File crlFile = new File(crlName);
			if (!crlFile.exists()) {
				INISAFECore.CoreLogger(INISAFECore.ERROR, new StringBuffer("CRLFileNotFound ").append(crlName)
						.toString());
				throw new FileNotFoundException(new StringBuffer("CRLFileNotFound ").append(crlName).toString());
			}

			try {
				fis = new FileInputStream(crlFile);
				cf = CertificateFactory.getInstance("X.509", "Lordara");
				crl = (X509CRL) cf.generateCRL(fis);
				// This closes on success; the finally block closes again and ignores any error
				// from that second close.
				fis.close();
			} catch (Exception exception) {
				if (exception instanceof IOException) {
					LogUtil.writeStackTrace(INISAFECore.CoreLogger, exception);
					throw new IOException(exception.toString());
				} else {
					LogUtil.writeStackTrace(INISAFECore.CoreLogger, exception);
					throw new Exception(exception.toString());
				}
			} finally {
				try {
					if (fis != null) {
						fis.close();
					}
				} catch (Exception e) {

				}
			}
		} catch (Exception e) {
			// Every failure, including the FileNotFoundException and IOException thrown above,
			// ends here and leaves as an Exception with no message or cause. The details exist
			// only in the log.
			INISAFECore.CoreLogger(INISAFECore.ERROR, new StringBuffer("CRL파일을 읽어서 X509CRL형식으로 ").append(
					"변환 중 오류가 발생했습니다. crl=[").append(crlName).append("]").toString());
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new Exception();
		}
		return crl;
	}

}
