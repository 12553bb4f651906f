/*
 * Performs RSA encryption and decryption, either as raw modular exponentiation or with PKCS #1
 * v1.5 block formatting. engineInit stores the mode, key and random source and keeps only the key
 * passed in. Its key/block-type check uses the padding and block type already set, so
 * engineSetPadding and engineSetMode take effect in that check only when called first.
 * engineDoFinal copies the input range and hands it to coreCrypt directly (NoPadding) or to
 * coreEncrypt/coreDecrypt. Those split data into modulus-sized blocks, add or strip padding per
 * block, and run each block through coreCrypt.
 */
package com.lordara.license.crypto;

import com.lordara.license.crypto.asn1.ASN1Util;

import java.math.BigInteger;

public class RSACipher {

	public final static int ENCRYPT_MODE = 1;
	public final static int DECRYPT_MODE = 2;

	/**
	 * Any value other than ENCRYPT_MODE makes engineDoFinal take the decrypt path.
	 */
	private int op_mode;

	private int pad = PKCS1Padding;

	private RSAPublicKey pubKey;

	private RSAPrivateKey privKey;

	/**
	 * -1 means no explicit type: encryption then uses 2 with a public key and 1 with a private
	 * key, and decryption accepts any valid type it finds; engineSetMode sets 0, 1 or 2.
	 */
	private int block_type = -1;

	/**
	 * Used only to draw block type 2 padding bytes; engineDoFinal creates one when it is needed
	 * and still null.
	 */
	private SecureRandom rand;

	private final static int PKCS1Padding = 1;

	private final static int NoPadding = 2;

	/**
	 * k is the modulus length in whole bytes, e.g. a 1024-bit modulus gives (1024+7)/8 = 128 and a
	 * 1025-bit one gives 129; with no key set the modulus stays zero and k is 0.
	 */
	private int getBlockSize() {
		BigInteger modulus = BigInteger.ZERO;

		if (pubKey != null) {
			modulus = pubKey.getModulus();
		} else if (privKey != null) {
			modulus = privKey.getModulus();
		}

		return (modulus.bitLength() + 7) / 8;
	}

	/**
	 * Reads the input as an unsigned big-endian integer and applies whichever key is set; returns
	 * null when neither is set. The result can be shorter than the modulus when the value has
	 * leading zero bytes, so callers must pad or interpret the length.
	 */
	private byte[] coreCrypt(byte[] in) {
		BigInteger msg = new BigInteger(1, in);
		byte[] crypted = null;

		if (pubKey != null) {
			crypted = pubKey.crypt(msg).toByteArray();
		} else if (privKey != null) {
			crypted = privKey.crypt(msg).toByteArray();
		}

		if (crypted != null && crypted[0] == 0) {
			// Drop the leading sign byte
			byte[] resized = new byte[crypted.length - 1];
			System.arraycopy(crypted, 1, resized, 0, crypted.length - 1);
			return resized;
		}

		return crypted; 
	}

