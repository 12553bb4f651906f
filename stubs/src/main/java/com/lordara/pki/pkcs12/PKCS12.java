/* Replacement for the maker's PKCS#12 classes (com.lordara.pki.pkcs12), which can't be had: a PKCS#12 file through the KeyStore "PKCS12" of "InitechPKCS12Provider". */
package com.lordara.pki.pkcs12;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/** Key pairs to write to, or read from, a password-protected PKCS#12 file. */
public class PKCS12 {
	private final List<String> aliases = new ArrayList<>();
	private final List<CertificateAndPrivateKey> pairs = new ArrayList<>();

	public PKCS12() {
	}

	private static KeyStore newKeyStore() throws GeneralSecurityException {
		LordaraPKCS12Provider.addAsProvider();
		return KeyStore.getInstance("PKCS12", LordaraPKCS12Provider.NAME);
	}

	/** Adds a key with its certificate; written by {@link #store}. */
	public void addKeyPair(String alias, PrivateKey key, Certificate cert) {
		aliases.add(alias);
		pairs.add(new CertificateAndPrivateKey(cert, key));
	}

	public void store(char[] password, OutputStream out) throws IOException {
		try {
			KeyStore ks = newKeyStore();
			ks.load(null, null);
			for (int i = 0; i < pairs.size(); i++) {
				CertificateAndPrivateKey p = pairs.get(i);
				ks.setKeyEntry(aliases.get(i), p.getPrivateKey(), password, new Certificate[] { p.getCertificate() });
			}
			ks.store(out, password);
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	/** Reads the key entries; false when the file's MAC does not verify (wrong password or damaged file). */
	public boolean load(char[] password, InputStream in) throws IOException {
		KeyStore ks;
		try {
			ks = newKeyStore();
			ks.load(in, password);
		} catch (IOException e) {
			if (String.valueOf(e.getMessage()).toLowerCase().contains("mac")) {
				return false;
			}
			throw e;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
		aliases.clear();
		pairs.clear();
		try {
			for (String alias : Collections.list(ks.aliases())) {
				if (ks.isKeyEntry(alias)) {
					Key key = ks.getKey(alias, password);
					if (key instanceof PrivateKey) {
						aliases.add(alias);
						pairs.add(new CertificateAndPrivateKey(ks.getCertificate(alias), (PrivateKey) key));
					}
				}
			}
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
		return true;
	}

	/** The key pairs as {@link CertificateAndPrivateKey} elements. */
	public Enumeration<CertificateAndPrivateKey> getKeyPairs() {
		return Collections.enumeration(new ArrayList<>(pairs));
	}
}
