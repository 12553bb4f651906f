/*
 * Holds the revocation outcome for one certificate: a status code and, when revoked, the
 * revocation date. A new instance starts as unrevoked, and the protected setters let this package
 * or subclasses update it.
 */
package com.lordara.cpv.crl;

import java.util.Date;

public class CertStatusInfo {
	// 0: Revoked
	public static final int CERT_STATUS_REVOKED = 0;
	public static final int CERT_STATUS_UNREVOKED = -1;
	public static final int CERT_STATUS_UNDETERMINED = 255;
	
	private Date revokeDate;

	private int status = CERT_STATUS_UNREVOKED;
	
	public CertStatusInfo() {
	}
	/**
	 * To do => requires revoke reason
	 * 
	 * @param status
	 * @param revokeReason
	 * @param revokeDate
	 */
	public CertStatusInfo(int status, int revokeReason, Date revokeDate) {
		this.status = status;
		this.revokeDate = revokeDate;
	}
	
	public Date getRevokeDate() {
		return revokeDate;
	}
	public int getStatus() {
		return status;
	}	
	
	/**
	 * Any status other than the unrevoked and undetermined codes counts as revoked. For example, 0
	 * returns true, while -1 and 255 return false.
	 */
	public boolean isRevoked(){
		if (status != CERT_STATUS_UNREVOKED && 
				status != CERT_STATUS_UNDETERMINED)
			return true;
		
		return false;
	}
	
	protected void setRevokeDate(Date revokeDate) {
		this.revokeDate = revokeDate;
	}
	
	protected void setStatus(int status) {
		this.status = status;
	}
}
