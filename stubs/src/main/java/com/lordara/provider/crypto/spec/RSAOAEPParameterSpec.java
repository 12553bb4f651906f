/* Replacement for the maker's crypto provider specs (com.lordara.provider.crypto.spec), which can't be had: RSA-OAEP parameters as the JDK's OAEPParameterSpec. */
package com.lordara.provider.crypto.spec;

import java.security.spec.MGF1ParameterSpec;

import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

/** OAEP with the given hash for both the label digest and MGF1; a null label means the empty one. */
public class RSAOAEPParameterSpec extends OAEPParameterSpec {
	public RSAOAEPParameterSpec(String hashAlg, byte[] label) {
		super(jcaDigest(hashAlg), "MGF1", new MGF1ParameterSpec(jcaDigest(hashAlg)),
				label == null ? PSource.PSpecified.DEFAULT : new PSource.PSpecified(label));
	}

	/** "SHA256" -> "SHA-256", "SHA1" -> "SHA-1"; other names unchanged. */
	static String jcaDigest(String name) {
		return name.toUpperCase().matches("SHA\\d+") ? "SHA-" + name.substring(3) : name;
	}
}
