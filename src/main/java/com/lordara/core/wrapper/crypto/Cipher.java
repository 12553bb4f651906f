/*
 * Wraps com.lordara.cryptox.Cipher behind an API shaped like javax.crypto.Cipher. The static
 * getInstance methods build the inner cipher, and every instance method forwards to it with the
 * same arguments, apart from one update overload that supplies an output offset of 0. State such
 * as mode, key and buffered input therefore lives only in the wrapped object, and the wrapper adds
 * no checks of its own. Any required call order, such as init before update or doFinal, is
 * enforced only by the wrapped cipher. The static checkCipherMode helper needs no instance: it
 * reads the mode out of a transformation string to tell whether the mode takes an IV.
 */
package com.lordara.core.wrapper.crypto;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

public class Cipher {
	/**
	 * These are the same values as javax.crypto.Cipher's ENCRYPT_MODE and DECRYPT_MODE, and init
	 * hands the opmode to the wrapped cipher unchanged.
	 */
	public static final int ENCRYPT_MODE = 1;
	public static final int DECRYPT_MODE = 2;
	/**
	 * This is the delegate for every instance method; the constructor sets it without a null
	 * check, so a null delegate makes each later call throw NullPointerException.
	 */
	com.lordara.cryptox.Cipher cipherObj = null;
	
	/**
	 * Because the constructor is protected, code outside this package and its subclasses obtains
	 * instances only through getInstance.
	 */
	protected Cipher(com.lordara.cryptox.Cipher c) {
		cipherObj = c;
	}
	
	//getInstance()
	
	public static final Cipher getInstance(String transformation) 
	throws NoSuchAlgorithmException, NoSuchPaddingException {
	    return new Cipher(com.lordara.cryptox.Cipher.getInstance(transformation));
	}
	
	public static final Cipher getInstance(String transformation, String providerName) 
	throws NoSuchAlgorithmException, NoSuchPaddingException, NoSuchProviderException {
	    return new Cipher(com.lordara.cryptox.Cipher.getInstance(transformation, providerName));
	}
	
	public final String getAlgorithm() {
        return cipherObj.getAlgorithm();
    }
	
	public final int getBlockSize() throws IllegalStateException {
		return cipherObj.getBlockSize();
	}
	
	public final byte[] getIV() {
		return cipherObj.getIV();
	}

	public final int getOutputSize(int inputLen) {
		return cipherObj.getOutputSize(inputLen);
	}
	
	public final AlgorithmParameters getParameters() {
		return cipherObj.getParameters();
	}
	
	public final Provider getProvider() {
		return cipherObj.getProvider();
	}

	public final void init(int opmode, Key key) 
	throws InvalidKeyException {
		cipherObj.init(opmode, key);
	}

	public final void init(int opmode, Key key, SecureRandom random) 
	throws InvalidKeyException {
		cipherObj.init(opmode, key, random);
	}

	public final void init(int opmode, Key key, AlgorithmParameterSpec params) 
	throws InvalidKeyException, InvalidAlgorithmParameterException {
		cipherObj.init(opmode, key, params);
	}

	public final void init(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random) 
	throws InvalidKeyException, InvalidAlgorithmParameterException {
		cipherObj.init(opmode, key, params, random);
	}

	public final void init(int opmode, Key key, AlgorithmParameters params) 
	throws InvalidKeyException, InvalidAlgorithmParameterException {
		cipherObj.init(opmode, key, params);
	}
	public final void init(int opmode, Key key, AlgorithmParameters params, SecureRandom random) 
	throws InvalidKeyException, InvalidAlgorithmParameterException {
		cipherObj.init(opmode, key, params, random);
	}

	public final byte[] update(byte[] input) 
	throws IllegalStateException {
		return cipherObj.update(input);
	}
	
	public final byte[] update(byte[] input, int inputOffset, int inputLen) 
	throws IllegalStateException {
		return cipherObj.update(input, inputOffset, inputLen);
	}
	
