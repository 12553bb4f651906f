package com.lordara.core.crypto;

import com.lordara.core.INISAFECore;
import com.lordara.core.exception.INICoreException;
import com.lordara.core.util.Base64Util;
import com.lordara.core.util.LogUtil;
import com.lordara.core.wrapper.pkcs.pkcs5.PKCS5Manager;
import com.lordara.cryptox.BadPaddingException;
import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.CipherInputStream;
import com.lordara.cryptox.IllegalBlockSizeException;
import com.lordara.cryptox.KeyGenerator;
import com.lordara.cryptox.NoSuchPaddingException;
import com.lordara.cryptox.SecretKey;
import com.lordara.cryptox.SecretKeyFactory;
import com.lordara.cryptox.spec.IvParameterSpec;
import com.lordara.cryptox.spec.SecretKeySpec;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.spec.RSAOAEPParameterSpec;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

/**
 * Symmetric and asymmetric encryption/decryption helpers.
 */
public class INICipher extends CryptoVerification {

	/**
	 * Read chunk length in bytes for doFileEncrypt(Key, IvParameterSpec, ...), and the chunk size
	 * used by every bufferEncrypt overload that takes no size; since nothing reassigns it, each
	 * instance keeps 1024.
	 */
	private int BUF_SIZE = 1024;

	//////////////////////////////////////////////////////////
	// Symmetric encryption with raw key bytes
	//////////////////////////////////////////////////////////

	public byte[] Symmetric_encrypt(byte[] key,
										byte[] iv,
										String alg,
										String keyalg,
										byte[] msg) throws Exception {

		// Here the key bytes become a SecretKey of keyalg while alg, the full transformation,
		// drives the cipher; for example keyalg "SEED" paired with alg "SEED/CBC/PKCS5Padding".
		return Symmetric_encrypt(key, iv, alg, keyalg, msg, LordaraProvider.NAME);

	}

	public byte[] Symmetric_encrypt(byte[] key,
										IvParameterSpec ips,
										String alg,
										String keyalg,
										byte[] msg) throws Exception {

		// Same split between keyalg and alg as the byte[] IV form, with the IV already wrapped by
		// the caller; only the provider default is added here.
		return Symmetric_encrypt(key, ips, alg, keyalg, msg, LordaraProvider.NAME);

	}

	public byte[] Symmetric_encrypt(byte[] key,
			IvParameterSpec ips,
			String alg,
			String keyalg,
			byte[] msg,
			String provider) throws Exception {

		// The same provider name serves both the key factory inside Symmetric_makeSessionKey and
		// the Cipher in the worker, so a provider that lacks either one fails before any data is
		// touched.
		SecretKey skey = null;

		skey = Symmetric_makeSessionKey(key, keyalg, provider);

		return Symmetric_encrypt(skey, ips, alg, msg, provider);

	}

	public byte[] Symmetric_encrypt(byte[] key,
										byte[] iv,
										String alg,
										byte[] msg) throws Exception {

			// No key algorithm is given here, so it is later derived from alg by taking the text
			// before the first slash.
			return Symmetric_encrypt(key, iv, alg, msg, LordaraProvider.NAME);

	}

	public byte[] Symmetric_encrypt(byte[] key,
										byte[] iv,
										String alg,
										byte[] msg,
										String provider) throws Exception {

			// The raw IV is wrapped unconditionally, but the worker passes it to init only when
			// checkCipherMode finds a chaining or feedback mode in alg.
			return Symmetric_encrypt(key, new IvParameterSpec(iv), alg, msg, provider);

	}

	public byte[] Symmetric_encrypt(byte[] key,
			IvParameterSpec ips,
			String alg,
			byte[] msg) throws Exception {

		return Symmetric_encrypt(key, ips, alg, msg, LordaraProvider.NAME);

	}

	public byte[] Symmetric_encrypt(byte[] key,
									IvParameterSpec ips,
									String alg,
									byte[] msg,
									String provider) throws Exception {

		// The full transformation goes to Symmetric_makeSessionKey, which reduces it to its key
		// part; for example "ARIA256/CBC/PKCS5Padding" gives key algorithm "ARIA256", which is
		// then trimmed to a 32-byte ARIA key.
		SecretKey skey = null;

		skey = Symmetric_makeSessionKey(key, alg, provider);

		return Symmetric_encrypt(skey, ips, alg, msg, provider);

	}

	public byte[] Symmetric_encrypt(byte[] key,
										byte[] iv,
										String alg,
										String keyalg,
										byte[] msg,
										String provider) throws Exception {

		// Key built from keyalg with the caller's provider; the byte[] IV is wrapped only after
		// the key exists, so a key failure is reported before any IV handling.
		SecretKey skey = null;

		skey = Symmetric_makeSessionKey(key, keyalg, provider);

		return Symmetric_encrypt(skey, new IvParameterSpec(iv), alg, msg, provider);

	}

	//////////////////////////////////////////////////////////
	//Symmetric Encryption methods
	//////////////////////////////////////////////////////////

	public byte[] Symmetric_encrypt(Key sKey,
									byte[] iv,
									String alg,
									byte[] msg) throws Exception {

		// Entry point for callers that already hold a Key: wraps the IV and adds the default
		// provider.
		return Symmetric_encrypt(sKey,
		                                                new IvParameterSpec(iv),
		                                                alg,
		                                                msg,
		                                                LordaraProvider.NAME);

	}

	public byte[] Symmetric_encrypt(Key sKey,
									byte[] iv,
									String alg,
									byte[] msg,
									String provider) throws Exception {

		return Symmetric_encrypt(sKey, new IvParameterSpec(iv), alg, msg, provider);

	}

	/**
	 * Only the default provider is added; the IvParameterSpec goes on unchanged.
	 */
	public byte[] Symmetric_encrypt(Key sKey,
	                IvParameterSpec ips,
	                String alg,
	                byte[] msg) throws Exception {

		return Symmetric_encrypt(sKey, ips, alg, msg, LordaraProvider.NAME);

	}

	public byte[] Symmetric_encrypt(Key sKey,
									IvParameterSpec ips,
									String alg,
									byte[] msg,
									String provider) throws Exception {

		// The worker for encryption with a ready Key converts the transformation, picks the init
		// form from the mode, and encrypts msg in a single doFinal, so the whole message and its
		// result are held in memory; apart from its log texts it behaves like doSymmetric with
		// ENCRYPT_MODE.
		byte[] result = null;
		boolean ivFlag = true;

		try {

			// Any ARIA variant is handed to the Cipher as plain "ARIA" with mode and padding kept,
			// e.g. "ARIA128/CBC/PKCS5Padding" becomes "ARIA/CBC/PKCS5Padding"; the size is carried
			// by the key, which Symmetric_makeSessionKey has already trimmed.
			String symAlg = getConvertAlg(alg);

			Cipher cipher = Cipher.getInstance(symAlg, provider);

			// only chaining/feedback modes take an IV
			ivFlag = checkCipherMode(alg);
			// ECB, or a transformation with no mode part, takes the two-argument init, so in that
			// case ips is never read and may be null.
			if (ivFlag) {
				cipher.init(Cipher.ENCRYPT_MODE, sKey, ips);
			} else {
				cipher.init(Cipher.ENCRYPT_MODE, sKey);
			}

			result = cipher.doFinal(msg);

		} catch (NoSuchAlgorithmException e) {
			INISAFECore.CoreLogger(INISAFECore.ERROR,"\uc9c0\uc6d0\ud558\uc9c0 \uc54a\ub294 \uc54c\uace0\ub9ac\uc998 \uc785\ub2c8\ub2e4. (\uc54c\uace0\ub9ac\uc998: " + alg + ")");
					throw new java.security.NoSuchAlgorithmException("NoSuchAlgorithm: " + alg);
		}catch (NoSuchPaddingException e) {
			// The padding named in the log is the text after the last slash, e.g. "NoPadding" for
			// "AES/ECB/NoPadding"; with no slash lastIndexOf gives -1, so substring(0) logs the
			// whole alg.
			int pos = alg.lastIndexOf("/");
			INISAFECore.CoreLogger(INISAFECore.ERROR,"\uc9c0\uc6d0\ud558\uc9c0 \uc54a\ub294 \ud328\ub529 \ud615\uc2dd\uc785\ub2c8\ub2e4. (\ud328\ub529: "+ alg.substring(pos + 1) + ")");
					throw new NoSuchPaddingException("NoSuchPaddingException : " + e.toString());
		}catch (NoSuchProviderException e) {
			INISAFECore.CoreLogger(INISAFECore.ERROR,"provider\ub97c \ucc3e\uc744 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4. (provider: " + provider + ")");
					throw new java.security.NoSuchProviderException("NoSuchProvider: " + provider);
		}catch (InvalidKeyException e) {
			INISAFECore.CoreLogger(INISAFECore.ERROR,"\uc798\ubabb\ub41c \uc554\ud638\ud654\ud0a4 \uc785\ub2c8\ub2e4.");
					throw new InvalidKeyException("InvalidKeyException : " + e.toString());
		}catch (InvalidAlgorithmParameterException e) {
			INISAFECore.CoreLogger(INISAFECore.ERROR,"\uc798\ubabb\ub41c \uc54c\uace0\ub9ac\uc998 \ud30c\ub77c\ubbf8\ud130\uc785\ub2c8\ub2e4. (\uc54c\uace0\ub9ac\uc998: " + alg + ")");
					// Parameter and block-size failures also write the stack trace to the core
					// log, because their short message alone rarely shows which input length or IV
					// was wrong.
					LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
					throw new InvalidAlgorithmParameterException("InvalidAlgorithmParameterException : " + e.toString());
		}catch (BadPaddingException e) {
		  INISAFECore.CoreLogger(INISAFECore.ERROR,"\ud328\ub529\uc774 \uc798\ubabb\ub418\uc5c8\uc2b5\ub2c8\ub2e4. \uc554/\ubcf5\ud638\ud654 \ud0a4\uc30d\ub4f1\uc774 \ub9de\ub294\uc9c0 \ud655\uc778\ud574\uc8fc\uc138\uc694. ");
		          throw new BadPaddingException("BadPaddingException : " + e.toString());
		}catch (IllegalBlockSizeException e) {
		  INISAFECore.CoreLogger(INISAFECore.ERROR,"\uc554\ud638\ud654 \uc2dc \uc624\ub958\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4.");
					LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
					throw new IllegalBlockSizeException("IllegalBlockSizeException : " + e.toString());
		}catch (IllegalStateException e) {
		  INISAFECore.CoreLogger(INISAFECore.ERROR,"\uc554\ud638\ud654 \uc2dc \uc624\ub958\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4.");
		          LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
		          throw new IllegalStateException("IllegalStateException : " + e.toString());
		}

		return result;
	}

