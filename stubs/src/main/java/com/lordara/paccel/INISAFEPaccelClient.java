/* Stand-in for the client of the maker's Paccel signing accelerator (an HSM server), which can't be had:
 * it verifies the signature in software with java.security instead of asking the accelerator. */
package com.lordara.paccel;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

/** Verifies signatures the way the accelerator would, by mechanism number. */
public class INISAFEPaccelClient {

	/** SHA1withRSA */
	private static final int SHA1_RSA = 0x51600000;

	/** SHA256withRSA */
	private static final int SHA256_RSA = 0x52600000;

	public boolean verify(int mechanism, PublicKey key, byte[] data, byte[] sig)
			throws NoSuchAlgorithmException, InvalidKeyException, SignatureException {
		Signature verifier;
		if (mechanism == SHA1_RSA) {
			verifier = Signature.getInstance("SHA1withRSA");
		} else if (mechanism == SHA256_RSA) {
			verifier = Signature.getInstance("SHA256withRSA");
		} else {
			throw new NoSuchAlgorithmException("unknown mechanism 0x" + Integer.toHexString(mechanism));
		}
		verifier.initVerify(key);
		verifier.update(data);
		return verifier.verify(sig);
	}
}