	/**
	 * Each k-byte ciphertext block is decrypted and unpadded, and the data parts are concatenated
	 * in block order.
	 */
	private byte[] coreDecrypt(byte[] in) throws CryptoException {
		int inLen = in.length;
		int k = getBlockSize();

		// NOTE: 정확히 k 바이트 길이의 남는 조각은 없어야 한다.
		if (inLen % k != 0) {
			throw new CryptoException
				("\uc554"+"\ud638"+"\ud654"+"\ub41c \uba54"+"\uc2dc"+"\uc9c0"
				 +"\uac00 \uc801"+"\uc808"+"\ud55c \uae38"+"\uc774"+"\uc758"
				 +" \uc625"+"\ud14c"+"\ud2b8"+"\ub97c \uac16"+"\uc9c0"+" \uc54a"
				 +"\uc2b5"+"\ub2c8"+"\ub2e4.");
		}

		// E.g. 256 input bytes with k = 128 give 2 blocks.
		int bc = inLen / k;
		byte[] output = null;
		int n;

		for (n = 0; n < bc; n++) {
			byte[] block = new byte[k];
			System.arraycopy(in, k * n, block, 0, k);

			// A well-formed block starts with a 00 byte that coreCrypt drops, so its result is at
			// most k-1 bytes long.
			byte[] eb = coreCrypt(block);

			if (eb == null) {
				throw new CryptoException("eb is null");
			}

			int ebLen = eb.length;

			// eb의 선두 바이트가 0x0이 아닌 경우
			if (ebLen >= k) {
				throw new CryptoException
					("\ubd80"+"\uc801"+"\ub2f9"+"\ud55c P"+"KCS "+"#1 "
					 +"\ud328"+"\ub529"+": \uc120"+"\ub450 0"+"\uc774 "
					 +"\uc5c6"+"\uc2b5"+"\ub2c8"+"\ub2e4.");
			}

			// With exactly k-1 bytes the first byte is the block type; with fewer, the type byte
			// was itself zero, which is handled as block type 0 in the else branch. For k = 128,
			// 127 bytes go here and 126 or fewer go there.
			if (ebLen >= k - 1) {
				byte bt;
				int pos = 0;

				// Block type
				bt = eb[pos];

				// Type 1 may only be stripped with a public key and type 2 only with a private
				// key; any other type byte is rejected.
				if (bt == 1) { 
					if (privKey != null) {
						throw new CryptoException
							("PKCS #1 \ube14\ub7ed \ud0c0\uc785 1"
							 +"\uc740 \ube44\ubc00\ud0a4 \ubcf5\ud638\ud654\uc5d0"
							 +" \ubd80\uc801\ub2f9\ud569\ub2c8\ub2e4.");  
					}
				} else if (bt == 2) { 
					if (pubKey != null) {
						throw new CryptoException
							("PKCS #1 \ube14\ub7ed \ud0c0\uc785 2"
							 +"\ub294 \uacf5\uac1c\ud0a4 \ubcf5"
							 +"\ud638\ud654\uc5d0 \ubd80"
							 +"\uc801\ub2f9\ud569\ub2c8\ub2e4.");  
					}
				} else {
					throw new CryptoException("\ube14\ub7ed "+
							"\ud0c0\uc785 "+
							bt+"\ub294 "+
							"PKCS #1 \ube14"+
							"\ub7ed \ud0c0"+
							"\uc785\uc73c"+
							"\ub85c \ubd80"+
							"\uc801\ub2f9"+
							"\ud569\ub2c8"+
							"\ub2e4.");
				}

				// 사용자가 명시적으로 설정한 블록 타입과 일치하지 않는 경우
				if (block_type != -1 && block_type != bt) {
					throw new CryptoException
						("PKCS "+"#1 "+"\ud328"+"\ub529 "
						 +"\ud0c0"+"\uc785"+"\uc774 "+"\uba85"+"\uc2dc"
						 +"\ub41c"+" \ud0c0"+"\uc785"+"\uacfc "+"\uc77c"
						 +"\uce58"+"\ud558"+"\uc9c0 "+"\uc54a"+"\uc2b5"
						 +"\ub2c8"+"\ub2e4.");
				}

				// Checking padding characters

				while (true) {
					// Walks the padding from eb[1] up to the first 00 separator; running off the
					// end without one is an error.
					pos++;

					if (pos >= ebLen) {
						throw new CryptoException
							("\uc554"+"\ud638"+"\ud654 "
							 +"\ube14"+"\ub7ed"+"\uc740 "+"\ubd80"
							 +"\uc801"+"\ub2f9"+"\ud55c "+"\ud3ec"
							 +"\ub9f7"+"\uc744 "+"\uac16"+"\uace0 "
							 +"\uc788"+"\uc2b5"+"\ub2c8"+"\ub2e4.");
					}

					int ps = eb[pos] & 0xff;

					if (ps == 0) {
						break;
					}

					// Type 1 padding must be all 0xff, while type 2 padding may hold any nonzero
					// byte.
					if (bt == 1 && ps != 0xff) {
						throw new CryptoException
							("\ud328"+"\ub529 "+"\ubc14"+"\uc774"
							 +"\ud2b8 "+ps+"\ub294 "+"\ube14"+"\ub7ed"
							 +" \ud0c0"+"\uc785 1"+"\uc5d0 "+"\ubd80"
							 +"\uc801"+"\ub2f9"+"\ud569"+"\ub2c8"
							 +"\ub2e4.");
					}
				}

				// pos is the separator index, so pos-1 is the padding length, which must be at
				// least 8; a separator at eb[9] gives exactly 8 and passes.
				if (pos - 1 < 8) {
					throw new CryptoException
						("\ud328"+"\ub529 "+"\ubb38"+"\uc790"+"\uc5f4"+"\uc740"+" \uc801"+"\uc5b4"+"\ub3c4 8 \uc625"+"\ud14c"+"\ud2b8"+" \uae38"+"\uc774"+"\uac00 \ub418"+"\uc5b4"+"\uc57c"+" \ud569"+"\ub2c8"+"\ub2e4.");
				}

				// The data is everything after the separator and may be empty.
				byte[] decrypted = new byte[ebLen - pos - 1];
				System.arraycopy(eb, pos + 1, decrypted, 0, ebLen - pos - 1);

				if (output != null) {
					// Append to the previous output
					output = ASN1Util.resizeArray(output, output.length + decrypted.length);
					System.arraycopy(decrypted, 0, output, output.length - decrypted.length, decrypted.length);
				} else {
					output = new byte[decrypted.length];
					System.arraycopy(decrypted, 0, output, 0, decrypted.length);
				}
			} else {
				// 블록 타입 0: 선두의 0 바이트가 모두 제거되어 데이터만 남는다.
				if (privKey != null) {
					// In type 0 the remaining bytes are taken whole as data, so any leading zero
					// bytes of the data are not recovered; it is accepted only with a public key.
					throw new CryptoException
						("PKCS #1 \ube14\ub7ed \ud0c0\uc785 0"
						 +"\uc740 \ube44\ubc00\ud0a4 \ubcf5\ud638\ud654\uc5d0"
						 +" \ubd80\uc801\ub2f9\ud569\ub2c8\ub2e4.");
				}

				if (block_type != -1 && block_type != 0) {
					throw new CryptoException
						("PKCS "+"#1 "+"\ud328"+"\ub529 "
						 +"\ud0c0"+"\uc785"+"\uc774 "+"\uba85"+"\uc2dc"
						 +"\ub41c"+" \ud0c0"+"\uc785"+"\uacfc "+"\uc77c"
						 +"\uce58"+"\ud558"+"\uc9c0 "+"\uc54a"+"\uc2b5"
						 +"\ub2c8"+"\ub2e4.");
				}

				if (output != null) {
					// Append to the previous output
					output = ASN1Util.resizeArray(output, output.length + eb.length);
					System.arraycopy(eb, 0, output, output.length - eb.length, eb.length);
				} else {
					output = new byte[eb.length];
					System.arraycopy(eb, 0, output, 0, eb.length);
				}
			}
		}

		// Null when the input is empty, because no block is processed.
		return output;
	}

