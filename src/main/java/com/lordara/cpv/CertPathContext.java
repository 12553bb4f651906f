package com.lordara.cpv;

import com.lordara.cpv.manager.CertStatusManager;
import com.lordara.cpv.manager.TrustManager;
import com.lordara.paccel.INISAFEPaccelClient;

import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;

/**
 * Carries the inputs read by CertPathValidator: the chain, the trust manager and the initial
 * policy flags that size the policy counters.
 */
public class CertPathContext {

	//검증할 인증서 체인이다. 체인은 target 인증서에서 trust anchor 방향 순서로 제공되며
	//trust anchor 인증서 자체는 포함하지 않는다.
	private X509Certificate[] certChain;

	//검증시점 시간이다.
	private java.util.Date currentTime;
	
	//이 값이 true 로 설정되면 ExplicitPolicy 값은 0 으로 설정되고,
	//false 이면 인증서 체인 길이+1 로 설정된다.
	private boolean initialExplicitPolicy;
	
	//인증서 체인검증에 제공될 userInitialPolicySet 값이다.
	private HashMap userInitialPolicySet;

	//이 값이 true 로 되면 policyMapping 값은 0 으로 설정된다.
	//이값이 false 면 인증서체인 길이+1 로 설정된다.
	private boolean initialPolicyMappingInhibit;
	
	//이 값이 true 이면 inhibitAnyPolicy 값은 0 으로 설정된다.
	//false 이면 인증서경로 길이+1 로 설정된다.
	private boolean initialAnyPolicyInhibit;
	
	//인증서 상태검증 여부를 결정한다.
	private boolean checkCertStatus;
	
	//서명검증 여부를 결정한다.
	private boolean verifyCertSign;
	
	
	//인증서 상태검증과정시 인증서 상태를 판단할 수 없을 경우 무시할 것인지 여부를 결정한다.
	private boolean ignoreUndeterminedCertStatus;

	//인증서 상태검증에 사용하는 manager.
	private CertStatusManager certStatusChecker;

        /**
         * CertPathValidator throws InvalidTrustAnchorException when this is still null at
         * validation time.
         */
        private TrustManager trustManager;
        
        private String HSMUseSelecte;
        
        private INISAFEPaccelClient paccel;

	/**
	 * Only the chain is set here. All booleans start false, which makes the validator give
	 * explicit policy, policy mapping and inhibit-anyPolicy the value chain length + 1 unless
	 * changed. The trust manager must be set before validate.
	 */
	public CertPathContext(X509Certificate[] certChain) {
		this.certChain = certChain;
	}

	public X509Certificate[] getCertChain() {
		return certChain;
	}

	/**
	 * The order must be target first. The validator reverses a copy and never changes this array.
	 */
	public void setCertChain(X509Certificate[] certChain) {
		this.certChain = certChain;
	}

	public Date getCurrentTime() {
		return currentTime;
	}

	public void setCurrentTime(Date currentTime) {
		this.currentTime = currentTime;
	}

	public boolean isInitialAnyPolicyInhibit() {
		return initialAnyPolicyInhibit;
	}

	public void setInitialAnyPolicyInhibit(boolean initialAnyPolicyInhibit) {
		this.initialAnyPolicyInhibit = initialAnyPolicyInhibit;
	}

	public boolean isInitialExplicitPolicy() {
		return initialExplicitPolicy;
	}

	public void setInitialExplicitPolicy(boolean initialExplicitPolicy) {
		this.initialExplicitPolicy = initialExplicitPolicy;
	}

	public boolean isInitialPolicyMappingInhibit() {
		return initialPolicyMappingInhibit;
	}

	public void setInitialPolicyMappingInhibit(boolean initialPolicyMappingInhibit) {
		this.initialPolicyMappingInhibit = initialPolicyMappingInhibit;
	}

	public HashMap getUserInitialPolicySet() {
		return userInitialPolicySet;
	}

	public void setUserInitialPolicySet(HashMap userInitialPolicySet) {
		this.userInitialPolicySet = userInitialPolicySet;
	}

	public boolean isCheckCertStatus() {
		return checkCertStatus;
	}

	public void setCheckCertStatus(boolean checkCertStatus) {
		this.checkCertStatus = checkCertStatus;
	}

	public CertStatusManager getCertStatusChecker() {
		return certStatusChecker;
	}

	public void setCertStatusChecker(CertStatusManager certStatusChecker) {
		this.certStatusChecker = certStatusChecker;
	}


	public TrustManager getTrustManager() {
		return trustManager;
	}


	public void setTrustManager(TrustManager trustManager) {
		this.trustManager = trustManager;
	}


	public boolean isIgnoreUndeterminedCertStatus() {
		return ignoreUndeterminedCertStatus;
	}


	public void setIgnoreUndeterminedCertStatus(boolean ignoreUndeterminedCertStatus) {
		this.ignoreUndeterminedCertStatus = ignoreUndeterminedCertStatus;
	}


	public boolean isVerifyCertSign() {
		return verifyCertSign;
	}


	public void setVerifyCertSign(boolean verifyCertSign) {
		this.verifyCertSign = verifyCertSign;
	}
	
	/**
	 * Stored as given with no validation and returned by getHSMSelecte.
	 */
	public void setHSMUseable(String HSMUseSelecte){
		this.HSMUseSelecte =  HSMUseSelecte;
	}
	
	public String getHSMSelecte(){
		return this.HSMUseSelecte; 
	}
	
	
	public void setPaccelInitial(INISAFEPaccelClient paccel){
		this.paccel = paccel;
	}
	
	public INISAFEPaccelClient getPaccelInitial(){
		return this.paccel;
	}

}
