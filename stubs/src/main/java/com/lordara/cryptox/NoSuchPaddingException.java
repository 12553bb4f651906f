/* Replacement for the maker's JCE front end (com.lordara.cryptox), which can't be had: the javax.crypto exception of the same name, subclassed so callers may catch either. */
package com.lordara.cryptox;

public class NoSuchPaddingException extends javax.crypto.NoSuchPaddingException {
	public NoSuchPaddingException(String msg) {
		super(msg);
	}
}
