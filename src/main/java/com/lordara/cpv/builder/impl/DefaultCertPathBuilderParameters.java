/*
 * Holds the options a caller sets before a CertPathContext is built: the certificate chain, the
 * validation time, the initial policy set and policy flags, the status and signature checking
 * switches, the two manager objects and two extra settings. The constructor fills in defaults and
 * the setters overwrite them. DefaultCertPathBuilder then reads every value through the getters in
 * one pass. The list and the map are held by reference, so a collection passed in or handed out
 * stays shared with the caller.
 */
package com.lordara.cpv.builder.impl;

import com.lordara.asn1.ASN1OID;
import com.lordara.cpv.builder.CertPathBuilderParameters;
import com.lordara.cpv.manager.CertStatusManager;
import com.lordara.cpv.manager.TrustManager;
import com.lordara.paccel.INISAFEPaccelClient;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class DefaultCertPathBuilderParameters implements CertPathBuilderParameters {

	/**
	 * This is a raw list kept in the order certificates were added. getCertChain copies it into an
	 * X509Certificate array, so an element of any other type fails there with ArrayStoreException.
	 */
	private ArrayList certChainList;
	
	private Date currentTime;
	
	/**
	 * Each OID is stored as both key and value, so only the keys matter as the policy set.
	 */
	private HashMap userInitialPolicySet;
	
	private boolean initialPolicyMappingInhibit;
	
	private boolean initialExplicitPolicy;
	
	private boolean initialAnyPolicyInhibit;
	
	private boolean checkCertStatus;
	
	/**
	 * 인증서 서명 검증 여부
	 */
	private boolean verifyCertSign;
	
	private boolean ignoreUndeterminedCertStatus;
	
	private CertStatusManager certStatusChecker;
	
	private TrustManager trustManager;
	
	private String HSMUseSelecte;
	
	private INISAFEPaccelClient paccel;
	
	public DefaultCertPathBuilderParameters(){
		certChainList = new ArrayList();	
		
		// The validation time defaults to the moment this object was created, not the moment build
		// is called.
		currentTime = new Date();
		
		userInitialPolicySet = new HashMap();
		
		// By default an explicit policy is required, anyPolicy and policy mapping are not
		// inhibited, status checking and signature verification are on, and an undetermined status
		// is not ignored.
		this.initialAnyPolicyInhibit = false; //default
		this.initialExplicitPolicy = true; //default
		this.initialPolicyMappingInhibit = false; //default
		this.checkCertStatus = true; //default
		this.verifyCertSign = true;//default
		this.ignoreUndeterminedCertStatus = false;//default
		// "0" is the default selection, and nothing here checks which values are allowed.
		this.HSMUseSelecte = "0";
	}
	
	public ArrayList getCertChainList(){
		return certChainList;
	}
	
	/**
	 * This replaces the list itself. A null argument leaves certChainList null, so later calls to
	 * addCert, setCertChain or getCertChain throw NullPointerException.
	 */
	public void setCertChainList(ArrayList certChain){
		this.certChainList = certChain;
	}
	
	public X509Certificate[] getCertChain(){
		return (X509Certificate[])certChainList.toArray(new X509Certificate[0]);
	}
	
	/**
	 * This appends rather than replaces. Calling it with chains of 2 and then 3 certificates
	 * leaves 5 in the list. A null array is ignored.
	 */
	public void setCertChain(X509Certificate[] certChain){
		if(certChain == null) return;
		for(int i=0; i<certChain.length; i++){
			certChainList.add(certChain[i]);
		}
	}	
	
	public void addCert(X509Certificate cert){
		this.certChainList.add(cert);
	}
	
	public CertStatusManager getCertStatusChecker() {
		return certStatusChecker;
	}

	public void setCertStatusChecker(CertStatusManager certStatusChecker) {
		this.certStatusChecker = certStatusChecker;
	}

	public boolean isIgnoreUndeterminedCertStatus() {
		return ignoreUndeterminedCertStatus;
	}

	public void setIgnoreUndeterminedCertStatus(boolean ignoreUndeterminedCertStatus) {
		this.ignoreUndeterminedCertStatus = ignoreUndeterminedCertStatus;
	}

	public TrustManager getTrustManager() {
		return trustManager;
	}

	public void setTrustManager(TrustManager trustManager) {
		this.trustManager = trustManager;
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
	
	public void addUserInitialPolicy(ASN1OID oid){
		userInitialPolicySet.put(oid, oid);
	}
	
	/**
	 * Builds an ASN1OID from the string and stores it the same way as the ASN1OID overload, as
	 * both key and value.
	 */
	public void addUserInitialPolicy(String oidStr){
		ASN1OID oid = new ASN1OID(oidStr);
		userInitialPolicySet.put(oid, oid);
	}

	public boolean isCheckCertStatus() {
		return checkCertStatus;
	}

	public void setCheckCertStatus(boolean checkCertStatus) {
		this.checkCertStatus = checkCertStatus;
	}

	public boolean isVerifyCertSign() {
		return verifyCertSign;
	}

	public void setVerifyCertSign(boolean verifyCertSign) {
		this.verifyCertSign = verifyCertSign;
	}

	public void setHSMUseable(String HSMUseSelecte) {
		this.HSMUseSelecte = HSMUseSelecte;
	}

	public String getHSMSelecte() {
		return HSMUseSelecte;
	}

	public void setPaccelInitial(INISAFEPaccelClient paccel) {
		this.paccel = paccel;
	}
	
	public INISAFEPaccelClient getPaccelInitial() {
		return this.paccel;
	}
}
