/*
 * Computes MACs through the JCA Mac API. Every doMac overload ends in one of two workers: one
 * calls Mac.init with the key alone, and the other also passes a MacParameterSpec built from tLen.
 * String inputs are encoded as UTF-8, and LordaraProvider.NAME is used when no provider is given.
 * Raw key bytes are first turned into a SecretKey by the provider's "HMAC" SecretKeyFactory and
 * then handed to the SecretKey workers.
 */
package com.lordara.core.crypto;

import com.lordara.core.INISAFECore;
import com.lordara.core.util.LogUtil;
import com.lordara.core.wrapper.util.Hex;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.spec.MacParameterSpec;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.SecretKeySpec;

/**
 * MAC 생성 작업을 수행하는 클래스.
 *
 */
public class INIMAC extends CryptoVerification {
	/**
	 * When no length is given, kLen defaults to key.length, so the whole array becomes the key. A
	 * null key or null data fails here with NullPointerException, before any logging.
	 */
	public byte[] doMac(String data, String alg, byte[] key) throws Exception {
		return doMac(data.getBytes(StandardCharsets.UTF_8), alg, LordaraProvider.NAME, key, key.length);
	}

	public byte[] doMac(String data, String alg, byte[] key, int kLen, int tLen) throws Exception {
		return doMac(data.getBytes(StandardCharsets.UTF_8), alg, LordaraProvider.NAME, key, kLen, tLen);
	}

	public byte[] doMac(String data, String alg, byte[] key, int kLen) throws Exception {
		return doMac(data.getBytes(StandardCharsets.UTF_8), alg, LordaraProvider.NAME, key, kLen);
	}

	public byte[] doMac(byte[] data, String alg, byte[] key) throws Exception {
		return doMac(data, alg, LordaraProvider.NAME, key, key.length);
	}

	public byte[] doMac(byte[] data, String alg, byte[] key, int kLen, int tLen) throws Exception {
		return doMac(data, alg, LordaraProvider.NAME, key, kLen, tLen);
	}

	public byte[] doMac(byte[] data, String alg, byte[] key, int kLen) throws Exception {
		return doMac(data, alg, LordaraProvider.NAME, key, kLen);
	}

	public byte[] doMac(String data, String alg, String provider, byte[] key) throws Exception {
		return doMac(data.getBytes(StandardCharsets.UTF_8), alg, provider, key, key.length);
	}

	public byte[] doMac(String data, String alg, String provider, byte[] key, int kLen, int tLen) throws Exception {
		return doMac(data.getBytes(StandardCharsets.UTF_8), alg, provider, key, kLen, tLen);
	}

	public byte[] doMac(String data, String alg, String provider, byte[] key, int kLen) throws Exception {
		return doMac(data.getBytes(StandardCharsets.UTF_8), alg, provider, key, kLen);
	}

