/* Stand-in for the maker's PKCS#11 device library (com.lordara.pkcs.pkcs11), which drives a hardware token and
 * can't be had: a soft token whose RSA private keys come from the PKCS#12 file that the library path names. */
package com.lordara.pkcs.pkcs11.objects;

/** A private key object (CKO_PRIVATE_KEY): a search template, or a key found on the soft token. */
public class PrivateKey extends PKCS11Object {
	private String label;
	private java.security.PrivateKey key;
	private java.security.PublicKey publicKey;

	public PrivateKey() {
	}

	public PrivateKey(String label, java.security.PrivateKey key, java.security.PublicKey publicKey) {
		this.label = label;
		this.key = key;
		this.publicKey = publicKey;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	/** CKA_PRIVATE: the soft token's keys are all private objects. */
	public void setPrivateObject(boolean privateObject) {
	}

	public java.security.PrivateKey getKey() {
		return key;
	}

	public java.security.PublicKey getPublicKey() {
		return publicKey;
	}

	public String toString() {
		return "PrivateKey label=" + label;
	}
}
