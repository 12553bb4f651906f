package com.lordara.license.crypto;

import com.lordara.license.crypto.asn1.ASN1Util;
import com.lordara.license.crypto.asn1.SimpleDERCoder;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

/**
 * Reads serial representation of Public Key from input stream, byte array
 * provided. This reads X509 cert, and PEM encoded X509 cert. The data is
 * first read as binary; if that fails, it is read as PEM.
 * 
 */
public class ServerPublicKeyReader {

	InputStream myIn;

	RSAPublicKey pubKey = null;

	/**
	 * With caching on, the first key read is returned on later calls and the stream is read only
	 * once.
	 */
	boolean caching = true;

	/**
	 * Constructs key reader with byte array representation
	 * 
	 * @param data
	 *            certificate bytes
	 */
	public ServerPublicKeyReader(byte[] data) {
		this(new ByteArrayInputStream(data));
	}

	/**
	 * Constructs key reader with InputStream
	 * 
	 * @param ins
	 *            stream the certificate is read from
	 */
	public ServerPublicKeyReader(InputStream ins) {
		myIn = ins;
	}

	/**
	 * @throws CryptoException
	 *             on decoding or loading exception.
	 * @return RSA Public Key.
	 */
	public RSAPublicKey getPublicKey() throws CryptoException {
		try {
			if (caching && pubKey != null) {
				return pubKey;
			}

			InputStream in = myIn;

			if (in == null) {
				throw new CryptoException("Can't find certificate");
			}

			BufferedInputStream bin = new BufferedInputStream(in);

			bin.mark(0);

			try {
				// Tries binary DER first; any failure falls back to reading the same bytes as PEM
				// text.
				pubKey = extractPublicKey(bin);
			} catch (Exception e) {
				bin.reset();
				try {
					int len = bin.available();
					if (len > Integer.MAX_VALUE || len < Integer.MIN_VALUE) {
						throw new Exception();
					}
					byte[] bytes = new byte[len];
					bin.read(bytes);
					// Uses the platform default charset; the PEM markers and base64 are ASCII.
					String pemed = new String(bytes);
					pubKey = extractPublicKey(new ByteArrayInputStream(
							getBytesFromPEMCertificate(pemed)));
				} catch (Exception ex) {
					ex.printStackTrace();
					throw new CryptoException("Invalid X509Certificate format "
							+ ex.toString());
				}
			}

			return pubKey;
		} catch (Exception e) {
			e.printStackTrace();
			throw new CryptoException(e.toString());
		}
	}

	/**
	 * PEM 형식 문자열에서 base-64 엔코딩된 인증서를 가져온다.
	 * 
	 * @param pemed
	 *            인코딩된 정보
	 * @return 인증서의 바이트 배열 형식
	 * @exception IOException
	 *                디코딩 중 발생하는 예외상황.
	 */
	protected byte[] getBytesFromPEMCertificate(String pemed) throws IOException {

		// find certificate
		String startTag = "-----BEGIN CERTIFICATE-----";
		String endTag = "-----END CERTIFICATE-----";

		int startInd = pemed.indexOf(startTag);
		// Only the text between the first BEGIN and the following END marker is decoded, so only
		// the first certificate is used.
		int endInd = pemed.indexOf(endTag, startInd + startTag.length());
		String base64cert = pemed.substring(startInd + startTag.length(),
				endInd);

		return ASN1Util.decodeBase64(base64cert.getBytes());

	}

	/**
	 * 입력 스트림의 인증서에서 RSA 공개키를 가져와 {@link RSAPublicKey}의 인스턴스를
	 * 생성한다.
	 * 
	 * @param in
	 *            실제 RSA 공개키를 가지고 있는 입력스트림.
	 * @return {@link RSAPublicKey}의 인스턴스.
	 * @throws IOException
	 *             I/O처리 중 발생하는 예외상황.
	 * @throws CryptoException
	 *             바이트배열에서 페이로드를 추출하는데 발생하는 예외상황.
	 */
	protected RSAPublicKey extractPublicKey(InputStream in)
			throws IOException, CryptoException {
		// Certificate
		SimpleDERCoder dercoder = new SimpleDERCoder(in);
		// Walks the certificate by position rather than by tag, so each step below must match the
		// field order exactly.
		dercoder.decodeTagAndLength(); // Certificate
		// TBS Certificate
		byte[] tbsBytes = dercoder.getOctets();
		SimpleDERCoder tbscoder = new SimpleDERCoder(tbsBytes);
		tbscoder.decodeTagAndLength();// tbscert
		// Enters the [0] version wrapper, so the certificate must carry the version field for the
		// offsets below to line up.
		tbscoder.decodeTagAndLength();// version
		// These six skips pass the version INTEGER, serialNumber, signature, issuer, validity and
		// subject.
		tbscoder.skip();
		tbscoder.skip();
		tbscoder.skip();
		tbscoder.skip();
		tbscoder.skip();
		tbscoder.skip();
		tbscoder.decodeTagAndLength();// subjectpubkeyinfo seq.
		// Skips the algorithm identifier; the BIT STRING follows.
		tbscoder.skip();
		tbscoder.decodeTagAndLength();// rsa key bytes
		byte[] keyASN1 = getBitString(tbscoder);
		SimpleDERCoder keycoder = new SimpleDERCoder(keyASN1);
		keycoder.decodeTagAndLength();// seq.
		keycoder.decodeTagAndLength();// n
		// BigInteger reads the octets as two's complement; the DER leading 0x00 keeps the modulus
		// positive.
		BigInteger mod = new BigInteger(keycoder.getOctets());
		keycoder.decodeTagAndLength();// e
		BigInteger exp = new BigInteger(keycoder.getOctets());

		return new RSAPublicKey(mod, exp);
	}

	private byte[] getBitString(SimpleDERCoder coder) throws IOException {
		byte[] CLEARMASKS = { (byte) 0xFF, (byte) 0xFE, (byte) 0xFC,
				(byte) 0xF8, (byte) 0xF0, (byte) 0xE0, (byte) 0xC0,
				(byte) 0x80, (byte) 0x00 };

		// The first BIT STRING octet is the count of unused trailing bits, 0 to 7; the rest is the
		// payload.
		int unused = coder.getOctet();
		byte[] value = coder.getOctets(coder.getLength() - 1);
		if (value != null && unused > 0) {
			byte last = value[value.length - 1];
			// Clears the unused low bits; unused = 3 applies mask 0xF8.
			value[value.length - 1] = (byte) (last & CLEARMASKS[unused]);
		}
		return value;
	}

}
