package com.lordara.core.e2e;

import com.lordara.core.INISAFECore;
import com.lordara.core.crypto.INIMessageDigest;
import com.lordara.core.util.LogUtil;
import com.lordara.core.wrapper.util.Hex;

import java.math.BigInteger;

/**
 * Seed 검증을 위한 Seed 및 SessionKey를 생성하는 <code>IniPluginSeedManager</code> 클래스
 */
public final class IniPluginSeedManager {
	/**
	 * Indexed by customCode % 16, so the table must keep exactly 16 entries.
	 */
	private static int s_box[] = { 0x00000000, 0x00000000, 0x00000000, 0x00000000, 0x00000000, 0x00000000,
			0x00000000, 0x00000000, 0x00000000, 0x00000000, 0x00000000, 0x00000000, 0x00000000, 0x00000000,
			0x00000000, 0x00000000 };

	/**
	 * Indexed by partnerCode % 11, so the table must keep exactly 11 entries.
	 */
	private static int p_box[] = { 0x00000000, 0x00000000, 0x00000000, 0x00000000, 0x00000000, 0x00000000,
			0x00000000, 0x00000000, 0x00000000, 0x00000000, 0x00000000 };

	static IniPluginLogger logger = null;
	static String hashalg = "MD5";

	/**
	 * 컨슈머에서 E2E를 처리할 때 남기는 syslog와 plugin log에 대한 로거와 해쉬 알고리즘을 설정한다.
	 * 
	 * @see com.lordara.core.e2e.IniPluginLogger
	 */
	public static void setSeedManagerLogger(IniPluginLogger log, String hash)
	{
		// Static state shared by all callers: the new algorithm applies to every later seed and
		// session key, and generateSessionKey needs a digest of at least 16 bytes.
		logger = log;
		hashalg = hash;
	}

	/**
	 * 입력된 <code>msg</code>에 대한 지정된 해쉬 알고리즘을 수행하고 그 값을 반환한다. 해쉬 알고리즘을 수행하는 도중에 오류가 발생하면
	 * 오류 스택을 로그로 남기고 <code>null</code>을 반환한다.
	 * @param msg 해쉬 알고리즘에 적용할 메시지
	 * @return 입력된 <code>msg</code>에 대해 수행한 해쉬 알고리즘의 결과값
	 * @see #hashalg
	 */
	private static synchronized byte[] hash(byte[] msg) {
		if ( msg == null )
		{
			return null;
		}
		else
		{
			try {
				INIMessageDigest imd = new INIMessageDigest();
				return imd.doDigest(msg, hashalg);
			} catch (Exception e) {
				INISAFECore.CoreLogger(INISAFECore.ERROR, "[INISAFE 확장 E2E] SeedManager 에서 hash 함수를 수행하는 도중 오류가 발생했습니다. 상세오류 : ");
				LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
				return null;
			}
		}
	}

	/**
	 * 운영시스템코드(<code>customCode</code>), 파트너코드(<code>partnerCode</code>), 
	 * 암호화호출한 URL의<code>seed_ex</code> 로부터 실제 seed 값을 계산하고 그 값을 반환한다. 
	 * 계산하는 도중에 오류가 발생하면
	 * 오류 스택을 로그로 남기고 <code>-1</code>을 반환한다.
	 * @param customCode 운영시스템코드
	 * @param partnerCode 파트너코드
	 * @param seed_ex 암호화호출한 URL의<code>seed_ex</code> 값
	 * @return 실제 seed 값
	 */
	public static long generateSeed(int customCode, int partnerCode, long seed_ex) {
		try {
			int customMS = makeCustomMS(customCode);	// 운영시스템코드(0~15)
			int partnerMS = makePartnerMS(partnerCode);	// 파트너 코드(0~10)

			// The int XOR is sign-extended to long before meeting seed_ex; the mask keeps bits
			// 0..30 only, so a seed is always 0..0x7FFFFFFF and never equals the -1 error value.
			// Example: seed_ex 0x180000001 with both MS values 0 gives 0x1.
			long realSeed = (customMS ^ partnerMS ^ seed_ex) & 0x7fffffff;
			if (IniPluginLogger.isDebug())
			{
				IniPluginLogger.debug("", "", "plugin", "CustomMS : 0x" + Integer.toHexString(customMS).toUpperCase());
				IniPluginLogger.debug("", "", "plugin", "PartnerMS : 0x" + Integer.toHexString(partnerMS).toUpperCase());
				IniPluginLogger.debug("", "", "plugin", "SeedUrl : 0x" + Long.toHexString(seed_ex).toUpperCase());
				IniPluginLogger.debug("", "", "plugin", "RealSeed : 0x" + Long.toHexString(realSeed).toUpperCase());
			}
			return realSeed;
		} catch (Exception e) {
			INISAFECore.CoreLogger(INISAFECore.ERROR, "[INISAFE 확장 E2E] SeedManager 에 실제 사용될 Seed 값을 계산하는 도중 오류가 "
					+ " 발생했습니다. 상세오류 : ");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
		}
		return -1;
	}

