package com.lordara.cpv.manager.impl;

import com.lordara.cpv.manager.CertStatusManagerParameters;

/**
 * VFSVR 설정 파라미터. 값들은 VFSVRCertStatusManager 가 properties 로부터 채운다.
 */
public class VFSVRCertStatusManagerParameters implements CertStatusManagerParameters {

	public static int version;
	public static String host;
	public static int port;

	/** VFSVR properties 파일 경로 */
	public String propertiesPath;

	public VFSVRCertStatusManagerParameters(String propertiesPath) {
		this.propertiesPath = propertiesPath;
	}
}
