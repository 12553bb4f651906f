package com.lordara.license.crypto;

import com.lordara.license.crypto.asn1.ASN1;
import com.lordara.license.crypto.asn1.ASN1Exception;
import com.lordara.license.crypto.asn1.ASN1Info;
import com.lordara.license.crypto.asn1.AlgorithmID;
import com.lordara.license.crypto.asn1.INTEGER;
import com.lordara.license.crypto.asn1.SEQUENCE;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

/**
 * RSA 공개키를 나타내는 클래스 RSA 알고리즘의 공개키를 인코딩/디코딩 한다.
 * P(Distinct large primes.) = p, q E(Public
 * exponent, Relative prime to (p-1)(q-1).) = e N(Modulus; p, q) d(Private
 * exponent = e^-1) 공개키 : (N, e), 개인키 : (N, d) 암호화 : M^e mod N = C, 복호화 : C^d mod N =
 * M
 */
public class RSAPublicKey extends X509PublicKeyInfo implements Key {

	/**
	 * n, e and asn1RSAPubKey must keep no field initializers: the byte[], stream and ASN1
	 * constructors fill them through decode() while the superclass constructor runs, and an
	 * initializer would then overwrite them.
	 */
	private BigInteger n, e;

	private ASN1Info asn1RSAPubKey;

	/**
	 * ANS.1 으로 인코딩된 RSA 공개키 정보을 이용해 {@link RSAPublicKey}개체를 작성.
	 * 
	 * @param publicKey
	 *            ANS.1 으로 인코딩된 RSA 공개키정보.
	 * @throws CryptoException
	 *             공개키의 형태가 잘못된 경우
	 */
	public RSAPublicKey(byte[] publicKey) throws CryptoException {
		super(publicKey);
	}

	/**
	 * ANS.1 으로 인코딩된 RSA 공개키 정보을 입력받아 {@link RSAPublicKey}개체를 작성.
	 * 
	 * @param is
	 *            ANS.1 으로 인코딩된 RSA 공개키정보를 읽어올 입력스트림.
	 * @throws IOException
	 *             I/O 에러 발생한 경우.
	 * @throws CryptoException
	 *             공개키의 형태가 잘못된 경우
	 */
	public RSAPublicKey(InputStream is) throws IOException, CryptoException {
		super(is);
	}

	/**
	 * MODULUS 와 PUBLIC EXPONENT 값을 이용해 RSA 공개키를 생성
	 * 
	 * @param modulus
	 *            N=p*q 값. p,q는 서로 다른 큰 소수.
	 * @param pubExp
	 *            RSA 공개지수.
	 */
	public RSAPublicKey(BigInteger modulus, BigInteger pubExp) {
		this.n = modulus;
		this.e = pubExp;
		setRsaParams();
	}

	/**
	 * ANS.1 으로 인코딩된 RSA 공개키 정보을 ANS.1 구조로 작성된 개체를 이용해{@link RSAPublicKey}개체를
	 * 작성.
	 * 
	 * @param asn1
	 *            공개지수와 법을 포함하는 ASN1 개체 형식.
	 * @throws CryptoException
	 *             공개키의 형태가 잘못된경우.
	 */
	public RSAPublicKey(ASN1 asn1) throws CryptoException {
		super(asn1);
	}

	/**
	 * 이 공개키로 RSA 암호화 또는 서명검증을 수행.
	 * 
	 * @param message
	 *            메시지.
	 * @return <code>message^e&nbsp;mod&nbsp;N</code>값.
	 */
	public BigInteger crypt(BigInteger message) {
		// Computes message^e mod N. The message is expected in the range 0 to N-1;
		// BigInteger.modPow throws ArithmeticException when N is not positive.
		return message.modPow(e, n);
	}

	protected void decode(byte[] publicKey) throws CryptoException {
		try {
			// The input here is the inner key, a SEQUENCE of the modulus and then the public
			// exponent, without the algorithm header.
			asn1RSAPubKey = new ASN1Info(publicKey);
			n = (BigInteger) asn1RSAPubKey.getComponentAt(0).getValue();
			e = (BigInteger) asn1RSAPubKey.getComponentAt(1).getValue();
		} catch (Exception ex) {
			throw new CryptoException("RSA 공개키가 아닙니다: " + ex.toString());
		}
	}

	protected byte[] encode() {
		// Returns only the inner key SEQUENCE; createPublicKeyInfo wraps it in a BIT STRING.
		return asn1RSAPubKey.toByteArray();
	}

	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (!(obj instanceof RSAPublicKey)) {
			return false;
		}

		RSAPublicKey rsaPubKey = (RSAPublicKey) obj;

		// Compares only N and e, not the algorithm or the encoding; hashCode uses the same two
		// values.
		return (n.equals(rsaPubKey.n) && e.equals(rsaPubKey.e));
	}

	public String getAlgorithm() {
		return "RSA";
	}

	public byte[] getFingerprint() {
		// The fingerprint covers the inner key encoding, not the whole X.509 public key info.
		return asn1RSAPubKey.getFingerprint();
	}

	/**
	 * RSA 모듈러스를 반환.
	 * 
	 * @return RSA 모듈러스 값.
	 */
	public BigInteger getModulus() {
		return n;
	}

	/**
	 * RSA 공개지수를 반환.
	 * 
	 * @return RSA 공개지수.
	 */
	public BigInteger getPublicExponent() {
		return e;
	}

	public int hashCode() {
		return e.hashCode() ^ n.hashCode();
	}

	private void setRsaParams() {
		SEQUENCE rsaPubKey = null;
		try {
			rsaPubKey = new SEQUENCE();
			rsaPubKey.addComponent(new INTEGER(n));
			rsaPubKey.addComponent(new INTEGER(e));

			// The inner key and publicKeyAlgorithm must both be set before createPublicKeyInfo(),
			// which calls encode() and publicKeyAlgorithm.toASN1().
			asn1RSAPubKey = new ASN1Info(rsaPubKey);

			// Stores a clone rather than the shared rsaEncryption constant.
			super.publicKeyAlgorithm = (AlgorithmID) AlgorithmID.rsaEncryption
					.clone();
		} catch (ASN1Exception ex) {
			throw new RuntimeException(ex.toString());
		}
		createPublicKeyInfo();
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();

		// Hex output; e = 65537 prints as "10001".
		sb.append("공개 지수(public exponent) [E]: " +
	        e.toString(16) + "\n");
		sb.append("모듈러스(modulus) [N]: " +
	        n.toString(16) + "\n");

		return sb.toString();
	}
}
