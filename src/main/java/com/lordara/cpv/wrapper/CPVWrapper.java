package com.lordara.cpv.wrapper;

import com.lordara.asn1.useful.Name;
import com.lordara.core.INISAFECore;
import com.lordara.cpv.CertPathContext;
import com.lordara.cpv.CertPathValidateResult;
import com.lordara.cpv.CertPathValidator;
import com.lordara.cpv.builder.CertPathBuilder;
import com.lordara.cpv.builder.impl.DefaultCertPathBuilderParameters;
import com.lordara.cpv.crl.manager.CRLManager;
import com.lordara.cpv.manager.CertStatusManager;
import com.lordara.cpv.manager.TrustManager;
import com.lordara.cpv.manager.impl.CRLCertStatusManagerParameters;
import com.lordara.cpv.manager.impl.DefaultTrustManagerParameters;
import com.lordara.cpv.manager.impl.EnhancedCRLCertStatusManagerParameters;
import com.lordara.cpv.manager.impl.LdapTrustManagerParameters;
import com.lordara.cpv.manager.impl.OCSPGDCertStatusManager;
import com.lordara.cpv.manager.impl.OCSPGDCertStatusManagerParameters;
import com.lordara.cpv.manager.impl.OPPRACertStatusManager;
import com.lordara.cpv.manager.impl.OPPRACertStatusManagerParameters;
import com.lordara.cpv.manager.impl.VFSVRCertStatusManager;
import com.lordara.cpv.manager.impl.VFSVRCertStatusManagerParameters;
import com.lordara.cpv.util.CertUtil;
import com.lordara.cpv.util.PropertyUtil;
import com.lordara.paccel.INISAFEPaccelClient;
import com.lordara.x509.extensions.PolicyInfo;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Properties;

/**
 * CPV 설정(Properties)의 category 에 따라 TrustManager, CertStatusManager 와
 * 검증 파라미터를 만들고 인증서 경로를 검증한다.
 * <pre>
 * &lt;category&gt;.TrustCerts     = 신뢰하는 CA 인증서 파일 경로 (PEM/DER, '|' 로 구분)
 * &lt;category&gt;.TrustLDAP      = CA 인증서를 찾을 LDAP 서버 URL ('|' 로 구분, 있으면 TrustCerts 대신 사용)
 * &lt;category&gt;.CertStatus     = 상태 검증 : CRL, EnhancedCRL, OCSPGD, OPPRA, VFSVR (없으면 상태 검증 안 함)
 * &lt;category&gt;.CRLStoreConfig = CRL store 설정 파일 경로 (CRL, EnhancedCRL)
 * &lt;category&gt;.Policies       = 허용하는 인증서 정책 OID ('|' 로 구분). 없으면 모든 정책을 허용하고
 *                             explicit policy 를 요구하지 않는다.
 * </pre>
 * OCSPGD, OPPRA, VFSVR 은 같은 Properties 의 OCSPGD.*, OPPRA.*, VFSVR.* 값을 읽는다.
 */
public class CPVWrapper {

	public static final String TRUST_CERTS = "TrustCerts";
	public static final String TRUST_LDAP = "TrustLDAP";
	public static final String CERT_STATUS = "CertStatus";
	public static final String CRL_STORE_CONFIG = "CRLStoreConfig";
	public static final String POLICIES = "Policies";

	private Properties props;
	private String category;

	private TrustManager trustManager;
	private CertStatusManager certStatusManager;
	private String[] policies;

	public CPVWrapper(Properties props, String category) throws Exception {
		this.props = props;
		this.category = category;
		// Configuration errors, such as an unloadable trust certificate or an unknown CertStatus,
		// surface here at construction.
		reInit();
	}

	/**
	 * 설정 파일의 category 에 해당하는 CPVWrapper 를 반환한다. 설정 파일이 바뀌면 다시 읽는다.
	 */
	public static CPVWrapper getInstance(String configFilePath, String category) throws Exception {
		return CPVWrapperManager.getInstance().getCPVWrapper(configFilePath, category);
	}

