/*
 * Checks that a CRL may be used to judge the revocation of one entity certificate. The constructor
 * fixes the CRL, an optional distribution point, the entity certificate and the trust manager;
 * verify() then reads only these fields. The distribution point checks run only when a DistPoint
 * was given, and the CRL's freshness, its issuer certificate, that issuer's key usage and the
 * signature are checked on every call. Every failure reaches the caller as a CRLVerifyException:
 * library exceptions are logged and wrapped, and this class's own exceptions pass through
 * unchanged.
 */
package com.lordara.cpv.crl;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.GeneralName;
import com.lordara.asn1.useful.GeneralNames;
import com.lordara.asn1.useful.Name;
import com.lordara.asn1.useful.PublicKeyInfo;
import com.lordara.asn1.useful.RDN;
import com.lordara.cpv.manager.TrustManager;
import com.lordara.cpv.util.Debug;
import com.lordara.x509.extensions.BasicConstraints;
import com.lordara.x509.extensions.DistPoint;
import com.lordara.x509.extensions.IssuingDistPoint;
import com.lordara.x509.extensions.KeyUsage;

import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;

/**
 * Verifies a CRL against its distribution point and the issuer's certificate.
 */
public class CRLVerifier {

	/**
	 * The CRL under check; its issuer name, extensions, next update time and signature are all
	 * read.
	 */
	private X509CRL crl;
	
	/**
	 * Finds the CRL issuer's certificate from the CRL, and then walks upward from certificate to
	 * certificate when key parameters must be borrowed.
	 */
	private TrustManager cRLIssuerManager; 
	
	/**
	 * Its issuer name is compared with the CRL issuer in the direct case, and its basic
	 * constraints are tested against the IDP scope flags.
	 */
	private X509Certificate entityCert;
	
	/**
	 * May be null, and then verify() skips every distribution point check.
	 */
	private DistPoint dp;
	
	/**
	 * <code>CRLVerifier</code> construct with CRL.
	 * 
	 * @param crl the X509CRL to verify
	 * @param dp
	 * @param entityCert target certificate whose CRL entry is validating now..  
	 * @param cRLIssuerManager
	 * @throws CRLVerifyException
	 */
	public CRLVerifier(X509CRL crl, DistPoint dp, 
												X509Certificate entityCert, TrustManager cRLIssuerManager) throws CRLVerifyException {
		// A null crl or dp is accepted here; a null crl later fails inside verify() and is wrapped
		// as a CRLVerifyException.
		this.crl = crl;
		this.dp = dp;
		this.cRLIssuerManager = cRLIssuerManager;		
		this.entityCert = entityCert;
		if (this.entityCert == null) {
			throw new CRLVerifyException("Entity's ceritificate required to verify CRL.");			
		}
		if (this.cRLIssuerManager == null) {
			throw new CRLVerifyException("CRL Issuer's ceritificate manager required to verify CRL.");			
		}		
	}


	/**
	 * Scope and name checks run before the freshness and signature checks, so a CRL for the wrong
	 * distribution point is rejected without a signature check.
	 */
	public void verify() throws CRLVerifyException {
		// verify CRLDP field and IssuingDistributionPoint extension
		if (dp != null){
			verfyCRLDP();
		}

		// verify X509CRL
		verfyCRL();
	}

