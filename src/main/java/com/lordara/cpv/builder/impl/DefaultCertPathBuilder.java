/*
 * Turns a filled-in DefaultCertPathBuilderParameters into a CertPathContext. It first checks the
 * parameter type, then copies each setting across through the getters: the certificate chain, the
 * trust and status managers, the time, the checking flags, the initial policy settings and two
 * extra options. No path checking or building happens here, so the returned context only carries
 * settings for later verification.
 */
package com.lordara.cpv.builder.impl;

import com.lordara.cpv.CertPathContext;
import com.lordara.cpv.builder.CertPathBuilderParameters;
import com.lordara.cpv.builder.CertPathBuilderSpi;
import com.lordara.cpv.manager.CertStatusManager;
import com.lordara.cpv.manager.TrustManager;

import java.security.InvalidAlgorithmParameterException;
import java.security.cert.X509Certificate;

public class DefaultCertPathBuilder extends CertPathBuilderSpi{
		
	protected CertPathContext engineBuild(CertPathBuilderParameters params)
		throws InvalidAlgorithmParameterException
	{
		// Any other CertPathBuilderParameters implementation, and also null (instanceof is false
		// for null), ends in InvalidAlgorithmParameterException before any field is read.
		if(!(params instanceof DefaultCertPathBuilderParameters))
			throw new InvalidAlgorithmParameterException(
				"Parameters must be DefaultCertPathBuilderParameters.");			
		
		DefaultCertPathBuilderParameters tParam = 
			(DefaultCertPathBuilderParameters) params;

		// getCertChain returns a new array copied from the parameter list at this moment, so
		// certificates added to the parameters afterwards do not reach this context.
		X509Certificate[] certChain = tParam.getCertChain();
		TrustManager tm = tParam.getTrustManager();
		CertStatusManager csc = tParam.getCertStatusChecker();
		tParam.isIgnoreUndeterminedCertStatus();
			
		CertPathContext context = new CertPathContext(certChain);
		context.setTrustManager(tm);
		context.setCertStatusChecker(csc);
		
		context.setCurrentTime(tParam.getCurrentTime());
		context.setCheckCertStatus(tParam.isCheckCertStatus());
		context.setVerifyCertSign(tParam.isVerifyCertSign());
		context.setIgnoreUndeterminedCertStatus(
			tParam.isIgnoreUndeterminedCertStatus());		
		
		context.setInitialAnyPolicyInhibit(tParam.isInitialAnyPolicyInhibit());
		context.setInitialExplicitPolicy(tParam.isInitialExplicitPolicy());
		context.setInitialPolicyMappingInhibit(tParam.isInitialPolicyMappingInhibit());
		
		//사용자로부터 전달되는 초기 정책 정보
		context.setUserInitialPolicySet(tParam.getUserInitialPolicySet());
		
		// The string from getHSMSelecte and the paccel client are passed through without any check
		// on their values.
		context.setHSMUseable(tParam.getHSMSelecte());
		
		context.setPaccelInitial(tParam.getPaccelInitial());
		
		return context;
	}
}
