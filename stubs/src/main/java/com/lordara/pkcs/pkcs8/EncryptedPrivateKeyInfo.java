/* Replacement for the maker's PKCS#8 library (com.lordara.pkcs.pkcs8), which can't be had: password-encrypted private keys through BouncyCastle ASN.1 and the JCA, plus KISA pbeWithSHA1AndSEED-CBC which neither the JDK nor BC has. */
package com.lordara.pkcs.pkcs8;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.pkcs.PBEParameter;
import org.bouncycastle.asn1.pkcs.PBES2Parameters;
import org.bouncycastle.asn1.pkcs.PBKDF2Params;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.rsa.RSAPrivateCrtKeyImpl;

/**
 * PKCS#8 EncryptedPrivateKeyInfo. Schemes: KISA pbeWithSHA1AndSEED-CBC (1.2.410.200004.1.15),
 * PBES2 with PBKDF2 (AES, SEED, DES-EDE3 CBC) and the PBES1 / PKCS#12 PBE algorithms the JCA knows by OID.
 */
public class EncryptedPrivateKeyInfo {
	/** KISA pbeWithSHA1AndSEED-CBC, the usual scheme of Korean NPKI key files. */
	public static final String KISA_SEED = "1.2.410.200004.1.15";
	private static final Provider BC = new BouncyCastleProvider();

	private final String oid;
	private final byte[] params;
	private final byte[] encryptedData;
	private final AlgorithmID algorithmID;

	public EncryptedPrivateKeyInfo(byte[] der) throws ASN1Exception {
		org.bouncycastle.asn1.pkcs.EncryptedPrivateKeyInfo info;
		try {
			info = org.bouncycastle.asn1.pkcs.EncryptedPrivateKeyInfo.getInstance(ASN1Primitive.fromByteArray(der));
			AlgorithmIdentifier alg = info.getEncryptionAlgorithm();
			oid = alg.getAlgorithm().getId();
			params = alg.getParameters() == null ? null : alg.getParameters().toASN1Primitive().getEncoded(ASN1Encoding.DER);
		} catch (IOException | RuntimeException e) {
			throw new ASN1Exception("not a PKCS#8 EncryptedPrivateKeyInfo: " + e);
		}
		encryptedData = info.getEncryptedData();
		algorithmID = new AlgorithmID(oid);
		if (params != null) {
			algorithmID.setParameter(params);
		}
	}

	public EncryptedPrivateKeyInfo(InputStream in) throws ASN1Exception, IOException {
		this(in.readAllBytes());
	}

	/** Encrypts the key with the password under the given PBE algorithm and its parameters. */
	public EncryptedPrivateKeyInfo(PrivateKeyInfo keyInfo, PBEKeySpec password, AlgorithmID pbeAlgorithm) throws InvalidKeyException,
			NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException, InvalidAlgorithmParameterException,
			IllegalBlockSizeException, NoSuchProviderException, BadPaddingException, InvalidParameterSpecException {
		this.oid = pbeAlgorithm.getAlg();
		this.params = pbeAlgorithm.getParameter();
		this.algorithmID = pbeAlgorithm;
		this.encryptedData = crypt(Cipher.ENCRYPT_MODE, password.getPassword(), keyInfo.encoded());
	}

	public AlgorithmID getAlgorithmID() {
		return algorithmID;
	}

