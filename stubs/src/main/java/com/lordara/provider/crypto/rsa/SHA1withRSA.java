/* Replacement for the maker's RSA classes (com.lordara.provider.crypto.rsa), which can't be had: SHA1withRSA through the JCA. */
package com.lordara.provider.crypto.rsa;

import com.lordara.cryptox.Signature;

/** PKCS#1 v1.5 SHA1withRSA signature. */
public class SHA1withRSA extends Signature {
	public SHA1withRSA() {
		super("SHA1withRSA");
	}
}
