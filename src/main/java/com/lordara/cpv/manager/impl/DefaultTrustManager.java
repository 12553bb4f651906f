/*
 * Trust store backed by the in-memory certificate list in DefaultTrustManagerParameters. Issuer
 * lookup scans that list, preferring a key identifier match and falling back to distinguished name
 * matching.
 */
package com.lordara.cpv.manager.impl;

import com.lordara.asn1.useful.Name;
import com.lordara.cpv.manager.TrustManagerParameters;
import com.lordara.cpv.manager.TrustManagerSpi;
import com.lordara.x509.extensions.AuthorityKeyIdentifier;
import com.lordara.x509.extensions.SubjectKeyIdentifier;

import java.security.InvalidAlgorithmParameterException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class DefaultTrustManager extends TrustManagerSpi {

	DefaultTrustManagerParameters params;

	/**
	 * Rejects other parameter classes with InvalidAlgorithmParameterException, because the lookups
	 * need the iterator of DefaultTrustManagerParameters.
	 */
	public DefaultTrustManager(TrustManagerParameters params)
		throws InvalidAlgorithmParameterException{

		super(params);
		if(!(params instanceof DefaultTrustManagerParameters))
			throw new InvalidAlgorithmParameterException("Parameters must be " +
				"DefaultTrustManagerParameters.");

		this.params = (DefaultTrustManagerParameters)params;
	}

	protected List engineGetTurstedCertificate(){
		return params.getTrustCertList();
	}

	protected X509Certificate engineFindIssuerCert(X509Certificate cert){
		Name issuerName = new Name(cert.getIssuerDN().getName());
		X509Certificate mayIssuerCert = null;
		for(Iterator itr = params.elements(); itr.hasNext();){
			X509Certificate issuerCert = (X509Certificate)itr.next();
			byte[] subjectBytes =
				issuerCert.getExtensionValue("2.5.29.14");
			byte[] issuerBytes = cert.getExtensionValue("2.5.29.35");
			if(issuerBytes != null && subjectBytes != null){
				try{
					SubjectKeyIdentifier ski =
						new SubjectKeyIdentifier(subjectBytes);
					AuthorityKeyIdentifier aki =
						new AuthorityKeyIdentifier(issuerBytes);
					if(Arrays.equals(ski.getKID(), aki.getKID())){
						return issuerCert;
					}
				}
				catch(Exception excep){}
				// key identifiers present: no fallback to name matching
				continue;
			}

			Name subjectName
				= new Name(issuerCert.getSubjectDN().getName());
			if(subjectName.equals(issuerName)){
				mayIssuerCert = issuerCert;
			}
		}

		if(mayIssuerCert != null)
			return mayIssuerCert;

		return null;
	}

	/**
	 * Runs the same search for a CRL issuer, using the CRL's authority key identifier extension
	 * and its issuer DN.
	 */
	protected X509Certificate engineFindIssuerCert(X509CRL crl){
		Name issuerName = new Name(crl.getIssuerDN().getName());
		X509Certificate mayIssuerCert = null;
		for(Iterator itr = params.elements(); itr.hasNext();){
			X509Certificate issuerCert = (X509Certificate)itr.next();
			byte[] subjectBytes =
				issuerCert.getExtensionValue("2.5.29.14");
			byte[] issuerBytes = crl.getExtensionValue("2.5.29.35");
			if(issuerBytes != null && subjectBytes != null){
				try{
					SubjectKeyIdentifier ski =
						new SubjectKeyIdentifier(subjectBytes);
					AuthorityKeyIdentifier aki =
						new AuthorityKeyIdentifier(issuerBytes);
					if(Arrays.equals(ski.getKID(), aki.getKID())){
						return issuerCert;
					}
				}
				catch(Exception excep){}
				// key identifiers present: no fallback to name matching
				continue;
			}

			Name subjectName
				= new Name(issuerCert.getSubjectDN().getName());
			if(subjectName.equals(issuerName)){
				mayIssuerCert = issuerCert;
			}
		}

		if(mayIssuerCert != null)
			return mayIssuerCert;

		return null;
	}
}
