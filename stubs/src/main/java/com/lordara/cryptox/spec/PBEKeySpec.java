/* Replacement for the maker's JCE front end (com.lordara.cryptox), which can't be had: the javax.crypto.spec class of the same name. */
package com.lordara.cryptox.spec;

public class PBEKeySpec extends javax.crypto.spec.PBEKeySpec {
	public PBEKeySpec(char[] password) {
		super(password);
	}
}
