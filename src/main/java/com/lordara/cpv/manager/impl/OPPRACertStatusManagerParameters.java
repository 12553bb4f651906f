package com.lordara.cpv.manager.impl;

import com.lordara.cpv.manager.CertStatusManagerParameters;

/**
 * OPPRA 설정 파라미터. 값들은 OPPRACertStatusManager 가 properties 로부터 채운다.
 */
public class OPPRACertStatusManagerParameters implements CertStatusManagerParameters {

	public static String raCode;
	public static int[] versions;
	public static String[] ipAddrs;
	public static int[] ports;
	public static String[] issuers;
	public static String[] subjects;
	public static String[] advanced;

	/** OPPRA properties 파일 경로 */
	public String propertiesPath;

	public OPPRACertStatusManagerParameters(String propertiesPath) {
		this.propertiesPath = propertiesPath;
	}
}
