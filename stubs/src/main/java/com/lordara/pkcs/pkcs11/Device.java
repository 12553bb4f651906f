/* Stand-in for the maker's PKCS#11 device library (com.lordara.pkcs.pkcs11), which drives a hardware token and
 * can't be had: a soft token whose RSA private keys come from the PKCS#12 file that the library path names. */
package com.lordara.pkcs.pkcs11;

import java.io.File;

/** The library: its path names the PKCS#12 key file of the soft token. */
public class Device {
	private final File file;

	private Device(String lib) {
		this.file = new File(lib);
	}

	public static void setMutexMethod(DefaultMutexMethod mutex) {
	}

	public static Device getInstance(String lib) throws PKCS11Exception {
		return new Device(lib);
	}

	/** C_Initialize: the key file must be there. */
	public void initialize(boolean osLocking) throws PKCS11Exception {
		if (!file.isFile())
			throw new PKCS11Exception("CKR_GENERAL_ERROR: no key file " + file);
	}

	public Info getInfo() {
		return new Info();
	}

	/** C_GetSlotList: one slot, with its token when the key file is there. */
	public Slot[] getSlotList(boolean tokenPresent) throws PKCS11Exception {
		return file.isFile() ? new Slot[] { new Slot(new Token(file)) } : new Slot[0];
	}

	/** C_Finalize */
	public void finalize() throws PKCS11Exception {
	}

	public String toString() {
		return "soft token library " + file;
	}
}
