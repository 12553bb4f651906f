/*
 * Static helpers for license signatures. getSignature decrypts a password-protected private key
 * resource with the given secret, signs the data with SHA1withRSA and returns Base64. The two
 * verifySignature overloads check a Base64 signature against a certificate public key, using
 * SHA1withRSA or RSA-PSS. Both overloads share one static pubKey field, so whichever certificate
 * loads first serves later calls of either. generateChall makes a random challenge, and
 * generateOTP combines a challenge with today's date into the integer seed of the PermutationTable
 * in getSignature.
 */
package com.lordara.license.crypto;

import com.lordara.core.crypto.INIMessageDigest;
import com.lordara.core.x509.x509CertificateInfo;
import com.lordara.cryptox.Signature;
import com.lordara.cryptox.spec.PBEKeySpec;
import com.lordara.license.KSDateFormat;
import com.lordara.license.LocalSystem;
import com.lordara.license.crypto.asn1.ASN1Util;
import com.lordara.pkcs.pkcs8.EncryptedPrivateKeyInfo;
import com.lordara.pki.util.Base64Util;
import com.lordara.provider.crypto.rsa.RSAPSSSignature;
import com.lordara.provider.crypto.rsa.SHA1withRSA;
import com.lordara.provider.crypto.spec.RSAPSSParameterSpec;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Date;

public class CryptoService {
	
	private static RSAPublicKey rsaPubKey = null;
	private static PublicKey pubKey = null;
	private static HOTP sha1OTP = null;
	private static byte[] otpSKey = "OTP_SECRET_KEY_PLACEHOLDER".getBytes();
	
	
	public static synchronized String getSignature(long chall, String secret, byte[] data) throws IOException, CryptoException {
		long hotp = generateOTP(chall);
		PermutationTable pt = new PermutationTable((int ) hotp);
		pt.decode(secret);
		
		InputStream is = null;
		byte[] signed = null;
		
		try {
			is = LocalSystem.getLocalJarInputStream("signPri.key");
			DataInputStream dis = new DataInputStream(is);
			
			// Sizes the buffer from available() and reads the whole PKCS#8 encrypted key with one
			// readFully call.
			int size = dis.available();
			
			if( size > Integer.MAX_VALUE || size < Integer.MIN_VALUE )
				throw new Exception("over size");
			
			byte[] encryptedkey = new byte[size];
			dis.readFully(encryptedkey);
			
			EncryptedPrivateKeyInfo epki = new EncryptedPrivateKeyInfo(encryptedkey);
			// The same secret that was passed to the permutation table is the password that
			// decrypts the private key.
			PBEKeySpec pbeKeySpec = new PBEKeySpec(secret.toCharArray());
			PrivateKey privKey = epki.decrypt(pbeKeySpec);	
			
			SHA1withRSA sign = new SHA1withRSA();
			sign.initSign(privKey);
			sign.update(data, 0, data.length);
			signed = sign.sign();
			
		} catch (Exception e) {
			// Any failure while reading, decrypting or signing is printed and rethrown as a
			// CryptoException that carries only the message.
			e.printStackTrace();
			throw new CryptoException(e.getMessage());
		} finally {
			// Close errors are swallowed, so they cannot replace the result or the exception
			// above.
			try {
				if (is != null)
					is.close();
			} catch (Exception ignore) {
			}
		}
		
		return ASN1Util.toBase64String(signed);
	}
	
	public static synchronized boolean verifySignature(String signed, byte[] source) 
		throws CryptoException {        
		boolean verify = false;
		
		// The key is loaded once and cached; a load failure is only printed, which leaves pubKey
		// null so the next call tries again.
		if( pubKey == null ) {
			try {
				pubKey = x509CertificateInfo.loadCertificate( LocalSystem.getLocalJarInputStream("signCert.der")).getPublicKey();
			} catch ( Exception e ) {
				e.printStackTrace();
			}
		}
		
		try {
			SHA1withRSA sign = new SHA1withRSA();
			sign.initVerify(pubKey);
			sign.update(source, 0, source.length);
			
			byte[] signedByte = ASN1Util.base64ToBytes(signed);
			// A failed decode becomes an exception, so, like every other failure here, it produces
			// false rather than propagating.
			if(signedByte == null )
				throw new CryptoException("signedByte is null");
			
			verify = sign.verify(signedByte);
			
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		return verify;
	}
	
	
	/**
	 * RSA-PSS check: hashAlg names the digest, and the PSS parameter comes from
	 * INIMessageDigest.getDigestBlockSize for that algorithm. Failures are printed, and the method
	 * returns false.
	 */
	public static synchronized boolean verifySignature(String signed, byte[] source, String hashAlg) {        
		boolean verify = false;
		
		if( pubKey == null ) {
			try {
				pubKey = x509CertificateInfo.loadCertificate( LocalSystem.getLocalJarInputStream("signCert2.der")).getPublicKey();
			} catch ( Exception e ) {
				e.printStackTrace();
			}
		}
		
		try {
			INIMessageDigest md = new INIMessageDigest();			
			byte[] signedByte = Base64Util.decode(signed.getBytes());

			Signature sig = new RSAPSSSignature(hashAlg);

			sig.setParameter(
				new RSAPSSParameterSpec(md.getDigestBlockSize(hashAlg)));
			
			sig.initVerify(pubKey);
			sig.update(source);
			verify = sig.verify(signedByte);
			
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		return verify;
	}
	
	/**
	 * 6자리 challenge 값을 생성한다.
	 */
	public static long generateChall() {
		SecureRandom srand = BaseSecureRandom.getDefault();
		// Reseeds with the clock and then with a value drawn from the generator before taking a
		// number below 999999.
		srand.setSeed(System.currentTimeMillis());
		srand.setSeed(srand.nextLong());
		
		int rand = srand.nextInt(999999);
		
		// A result under 100000 gets a leading digit of 1 to 8 added, e.g. 4321 plus 3*100000
		// gives 304321, so every result has six digits.
		if ( rand < 100000 ) {
			int cs= 0;
			while ( cs <= 0 ) {
				cs = srand.nextInt(9);
			}
			cs *= 100000;
			rand += cs;
		}
		
		return rand;
	}
	
	private static int generateOTP(long chall){
		// Created on first use and reused by later calls.
		if( sha1OTP == null )
			sha1OTP = new HOTP();
		
		KSDateFormat sdf = new KSDateFormat("yyyyMMdd");
		// The yyyyMMdd date is read as a number and shifted left five decimal places, and then the
		// challenge is added to form the counter.
		long headChall = Long.parseLong(sdf.format(new Date()));
		long rChall = headChall * 100000 + chall;
		
		// The string returned by sha1OTP is parsed as an int, so it must be purely numeric.
		return Integer.parseInt(sha1OTP.generateOTP(otpSKey, rChall, 6, false, 16));
	}
}
