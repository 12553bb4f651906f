/* Replacement for the maker's crypto provider specs (com.lordara.provider.crypto.spec), which can't be had: RSA-PSS salt length. */
package com.lordara.provider.crypto.spec;

import java.security.spec.AlgorithmParameterSpec;

/** Salt length in bytes for {@link com.lordara.provider.crypto.rsa.RSAPSSSignature}. */
public class RSAPSSParameterSpec implements AlgorithmParameterSpec {
	private final int saltLength;

	public RSAPSSParameterSpec(int saltLength) {
		this.saltLength = saltLength;
	}

	public int getSaltLength() {
		return saltLength;
	}
}