	/**
	 * Splits input into chunks of at most k-11 bytes and turns each into a k-byte ciphertext block
	 * laid out as 00, type, padding, 00, data.
	 */
	private byte[] coreEncrypt(byte[] in) throws CryptoException {
		int inLen = in.length;
		int k = getBlockSize();
		// The 11 reserved bytes are 3 framing bytes plus at least 8 padding bytes; 41 bytes is 328
		// bits.
		if (k < 41) {
			throw new CryptoException
				("\ubaa8"+"\ub4c8"+"\ub7ec"+"\uc2a4"+"(modulus)"
				 +"\ub294 "+"\uc801"+"\uc5b4"+"\ub3c4 "+"328 "
				 +"\ube44"+"\ud2b8 "+"\uc774"+"\uc0c1"+"\uc774"
				 +"\uc5b4"+"\uc57c "+"\ud569"+"\ub2c8"+"\ub2e4."); 
		}
		int kme = k - 11; // NOTE: byte number to encrypt for each block
		// Ceiling division: k = 128 gives kme = 117, so 200 input bytes make (200+116)/117 = 2
		// blocks and a 256-byte output; empty input makes 0 blocks and an empty array.
		int bc = (inLen + (kme - 1)) / kme; // NOTE: block count
		byte[] output = new byte[k * bc];
		int n;
		int bt = block_type;

		if (bt == -1) {
			if (pubKey != null) {
				bt = 2;
			} else {
				bt = 1;
			}
		}

		for (n = 0; n < bc; n++) {
			byte[] block = null;

			// The last chunk takes the remainder, e.g. 200 - 117 = 83 bytes.
			if (n + 1 == bc) {
				int restSize = inLen - kme * n;

				block = new byte[restSize];
				System.arraycopy(in, inLen - restSize, block, 0, block.length);
			} else {
				block = new byte[kme];
				System.arraycopy(in, kme * n, block, 0, block.length);
			}

			int bs = block.length;
			// Padding fills what the data leaves free: 83 data bytes with k = 128 give 42 padding
			// bytes, and a full 117-byte chunk gives 8.
			int padSize = k - 3 - bs;
			byte[] eb = new byte[k];
			byte ps;

			// See PKCS #1
			eb[0] = 0;
			eb[1] = (byte) bt;

			if (bt == 2) {
				// Fill random field, if block type == 2 (for public RSA key algs)
				for (int i = 0; i < padSize; i++) {
					// Zero bytes are redrawn because a zero would be read back as the separator.
					while (true) {
						if ((ps = (byte) rand.nextInt()) != 0) {
							eb[i + 2] = ps;
							break;
						}
					}
				}
			} else {
				// Type 0 pads with zero bytes; this path checks that the first byte of the whole
				// input is nonzero.
				if (block_type == 0) {
					// 블록 타입이 0이면 데이터는 0이 아닌 값으로 시작되어야 한다.
					if (in[0] != 0) {
						ps = 0;
					} else {
						throw new CryptoException
							("\ube14"+"\ub7ed"+" \ud0c0"+"\uc785"+"\uc774 "+"0"+"\uc774"+"\uba74 "+"\ub370"+"\uc774"+"\ud130"+"\ub294"+" 0"+"\uc774"+" \uc544"+"\ub2cc"+" \uac12"+"\uc73c"+"\ub85c"+" \uc2dc"+"\uc791"+"\ub418"+"\uc5b4"+"\uc57c"+" \ud569"+"\ub2c8"+"\ub2e4.");
					}
				} else {
					ps = (byte) 0xff;
				}

				for (int j = 0; j < padSize; j++) {
					eb[j + 2] = ps;
				}
			}

			// The separator ends the padding and the data fills the rest of eb, ending at its last
			// byte.
			eb[padSize + 2] = 0;
			System.arraycopy(block, 0, eb, padSize + 3, bs);

			byte[] encrypted = coreCrypt(eb);

			if (encrypted == null) {
				throw new CryptoException("encrypted data is null");
			}

			// Left-pads with zeros so every ciphertext block is exactly k bytes, which coreDecrypt
			// needs to split by k.
			if (encrypted.length < k) {
				// Need to normalize encrypted length
				byte[] resized = new byte[k];
				System.arraycopy(encrypted, 0, resized, k - encrypted.length, encrypted.length);
				System.arraycopy(resized, 0, output, k * n, k);
			} else {
				System.arraycopy(encrypted, 0, output, k * n, k);
			}
		}

		return output;
	}

