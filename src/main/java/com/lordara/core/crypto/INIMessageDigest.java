/*
 * Produces message digests with java.security.MessageDigest from a byte array, a String or an
 * InputStream, and reports an algorithm's output length. The byte-array method with an explicit
 * provider does the work for the array and String overloads, which fall back to
 * LordaraProvider.NAME when no provider is given. The stream method and the length query always
 * use that provider. Failures are logged to the core logger and rethrown, with provider and
 * algorithm errors kept as their own exception types.
 */
package com.lordara.core.crypto;

import com.lordara.core.INISAFECore;
import com.lordara.core.util.LogUtil;
import com.lordara.core.wrapper.util.Hex;
import com.lordara.provider.crypto.LordaraProvider;

/**
 * 메시지 다이제스트 클래스.
 *
 */
public class INIMessageDigest extends CryptoVerification {
	/*
	 * InputStream을 이용한 Digest 생성 메서드.
	 */
	public byte[] doDigest(java.io.InputStream ins, String alg) throws Exception {
		try {
			java.security.MessageDigest md = java.security.MessageDigest.getInstance(alg, LordaraProvider.NAME);
			int readedCount = 0;
			// The stream is read in 1024-byte chunks and fed to update until read returns -1. It
			// is not closed here, so the caller keeps ownership of it. An empty stream gives the
			// digest of zero bytes.
			byte[] buffer = new byte[1024];
			while ((readedCount = ins.read(buffer)) != -1)
				md.update(buffer, 0, readedCount);

			return md.digest();
		} catch (java.security.NoSuchProviderException nspe) {
			INISAFECore.CoreLogger(INISAFECore.ERROR, "provider를 찾을 수 없습니다.");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, nspe);
			// This message, unlike the byte-array version's, does not name the provider, which is
			// always LordaraProvider.NAME here.
			throw new java.security.NoSuchProviderException("No such provider");
		} catch (java.security.NoSuchAlgorithmException nsae) {
			INISAFECore.CoreLogger(INISAFECore.ERROR, "지원하지 않는 알고리즘 입니다." +
				" (알고리즘: " + alg +
				")");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, nsae);
			throw new java.security.NoSuchAlgorithmException("No such algorithm: " + alg);
		} catch (Exception e) {
			INISAFECore.CoreLogger(INISAFECore.ERROR,
				"MessageDigest 생성 중 오류가 발생했습니다." +
				" alg=[" + alg +
				"]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new Exception();
		}
	}

	/*
	 * Default provider(Lordara)를 이용한 Digest 생성 메서드.
	 */
	public byte[] doDigest(String data, String alg) throws Exception {
		// getBytes() here encodes with the platform default charset rather than a fixed one.
		return doDigest(data.getBytes(), alg);
	}

	/*
	 * provider를 이용한 Digest 생성 메서드.
	 */
	public byte[] doDigest(String data, String alg, String provider) throws Exception {
		return doDigest(data.getBytes(), alg, provider);
	}

	/*
	 * Default provider(Lordara)를 이용한 Digest 생성 메서드.
	 */
	public byte[] doDigest(byte[] data, String alg) throws Exception {
		return doDigest(data, alg, LordaraProvider.NAME);
	}

	/*
	 * provider를 이용한 Digest 생성 메서드.
	 */
	public byte[] doDigest(byte[] data, String alg, String provider) throws Exception {
		byte[] result = null;
		try {
			// A fresh MessageDigest is created per call, so no state carries over between calls;
			// update followed by digest hashes the whole array in one pass.
			java.security.MessageDigest md = java.security.MessageDigest.getInstance(alg, provider);
			md.update(data);
			result = md.digest();
		} catch (java.security.NoSuchProviderException nspe) {
			INISAFECore.CoreLogger(INISAFECore.ERROR, "provider를 찾을 수 없습니다." +
				" (provider: " + provider +
				")");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, nspe);
			throw new java.security.NoSuchProviderException("No such provider: " + provider);
		} catch (java.security.NoSuchAlgorithmException nsae) {
			INISAFECore.CoreLogger(INISAFECore.ERROR, "지원하지 않는 알고리즘 입니다." +
				" (알고리즘: " + alg +
				")");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, nsae);
			throw new java.security.NoSuchAlgorithmException("No such algorithm: " + alg);
		} catch (Exception e) {
			INISAFECore.CoreLogger(INISAFECore.ERROR,
				"MessageDigest 생성 중 오류가 발생했습니다." +
				" data=[" + Hex.dumpHex(data) +
				", alg=[" + alg +
				"], provider=[" + provider +
				"]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			// The caller receives a bare Exception; the logged stack trace is the only record of
			// the cause.
			throw new Exception();
		}

		return result;
	}

	/*
	 * Digest 길이를 알아오는 메서드.
	 */
	public int getDigestBlockSize(String alg) throws Exception {
		String provider = LordaraProvider.NAME;

		try {
			java.security.MessageDigest md = java.security.MessageDigest.getInstance(alg, provider);
			// Returns getDigestLength, the output size in bytes, not the algorithm's internal
			// block size. For example, SHA-256 gives 32. The instance is created only to answer
			// this and is then discarded.
			return md.getDigestLength();
		} catch (java.security.NoSuchProviderException nspe) {
			INISAFECore.CoreLogger(INISAFECore.ERROR, "provider를 찾을 수 없습니다." +
				" (provider: " + provider +
				")");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, nspe);
			throw new java.security.NoSuchProviderException("No such provider: " + provider);
		} catch (java.security.NoSuchAlgorithmException nsae) {
			INISAFECore.CoreLogger(INISAFECore.ERROR, "지원하지 않는 알고리즘 입니다." +
				" (알고리즘: " + alg +
				")");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, nsae);
			throw new java.security.NoSuchAlgorithmException("No such algorithm: " + alg);
		} catch (Exception e) {
			INISAFECore.CoreLogger(INISAFECore.ERROR,
				"MessageDigest 블럭 크기를 가져오는 중 오류가 발생했습니다." +
				" alg=[" + alg +
				"], provider=[" + provider +
				"]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new Exception();
		}
	}
}
