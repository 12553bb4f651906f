/*
 * Chooses how a CRL is fetched from a distribution point URL by testing its scheme prefix,
 * ignoring case, in a fixed order. The first matching prefix wins.
 */
package com.lordara.cpv.crl.fetcher;

import com.lordara.cpv.crl.fetcher.impl.FileTransporter;
import com.lordara.cpv.crl.fetcher.impl.FtpTransporter;
import com.lordara.cpv.crl.fetcher.impl.HttpTransporter;
import com.lordara.cpv.crl.fetcher.impl.LdapTransporter;

/**
 * Factory of DataTransporter
 */

public class TransporterFactory {

	public static CRLDataTransporter getInstance(String cdpUrl) {
	    if(cdpUrl == null) throw new IllegalArgumentException("CDP url must be present.");
	    // The trimmed URL keeps its original case when passed on; only the prefix tests use the
	    // lowercase form.
	    cdpUrl = cdpUrl.trim();
	    
	    if( cdpUrl.toLowerCase().startsWith("http")) {
	        return new HttpTransporter(cdpUrl);
	    }else if(cdpUrl.toLowerCase().startsWith("https")) {
	        return new HttpTransporter(cdpUrl);
	    }else if(cdpUrl.toLowerCase().startsWith("ldap")) {
	        return new LdapTransporter(cdpUrl);
	    }else if(cdpUrl.toLowerCase().startsWith("ftp")
	            || cdpUrl.toLowerCase().startsWith("file")
	            ) {
	        return new FtpTransporter(cdpUrl);	    
	    }else {
	        // Anything without a recognised prefix, such as a plain path or an empty string, goes
	        // to FileTransporter.
	        return new FileTransporter(cdpUrl);
	    }
	}
}
