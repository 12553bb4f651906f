package com.lordara.license.crypto;

import java.util.Random;

/**
 * 암호화용 난수 생성기. 강도 높은 시드를 이용하는 난수 발생 클래스.
 * 
 */
public class SecureRandom extends Random {

	private static final long serialVersionUID = -1398267524918933644L;

	/**
	 * Get a strong random seed
	 * 
	 * @param nBytes
	 *            반환할 시드 길이
	 * @return 결과 시드
	 */
	public static byte[] getSeed(int nBytes) {
		byte[] seed = new byte[nBytes];
		for (int i = 0; i < nBytes; i++) {
			// Each seed byte keeps only the low 8 bits of one spin count.
			seed[i] = (byte) StrongSeedGenerator.genSeed();
		}
		return seed;
	}

	// seed is kept until the underlying generator is initialized,
	// then it is applied and cleared.
	private byte[] seed_;
	
	private SecureRandom random_;

	/**
	 * 기본 난수 발생기 생성자. 시드가 null로 초기화 된다.
	 */
	public SecureRandom() {
		this(null);
	}

	/**
	 * 파라미터로 시드를 이용하는 난수 생성기 클래스의 생성자.
	 * 
	 * @param seed
	 *            초기 시드. null 이면 시드를 지정하지 않는다.
	 */
	public SecureRandom(byte[] seed) {
		// super(0) can reach setSeed(long) before seed_ is assigned; that override ignores 0, so
		// the generator stays unset and the constructor seed is applied later.
		super(0);
		seed_ = seed;
	}

	private void initialize() {
		if (random_ == null) {	    
			random_ = BaseSecureRandom.getDefault();
			if (seed_ != null) {
				random_.setSeed(seed_);
				for (int i = 0; i < seed_.length; i++) {
					// seed_ holds the caller's own array, so the caller's seed bytes are zeroed
					// here.
					seed_[i] = 0;
				}
			}
		}
	}

	protected final int next(int bits) {
		byte[] b = new byte[4];
		nextBytes(b);
		int ret = 0;
		for (int i = 0; i < 4; i++) {
			ret <<= 8;
			// Packs the 4 bytes big-endian into one int.
			ret |= (b[i] & 0xFF);
		}
		int mask = 0xFFFFFFFF;
		// Keeps the low bits bits; bits = 8 gives mask 0xFF, bits = 32 keeps all.
		mask >>>= (Integer.SIZE - bits);
		return (ret & mask);
	}

	public void nextBytes(byte[] b) {
		initialize();
		random_.nextBytes(b);
	}

	public void setSeed(byte[] seed) {
		initialize();
		random_.setSeed(seed);
	}

	public void setSeed(long seed) {
		if (seed != 0) {
			initialize();
			random_.setSeed(seed);
		}
	}
}
