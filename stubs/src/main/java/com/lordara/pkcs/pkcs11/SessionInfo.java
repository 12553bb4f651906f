/* Stand-in for the maker's PKCS#11 device library (com.lordara.pkcs.pkcs11), which drives a hardware token and
 * can't be had: a soft token whose RSA private keys come from the PKCS#12 file that the library path names. */
package com.lordara.pkcs.pkcs11;

/** CK_SESSION_INFO of an RW session. */
public class SessionInfo {
	private final boolean loggedIn;

	SessionInfo(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}

	public long getSlotID() {
		return Slot.SLOT_ID;
	}

	public long getState() {
		return loggedIn ? 3 : 2; // CKS_RW_USER_FUNCTIONS : CKS_RW_PUBLIC_SESSION
	}

	public long getFlags() {
		return 6; // CKF_RW_SESSION | CKF_SERIAL_SESSION
	}

	public long getDeviceError() {
		return 0;
	}
}
