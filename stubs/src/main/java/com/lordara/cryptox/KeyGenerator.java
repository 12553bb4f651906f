/* Replacement for the maker's JCE front end (com.lordara.cryptox), which can't be had: javax.crypto.KeyGenerator handing out cryptox keys. */
package com.lordara.cryptox;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

/** Wrapper of javax.crypto.KeyGenerator. */
public class KeyGenerator {
	private final javax.crypto.KeyGenerator gen;

	private KeyGenerator(javax.crypto.KeyGenerator gen) {
		this.gen = gen;
	}

	public static KeyGenerator getInstance(String algorithm, String provider) throws NoSuchAlgorithmException, NoSuchProviderException {
		return new KeyGenerator(javax.crypto.KeyGenerator.getInstance(algorithm, provider));
	}

	public SecretKey generateKey() {
		return SecretKeyFactory.toCryptox(gen.generateKey());
	}
}
