/* Replacement for the maker's JCE front end (com.lordara.cryptox), which can't be had: a wrapper of javax.crypto.Cipher that throws the cryptox exceptions. */
package com.lordara.cryptox;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.ShortBufferException;

/** Wrapper of javax.crypto.Cipher; padding and block-size failures come out as the cryptox exceptions. */
public class Cipher {
	public static final int ENCRYPT_MODE = javax.crypto.Cipher.ENCRYPT_MODE;
	public static final int DECRYPT_MODE = javax.crypto.Cipher.DECRYPT_MODE;

	final javax.crypto.Cipher cipher;

	private Cipher(javax.crypto.Cipher cipher) {
		this.cipher = cipher;
	}

	public static Cipher getInstance(String transformation) throws NoSuchAlgorithmException, NoSuchPaddingException {
		try {
			return new Cipher(javax.crypto.Cipher.getInstance(transformation));
		} catch (javax.crypto.NoSuchPaddingException e) {
			throw padding(e);
		}
	}

	public static Cipher getInstance(String transformation, String provider) throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException {
		try {
			return new Cipher(javax.crypto.Cipher.getInstance(transformation, provider));
		} catch (javax.crypto.NoSuchPaddingException e) {
			throw padding(e);
		}
	}

	public String getAlgorithm() {
		return cipher.getAlgorithm();
	}

	public int getBlockSize() {
		return cipher.getBlockSize();
	}

	public byte[] getIV() {
		return cipher.getIV();
	}

	public int getOutputSize(int inputLen) {
		return cipher.getOutputSize(inputLen);
	}

	public AlgorithmParameters getParameters() {
		return cipher.getParameters();
	}

	public Provider getProvider() {
		return cipher.getProvider();
	}

	public void init(int opmode, Key key) throws InvalidKeyException {
		cipher.init(opmode, key);
	}

	public void init(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
		cipher.init(opmode, key, random);
	}

	public void init(int opmode, Key key, AlgorithmParameterSpec params) throws InvalidKeyException, InvalidAlgorithmParameterException {
		cipher.init(opmode, key, params);
	}

	public void init(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random) throws InvalidKeyException, InvalidAlgorithmParameterException {
		cipher.init(opmode, key, params, random);
	}

	public void init(int opmode, Key key, AlgorithmParameters params) throws InvalidKeyException, InvalidAlgorithmParameterException {
		cipher.init(opmode, key, params);
	}

	public void init(int opmode, Key key, AlgorithmParameters params, SecureRandom random) throws InvalidKeyException, InvalidAlgorithmParameterException {
		cipher.init(opmode, key, params, random);
	}

	public byte[] update(byte[] input) {
		return cipher.update(input);
	}

	public byte[] update(byte[] input, int offset, int len) {
		return cipher.update(input, offset, len);
	}

	public int update(byte[] input, int offset, int len, byte[] output, int outputOffset) throws ShortBufferException {
		return cipher.update(input, offset, len, output, outputOffset);
	}

	public byte[] doFinal() throws IllegalBlockSizeException, BadPaddingException {
		try {
			return cipher.doFinal();
		} catch (javax.crypto.IllegalBlockSizeException e) {
			throw blockSize(e);
		} catch (javax.crypto.BadPaddingException e) {
			throw badPadding(e);
		}
	}

	public byte[] doFinal(byte[] input) throws IllegalBlockSizeException, BadPaddingException {
		try {
			return cipher.doFinal(input);
		} catch (javax.crypto.IllegalBlockSizeException e) {
			throw blockSize(e);
		} catch (javax.crypto.BadPaddingException e) {
			throw badPadding(e);
		}
	}

	public byte[] doFinal(byte[] input, int offset, int len) throws IllegalBlockSizeException, BadPaddingException {
		try {
			return cipher.doFinal(input, offset, len);
		} catch (javax.crypto.IllegalBlockSizeException e) {
			throw blockSize(e);
		} catch (javax.crypto.BadPaddingException e) {
			throw badPadding(e);
		}
	}

	public int doFinal(byte[] output, int outputOffset) throws IllegalBlockSizeException, ShortBufferException, BadPaddingException {
		try {
			return cipher.doFinal(output, outputOffset);
		} catch (javax.crypto.IllegalBlockSizeException e) {
			throw blockSize(e);
		} catch (javax.crypto.BadPaddingException e) {
			throw badPadding(e);
		}
	}

	public int doFinal(byte[] input, int offset, int len, byte[] output) throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
		try {
			return cipher.doFinal(input, offset, len, output);
		} catch (javax.crypto.IllegalBlockSizeException e) {
			throw blockSize(e);
		} catch (javax.crypto.BadPaddingException e) {
			throw badPadding(e);
		}
	}

	public int doFinal(byte[] input, int offset, int len, byte[] output, int outputOffset) throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
		try {
			return cipher.doFinal(input, offset, len, output, outputOffset);
		} catch (javax.crypto.IllegalBlockSizeException e) {
			throw blockSize(e);
		} catch (javax.crypto.BadPaddingException e) {
			throw badPadding(e);
		}
	}

	public byte[] wrap(Key key) throws IllegalBlockSizeException, InvalidKeyException {
		try {
			return cipher.wrap(key);
		} catch (javax.crypto.IllegalBlockSizeException e) {
			throw blockSize(e);
		}
	}

	public Key unwrap(byte[] wrappedKey, String wrappedKeyAlgorithm, int wrappedKeyType) throws InvalidKeyException, NoSuchAlgorithmException {
		return cipher.unwrap(wrappedKey, wrappedKeyAlgorithm, wrappedKeyType);
	}

	private static NoSuchPaddingException padding(javax.crypto.NoSuchPaddingException e) {
		NoSuchPaddingException x = new NoSuchPaddingException(e.getMessage());
		x.initCause(e);
		return x;
	}

	private static IllegalBlockSizeException blockSize(javax.crypto.IllegalBlockSizeException e) {
		IllegalBlockSizeException x = new IllegalBlockSizeException(e.getMessage());
		x.initCause(e);
		return x;
	}

	private static BadPaddingException badPadding(javax.crypto.BadPaddingException e) {
		BadPaddingException x = new BadPaddingException(e.getMessage());
		x.initCause(e);
		return x;
	}
}
