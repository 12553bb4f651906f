/* Replacement for the maker's JCE front end (com.lordara.cryptox), which can't be had: a secret key as javax.crypto.SecretKey. */
package com.lordara.cryptox;

/** Secret keys handed out by this package. */
public interface SecretKey extends javax.crypto.SecretKey {
}