	//////////////////////////////////////////////////////////
	//Symmetric Decryption methods
	//////////////////////////////////////////////////////////

	public byte[] Symmetric_decrypt(byte[] sKey,
	                byte[] iv,
	                String alg,
	                byte[] msg) throws Exception {

		// Decrypt overloads mirror the encrypt ones: defaults are filled in, byte keys become a
		// SecretKey, and everything ends in doSymmetric with DECRYPT_MODE.
		return Symmetric_decrypt(sKey,
		                                                    iv,
		                                                    alg,
		                                                    msg,
		                                                    LordaraProvider.NAME);

	}

	public byte[] Symmetric_decrypt(byte[] sKey,
	                byte[] iv,
	                String alg,
	                byte[] msg,
	                String provider) throws Exception {

		// The raw IV is wrapped here; the key algorithm will come from alg because no keyalg is
		// given.
		return Symmetric_decrypt(sKey, new IvParameterSpec(iv), alg, msg, provider);

	}

	public byte[] Symmetric_decrypt(byte[] sKey,
									byte[] iv,
									String alg,
									String keyalg,
									byte[] msg) throws Exception {

		// keyalg names the key algorithm separately from the cipher transformation, as in the
		// matching encrypt overload.
		return Symmetric_decrypt(sKey,
		                            iv,
		                            alg,
		                            keyalg,
		                            msg,
		                            LordaraProvider.NAME);

	}

	public byte[] Symmetric_decrypt(byte[] sKey,
	                byte[] iv,
	                String alg,
	                String keyalg,
	                byte[] msg,
	                String provider) throws Exception {

		// Wraps the IV and keeps the caller's provider for both key and cipher.
		return Symmetric_decrypt(sKey,
		                            new IvParameterSpec(iv),
		                            alg,
		                            keyalg,
		                            msg,
		                            provider);

	}

	public byte[] Symmetric_decrypt(byte[] sKey,
	                IvParameterSpec ips,
	                String alg,
	                byte[] msg) throws Exception {

		// Adds only the default provider to the IvParameterSpec form.
		return Symmetric_decrypt(sKey,
		                                                ips,
		                                                alg,
		                                                msg,
		                                                LordaraProvider.NAME);

	}

	public byte[] Symmetric_decrypt(byte[] key,
	                IvParameterSpec ips,
	                String alg,
	                String keyalg,
	                byte[] msg) throws Exception {

		// This overload builds the key with the two-argument Symmetric_makeSessionKey and decrypts
		// with LordaraProvider.NAME, so the default provider is used for both steps.
		SecretKey skey = null;

		skey = Symmetric_makeSessionKey(key, keyalg);

		return Symmetric_decrypt(skey, ips, alg, msg, LordaraProvider.NAME);

	}

	public byte[] Symmetric_decrypt(byte[] sKey,
	                IvParameterSpec ips,
	                String alg,
	                byte[] msg,
	                String provider) throws Exception {

		// Key algorithm derived from alg itself, e.g. "SEED/CBC/PKCS5Padding" gives a SEED key
		// from sKey.
		SecretKey skey = null;

		skey = Symmetric_makeSessionKey(sKey, alg, provider);

		return Symmetric_decrypt(skey, ips, alg, msg, provider);

	}

	public byte[] Symmetric_decrypt(byte[] key,
	                IvParameterSpec ips,
	                String alg,
	                String keyalg,
	                byte[] msg,
	                String provider) throws Exception {

		SecretKey skey = null;

		// keyalg and provider both pass through, so this is the fully explicit byte-key form.
		skey = Symmetric_makeSessionKey(key, keyalg, provider);

		return Symmetric_decrypt(skey, ips, alg, msg, provider);

	}

	public byte[] Symmetric_decrypt(Key sKey,
									byte[] iv,
									String alg,
									byte[] msg) throws Exception {

		// Key-based decrypt with a byte[] IV and the default provider.
		return Symmetric_decrypt(sKey, iv, alg, msg, LordaraProvider.NAME);

	}

	public byte[] Symmetric_decrypt(Key sKey,
									byte[] iv,
									String alg,
									byte[] msg,
									String provider) throws Exception {

		// Wraps the raw IV before handing off to the IvParameterSpec form.
		return Symmetric_decrypt(sKey, new IvParameterSpec(iv), alg, msg, provider);

	}

	public byte[] Symmetric_decrypt(Key sKey,
	                IvParameterSpec ips,
	                String alg,
	                byte[] msg) throws Exception {

		return Symmetric_decrypt(sKey, ips, alg, msg, LordaraProvider.NAME);

	}

	public byte[] Symmetric_decrypt(Key sKey,
									IvParameterSpec ips,
									String alg,
									byte[] msg,
									String provider) throws Exception {

		// Decryption has no worker of its own; it reuses doSymmetric with DECRYPT_MODE.
		return doSymmetric(Cipher.DECRYPT_MODE, sKey, ips, alg, msg, provider);

	}

	public byte[] doSymmetric(int mode, Key sKey, IvParameterSpec ips, String alg, byte[] msg) throws Exception {
	    // Adds the default provider; mode is whatever Cipher constant the caller passes.
	    return doSymmetric(mode, sKey, ips, alg, msg, LordaraProvider.NAME);
	}

	public byte[] doSymmetric(int mode, Key sKey, byte[] iv, String alg, byte[] msg) throws Exception {
	    return doSymmetric(mode, sKey, iv, alg, msg, LordaraProvider.NAME);
	}

	public byte[] doSymmetric(int mode, Key sKey, byte[] iv, String alg, byte[] msg, String provider)  throws Exception {
	    // Wraps a raw IV; as elsewhere, init uses it only for the modes checkCipherMode accepts.
	    return doSymmetric(mode, sKey, new IvParameterSpec(iv), alg, msg, provider);
	}

