/* Replacement for the maker's crypto provider specs (com.lordara.provider.crypto.spec), which can't be had: MAC output truncation. */
package com.lordara.provider.crypto.spec;

import java.security.spec.AlgorithmParameterSpec;

/** Asks a "Lordara" HMAC for only the first tLen bytes of its output. */
public class MacParameterSpec implements AlgorithmParameterSpec {
	private final int tLen;

	public MacParameterSpec(int tLen) {
		this.tLen = tLen;
	}

	public int getTLen() {
		return tLen;
	}
}
