/* Replacement for the maker's JCE front end (com.lordara.cryptox), which can't be had: a wrapper of java.security.Signature, base of the provider's RSA signature classes. */
package com.lordara.cryptox;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.ProviderException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.spec.AlgorithmParameterSpec;

/** Wrapper of java.security.Signature for the JCA algorithm named by the subclass. */
public class Signature {
	private final java.security.Signature sig;

	protected Signature(String algorithm) {
		try {
			sig = java.security.Signature.getInstance(algorithm);
		} catch (NoSuchAlgorithmException e) {
			throw new ProviderException(e);
		}
	}

	public void initSign(PrivateKey key) throws InvalidKeyException {
		sig.initSign(key);
	}

	public void initVerify(PublicKey key) throws InvalidKeyException {
		sig.initVerify(key);
	}

	public void setParameter(AlgorithmParameterSpec params) throws InvalidAlgorithmParameterException {
		sig.setParameter(params);
	}

	public void update(byte[] data) throws SignatureException {
		sig.update(data);
	}

	public void update(byte[] data, int off, int len) throws SignatureException {
		sig.update(data, off, len);
	}

	public byte[] sign() throws SignatureException {
		return sig.sign();
	}

	public boolean verify(byte[] signature) throws SignatureException {
		return sig.verify(signature);
	}
}