	// Symmetric encryption or decryption, depending on mode
	public byte[] doSymmetric(int mode, Key sKey, IvParameterSpec ips, String alg, byte[] msg, String provider)  throws Exception {

	    // mode goes straight into init, so Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE both work
	    // here; the transformation handling and one-shot doFinal match the encrypt worker above.
	    byte[] result = null;
		boolean ivFlag = true;

		try {

			// ARIA variants are mapped to "ARIA/mode/padding" before lookup; other algorithms pass
			// through unchanged.
			String symAlg = getConvertAlg(alg);

			Cipher cipher = Cipher.getInstance(symAlg, provider);

			// only chaining/feedback modes take an IV
			ivFlag = checkCipherMode(alg);
			// IV-less modes skip the IV, so ECB decryption works with a null ips.
			if (ivFlag) {
				cipher.init(mode, sKey, ips);
			} else {
				cipher.init(mode, sKey);
			}

			// When decrypting padded data, a wrong key or IV typically shows up at this call as
			// BadPaddingException, which the handler below logs and rethrows.
			result = cipher.doFinal(msg);

		} catch (NoSuchAlgorithmException e) {
			INISAFECore.CoreLogger(INISAFECore.ERROR,"\uc9c0\uc6d0\ud558\uc9c0 \uc54a\ub294 \uc54c\uace0\ub9ac\uc998 \uc785\ub2c8\ub2e4. (\uc54c\uace0\ub9ac\uc998: " + alg + ")");
					throw new java.security.NoSuchAlgorithmException("NoSuchAlgorithm: " + alg);
		}catch (NoSuchPaddingException e) {
			// Same padding extraction as in the encrypt worker: the text after the last slash, or
			// the whole alg when there is no slash.
			int pos = alg.lastIndexOf("/");
			INISAFECore.CoreLogger(INISAFECore.ERROR,"\uc9c0\uc6d0\ud558\uc9c0 \uc54a\ub294 \ud328\ub529 \ud615\uc2dd\uc785\ub2c8\ub2e4. (\ud328\ub529: "+ alg.substring(pos + 1) + ")");
					throw new NoSuchPaddingException("NoSuchPaddingException : " + e.toString());
		}catch (NoSuchProviderException e) {
			INISAFECore.CoreLogger(INISAFECore.ERROR,"provider\ub97c \ucc3e\uc744 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4. (provider: " + provider + ")");
					throw new java.security.NoSuchProviderException("NoSuchProvider: " + provider);
		}catch (InvalidKeyException e) {
			INISAFECore.CoreLogger(INISAFECore.ERROR,"\uc798\ubabb\ub41c \uc554\ud638\ud654\ud0a4 \uc785\ub2c8\ub2e4.");
					throw new InvalidKeyException("InvalidKeyException : " + e.toString());
		}catch (InvalidAlgorithmParameterException e) {
			INISAFECore.CoreLogger(INISAFECore.ERROR,"\uc798\ubabb\ub41c \uc554\ud638\ud654 \ud30c\ub77c\ubbf8\ud130 \uc785\ub2c8\ub2e4. (\uc54c\uace0\ub9ac\uc998: " + alg + ")");
					LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
					throw new InvalidAlgorithmParameterException("InvalidAlgorithmParameterException : " + e.toString());
		}catch (BadPaddingException e) {
		  INISAFECore.CoreLogger(INISAFECore.ERROR,"\ud328\ub529\uc774 \uc798\ubabb\ub418\uc5c8\uc2b5\ub2c8\ub2e4. \uc554/\ubcf5\ud638\ud654 \ud0a4\uc30d\uc744 \ud655\uc778\ud574\uc8fc\uc138\uc694.");
		          throw new BadPaddingException("BadPaddingException : " + e.toString());
		}catch (IllegalBlockSizeException e) {
		  INISAFECore.CoreLogger(INISAFECore.ERROR,"\uc554/\ubcf5\ud638\ud654 \uc2dc \uc624\ub958\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4.");
					LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
					throw new IllegalBlockSizeException("IllegalBlockSizeException : " + e.toString());
		}catch (IllegalStateException e) {
		  INISAFECore.CoreLogger(INISAFECore.ERROR,"\uc554/\ubcf5\ud638\ud654 \uc2dc \uc624\ub958\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4.");
		          LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
		          throw new IllegalStateException("IllegalStateException : " + e.toString());
		}

		return result;

	}

	///////////////////////////////////////////////////////////////////////////
	//
	// Asymmetric encryption/decryption
	//
	///////////////////////////////////////////////////////////////////////////

	public byte[] Asymmetric_encrypt(Key key,
									String alg,
									byte[] msg) throws Exception {

        // A null hashAlg makes doAsymmetric use plain init without OAEP parameters.
        return Asymmetric_encrypt(key, alg, null, msg, LordaraProvider.NAME);

	}

	/**
	 * @param hashAlg        OAEP hash algorithm
	 */
	public byte[] Asymmetric_encrypt(Key key,
									String alg,
									String hashAlg,
									byte[] msg) throws Exception {

	    // A non-null hashAlg makes doAsymmetric build an RSAOAEPParameterSpec from it.
	    return Asymmetric_encrypt(key, alg, hashAlg, msg, LordaraProvider.NAME);

	}

	public byte[] Asymmetric_encrypt(Key key,
									String alg,
									byte[] msg,
									String provider) throws Exception {

	    // The provider is chosen by the caller; OAEP parameters are left out.
	    return doAsymmetric(Cipher.ENCRYPT_MODE, key, alg, null, msg, provider);

	}

	/**
	 * @param hashAlg        OAEP hash algorithm
	 */
	public byte[] Asymmetric_encrypt(Key key,
									String alg,
									String hashAlg,
									byte[] msg,
									String provider) throws Exception {

	    // The fully explicit encrypt form; it forwards every argument to doAsymmetric in
	    // ENCRYPT_MODE.
	    return doAsymmetric(Cipher.ENCRYPT_MODE, key, alg, hashAlg, msg, provider);

	}

	public byte[] Asymmetric_decrypt(Key key, String alg, byte[] msg)
			throws Exception {

		// Decrypt with the default provider and no OAEP parameters; the hashAlg used here must
		// match the one used at encryption.
		return Asymmetric_decrypt(key, alg, msg, LordaraProvider.NAME);

	}

	/**
	 * @param hashAlg        OAEP hash algorithm
	 */
	public byte[] Asymmetric_decrypt(Key key, String alg, String hashAlg, byte[] msg)
			throws Exception {

		// OAEP decrypt with the default provider; hashAlg must be the value given when encrypting.
		return Asymmetric_decrypt(key, alg, hashAlg, msg, LordaraProvider.NAME);

	}

	public byte[] Asymmetric_decrypt(Key key, String alg, byte[] msg,
			String provider) throws Exception {

		// Forwards to doAsymmetric with DECRYPT_MODE and a null hashAlg.
		return doAsymmetric(Cipher.DECRYPT_MODE, key, alg, null, msg, provider);

	}

	/**
	 * @param hashAlg        OAEP hash algorithm
	 */
	public byte[] Asymmetric_decrypt(Key key, String alg, String hashAlg, byte[] msg,
	        String provider) throws Exception {

	    // The fully explicit decrypt form.
	    return doAsymmetric(Cipher.DECRYPT_MODE, key, alg, hashAlg, msg, provider);

	}

	public byte[] doAsymmetric(int mode, Key key, String alg, byte[] msg) throws Exception {

	    // Mode-generic entry without OAEP parameters and with the default provider.
	    return doAsymmetric(mode, key, alg, null, msg, LordaraProvider.NAME);

	}

	public byte[] doAsymmetric(int mode, Key key, String alg, String hashAlg, byte[] msg) throws Exception {

	    // Mode-generic entry with OAEP hash and the default provider.
	    return doAsymmetric(mode, key, alg, hashAlg, msg, LordaraProvider.NAME);

	}

	/**
	 * Asymmetric encryption or decryption; OAEP parameters are used when hashAlg is given.
	 */
	public byte[] doAsymmetric(int mode, Key key, String alg, String hashAlg, byte[] msg,
	        String provider) throws Exception {
	    // Unlike the symmetric workers, alg goes to Cipher.getInstance unchanged, with no
	    // getConvertAlg and no IV, and msg passes through one doFinal with no chunking, so any
	    // size limit of the asymmetric cipher applies to msg as a whole.
	    byte[] result = null;

        try {

            Cipher cipher = Cipher.getInstance(alg, provider);

            // The OAEP spec is built from hashAlg, with null passed as its second constructor
            // argument.
            if(hashAlg == null)
                cipher.init(mode, key);
            else
                cipher.init(mode, key, new RSAOAEPParameterSpec(hashAlg, null));

            result = cipher.doFinal(msg);

        } catch (NoSuchAlgorithmException e) {
            // There is no InvalidAlgorithmParameterException handler in this method, so a spec
            // rejected by init leaves through throws Exception without being logged.
            INISAFECore.CoreLogger(INISAFECore.ERROR,"\uc9c0\uc6d0\ud558\uc9c0 \uc54a\ub294 \uc54c\uace0\ub9ac\uc998 \uc785\ub2c8\ub2e4. (\uc54c\uace0\ub9ac\uc998: " + alg + ")");
                    throw new java.security.NoSuchAlgorithmException("NoSuchAlgorithm: " + alg);
        }catch (NoSuchPaddingException e) {
            // Padding name logged as the text after the last slash of alg.
            int pos = alg.lastIndexOf("/");
            INISAFECore.CoreLogger(INISAFECore.ERROR,"\uc9c0\uc6d0\ud558\uc9c0 \uc54a\ub294 \ud328\ub529 \ud615\uc2dd\uc785\ub2c8\ub2e4. (\ud328\ub529: "+ alg.substring(pos + 1) + ")");
                    throw new NoSuchPaddingException("NoSuchPaddingException : " + e.toString());
        }catch (NoSuchProviderException e) {
            INISAFECore.CoreLogger(INISAFECore.ERROR,"provider\ub97c \ucc3e\uc744 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4. (provider: " + provider + ")");
                    throw new java.security.NoSuchProviderException("NoSuchProvider: " + provider);
        }catch (InvalidKeyException e) {
            INISAFECore.CoreLogger(INISAFECore.ERROR,"\uc798\ubabb\ub41c \uc554\ud638\ud654\ud0a4 \uc785\ub2c8\ub2e4.");
                    throw new InvalidKeyException("InvalidKeyException : " + e.toString());
        }catch (BadPaddingException e) {
          // A wrong private key or corrupted input on decryption usually surfaces here.
          INISAFECore.CoreLogger(INISAFECore.ERROR,"\ud328\ub529\uc774 \uc798\ubabb\ub418\uc5c8\uc2b5\ub2c8\ub2e4. ");
                  throw new BadPaddingException("BadPaddingException : " + e.toString());
        }catch (IllegalBlockSizeException e) {
          INISAFECore.CoreLogger(INISAFECore.ERROR,"\uc554/\ubcf5\ud638\ud654 \uc2dc \uc624\ub958\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4.");
                LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
                throw new IllegalBlockSizeException("IllegalBlockSizeException : " + e.toString());
        }catch (IllegalStateException e) {
          INISAFECore.CoreLogger(INISAFECore.ERROR,"\uc554/\ubcf5\ud638\ud654 \uc2dc \uc624\ub958\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4.");
                  LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
                  throw new IllegalStateException("IllegalStateException : " + e.toString());
        }

        return result;

	}

