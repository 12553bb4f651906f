/*
 * Reads a CRL from a local file and decodes it with an X.509 CertificateFactory from the named
 * provider; each checked failure is logged through Debug and rethrown as TransportException.
 */
package com.lordara.cpv.crl.fetcher.impl;

import com.lordara.cpv.crl.fetcher.TransportException;
import com.lordara.cpv.util.Debug;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.URL;
import java.security.NoSuchProviderException;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;

/**
 * CRL 데이터를 전송하는 FileTransporter
 * 
 */
public class FileTransporter extends AbstractCRLDataTransporter {

    public FileTransporter(String cdpUrl) {
    	super(cdpUrl);
    }
	
	/**
	 * Construction from a URL object is refused, so instances only come from a string.
	 */
	public FileTransporter(URL url) {
		throw new UnsupportedOperationException("Not supported");
	}

	public X509CRL getCRL() throws TransportException {
		X509CRL crl = null;
		
		FileInputStream fis = null;
		try {
			// The string goes to FileInputStream as a file system path, so a value such as
			// "file:/crl.der" is taken literally as a path, not parsed as a URL.
			fis = new FileInputStream(this.cdpUrl);
			
			CertificateFactory cf
				= CertificateFactory.getInstance("X.509", "Lordara");
			crl = (X509CRL) cf.generateCRL(fis);
			
		} catch (FileNotFoundException e) {
			Debug.handleException(e);
			
			throw new TransportException(e);
		} catch (CertificateException e) {
			Debug.handleException(e);
			
			throw new TransportException(e);
		} catch (NoSuchProviderException e){
			Debug.handleException(e);
			
			throw new TransportException(e);
		} catch (CRLException e) {
			Debug.handleException(e);
			
			throw new TransportException(e);
		} finally {
			// Any exception from closing is swallowed, including the one raised when the stream
			// was never opened, so it cannot replace the TransportException already being thrown.
			try{fis.close();} catch (Exception e) {}
		}
		
		return crl;
	}

}
