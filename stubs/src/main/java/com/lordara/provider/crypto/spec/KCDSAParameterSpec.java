/* Replacement for the maker's crypto provider specs (com.lordara.provider.crypto.spec), which can't be had: KCDSA domain parameters. */
package com.lordara.provider.crypto.spec;

import java.math.BigInteger;
import java.security.spec.DSAParameterSpec;

/** KCDSA domain parameters p, q, g; they have the DSA form, hence the DSA spec as base. */
public class KCDSAParameterSpec extends DSAParameterSpec {
	public KCDSAParameterSpec(BigInteger p, BigInteger q, BigInteger g) {
		super(p, q, g);
	}
}
