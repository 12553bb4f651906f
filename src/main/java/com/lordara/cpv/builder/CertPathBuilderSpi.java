package com.lordara.cpv.builder;

import com.lordara.cpv.CertPathContext;

import java.security.InvalidAlgorithmParameterException;

public abstract class CertPathBuilderSpi {

	/**
	 * 파라미터로부터 전자서명 검증을 위한 컨텍스트 정보(CertPathContext)를 생성한다.
	 */
	protected abstract CertPathContext engineBuild(CertPathBuilderParameters params)
		throws InvalidAlgorithmParameterException;
}
