package com.lordara.core.ocsp;

import java.security.cert.X509Certificate;
import java.util.Enumeration;

/**
 * Holds an OCSP response body and splits it into its single responses. doParse works on its
 * argument, not on the response stored by the constructor. It copies each entry of a BasicResponse
 * into the singles array, casts any other body to RAWResponse, keeps what it parsed only in
 * private fields, and returns null.
 */
public class ResponseInfoManager {

	private ResponseDataInfos infos = null;
	private OCSPResponseType response = null;
	private SingleResponse[] singles = null;
	private SingleResponse single = null;
	private BasicResponse basic = null;
	private RAWResponse raw = null;
	private int num = 0;
	private Enumeration enu = null;

	public ResponseInfoManager(OCSPResponseType response) {
		this.response = response;
		infos = new ResponseDataInfos();
	}

	public void getStatus(X509Certificate cert) {
		getResponseNumber(cert);
	}

	public SingleResponse getSingleResponse(X509Certificate cert) {
		return single;
	}

	public void getResponseNumber(X509Certificate cert) {

	}

	public ResponseDataInfos doParse(OCSPResponseType res) {
		if (res instanceof BasicResponse) {
			basic = (BasicResponse) res;
			// The array is sized by basic.size(), and the loop assumes the enumeration returns
			// exactly that many entries. A longer enumeration would overrun the array.
			singles = new SingleResponse[basic.size()];
			Enumeration enu = basic.getResponses();
			int i = 0;
			while (enu.hasMoreElements()) {
				singles[i] = (SingleResponse) enu.nextElement();
				i++;
			}
		} else {
			// Any body that is not a BasicResponse must be a RAWResponse, or this cast throws
			// ClassCastException.
			raw = (RAWResponse) res;
		}
		return null;
	}

}
