/*
 * Finds the issuer certificate of a certificate or CRL by querying LDAP directory servers whose
 * URLs come from LdapTrustManagerParameters. Each engineFindIssuerCert tries the servers in the
 * order they were added and returns the first non-null result of the matching getIssuerCert.
 * getIssuerCert looks up the entry named by the issuer DN under the server URL and reads its
 * cACertificate and userCertificate values. It returns at once a certificate whose subject key
 * identifier equals the target's authority key identifier, otherwise the first collected candidate
 * whose subject DN equals the issuer DN. Any lookup failure is passed to Debug.handleException and
 * yields null, so the search moves on to the next URL.
 */
package com.lordara.cpv.manager.impl;

import com.lordara.asn1.useful.Name;
import com.lordara.cpv.manager.TrustManagerParameters;
import com.lordara.cpv.manager.TrustManagerSpi;
import com.lordara.cpv.util.Debug;
import com.lordara.x509.X509CertImpl;
import com.lordara.x509.extensions.AuthorityKeyIdentifier;
import com.lordara.x509.extensions.SubjectKeyIdentifier;

import java.security.InvalidAlgorithmParameterException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.InitialDirContext;
import javax.naming.ldap.LdapContext;

public class LdapTrustManager extends TrustManagerSpi {

    /**
     * Read on every lookup, so URLs added to the parameters after construction are searched too.
     */
    LdapTrustManagerParameters params;

    public LdapTrustManager(TrustManagerParameters param) throws InvalidAlgorithmParameterException {
        super(param);
        if (!(param instanceof LdapTrustManagerParameters))
            throw new InvalidAlgorithmParameterException("Parameters must be LdapTrustManagerParameters.");
        params = (LdapTrustManagerParameters) param;
    }

    /* (non-Javadoc)
     * @see com.lordara.cpv.manager.TrustManagerSpi#engineGetTurstedCertificate()
     */
    protected List engineGetTurstedCertificate() {
        // Returns the parameters' live list, the same one addServerUrl appends to.
        return params.getTrustCertList();
    }

    /* (non-Javadoc)
     * @see com.lordara.cpv.manager.TrustManagerSpi#engineFindIssuerCert(java.security.cert.X509Certificate)
     */
    protected X509Certificate engineFindIssuerCert(X509Certificate cert) {
        X509Certificate issuerCert = null;
        String url;
        // Servers are tried in insertion order and the first non-null issuer wins; if every server
        // returns null, or none is configured, so does this method.
        Iterator itr = params.elements();
        while (itr.hasNext()) {
            url = (String) itr.next();
            issuerCert = getIssuerCert(url, cert);
            if (issuerCert != null) {
                return issuerCert;
            }
        }
        return null;
    }

    protected X509Certificate engineFindIssuerCert(X509CRL crl) {
        X509Certificate issuerCert = null;
        String url;
        Iterator itr = params.elements();
        while (itr.hasNext()) {
            url = (String) itr.next();
            issuerCert = getIssuerCert(url, crl);
            if (issuerCert != null) {
                return issuerCert;
            }
        }
        return null;
    }

