/*
 * Fetches a CRL through java.net URL connections for ftp or file URLs and decodes it with an X.509
 * CertificateFactory from the named provider. getCRL() parses the stored cdpUrl string and
 * delegates to getCRL(URL). Checked failures are logged through Debug and wrapped in
 * TransportException, while an unsupported protocol surfaces as an unchecked
 * UnsupportedOperationException.
 */
package com.lordara.cpv.crl.fetcher.impl;

import com.lordara.cpv.crl.fetcher.TransportException;
import com.lordara.cpv.util.Debug;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.NoSuchProviderException;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;

/**
 * CRL 데이터를 FTP로 전송하는 FtpTransporter
 */
public class FtpTransporter extends AbstractCRLDataTransporter {

    /**
     * Creates a new FtpTransporter object.
     *
     * @param cdpUrl FTP 연결 URL.
     */
    public FtpTransporter(String cdpUrl) {
        super(cdpUrl);
    }

    public FtpTransporter(URL cdpUrl) {
        super(cdpUrl);
    }

    /* (non-Javadoc)
     * @see com.lordara.cpv.crl.fetcher.CRLDataTransporter#getCRL()
     */
    public X509CRL getCRL() throws TransportException {
        try {
            // A string that is not a valid URL fails here as MalformedURLException and is wrapped.
            // A TransportException from the inner call was already logged there, so it reaches
            // Debug a second time before being rethrown.
            return getCRL(new URL(this.cdpUrl));
        } catch (MalformedURLException murle) {
        	Debug.handleException(murle);
        	
            throw new TransportException(murle);
        } catch (TransportException te) {
        	Debug.handleException(te);

        	throw te;
        }
    }

    public X509CRL getCRL(URL cdpUrl) throws TransportException {
        String protocol = cdpUrl.getProtocol();
        
        if (!protocol.toLowerCase().equals("ftp") && !protocol.toLowerCase().equals("file")) {
            throw new UnsupportedOperationException("Protocol "+protocol+" is not supported.");
        }
        X509CRL ret = null;
        
        InputStream is = null;
        try {
            URLConnection urlConn = cdpUrl.openConnection();
            is = urlConn.getInputStream();
            
            CertificateFactory cf
            	= CertificateFactory.getInstance("X.509", "Lordara");
            // generateCRL parses the response stream; a body that is not a valid CRL ends up as a
            // CRLException, which is wrapped in TransportException.
            ret = (X509CRL) cf.generateCRL(is);
            
        } catch (CertificateException e) {
        	Debug.handleException(e);
        	
            throw new TransportException(e);
        } catch (CRLException e) {
        	Debug.handleException(e);
        	
            throw new TransportException(e);
        } catch (NoSuchProviderException e) {
        	Debug.handleException(e);
        	
            throw new TransportException(e);
        } catch (IOException e) {
            Debug.handleException(e);
            
        	throw new TransportException(e);
        } finally {
        	try {
        		if (is != null) is.close();
        	} catch (Exception e) {}
        }
        
        return ret;
    }
}
