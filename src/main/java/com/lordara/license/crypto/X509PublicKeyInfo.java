package com.lordara.license.crypto;

import com.lordara.license.crypto.asn1.ASN1;
import com.lordara.license.crypto.asn1.ASN1Exception;
import com.lordara.license.crypto.asn1.ASN1Info;
import com.lordara.license.crypto.asn1.AlgorithmID;
import com.lordara.license.crypto.asn1.BitString;
import com.lordara.license.crypto.asn1.SEQUENCE;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * X.509 형식의 공개키 정보를 나타내는 클래스
 * 
 */
public abstract class X509PublicKeyInfo {

	/**
	 * Stays null after the no-arg constructor until the subclass calls createPublicKeyInfo().
	 */
	private ASN1Info asn1PubKeyInfo;

	/**
	 * 빈 <code>X509PublicKeyInfo</code> 객체를 작성. 하위 클래스에서 공개키 정보를 직접 작성한다.
	 */
	protected X509PublicKeyInfo() {
		
	}
	
	/**
	 * DER로 인코딩 된 X.509 형식의 공개키 정보를 이용해<code>X509PublicKeyInfo</code>
	 * 객체를 작성.
	 * 
	 * @param der
	 *            DER 로 인코딩된 X.509 형식의 공개키정보.
	 * 
	 * @throws CryptoException
	 *             공개키의 형태가 잘못된 경우
	 */
	public X509PublicKeyInfo(byte[] der) throws CryptoException {
		try {
			asn1PubKeyInfo = new ASN1Info(der);
			// Calls the subclass decode() before the subclass constructor body or its field
			// initializers have run.
			decodePubKeyInfo();
		} catch (ASN1Exception e) {
			throw new CryptoException("공개키 정보가 없습니다: " + e.toString());
		}
	}

	/**
	 * DER로 인코딩 된 X.509 형식의 공개키 정보를 입력받아<code>X509PublicKeyInfo</code>
	 * 객체를 작성.
	 * 
	 * @param is
	 *            DER 로 인코딩된 X.509 형식의 공개키 정보를 읽어올 입력스트림.
	 * 
	 * @throws IOException
	 *             I/O 에러 발생한 경우.
	 * @throws CryptoException
	 *             공개키의 형태가 잘못된 경우
	 */
	public X509PublicKeyInfo(InputStream is) throws CryptoException,
			IOException {
		try {
			asn1PubKeyInfo = new ASN1Info(is);
			decodePubKeyInfo();
		} catch (ASN1Exception e) {
			throw new CryptoException("공개키 정보가 없습니다: " + e.toString());
		}
	}

	/**
	 * ASN.1 구조로 작성된 개체를 이용해<code>X509PublicKeyInfo</code> 객체를 작성.
	 * 
	 * @param asn1
	 *            공개지수와 법을 포함하는 ASN1 개체 형식.
	 * @throws CryptoException
	 *             잘못된 형식의 키 정보인 경우
	 */
	public X509PublicKeyInfo(ASN1 asn1) throws CryptoException {
		try {
			asn1PubKeyInfo = new ASN1Info(asn1);
			decodePubKeyInfo();
		} catch (ASN1Exception e) {
			throw new CryptoException("공개키 정보가 없습니다: " + e.toString());
		}
	}

	/**
	 * 알고리즘 정보와 인코딩된 공개키로 공개키 정보를 작성.
	 */
	protected void createPublicKeyInfo() {
		SEQUENCE publicKeyInfo = null;
		try {
			publicKeyInfo = new SEQUENCE();
			// Requires publicKeyAlgorithm to be set first and encode() to return the inner key
			// bytes.
			publicKeyInfo.addComponent(publicKeyAlgorithm.toASN1());
			publicKeyInfo.addComponent(new BitString(encode()));

			asn1PubKeyInfo = new ASN1Info(publicKeyInfo);
		} catch (ASN1Exception e) {
			// The original exception text is dropped here.
			throw new RuntimeException("ASN1Exception 발생!");
		}
	}

