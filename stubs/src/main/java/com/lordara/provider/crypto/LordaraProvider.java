/* Replacement for the maker's crypto provider (com.lordara.provider.crypto), which can't be had: serves BouncyCastle's algorithms under the name "Lordara" plus the few this project asks for that BC lacks. */
package com.lordara.provider.crypto;

import java.security.Provider;
import java.security.Security;
import java.util.Map;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * The "Lordara" JCA provider: a copy of every BouncyCastle entry (aliases included) with the
 * project's extras on top (see the constructor).
 */
public class LordaraProvider extends Provider {

	public static final String NAME = "Lordara";
	public static final String VERSION = "4.0";
	/** 4.0 makes the project read the static field {@link #mode} and run com.lordara.cryptox.SelfTest. */
	public static final double VERSION_DOUBLE = 4.0;

	/** Proven (verification) mode as last set by {@link #addAsProvider(boolean, boolean)}; read by reflection. */
	public static boolean mode = false;

	/** The BouncyCastle instance whose entries are copied; also used directly by the wrapping services. */
	static final BouncyCastleProvider BC = new BouncyCastleProvider();

	public LordaraProvider() {
		super(NAME, VERSION, "Lordara provider (BouncyCastle " + BC.getVersionStr() + " based replacement)");
		for (Map.Entry<Object, Object> e : BC.entrySet()) {
			if (e.getKey() instanceof String && !((String) e.getKey()).startsWith("Provider.")) {
				put(e.getKey(), e.getValue());
			}
		}
		// certificates and CRLs must come back as com.lordara.x509.X509CertImpl / X509CRLImpl
		put("CertificateFactory.X.509", "com.lordara.x509.X509CertificateFactory");

		put("SecureRandom.FIPS186-2Appendix3", Services.FIPSRandom.class.getName());

		// HMACs that also take MacParameterSpec (truncation); BC's aliases keep pointing at these keys
		put("Mac.HMACSHA1", Services.HmacSHA1.class.getName());
		put("Mac.HMACSHA256", Services.HmacSHA256.class.getName());
		put("Mac.HMACSHA384", Services.HmacSHA384.class.getName());
		put("Mac.HMACSHA512", Services.HmacSHA512.class.getName());
		for (String h : new String[] { "SHA1", "SHA256", "SHA384", "SHA512" }) {
			put("Alg.Alias.Mac.HMACwith" + h, "HMAC" + h);
		}

		put("SecretKeyFactory.HMAC", Services.RawKeyFactory.class.getName());
		put("SecretKeyFactory.RC2", Services.RawKeyFactory.class.getName());
		put("SecretKeyFactory.RC5", Services.RawKeyFactory.class.getName());

		put("AlgorithmParameterGenerator.PBE", Services.PBEParameterGenerator.class.getName());

		put("AlgorithmParameterGenerator.KCDSA", KCDSA.ParameterGenerator.class.getName());
		put("AlgorithmParameters.KCDSA", KCDSA.Parameters.class.getName());
		put("KeyPairGenerator.KCDSA", KCDSA.KeyPairGenerator.class.getName());
		put("KeyFactory.KCDSA", KCDSA.KeyFactory.class.getName());
		put("Alg.Alias.KeyFactory." + KCDSA.OID, "KCDSA");
	}

	/** Sets the mode and registers the provider unless one named "Lordara" is already registered. */
	public static void addAsProvider(boolean provenMode, boolean selfTest) {
		mode = provenMode;
		if (Security.getProvider(NAME) == null) {
			Security.addProvider(new LordaraProvider());
		}
	}
}
