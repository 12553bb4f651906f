/*
 * Retrieves a CRL from an LDAP directory described by an LDAP URL string. getCRL() splits the URL
 * into host, port, base DN, scope, filter and attribute, and fills defaults for the missing parts.
 * It then looks up a directory context for the host and port, searches under the base DN, and
 * decodes the bytes of a matching attribute with an X.509 CertificateFactory from the named
 * provider. The inherited forDeltaCrl flag chooses the default attribute name.
 */
package com.lordara.cpv.crl.fetcher.impl;

import com.lordara.cpv.crl.fetcher.CRLDataTransporter;
import com.lordara.cpv.crl.fetcher.TransportException;
import com.lordara.cpv.util.Debug;
import com.lordara.cpv.util.LdapURL;
import com.lordara.provider.crypto.LordaraProvider;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapContext;

/**
 * CRL 데이터를 LDAP로 전송하는 LdapTransporter
 */
public class LdapTransporter extends AbstractCRLDataTransporter {

    public LdapTransporter(String cdpUrl) {
    	super(cdpUrl);
    }

    public LdapTransporter(URL cdpUrl) {
		throw new UnsupportedOperationException("Not supported");
	}

    public X509CRL getCRL() throws TransportException {
        X509CRL crl = null;
        DirContext ctx = null;
        LdapContext ldapCtx = null;
        ByteArrayInputStream bais = null;
        
        try {
            LdapURL ldapUrl = new LdapURL(this.cdpUrl);
            String host = ldapUrl.getHost();
            int port = ldapUrl.getPort();
            String baseDN = ldapUrl.getDN();
            String scope = ldapUrl.getScope();
            String filter = ldapUrl.getFilter();
            ldapUrl.getExtensions();
            String attrName = ldapUrl.getAttributes();
        
            // A URL without a host falls back to the local machine.
            if (host == null) {
                host = "127.0.0.1";
            }
            
            try {
	            ctx = new InitialDirContext();
	            // The context URL carries only the host and port; the base DN is supplied later as
	            // the search name. The initial context is closed in the finally right after the
	            // lookup, and the looked-up context is kept for the search. A failure here is
	            // wrapped without passing through Debug.
	            ldapCtx = (LdapContext) ctx.lookup(
	                LdapURL.toUrlString(host, port, null));
            } catch (Exception e) { 
            	throw new TransportException(e);
            } finally {
            	try{if (ctx!= null) ctx.close();}catch(Exception e){}
            }
            
            SearchControls constraints = new SearchControls();
            // A missing scope or "base" searches only the base entry, and "one" searches its
            // direct children. Any other value, for example "sub", searches the whole subtree.
            if (scope == null)
                constraints.setSearchScope(SearchControls.OBJECT_SCOPE);
            else if(scope.equalsIgnoreCase("base"))
                constraints.setSearchScope(SearchControls.OBJECT_SCOPE);
            else if(scope.equalsIgnoreCase("one"))
                constraints.setSearchScope(SearchControls.ONELEVEL_SCOPE);
            else
                constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);

            if (filter == null) {
                filter = "(|(objectclass=top)(objectclass=certificateRevocationList))";
            }
            
            if (attrName == null) {
                // The delta flag matters only when the URL names no attribute: a delta CRL uses
                // deltaRevocationList, and any other request uses certificateRevocationList.
                if (this.isForDeltaCrl()) {
                    attrName = "deltaRevocationList";
                } else {
                    attrName = "certificateRevocationList";
                }
            }
            NamingEnumeration results = ldapCtx.search(baseDN, filter, constraints);
            Attribute crlAttr = null;
            // the last matching attribute found wins
            while (results != null && results.hasMore()) {
                SearchResult si = (SearchResult) results.next();
                Attributes attrs = si.getAttributes();
                if (attrs == null) {
                    System.out.println("No attributes");
                    continue;
                }
                NamingEnumeration ae = attrs.getAll();
                while (ae.hasMoreElements()) {
                    Attribute attr = (Attribute) ae.next();
                    String attrId = attr.getID();
                    // An ID matches when it equals attrName ignoring case, or exactly equals
                    // attrName plus ";binary". For "certificateRevocationList", both
                    // "CERTIFICATEREVOCATIONLIST" and "certificateRevocationList;binary" match,
                    // but "CertificateRevocationList;Binary" does not.
                    if (attrId.equalsIgnoreCase(attrName) || attrId.equals(attrName + ";binary")) {
                        crlAttr = attr;
                    }
                }
            } // end of while
        
            if (crlAttr == null) {
                throw new TransportException("certificateRevocationList attribute cannot be found.");
            }
            
            // Only the attribute's first value is read, and it must hold the raw CRL bytes.
            byte[] crlByteArr = (byte[]) crlAttr.get();
            bais = new ByteArrayInputStream(crlByteArr);
            
            CertificateFactory cf 
            	= CertificateFactory.getInstance("X.509", "Lordara");
            crl = (X509CRL) cf.generateCRL(bais);
            
        } catch (NamingException ne) {
        	Debug.handleException(ne);
        	
            throw new TransportException(ne);
        } catch (CertificateException e) {
        	Debug.handleException(e);
        	
            throw new TransportException(e);
        } catch (NoSuchProviderException e) {
        	Debug.handleException(e);
        	
        	throw new TransportException(e);
        } catch (CRLException e) {
        	Debug.handleException(e);
        	
            throw new TransportException(e);
        } finally {
        	// Each close runs in its own try and its exceptions are swallowed, so a null or
        	// already closed resource neither stops the other closes nor replaces an exception in
        	// flight.
        	try{bais.close();}catch(Exception e){}
        	try{ldapCtx.close();}catch(Exception e){}
        	try{ctx.close();}catch(Exception e){}
        }
        
        return crl;
    }

    /**
     * A manual entry point that registers the provider, fetches the CRL from a fixed LDAP URL and
     * prints it, or prints the stack trace on failure.
     */
    public static void main(String[] args) {
        try {
            Security.addProvider(new LordaraProvider());

            CRLDataTransporter dt = new LdapTransporter("ldap://203.0.113.35:389/ou=dp2p12438,ou=LicensedCA,o=yessign,c=kr");
            System.out.println(dt.getCRL().toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
