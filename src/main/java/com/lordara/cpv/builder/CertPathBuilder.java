/*
 * Creates a CertPathContext for signature verification by handing each build call to a
 * CertPathBuilderSpi. getInstance supports only the default implementation.
 */
package com.lordara.cpv.builder;

import com.lordara.cpv.CertPathContext;
import com.lordara.cpv.builder.impl.DefaultCertPathBuilder;

import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;

public class CertPathBuilder {

	private CertPathBuilderSpi builderSpi;
	
	public CertPathBuilder(CertPathBuilderSpi spi){
		this.builderSpi = spi;
	}
	
	/**
	 * 지원되는 Default type의 인스턴스를 생성한다.
	 */
	public static CertPathBuilder getInstance(String alg) 
		throws NoSuchAlgorithmException
	{		
		// A null name counts as "Default". Any other string is rejected, including "default" in
		// lower case, because equals is case-sensitive.
		if(alg == null || alg.equals("Default")){
		
			CertPathBuilderSpi builder = new DefaultCertPathBuilder();
			return new CertPathBuilder(builder);

		} else{
			throw new NoSuchAlgorithmException("CertPathBuilder : Algorithm " + alg + " does not exist.");
		}
	}	
	
	
	/**
	 * 전자서명 검증을 위한 컨텍스트 정보(CertPathContext)를 생성한다.
	 */
	public CertPathContext build(CertPathBuilderParameters params)
		throws InvalidAlgorithmParameterException
	{		
		return builderSpi.engineBuild(params);
	}	

}
