/* Replacement for the maker's PKI library (com.lordara.pki), which can't be had: its version string. */
package com.lordara.pki;

/** Version information of the PKI library replacement. */
public class INISAFEPKI {
	private INISAFEPKI() {
	}

	public static String getVersion() {
		return "1.0 (replacement)";
	}
}
