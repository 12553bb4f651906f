/* Replacement for the maker's PKCS#12 provider (com.lordara.pki.pkcs12), which can't be had: BouncyCastle's PKCS12 KeyStore under the provider name "InitechPKCS12Provider". */
package com.lordara.pki.pkcs12;

import java.security.Provider;
import java.security.Security;

/** Provider "InitechPKCS12Provider" with the single service KeyStore "PKCS12" (BouncyCastle's). */
public class LordaraPKCS12Provider extends Provider {
	static final String NAME = "InitechPKCS12Provider";

	public LordaraPKCS12Provider() {
		super(NAME, "1.0", "PKCS#12 KeyStore (BouncyCastle based replacement)");
		put("KeyStore.PKCS12", "org.bouncycastle.jcajce.provider.keystore.pkcs12.PKCS12KeyStoreSpi$BCPKCS12KeyStore");
	}

	/** Registers the provider unless one of that name is already registered. */
	public static void addAsProvider() {
		if (Security.getProvider(NAME) == null) {
			Security.addProvider(new LordaraPKCS12Provider());
		}
	}
}
