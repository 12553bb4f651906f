/*
 * Produces random byte arrays of a requested size, with overloads supplying 16 bytes, "SHA1" and
 * LordaraProvider.NAME as defaults. The full method chooses its path by
 * LordaraProvider.VERSION_DOUBLE. For 4.1 it builds the provider's HashDRBG class by reflection
 * from alg; otherwise it uses a seeded "FIPS186-2Appendix3" SecureRandom from the named provider.
 */
package com.lordara.core.crypto;

import com.lordara.core.INISAFECore;
import com.lordara.core.util.LogUtil;
import com.lordara.provider.crypto.LordaraProvider;

import java.lang.reflect.Constructor;

public class INISecureRandom extends CryptoVerification {
	/*
	 * SecureRandom 생성.
	 */
	public byte[] doSecureRandom() throws Exception {
		// Called with no arguments, this resolves to "SHA1" and then to 16 bytes from the Lordara
		// provider.
		return doSecureRandom("SHA1");
	}

	/**
	 * SecureRandom 랜덤 생성.
	 *
	 * @param size	생성할 Random 데이터의 크기.
	 * @return 해당 크기의 랜덤 데이터.
	 */
	public byte[] doSecureRandom(int size) throws Exception {
		return doSecureRandom(size, "SHA1", LordaraProvider.NAME);
	}

	/**
	 * SecureRandom 랜덤 생성.
	 *
	 * @param size	생성할 Random 데이터의 크기.
	 * @param alg	사용할 Digest 알고리즘.
	 * @return 해당 크기의 랜덤 데이터.
	 */
	public byte[] doSecureRandom(int size, String alg) throws Exception {
		return doSecureRandom(size, alg, LordaraProvider.NAME);
	}

	/*
	 * alg 알고리즘을 이용하는 SecureRandom 16개의 Random 생성.
	 */
	public byte[] doSecureRandom(String alg) throws Exception {
		return doSecureRandom(16, alg, LordaraProvider.NAME);
	}

	/*
	 * size 사이즈를 alg 알고리즘을 이용하는 provider로 Random 생성.
	 */
	public byte[] doSecureRandom(int size, String alg, String provider) throws Exception {
		byte[] data = null;
		// Only the value 4.1 takes the reflective path. This branch has no catch, so its
		// reflection errors and a negative size reach the caller unlogged.
		if (LordaraProvider.VERSION_DOUBLE == 4.1) {
			byte[] bytes = new byte[size];
			Class cls = Class.forName("com.lordara.provider.crypto.random.HashDRBG");
			// The Class objects for String and byte[] are looked up once and cached in the static
			// fields below; "[B" is the JVM name for byte[].
			Constructor con = cls.getConstructor(stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass);
			Object cObject = con.newInstance(new Object[] { alg });
			java.lang.reflect.Method method = cls.getMethod("nextBytes", byteArrayClass == null ? (byteArrayClass = loadClass("[B")) : byteArrayClass, int.class, int.class);
			// Calls nextBytes(bytes, 0, size), which fills the whole array.
			method.invoke(cObject, new Object[] {bytes, Integer.valueOf("0"), Integer.valueOf(String.valueOf(size))});
			data = bytes;
		} else {
			java.security.SecureRandom random = null;

			try {
				byte[] bytes = new byte[60];
				// The provider generator is seeded with 60 bytes from a default platform
				// SecureRandom before size bytes are drawn from it.
				random = java.security.SecureRandom.getInstance("FIPS186-2Appendix3", provider);
				(new java.security.SecureRandom()).nextBytes(bytes);
				random.setSeed(bytes);
				data = new byte[size];
				random.nextBytes(data);
			} catch (java.security.NoSuchProviderException nspe) {
				INISAFECore.CoreLogger(INISAFECore.ERROR,
					"provider를 찾을 수 없습니다." +
					" (provider: " + provider + ")");
				LogUtil.writeStackTrace(INISAFECore.CoreLogger, nspe);
				throw new java.security.NoSuchProviderException("No such provider: " + provider);
			} catch (java.security.NoSuchAlgorithmException nsae) {
				INISAFECore.CoreLogger(INISAFECore.ERROR,
					"지원하지 않는 알고리즘 입니다." +
					" (알고리즘: " + alg + ")");
				LogUtil.writeStackTrace(INISAFECore.CoreLogger, nsae);
				throw new java.security.NoSuchAlgorithmException("No such algorithm: " + alg);
			} catch (Exception e) {
				INISAFECore.CoreLogger(INISAFECore.ERROR,
					"지정한 크기 만큼의 SecureRandom 생성 중 오류가 발생했습니다. " +
					"size=[" + size +
					"], alg=[" + alg +
					"], provider=[" + provider +
					"]");
				LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
				throw new Exception();
			}
		}
		return data;
	}

	/**
	 * Wraps ClassNotFoundException in NoClassDefFoundError, so a missing class surfaces as an
	 * Error rather than as a checked exception.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
			throw new NoClassDefFoundError(cnfe.getMessage());
        }
	}

	static Class stringClass;
	static Class byteArrayClass;
}
