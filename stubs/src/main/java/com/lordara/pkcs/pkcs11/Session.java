/* Stand-in for the maker's PKCS#11 device library (com.lordara.pkcs.pkcs11), which drives a hardware token and
 * can't be had: a soft token whose RSA private keys come from the PKCS#12 file that the library path names. */
package com.lordara.pkcs.pkcs11;

import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;

import com.lordara.pkcs.pkcs11.objects.PKCS11Object;
import com.lordara.pkcs.pkcs11.objects.PrivateKey;

/** A session on the soft token: object search and RSA PKCS#1 decryption and encryption in software. */
public class Session {
	private final Token token;
	private PrivateKey template;
	private Cipher decrypt;
	private Cipher encrypt;

	Session(Token token) {
		this.token = token;
	}

	public void login(long userType, byte[] pin) throws PKCS11Exception {
		token.login(pin);
	}

	public void close() {
		token.sessions--;
	}

	public SessionInfo getSessionInfo() {
		return new SessionInfo(token.keys != null);
	}

	public void findObjectsInit(PKCS11Object template) throws PKCS11Exception {
		this.template = (PrivateKey) template;
	}

	/** The private keys whose label matches the template's; none before login. */
	public PKCS11Object[] findObjects(long maxCount) {
		List<PKCS11Object> found = new ArrayList<PKCS11Object>();
		if (token.keys != null) {
			for (PrivateKey key : token.keys) {
				if (found.size() < maxCount && (template.getLabel() == null || template.getLabel().equals(key.getLabel())))
					found.add(key);
			}
		}
		return found.toArray(new PKCS11Object[found.size()]);
	}

	public void findObjectsFinal() {
		template = null;
	}

	public void decryptInit(Mechanism mechanism, PrivateKey key) throws PKCS11Exception {
		decrypt = cipher(mechanism, Cipher.DECRYPT_MODE, key.getKey());
	}

	public byte[] decrypt(byte[] data) throws PKCS11Exception {
		return run(decrypt, data);
	}

	/** Encrypts with the public half of the key pair that the key object belongs to. */
	public void encryptInit(Mechanism mechanism, PrivateKey key) throws PKCS11Exception {
		encrypt = cipher(mechanism, Cipher.ENCRYPT_MODE, key.getPublicKey());
	}

	public byte[] encrypt(byte[] data) throws PKCS11Exception {
		return run(encrypt, data);
	}

	private static Cipher cipher(Mechanism mechanism, int mode, java.security.Key key) throws PKCS11Exception {
		try {
			Cipher c = Cipher.getInstance(mechanism.transformation);
			c.init(mode, key);
			return c;
		} catch (Exception e) {
			throw new PKCS11Exception("CKR_KEY_HANDLE_INVALID", e);
		}
	}

	private static byte[] run(Cipher c, byte[] data) throws PKCS11Exception {
		if (c == null)
			throw new PKCS11Exception("CKR_OPERATION_NOT_INITIALIZED");
		try {
			return c.doFinal(data);
		} catch (Exception e) {
			throw new PKCS11Exception("CKR_ENCRYPTED_DATA_INVALID", e);
		}
	}
}