	///////////////////////////////////////////////////////////////////////////
	//
	// Stream encryption
	//
	///////////////////////////////////////////////////////////////////////////

	/**
	 * Symmetric encryption/decryption from one stream to another.
	 * @param cipherMode		Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE
	 * @param bufferSize		read buffer size
	 * @param symmAlg			algorithm/mode/padding
	 * @param keyData		raw key bytes
	 * @param ins			input stream
	 * @param outs			output stream
	 */
	public void streamSymmetricCrypt(int cipherMode, int bufferSize, String symmAlg,
									byte[] keyData, InputStream ins, OutputStream outs) throws Exception {

		// Passes a null IV, so this overload fits transformations for which checkCipherMode is
		// false, such as ECB or no mode at all; only then is the IV never wrapped.
		streamSymmetricCrypt(cipherMode, bufferSize, symmAlg, keyData, null, ins, outs);
	}

	/**
	 * Symmetric encryption/decryption from one stream to another.
	 * @param iv			IV bytes, for the modes that chain (CBC, CFB, OFB)
	 */
	public void streamSymmetricCrypt(int cipherMode, int bufferSize, String symmAlg,
									byte[] keyData, byte[] iv, InputStream ins, OutputStream outs) throws Exception {

		// Cipher.getInstance here receives no provider name, while the key comes from
		// Symmetric_makeSessionKey with LordaraProvider.NAME.
		String symAlg = getConvertAlg(symmAlg);
		Cipher cipher = Cipher.getInstance(symAlg);
		// The key algorithm is the part of symmAlg before the first slash, so ARIA size trimming
		// applies just as in the byte-key overloads.
		if (checkCipherMode(symmAlg))
			cipher.init(cipherMode, this.Symmetric_makeSessionKey(keyData, getSymmetricKeyAlg(symmAlg)), new IvParameterSpec(iv));
		else
			cipher.init(cipherMode, this.Symmetric_makeSessionKey(keyData, getSymmetricKeyAlg(symmAlg)));

		// bufferSize only sets how much is read at a time; update may return null or fewer bytes
		// when it holds back a partial block, which is why null output is skipped.
		byte[] inBuffer = new byte[bufferSize];

		int readed = 0;

		// Runs until read reports end of stream; neither stream is flushed or closed here, so the
		// caller owns both.
		while ((readed = ins.read(inBuffer)) != -1) {
			byte[] outBuffer = cipher.update(inBuffer, 0, readed);
			if (outBuffer != null)
				outs.write(outBuffer);
		}
		// doFinal must follow the loop: on encryption it emits held-back bytes plus padding, on
		// decryption it checks and strips the padding.
		outs.write(cipher.doFinal());

	}

	///////////////////////////////////////////////////////////////////////////
	//
	// Session key creation
	//
	///////////////////////////////////////////////////////////////////////////

	/**
	 * Creates a SecretKey from raw key bytes.
	 * @param seckey			raw key bytes
	 * @param alg			algorithm/mode/padding
	 * @return			the secret key
	 */
	public SecretKey Symmetric_makeSessionKey(byte[] seckey, String alg, String provider) throws Exception {
		// Turns raw key bytes into a SecretKey. alg is reduced to its key part, ARIA variants are
		// cut to the size their name gives and renamed "ARIA", and the provider's SecretKeyFactory
		// builds the key from a SecretKeySpec.
		SecretKey sk = null;
		SecretKeyFactory secretFactory = null;
		String keyAlg = null;
		try {

		    // e.g. "SEED/CBC/PKCS5Padding" gives "SEED", and "ARIA192" (no slash) stays "ARIA192".
		    keyAlg = getSymmetricKeyAlg(alg);

		    // A null or empty alg gives null here; the exception thrown inside this try is caught
		    // by this method's own NoSuchAlgorithmException handler, which logs again and rethrows
		    // with keyAlg (null) in the message.
		    if(keyAlg == null){
		        INISAFECore.CoreLogger(INISAFECore.ERROR,"\uc54c\uace0\ub9ac\uc998\uc5d0 \ud574\ub2f9\ud558\ub294 SecretKeyAlgorithm\uc744 \ucc3e\uc744 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4. (\uc54c\uace0\ub9ac\uc998: " + alg + ")");
		        throw new java.security.NoSuchAlgorithmException("SecretKeyAlgorithm does not exist. Check the algorithm value.(Algorithm: "+alg+")");
		    }

			// The size is picked by the first of "128", "192" and "256" found in the key
			// algorithm, and longer keys are cut to their leading bytes: a 40-byte key with
			// "ARIA192" keeps bytes 0 to 23, and a 20-byte key with "ARIA256" is rejected; a null
			// seckey throws NullPointerException at .length.
			if (keyAlg.indexOf("ARIA") != -1) { // ARIA variants: trim the key to the size named in the algorithm and use plain "ARIA"
				int keySize = seckey.length;
				byte[] tmpKey = null;

				if (keyAlg.indexOf("128") != -1) {
					// 128key
					if (keySize < 16) {
						INISAFECore.CoreLogger(INISAFECore.ERROR,	"InvalidKeySpecException : ARIA128\uc758 \ud0a4 \uae38\uc774\ub294 \ucd5c\uc18c 128bit \uc774\uc0c1\uc73c\ub85c \uc124\uc815\ud558\uc154\uc57c \ud569\ub2c8\ub2e4.");
						throw new java.security.spec.InvalidKeySpecException("InvalidKeySpecException : ARIA key length must be set over 128bit");
					}
					tmpKey = new byte[16];
					System.arraycopy(seckey, 0, tmpKey, 0, 16);
				} else if (keyAlg.indexOf("192") != -1) {
					// 192key
					if (keySize < 24) {
						INISAFECore.CoreLogger(INISAFECore.ERROR,	"InvalidKeySpecException : ARIA192\uc758 \ud0a4 \uae38\uc774\ub294 \ucd5c\uc18c 192bit \uc774\uc0c1\uc73c\ub85c \uc124\uc815\ud558\uc154\uc57c \ud569\ub2c8\ub2e4.");
						throw new java.security.spec.InvalidKeySpecException("InvalidKeySpecException : ARIA key length must be set over 192bit");
					}
					tmpKey = new byte[24];
					System.arraycopy(seckey, 0, tmpKey, 0, 24);
				} else if (keyAlg.indexOf("256") != -1) {
					// 256key
					if (keySize < 32) {
						INISAFECore.CoreLogger(INISAFECore.ERROR,
								"InvalidKeySpecException : ARIA256\uc758 \ud0a4 \uae38\uc774\ub294 \ucd5c\uc18c 256bit \uc774\uc0c1\uc73c\ub85c \uc124\uc815\ud558\uc154\uc57c \ud569\ub2c8\ub2e4.");
						throw new java.security.spec.InvalidKeySpecException("InvalidKeySpecException : ARIA key length must be set over 256bit");
					}
					tmpKey = new byte[32];
					System.arraycopy(seckey, 0, tmpKey, 0, 32);
				} else {
					// defaults to a 128 bit key
					if (keySize < 16) {
						INISAFECore.CoreLogger(INISAFECore.ERROR,
								"InvalidKeySpecException : ARIA128\uc758 \ud0a4 \uae38\uc774\ub294 \ucd5c\uc18c 128bit \uc774\uc0c1\uc73c\ub85c \uc124\uc815\ud558\uc154\uc57c \ud569\ub2c8\ub2e4.");
						throw new java.security.spec.InvalidKeySpecException("InvalidKeySpecException : ARIA key length must be set over 128bit");
					}
					tmpKey = new byte[16];
					System.arraycopy(seckey, 0, tmpKey, 0, 16);
				}
				// Only the local reference is replaced; the caller's array keeps its full length
				// and content.
				seckey = tmpKey;
				keyAlg = "ARIA";
			}

			// Non-ARIA algorithms such as SEED reach the factory untrimmed, so their key length is
			// checked only by the provider.
			secretFactory = SecretKeyFactory.getInstance(keyAlg, provider);
			SecretKeySpec scretSpec = new SecretKeySpec(seckey, keyAlg);
			sk = secretFactory.generateSecret(scretSpec);
		} catch (java.security.NoSuchAlgorithmException e) {
		    INISAFECore.CoreLogger(INISAFECore.ERROR,"\uc9c0\uc6d0\ud558\uc9c0 \uc54a\ub294 \uc54c\uace0\ub9ac\uc998 \uc785\ub2c8\ub2e4. (\uc54c\uace0\ub9ac\uc998: " + alg + ")");
		    throw new java.security.NoSuchAlgorithmException("NoSuchAlgorithmException : " + keyAlg);
		} catch (NoSuchProviderException e) {
		    INISAFECore.CoreLogger(INISAFECore.ERROR,"provider\ub97c \ucc3e\uc744 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4. (provider: " + provider + ")");
		    throw new java.security.NoSuchProviderException("NoSuchProviderException : " + provider);
		} catch (InvalidKeySpecException e) {
		    throw new InvalidKeySpecException("InvalidKeySpecException : " + e.toString());
		}

		return sk;
	}

