/*
 * Downloads an X.509 CRL from an HTTP distribution point and parses it. The no-argument getCRL
 * turns the stored address into a URL and passes it to getCRL(URL). That method checks the scheme,
 * opens the connection and sets a Content-type header when a format was given. It then parses the
 * response body with the provider named "Lordara". Checked failures are passed to
 * Debug.handleException and rethrown as TransportException, while an unsupported scheme escapes as
 * an unchecked UnsupportedOperationException.
 */
package com.lordara.core.wrapper.cpv;

import com.lordara.cpv.crl.fetcher.TransportException;
import com.lordara.cpv.crl.fetcher.impl.AbstractCRLDataTransporter;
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
 * CRL fetcher that downloads a CRL from its distribution point over plain HTTP.
 *
 */
public class HttpTransporter extends AbstractCRLDataTransporter {
	public HttpTransporter(String cdpUrl) {
		super(cdpUrl);
	}
	public HttpTransporter(URL cdpUrl) {
		super(cdpUrl);
	}
	public HttpTransporter(String cdpUrl, String crlformat) {
		super(cdpUrl, crlformat);
	}
	public HttpTransporter(URL cdpUrl, String crlformat) {
		super(cdpUrl, crlformat);
	}
	
	/**
	 * Only MalformedURLException and TransportException are caught here, so the
	 * UnsupportedOperationException from getCRL(URL) for a non-HTTP scheme reaches the caller
	 * unwrapped.
	 */
	public X509CRL getCRL() throws TransportException {
		try {
			return getCRL(new URL(cdpUrl));
		} catch (MalformedURLException me) {
			Debug.handleException(me);
			throw new TransportException(me);
		} catch (TransportException te) {
			Debug.handleException(te);
			throw te;
		}
	}
	
	public X509CRL getCRL(URL cdpUrl) throws TransportException {
    	String protocol = cdpUrl.getProtocol();
    	// The scheme is compared in lower case, so "HTTP" is accepted; "https" gets a separate
    	// "not supported yet" message and any other scheme gets the plain one.
    	if (!protocol.toLowerCase().equals("http")) {
    		if (cdpUrl.getProtocol().toLowerCase().equals("https")) {
    			throw new UnsupportedOperationException("Protocol " + protocol + " is not supported yet.");
    		} else {
    			throw new UnsupportedOperationException("Protocol " + protocol + " is not supported.");
    		}
    	} else {
    		InputStream is = null;
    		try {
    			URLConnection urlConn = cdpUrl.openConnection();
    			if (crlformat != null) {
    				urlConn.setRequestProperty("Content-type", crlformat);
    			}
				is = urlConn.getInputStream();
				// Naming the provider makes getInstance throw NoSuchProviderException when
				// "Lordara" is not registered, and the catch below turns that into a
				// TransportException.
				CertificateFactory cf = CertificateFactory.getInstance("X.509", "Lordara");
			    X509CRL crl = (X509CRL)cf.generateCRL(is); 
			    return crl;
			} catch (CertificateException ce) {
				Debug.handleException(ce);
				throw new TransportException(ce);
			} catch(CRLException ce) {
				Debug.handleException(ce);
				throw new TransportException(ce);
			} catch (NoSuchProviderException nspe) {
				Debug.handleException(nspe);
				throw new TransportException(nspe);
			} catch (IOException ie) {
				Debug.handleException(ie);
				throw new TransportException(ie);
			} finally {
				// Errors from close are swallowed so they cannot replace the returned CRL or an
				// exception already on its way out.
				if(is != null)
					try {is.close();} catch(Exception e) {}
			}
    	}
    }
}
