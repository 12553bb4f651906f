package com.lordara.license.srt;

/**
 * 라이센스 툴킷이 읽는 리소스(predefine, products 등)의 위치를 나타내는 클래스.
 * 리소스는 이 클래스와 같은 패키지에 둔다.
 * {@link com.lordara.license.LocalSystem#getLocalJarInputStream(String)}를 참조.
 * 
 */
public final class Resource {

	private Resource() {
	}
}