	/**
	 * Output is always written from index 0 of output; for example, update(in, 0, 16, out) fills
	 * out starting at out[0] and returns the count reported by the wrapped cipher.
	 */
	public final int update(byte[] input, int inputOffset, int inputLen, byte[] output) 
	throws IllegalArgumentException, ShortBufferException {
		return cipherObj.update(input, inputOffset, inputLen, output, 0);
	}
	
	public final int update(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) 
	throws IllegalArgumentException, ShortBufferException {
		return cipherObj.update(input, inputOffset, inputLen, output, outputOffset);
	}
	
	public final byte[] doFinal() 
	throws IllegalStateException, IllegalBlockSizeException, BadPaddingException {
		return cipherObj.doFinal();
	}
	
	public final int doFinal(byte[] output, int outputOffset) 
	throws IllegalStateException, BadPaddingException, ShortBufferException, IllegalBlockSizeException {
		return cipherObj.doFinal(output, outputOffset);
	}
	
	public final byte[] doFinal(byte[] input) 
	throws IllegalStateException, BadPaddingException, IllegalBlockSizeException {
		return cipherObj.doFinal(input);
	}
	
	public final byte[] doFinal(byte[] input, int inputOffset, int inputLen) 
	throws IllegalStateException, BadPaddingException, IllegalBlockSizeException {
		return cipherObj.doFinal(input, inputOffset, inputLen);
	}
	
	/**
	 * This overload is forwarded without an output offset, so the wrapped cipher's own
	 * four-argument doFinal decides where writing into output starts.
	 */
	public final int doFinal(byte[] input, int inputOffset, int inputLen, byte[] output) 
	throws IllegalArgumentException, ShortBufferException, IllegalBlockSizeException, BadPaddingException {
		return cipherObj.doFinal(input, inputOffset, inputLen, output);
	}
	
	public final int doFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) 
	throws IllegalArgumentException, ShortBufferException, IllegalBlockSizeException, BadPaddingException {
		return cipherObj.doFinal(input, inputOffset, inputLen, output, outputOffset);
	}

	public final byte[] wrap(Key key) 
	throws IllegalBlockSizeException, IllegalStateException, InvalidKeyException, NoSuchAlgorithmException {
		return cipherObj.wrap(key);
	}

	public final Key unwrap(byte[] wrappedKey, String wrappedKeyAlgorithm, int wrappedKeyType) 
	throws IllegalStateException, InvalidKeyException, NoSuchAlgorithmException {
		return cipherObj.unwrap(wrappedKey, wrappedKeyAlgorithm, wrappedKeyType);
	}
	
	/**
	 * Takes the text between the first and second slash as the mode, or up to the end of the
	 * string if there is only one slash. It returns true only for CBC, CFB or OFB, in any letter
	 * case. For "AES/CBC/PKCS5Padding" the slashes are at 3 and 7, giving "CBC" and true;
	 * "AES/ECB" gives "ECB" and false; "AES" has no slash and gives false. A null alg throws
	 * NullPointerException.
	 */
	public static boolean checkCipherMode(String alg) {
		boolean ivFlag = false;
		int i = 0, m = 0;
		String mode = null;

		i = alg.indexOf("/");
		// only CBC, CFB and OFB modes take an IV
		if (i > 0) {
			// Searching from i+1 finds the slash that ends the mode; in "AES//NoPadding" that
			// slash is at 4, right after i = 3, so mode is empty and the result is false.
			if ((m = alg.indexOf("/", i+1)) > 0) {
				mode = alg.substring(i+1, m);
			} else {
				mode = alg.substring(i+1);
			}
		}
		if (mode != null 
			&& (mode.equalsIgnoreCase("CBC") 
				|| mode.equalsIgnoreCase("CFB")
				|| mode.equalsIgnoreCase("OFB"))) {
			ivFlag = true;
		}
		
		return ivFlag;
	}
}
