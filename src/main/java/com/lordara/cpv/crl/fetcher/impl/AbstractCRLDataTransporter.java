package com.lordara.cpv.crl.fetcher.impl;

import com.lordara.cpv.crl.fetcher.CRLDataTransporter;
import com.lordara.cpv.crl.fetcher.TransportException;

import java.net.URL;
import java.security.cert.X509CRL;

/**
 * CRL 데이터를 전송하는 AbstractCRLDataTransporter
 */
public abstract class AbstractCRLDataTransporter implements CRLDataTransporter {
	protected String cdpUrl;
	/**
	 * Defaults to false. LdapTransporter reads it to choose between the full CRL attribute and the
	 * delta CRL attribute.
	 */
	protected boolean forDeltaCrl;
	/**
	 * Stays null unless a two-argument constructor sets it. When it is null, HttpTransporter sends
	 * no Content-type header.
	 */
	protected String crlformat;

	/**
	 * The no-argument form leaves cdpUrl null, so a subclass must set it before getCRL is called.
	 */
	protected AbstractCRLDataTransporter() { }

	public AbstractCRLDataTransporter(String cdpUrl) {
		this.cdpUrl = cdpUrl;
	}

	/**
	 * url.toString() throws NullPointerException for a null url.
	 */
	public AbstractCRLDataTransporter(URL url) {
		this.cdpUrl = url.toString();
	}

    /**
     * Creates a new AbstractCRLDataTransporter object.
     *
     * @param cdpUrl HTTP를 통해 CRL을 수신할 URL
     * @param crlformat Content-type 으로 사용할 문자열 URL(HTTP)에 따라 필요할 수 있습니다.
     */
    public AbstractCRLDataTransporter(String cdpUrl, String crlformat) {
        this.cdpUrl = cdpUrl;
        this.crlformat = crlformat;
    }

    /**
     * Creates a new AbstractCRLDataTransporter object.
     *
     * @param url HTTP를 통해 CRL을 수신할 URL
     * @param crlformat Content-type 으로 사용할 문자열
     * URL(HTTP)에 따라 필요할 수 있습니다.
     */
    public AbstractCRLDataTransporter(URL url, String crlformat) {
        this.cdpUrl = url.toString();
        this.crlformat = crlformat;
    }

    // Abstract Methods
    public abstract X509CRL getCRL() throws TransportException;

    /* (non-Javadoc)
     * @see com.lordara.cpv.crl.fetcher.CRLDataTransporter#isForDeltaCrl()
     */
    public boolean isForDeltaCrl() {
        return forDeltaCrl;
    }

    public void setForDeltaCrl(boolean bDeltaCrl) {
        this.forDeltaCrl = bDeltaCrl;
    }
}
