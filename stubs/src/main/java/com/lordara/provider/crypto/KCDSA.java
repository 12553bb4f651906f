/* Replacement for the maker's crypto provider (com.lordara.provider.crypto), which can't be had: KCDSA domain parameter and key-pair generation and the KCDSA key factory, which no served provider has. */
package com.lordara.provider.crypto;

import java.io.IOException;
import java.math.BigInteger;
import java.security.AlgorithmParameterGenerator;
import java.security.AlgorithmParameterGeneratorSpi;
import java.security.AlgorithmParameters;
import java.security.AlgorithmParametersSpi;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.KeyPair;
import java.security.KeyPairGeneratorSpi;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.security.Security;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.DSAGenParameterSpec;
import java.security.spec.DSAParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DSAParameter;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

import com.lordara.provider.crypto.spec.KCDSAGenParameterSpec;
import com.lordara.provider.crypto.spec.KCDSAParameterSpec;

/**
 * KCDSA services of the "Lordara" provider. Domain parameters p, q, g have the DSA form and come from
 * the JDK's DSA parameter generator; the private key x is random in [1, q-1] and the public key is
 * y = g^(x^-1 mod q) mod p.
 */
public final class KCDSA {

	/** KISA's KCDSA OID, used in the keys' encodings. */
	static final ASN1ObjectIdentifier OID = new ASN1ObjectIdentifier("1.2.410.200004.1.1");

	private KCDSA() {
	}

	static KCDSAParameterSpec generate(int pBits, int qBits, SecureRandom random) throws InvalidAlgorithmParameterException {
		try {
			AlgorithmParameterGenerator gen = AlgorithmParameterGenerator.getInstance("DSA", "SUN");
			gen.init(new DSAGenParameterSpec(pBits, qBits), random != null ? random : new SecureRandom());
			DSAParameterSpec dsa = gen.generateParameters().getParameterSpec(DSAParameterSpec.class);
			return new KCDSAParameterSpec(dsa.getP(), dsa.getQ(), dsa.getG());
		} catch (InvalidAlgorithmParameterException e) {
			throw e;
		} catch (GeneralSecurityException e) {
			throw new ProviderException(e);
		}
	}

	static AlgorithmParameters toParameters(KCDSAParameterSpec spec) {
		AlgorithmParameters params = new AlgorithmParameters(new Parameters(), Security.getProvider(LordaraProvider.NAME), "KCDSA") {
		};
		try {
			params.init(spec);
		} catch (InvalidParameterSpecException e) {
			throw new ProviderException(e);
		}
		return params;
	}

	/** AlgorithmParameterGenerator "KCDSA": init with {@link KCDSAGenParameterSpec} or a p size. */
	public static final class ParameterGenerator extends AlgorithmParameterGeneratorSpi {
		private int pBits = 1024;
		private int qBits = 160;
		private SecureRandom random;

		protected void engineInit(int size, SecureRandom random) {
			this.pBits = size;
			this.qBits = size <= 1024 ? 160 : 256;
			this.random = random;
		}

		protected void engineInit(AlgorithmParameterSpec spec, SecureRandom random) throws InvalidAlgorithmParameterException {
			if (!(spec instanceof KCDSAGenParameterSpec)) {
				throw new InvalidAlgorithmParameterException("KCDSAGenParameterSpec expected");
			}
			this.pBits = ((KCDSAGenParameterSpec) spec).getPrimePLength();
			this.qBits = ((KCDSAGenParameterSpec) spec).getSubprimeQLength();
			this.random = random;
		}

		protected AlgorithmParameters engineGenerateParameters() {
			try {
				return toParameters(generate(pBits, qBits, random));
			} catch (InvalidAlgorithmParameterException e) {
				throw new ProviderException(e);
			}
		}
	}

	/** AlgorithmParameters "KCDSA": holds a {@link KCDSAParameterSpec}; encoded as Dss-Parms. */
	public static final class Parameters extends AlgorithmParametersSpi {
		private KCDSAParameterSpec spec;

		protected void engineInit(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException {
			if (!(paramSpec instanceof DSAParameterSpec)) {
				throw new InvalidParameterSpecException("KCDSAParameterSpec expected");
			}
			DSAParameterSpec s = (DSAParameterSpec) paramSpec;
			spec = new KCDSAParameterSpec(s.getP(), s.getQ(), s.getG());
		}

		protected void engineInit(byte[] params) throws IOException {
			try {
				spec = dssParms(params);
			} catch (IllegalArgumentException e) {
				throw new IOException(e);
			}
		}

		protected void engineInit(byte[] params, String format) throws IOException {
			engineInit(params);
		}

		protected <T extends AlgorithmParameterSpec> T engineGetParameterSpec(Class<T> paramSpec) throws InvalidParameterSpecException {
			if (spec == null || !paramSpec.isAssignableFrom(KCDSAParameterSpec.class)) {
				throw new InvalidParameterSpecException("only KCDSAParameterSpec is available");
			}
			return paramSpec.cast(spec);
		}

		protected byte[] engineGetEncoded() throws IOException {
			return new DSAParameter(spec.getP(), spec.getQ(), spec.getG()).getEncoded();
		}

		protected byte[] engineGetEncoded(String format) throws IOException {
			return engineGetEncoded();
		}

		protected String engineToString() {
			return spec == null ? "KCDSA parameters (none)" : "KCDSA parameters: p=" + spec.getP().toString(16) + " q=" + spec.getQ().toString(16) + " g=" + spec.getG().toString(16);
		}
	}

