/* Replacement for the maker's PKCS#12 classes (com.lordara.pki.pkcs12), which can't be had: a PKCS#12 file through the KeyStore "PKCS12" of "InitechPKCS12Provider", or through bcpkix when its key bags are under KISA SEED PBE. */
package com.lordara.pki.pkcs12;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.spec.PBEKeySpec;

import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.InputDecryptorProvider;
import org.bouncycastle.operator.bc.BcDefaultDigestProvider;
import org.bouncycastle.pkcs.PKCS12PfxPdu;
import org.bouncycastle.pkcs.PKCS12SafeBag;
import org.bouncycastle.pkcs.PKCS12SafeBagFactory;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;
import org.bouncycastle.pkcs.PKCSException;
import org.bouncycastle.pkcs.bc.BcPKCS12MacCalculatorBuilderProvider;
import org.bouncycastle.pkcs.jcajce.JcePKCSPBEInputDecryptorProviderBuilder;

import com.lordara.asn1.ASN1Exception;
import com.lordara.pkcs.pkcs8.EncryptedPrivateKeyInfo;

/** Key pairs to write to, or read from, a password-protected PKCS#12 file. */
public class PKCS12 {
	private final List<String> aliases = new ArrayList<>();
	private final List<CertificateAndPrivateKey> pairs = new ArrayList<>();

	public PKCS12() {
	}

	private static KeyStore newKeyStore() throws GeneralSecurityException {
		LordaraPKCS12Provider.addAsProvider();
		return KeyStore.getInstance("PKCS12", LordaraPKCS12Provider.NAME);
	}

	/** Adds a key with its certificate; written by {@link #store}. */
	public void addKeyPair(String alias, PrivateKey key, Certificate cert) {
		aliases.add(alias);
		pairs.add(new CertificateAndPrivateKey(cert, key));
	}

	public void store(char[] password, OutputStream out) throws IOException {
		try {
			KeyStore ks = newKeyStore();
			ks.load(null, null);
			for (int i = 0; i < pairs.size(); i++) {
				CertificateAndPrivateKey p = pairs.get(i);
				ks.setKeyEntry(aliases.get(i), p.getPrivateKey(), password, new Certificate[] { p.getCertificate() });
			}
			ks.store(out, password);
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	/** Reads the key entries; false when the file's MAC does not verify (wrong password or damaged file). */
	public boolean load(char[] password, InputStream in) throws IOException {
		byte[] der = in.readAllBytes();
		KeyStore ks;
		try {
			ks = newKeyStore();
			ks.load(new ByteArrayInputStream(der), password);
		} catch (IOException e) {
			if (String.valueOf(e.getMessage()).toLowerCase().contains("mac")) {
				return false;
			}
			if (String.valueOf(e.getMessage()).contains(EncryptedPrivateKeyInfo.KISA_SEED)) {
				return loadKisaSeed(password, der);
			}
			throw e;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
		aliases.clear();
		pairs.clear();
		try {
			for (String alias : Collections.list(ks.aliases())) {
				if (ks.isKeyEntry(alias)) {
					Key key = ks.getKey(alias, password);
					if (key instanceof PrivateKey) {
						aliases.add(alias);
						pairs.add(new CertificateAndPrivateKey(ks.getCertificate(alias), (PrivateKey) key));
					}
				}
			}
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
		return true;
	}

	/**
	 * Reads a PFX whose key bags are under KISA pbeWithSHA1AndSEED-CBC (Korean PKCS#12 files), which the KeyStore can't
	 * unwrap: the MAC is checked with the password, each key bag is decrypted by the pkcs8 {@link EncryptedPrivateKeyInfo}
	 * and paired with the certificate of the same localKeyId.
	 */
	private boolean loadKisaSeed(char[] password, byte[] der) throws IOException {
		try {
			PKCS12PfxPdu pfx = new PKCS12PfxPdu(der);
			if (pfx.hasMac() && !pfx.isMacValid(new BcPKCS12MacCalculatorBuilderProvider(BcDefaultDigestProvider.INSTANCE), password)) {
				return false;
			}
			Map<String, Certificate> certs = new HashMap<>();
			Map<String, PrivateKey> keys = new LinkedHashMap<>();
			InputDecryptorProvider decryptor = new JcePKCSPBEInputDecryptorProviderBuilder().setProvider(new BouncyCastleProvider()).build(password);
			for (ContentInfo ci : pfx.getContentInfos()) {
				PKCS12SafeBagFactory bags = PKCSObjectIdentifiers.encryptedData.equals(ci.getContentType())
						? new PKCS12SafeBagFactory(ci, decryptor)
						: new PKCS12SafeBagFactory(ci);
				for (PKCS12SafeBag bag : bags.getSafeBags()) {
					String id = "";
					for (Attribute a : bag.getAttributes() == null ? new Attribute[0] : bag.getAttributes()) {
						if (PKCS12SafeBag.localKeyIdAttribute.equals(a.getAttrType())) {
							id = a.getAttrValues().getObjectAt(0).toString();
						}
					}
					if (bag.getBagValue() instanceof X509CertificateHolder) {
						certs.put(id, new JcaX509CertificateConverter().getCertificate((X509CertificateHolder) bag.getBagValue()));
					} else if (bag.getBagValue() instanceof PKCS8EncryptedPrivateKeyInfo) {
						keys.put(id, new EncryptedPrivateKeyInfo(((PKCS8EncryptedPrivateKeyInfo) bag.getBagValue()).getEncoded())
								.decrypt(new PBEKeySpec(password)));
					}
				}
			}
			aliases.clear();
			pairs.clear();
			for (Map.Entry<String, PrivateKey> k : keys.entrySet()) {
				aliases.add(k.getKey());
				pairs.add(new CertificateAndPrivateKey(certs.get(k.getKey()), k.getValue()));
			}
			return true;
		} catch (GeneralSecurityException | PKCSException | ASN1Exception e) {
			throw new IOException(e);
		}
	}

	/** The key pairs as {@link CertificateAndPrivateKey} elements. */
	public Enumeration<CertificateAndPrivateKey> getKeyPairs() {
		return Collections.enumeration(new ArrayList<>(pairs));
	}
}
