/*
 * Switches the registered crypto provider between proven and non-proven mode. Loading the class
 * registers the provider with both flags false. isProvenMode reads the current mode by reflection,
 * using a method or a field depending on the provider version. Each change method removes the
 * provider by name and re-adds it with other flags, but only when the current mode differs from
 * the requested one.
 */
package com.lordara.core.crypto;

import com.lordara.core.INISAFECore;
import com.lordara.provider.crypto.LordaraProvider;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.Security;

/**
 * 
 * INISAFE Crypto 검증모드를 설정하는 클래스입니다.<br/>
 * INISAFE Core와 INISAFE Crypto을 환경을 설정합니다.
 * 
 */
public class CryptoVerification {
	
	static {
        LordaraProvider.addAsProvider(false, false);
        INISAFECore.cryptoMode = false;
	}
	
	/** Crypto의 모드를 확인합니다. */
	private static boolean isProvenMode() {
		// Stays false if the version matches neither branch or reflection throws, so such cases
		// read as non-proven mode.
		boolean result = false;
		
		try {
			Class clsObject = Class.forName("com.lordara.provider.crypto.LordaraProvider");

			// 버전에 따라 메서드 또는 필드로 모드를 확인
			if (com.lordara.provider.crypto.LordaraProvider.VERSION_DOUBLE == 4.1) {
				Method mthod = clsObject.getMethod("isProvenMode", null);
				result = (Boolean)mthod.invoke(null, null);
			} else if (com.lordara.provider.crypto.LordaraProvider.VERSION_DOUBLE == 4.0) {
				Field fld = clsObject.getField("mode");
				result = fld.getBoolean(null);
			}
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/** 현재 Crypto 를 검증모드로 전환합니다. */
	protected static void changeProvenMode() {
		// Skipped when already proven, so repeated calls leave the registered provider untouched.
		if(!isProvenMode()) {
			try {
				Security.removeProvider(LordaraProvider.NAME);
				LordaraProvider.addAsProvider(true, true);
				INISAFECore.cryptoMode = false;
				System.out.println("현재 Crypto를 [검증 모드]로 전환합니다.");
			}
			catch(NoSuchMethodError nsme) {
				System.out.println("");
				System.out.println("[Checklist]");
				System.out.println("Must apply over version 4.0.4 of INISAFE Crypto.");
				System.out.println("Must use over version 1.4 of JDK/JRE.");
				System.out.println("");
			}
		}
	}
	
	/** 현재 Crypto 를 비검증모드로 전환합니다. */
	protected static void changeNoProvenMode() {
		if(isProvenMode()) {
			try {
				Security.removeProvider(LordaraProvider.NAME);
				LordaraProvider.addAsProvider(false, false);
				INISAFECore.cryptoMode = false;
				System.out.println("현재 Crypto를 [비검증 모드]로 전환합니다.");
			} catch(NoSuchMethodError nsme) {
				System.out.println("");
				System.out.println("[Checklist]");
				System.out.println("Must apply over version 4.0.4 of INISAFE Crypto.");
				System.out.println("Must use over version 1.4 of JDK/JRE.");
				System.out.println("");
			}
		}
	}
}
