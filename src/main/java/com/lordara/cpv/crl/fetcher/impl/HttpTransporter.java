/*
 * Downloads a CRL over plain HTTP and decodes it with an X.509 CertificateFactory from the named
 * provider. getCRL() turns the stored cdpUrl string into a URL and delegates to getCRL(URL), which
 * can set a Content-type request property from crlformat before reading the response. Checked
 * failures are logged through Debug and wrapped in TransportException. https and every other
 * scheme are refused with an unchecked UnsupportedOperationException.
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
 * CRL 데이터를 HTTP로 전송하는 HttpTransporter
 */
public class HttpTransporter extends AbstractCRLDataTransporter {

    /**
     * Creates a new HttpTransporter object.
     *
     * @param cdpUrl HTTP를 통해 CRL을 수신할 URL
     */
    public HttpTransporter(String cdpUrl) {
    	super(cdpUrl);
    }

    public HttpTransporter(URL cdpUrl) {
    	super(cdpUrl);
    }

    /**
     * Creates a new HttpTransporter object.
     *
     * @param cdpUrl HTTP를 통해 CRL을 수신할 URL
     * @param crlformat Content-type 으로 사용할 문자열
     * URL(HTTP)에 따라 필요할 수 있습니다.
     */
    public HttpTransporter(String cdpUrl, String crlformat) {
        super(cdpUrl, crlformat);
    }

    /**
     * Creates a new HttpTransporter object.
     *
     * @param cdpUrl HTTP를 통해 CRL을 수신할 URL
     * @param crlformat Content-type 으로 사용할 문자열
     * URL(HTTP)에 따라 필요할 수 있습니다.
     */
    public HttpTransporter(URL cdpUrl, String crlformat) {
        super(cdpUrl, crlformat);
    }

    /* (non-Javadoc)
     * @see com.lordara.cpv.crl.fetcher.CRLDataTransporter#getCRL()
     */
    public X509CRL getCRL() throws TransportException {
        try {
            // A malformed string is wrapped here. A TransportException from getCRL(URL) was
            // already logged where it arose, so it is logged again before being rethrown.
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
        
        X509CRL ret = null;
        // Matching lowercases the scheme, so "HTTP" is accepted as well; all protocol branches are
        // decided before any connection is made.
        if (protocol.toLowerCase().equals("http")) {        
            InputStream is = null;

            try {
                URLConnection urlConn = cdpUrl.openConnection();
                
                // crlformat is set only by the two-argument constructors, and when it is null no
                // header is added. The property has to be set before getInputStream, because a
                // URLConnection rejects request properties once it is connected.
                if (this.crlformat != null) {
                	urlConn.setRequestProperty("Content-type", this.crlformat);
                }               
                

                is = urlConn.getInputStream();
                
                CertificateFactory cf
                	= CertificateFactory.getInstance("X.509", "Lordara");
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
            		// is stays null if opening the connection or the stream failed, so the check
            		// skips closing; errors from close are ignored.
            		if (is != null) is.close();
            	} catch (Exception e) {}
            }
        } else if (cdpUrl.getProtocol().toLowerCase().equals("https")) {
            // https gets its own "not supported yet" message. Both refusals are thrown outside the
            // try, so they are neither logged nor wrapped.
            throw new UnsupportedOperationException("Protocol "+protocol+" is not supported yet.");
        } else {
        	throw new UnsupportedOperationException("Protocol "+protocol+" is not supported.");
        }
        
        return ret;
    }
}