	/** KeyPairGenerator "KCDSA": initialize with {@link KCDSAParameterSpec} (or a p size to generate one). */
	public static final class KeyPairGenerator extends KeyPairGeneratorSpi {
		private DSAParams params;
		private SecureRandom random;

		public void initialize(int keysize, SecureRandom random) {
			try {
				this.params = generate(keysize, keysize <= 1024 ? 160 : 256, random);
				this.random = random;
			} catch (InvalidAlgorithmParameterException e) {
				throw new java.security.InvalidParameterException(e.getMessage());
			}
		}

		public void initialize(AlgorithmParameterSpec spec, SecureRandom random) throws InvalidAlgorithmParameterException {
			if (!(spec instanceof DSAParameterSpec)) {
				throw new InvalidAlgorithmParameterException("KCDSAParameterSpec expected");
			}
			this.params = (DSAParameterSpec) spec;
			this.random = random;
		}

		public KeyPair generateKeyPair() {
			if (params == null) {
				initialize(1024, random);
			}
			SecureRandom rnd = random != null ? random : new SecureRandom();
			BigInteger p = params.getP(), q = params.getQ(), g = params.getG();
			BigInteger x;
			do {
				x = new BigInteger(q.bitLength(), rnd);
			} while (x.signum() == 0 || x.compareTo(q) >= 0);
			BigInteger y = g.modPow(x.modInverse(q), p);
			return new KeyPair(new PublicKey(y, params), new PrivateKey(x, params));
		}
	}

	/** KeyFactory "KCDSA": the keys of {@link KeyPairGenerator} from their PKCS#8 and X.509 encodings. */
	public static final class KeyFactory extends KeyFactorySpi {
		protected PublicKey engineGeneratePublic(KeySpec spec) throws InvalidKeySpecException {
			try {
				SubjectPublicKeyInfo info = SubjectPublicKeyInfo.getInstance(((X509EncodedKeySpec) spec).getEncoded());
				return new PublicKey(ASN1Integer.getInstance(info.parsePublicKey()).getValue(), dssParms(info.getAlgorithm().getParameters()));
			} catch (IOException | RuntimeException e) {
				throw new InvalidKeySpecException("not a KCDSA X.509 key: " + e, e);
			}
		}

		protected PrivateKey engineGeneratePrivate(KeySpec spec) throws InvalidKeySpecException {
			try {
				PrivateKeyInfo info = PrivateKeyInfo.getInstance(((PKCS8EncodedKeySpec) spec).getEncoded());
				return new PrivateKey(ASN1Integer.getInstance(info.parsePrivateKey()).getValue(), dssParms(info.getPrivateKeyAlgorithm().getParameters()));
			} catch (IOException | RuntimeException e) {
				throw new InvalidKeySpecException("not a KCDSA PKCS#8 key: " + e, e);
			}
		}

		protected <T extends KeySpec> T engineGetKeySpec(Key key, Class<T> spec) throws InvalidKeySpecException {
			if (key instanceof PrivateKey && spec.isAssignableFrom(PKCS8EncodedKeySpec.class)) {
				return spec.cast(new PKCS8EncodedKeySpec(key.getEncoded()));
			}
			if (key instanceof PublicKey && spec.isAssignableFrom(X509EncodedKeySpec.class)) {
				return spec.cast(new X509EncodedKeySpec(key.getEncoded()));
			}
			throw new InvalidKeySpecException("only PKCS8EncodedKeySpec and X509EncodedKeySpec of KCDSA keys");
		}

		protected Key engineTranslateKey(Key key) throws InvalidKeyException {
			if (key instanceof PrivateKey || key instanceof PublicKey) {
				return key;
			}
			throw new InvalidKeyException("not a KCDSA key");
		}
	}

	static AlgorithmIdentifier algId(DSAParams p) {
		return new AlgorithmIdentifier(OID, new DSAParameter(p.getP(), p.getQ(), p.getG()));
	}

	/** The parameters of encoded Dss-Parms (bytes or an ASN.1 object). */
	static KCDSAParameterSpec dssParms(Object encoded) {
		DSAParameter p = DSAParameter.getInstance(encoded);
		return new KCDSAParameterSpec(p.getP(), p.getQ(), p.getG());
	}

	/** KCDSA public key y; encoded as SubjectPublicKeyInfo. */
	public static final class PublicKey implements DSAPublicKey {
		private final BigInteger y;
		private final DSAParams params;

		PublicKey(BigInteger y, DSAParams params) {
			this.y = y;
			this.params = params;
		}

		public BigInteger getY() {
			return y;
		}

		public DSAParams getParams() {
			return params;
		}

		public String getAlgorithm() {
			return "KCDSA";
		}

		public String getFormat() {
			return "X.509";
		}

		public byte[] getEncoded() {
			try {
				return new SubjectPublicKeyInfo(algId(params), new ASN1Integer(y)).getEncoded();
			} catch (IOException e) {
				return null;
			}
		}
	}

	/** KCDSA private key x; encoded as PKCS#8. */
	public static final class PrivateKey implements DSAPrivateKey {
		private final BigInteger x;
		private final DSAParams params;

		PrivateKey(BigInteger x, DSAParams params) {
			this.x = x;
			this.params = params;
		}

		public BigInteger getX() {
			return x;
		}

		public DSAParams getParams() {
			return params;
		}

		public String getAlgorithm() {
			return "KCDSA";
		}

		public String getFormat() {
			return "PKCS#8";
		}

		public byte[] getEncoded() {
			try {
				return new PrivateKeyInfo(algId(params), new ASN1Integer(x)).getEncoded();
			} catch (IOException e) {
				return null;
			}
		}
	}
}
