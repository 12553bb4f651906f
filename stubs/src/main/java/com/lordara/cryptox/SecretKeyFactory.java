/* Replacement for the maker's JCE front end (com.lordara.cryptox), which can't be had: javax.crypto.SecretKeyFactory handing out cryptox keys. */
package com.lordara.cryptox;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import com.lordara.cryptox.spec.SecretKeySpec;

/** Wrapper of javax.crypto.SecretKeyFactory. */
public class SecretKeyFactory {
	private final javax.crypto.SecretKeyFactory factory;

	private SecretKeyFactory(javax.crypto.SecretKeyFactory factory) {
		this.factory = factory;
	}

	public static SecretKeyFactory getInstance(String algorithm) throws NoSuchAlgorithmException {
		return new SecretKeyFactory(javax.crypto.SecretKeyFactory.getInstance(algorithm));
	}

	public static SecretKeyFactory getInstance(String algorithm, String provider) throws NoSuchAlgorithmException, NoSuchProviderException {
		return new SecretKeyFactory(javax.crypto.SecretKeyFactory.getInstance(algorithm, provider));
	}

	public SecretKey generateSecret(KeySpec keySpec) throws InvalidKeySpecException {
		return toCryptox(factory.generateSecret(keySpec));
	}

	static SecretKey toCryptox(javax.crypto.SecretKey key) {
		return key instanceof SecretKey ? (SecretKey) key : new SecretKeySpec(key.getEncoded(), key.getAlgorithm());
	}
}
