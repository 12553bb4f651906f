package com.lordara.cpv.manager;

/**
 * TrustManager 에 전달되는 파라미터임을 나타낸다.
 */
public interface TrustManagerParameters {
}