	/**
	 * Properties 로부터 설정을 다시 읽는다.
	 */
	public synchronized void reInit() throws Exception {
		INISAFECore.CoreLogger(INISAFECore.DEBUG, "CPV 설정을 읽습니다. category : " + category);

		// When TrustLDAP is present, TrustCerts is not read at all.
		String[] ldapUrls = PropertyUtil.getStringArray(props, key(TRUST_LDAP), null);
		if(ldapUrls != null) {
			LdapTrustManagerParameters tmParams = new LdapTrustManagerParameters();
			for(int i=0; i<ldapUrls.length; i++) {
				tmParams.addServerUrl(ldapUrls[i].trim());
			}
			trustManager = TrustManager.getInstance("LDAP", tmParams);
		} else {
			DefaultTrustManagerParameters tmParams = new DefaultTrustManagerParameters();
			// Without TrustCerts the list is empty: no trust certificate is added and no error is
			// raised here.
			String[] files = PropertyUtil.getStringArray(props, key(TRUST_CERTS), new String[0]);
			for(int i=0; i<files.length; i++) {
				X509Certificate caCert = CertUtil.loadCertificate(files[i].trim());
				// One unloadable file aborts the whole reload before trustManager is replaced.
				if(caCert == null) {
					throw new Exception("Trusted certificate cannot be loaded : " + files[i]);
				}
				tmParams.addTrustCert(caCert);
			}
			trustManager = TrustManager.getInstance("Default", tmParams);
		}

		// The match is case-sensitive after trimming, and an empty value means no status checking.
		String status = PropertyUtil.getString(props, key(CERT_STATUS), "").trim();
		String crlStoreConfig = PropertyUtil.getString(props, key(CRL_STORE_CONFIG), null);
		if(status.length() == 0) {
			certStatusManager = null;
		} else if(status.equals("CRL")) {
			// This is a static call on CRLManager. Without CRLStoreConfig it is not made, and the
			// store path is left as it was.
			if(crlStoreConfig != null) CRLManager.setStoreManagerConfigPath(crlStoreConfig.trim());
			CRLCertStatusManagerParameters crlParams = new CRLCertStatusManagerParameters();
			crlParams.setVerifyCRL(true);
			// CRL issuers are looked up through the trust manager chosen above, so this must come
			// after that step.
			crlParams.setCrlIssuerManager(trustManager);
			certStatusManager = CertStatusManager.getInstance(status, crlParams);
		} else if(status.equals("EnhancedCRL")) {
			if(crlStoreConfig != null) CRLManager.setStoreManagerConfigPath(crlStoreConfig.trim());
			EnhancedCRLCertStatusManagerParameters crlParams = new EnhancedCRLCertStatusManagerParameters();
			crlParams.setVerifyCRL(true);
			crlParams.setCrlIssuerManager(trustManager);
			certStatusManager = CertStatusManager.getInstance(status, crlParams);
		} else if(status.equals("OCSPGD")) {
			// These managers take the whole Properties rather than category-prefixed keys, so
			// every category using the same type reads the same OCSPGD.*, OPPRA.* or VFSVR.*
			// values.
			certStatusManager = new CertStatusManager(
				new OCSPGDCertStatusManager(new OCSPGDCertStatusManagerParameters(null), props));
		} else if(status.equals("OPPRA")) {
			certStatusManager = new CertStatusManager(
				new OPPRACertStatusManager(new OPPRACertStatusManagerParameters(null), props));
		} else if(status.equals("VFSVR")) {
			certStatusManager = new CertStatusManager(
				new VFSVRCertStatusManager(new VFSVRCertStatusManagerParameters(null), props));
		} else {
			// 지원하지 않는 type 은 NoSuchAlgorithmException 이 된다.
			certStatusManager = CertStatusManager.getInstance(status, null);
		}

		// Stays null when absent; validate then uses anyPolicy and turns off explicit policy.
		policies = PropertyUtil.getStringArray(props, key(POLICIES), null);
	}

	public CertPathValidateResult validate(X509Certificate cert) throws Exception {
		return validate(cert, "0", null);
	}

	public CertPathValidateResult validate(X509Certificate cert, String hsm) throws Exception {
		return validate(cert, hsm, null);
	}

	/**
	 * 인증서에서 trust anchor 까지의 경로를 검증한다.
	 *
	 * @param cert 검증할 인증서
	 * @param hsm 서명 검증 방법 : "0" 소프트웨어, "1" HSM(nCipher), "2" INISAFE Paccel
	 * @param paccel hsm 이 "2" 일 때 사용할 Paccel client (null 이면 새 INISAFEPaccelClient)
	 */
	public synchronized CertPathValidateResult validate(X509Certificate cert, String hsm,
			INISAFEPaccelClient paccel) throws Exception {
		DefaultCertPathBuilderParameters params = new DefaultCertPathBuilderParameters();
		params.setCertChain(makeCertChain(cert));
		params.setTrustManager(trustManager);

		// With no status manager, status checking is turned off explicitly instead of leaving a
		// null checker.
		if(certStatusManager != null) {
			params.setCertStatusChecker(certStatusManager);
		} else {
			params.setCheckCertStatus(false);
		}

		// When policies are configured, the initial explicit policy is left at the builder's
		// default.
		if(policies != null) {
			for(int i=0; i<policies.length; i++) {
				params.addUserInitialPolicy(policies[i].trim());
			}
		} else {
			params.addUserInitialPolicy(PolicyInfo.anyPolicy);
			params.setInitialExplicitPolicy(false);
		}

		// A null hsm is treated as "0", software verification.
		params.setHSMUseable(hsm == null ? "0" : hsm);
		// A new Paccel client is made only for hsm "2" with none given. Otherwise the given value,
		// possibly null, is passed on.
		params.setPaccelInitial(paccel == null && "2".equals(hsm) ? new INISAFEPaccelClient() : paccel);

		CertPathContext context = CertPathBuilder.getInstance("Default").build(params);
		return new CertPathValidator(context).validate();
	}

	/**
	 * 인증서부터 TrustManager 로 발급자를 찾아 올라가며 체인을 만든다.
	 * 자체 서명된 인증서(trust anchor)는 체인에 넣지 않는다.
	 */
	private X509Certificate[] makeCertChain(X509Certificate cert) {
		ArrayList chain = new ArrayList();
		chain.add(cert);

		X509Certificate current = cert;
		// Example: for EE issued by Sub, issued by Root, the chain is [EE, Sub]. A self-issued
		// input gives a one-element chain.
		while(!isSelfIssued(current)) {
			X509Certificate issuer = trustManager.findIssuerCert(current);
			// The contains check stops issuer loops, and a self-issued issuer is the anchor, which
			// stays out of the chain.
			if(issuer == null || chain.contains(issuer) || isSelfIssued(issuer)) {
				break;
			}
			chain.add(issuer);
			current = issuer;
		}
		return (X509Certificate[])chain.toArray(new X509Certificate[0]);
	}

	private static boolean isSelfIssued(X509Certificate cert) {
		// Self-issued here means only that subject and issuer names are equal; no signature is
		// checked.
		return new Name(cert.getSubjectDN().getName()).equals(new Name(cert.getIssuerDN().getName()));
	}

	private String key(String name) {
		// For example, category "sign" and TrustCerts give "sign.TrustCerts".
		return category + "." + name;
	}
}