	/**
	 * With NoPadding the raw coreCrypt result is returned as is: not split into blocks, not padded
	 * to k bytes, and null when no key is set.
	 */
	public byte[] engineDoFinal(byte[] in, int inOff, int inLen)
		throws CryptoException {

		byte[] buf = new byte[inLen];
		System.arraycopy(in, inOff, buf, 0, inLen);

		if (pad == NoPadding) {
			return coreCrypt(buf);
		}

		if (op_mode == ENCRYPT_MODE) {
			// A random source is created, seeded with the current time in milliseconds, only when
			// type 2 padding will be used and none was passed to engineInit.
			if ((block_type == 2 || (block_type == -1 && pubKey != null)) && rand == null) {
				rand = BaseSecureRandom.getDefault();
				rand.setSeed(System.currentTimeMillis());
			}

			return coreEncrypt(buf);
		} else {
			return coreDecrypt(buf);
		}
	}

	/**
	 * Copies the result into the caller's buffer at outOff and returns its length; a null result
	 * or a buffer too small for it both end in a CryptoException.
	 */
	public int engineDoFinal(byte[] in, int inOff, int inLen, byte[] out, int outOff)
		throws CryptoException {
		byte[] result = engineDoFinal(in, inOff, inLen);

		if (result == null) {
			throw new CryptoException
				("\ubaa8"+"\ub4c8"+"\ub7ec "+"\uc9c0"+"\uc218"+"\uc2b9"
				 +" \uc2e4"+"\ud328");
		}

		try {
			System.arraycopy(result, 0, out, outOff, result.length);
		} catch ( Exception e ) {
			throw new CryptoException
				("\uacb0"+"\uacfc"+"\ub97c "+"\uac16"+"\uae30"+"\uc5d0 "
				 +"\ubc84"+"\ud37c"+"\uac00 "+"\ub108"+"\ubb34"
				 +" \uc791"+"\uc2b5"+"\ub2c8"+"\ub2e4.");
		}

		return result.length;
	}

