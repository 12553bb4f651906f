/* Replacement for the maker's PKI utilities (com.lordara.pki.util), which can't be had: hands Base64 to the project's own core.util.Base64Util. */
package com.lordara.pki.util;

/** Base64 decoding that skips line breaks and other non-alphabet characters. */
public class Base64Util {
	private Base64Util() {
	}

	public static byte[] decode(byte[] data) {
		return com.lordara.core.util.Base64Util.decode(data);
	}
}
