package com.lordara.cpv.crl.fetcher;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.GeneralName;
import com.lordara.asn1.useful.GeneralNames;
import com.lordara.cpv.exception.CRLException;
import com.lordara.cpv.util.Debug;
import com.lordara.x509.extensions.CRLDistPoints;
import com.lordara.x509.extensions.DistPoint;

import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 * Fetcher of CRL
 */
public class CRLFetcher {
	
    /**
     * Returns CRL corresponding to each DistributionPoint.
     * @param cert
     * @return
     * @throws TransportException
     * @throws CRLException
     */
    public static Map getCRLMap(X509Certificate cert) throws  TransportException, CRLException {
        // Keyed by DistPoint, with at most one CRL per point, taken from the first of its names
        // that downloads without error. Points whose names all fail are left out of the map.
        HashMap crls = new HashMap();
        byte[] data = cert.getExtensionValue("2.5.29.31");
        CRLDistPoints cdp;
        try {
            cdp = new CRLDistPoints(data);
        } catch (ASN1Exception e) {
            Debug.handleException(e);
            throw new CRLException(e);
        }
        
        
        Enumeration cdps = cdp.elements();
        
        while (cdps.hasMoreElements()) {
            DistPoint dp = (DistPoint)cdps.nextElement();
            GeneralNames fullName = dp.getFullName();
            Enumeration nameEn = fullName.elements();
            while (nameEn.hasMoreElements()) {
                GeneralName gn = (GeneralName)nameEn.nextElement();
                
                try{
                    // Fetches full CRLs only, never deltas. The name's toString is used as the
                    // URL.
                    X509CRL crl = getCRL(gn.toString(), false); 
                    crls.put(dp, crl);
                    // Stops at the first name that succeeds, so the remaining names of this point
                    // are not tried.
                    break;
                }catch(Exception e){
                    // We cannot connect to the url.. Try next one.
                    Debug.handleException(e);
                }
            }        
            }//while
        
        return crls;
    }
    
	public static X509CRL[] getCRL(X509Certificate cert) throws TransportException, CRLException {
	    // The array order follows the HashMap, not the order of the distribution points in the
	    // certificate.
	    return (X509CRL[])getCRLMap(cert).values().toArray(new X509CRL[0]);
	}

	/**
	 * Returns x509CRL of the name on the specified server.
	 * 
	 * @param name
	 * @param serverUrl
	 * @param isDeltaCrl
	 * @return
	 * @throws TransportException
	 */
	public static X509CRL getCRLByDirectoryName(String name, String serverUrl, 
											boolean isDeltaCrl) throws TransportException {
		CRLDataTransporter dt = TransporterFactory.getInstance(
					new StringBuffer().append(serverUrl).append("/").append(name).toString());
		dt.setForDeltaCrl(isDeltaCrl);
		return dt.getCRL();
	}
	
	/**
	 * Returns x509CRL of url.<br>
	 * 
	 * @param cdpUrl
	 * @return <code>X509CRL</code>	x509CRL
	 * @throws TransportException	URL formed is malformed or transportation exception is occured.
	 */
	public static X509CRL getCRL(String cdpUrl, boolean isDeltaCrl) 
								throws TransportException {
		CRLDataTransporter dt = TransporterFactory.getInstance(cdpUrl);
		dt.setForDeltaCrl(isDeltaCrl);
		return dt.getCRL();
	}
}
