package com.lordara.license.crypto;

/**
 * 라이센스 암호 모듈의 키를 나타내는 표식 인터페이스.
 * {@link RSACipher}는 이 인터페이스를 구현한 {@link RSAPublicKey}와
 * {@link RSAPrivateKey}를 받는다.
 * 
 */
public interface Key {
}
