/* Replacement for the maker's crypto provider (com.lordara.provider.crypto), which can't be had: the small services the "Lordara" provider adds on top of BouncyCastle's. */
package com.lordara.provider.crypto;

import java.security.AlgorithmParameterGeneratorSpi;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.security.SecureRandomSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.security.spec.KeySpec;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.MacSpi;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.lordara.provider.crypto.spec.MacParameterSpec;

/** Service classes registered by {@link LordaraProvider}; public because the JCA instantiates them by name. */
public final class Services {

	private Services() {
	}

	/** SecureRandom "FIPS186-2Appendix3": handed to the JDK's NIST SP 800-90A DRBG. */
	public static final class FIPSRandom extends SecureRandomSpi {
		private final SecureRandom drbg;

		public FIPSRandom() {
			try {
				drbg = SecureRandom.getInstance("DRBG");
			} catch (NoSuchAlgorithmException e) {
				throw new ProviderException(e);
			}
		}

		protected void engineSetSeed(byte[] seed) {
			drbg.setSeed(seed);
		}

		protected void engineNextBytes(byte[] bytes) {
			drbg.nextBytes(bytes);
		}

		protected byte[] engineGenerateSeed(int numBytes) {
			return drbg.generateSeed(numBytes);
		}
	}

	/**
	 * BouncyCastle's HMAC that also accepts a {@link MacParameterSpec}: the output is then cut to its
	 * tLen bytes (no cut when tLen is not below the full length).
	 */
	public abstract static class TruncatingHmac extends MacSpi {
		private final Mac mac;
		private int tLen;

		TruncatingHmac(String bcName) {
			try {
				mac = Mac.getInstance(bcName, LordaraProvider.BC);
			} catch (NoSuchAlgorithmException e) {
				throw new ProviderException(e);
			}
		}

		protected int engineGetMacLength() {
			return tLen > 0 && tLen < mac.getMacLength() ? tLen : mac.getMacLength();
		}

		protected void engineInit(Key key, AlgorithmParameterSpec params) throws InvalidKeyException, InvalidAlgorithmParameterException {
			tLen = 0;
			if (params instanceof MacParameterSpec) {
				tLen = ((MacParameterSpec) params).getTLen();
				params = null;
			}
			mac.init(key, params);
		}

		protected void engineUpdate(byte input) {
			mac.update(input);
		}

		protected void engineUpdate(byte[] input, int offset, int len) {
			mac.update(input, offset, len);
		}

		protected byte[] engineDoFinal() {
			byte[] full = mac.doFinal();
			return Arrays.copyOf(full, engineGetMacLength());
		}

		protected void engineReset() {
			mac.reset();
		}
	}

	public static final class HmacSHA1 extends TruncatingHmac {
		public HmacSHA1() {
			super("HMACSHA1");
		}
	}

	public static final class HmacSHA256 extends TruncatingHmac {
		public HmacSHA256() {
			super("HMACSHA256");
		}
	}

	public static final class HmacSHA384 extends TruncatingHmac {
		public HmacSHA384() {
			super("HMACSHA384");
		}
	}

	public static final class HmacSHA512 extends TruncatingHmac {
		public HmacSHA512() {
			super("HMACSHA512");
		}
	}

	/** SecretKeyFactory "HMAC", "RC2", "RC5": raw key bytes in, the same bytes out as a SecretKeySpec. */
	public static final class RawKeyFactory extends SecretKeyFactorySpi {
		protected SecretKey engineGenerateSecret(KeySpec keySpec) throws InvalidKeySpecException {
			if (keySpec instanceof SecretKeySpec) {
				return (SecretKeySpec) keySpec;
			}
			throw new InvalidKeySpecException("only SecretKeySpec is supported");
		}

		protected KeySpec engineGetKeySpec(SecretKey key, Class<?> keySpec) throws InvalidKeySpecException {
			if (keySpec.isAssignableFrom(SecretKeySpec.class)) {
				return new SecretKeySpec(key.getEncoded(), key.getAlgorithm());
			}
			throw new InvalidKeySpecException("only SecretKeySpec is supported");
		}

		protected SecretKey engineTranslateKey(SecretKey key) throws InvalidKeyException {
			if (key.getEncoded() == null) {
				throw new InvalidKeyException("key has no raw encoding");
			}
			return new SecretKeySpec(key.getEncoded(), key.getAlgorithm());
		}
	}

	/**
	 * AlgorithmParameterGenerator "PBE": a random 8-byte salt (the size PKCS#5 PBES1 requires, so the
	 * requested size is not used) and 2048 iterations, returned as the JDK's "PBE" parameters.
	 */
	public static final class PBEParameterGenerator extends AlgorithmParameterGeneratorSpi {
		private SecureRandom random;

		protected void engineInit(int size, SecureRandom random) {
			this.random = random;
		}

		protected void engineInit(AlgorithmParameterSpec genParamSpec, SecureRandom random) throws InvalidAlgorithmParameterException {
			throw new InvalidAlgorithmParameterException("PBE parameter generation takes no spec");
		}

		protected AlgorithmParameters engineGenerateParameters() {
			byte[] salt = new byte[8];
			(random != null ? random : new SecureRandom()).nextBytes(salt);
			try {
				AlgorithmParameters params = AlgorithmParameters.getInstance("PBE");
				params.init(new PBEParameterSpec(salt, 2048));
				return params;
			} catch (NoSuchAlgorithmException | InvalidParameterSpecException e) {
				throw new ProviderException(e);
			}
		}
	}
}