	public SecretKey Symmetric_makeSessionKey(byte[] seckey,
	                String alg) throws Exception {

	    // Raw-byte key with the default provider; the two-argument decrypt path and the password
	    // methods rely on this overload.
	    return Symmetric_makeSessionKey(seckey, alg, LordaraProvider.NAME);

	}

	public SecretKey Symmetric_makeSessionKey(KeySpec keySpec,
	                String alg) throws Exception {

		// KeySpec-based key with the default provider.
		return Symmetric_makeSessionKey(keySpec, alg, LordaraProvider.NAME);

	}

	/**
	 * Creates a SecretKey from a key spec.
	 * @param keySpec	key spec
	 * @param 	alg		algorithm/mode/padding
	 * @param    provider		provider name
	 * @return			the secret key
	 */
	public SecretKey Symmetric_makeSessionKey(KeySpec keySpec,
	                String alg,
	                String provider) throws Exception {

		// Unlike the byte[] overload, there is no ARIA trimming here: a key algorithm such as
		// "ARIA256" reaches SecretKeyFactory as is, and an InvalidKeySpecException from
		// generateSecret is not caught, so it propagates without logging.
		SecretKey sKey = null;
		String keyAlg = null;

		try {
		    keyAlg = getSymmetricKeyAlg(alg);

	        // A null or empty alg ends here; the handler below catches this same exception type,
	        // logs a second time and rethrows with alg in the message.
	        if(keyAlg == null) {
              INISAFECore.CoreLogger(INISAFECore.ERROR,"\uc54c\uace0\ub9ac\uc998\uc5d0 \ud574\ub2f9\ud558\ub294 SecretKeyAlgorithm\uc744 \ucc3e\uc744 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4. (\uc54c\uace0\ub9ac\uc998: " + alg + ")");
                    throw new java.security.NoSuchAlgorithmException("SecretKeyAlgorithm does not exist. Check the algorithm value.(Algorithm: "+alg+")");
	        }

        	SecretKeyFactory keyFac = SecretKeyFactory.getInstance(keyAlg ,provider);
        	sKey = keyFac.generateSecret(keySpec);

		} catch (NoSuchProviderException e) {
		    INISAFECore.CoreLogger(INISAFECore.ERROR,"provider\ub97c \ucc3e\uc744 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4. (provider: " + provider + ")");
		    throw new java.security.NoSuchProviderException("No such provider: " + provider);
		} catch (NoSuchAlgorithmException e) {
		    INISAFECore.CoreLogger(INISAFECore.ERROR,"\uc9c0\uc6d0\ud558\uc9c0 \uc54a\ub294 \uc54c\uace0\ub9ac\uc998 \uc785\ub2c8\ub2e4. (\uc54c\uace0\ub9ac\uc998: "+alg+")");
		    throw new java.security.NoSuchAlgorithmException("No such Algorithm: " + alg);
		}

		return sKey;

	}

	/**
	 * Generates a new random session key.
	 * @param 	alg				algorithm/mode/padding
	 * @return		the secret key
	 */
	public SecretKey Symmetric_makeSessionKey(String alg) throws Exception {
		// Random key with the default provider.
		return Symmetric_makeSessionKey(alg, LordaraProvider.NAME);
	}

	/**
	 * Generates a new random session key.
	 * @param 	alg				algorithm/mode/padding
	 * @param    provider		 provider name
	 * @return		the secret key
	 */
	public SecretKey Symmetric_makeSessionKey(String alg, String provider) throws Exception {

		// Generates a fresh random key: KeyGenerator is never initialised, so the key size is the
		// provider's default for that algorithm, and ARIA names are not mapped to plain "ARIA"
		// here.
		SecretKey sKey = null;
		KeyGenerator keyGen = null;
		String keyAlg = null;

		try {
		    keyAlg = getSymmetricKeyAlg(alg);

            // A null or empty alg fails here before any provider lookup, and the catch just below
            // logs it again.
            if(keyAlg == null) {
              INISAFECore.CoreLogger(INISAFECore.ERROR,"\uc54c\uace0\ub9ac\uc998\uc5d0 \ud574\ub2f9\ud558\ub294 SecretKeyAlgorithm\uc744 \ucc3e\uc744 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4. (\uc54c\uace0\ub9ac\uc998: " + alg + ")");
                    throw new java.security.NoSuchAlgorithmException("SecretKeyAlgorithm does not exist. Check the algorithm value.(Algorithm: "+alg+")");
            }

		    keyGen = KeyGenerator.getInstance(keyAlg, provider);
			sKey = keyGen.generateKey();

		} catch (NoSuchAlgorithmException e) {
		    INISAFECore.CoreLogger(INISAFECore.ERROR,"\uc9c0\uc6d0\ud558\uc9c0 \uc54a\ub294 \uc54c\uace0\ub9ac\uc998 \uc785\ub2c8\ub2e4. (\uc54c\uace0\ub9ac\uc998: " + alg + ")");
		    throw new java.security.NoSuchAlgorithmException("No such Algorithm: " + alg);
		} catch (NoSuchProviderException e) {
		    // Prints the stack trace to standard error as well as logging it.
		    e.printStackTrace();
		    INISAFECore.CoreLogger(INISAFECore.ERROR,"provider\ub97c \ucc3e\uc744 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4. (provider: " + provider + ")");
		    throw new java.security.NoSuchProviderException("No such provider: " + provider);
		}

		return sKey;
	}

	///////////////////////////////////////////////////////////////////////////////////////
	// file encryption methods
	///////////////////////////////////////////////////////////////////////////////////////

	public byte[] doFileEncrypt(byte[] sKey,
	                byte[] iv,
	                String alg,
	                String keyAlg,
	                InputStream fis) throws Exception {

	    // Default provider; keyAlg names the key algorithm separately from alg.
	    return doFileEncrypt(sKey, iv, alg, keyAlg, fis, LordaraProvider.NAME);

	}

    public byte[] doFileEncrypt(byte[] key,
                            IvParameterSpec iv,
                            String alg,
                            String keyAlg,
                            InputStream fis,
                            String provider) throws Exception {

        // alg is converted here and again inside the Key worker; getConvertAlg returns
        // "ARIA/CBC/X" unchanged for "ARIA/CBC/X", so the second call has no effect.
        String symAlg = getConvertAlg(alg);
        SecretKey skey = null;

        skey = Symmetric_makeSessionKey(key, keyAlg, provider);

            return doFileEncrypt(skey,iv,symAlg,fis,provider);

    }

	public byte[] doFileEncrypt(byte[] sKey,
	                byte[] iv,
	                String alg,
	                String keyAlg,
	                InputStream fis,
	                String provider) throws Exception {

	    // Wraps the raw IV and keeps keyAlg and provider.
	    return doFileEncrypt(sKey, new IvParameterSpec(iv), alg, keyAlg, fis, provider);
	}

	public byte[] doFileEncrypt(byte[] sKey,
	                byte[] iv,
	                String alg,
	                InputStream fis) throws Exception {

	    // No keyAlg given; it is derived from alg in the next overload.
	    return doFileEncrypt(sKey, iv, alg, fis, LordaraProvider.NAME);

	}

	public byte[] doFileEncrypt(byte[] key,
	                byte[] iv,
	                String alg,
	                InputStream fis,
	                String provider) throws Exception {

		// keyAlg is checked here before key creation; Symmetric_makeSessionKey then finds no slash
		// in it and uses it as is.
		String keyAlg = getSymmetricKeyAlg(alg);
		String symAlg = getConvertAlg(alg);

		SecretKey skey = null;

		if(keyAlg == null){
		    INISAFECore.CoreLogger(INISAFECore.ERROR,"\uc54c\uace0\ub9ac\uc998\uc5d0 \ud574\ub2f9\ud558\ub294 SecretKeyAlgorithm\uc744 \ucc3e\uc744 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4. (\uc54c\uace0\ub9ac\uc998: " + alg + ")");
			throw new java.security.NoSuchAlgorithmException("SecretKeyAlgorithm does not exist, check the algorithm value (Algoritm : "+alg+")");
		}

        skey = Symmetric_makeSessionKey(key, keyAlg, provider);

        return doFileEncrypt(skey,iv,symAlg,fis,provider);
	}

