/* Replacement for the maker's PKI utilities (com.lordara.pki.util), which can't be had: Base64 through java.util.Base64. */
package com.lordara.pki.util;

import java.util.Base64;

/** Base64 decoding that skips line breaks and other non-alphabet characters. */
public class Base64Util {
	private Base64Util() {
	}

	public static byte[] decode(byte[] data) {
		return Base64.getMimeDecoder().decode(data);
	}
}
