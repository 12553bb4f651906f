/*
 * Keeps the SDK version in one static field and exposes it by printing it between two dashed rules
 * or by returning it; running main prints it.
 */
package com.lordara.inibase.logger;

public class INILog4JVersion {

	/**
	 * Field version
	 */
	static String version = "1.0.2";

	/**
	 * 버전 정보 출력 함수
	 */
	public static void getVersion() {

		System.out
				.println("-----------------------------------------------------");
		System.out.println("INILog4J JAVA SDK Version : " + version);
		System.out
				.println("-----------------------------------------------------");
	}

	/**
	 * 버전 정보 반환 함수
	 */
	public static String Version() {
		return version;
	}
	
	public static void main (String[] args) {
		INILog4JVersion.getVersion();		
	}
}