	private void verfyCRL() throws CRLVerifyException {
		try {
			// If nextUpdate was yesterday, the result is before now and the CRL is rejected; a
			// nextUpdate later than now passes.
			if(crl.getNextUpdate().before(new Date())) throw new CRLVerifyException("This CRL is expired.");
			
			
			X509Certificate cRLIssuerCert = null;
			
			cRLIssuerCert = cRLIssuerManager.findIssuerCert(crl);

			if(cRLIssuerCert == null) throw new CRLVerifyException("CRL Issuer certiticate cannot be found.");

			// The X.509 key usage extension is enforced only when the issuer certificate carries
			// it; an issuer with no key usage passes this step.
			byte[] keyUsageValue = cRLIssuerCert.getExtensionValue( "2.5.29.15" );			
			if (keyUsageValue != null) {
				KeyUsage ku = new KeyUsage( keyUsageValue );
				// 512: cRLSign
				if (!ku.isProperUsage(512)){
					throw new CRLVerifyException("CRL issuer certificate's key usage is not correct : " +
							"Key usage does not include cRLSign bit.");
				}
			}
			
			// verifyCRL CRL signture
			try {
				crl.verify(cRLIssuerCert.getPublicKey());
			} catch (Exception e) {
				Debug.handleException(e);
				// Only a NullPointerException leads to the parameter fallback; any other
				// verification error is rejected at once below.
				if (e instanceof NullPointerException){
					// The issuer key may lack algorithm parameters; take them from an upper CA's key.
					PublicKeyInfo cRLIssuerKeyInfo = new PublicKeyInfo( cRLIssuerCert.getPublicKey().getEncoded() );
					
					// Walks up through the issuers; an ancestor is used only if its key is X.509
					// encoded, has the same algorithm and carries parameters, and ancestors
					// failing any of these are skipped.
					X509Certificate upperCACert = cRLIssuerManager.findIssuerCert( cRLIssuerCert );
					while (upperCACert != null){
						if (upperCACert.getPublicKey().getFormat().equals("X.509")){
							if (upperCACert.getPublicKey().getAlgorithm().equals( cRLIssuerCert.getPublicKey().getAlgorithm())){						
								PublicKeyInfo tKeyInfo = new PublicKeyInfo( upperCACert.getPublicKey().getEncoded() );
								if (tKeyInfo.getAlgParameter() != null) {
									cRLIssuerKeyInfo.setAlgParameter(tKeyInfo.getAlgParameter());
									try {
										crl.verify( cRLIssuerKeyInfo.getPublicKey() );
										return;	// verified
									} catch (Exception e1) {
										Debug.handleException(e1);
									}
									// Only the first ancestor with parameters gets one retry;
									// after a failed retry the search stops and the CRL is
									// rejected.
									break;
								}
							}							
						}//if
						upperCACert = cRLIssuerManager.findIssuerCert( upperCACert );
					}//while
					throw new CRLVerifyException("Failed to verify CRL's signature");
				}//if
				
				
				throw new CRLVerifyException("Failed to verify CRL's signature");
			}
		} catch (CRLVerifyException e) {
			// Rethrown as is so the specific message survives; the generic catch below would
			// otherwise wrap it again.
			throw e;
		} catch (Exception e) {
			Debug.handleException(e);
			throw new CRLVerifyException(e);
		}
	}

