/* Stand-in for the maker's PKCS#11 device library (com.lordara.pkcs.pkcs11), which drives a hardware token and
 * can't be had: a soft token whose RSA private keys come from the PKCS#12 file that the library path names. */
package com.lordara.pkcs.pkcs11;

/** A failed token operation, named by its PKCS#11 return value (e.g. CKR_PIN_INCORRECT). */
public class PKCS11Exception extends Exception {
	public PKCS11Exception(String ckr) {
		super(ckr);
	}

	public PKCS11Exception(String ckr, Throwable cause) {
		super(ckr, cause);
	}
}
