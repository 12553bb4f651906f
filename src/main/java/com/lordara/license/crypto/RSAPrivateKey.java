/*
 * Holds an RSA private key (modulus, exponents, primes and CRT values) and applies it through
 * crypt, using the Chinese Remainder Theorem when primes are present. Keys built from components
 * are turned by toAsn1 into a nine-INTEGER SEQUENCE and handed to the PKCS8PrivateKeyInfo base.
 * parse instead reads such a sequence through decode and then rebuilds the same structures. Both
 * the component constructor and decode reorder the primes so that p >= q, which the recombination
 * in crypt depends on.
 */
package com.lordara.license.crypto;

import com.lordara.license.crypto.asn1.ASN1;
import com.lordara.license.crypto.asn1.ASN1Exception;
import com.lordara.license.crypto.asn1.ASN1Info;
import com.lordara.license.crypto.asn1.AlgorithmID;
import com.lordara.license.crypto.asn1.Attribute;
import com.lordara.license.crypto.asn1.INTEGER;
import com.lordara.license.crypto.asn1.SEQUENCE;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

public class RSAPrivateKey extends PKCS8PrivateKeyInfo implements Key {

	private final static BigInteger ZERO = BigInteger.valueOf(0L);

	private final static BigInteger ONE = BigInteger.valueOf(1L);
	
	/**
	 * Encoded key sequence, set by decode or toAsn1 and returned by encode.
	 */
	private transient ASN1Info asn1RSAPrivKey;

	/**
	 * Stays 0 for keys built from components and is written as the first INTEGER.
	 */
	private int version;

	// NOTE: n is the RSA modulus, d is the secret key exponent,
	//       p is the larger prime, q is the smaller prime,
	//       ep is p's CRT exponent, eq is q's CRT exponent,
	//       u is the CRT coefficient
	private BigInteger n, d, p, q, u, pe, ep, eq;

	// No arguments constructor
	protected RSAPrivateKey() {
	}

	public RSAPrivateKey(byte[] privateKey) throws CryptoException {
		super(privateKey);
	}

	public RSAPrivateKey(InputStream istream) throws IOException, CryptoException {
		super(istream);
	}

	/**
	 * All other components are zero, so p.bitCount() is 0 and crypt falls back to plain modPow
	 * with d and n.
	 */
	public RSAPrivateKey(BigInteger modulus, BigInteger privExp) {
		this(modulus, ZERO, privExp, ZERO, ZERO, ZERO, ZERO, ZERO);
	}

	public RSAPrivateKey(BigInteger modulus, BigInteger pubExp, BigInteger privExp,
			     BigInteger primeP, BigInteger primeQ, BigInteger primeExpP,
			     BigInteger primeExpQ, BigInteger crtCoeff) {
		n = modulus;
		pe = pubExp;
		d = privExp;
		p = primeP;
		q = primeQ;

		// When p < q the primes are swapped and ep = d mod (p-1), eq = d mod (q-1), u = q^-1 mod p
		// are recomputed, since the supplied CRT values belong to the old order.
		if (p.compareTo(q) < 0) {
			BigInteger temp = p;
			p = q;
			q = temp;

			// Recompute the CRT values for the swapped primes
			ep = d.mod(p.subtract(ONE));
			eq = d.mod(q.subtract(ONE));
			u = q.modInverse(p);
		} else {
			ep = primeExpP;
			eq = primeExpQ;
			u = crtCoeff;
		}

		toAsn1();
	}

	public RSAPrivateKey(ASN1 asn1) throws CryptoException {
		super(asn1);
	}

	/**
	 * CRT recombination: with p = 11, q = 3, d = 7, ep = 7, eq = 1, u = 4 and message 5, pp = 3,
	 * qq = 2, (3-2)*4 mod 11 = 4, and 4*3+2 = 14, equal to 5^7 mod 33.
	 */
	public BigInteger crypt(BigInteger message) {
		if (p.bitCount() == 0) {
			// No CRT info
			return message.modPow(d, n);
		}

		BigInteger pp = message.mod(p).modPow(ep, p);
		BigInteger qq = message.mod(q).modPow(eq, q);
		BigInteger pq = pp.subtract(qq);

		// Since pp < p and qq < q <= p, the difference is above -p and one addition of p makes it
		// nonnegative.
		if (pq.signum() < 0) {
			pq = pq.add(p);
		}

		return pq.multiply(u).mod(p).multiply(q).add(qq);
	}

	/**
	 * Components are read by position as version, n, e, d, p, q, ep, eq, u; a missing or
	 * non-integer component is reported as a CryptoException.
	 */
	protected void decode(byte[] privateKey) throws CryptoException {
		try  {
			asn1RSAPrivKey = new ASN1Info(privateKey);

			version = ((BigInteger)asn1RSAPrivKey.getComponentAt(0).getValue()).intValue();
			n = (BigInteger)asn1RSAPrivKey.getComponentAt(1).getValue();
			pe = (BigInteger)asn1RSAPrivKey.getComponentAt(2).getValue();
			d = (BigInteger)asn1RSAPrivKey.getComponentAt(3).getValue();
			p = (BigInteger)asn1RSAPrivKey.getComponentAt(4).getValue();
			q = (BigInteger)asn1RSAPrivKey.getComponentAt(5).getValue();
			ep = (BigInteger)asn1RSAPrivKey.getComponentAt(6).getValue();
			eq = (BigInteger)asn1RSAPrivKey.getComponentAt(7).getValue();
			u = (BigInteger)asn1RSAPrivKey.getComponentAt(8).getValue();

			if (p.compareTo(q) < 0) {
				BigInteger temp = p;
				p = q;
				q = temp;

				// Recompute the CRT values for the swapped primes
				ep = d.mod(p.subtract(ONE));
				eq = d.mod(q.subtract(ONE));
				u = q.modInverse(p);
			}
		} catch (Exception e) {
			throw new CryptoException
			("RSA \ube44"+"\ubc00"+"\ud0a4"+"\uac00 "+"\uc544"
			 +"\ub2d9"+"\ub2c8"+"\ub2e4: "+e.toString());
		}
	}

