/*
 * Base for certificate status checkers. A subclass decides whether a certificate is valid, either
 * one passed in or the one stored through engineSetCertificate, which must be called before the
 * no-argument engineIsValid. Subclasses fill the protected fields, and resultInfo is returned as
 * the live map, not a copy.
 */
package com.lordara.cpv.manager;

import java.security.cert.X509Certificate;
import java.util.HashMap;

public abstract class CertStatusManagerSpi {

    protected X509Certificate cert = null;

    protected boolean usable = true;
    protected String errorMessage = null;
    protected boolean inefficacy = false;
    public String clientInfo = null;
    public String req_URI = null;
    public HashMap resultInfo = new HashMap();

    public CertStatusManagerSpi(){}

    /**
     * Ignores the parameters; subclasses check and keep their own typed reference.
     */
    public CertStatusManagerSpi(
        com.lordara.cpv.manager.CertStatusManagerParameters parameters){
    }

    protected abstract boolean engineIsValid(X509Certificate cert)
            throws com.lordara.cpv.exception.UndeterminedCertStatusException;

    protected void engineSetCertificate(X509Certificate cert){
        this.cert = cert;
    }

    protected String getErrorMessage(){
        return this.errorMessage;
    }

    protected abstract boolean engineIsUsable();

    protected abstract boolean engineIsValid()
        throws com.lordara.cpv.exception.UndeterminedCertStatusException;

    protected boolean engineIsInefficacy(){
        return this.inefficacy;
    }

    public HashMap getResultInfo(){
        return this.resultInfo;
    }

}
