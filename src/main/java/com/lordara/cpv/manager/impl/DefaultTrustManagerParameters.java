/*
 * Holds the ordered trusted-certificate list for DefaultTrustManager. addTrustCert appends and
 * keeps duplicates, and getTrustCertList returns the live list, so its order decides which name
 * match wins.
 */
package com.lordara.cpv.manager.impl;

import com.lordara.cpv.manager.TrustManagerParameters;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DefaultTrustManagerParameters implements TrustManagerParameters {

	private ArrayList trustCerts;

	public DefaultTrustManagerParameters(){
		trustCerts = new ArrayList();
	}

	public List getTrustCertList(){
		return trustCerts;
	}

	public void addTrustCert(X509Certificate cert){
		trustCerts.add(cert);
	}

	protected Iterator elements(){
		return trustCerts.iterator();
	}
}
