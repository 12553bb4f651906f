/* Stand-in for the JCA provider "nCipherKM" that the nCipher HSM's software installs, which can't be had:
 * it verifies the RSA signatures in software with BouncyCastle's instead of asking the HSM.
 * Nothing in the project registers it, as nothing registers the real one (see the README). */
package com.ncipher.provider.km;

import java.security.Provider;

/** The "nCipherKM" provider: the RSA Signature algorithms that path validation asks the HSM for (hsm "1"). */
public class nCipherKM extends Provider {

	public nCipherKM() {
		super("nCipherKM", "1.0", "nCipher HSM provider stand-in (BouncyCastle RSA signatures)");
		for (String h : new String[] { "SHA1", "SHA224", "SHA256", "SHA384", "SHA512" }) {
			put("Signature." + h + "withRSA", "org.bouncycastle.jcajce.provider.asymmetric.rsa.DigestSignatureSpi$" + h);
		}
	}
}
