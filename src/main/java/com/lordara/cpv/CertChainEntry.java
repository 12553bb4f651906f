/*
 * Validates one certificate of an X.509 certification path and carries the path's working state on
 * to the next certificate. The state covers permitted and excluded subtrees, the explicit-policy,
 * policy-mapping and inhibit-anyPolicy counters, the max path length, the working issuer name and
 * public key, and the leaf set of the valid policy tree. Each certificate gets one entry.
 * process(previous) first copies the previous entry's state, then checks signature, validity time,
 * revocation status, issuer name chaining, name constraints and certificate policies. prepare()
 * then updates the state from this certificate's extensions, and wrapUp() does the closing policy
 * steps. prepare and wrapUp read validPolicySet and workingPublicKey, which process fills, so
 * process must run first. Failures are thrown as PathValidateException or one of its subclasses.
 */
package com.lordara.cpv;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.GeneralName;
import com.lordara.asn1.useful.IssuerAndSerialNumber;
import com.lordara.asn1.useful.Name;
import com.lordara.asn1.useful.PublicKeyInfo;
import com.lordara.core.INISAFECore;
import com.lordara.cpv.exception.CertRevokedException;
import com.lordara.cpv.exception.CertSigVerifyFailException;
import com.lordara.cpv.exception.CertTimeVerifyFailException;
import com.lordara.cpv.exception.ExplicitPolicyRequiredException;
import com.lordara.cpv.exception.InvalidPolicyMappingException;
import com.lordara.cpv.exception.IssuerNotMatchedException;
import com.lordara.cpv.exception.KeyUsageViolateException;
import com.lordara.cpv.exception.MaxPathLengthLimitException;
import com.lordara.cpv.exception.NameConstraintsViolationException;
import com.lordara.cpv.exception.NotCACertificateException;
import com.lordara.cpv.exception.PathValidateException;
import com.lordara.cpv.exception.PublicKeyInfoFailException;
import com.lordara.cpv.exception.UndeterminedCertStatusException;
import com.lordara.cpv.manager.CertStatusManager;
import com.lordara.cpv.util.Debug;
import com.lordara.paccel.INISAFEPaccelClient;
import com.lordara.x509.X509CertImpl;
import com.lordara.x509.extensions.BasicConstraints;
import com.lordara.x509.extensions.CertificatePolicies;
import com.lordara.x509.extensions.GeneralSubTrees;
import com.lordara.x509.extensions.InhibitAnyPolicy;
import com.lordara.x509.extensions.KeyUsage;
import com.lordara.x509.extensions.NameConstraints;
import com.lordara.x509.extensions.PolicyConstraints;
import com.lordara.x509.extensions.PolicyInfo;
import com.lordara.x509.extensions.PolicyMappings;
import com.lordara.x509.extensions.PolicyQualifier;
import com.lordara.x509.extensions.SubjectAltName;

