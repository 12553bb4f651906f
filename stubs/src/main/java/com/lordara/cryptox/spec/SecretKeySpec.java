/* Replacement for the maker's JCE front end (com.lordara.cryptox), which can't be had: the javax.crypto.spec class of the same name, usable as a cryptox key. */
package com.lordara.cryptox.spec;

import com.lordara.cryptox.SecretKey;

public class SecretKeySpec extends javax.crypto.spec.SecretKeySpec implements SecretKey {
	public SecretKeySpec(byte[] key, String algorithm) {
		super(key, algorithm);
	}
}