	public byte[] doFileEncrypt(byte[] sKey,
	                IvParameterSpec ips,
	                String alg,
	                InputStream fis) throws Exception {

	    // Default provider with a wrapped IV; the key algorithm is again derived from alg.
	    return doFileEncrypt(sKey, ips, alg, fis, LordaraProvider.NAME);

	}

	public byte[] doFileEncrypt(byte[] sKey,
	                IvParameterSpec ips,
                    String alg,
                    InputStream fis,
                    String provider) throws Exception {

        // Same derivation and null check as the byte[] IV form, then the original alg (not the
        // converted one) is passed on, because the worker converts it itself.
        String keyAlg = getSymmetricKeyAlg(alg);
        SecretKey skey = null;

        if(keyAlg == null){
          INISAFECore.CoreLogger(INISAFECore.ERROR,"\uc54c\uace0\ub9ac\uc998\uc5d0 \ud574\ub2f9\ud558\ub294 SecretKeyAlgorithm\uc744 \ucc3e\uc744 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4. (\uc54c\uace0\ub9ac\uc998: " + alg + ")");
                  throw new java.security.NoSuchAlgorithmException("SecretKeyAlgorithm does not exist, check the algorithm value (Algoritm : "+alg+")");
        }

        skey = Symmetric_makeSessionKey(sKey, keyAlg, provider);

        return doFileEncrypt(skey,ips,alg,fis,provider);
    }

	public byte[] doFileEncrypt(Key sKey,
                                byte[] iv,
                                        String alg,
                                        InputStream fis) throws Exception {

        // Key-based file encryption with default provider.
        return doFileEncrypt(sKey, iv, alg, fis, LordaraProvider.NAME);

    }

	public byte[] doFileEncrypt(Key sKey,
	                byte[] iv,
	                String alg,
	                InputStream fis,
	                String provider) throws Exception {

	    // Wraps the raw IV before the worker.
	    return doFileEncrypt(sKey, new IvParameterSpec(iv), alg, fis, provider);

    }

	public byte[] doFileEncrypt(Key sKey,
	                IvParameterSpec ips,
	                String alg,
	                InputStream fis) throws Exception {

	    // Adds only the default provider.
	    return doFileEncrypt(sKey, ips, alg, fis, LordaraProvider.NAME);

	}

    /**
     * Encrypts everything read from the stream.
     * @param sKey		secret key
     * @param ips		IV parameter spec
     * @param alg		algorithm/mode/padding
     * @param fis		input stream
     * @param provider		 provider name
     * @return			the encrypted data
     */
	public byte[] doFileEncrypt(Key sKey,
	                IvParameterSpec ips,
	                String alg,
	                InputStream fis,
	                String provider) throws Exception {

		// The mode check uses the original alg; getConvertAlg keeps mode and padding, so either
		// string would give the same answer.
		boolean ivFlag = checkCipherMode(alg);
		String symAlg = getConvertAlg(alg);

		byte[] encryptBytes = null;
		byte[] readBuf = new byte[BUF_SIZE];
		// The cipher is initialised once and fed the whole stream, so the result is the same as
		// one doFinal over the concatenated input.
		Cipher cipher = Cipher.getInstance(symAlg, provider);

		if (ivFlag) {
			cipher.init(Cipher.ENCRYPT_MODE, sKey, ips);
		} else {
			cipher.init(Cipher.ENCRYPT_MODE, sKey);
		}

		int readCnt = 0;
		ByteArrayOutputStream encrypted = new ByteArrayOutputStream();

		// Reads BUF_SIZE bytes at a time until end of stream and collects every output piece in
		// memory; fis is not closed here.
		while ((readCnt = fis.read(readBuf)) != -1) {
			byte[] newByte = new byte[readCnt];
			System.arraycopy(readBuf, 0, newByte, 0, readCnt);
			encryptBytes = cipher.update(readBuf, 0, readCnt);
			if (encryptBytes != null) {
				encrypted.write(encryptBytes, 0, encryptBytes.length);
			}
		}

		// doFinal emits the last partial block with its padding; an empty stream still yields at
		// least the padding block when the transformation pads.
		encryptBytes = cipher.doFinal();
		if (encryptBytes != null) {
			encrypted.write(encryptBytes, 0, encryptBytes.length);
		}

		return encrypted.toByteArray();

	}

	///////////////////////////////////////////////////////////////////////////////////////
	// buffering encryption
	///////////////////////////////////////////////////////////////////////////////////////

	public byte[] bufferEncrypt(byte[] key,
	                IvParameterSpec ips,
	                int bufferSize,
	                String alg,
	                String keyAlg,
	                byte[] msg) throws Exception {

	    // bufferEncrypt overloads supply defaults and end in the Key-based worker, which feeds the
	    // message through update in chunks.
	    return bufferEncrypt(key, ips, bufferSize, alg, keyAlg, msg, LordaraProvider.NAME);

	}

	public byte[] bufferEncrypt(byte[] key,
	                byte[] iv,
	                String alg,
	                String keyAlg,
	               byte[] msg) throws Exception {

		// Goes through the key-algorithm form with default provider and BUF_SIZE.
		return bufferEncrypt(key, new IvParameterSpec(iv), alg, keyAlg, msg);

	}

	public byte[] bufferEncrypt(byte[] key,
	                IvParameterSpec ips,
	                String alg,
					String keyAlg,
	                byte[] msg) throws Exception {

	    // Adds the default provider; the chunk size becomes BUF_SIZE in the next step.
	    return bufferEncrypt(key, ips, alg, keyAlg, msg, LordaraProvider.NAME);

	}

    public byte[] bufferEncrypt(byte[] key,
                        IvParameterSpec ips,
                        String alg,
                        String keyAlg,
                        byte[] msg,
                        String provider) throws Exception {

		// BUF_SIZE becomes the chunk size.
		return bufferEncrypt(key,ips,BUF_SIZE,alg,keyAlg,msg,provider);

    }

	public byte[] bufferEncrypt(byte[] key,
	                IvParameterSpec ips,
	                int bufferSize,
                    String alg,
                    String keyAlg,
                    byte[] msg,
                    String provider) throws Exception {

		SecretKey skey = null;

		// Key built from keyAlg with the caller's provider, then the Key worker runs with the full
		// transformation alg.
		skey = Symmetric_makeSessionKey(key, keyAlg, provider);

		return bufferEncrypt(skey, ips, bufferSize, alg, msg, provider);

	}

	public byte[] bufferEncrypt(Key key,
	                byte[] iv,
	                String alg,
	                byte[] msg) throws Exception {

		// Ends in the Key form with BUF_SIZE and default provider.
		return bufferEncrypt(key, new IvParameterSpec(iv), alg, msg);

	}

	public byte[] bufferEncrypt(Key key,
	                IvParameterSpec ips,
	                String alg,
	                byte[] msg) throws Exception {

		// Fills in BUF_SIZE and the default provider.
		return bufferEncrypt(key, ips, BUF_SIZE, alg, msg, LordaraProvider.NAME);

	}

	public byte[] bufferEncrypt(Key key,
	                byte[] iv,
	                int bufferSize,
	                String alg,
	                byte[] msg,
	                String provider) throws Exception {

		// Wraps the IV; bufferSize and provider are kept.
		return bufferEncrypt(key, new IvParameterSpec(iv), bufferSize, alg, msg, provider);

	}

	public byte[] bufferEncrypt(Key key,
	                IvParameterSpec ips,
	                int bufferSize,
	                String alg,
	                byte[] msg) throws Exception {

		// Adds only the default provider.
		return bufferEncrypt(key, ips, bufferSize, alg, msg, LordaraProvider.NAME);

	}

    /**
     * Encrypts the message in chunks of bufferSize bytes.
	 * @param key	secret key
	 * @param ips	IV parameter spec
	 * @param bufferSize		buffer size
	 * @param alg	algorithm/mode/padding
     * @param msg	plain text
     * @param provider	provider name
	 * @return	the encrypted data
	 */
    public byte[] bufferEncrypt(Key key,
                        IvParameterSpec ips,
						int bufferSize,
						String alg,
                        byte[] msg,
                        String provider) throws Exception {

		// Encrypts msg into one array sized in advance, passing whole chunks to update and the
		// rest to doFinal; e.g. with 2500 bytes and bufferSize 1024, update covers 0–1023 and
		// 1024–2047, then doFinal takes the last 452 bytes.
		byte[] byEncData = null;
		Cipher cipher = null;

			try {

				String symAlg = getConvertAlg(alg);
				cipher = Cipher.getInstance(symAlg,provider);
				if (checkCipherMode(alg))
					cipher.init(Cipher.ENCRYPT_MODE, key, ips);
				else
					cipher.init(Cipher.ENCRYPT_MODE, key);

				int iBufSize = bufferSize;
				// getOutputSize gives the room needed for the whole input, so update and doFinal
				// write straight into byEncData at the running offset iPickerOfOut instead of
				// allocating pieces.
				int iEncDataSize	= cipher.getOutputSize(msg.length);
				byEncData		= new byte[iEncDataSize];

				int iPicker		= 0;
				int iPickerOfOut	= 0;

				// feed whole buffers while more than one buffer is left
				if(iBufSize < msg.length) {
					try {
						do {
							// update returns how many bytes it wrote, which advances the output
							// offset; it can be less than iBufSize while a partial block is held
							// back.
							iPickerOfOut += cipher.update(msg, iPicker, iBufSize, byEncData, iPickerOfOut);
							iPicker += iBufSize;
						}	while(iPicker < msg.length-iBufSize);

					} catch(Exception exception2) {
						// Any failure reaches the caller as a plain Exception carrying only the
						// original's toString, so callers cannot catch it by specific type.
						throw new Exception(exception2.toString());
					}
				}

			// last part
			cipher.doFinal(msg, iPicker, msg.length-iPicker, byEncData, iPickerOfOut);
			} catch(Exception e) {
				throw new Exception(e.toString());
			}

		return byEncData;

    }