import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class CertChainEntry {

	/**
	 * Source of the run's options: HSM selection, whether to verify signatures and status, the
	 * status checker, the current time, the whole chain and the user initial policy set.
	 */
	private CertPathContext context;
	/**
	 * Leaf PolicyNodes of the valid policy tree at this certificate. Null stands for an empty
	 * tree, and an empty set is normalized to null before the explicit-policy checks.
	 */
	private HashSet validPolicySet;
	/**
	 * Inherited from the previous entry through setFromEntry. prepare narrows it by intersecting
	 * it with this certificate's permitted subtrees.
	 */
	private GeneralSubTrees permittedSubTrees;
	private GeneralSubTrees excludedSubTrees;
	/**
	 * Inherited counter. prepare decrements it for non-self-signed certificates and lowers it from
	 * policy constraints. Zero or less means a valid policy is required.
	 */
	private int explicitPolicy;
	private int inhibitAnyPolicy;
	/**
	 * Inherited counter. While it is above zero, prepare maps policies. At zero or less, prepare
	 * deletes nodes for mapped issuer policies instead.
	 */
	private int policyMapping;
	/**
	 * Remaining number of non-self-signed CA certificates allowed below this one. prepare
	 * decrements it and caps it with the basic constraints path length.
	 */
	private int maxPathLength;
	private AlgorithmID workingPublicKeyAlgorithm;
	/**
	 * Key that checks this certificate's signature in process. It comes from the issuer entry, and
	 * prepare or wrapUp replace it with this certificate's own key.
	 */
	private PublicKey workingPublicKey;
	private AlgorithmParameters workingPublicKeyParameters;
	/**
	 * Name that this certificate's issuer DN must equal. prepare sets it to this certificate's
	 * subject for the next entry.
	 */
	private Name workingIssuerName;
	private X509CertImpl cert;
	private int depth;
	private IssuerAndSerialNumber iasn;
	/**
	 * Set in process only when the parent policy set is non-null; it records whether the
	 * certificate policies extension is present.
	 */
	private boolean haveCertificatePolicy;
	
	/**
	 * Once a self-signed certificate's signature has been checked, later process calls on the same
	 * entry skip the check. The flag is public so callers can set or clear it, and setFromEntry
	 * does not copy it.
	 */
	public boolean certVerifyFlag = false;
	
	/**
	 * A non-null certificate is re-parsed from its encoding into X509CertImpl. A parse failure is
	 * only logged, which leaves cert null, and process then throws "Cert is null".
	 */
	public CertChainEntry(int depth, CertPathContext ctx, java.security.cert.X509Certificate cert) {
		this.depth = depth;
		this.context = ctx;
		
		
		if (cert != null && cert instanceof java.security.cert.X509Certificate) {
			try
			{
				this.cert = new X509CertImpl(cert.getEncoded());
			}
			catch (Exception e)
			{
				Debug.handleException(e);
			}
		}
		else if (cert != null && cert instanceof X509CertImpl)	{
			this.cert = (X509CertImpl)cert;
		}
		
		iasn = new IssuerAndSerialNumber();
		iasn.set(this.cert);
	}
	
	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		
		buf.append("PermittedSubtrees : \n");
		if(permittedSubTrees != null) {
			permittedSubTrees.toString(buf, 1);
		}
		
		buf.append("ExcludedSubtrees : \n");
		if (excludedSubTrees != null)
		{
			excludedSubTrees.toString(buf, 1);
		}
		
		buf.append("Explicit Policy : ");
		buf.append(explicitPolicy);
		buf.append("\n");
		
		buf.append("Policy Mapping : ");
		buf.append(policyMapping);
		buf.append("\n");
		
		buf.append("Inhibit Any-Policy : ");
		buf.append(inhibitAnyPolicy);
		buf.append("\n");
		
		buf.append("Max Path Length : ");
		buf.append(maxPathLength);
		buf.append("\n");
		
		buf.append("Valid Policy Nodes : \n");
		if(validPolicySet != null) {
			Iterator itr = validPolicySet.iterator();
			while (itr.hasNext()) {
				PolicyNode node = (PolicyNode) itr.next();
				buf.append(node.toString(1));
				buf.append("\n");
			}
		}
		
		buf.append("Working Issuer Name : ");
		if(workingIssuerName != null) {
			buf.append(workingIssuerName.toString(true));
		}
		buf.append("\n");
		
		buf.append("Working PublicKey : \n");
		if(workingPublicKey != null) {
			buf.append(com.lordara.core.wrapper.util.Hex.prettyDump(workingPublicKey.getEncoded()));
		}
		buf.append("\n");
		
		buf.append("Working PublicKey Algorithm : \n");
		if(workingPublicKeyAlgorithm != null) {
			buf.append(workingPublicKeyAlgorithm.toString());
		}
		buf.append("\n");
		
		buf.append("Working PublicKey Parameters : \n");
		if(workingPublicKeyParameters != null) {
			buf.append(workingPublicKeyParameters.toString());
		}
		buf.append("\n");
		
		buf.append("Current Certificate : \n");
		if(cert != null) {
			buf.append(cert.toString());
		}
		
		return buf.toString();
	}
	
	/**
	 * Copies references, not deep copies, so this entry and src share the subtree, name, key and
	 * parameter objects. The valid policy set is not copied; process builds its own from the
	 * parent's set.
	 */
	public void setFromEntry(CertChainEntry src) {
		setPermittedSubTrees(src.getPermittedSubTrees());
		
		setExcludedSubTrees(src.getExcludedSubTrees());
		
		setExplicitPolicy(src.getExplicitPolicy());
		
		setPolicyMapping(src.getPolicyMapping());
		
		setInhibitAnyPolicy(src.getInhibitAnyPolicy());
		
		setMaxPathLength(src.getMaxPathLength());
		
		setWorkingIssuerName(src.getWorkingIssuerName());
		
		setWorkingPublicKey(src.getWorkingPublicKey());
		
		setWorkingPublicKeyAlgorithm(src.getWorkingPublicKeyAlgorithm());
		
		setWorkingPublicKeyParameters(src.getWorkingPublicKeyParameters());
	}
	
	/**
	 * Runs a JCA signature check with the given algorithm and provider. Every caught exception is
	 * printed and turns into false, so callers treat a missing provider or a bad key the same as a
	 * wrong signature.
	 */
	public boolean verify(byte[] msg, byte[] sigdata, String alg, PublicKey pubkey, String provider){
		
		boolean result = false;
		
		Signature sig = null;
		try {
			sig = Signature.getInstance(alg, provider);
			sig.initVerify(pubkey);
			sig.update(msg);
			result = sig.verify(sigdata);
			
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchProviderException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (SignatureException e) {
			e.printStackTrace();
		}
		
		
		return result;
	}
	
	/**
	 * pnode is the entry of the certificate just above this one; its state must already hold the
	 * issuer's key, name, subtrees and counters.
	 */
	public void process(CertChainEntry pnode) throws PathValidateException {
		/* signature validation */
	
		setFromEntry(pnode);
		// Must follow setFromEntry, because every signature branch below uses the workingPublicKey
		// inherited from pnode.
		boolean verify = false;
		

		if(cert == null) throw new PathValidateException("Cert is null");

		try {
			INISAFECore.CoreLogger(INISAFECore.DEBUG, "현재 검증 하는 인증서 dn: "+cert.getSubjectDN().toString());
			
			// The context's HSM selection picks one of three modes. "1" uses verify() with a named
			// JCA provider, "2" uses the context's client object, and any other value uses the
			// certificate's own verify.
			if(context.getHSMSelecte().equals("1"))
			{
				INISAFECore.CoreLogger(INISAFECore.DEBUG,"인증서 검증 시 HSM(nCipher)을 사용합니다.");
								
				// A self-signed certificate is checked only once per entry, guarded by
				// certVerifyFlag. Any other certificate is checked on every call whenever
				// signature verification is enabled.
				if(cert.isSelfSigned() && context.isVerifyCertSign()) {
					if (!certVerifyFlag){
						INISAFECore.CoreLogger(INISAFECore.DEBUG, "최상위 인증서 서명 검증을 수행합니다.");
						
						verify = 
							verify(cert.getTBSCertificate(), cert.getSignature(), 
							cert.getSigAlgName(), workingPublicKey, "nCipherKM");
						
						
					    if( !verify ) {
					        INISAFECore.CoreLogger(INISAFECore.ERROR, "최상위 인증서 서명 검증 중 오류가 발생했습니다." );
					        throw new PathValidateException("an error occurred during the root certificate signature validation .");
					    }
						certVerifyFlag = true;
					}
				} else	if(context.isVerifyCertSign()){
					
					 verify = 
						 	verify(cert.getTBSCertificate(), cert.getSignature(), 
						 			cert.getSigAlgName(), workingPublicKey , "nCipherKM");	

				    if( !verify ) {
				        INISAFECore.CoreLogger(INISAFECore.ERROR,"인증서 서명 검증 중 오류가 발생했습니다. " +
				        		"Certificate SubjectDN=[" + cert.getSubjectDN().toString() + "]");
				        throw new PathValidateException(
				        		"an error occurred during the certificate signature validation. " +
					        	"Certificate SubjectDN=[" + cert.getSubjectDN().toString() + "]");
				        
				    }
				}
			}
			else if(context.getHSMSelecte().equals("2"))
			{
				INISAFECore.CoreLogger(INISAFECore.DEBUG,"인증서 검증 시 HSM(INISAFE Paccel)을 사용합니다.");
				
				INISAFEPaccelClient paccel = context.getPaccelInitial();
				
				if(cert.isSelfSigned() && context.isVerifyCertSign()) {
					if (!certVerifyFlag){
						INISAFECore.CoreLogger(INISAFECore.DEBUG, "최상위 인증서 서명 검증을 수행합니다.");
						
						// Only these two signature algorithm names are dispatched. For any other
						// name, verify stays false and the check below throws.
						if(cert.getSigAlgName().equalsIgnoreCase("SHA1withRSA"))
							verify = paccel.verify(1365245952, workingPublicKey, cert.getTBSCertificate(), cert.getSignature());
						else if(cert.getSigAlgName().equalsIgnoreCase("SHA256withRSA"))
							verify = paccel.verify(1382023168, workingPublicKey, cert.getTBSCertificate(), cert.getSignature());
						
					    if( !verify ) {
					        INISAFECore.CoreLogger(INISAFECore.ERROR, "최상위 인증서 서명 검증 중 오류가 발생했습니다." );
					        throw new PathValidateException("an error occurred during the root certificate signature validation .");
					    }
						certVerifyFlag = true;
					}
				} else	if(context.isVerifyCertSign()){
					
					if(cert.getSigAlgName().equalsIgnoreCase("SHA1withRSA"))
						verify = paccel.verify(1365245952, workingPublicKey, cert.getTBSCertificate(), cert.getSignature());
					else if(cert.getSigAlgName().equalsIgnoreCase("SHA256withRSA"))
						verify = paccel.verify(1382023168, workingPublicKey, cert.getTBSCertificate(), cert.getSignature());
					
				    if( !verify ) {
				        INISAFECore.CoreLogger(INISAFECore.ERROR,"인증서 서명 검증 중 오류가 발생했습니다. " +
				        		"Certificate SubjectDN=[" + cert.getSubjectDN().toString() + "]");
				        throw new PathValidateException(
				        		"an error occurred during the certificate signature validation. " +
					        	"Certificate SubjectDN=[" + cert.getSubjectDN().toString() + "]");
				        
				    }
				}
			}
			else
			{
				
				
				if(cert.isSelfSigned() && context.isVerifyCertSign()) {
					if (!certVerifyFlag){
						INISAFECore.CoreLogger(INISAFECore.DEBUG, "최상위 인증서 서명 검증을 수행합니다.");
						cert.verify(workingPublicKey);
						certVerifyFlag = true;
					}
				} else	if(context.isVerifyCertSign()){
					cert.verify(workingPublicKey);
				}
			}


		} catch (InvalidKeyException e) {
			Debug.handleException(e);
			throw new CertSigVerifyFailException(e);
		} catch (CertificateException e) {
			Debug.handleException(e);
			throw new CertSigVerifyFailException(e);					
		} catch (NoSuchAlgorithmException e) {
			Debug.handleException(e);
			throw new CertSigVerifyFailException(e);					
		} catch (NoSuchProviderException e) { 
			Debug.handleException(e);
			throw new CertSigVerifyFailException(e);					
		} catch (SignatureException e) {
			Debug.handleException(e);
			throw new CertSigVerifyFailException(e);					
		}
		
		
		/* validity validation */
		
		
		Date currentTime = null;
		// NTP 체크
		if(INISAFECore.NTPEnable())
		{
			// With NTP enabled, the time used is the system clock plus the reported offset. For
			// example, an offset of -3000 gives a time 3 s behind System.currentTimeMillis().
			long difftime = INISAFECore.getNTPnSysTimeDiff();			
			currentTime = new Date(System.currentTimeMillis() + difftime);
		}
		else
		{
			currentTime = context.getCurrentTime();
		}

		Date notBefore = cert.getNotBefore();
		Date notAfter = cert.getNotAfter();
			
		// before and after are strict, so a current time exactly equal to notBefore or notAfter
		// still passes.
		if(currentTime.before(notBefore))
		{
			throw new CertTimeVerifyFailException("Certificate is not valid yet.");
		}
	
		else if(currentTime.after(notAfter))
		{
			INISAFECore.CoreLogger(INISAFECore.DEBUG, "========================================");
			INISAFECore.CoreLogger(INISAFECore.DEBUG, "cert: "+cert);
			INISAFECore.CoreLogger(INISAFECore.DEBUG, "currentTime: "+currentTime);
			INISAFECore.CoreLogger(INISAFECore.DEBUG, "notAfter: "+notAfter);
			INISAFECore.CoreLogger(INISAFECore.DEBUG, "========================================");
			throw new CertTimeVerifyFailException("Certificate is expired.");
		}
	
		
		/* validity validation END */
		
		
		/* verify status */
		if(context.isCheckCertStatus()) {
			// The checker is shared through the context and is given this certificate before
			// isValid is asked.
			CertStatusManager checker = context.getCertStatusChecker();
			checker.setCertificate(cert);
			try {
				if(!checker.isValid()) {
					throw new CertRevokedException("Certificate is revoked.");
				}
			}
			catch (UndeterminedCertStatusException e) {
				Debug.handleException(e);
				if (!context.isIgnoreUndeterminedCertStatus()) {
					throw e;
				}
			}
			catch (Exception e) {
				// The CertRevokedException thrown inside the try lands in this catch and is
				// rethrown as it is. Any other failure becomes undetermined status, under the same
				// ignore rule as above.
				Debug.handleException(e);
				if (e instanceof CertRevokedException) {
					throw (PathValidateException)e;
				}
				if (!context.isIgnoreUndeterminedCertStatus()) {
					throw new UndeterminedCertStatusException(e);
				}
			}
		}
		
		/* verify status END */
		
		/* name chaining validation */
		if(context.isVerifyCertSign()) {

			// workingIssuerName is the previous certificate's subject, set by its prepare. The
			// check runs only when signature verification is enabled.
			if(!(workingIssuerName.equals(cert.getIssuerDN()))) {
				throw new IssuerNotMatchedException("Issuer not matched.");
			}
			
		}
		/* name chaining validation END */
		
		byte[] v = null;
		
		// A self-signed certificate whose depth differs from the chain length skips the name
		// constraints checks. Every other certificate goes through them.
		if(cert.isSelfSigned() && (depth != context.getCertChain().length)) {}
		else {
			/* name constraints validation */
			boolean subjectDNpermitted = false;
			boolean SANpermitted = false;
			Name subjectName = new Name(cert.getSubjectDN().getName());
			
			v = cert.getExtensionValue("2.5.29.17");
			SubjectAltName san = null;
			
			try {
				if(v != null) 
					san = new SubjectAltName(v);
			}
			catch(ASN1Exception e) {
				Debug.handleException(e);
				throw new PathValidateException(e);
			}
			
			// Both subtree lists must already be non-null from an earlier entry or initializer.
			// Null makes the check fail rather than pass.
			if(permittedSubTrees == null)
				throw new PathValidateException("permittedSubTrees is null");
			
			if(subjectName.isNullDN()) {
				subjectDNpermitted = true;
			}
			else {
				// A scope of -1 skips the subtree, and 0 or 1 marks the subject permitted. Any
				// other value rejects only when the types differ, and it ends the loop. A later
				// mismatch can therefore undo an earlier match. With an empty permitted list, a
				// non-null DN stays unpermitted.
				for(int i=0;i<permittedSubTrees.size();i++) {
					GeneralName permittedName = permittedSubTrees.getName(i);
					int scope = subjectName.constrains(permittedName.getGeneralNameInterface());
					if(scope == -1) continue;
					else if(scope == 0 || scope == 1) {
						subjectDNpermitted = true;
					}
					else {
						if(permittedName.getType() != subjectName.getType()) {
							subjectDNpermitted = false;
							break;
						}
					}
				}
			}
			// Each alternative name is judged on its own: null names and the four listed types
			// pass without lookup, and the rest follow the same scope rule as the subject. The
			// loop stops at the first name that fails, so SANpermitted reflects the last name
			// examined.
			if(san != null) {
				Enumeration sanNames = san.elements();
				while(sanNames.hasMoreElements()) {
					GeneralName subjectAltName = (GeneralName)sanNames.nextElement();
					
					if(subjectAltName.isNullName()) {
						SANpermitted = true;
						continue;
					}
					// altName의 이름이 아래 타입 중에 있으면 처리 안함. 
					if (subjectAltName.getType() == 8 || 
							subjectAltName.getType() == 3 || 
							subjectAltName.getType() == 5 || 
							subjectAltName.getType() == 0) {
						SANpermitted = true;
					}
					else {
						SANpermitted = false;
						for(int i=0;i<permittedSubTrees.size();i++) {
							GeneralName permittedName = permittedSubTrees.getName(i);
							int sanScope = subjectAltName.getGeneralNameInterface().constrains(permittedName.getGeneralNameInterface());
							
							if(sanScope == -1) continue;
							else if(sanScope == 0 || sanScope == 1) {
								SANpermitted = true;
							}
							else {
								if(permittedName.getType() != subjectAltName.getType()) {
									SANpermitted = false;
									break;
								}
							}
						}
						if(!SANpermitted) {
							break;
						}
					}
				}
			}
			else {
				// Without the SAN extension, only the subject DN decides.
				SANpermitted = true;
			}
						
			if(!subjectDNpermitted)
				throw new NameConstraintsViolationException("Subject Name violates name constraints. (Not exist in permitted names.)");
			if(!SANpermitted)
				throw new NameConstraintsViolationException("Subject Alternative Name violates name constraints. (Not exist in permitted names.)");
			
			if(excludedSubTrees == null)
				throw new PathValidateException("excludedSubTrees is null");
			
			// A subject DN scope of 0 or 1 against any excluded subtree rejects the certificate.
			// Otherwise every alternative name is tested against that same subtree.
			for(int i=0;i<excludedSubTrees.size();i++) {
				GeneralName excludedName = excludedSubTrees.getName(i);
				int scope = subjectName.constrains(excludedName.getGeneralNameInterface());
				
				if(scope == 0 || scope == 1) {
					throw new NameConstraintsViolationException("Subject Name violates name constraints. (Exist in excluded names.)");
				}
				else {
					if(san != null) {
						Enumeration sanNames = san.elements();
						while(sanNames.hasMoreElements()) {
							GeneralName subjectAltName = (GeneralName)sanNames.nextElement();
							int sanScope = subjectAltName.getGeneralNameInterface().constrains(excludedName.getGeneralNameInterface());
							
							if(sanScope == -1) continue;
							else if(sanScope == 0 || sanScope == 1) {
								throw new NameConstraintsViolationException("Subject Alternative Name violates name constraints. (Exist in excluded names.)");
							}
						}
					}
				}
			}
			
			/* name constraints validation END */
		}
		

		// 처음 valid_policy_tree초기화
			validPolicySet = new HashSet();
			// The new tree level is built from the parent's leaves. A null parent set means the
			// tree is already empty, and it stays null.
			HashSet parentPolicySet = pnode.getValidPolicySet();
			
			CertificatePolicies cps = null;
			
			if(parentPolicySet != null) {
				v = cert.getExtensionValue("2.5.29.32");
				try {
					if(v != null) {
						cps = new CertificatePolicies(v);
						haveCertificatePolicy = true;
					}
					else {
						haveCertificatePolicy = false;
					}
				}
				catch(ASN1Exception e) {
					// A policies extension that fails to parse is only logged. cps stays null, so
					// the tree becomes null.
					Debug.handleException(e);
				}
				
				if(cps == null) {
					validPolicySet = null;
				}
				else {				
					Enumeration policyInfos = cps.elements();
					while(policyInfos.hasMoreElements()) {
						PolicyInfo pi = (PolicyInfo)policyInfos.nextElement();
						// A specific policy adds a child under each parent that expects its OID.
						// anyPolicy expands over every parent's expected policies, but only while
						// the parent's inhibitAnyPolicy is above zero, or for a self-signed
						// certificate at a depth below the chain length.
						if(!pi.isAnyPolicy()) {
							setupNonAnyPolicyNode(parentPolicySet,pi,cps.isCritical());
						}
						else {
							if(!(pnode.getInhibitAnyPolicy() <= 0) || 
									(depth < context.getCertChain().length && cert.isSelfSigned())) {
								setupAnyPolicyNode(parentPolicySet,pi,cps.isCritical());
							}
						}
					}
				}
			}
			else {
				validPolicySet = null;
			}
			
			if(validPolicySet != null) {
				// Empty is normalized to null, so later code tests only for null.
				if(validPolicySet.size() <= 0)
					validPolicySet = null;
			}
			
			// explicitPolicy here is still the inherited value, since prepare adjusts it only
			// afterwards.
			if(explicitPolicy <= 0 && validPolicySet == null) {
				throw new ExplicitPolicyRequiredException("explicit_policy is required, but valid policy set is null.");
			}
			
	}
	
	/**
	 * Turns this certificate's extensions into working state for the next certificate. It throws
	 * unless basic constraints mark the certificate as a CA, and the certificate must have been
	 * processed first.
	 */
	public void prepare() throws PathValidateException {
		
		byte[] v = cert.getExtensionValue("2.5.29.33");
		PolicyMappings pms = null;
		try {
			if(v != null) {
				pms = new PolicyMappings(v);
			}
		} catch (ASN1Exception e) {
			// A mappings extension that fails to parse is printed and skipped, so no mapping takes
			// place.
			e.printStackTrace();
		}
		
		if(pms != null && validPolicySet != null) {
			Enumeration mappings = pms.elements();
			while(mappings.hasMoreElements()) {
				PolicyMappings.PolicyMapping pm = (PolicyMappings.PolicyMapping)mappings.nextElement();
				ASN1OID issuerDomainPolicy = pm.getIssuerPolicy();
				ASN1OID subjectDomainPolicy = pm.getSubjectPolicy();
				
				// Rejected before any node changes, so a bad mapping leaves the tree untouched.
				if(issuerDomainPolicy.equals(PolicyInfo.anyPolicy) || 
						subjectDomainPolicy.equals(PolicyInfo.anyPolicy)) {
					throw new InvalidPolicyMappingException("Any-policy is not allowed in policy mappings.");
				}
				// New children are collected apart and added after the loop, because adding to
				// validPolicySet while iterating it would break the iterator.
				HashSet newNodes = new HashSet();
				Iterator itr = validPolicySet.iterator();
				while(itr.hasNext()) {
					PolicyNode node = (PolicyNode)itr.next();
					// Example: with policyMapping 1, a node for policy A under the mapping A to B
					// swaps expected A for B. With policyMapping 0, that node is deleted instead.
					if(policyMapping > 0) {
						if(node.isPolicy(issuerDomainPolicy)) {
							if (node.getExpectedPolicies().containsKey(issuerDomainPolicy))
							{
								node.getExpectedPolicies().remove(issuerDomainPolicy);
							}
							node.addExpectedPolicy(subjectDomainPolicy);
						}
						else if(node.isPolicy(PolicyInfo.anyPolicy)) {
							if (node.getExpectedPolicies().containsKey(issuerDomainPolicy))
							{
								node.getExpectedPolicies().remove(issuerDomainPolicy);
							}
							
							PolicyNode newNode = new PolicyNode();
							PolicyInfo newPolicy = new PolicyInfo(issuerDomainPolicy);
							
							Enumeration qualifiers = node.getValidPolicy().elementsQualifiers();
							while(qualifiers.hasMoreElements()) {
								PolicyQualifier pq = (PolicyQualifier)qualifiers.nextElement();
								newPolicy.addQualifier(pq);
							}
							
							newNode.setCritical(node.isCritical());
							newNode.setValidPolicy(newPolicy);	
							node.addExpectedPolicy(subjectDomainPolicy);
							
							newNode.setParent(node);
							node.addChild(newNode);
							newNodes.add(newNode);
						}
					}
					else {
						if(node.isPolicy(issuerDomainPolicy)) {
							itr.remove();
						}
					}
				}
				validPolicySet.addAll(newNodes);
			}
		}
			
		/* policy mapping END */
		
		workingIssuerName = new Name(cert.getSubjectDN().getName());

		// When the new X.509 key has the same algorithm as the previous working key but no
		// parameters, it takes the previous key's parameters. Any failure, including a null
		// working key, becomes PublicKeyInfoFailException.
		if (cert.getPublicKey().getFormat().equals("X.509")) {
			
			try {
				PublicKeyInfo tKeyInfo = new PublicKeyInfo(cert.getPublicKey().getEncoded());
				
				if ((workingPublicKey.getAlgorithm().equals(tKeyInfo.getAlgorithm())) && (tKeyInfo.getAlgParameter() == null))
				{
					PublicKeyInfo prevKeyInfo = new PublicKeyInfo(workingPublicKey.getEncoded());
					tKeyInfo.setAlgParameter(prevKeyInfo.getAlgParameter());
				}
				workingPublicKey = tKeyInfo.getPublicKey();
			}
			catch (Exception e) {
				throw new PublicKeyInfoFailException("PublicKey(X.509 format) key fails. : " +
					e.getMessage());
			}
			
		} else workingPublicKey = cert.getPublicKey();


		v = cert.getExtensionValue("2.5.29.30");
		NameConstraints nc = null;
		
		try {
			if(v != null) 
				nc = new NameConstraints(v);
		}
		catch(ASN1Exception e) {
			Debug.handleException(e);
		}
		
		// An empty permitted list in the extension leaves the inherited permitted subtrees as they
		// are, rather than narrowing them to nothing.
		if(nc != null) {
			GeneralSubTrees newPermittedTree = nc.getPermittedSubTrees();
			GeneralSubTrees newExcludedTree = nc.getExcludedSubTrees();

			if(newPermittedTree.size() > 0) {
				permittedSubTrees = permittedSubTrees.intersect(newPermittedTree);
			}
			
			if(newExcludedTree.size() > 0) {
				excludedSubTrees.union(newExcludedTree);
			}			
		}
		/* name constraints END */
		
		if (!(cert.isSelfSigned())) {
			// Self-signed certificates do not consume the counters. Example: explicitPolicy 3
			// becomes 2 for a non-self-signed certificate.
			if (explicitPolicy > 0)	explicitPolicy--;
			if (policyMapping > 0) policyMapping--;
			if (inhibitAnyPolicy > 0) inhibitAnyPolicy--;
		}

		v = cert.getExtensionValue("2.5.29.36");
		PolicyConstraints pc = null;
		
		try {
			if(v != null) 
				pc = new PolicyConstraints(v);
		}
		catch(ASN1Exception e) {
			Debug.handleException(e);
		}
		
		if(pc != null) {
			int requireExplicitPolicy = pc.getRequireExplicitPolicy();
			// Constraint values can only lower the counters, and negative values are ignored.
			// Example: requireExplicitPolicy 0 with explicitPolicy 2 sets it to 0.
			if(requireExplicitPolicy >= 0) {
				if(requireExplicitPolicy < explicitPolicy) {
					explicitPolicy = requireExplicitPolicy;
				}
			}

			int inhibitPolicyMapping = pc.getInhibitPolicyMapping();
			
			if(inhibitPolicyMapping >= 0) {
				if(inhibitPolicyMapping < policyMapping) {
					policyMapping = inhibitPolicyMapping;
				}
			}
		}
		/* policy constraints END */
		
		v = cert.getExtensionValue("2.5.29.54");
		InhibitAnyPolicy ia = null;
		
		try {
			if(v != null) 
				ia = new InhibitAnyPolicy(v);
		}
		catch(ASN1Exception e) {
			Debug.handleException(e);
		}
		
		if(ia != null) {
			int skipCerts = ia.getSkipCerts();
			
			// Same rule as policy constraints: a non-negative skipCerts lowers inhibitAnyPolicy,
			// and it never raises it.
			if(skipCerts >= 0) {
				if(skipCerts < inhibitAnyPolicy) {
					inhibitAnyPolicy = skipCerts;
				}
			}
		}
		
		
		/* inhibit any-policy END */
			
		/* basic constraints */
		v = cert.getExtensionValue("2.5.29.19");
		BasicConstraints bc = null;
		
		try {
			if(v != null) 
				bc = new BasicConstraints(v);
		}
		catch(ASN1Exception e) {
			Debug.handleException(e);
		}
		
		if(bc != null) {
			// An extension that is missing or fails to parse leaves bc null, and the method then
			// ends with the exception below.
			if(!bc.isCA()) {
				throw new NotCACertificateException("Certificate is not a CA certificate : Not a CA certificate.");
			}
			/* basic constraints END */
		
			/* path length */
			if (!(cert.isSelfSigned())) {
				if (maxPathLength <= 0)
					throw new MaxPathLengthLimitException("Max path length is exceeded.");
				else
					maxPathLength--;
			}
			if(bc != null) {
				if(bc.getPathLen() < maxPathLength)
					maxPathLength = bc.getPathLen();
			}
			/* path length END */

			
			
			v = cert.getExtensionValue("2.5.29.15");
			KeyUsage ku = null;
			
			try {
				if(v != null) 
					ku = new KeyUsage(v);
			}
			catch(ASN1Exception e) {
				Debug.handleException(e);
			}
			
			// A missing or unparsable key usage extension is accepted. Only a present extension
			// must allow certificate signing.
			if(ku != null) {
				// keyCertSign bit
				if(!ku.isProperUsage(1024))
					throw new KeyUsageViolateException("Key usage is not correct : Key usage does not include keyCertSign bit.");
			}
			
			return;
		}
		throw new NotCACertificateException("Certificate is not a CA certificate : Basic Constraints extension not exist.");
		
	}

	/**
	 * Closes processing for the final certificate. It decrements explicitPolicy, forces it to 0
	 * when requireExplicitPolicy is 0, installs the final public key, intersects the tree with the
	 * user initial policy set and repeats the explicit-policy check.
	 */
	public void wrapUp () throws PathValidateException
	{
		if (!(cert.isSelfSigned())) {
			if (explicitPolicy > 0) explicitPolicy--;
		}

		byte[] v = cert.getExtensionValue("2.5.29.36");
		PolicyConstraints pc = null;
		
		try {
			if(v != null) 
				pc = new PolicyConstraints(v);
		}
		catch(ASN1Exception e) {
			Debug.handleException(e);
		}
		
		if(pc != null) {
			int requireExplicitPolicy = pc.getRequireExplicitPolicy();
			if (requireExplicitPolicy == 0)	{
					explicitPolicy = requireExplicitPolicy;
			}
		}

		// Same parameter inheritance rule as in prepare.
		if (cert.getPublicKey().getFormat().equals("X.509")) {
			
			try {
				PublicKeyInfo tKeyInfo = new PublicKeyInfo(cert.getPublicKey().getEncoded());
				
				if ((workingPublicKey.getAlgorithm().equals(tKeyInfo.getAlgorithm())) && (tKeyInfo.getAlgParameter() == null))
				{
					PublicKeyInfo prevKeyInfo = new PublicKeyInfo(workingPublicKey.getEncoded());
					tKeyInfo.setAlgParameter(prevKeyInfo.getAlgParameter());
				}
				workingPublicKey = tKeyInfo.getPublicKey();
			}
			catch (Exception e) {
				throw new PublicKeyInfoFailException("PublicKey(X.509 format) key fails. : " +
					e.getMessage());
			}
			
		} else workingPublicKey = cert.getPublicKey();

		HashSet intersection = null;
		
		HashMap userInitialPolicySet = context.getUserInitialPolicySet();
		
		// With no tree or no user policy set, the tree is left as it is.
		if(validPolicySet != null && userInitialPolicySet != null) {
			if(userInitialPolicySet.get(PolicyInfo.anyPolicy) != null) {
				intersection = (HashSet)validPolicySet.clone();
			}
			else {
				// Each leaf walks up to the root. Where a node's parent is anyPolicy, that node's
				// OID is recorded. The leaf is dropped when that node has a specific policy
				// missing from the user set.
				HashMap validPolicyNodeSet = new HashMap();
				java.util.Iterator itr = validPolicySet.iterator();
				while(itr.hasNext()) {
					PolicyNode leaf = (PolicyNode)itr.next();
					PolicyNode parent = leaf.getParent();
					PolicyNode child = leaf;
					
					while(parent != null) {
						if(parent.isPolicy(PolicyInfo.anyPolicy)) {
							validPolicyNodeSet.put(child.getValidPolicy().getPolicyID(), child);
							
							ASN1OID childValidPolicy = child.getValidPolicy().getPolicyID(); 
							
							if(!childValidPolicy.equals(PolicyInfo.anyPolicy)) {
								if(userInitialPolicySet.get(childValidPolicy) == null) {
									itr.remove();
									break;
								}
							}
						}
						child = parent;
						parent = parent.getParent();
						
					}
				}
				
				// User policies that were not recorded below an anyPolicy node; anyPolicy leaves
				// are expanded into these below.
				HashSet notIncludedUserPolicy = new HashSet();
				itr = userInitialPolicySet.keySet().iterator();
				while(itr.hasNext()) {
					ASN1OID userPolicy = (ASN1OID)itr.next();
					if(!validPolicyNodeSet.containsKey(userPolicy)) {
						notIncludedUserPolicy.add(userPolicy);
					}
				}
				HashSet newNodes = new HashSet();
				itr = validPolicySet.iterator();
				while(itr.hasNext()) {
					PolicyNode node = (PolicyNode)itr.next();
					// Each anyPolicy leaf is replaced by one node per missing user policy. Each
					// new node takes the leaf's qualifiers and criticality and hangs under the
					// leaf's parent, and then the leaf itself is removed.
					if(node.isPolicy(PolicyInfo.anyPolicy)) {
						if(userInitialPolicySet.get(PolicyInfo.anyPolicy) == null) {
							Iterator t_itr = notIncludedUserPolicy.iterator();
							while(t_itr.hasNext()) {
								ASN1OID userPolicy = (ASN1OID)t_itr.next();
								PolicyNode newNode = new PolicyNode();
								PolicyInfo newPolicy = new PolicyInfo(userPolicy);
								
								Enumeration qe = node.getValidPolicy().elementsQualifiers();
								while(qe.hasMoreElements()) {
									PolicyQualifier pq = (PolicyQualifier)qe.nextElement();
									newPolicy.addQualifier(pq);
								}
								newNode.setValidPolicy(newPolicy);
								newNode.setCritical(node.isCritical());
								newNode.addExpectedPolicy(userPolicy);
								newNode.setParent(node.getParent());
								
								node.getParent().addChild(newNode);
								newNodes.add(newNode);
							}
							itr.remove();
						}
					}
				}
				// Added after iteration for the same iterator reason as in prepare.
				validPolicySet.addAll(newNodes);
			}
		}
			
		/* Step g END */
		
		
		
		if(validPolicySet != null) {
			if(validPolicySet.size() <= 0)
				validPolicySet = null;
		}
		
		if(explicitPolicy <= 0 && validPolicySet == null) {
			throw new ExplicitPolicyRequiredException("explicit_policy is required, but valid policy set is null.");
		}
	}
	
	/**
	 * For every parent node and each of its expected OIDs, adds a child with that OID, the
	 * certificate's anyPolicy qualifiers and the extension's criticality. validPolicySet must be
	 * non-null, which process guarantees.
	 */
	private void setupAnyPolicyNode(HashSet parentPolicySet, PolicyInfo pi, boolean critical) {
		Iterator itr;
		
		itr = parentPolicySet.iterator();
		while(itr.hasNext()) {
			PolicyNode pnode = (PolicyNode)itr.next();
			HashMap expPol = pnode.getExpectedPolicies();
			Iterator expPolEn = expPol.keySet().iterator();
			while(expPolEn.hasNext()) {
				ASN1OID expoid = (ASN1OID)expPolEn.next();
				PolicyNode newNode = new PolicyNode();
				PolicyInfo newPolicy = new PolicyInfo(expoid);
				Enumeration qe = pi.elementsQualifiers();
				while(qe.hasMoreElements()) {
					PolicyQualifier pq = (PolicyQualifier)qe.nextElement();
					newPolicy.addQualifier(pq);
				}
				newNode.setValidPolicy(newPolicy);
				newNode.setCritical(critical);
				newNode.addExpectedPolicy(expoid);
				newNode.setParent(pnode);
				pnode.addChild(newNode);
				validPolicySet.add(newNode);
			}
		}
	}

	/**
	 * Adds one child under every parent node that expects this policy's OID. Parents that do not
	 * expect it get nothing.
	 */
	private void setupNonAnyPolicyNode(HashSet parentPolicySet, PolicyInfo pi, boolean critical) {
		Iterator itr;
		
		itr = parentPolicySet.iterator();
		while(itr.hasNext()) {
			PolicyNode pnode = (PolicyNode)itr.next();
			if(pnode.hasExpectedPolicy(pi.getPolicyID())) {
				PolicyNode newNode = new PolicyNode();
				PolicyInfo newPolicy = new PolicyInfo(pi.getPolicyID());
				Enumeration qe = pi.elementsQualifiers();
				while(qe.hasMoreElements()) {
					PolicyQualifier pq = (PolicyQualifier)qe.nextElement();
					newPolicy.addQualifier(pq);
				}
				newNode.setValidPolicy(newPolicy);
				newNode.setCritical(critical);
				newNode.addExpectedPolicy(pi.getPolicyID());
				newNode.setParent(pnode);
				pnode.addChild(newNode);
				validPolicySet.add(newNode);
			}
		}
	}

	protected X509Certificate getCert() {
		return cert;
	}

	/**
	 * Parse failures are swallowed, which leaves the previous certificate in place.
	 */
	protected void setCert(X509Certificate cert) {
		if (cert instanceof java.security.cert.X509Certificate) {
			try
			{
				this.cert = new X509CertImpl(cert.getEncoded());
			} catch (Exception e) {}
		}
		else if (cert instanceof X509CertImpl)
		{
			this.cert = (X509CertImpl)cert;
		}
	}

	protected GeneralSubTrees getExcludedSubTrees() {
		return excludedSubTrees;
	}

	protected void setExcludedSubTrees(GeneralSubTrees excludedSubTrees) {
		this.excludedSubTrees = excludedSubTrees;
	}

	protected int getExplicitPolicy() {
		return explicitPolicy;
	}

	protected void setExplicitPolicy(int explicitPolicy) {
		this.explicitPolicy = explicitPolicy;
	}

	protected int getInhibitAnyPolicy() {
		return inhibitAnyPolicy;
	}

	protected void setInhibitAnyPolicy(int inhibitAnyPolicy) {
		this.inhibitAnyPolicy = inhibitAnyPolicy;
	}

	protected int getMaxPathLength() {
		return maxPathLength;
	}

	protected void setMaxPathLength(int maxPathLength) {
		this.maxPathLength = maxPathLength;
	}

	protected GeneralSubTrees getPermittedSubTrees() {
		return permittedSubTrees;
	}

	protected void setPermittedSubTrees(GeneralSubTrees permittedSubTrees) {
		this.permittedSubTrees = permittedSubTrees;
	}

	protected int getPolicyMapping() {
		return policyMapping;
	}

	protected void setPolicyMapping(int policyMapping) {
		this.policyMapping = policyMapping;
	}

	protected HashSet getValidPolicySet() {
		return validPolicySet;
	}

	protected void setValidPolicySet(HashSet validPolicySet) {
		this.validPolicySet = validPolicySet;
	}
	/**
	 * Creates the set on first use, so a null set turns into a set of one node.
	 */
	protected void addValidPolicy(PolicyNode node) {
		if(this.validPolicySet == null) {
			this.validPolicySet = new HashSet();
		}
		this.validPolicySet.add(node);
	}
	protected Name getWorkingIssuerName() {
		return workingIssuerName;
	}

	protected void setWorkingIssuerName(Name workingIssuerName) {
		this.workingIssuerName = workingIssuerName;
	}

	protected PublicKey getWorkingPublicKey() {
		return workingPublicKey;
	}

	protected void setWorkingPublicKey(PublicKey workingPublicKey) {
		this.workingPublicKey = workingPublicKey;
	}

	protected AlgorithmID getWorkingPublicKeyAlgorithm() {
		return workingPublicKeyAlgorithm;
	}

	protected void setWorkingPublicKeyAlgorithm(AlgorithmID workingPublicKeyAlgorithm) {
		this.workingPublicKeyAlgorithm = workingPublicKeyAlgorithm;
	}

	protected AlgorithmParameters getWorkingPublicKeyParameters() {
		return workingPublicKeyParameters;
	}

	protected void setWorkingPublicKeyParameters(
			AlgorithmParameters workingPublicKeyParameters) {
		this.workingPublicKeyParameters = workingPublicKeyParameters;
	}

	protected CertPathContext getContext() {
		return context;
	}

	protected void setContext(CertPathContext context) {
		this.context = context;
	}

	protected int getDepth() {
		return depth;
	}

	protected void setDepth(int depth) {
		this.depth = depth;
	}

}
