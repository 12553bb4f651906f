/* Stand-in for the maker's PKCS#11 device library (com.lordara.pkcs.pkcs11), which drives a hardware token and
 * can't be had: a soft token whose RSA private keys come from the PKCS#12 file that the library path names. */
package com.lordara.pkcs.pkcs11;

/** CK_SLOT_INFO of the one soft slot: a token is present, not removable, not hardware. */
public class SlotInfo {
	public long getFlags() {
		return 1; // CKF_TOKEN_PRESENT
	}

	public String getManufacturerID() {
		return "Lordara";
	}

	public String getSlotDescription() {
		return "soft slot";
	}

	public boolean isHardwareSlot() {
		return false;
	}

	public boolean isRemovable() {
		return false;
	}

	public boolean isTokenPresent() {
		return true;
	}

	public String toString() {
		return getSlotDescription();
	}
}