	public int getOutputSize(String alg,
	                javax.crypto.SecretKey sKey,
	                byte[] iv,
	                int inputLen) throws Exception {

	    // Default-provider form of the output-size query.
	    return getOutputSize(alg, LordaraProvider.NAME, sKey, iv, inputLen);

	}

	/**
	 * Returns the encrypted output size for the given input length.
     * @param alg            algorithm/mode/padding
	 * @param provider       provider name
     * @param sKey           secret key
     * @param iv             IV bytes
     * @param inputLen       input length
     * @return the output size
     */
	public int getOutputSize(String alg,
	                String provider,
	                javax.crypto.SecretKey sKey,
	                byte[] iv,
	                int inputLen) throws Exception {

		// Builds and initialises a fresh cipher only to ask it for the output length, so the
		// answer reflects just inputLen and the transformation's padding, not any earlier data.
		int result = 0;

		try {
			String symAlg = getConvertAlg(alg);
			Cipher cipher = Cipher.getInstance(symAlg, provider);
			// The IV is always wrapped, but it reaches init only when the mode needs it.
			IvParameterSpec ips = new IvParameterSpec(iv);
			if (checkCipherMode(alg))
				cipher.init(Cipher.ENCRYPT_MODE, sKey, ips);
			else
				cipher.init(Cipher.ENCRYPT_MODE, sKey);

			result = cipher.getOutputSize(inputLen);

		} catch (NoSuchPaddingException e) {
			int pos = alg.lastIndexOf("/");
			INISAFECore.CoreLogger(INISAFECore.ERROR,"\uc9c0\uc6d0\ud558\uc9c0 \uc54a\ub294 \ud328\ub529 \ud615\uc2dd\uc785\ub2c8\ub2e4. (\ud328\ub529: "+ alg.substring(pos + 1) + ")");
					throw new NoSuchPaddingException("NoSuchPaddingException : " + e.toString());
		} catch (NoSuchAlgorithmException e) {
			INISAFECore.CoreLogger(INISAFECore.ERROR,"\uc9c0\uc6d0\ud558\uc9c0 \uc54a\ub294 \uc54c\uace0\ub9ac\uc998 \uc785\ub2c8\ub2e4. (\uc54c\uace0\ub9ac\uc998: " + alg + ")");
					throw new java.security.NoSuchAlgorithmException("NoSuchAlgorithmException : " + e.toString());
		} catch (NoSuchProviderException e) {
		  INISAFECore.CoreLogger(INISAFECore.ERROR,"provider\ub97c \ucc3e\uc744 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4. (provider: " + provider + ")");
					throw new java.security.NoSuchProviderException("NoSuchProviderException : " + e.toString());
		} catch (InvalidKeyException e) {
		  INISAFECore.CoreLogger(INISAFECore.ERROR,"\uc798\ubabb\ub41c \uc554\ud638\ud654\ud0a4 \uc785\ub2c8\ub2e4.");
					throw new InvalidKeyException("InvalidKeyException : " + e.toString());
		} catch (IllegalStateException e) {
		  // An IllegalStateException is rethrown with its stack trace written to the core log.
		  LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
		          throw new IllegalStateException("IllegalStateException : " + e.toString());
		}

		return result;

	}

	/**
	 * Returns the key algorithm part of a transformation, e.g. <br>
	 * "ARIA/CBC/PKCS13Padding" --> "ARIA"
	 * @param alg transformation string
	 * @return the key algorithm, or null for a null or empty value
	 */
    public String getSymmetricKeyAlg(String alg){
		// e.g. "SEED/CBC/PKCS5Padding" gives "SEED", "AES" gives "AES", and null or "" gives null;
		// every caller that builds a key checks for that null before going on.
		String	keyAlg = null;
		if(alg != null && !alg.equals("")){
			if ( alg.indexOf("/") > -1) {
				int i = alg.indexOf("/");
				if (i == -1){
					i = alg.length();
				}
				keyAlg = alg.substring(0, i);
			} else {
				keyAlg = alg;
			}
		}else
			return null;
		return keyAlg;
	}

	/**
	 * Replaces any ARIA variant name (ARIA128 etc.) with plain "ARIA", keeping mode and padding.
	 * @param alg transformation string
	 * @return the transformation to pass to the cipher
	 */
	public String getConvertAlg(String alg){
		// Matches "ARIA" anywhere in alg and replaces everything before the first slash, e.g.
		// "ARIA256/CBC/PKCS5Padding" becomes "ARIA/CBC/PKCS5Padding" and "ARIA192" becomes "ARIA";
		// other names pass through unchanged, and a null alg throws NullPointerException.
		String convalg = null;

		if(alg.indexOf("ARIA")!= -1){
			int i = alg.indexOf("/");
			if (i == -1){
				i = alg.length();
			}
			convalg = new StringBuffer().append("ARIA").append(alg.substring(i, alg.length())).toString();
		}else{
			convalg = alg;
		}
		return convalg;
	}

	/**
	 * Tells whether the mode in the transformation needs an IV (CBC, CFB or OFB variants).
	 * @param alg transformation string
	 * @return true if an IV is used
	 */
	private boolean checkCipherMode(String alg){
		// The mode is the text between the first and second slash, compared case-insensitively:
		// "AES/cbc/PKCS5Padding" gives true, "SEED/ECB/PKCS5Padding" gives false, and "SEED" with
		// no slash gives false, as does a string that starts with a slash, since i must be above
		// 0.
		boolean ivFlag = false;
		int i = 0;
		int m = 0;
		String mode = null;

		i = alg.indexOf("/");

		if (i > 0 ){
			m = alg.indexOf("/",i + 1);
			if (m > 0){
				mode = alg.substring(i + 1, m);
			}else{
				// With only one slash, as in "AES/CFB8", the rest of the string is the mode;
				// "CFB8" is not in the list below, so it gets no IV.
				mode = alg.substring(i + 1);
			}
		}

		if ( mode != null && (mode.equalsIgnoreCase("CBC") ||
							  mode.equalsIgnoreCase("CFB") ||
							  mode.equalsIgnoreCase("CFB16") ||
							  mode.equalsIgnoreCase("CFB32") ||
							  mode.equalsIgnoreCase("CFB64") ||
							  mode.equalsIgnoreCase("CFB128") ||
							  mode.equalsIgnoreCase("OFB") ||
							  mode.equalsIgnoreCase("OFB16") ||
							  mode.equalsIgnoreCase("OFB32") ||
							  mode.equalsIgnoreCase("OFB64") ||
							  mode.equalsIgnoreCase("OFB128"))){
			ivFlag = true;
		}

		return ivFlag;
	}

	// default IV and key for password encryption
	private byte[] iv = { (byte) 0x00 , (byte) 0x88 , (byte) 0xe0 , (byte) 0x09 ,
						  (byte) 0x5f , (byte) 0x02 , (byte) 0xf0 , (byte) 0x30 ,
						  (byte) 0xfc , (byte) 0x20 , (byte) 0x00 , (byte) 0xff ,
						  (byte) 0xcf , (byte) 0xae , (byte) 0x7f , (byte) 0x1f };

	/**
	 * Key bytes used by the password overloads that take no key: doPassword_encrypt(String,
	 * String) and doPassword_decrypt(byte[], String).
	 */
	private byte[] sk = { (byte) 0x00 , (byte) 0x00 , (byte) 0x00 , (byte) 0x00 ,
						  (byte) 0x00 , (byte) 0x00 , (byte) 0x00 , (byte) 0x00 ,
						  (byte) 0x00 , (byte) 0x00 , (byte) 0x00 , (byte) 0x00 ,
						  (byte) 0x00 , (byte) 0x00 , (byte) 0x00 , (byte) 0x00 };

