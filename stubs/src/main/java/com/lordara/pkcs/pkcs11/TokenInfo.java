/* Stand-in for the maker's PKCS#11 device library (com.lordara.pkcs.pkcs11), which drives a hardware token and
 * can't be had: a soft token whose RSA private keys come from the PKCS#12 file that the library path names. */
package com.lordara.pkcs.pkcs11;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/** CK_TOKEN_INFO of a soft token. */
public class TokenInfo {
	private final Token token;

	TokenInfo(Token token) {
		this.token = token;
	}

	public String getLabel() {
		return token.file.getName();
	}

	public String getManufacturerID() {
		return "Lordara";
	}

	public String getModel() {
		return "soft token";
	}

	public String getSerialNumber() {
		return Integer.toHexString(token.file.getAbsolutePath().hashCode());
	}

	public String getUTCTime() {
		SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss");
		fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
		return fmt.format(new Date());
	}

	public long getMaxPINLen() {
		return 255;
	}

	public long getMinPINLen() {
		return 1;
	}

	public long getMaxSessionCount() {
		return 0; // CK_EFFECTIVELY_INFINITE
	}

	public long getMaxRWSessionCount() {
		return 0;
	}

	public long getSessionCount() {
		return token.sessions;
	}

	public long getRWSessionCount() {
		return token.sessions;
	}
}