	protected byte[] encode() {
		return asn1RSAPrivKey.toByteArray();
	}

	public String getAlgorithm() {
		return "RSA";
	}

	public BigInteger getCrtCoefficient() {
		return u;
	}

	public BigInteger getModulus() {
		return n;
	}

	public BigInteger getPrimeExponentP() {
		return ep;
	}

	public BigInteger getPrimeExponentQ() {
		return eq;
	}

	public BigInteger getPrimeP() {
		return p;
	}

	public BigInteger getPrimeQ() {
		return q;
	}

	public BigInteger getPrivateExponent() {
		return d;
	}

	public BigInteger getPublicExponent() {
		return pe;
	}

	public RSAPublicKey getPublicKey() {
		// For a key built from modulus and private exponent alone, pe is zero here.
		return new RSAPublicKey(n, pe);
	}

	public int hashCode() {
		return n.hashCode() ^ pe.hashCode() ^ d.hashCode() ^ p.hashCode()
				^ q.hashCode() ^ ep.hashCode() ^ ep.hashCode() ^ u.hashCode();
	}

	/**
	 * decode fills the fields and toAsn1 then rebuilds the encoded form and the base-class info
	 * from those values.
	 */
	public static RSAPrivateKey parse(byte[] privateKey) throws CryptoException
	{
		RSAPrivateKey rsaPrivKey = new RSAPrivateKey();
		rsaPrivKey.decode(privateKey);
		rsaPrivKey.toAsn1();
		return rsaPrivKey;
	}

	/**
	 * Also sets the algorithm to a copy of rsaEncryption before createPrivateKeyInfo; an
	 * ASN1Exception is rethrown unchecked.
	 */
	private void toAsn1() {
		SEQUENCE rsaPrivKey = null;

		try {
			rsaPrivKey = new SEQUENCE();
			rsaPrivKey.addComponent(new INTEGER(version));
			rsaPrivKey.addComponent(new INTEGER(n));
			rsaPrivKey.addComponent(new INTEGER(pe));
			rsaPrivKey.addComponent(new INTEGER(d));
			rsaPrivKey.addComponent(new INTEGER(p));
			rsaPrivKey.addComponent(new INTEGER(q));
			rsaPrivKey.addComponent(new INTEGER(ep));
			rsaPrivKey.addComponent(new INTEGER(eq));
			rsaPrivKey.addComponent(new INTEGER(u));

			asn1RSAPrivKey = new ASN1Info(rsaPrivKey);
			privateKeyAlgorithm = (AlgorithmID)AlgorithmID.rsaEncryption.clone();
		} catch (ASN1Exception ex) {
			throw new RuntimeException(ex.toString());
		}

		createPrivateKeyInfo();
	}

	/**
	 * Lists every component in hexadecimal, one per line, followed by the attributes when present.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();

		sb.append("\ubaa8"+"\ub4c8"+"\ub7ec"+"\uc2a4"+"(modulus"
			  +") [N]: "+n.toString(16)+"\n");
		sb.append("\uacf5"+"\uac1c"+" \uc9c0"+"\uc218"+"(public"
			  +" exponent) [E]: "+pe.toString(16)+"\n");
		sb.append("\ube44"+"\ubc00"+" \uc9c0"+"\uc218"+"(private"
			  +" exponent) [D]: "+d.toString(16)+"\n");
		sb.append("1"+"\ucc28"+" \uc18c"+"\uc218"+"(primeP) [P]: "
			  +p.toString(16)+"\n");
		sb.append("2"+"\ucc28"+" \uc18c"+"\uc218"+"(primeQ) [Q]: "
			  +q.toString(16)+"\n");
		sb.append("1"+"\ucc28"+" \uc18c"+"\uc218"+" \uc9c0"+"\uc218"
			  +"(primeExponentP) [EP]: "+ep.toString(16)+"\n");
		sb.append("2"+"\ucc28"+" \uc18c"+"\uc218"+" \uc9c0"+"\uc218"
			  +"(primeExponentQ) [EQ]: "+eq.toString(16)+"\n");
		sb.append("CRT"+" \uacc4"+"\uc218"+"(crt coefficient"+")"
			  +" [U]: "+u.toString(16)+"\n");

		if (getAttributes() != null) {
			sb.append("Attributes ===>\n");
			Attribute[] atts = getAttributes();

			for (int i = 0; i < atts.length; i++) {
				sb.append("\t"+atts[i]+"\n");
			}
		}

		return sb.toString();
	}

}
