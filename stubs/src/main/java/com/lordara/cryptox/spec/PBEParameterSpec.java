/* Replacement for the maker's JCE front end (com.lordara.cryptox), which can't be had: the javax.crypto.spec class of the same name. */
package com.lordara.cryptox.spec;

public class PBEParameterSpec extends javax.crypto.spec.PBEParameterSpec {
	public PBEParameterSpec(byte[] salt, int iterationCount) {
		super(salt, iterationCount);
	}
}
