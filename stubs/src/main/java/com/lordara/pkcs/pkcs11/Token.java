/* Stand-in for the maker's PKCS#11 device library (com.lordara.pkcs.pkcs11), which drives a hardware token and
 * can't be had: a soft token whose RSA private keys come from the PKCS#12 file that the library path names. */
package com.lordara.pkcs.pkcs11;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.lordara.pkcs.pkcs11.objects.PrivateKey;

/** The soft token: after login it holds the private keys of its PKCS#12 file, labelled by alias. */
public class Token {
	final File file;
	int sessions;
	List<PrivateKey> keys = null;

	Token(File file) {
		this.file = file;
	}

	public Session openSession(boolean serial, boolean rw) throws PKCS11Exception {
		sessions++;
		return new Session(this);
	}

	public void closeAllSessions() {
		sessions = 0;
	}

	public TokenInfo getTokenInfo() {
		return new TokenInfo(this);
	}

	/** C_Login: the PIN opens the key file. */
	void login(byte[] pin) throws PKCS11Exception {
		try (FileInputStream in = new FileInputStream(file)) {
			KeyStore store = KeyStore.getInstance("PKCS12");
			char[] password = new String(pin).toCharArray();
			store.load(in, password);
			List<PrivateKey> found = new ArrayList<PrivateKey>();
			for (String alias : Collections.list(store.aliases())) {
				if (store.isKeyEntry(alias))
					found.add(new PrivateKey(alias, (java.security.PrivateKey) store.getKey(alias, password),
							store.getCertificate(alias).getPublicKey()));
			}
			keys = found;
		} catch (java.io.IOException e) {
			throw new PKCS11Exception("CKR_PIN_INCORRECT", e);
		} catch (Exception e) {
			throw new PKCS11Exception("CKR_DEVICE_ERROR", e);
		}
	}
}