	/**
	 * BIT STRING 을 이용해 공개키를 디코딩.
	 * 
	 * @param publicKey
	 *            알고리즘 정보를 제외한 공개키 정보.
	 * 
	 * @throws CryptoException
	 *             잘못된 형식의 키일 때 발생.
	 */
	protected abstract void decode(byte[] publicKey) throws CryptoException;

	/**
	 * ANS.1 디코딩하는 메소드.
	 * 
	 * @param asn1
	 *            공개지수와 법을 포함하는 ANS.1 개체 형식.
	 * @throws ASN1Exception
	 *             잘못된 형식의 키 정보인 경우.
	 */
	public void decode(ASN1 asn1) throws ASN1Exception {
		// The stored info is replaced before decoding, so after a failure it already holds the new
		// structure.
		asn1PubKeyInfo = new ASN1Info(asn1);
		try {
			decodePubKeyInfo();
		} catch (CryptoException e) {
			throw new ASN1Exception(e.toString());
		}
	}

	/*
	 * 공개키 정보 - 알고리즘 정보 - BIT STRING
	 */
	private void decodePubKeyInfo() throws CryptoException {
		try {
			// 알고리즘 정보 파싱.
			this.publicKeyAlgorithm = new AlgorithmID(asn1PubKeyInfo
					.getComponentAt(0));

			// 공개키 파싱.
			decode((byte[]) asn1PubKeyInfo.getComponentAt(1).getValue());
		} catch (Exception ex) { // ASN1Exception, ClassCastException
			throw new CryptoException("공개키 정보가 없습니다: " + ex.toString());
		}
	}

	protected abstract byte[] encode();

	/**
	 * 이름을 반환.
	 * 
	 * @return 공개키의 알고리즘을 나타내는 스트링 값.
	 */
	public abstract String getAlgorithm();

	/**
	 * 형식에 맞게 인코딩 된 바이트 배열을 반환.
	 * 
	 * @return 형식에 맞게 인코딩된 바이트 배열.
	 */
	public byte[] getEncoded() {
		return asn1PubKeyInfo.toByteArray();
	}

	/**
	 * 형식을 반환
	 * 
	 * @return 공개키의 인코딩 형식을 나타내는 스트링 값.
	 */
	public String getFormat() {
		return "X.509";
	}

	/**
	 * ANS.1 구조로 인코딩된 개체를 반환.
	 * 
	 * @return 공개지수와 법을 포함하는 ANS.1 개체 형식.
	 */
	public ASN1 toASN1() {
		return asn1PubKeyInfo.toASN1();
	}

	public String toString() {
		StringBuffer sb;

		sb = new StringBuffer();
		sb.append("현재 공개키 정보는 ");
		// Needs publicKeyAlgorithm to be set; algorithms not listed fall back to getName().
		if (publicKeyAlgorithm.equals(AlgorithmID.rsaEncryption)) {
			sb.append("RSA 공개키를 포함하고 있습니다.");
		} else if (publicKeyAlgorithm.equals(AlgorithmID.dsa)) {
			sb.append("DSA 공개키를 포함하고 있습니다.");
		} else if (publicKeyAlgorithm.equals(AlgorithmID.kcdsa)) {
			sb.append("KCDSA 공개키를 포함하고 있습니다.");
		} else if (publicKeyAlgorithm.equals(AlgorithmID.dhKeyAgreement)) {
			sb.append("DH 공개키를 포함하고 있습니다.");
		} else {
			sb.append(publicKeyAlgorithm.getName() + " 키를 포함하고 있습니다.");
		}

		return sb.toString();
	}

	private void writeObject(ObjectOutputStream oos) throws IOException {
		// Writes only the DER bytes, without defaultWriteObject.
		oos.write(getEncoded());
	}
	
	/**
	 * ASN.1으로 인코딩 된 X.509 형식의 공개키정보를 스트림에 기록한다.
	 * 
	 * @param os
	 *            인코딩 된 공개키 정보가 저장될 스트림.
	 * @throws IOException
	 *             I/O 에러 발생한 경우.
	 */
	public void writeTo(OutputStream os) throws IOException {
		asn1PubKeyInfo.writeTo(os);
	}
	
	/**
	 * 공개키 보조 정보를 나타내는 프로퍼티.
	 */
	protected AlgorithmID publicKeyAlgorithm;

}
