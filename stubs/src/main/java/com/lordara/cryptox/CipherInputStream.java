/* Replacement for the maker's JCE front end (com.lordara.cryptox), which can't be had: the JDK's CipherInputStream over a wrapped cipher. */
package com.lordara.cryptox;

import java.io.InputStream;

/** Reads the input through the cipher. */
public class CipherInputStream extends javax.crypto.CipherInputStream {
	public CipherInputStream(InputStream in, Cipher cipher) {
		super(in, cipher.cipher);
	}
}
