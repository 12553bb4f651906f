/* Stand-in for the maker's PKCS#11 device library (com.lordara.pkcs.pkcs11), which drives a hardware token and
 * can't be had: a soft token whose RSA private keys come from the PKCS#12 file that the library path names. */
package com.lordara.pkcs.pkcs11;

/** The soft token's one slot. */
public class Slot {
	static final long SLOT_ID = 1;

	private final Token token;

	Slot(Token token) {
		this.token = token;
	}

	public long getSlotID() {
		return SLOT_ID;
	}

	public SlotInfo getSlotInfo() {
		return new SlotInfo();
	}

	public Token getToken() {
		return token;
	}
}