	/**
	 * Checks that the CRL's issuer and its IDP scope match the distribution point from which it
	 * was fetched. Any exception other than CRLVerifyException is wrapped.
	 */
	private void verfyCRLDP() throws CRLVerifyException {
		try {
			Name crlIssuerName = new Name(crl.getIssuerDN().getName());
			IssuingDistPoint idp = null;

			try{ 
				byte[] idpValue = crl.getExtensionValue("2.5.29.28");
				if (idpValue != null)	{
					idp = new IssuingDistPoint( idpValue );
				} 
			} catch(ASN1Exception e){
				Debug.handleException(e);
				throw new CRLVerifyException("Failed to get IDP extension.");
			}

			// Indirect case: the DP names a cRLIssuer, so the CRL issuer must be among those names
			// and the CRL must carry an IDP marked indirect.
			if (dp.getIssuer() != null && dp.getIssuer().size() > 0){
				// If the DP includes eCRLIssuer field, then the DP must include a
				// an IDP that includes indirectCRL boolean flag and the CRL issuer
				// must be included in the DP's eCRLIssuer field
				
				if (!dp.getIssuer().contains(crlIssuerName)){
					throw new CRLVerifyException("DistributionPoint names not contains CRLIssuer's name");
				}
				if (idp == null) {
					throw new CRLVerifyException("IDP extension required, but not exist.");
				}
				if (!idp.isIndirect()){
					throw new CRLVerifyException("CRL is not indirect CRL. When DistributionPoint contains cRLIssuer field, IDP must have indirectCRL field." );				
				}
			}else {
				// Direct case: the CRL must be issued by the same name that issued the entity
				// certificate.
				Name certIssuerName = new Name(entityCert.getIssuerDN().getName());

				if (!crlIssuerName.equals(certIssuerName)){				
					throw new CRLVerifyException("CRL issuer's name is different with certificate issuer's name" );				
				}
			}
			
			if (idp != null){
				boolean found = false;
				GeneralNames fullNames;
				
				// Gets the DP's names, either its full names or names built from a relative name.
				// For an RDN of CN=X with no cRLIssuer, the name becomes the entity's issuer DN
				// plus CN=X. With exactly one cRLIssuer name, that name plus CN=X replaces the
				// list. With two or more, the list is kept unchanged.
				if (dp.containsFullName() && dp.getFullName().size() > 0){
					fullNames = dp.getFullName();
				}else{
					RDN rdn = dp.getRDN();
					fullNames = dp.getIssuer();
					if (rdn != null){
						if (fullNames == null || fullNames.size() == 0 ){
							if (fullNames == null)
								fullNames = new GeneralNames();
							
							Name tempName = new Name(entityCert.getIssuerDN().getName());
							tempName.add(rdn);
							fullNames.add(new GeneralName(tempName));							
						}else{
							if (fullNames.size() == 1){
							    GeneralName n = fullNames.elementAt(0);
							    
								Name tempName = (Name)((Name)n.getGeneralNameInterface()).clone();
								tempName.add(rdn);
								fullNames.clear();
								fullNames.add(new GeneralName(tempName));
							}							
						}
					}//if
				}

				// The check passes if any IDP full name is found among the DP names. Without full
				// names, the CRL issuer's DN plus the IDP's RDN, if there is one, is the single
				// candidate.
				if (idp.containsFullName() && idp.getFullName().size() > 0){
					Enumeration idpne = idp.elementDistPoint();
					while (idpne.hasMoreElements()){
					    GeneralName n = (GeneralName)idpne.nextElement();
						if (fullNames != null && fullNames.contains(n)){
							found = true;
						}
					}
				}else{ // build full name from issuer and rdn
					 Name tempName =  (Name)crlIssuerName.clone();
					 RDN rdn = idp.getRDN();
					 if (rdn !=null) tempName.add(rdn);
					 GeneralName n= new GeneralName(tempName);
					 if (fullNames != null && fullNames.contains(n)){
						 found = true;
					 }						
				}
				
				if(!found) {
					throw new CRLVerifyException("IDP's dist point name and DP's dist point field has no intersection." );
				}

				// A certificate without basic constraints passes as a user certificate; only an
				// explicit CA flag rejects it.
				if (idp.containOnlyUserCert()) {
					try {
						byte[] basicConstraintsValue = entityCert.getExtensionValue("2.5.29.19");
						if (basicConstraintsValue != null) {					
							BasicConstraints bc = new BasicConstraints(basicConstraintsValue);							
							
							if (bc.isCA()) {
								throw new CRLVerifyException("This CRL is for only user cert, but certificate is for CA." );
							}
						}
					} catch(ASN1Exception e){
						Debug.handleException(e);
						throw new CRLVerifyException("Failed to get BasicConstraints extension.");
					}
				} 
				if (idp.containOnlyCACert()){
					try {
						byte[] basicConstraintsValue = entityCert.getExtensionValue("2.5.29.19");
						BasicConstraints bc = new BasicConstraints(basicConstraintsValue);
						
						if (!bc.isCA()) {
							throw new CRLVerifyException("This CRL is for only CA cert, but certificate is not for CA." );
						}
					} catch(ASN1Exception e){
						Debug.handleException(e);
						throw new CRLVerifyException("Failed to get BasicConstraints extension.");
					}					
				}					

				// The entity is always an X.509 public key certificate, so a CRL limited to
				// attribute certificates is rejected whenever this flag is set.
				if (idp.containOnlyAttributeCert()) {
					throw new CRLVerifyException("CRL is for only attribute certificates." );
				} 
			} // end idp != null
		}catch(CRLVerifyException e){
			throw e;
		}catch(Exception e){
			Debug.handleException(e);
			throw new CRLVerifyException(e);
		}
	}	
}