    private X509Certificate getIssuerCert(String serverUrl, X509Certificate cert) {

        InitialDirContext ctx = null;
        LdapContext ldapCtx = null;
        // The issuer DN is parsed once and used twice: to build the entry name for the lookup and
        // as the subject DN that fallback candidates must match.
        Name issuerDN = new Name(cert.getIssuerDN().getName());

        try {
            ctx = new InitialDirContext();
            // The entry is addressed as the server URL, a slash, then the DN string from
            // Name.toString(true); the cast expects the provider to return an LdapContext.
            ldapCtx = (LdapContext) ctx.lookup(serverUrl + "/" + issuerDN.toString(true));

            Attributes attrs = ldapCtx.getAttributes("");

            ArrayList mayIssuerCerts = new ArrayList();
            Attribute attr;

            NamingEnumeration attrEnum = attrs.getAll();
            while (attrEnum.hasMoreElements()) {
                attr = (Attribute) attrEnum.next();
                // Only cACertificate and userCertificate attributes, with or without the ;binary
                // option, are considered; all others are skipped.
                if ((!(attr.getID().equals("cACertificate") || attr.getID().equals("cACertificate;binary"))) &&
                    (!(attr.getID().equals("userCertificate") || attr.getID().equals("userCertificate;binary")))) {
                    continue;
                }
                for (int i = 0; i < attr.size(); i++) {
                    // Each value is taken as DER bytes; a value that is not a byte array or fails
                    // to parse throws to the outer catch and ends this server's search with null.
                    X509Certificate issuerCert = new X509CertImpl((byte[]) attr.get(i));

                    //subject key identifier
                    byte[] subjectKid = issuerCert.getExtensionValue("2.5.29.14");
                    //authority key identifier
                    byte[] authorityKid = cert.getExtensionValue("2.5.29.35");

                    // A key identifier match returns at once; if either identifier is absent or
                    // they differ, the certificate is kept as a candidate, but if either fails to
                    // parse it is dropped.
                    if (authorityKid != null && subjectKid != null) {
                        try {
                            SubjectKeyIdentifier ski = new SubjectKeyIdentifier(subjectKid);
                            AuthorityKeyIdentifier aki = new AuthorityKeyIdentifier(authorityKid);
                            if (Arrays.equals(ski.getKID(), aki.getKID())) {
                                return issuerCert;
                            }
                        } catch (Exception e) {
                            continue;
                        }
                    }
                    if (issuerCert != null) {
                        mayIssuerCerts.add(issuerCert);
                    }
                }
            }
            // Candidates are checked in the order read, and the first whose subject DN equals the
            // issuer DN by Name.equals is returned.
            if (mayIssuerCerts.size() > 0) {
                Iterator itr = mayIssuerCerts.listIterator();
                Name subjectDN;
                X509Certificate issuerCert;
                while (itr.hasNext()) {
                    issuerCert = (X509Certificate) itr.next();
                    subjectDN = new Name(issuerCert.getSubjectDN().getName());
                    if (subjectDN.equals(issuerDN)) {
                        return issuerCert;
                    }
                }
            }
        } catch (Exception e) {
            Debug.handleException(e);
        } finally {
            // Both contexts are closed and close errors swallowed, so cleanup cannot replace the
            // result or the logged error.
            if (ctx != null) {
                try {
                    ctx.close();
                } catch (Exception e) {
                }
            }
            if (ldapCtx != null) {
                try {
                    ldapCtx.close();
                } catch (Exception e) {
                }
            }
        }
        return null;
    }

    /**
     * Same search as the certificate form, with the CRL's issuer DN and authority key identifier
     * in place of the certificate's.
     */
    private X509Certificate getIssuerCert(String serverUrl, X509CRL crl) {

        InitialDirContext ctx = null;
        LdapContext ldapCtx = null;
        Name issuerDN = new Name(crl.getIssuerDN().getName());

        try {
            ctx = new InitialDirContext();
            ldapCtx = (LdapContext) ctx.lookup(serverUrl + "/" + issuerDN.toString(true));

            Attributes attrs = ldapCtx.getAttributes("");

            ArrayList mayIssuerCerts = new ArrayList();
            Attribute attr;

            NamingEnumeration attrEnum = attrs.getAll();
            while (attrEnum.hasMoreElements()) {
                attr = (Attribute) attrEnum.next();
                if ((!(attr.getID().equals("cACertificate") || attr.getID().equals("cACertificate;binary"))) &&
                    (!(attr.getID().equals("userCertificate") || attr.getID().equals("userCertificate;binary")))) {
                    continue;
                }
                for (int i = 0; i < attr.size(); i++) {
                    X509Certificate issuerCert = new X509CertImpl((byte[]) attr.get(i));

                    //subject key identifier
                    byte[] subjectKid = issuerCert.getExtensionValue("2.5.29.14");
                    //authority key identifier
                    byte[] authorityKid = crl.getExtensionValue("2.5.29.35");

                    if (authorityKid != null && subjectKid != null) {
                        try {
                            SubjectKeyIdentifier ski = new SubjectKeyIdentifier(subjectKid);
                            AuthorityKeyIdentifier aki = new AuthorityKeyIdentifier(authorityKid);
                            if (Arrays.equals(ski.getKID(), aki.getKID())) {
                                return issuerCert;
                            }
                        } catch (Exception e) {
                            continue;
                        }
                    }
                    if (issuerCert != null) {
                        mayIssuerCerts.add(issuerCert);
                    }
                }
            }
            if (mayIssuerCerts.size() > 0) {
                Iterator itr = mayIssuerCerts.listIterator();
                Name subjectDN;
                X509Certificate issuerCert;
                while (itr.hasNext()) {
                    issuerCert = (X509Certificate) itr.next();
                    subjectDN = new Name(issuerCert.getSubjectDN().getName());
                    if (subjectDN.equals(issuerDN)) {
                        return issuerCert;
                    }
                }
            }
        } catch (Exception e) {
            Debug.handleException(e);
        } finally {
            if (ctx != null) {
                try {
                    ctx.close();
                } catch (Exception e) {
                }
            }
            if (ldapCtx != null) {
                try {
                    ldapCtx.close();
                } catch (Exception e) {
                }
            }
        }
        return null;
    }
}