	/**
	 * 운영시스템코드(<code>customCode</code>), 파트너코드(<code>partnerCode</code>), 
	 * 암호화호출한 URL의<code>seed_ex</code> 대해 지정된 해쉬 알고리즘을 수행하고 그 값으로 세션키를 만들어 반환한다. 
	 * 해쉬 알고리즘을 수행하는 도중에 오류가 발생하면
	 * 오류 스택을 로그로 남기고 <code>null</code>을 반환한다.
	 * @param customCode 운영시스템코드
	 * @param partnerCode 파트너코드
	 * @param seed_ex 암호화호출한 URL의<code>seed_ex</code> 값
	 * @return 세션키
	 */
	public static byte[] generateSessionKey(int customCode, int partnerCode, long seed_ex) {
		try {
			int customMS = makeCustomMS(customCode);	// 운영시스템코드(0~15)
			int partnerMS = makePartnerMS(partnerCode);	// 파트너 코드(0~10)
			// Must stay identical to generateSeed so the key mixes in the same real seed.
			long realSeed = (customMS ^ partnerMS ^ seed_ex) & 0x7fffffff;

			// 입력데이타 : Seed_ex + customMS + partnerMS + realSeed
			BigInteger bi = BigInteger.ONE;
			// Only the low 32 bits of seed_ex reach the input.
			bi = bi.shiftLeft(32); bi = bi.add(BigInteger.valueOf(0xffffffffL&seed_ex));		
			bi = bi.shiftLeft(32); bi = bi.add(BigInteger.valueOf(0xffffffffL&customMS));	
			bi = bi.shiftLeft(32); bi = bi.add(BigInteger.valueOf(0xffffffffL&partnerMS));
			bi = bi.shiftLeft(32); bi = bi.add(BigInteger.valueOf(0xffffffffL&realSeed));

			byte[] tmp = bi.toByteArray();
			byte[] input = new byte[16];
			for (int i=0; i<16; i++)
			{
				// Drops the marker byte; input is seed_ex, customMS, partnerMS, realSeed as
				// big-endian 4-byte words.
				input[i] = tmp[i+1];
			}

			// 키생성 알고리즘 : 설정된 해시알고리즘.XOR (sessionkey)
			INIMessageDigest imd = new INIMessageDigest();
			// A digest shorter than 16 bytes makes the loop below throw, and the method returns
			// null.
			byte[] output = imd.doDigest(input, hashalg);

			// sessionKey 생성 output ^ input
			byte[] sessionKey = new byte [16];
			for (int i=0; i<16; i++)
			{
				sessionKey[i] = (byte)(input[i]^output[i]);
			}

			if (IniPluginLogger.isDebug())
			{
				IniPluginLogger.debug("", "", "plugin", "input(HEX)      : " + Hex.dumpHex(input, ' '));
				IniPluginLogger.debug("", "", "plugin", "output(HEX)     : " + Hex.dumpHex(output, ' '));
				IniPluginLogger.debug("", "", "plugin", "sessionKey(HEX) : " + Hex.dumpHex(sessionKey, ' '));
			}

			return sessionKey;
		} catch (Exception e) {
			INISAFECore.CoreLogger(INISAFECore.ERROR, "[INISAFE 확장 E2E] SeedManager 에 실제 사용될 SessionKey 값을 계산하는 도중 오류가 "
					+ " 발생했습니다. 상세오류 :");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			return null;
		}
	}

	/**
	 * 운영시스템 코드를 변환한다. 후에 seed 생성에 사용된다.
	 */
	public static synchronized int makeCustomMS(int customCode) {
		// A negative customCode gives a negative remainder and this lookup throws.
		int s_value = s_box[customCode%16];
		byte[] msg = new byte[16];

		for(int i = 0; i < 16; i+=4)
		{
			msg[i]   = (byte) ((s_value >>> 24) & 0xFF);
			msg[i+1] = (byte) ((s_value >>> 16) & 0xFF);
			msg[i+2] = (byte) ((s_value >>>  8) & 0xFF);
			msg[i+3] = (byte) (s_value & 0xFF);
		}

		// The round count is customCode itself, not the remainder: code 0 returns the table entry
		// unchanged, and codes 0 and 16 share an entry but differ in rounds.
		for(int i = 0; i < customCode; i++)
		{
			// A failed hash returns null and the read below throws; generateSeed and
			// generateSessionKey catch that.
			msg = hash(msg);
		}

		int result = 0;
		// The masks drop each byte's sign extension: (byte)0x80 << 16 is 0xFF800000, masked to
		// 0x00800000.
		result |= (msg[0] << 24) & 0xFF000000;
		result |= (msg[1] << 16) & 0x00FF0000;
		result |= (msg[2] <<  8) & 0x0000FF00;
		result |= (msg[3])	       & 0x000000FF;

		return result;
	}

	/**
	 * 파트너 코드를 변환한다. 후에 seed 생성에 사용된다.
	 */
	public static int makePartnerMS(int partnerCode) {
		// A negative partnerCode gives a negative remainder and this lookup throws.
		int result = p_box[partnerCode%11];
		return result;
	}
}