	/**
	 * Builds a key from key[0..kLen), tagged with alg as its algorithm name, then delegates to the
	 * SecretKey worker that also takes tLen. For example, a 32-byte key with kLen 16 uses only its
	 * first 16 bytes. A kLen larger than key.length makes SecretKeySpec throw
	 * IllegalArgumentException, which lands in the generic catch.
	 */
	public byte[] doMac(byte[] data, String alg, String provider, byte[] key, int kLen, int tLen) throws Exception {
		try {
			// SecretKey 생성
			SecretKeyFactory sf = SecretKeyFactory.getInstance("HMAC", provider);
			// The spec goes through the provider's factory, so the Mac receives the SecretKey that
			// generateSecret returns rather than the spec itself.
			SecretKey sKey = sf.generateSecret(new SecretKeySpec(key, 0, kLen, alg));

			// Exceptions thrown by the inner worker also reach the catches below, so a failure
			// there is logged once by the worker and again here before being rethrown.
			return doMac(data, alg, provider, sKey, tLen);
		} catch (java.security.NoSuchAlgorithmException nsae) {
			INISAFECore.CoreLogger(INISAFECore.ERROR,
				"지원하지 않는 알고리즘 입니다." +
				" (알고리즘: " + alg +
				")");
			throw new java.security.NoSuchAlgorithmException("No such algorithm: " + alg);
		} catch (java.security.NoSuchProviderException nspe) {
			INISAFECore.CoreLogger(INISAFECore.ERROR,
				"provider를 찾을 수 없습니다." +
				" (provider: " + provider +
				")");
			throw new java.security.NoSuchProviderException("No such provider: " + provider);
		} catch (Exception e) {
			INISAFECore.CoreLogger(INISAFECore.ERROR,
				"MAC생성 중 오류가 발생했습니다." +
				" data=[" + Hex.dumpHex(data) +
				"], alg=[" + alg +
				"], kLen=[" + kLen +
				"], tLen=[" + tLen +
				"]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			// Callers receive a bare Exception with no message or cause; the original stack trace
			// exists only in the core log.
			throw new Exception();
		}
	}

	/**
	 * Same steps as the tLen variant above, but it ends in the worker whose Mac.init takes the key
	 * alone.
	 */
	public byte[] doMac(byte[] data, String alg, String provider, byte[] key, int kLen) throws Exception {
		try {
			// SecretKey 생성
			SecretKeyFactory sf = SecretKeyFactory.getInstance("HMAC", provider);
			SecretKey sKey = sf.generateSecret(new SecretKeySpec(key, 0, kLen, alg));

			return doMac(data, alg, provider, sKey);
		} catch (java.security.NoSuchAlgorithmException nsae) {
			INISAFECore.CoreLogger(INISAFECore.ERROR,
				"지원하지 않는 알고리즘 입니다." +
				" (알고리즘: " + alg +
				")");
			throw new java.security.NoSuchAlgorithmException("No such algorithm: " + alg);
		} catch (java.security.NoSuchProviderException nspe) {
			INISAFECore.CoreLogger(INISAFECore.ERROR,
				"provider를 찾을 수 없습니다." +
				" (provider: " + provider +
				")");
			throw new java.security.NoSuchProviderException("No such provider: " + provider);
		} catch (Exception e) {
			INISAFECore.CoreLogger(INISAFECore.ERROR,
				"MAC생성 중 오류가 발생했습니다." +
				" data=[" + Hex.dumpHex(data) +
				"], alg=[" + alg +
				"], kLen=[" + kLen +
				"]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new Exception();
		}
	}

	// SecretKey 키를 이용해 MAC 생성
	public byte[] doMac(String data, String alg, SecretKey sKey, int tLen) throws Exception {
		// From here on the overloads take a ready SecretKey, so no SecretKeyFactory lookup happens
		// and kLen plays no part.
		return doMac(data.getBytes(StandardCharsets.UTF_8), alg, LordaraProvider.NAME, sKey, tLen);
	}

	public byte[] doMac(String data, String alg, SecretKey sKey) throws Exception {
		return doMac(data.getBytes(StandardCharsets.UTF_8), alg, LordaraProvider.NAME, sKey);
	}

	public byte[] doMac(byte[] data, String alg, SecretKey sKey, int tLen) throws Exception {
		return doMac(data, alg, LordaraProvider.NAME, sKey, tLen);
	}

	public byte[] doMac(byte[] data, String alg, SecretKey sKey) throws Exception {
		return doMac(data, alg, LordaraProvider.NAME, sKey);
	}

	public byte[] doMac(String data, String alg, String provider, SecretKey sKey, int tLen) throws Exception {
		return doMac(data.getBytes(StandardCharsets.UTF_8), alg, provider, sKey, tLen);
	}

	public byte[] doMac(String data, String alg, String provider, SecretKey sKey) throws Exception {
		return doMac(data.getBytes(StandardCharsets.UTF_8), alg, provider, sKey);
	}

	/**
	 * Looks up alg in the named provider, keys a new Mac with sKey and returns doFinal over all of
	 * data in one call. No Mac state is shared between invocations. An empty array still yields a
	 * MAC, computed over zero bytes of input.
	 */
	public byte[] doMac(byte[] data, String alg, String provider, SecretKey sKey) throws Exception {
		byte[] result = null;
		try {
			Mac mac = Mac.getInstance(alg, provider);
			mac.init(sKey);
			result = mac.doFinal(data);
		} catch (java.security.NoSuchAlgorithmException nsae) {
			INISAFECore.CoreLogger(INISAFECore.ERROR,
				"지원하지 않는 알고리즘 입니다." +
				" (알고리즘: " + alg +
				")");
			throw new java.security.NoSuchAlgorithmException("No such algorithm: " + alg);
		} catch (java.security.NoSuchProviderException nspe) {
			INISAFECore.CoreLogger(INISAFECore.ERROR,
				"provider를 찾을 수 없습니다." +
				" (provider: " + provider +
				")");
			throw new java.security.NoSuchProviderException("No such provider: " + provider);
		} catch (Exception e) {
			// The failure log records the input data as hex along with alg and provider, but not
			// the key.
			INISAFECore.CoreLogger(INISAFECore.ERROR,
				"MAC생성 중 오류가 발생했습니다." +
				" data=[" + Hex.dumpHex(data) +
				"], alg=[" + alg +
				"], provider=[" + provider +
				"]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new Exception();
		}
		return result;
	}

	/**
	 * Matches the worker above, except that Mac.init also receives a MacParameterSpec built from
	 * tLen. If the provider's Mac for alg rejects that spec, init throws and the generic catch
	 * reports it.
	 */
	public byte[] doMac(byte[] data, String alg, String provider, SecretKey sKey, int tLen) throws Exception {
		byte[] result = null;
		try {
			Mac mac = Mac.getInstance(alg, provider);
			mac.init(sKey, new MacParameterSpec(tLen));
			result = mac.doFinal(data);
		} catch (java.security.NoSuchAlgorithmException nsae) {
			INISAFECore.CoreLogger(INISAFECore.ERROR,
				"지원하지 않는 알고리즘 입니다." +
				" (알고리즘: " + alg +
				")");
			throw new java.security.NoSuchAlgorithmException("No such algorithm: " + alg);
		} catch (java.security.NoSuchProviderException nspe) {
			INISAFECore.CoreLogger(INISAFECore.ERROR,
				"provider를 찾을 수 없습니다." +
				" (provider: " + provider +
				")");
			throw new java.security.NoSuchProviderException("No such provider: " + provider);
		} catch (Exception e) {
			INISAFECore.CoreLogger(INISAFECore.ERROR,
				"MAC생성 중 오류가 발생했습니다." +
				" data=[" + Hex.dumpHex(data) +
				"], alg=[" + alg +
				"], provider=[" + provider +
				"]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new Exception();
		}
		return result;
	}
}
