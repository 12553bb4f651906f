/* Replacement for the maker's RSA classes (com.lordara.provider.crypto.rsa), which can't be had: RSA-PSS through the JDK's RSASSA-PSS. */
package com.lordara.provider.crypto.rsa;

import java.security.InvalidAlgorithmParameterException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;

import com.lordara.cryptox.Signature;
import com.lordara.provider.crypto.spec.RSAPSSParameterSpec;

/** RSA-PSS with MGF1 over the given hash (e.g. "SHA256"); the salt length comes from RSAPSSParameterSpec. */
public class RSAPSSSignature extends Signature {
	private final String hash;

	public RSAPSSSignature(String hashAlg) {
		super("RSASSA-PSS");
		this.hash = hashAlg.toUpperCase().matches("SHA\\d+") ? "SHA-" + hashAlg.substring(3) : hashAlg;
	}

	public void setParameter(AlgorithmParameterSpec params) throws InvalidAlgorithmParameterException {
		if (params instanceof RSAPSSParameterSpec) {
			params = new PSSParameterSpec(hash, "MGF1", new MGF1ParameterSpec(hash), ((RSAPSSParameterSpec) params).getSaltLength(), 1);
		}
		super.setParameter(params);
	}
}