	/**
	 * Encrypts a password, prefixed with the current time, and Base64-encodes the result.
	 * @param msg	password
	 * @param algName  algorithm/mode/padding
	 * @param key	raw key bytes (used as a SEED key)
	 * @param ips	IV bytes
	 * @return		Base64-encoded cipher text
	 */
	public byte[] doPassword_encrypt(String msg, String algName, byte[] key, byte[] ips ) throws INICoreException {

		try {
			String enddata1 = "";
			String systime = "";
			String symAlg = getConvertAlg(algName);

			// The plaintext becomes the current time in milliseconds, then the fixed digits
			// "1234561", then msg, so the same password encrypts differently on each call;
			// doPassword_decrypt later drops this prefix.
			systime = System.currentTimeMillis() + "1234561";

			// The key is always built as a SEED key with the default provider, whatever algName
			// says, so algName has to name a SEED transformation for the cipher to accept it.
			SecretKey skey = this.Symmetric_makeSessionKey(key, "SEED");

			enddata1 = systime + msg;

			// msg bytes come from the platform default charset, and ips is wrapped by the
			// Key/byte[] encrypt overload and used only if the mode needs an IV.
			return Base64Util.encode(this.Symmetric_encrypt(skey, ips, symAlg , enddata1.getBytes()));

		} catch (Exception e) {
		    INISAFECore.CoreLogger(INISAFECore.ERROR,"\ud328\uc2a4\uc6cc\ub4dc \uc554\ud638\ud654 \uc911 \uc624\ub958\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4.");
		    LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			// Every failure, including key and padding errors, is logged and turned into
			// INICoreException carrying the original's text.
			throw new INICoreException("an error occurred during the password encryption. " + e.toString());
		}
	}

	/**
	 * Encrypts a password with the default key and IV.
	 * @param msg	password
	 * @param algName  algorithm/mode/padding
	 * @return		Base64-encoded cipher text
	 */
	public byte[] doPassword_encrypt(String msg, String algName) throws INICoreException  {

		try {

			String symAlg = getConvertAlg(algName);
			// algName is converted here and again in the four-argument method; the second
			// conversion returns the same string.
			return this.doPassword_encrypt(msg,symAlg, sk, iv);

		} catch (Exception e) {
		    LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException("an error occurred during the password encryption. " + e.toString());
		}

	}

	/**
	 * Decrypts an encrypted password.
	 * @param encryptedPW	encrypted password
	 * @param algName	algorithm/mode/padding
	 * @param key  		raw key bytes
	 * @param ips		IV bytes
	 * @return			decrypted data
	 */
	public byte[] doPassword_decrypt(byte[] encryptedPW, String algName, byte[] key, byte[] ips ) throws INICoreException {

			byte[] decryptedpw = null;

		try {
			String symAlg = getConvertAlg(algName);
			// The key algorithm comes from algName itself, while doPassword_encrypt always builds
			// a SEED key; the two agree only when algName's key part is SEED.
			decryptedpw = this.Symmetric_decrypt(key, ips,symAlg,Base64Util.decode(encryptedPW));
			// doPassword_encrypt 가 붙인 currentTimeMillis()+"1234561" (20자) 를 뗀다
			decryptedpw = java.util.Arrays.copyOfRange(decryptedpw, 20, decryptedpw.length);
		} catch (Exception e) {
		    // A decrypted result shorter than 20 bytes makes copyOfRange throw, and like any other
		    // failure it ends up here as INICoreException.
		    LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException("an error occurred during the password decryption. " + e.toString());
		}

		return decryptedpw;

	}

	/**
	 * Decrypts an encrypted password with the default IV.
	 * @param encryptedPW	encrypted password
	 * @param algName	algorithm/mode/padding
	 * @param key  		raw key bytes
	 * @return			decrypted data
	 */
	public byte[] doPassword_decrypt(byte[] encryptedPW, String algName, byte[] key) throws INICoreException {

		byte[] decryptedpw = null;

		try {
			String symAlg = getConvertAlg(algName);
			// Uses the default IV field with the caller's key.
			decryptedpw = this.doPassword_decrypt(encryptedPW, symAlg, key, iv);
		} catch (Exception e) {
		    LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException("an error occurred during the password decryption. " + e.toString());
		}

		return decryptedpw;

	}

	/**
	 * Decrypts an encrypted password with the default key and IV.
	 * @param encryptedPW	encrypted password
	 * @param algName	algorithm/mode/padding
	 * @return			decrypted data
	 */
	public byte[] doPassword_decrypt(byte[] encryptedPW, String algName) throws INICoreException {

		byte[] decryptedpw = null;

		try {
			String symAlg = this.getConvertAlg(algName);
			// Uses both default fields, so it undoes doPassword_encrypt(String, String) for the
			// same algName.
			decryptedpw = this.doPassword_decrypt(encryptedPW, symAlg, sk, iv);
		} catch (Exception e) {
		    LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException("an error occurred during the password decryption. " + e.toString());
		}

		return decryptedpw;

	}

	/**
	 * Wraps a stream in a decrypting stream keyed with a PBKDF1-derived key.
	 * @param salt		salt, also used as the IV
	 * @param password	password
	 * @param saltHashAlgorithm  hash algorithm (e.g. SHA1)
	 * @param interation  iteration count
	 * @param cipherMode  cipher mode
	 * @param symmAlgorithm	 cipher algorithm
	 * @param sourceStream   source stream
	 * @return   decrypting stream
	 */
	public InputStream createPKBDF1CipherStream(byte[] salt, String password,
	        									String saltHashAlgorithm, int interation,
	        									int cipherMode, String symmAlgorithm,
	        									InputStream sourceStream) throws INICoreException {

		try {
			PKCS5Manager p5man = new PKCS5Manager();
			// Key bytes come from PKCS5Manager.createDerivedKey1 with salt, password, hash
			// algorithm and iteration count; no key length is passed, unlike the PBKDF2 variant.
			byte[] key = p5man.createDerivedKey1(salt, password, saltHashAlgorithm, interation);

			// Cipher lookup names no provider, while Symmetric_makeSessionKey uses
			// LordaraProvider.NAME and applies ARIA trimming to the derived key.
			Cipher cipher = Cipher.getInstance(getConvertAlg(symmAlgorithm));
			SecretKey skey = this.Symmetric_makeSessionKey(key, symmAlgorithm);
	        // The cipher is always initialised for decryption with the salt as IV, even for modes
	        // checkCipherMode would reject, so the salt must be a length the cipher accepts as an
	        // IV.
	        cipher.init(Cipher.DECRYPT_MODE, skey , new IvParameterSpec(salt));

	        // Decryption happens lazily as the caller reads the returned stream; closing it is
	        // left to the caller.
	        return new CipherInputStream(sourceStream, cipher);

	        }
		catch(Exception e)	{
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			// Any failure, including a key derivation error, is logged and rethrown as
			// INICoreException.
			throw new INICoreException("an error occurred during the password decryption. " + e.toString());
		}
	}

	/**
	 * Wraps a stream in a decrypting stream keyed with a PBKDF2-derived key.
	 * @param salt		salt, also used as the IV
	 * @param password	password
	 * @param saltHashAlgorithm  hash algorithm (e.g. SHA1)
	 * @param interation  iteration count
	 * @param cipherMode  cipher mode
	 * @param symmAlgorithm		cipher algorithm
	 * @param sourceStream   source stream
	 * @return   decrypting stream
	 */
	public InputStream createPKBDF2CipherStream(byte[] salt, String password,
	        String saltHashAlgorithm, int interation,
	        int cipherMode, String symmAlgorithm,
	        InputStream sourceStream) throws INICoreException {

		try {
			PKCS5Manager p5man 	= new PKCS5Manager();
			// The derived key length follows the algorithm name, e.g. 32 for
			// "ARIA256/CBC/PKCS5Padding", so Symmetric_makeSessionKey's trim leaves the derived
			// key whole.
			int len = this.getSymKeySize(symmAlgorithm);

			byte[] key 			= p5man.createDerivedKey2(salt, password, saltHashAlgorithm, interation, len);
			String symAlg 		= getConvertAlg(symmAlgorithm);

			Cipher cipher 		= Cipher.getInstance(symAlg);
			SecretKey skey 		= this.Symmetric_makeSessionKey(key, symmAlgorithm);
		    // As in the PBKDF1 variant, the salt doubles as the IV and the cipher is set to
		    // decrypt.
		    cipher.init(Cipher.DECRYPT_MODE, skey, new IvParameterSpec(salt) );

		    // The source stream is wrapped in CoreCipherInputStream rather than CipherInputStream.
		    return  new com.lordara.core.crypto.CoreCipherInputStream(sourceStream, cipher);

		}catch(Exception e)	{
		    LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException("an error occurred during the password decryption. " + e.toString());
		}
	}

	// key length in bytes for the algorithm; 16 unless an ARIA 192/256 variant is named
	public int getSymKeySize(String alg){

		// ARIA names are checked for "128" first, then "192", then "256":
		// "ARIA192/CBC/PKCS5Padding" gives 24, "ARIA/CBC/PKCS5Padding" gives 16, and any non-ARIA
		// name such as "SEED/CBC/PKCS5Padding" also gives 16.
		if(alg.indexOf("ARIA") > -1) {

			if( alg.indexOf("128") > -1 )
				return 16;
			else if ( alg.indexOf("192") > -1 )
				return 24;
			else if ( alg.indexOf("256") > -1 )
				return 32;
			else
				return 16;

		}

		return 16;
	}

}
