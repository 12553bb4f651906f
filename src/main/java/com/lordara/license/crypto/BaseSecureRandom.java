package com.lordara.license.crypto;

/**
 * JDK의 <code>java.security.SecureRandom</code>에 난수 생성을 맡기는 기본 난수 발생기.
 * {@link SecureRandom}은 내부 생성기로 이 클래스를 사용하므로, 이 클래스는
 * <code>nextBytes</code>와 <code>setSeed</code>를 직접 처리해야 한다.
 * 
 */
public class BaseSecureRandom extends SecureRandom {

	private static final long serialVersionUID = 6080472712466123950L;

	private java.security.SecureRandom random_;

	/**
	 * 기본 난수 발생기를 반환한다.
	 * 
	 * @return 새 기본 난수 발생기
	 */
	public static SecureRandom getDefault() {
		return new BaseSecureRandom();
	}

	private BaseSecureRandom() {
		random_ = new java.security.SecureRandom();
	}

	public void nextBytes(byte[] b) {
		random_.nextBytes(b);
	}

	public void setSeed(byte[] seed) {
		random_.setSeed(seed);
	}

	public void setSeed(long seed) {
		// java.util.Random 생성자가 하위 클래스의 필드가 초기화되기 전에 호출한다.
		if (random_ != null) {
			random_.setSeed(seed);
		}
	}
}
