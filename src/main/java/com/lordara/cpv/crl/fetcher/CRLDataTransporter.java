package com.lordara.cpv.crl.fetcher;

import java.security.cert.X509CRL;

/**
 * CRL 데이터를 가져오는 Transporter
 */
public interface CRLDataTransporter {

    /**
     * Returns the CRL of the url.
     * @return X509CRL
     * @throws TransportException
     */
    public X509CRL getCRL() throws TransportException;

    public boolean isForDeltaCrl();

    public void setForDeltaCrl(boolean bDeltaCrl);
}
