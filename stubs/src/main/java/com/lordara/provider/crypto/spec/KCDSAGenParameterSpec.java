/* Replacement for the maker's crypto provider specs (com.lordara.provider.crypto.spec), which can't be had: sizes for KCDSA domain parameter generation. */
package com.lordara.provider.crypto.spec;

import java.security.spec.AlgorithmParameterSpec;

/** Bit lengths of the primes p and q to generate. */
public class KCDSAGenParameterSpec implements AlgorithmParameterSpec {
	private final int pLength;
	private final int qLength;

	public KCDSAGenParameterSpec(int pLength, int qLength) {
		this.pLength = pLength;
		this.qLength = qLength;
	}

	public int getPrimePLength() {
		return pLength;
	}

	public int getSubprimeQLength() {
		return qLength;
	}
}