	public int engineGetBlockSize() {
		throw new RuntimeException
			("\uc9c0"+"\uc6d0"+"\ub418"+"\uc9c0 "+"\uc54a"+"\ub294"
			 +" \uba54"+"\uc18c"+"\ub4dc"+"\uc785"+"\ub2c8"
			 +"\ub2e4.");
	}

	public byte[] engineGetIV() {
		throw new RuntimeException
			("\uc9c0"+"\uc6d0"+"\ub418"+"\uc9c0 "+"\uc54a"+"\ub294"
			 +" \uba54"+"\uc18c"+"\ub4dc"+"\uc785"+"\ub2c8"
			 +"\ub2e4.");
	}

	/**
	 * Returns 0 for any input length.
	 */
	public int engineGetOutputSize(int inputLen) {
		return 0;
	}

	public int engineGetState() {
		return op_mode;
	}

	/**
	 * Exactly one of pubKey and privKey is set afterwards; a key of any other type fails.
	 */
	public void engineInit(int opmode, Key key, SecureRandom random)
		throws CryptoException {
		op_mode = opmode;
		rand = random;

		pubKey = null;
		privKey = null;

		try {
			if (key instanceof RSAPublicKey) {
				pubKey = (RSAPublicKey) key;
			} else if (key instanceof RSAPrivateKey) {
				privKey = (RSAPrivateKey) key;
			} else {
				throw new CryptoException
					("RSA \ud0a4"+"\uac00 "+"\uc544"+"\ub2d9"
					 +"\ub2c8"+"\ub2e4.");
			}
		} catch (CryptoException e) {
			throw e;
		} catch (Exception e) {
			throw new CryptoException
				("RSA \ud0a4"+"\ub97c "+"\ucd08"+"\uae30"+"\ud654"
				 +"\ud560 "+"\uc218 "+"\uc5c6"+"\uc2b5"+"\ub2c8"
				 +"\ub2e4: "+e.toString());
		}

		// PKCS #1 패팅 모드이고, 블록 타입이 명시적으로 지정되었을 때,
		// 블록 타입이 적절한지 검사
		if (pad == PKCS1Padding && block_type != -1) {
			if (opmode == ENCRYPT_MODE) {
				// 암호화: 블록 타입 2는 공개키, 0 또는 1은 비밀키
				if (block_type == 2) {
					if (privKey != null) {
						throw new CryptoException
							("\ube14"+"\ub7ed"+" \ud0c0"+"\uc785"+" 2"+"\uc758"+" \uc554"+"\ud638"+"\ud654"+"\ub294"+" \uacf5"+"\uac1c"+"\ud0a4"+"\ub97c"+" \uc0ac"+"\uc6a9"+"\ud574"+"\uc57c"+" \ud569"+"\ub2c8"+"\ub2e4.");
					}
				} else {
					if (pubKey != null) {
						throw new CryptoException
							("\ube14"+"\ub7ed"+" \ud0c0"+"\uc785"+" 0"+" \ub610"+"\ub294"+" 1"+"\uc758"+" \uc554"+"\ud638"+"\ud654"+"\ub294"+" \ube44"+"\ubc00"+"\ud0a4"+"\ub97c"+" \uc0ac"+"\uc6a9"+"\ud574"+"\uc57c"+" \ud569"+"\ub2c8"+"\ub2e4.");
					}
				}
			} else {
				// 복호화: 블록 타입 2는 비밀키, 0 또는 1은 공개키
				if (block_type == 2) {
					if (pubKey != null) {
						throw new CryptoException
							("\ube14"+"\ub7ed"+" \ud0c0"+"\uc785"+" 2"+"\uc758"+" \ubcf5"+"\ud638"+"\ud654"+"\ub294"+" \ube44"+"\ubc00"+"\ud0a4"+"\ub97c"+" \uc0ac"+"\uc6a9"+"\ud574"+"\uc57c"+" \ud569"+"\ub2c8"+"\ub2e4.");
					}
				} else {
					if (privKey != null) {
						throw new CryptoException
							("\ube14"+"\ub7ed"+" \ud0c0"+"\uc785"+" 0"+" \ub610"+"\ub294"+" 1"+"\uc758"+" \uc554"+"\ud638"+"\ud654"+"\ub294"+" \uacf5"+"\uac1c"+"\ud0a4"+"\ub97c"+" \uc0ac"+"\uc6a9"+"\ud574"+"\uc57c"+" \ud569"+"\ub2c8"+"\ub2e4.");
					}
				}
			}
		}
	}