	public byte[] getEncoded() {
		try {
			AlgorithmIdentifier alg = new AlgorithmIdentifier(new ASN1ObjectIdentifier(oid), params == null ? null : ASN1Primitive.fromByteArray(params));
			return new org.bouncycastle.asn1.pkcs.EncryptedPrivateKeyInfo(alg, encryptedData).getEncoded(ASN1Encoding.DER);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Decrypts with the password. RSA keys come back as RSAPrivateCrtKeyImpl whose getEncoded() is the
	 * decrypted PKCS#8 as is (attributes kept); other keys through the KeyFactory of the "Lordara" provider.
	 */
	public PrivateKey decrypt(PBEKeySpec password) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException,
			NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, NoSuchProviderException,
			BadPaddingException, InvalidParameterSpecException {
		byte[] plain = crypt(Cipher.DECRYPT_MODE, password.getPassword(), encryptedData);
		org.bouncycastle.asn1.pkcs.PrivateKeyInfo info;
		try {
			info = org.bouncycastle.asn1.pkcs.PrivateKeyInfo.getInstance(plain);
		} catch (RuntimeException e) {
			throw new InvalidKeyException("decrypted data is no PKCS#8 PrivateKeyInfo (wrong password?)", e);
		}
		ASN1ObjectIdentifier keyAlg = info.getPrivateKeyAlgorithm().getAlgorithm();
		if (PKCSObjectIdentifiers.rsaEncryption.equals(keyAlg)) {
			return new RSAPrivateCrtKeyImpl(plain);
		}
		return KeyFactory.getInstance(keyAlg.getId(), LordaraProvider.NAME).generatePrivate(new PKCS8EncodedKeySpec(plain));
	}

	private byte[] crypt(int mode, char[] password, byte[] data) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException,
			NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
		if (params == null) {
			throw new InvalidAlgorithmParameterException("PBE parameters missing");
		}
		try {
			if (KISA_SEED.equals(oid)) {
				return kisaSeed(mode, password, PBEParameter.getInstance(ASN1Primitive.fromByteArray(params)), data);
			}
			if (PKCSObjectIdentifiers.id_PBES2.getId().equals(oid)) {
				return pbes2(mode, password, PBES2Parameters.getInstance(ASN1Primitive.fromByteArray(params)), data);
			}
			// PBES1 and PKCS#12 PBE algorithms: by OID through the registered providers
			PBEParameter p = PBEParameter.getInstance(ASN1Primitive.fromByteArray(params));
			SecretKey key = SecretKeyFactory.getInstance(oid).generateSecret(new PBEKeySpec(password));
			Cipher c = Cipher.getInstance(oid);
			c.init(mode, key, new PBEParameterSpec(p.getSalt(), p.getIterationCount().intValue()));
			return c.doFinal(data);
		} catch (IOException | IllegalArgumentException e) {
			throw new InvalidAlgorithmParameterException("bad parameters for " + oid + ": " + e.getMessage(), e);
		}
	}

	/**
	 * KISA pbeWithSHA1AndSEED-CBC: DK = PBKDF1-SHA1(password, salt, iterations) (20 bytes); key = DK[0..16];
	 * IV = SHA1(DK[16..20])[0..16]; SEED/CBC/PKCS5Padding. The password is taken as UTF-8.
	 */
	private static byte[] kisaSeed(int mode, char[] password, PBEParameter p, byte[] data) throws InvalidKeyException, NoSuchAlgorithmException,
			NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
		MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
		sha1.update(new String(password).getBytes(StandardCharsets.UTF_8));
		sha1.update(p.getSalt());
		byte[] dk = sha1.digest();
		for (int i = 1; i < p.getIterationCount().intValue(); i++) {
			dk = sha1.digest(dk);
		}
		byte[] iv = Arrays.copyOf(sha1.digest(Arrays.copyOfRange(dk, 16, 20)), 16);
		Cipher c = Cipher.getInstance("SEED/CBC/PKCS5Padding", BC);
		c.init(mode, new SecretKeySpec(dk, 0, 16, "SEED"), new IvParameterSpec(iv));
		return c.doFinal(data);
	}

	/** PBES2 (RFC 8018): PBKDF2 key, then the encryption scheme (a CBC cipher with its IV) from BouncyCastle by OID. */
	private static byte[] pbes2(int mode, char[] password, PBES2Parameters p, byte[] data) throws InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
		if (!PKCSObjectIdentifiers.id_PBKDF2.equals(p.getKeyDerivationFunc().getAlgorithm())) {
			throw new NoSuchAlgorithmException("unsupported key derivation " + p.getKeyDerivationFunc().getAlgorithm());
		}
		PBKDF2Params kdf = PBKDF2Params.getInstance(p.getKeyDerivationFunc().getParameters());
		String enc = p.getEncryptionScheme().getAlgorithm().getId();
		int keyLen = kdf.getKeyLength() != null ? kdf.getKeyLength().intValue() : keyLength(enc);
		String prf = kdf.getPrf().getAlgorithm().getId();
		String hash;
		switch (prf) {
		case "1.2.840.113549.2.7": hash = "SHA1"; break;
		case "1.2.840.113549.2.8": hash = "SHA224"; break;
		case "1.2.840.113549.2.9": hash = "SHA256"; break;
		case "1.2.840.113549.2.10": hash = "SHA384"; break;
		case "1.2.840.113549.2.11": hash = "SHA512"; break;
		default: throw new NoSuchAlgorithmException("unsupported PBKDF2 PRF " + prf);
		}
		byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmac" + hash)
				.generateSecret(new PBEKeySpec(password, kdf.getSalt(), kdf.getIterationCount().intValue(), keyLen * 8)).getEncoded();
		byte[] iv = ASN1OctetString.getInstance(p.getEncryptionScheme().getParameters()).getOctets();
		Cipher c = Cipher.getInstance(enc, BC);
		c.init(mode, new SecretKeySpec(key, c.getAlgorithm()), new IvParameterSpec(iv));
		return c.doFinal(data);
	}

	/** Key length in bytes of the PBES2 encryption schemes met in practice. */
	private static int keyLength(String encOid) throws NoSuchAlgorithmException {
		switch (encOid) {
		case "2.16.840.1.101.3.4.1.2": return 16; // AES-128-CBC
		case "2.16.840.1.101.3.4.1.22": return 24; // AES-192-CBC
		case "2.16.840.1.101.3.4.1.42": return 32; // AES-256-CBC
		case "1.2.410.200004.1.4": return 16; // SEED-CBC
		case "1.2.840.113549.3.7": return 24; // DES-EDE3-CBC
		default: throw new NoSuchAlgorithmException("unsupported PBES2 encryption scheme " + encOid);
		}
	}
}
