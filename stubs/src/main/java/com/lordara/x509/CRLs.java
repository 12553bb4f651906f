/* Replacement for the maker's X.509 library (com.lordara.x509), which can't be had: only the members this project calls, backed by the JDK and BouncyCastle. */
package com.lordara.x509;

import java.security.cert.X509CRL;
import java.util.Enumeration;
import java.util.Vector;

/** A plain list of CRLs. */
public class CRLs {

	private final Vector<X509CRL> crls = new Vector<>();

	public void add(X509CRL crl) {
		crls.add(crl);
	}

	public int size() {
		return crls.size();
	}

	/** Enumeration of X509CRL. */
	public Enumeration elements() {
		return crls.elements();
	}
}