	/**
	 * "ECB" clears any explicit type; otherwise the string must be a decimal 0, 1 or 2, so "2"
	 * sets type 2 while "3" or "abc" fail.
	 */
	public void engineSetMode(String mode) throws CryptoException {
		if (mode.equals("ECB")) {
			block_type = -1;
			return;
		}

		int mode_no;

		try {
			mode_no = Integer.parseInt(mode);
		} catch (NumberFormatException e) {
			throw new CryptoException
				("PKCS1"+"Padding"+"\uc5d0 "+"\ub9de"+"\uc9c0 "
				 +"\uc54a"+"\ub294"+" \ube14"+"\ub7ed"+" \ud0c0"
				 +"\uc785"+"\uc785"+"\ub2c8"+"\ub2e4.");
		}

		if (mode_no == 0 || mode_no == 1 || mode_no == 2) {
			block_type = mode_no;
		} else {
			throw new CryptoException
				("\ube14"+"\ub7ed"+" \ud0c0"+"\uc785"+"\uc740"+" 0"
				 +", "+"1"+", "+"2"+" \uc911"+" \ud558"+"\ub098"
				 +"\uac00"+" \ub418"+"\uc5b4"+"\uc57c"+" \ud569"
				 +"\ub2c8"+"\ub2e4.");
		}
	}

	/**
	 * Names are compared without regard to case.
	 */
	public void engineSetPadding(String padding) throws CryptoException {
		if (padding.equalsIgnoreCase("PKCS1Padding")) {
			pad = PKCS1Padding;
		} else if (padding.equalsIgnoreCase("NoPadding")) {
			pad = NoPadding;
		} else {
			throw new CryptoException
				("\uc54c "+"\uc218 "+"\uc5c6"+"\ub294"+" \ud328"
				 +"\ub529: "+padding);
		}
	}

}
