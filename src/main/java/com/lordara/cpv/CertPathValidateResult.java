/*
 * Holds the outcome of a successful path validation: the root of the resulting policy tree, the
 * final working public key and the trust anchor certificate. Values come either through the
 * three-argument constructor or through the protected setters, which CertPathValidator calls on an
 * empty instance.
 */
package com.lordara.cpv;

import java.security.PublicKey;
import java.security.cert.X509Certificate;

public class CertPathValidateResult {
	
	private PolicyNode rootPolicyNode;

	private X509Certificate trustAnchorCert;

	private PublicKey publicKey;

	public CertPathValidateResult() {
	}

	public CertPathValidateResult(PolicyNode node, PublicKey pubKey, X509Certificate taCert) {
		this.rootPolicyNode = node;
		this.publicKey = pubKey;
		this.trustAnchorCert = taCert;
	}

	public PublicKey getPublicKey() {
		return this.publicKey;
	}

	public PolicyNode getPolicyTree() {
		return this.rootPolicyNode;
	}

	public X509Certificate getTrustAnchorCert() {
		return this.trustAnchorCert;
	}

	public Object clone() {
		return null;
	}

	public String toString() {
		return null;
	}

	protected void setPublicKey(PublicKey publicKey) {
		this.publicKey = publicKey;
	}

	protected void setPolicyTree(PolicyNode rootPolicyNode) {
		this.rootPolicyNode = rootPolicyNode;
	}

	protected void setTrustAnchorCert(X509Certificate trustAnchorCert) {
		this.trustAnchorCert = trustAnchorCert;
	}

}
