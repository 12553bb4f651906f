package com.lordara.cpv.manager.impl;

import com.lordara.cpv.manager.CertStatusManagerParameters;

/**
 * OCSPGD 설정 파라미터. 값들은 OCSPGDCertStatusManager 가 properties 로부터 채운다.
 */
public class OCSPGDCertStatusManagerParameters implements CertStatusManagerParameters {

	public static int version;
	public static String ipAddr;
	public static int port;
	public static String raCode;
	public static boolean dbQuery;
	public static String certRegURL;
	public static String[] issuers;

	/** OCSPGD properties 파일 경로 */
	public String propertiesPath;

	public OCSPGDCertStatusManagerParameters(String propertiesPath) {
		this.propertiesPath = propertiesPath;
	}
}
