/*
 * Decides whether one X509 certificate is revoked by walking CRLs until every reason of concern is
 * covered or a revocation is found. Each public status query runs processCert once and caches the
 * result in info until reset. CRLs come from caller-supplied userCRLs or else from the
 * certificate's distribution points via CRLManager, optionally paired with a matching delta CRL
 * and checked by CRLVerifier. postGetCRL merges each CRL's covered reasons into reasonMasks and
 * sets statusDetermined; a walk that ends undecided reports CERT_STATUS_UNDETERMINED.
 */
package com.lordara.cpv.crl;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.GeneralName;
import com.lordara.asn1.useful.Name;
import com.lordara.cpv.crl.manager.CRLManager;
import com.lordara.cpv.crl.manager.CRLManagerException;
import com.lordara.cpv.exception.CRLException;
import com.lordara.cpv.manager.TrustManager;
import com.lordara.cpv.util.Debug;
import com.lordara.x509.CRLs;
import com.lordara.x509.extensions.CRLDistPoints;
import com.lordara.x509.extensions.CRLReason;
import com.lordara.x509.extensions.CertificateIssuer;
import com.lordara.x509.extensions.DistPoint;
import com.lordara.x509.extensions.FreshestCRL;
import com.lordara.x509.extensions.IssuingDistPoint;

import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;

/**
 * Checks the revocation status of a certificate against CRLs.
 */
public class CRLChecker {

    /**
     * Certificate under check; replacing it after a query has no effect until reset clears the
     * cached result.
     */
    private X509Certificate cert;
    /**
     * Trust source handed to CRLVerifier; only used when verifyCRL is true.
     */
    private TrustManager cRLIssuerManager;
    /**
     * When non-empty, these CRLs replace distribution-point lookup entirely, and userDeltaCRLs are
     * then the only delta candidates.
     */
    private CRLs userCRLs;
    private CRLs userDeltaCRLs;
    private boolean useDeltaCRL;
    private boolean verifyCRL;
    /**
     * If true, a certificate whose distribution point extension cannot be parsed is looked up
     * under a single distribution point built from its issuer name instead of failing.
     */
    private boolean lookUpCRLWithNoDP;
    private String defaultDirectoryServerUrl;

    /**
     * Result of the last CRL that covered an open reason; each such CRL overwrites it, and it is
     * forced to undetermined if the walk ends without a decision.
     */
    private CertStatusInfo info;
    private boolean processed;
    /**
     * One flag per CRL reason code 0 to 8; true means the reason is already covered by an
     * unrevoked result or is not of concern. All false means every reason must be covered.
     */
    private boolean[] reasonMasks = new boolean[9];
    /**
     * Set by postGetCRL when a revocation is found or every reasonMasks entry is true; ends the
     * CRL loops.
     */
    private boolean statusDetermined;

    public CRLChecker(X509Certificate cert) {
        this(cert, null);
    }

    public CRLChecker(X509Certificate cert, TrustManager cRLIssuerManager) {
        this(cert, cRLIssuerManager, false, false);
    }

    public CRLChecker(X509Certificate cert, TrustManager cRLIssuerManager,
                      boolean verifyCRL, boolean useDeltaCRL) {
        this.cert = cert;
        this.cRLIssuerManager = cRLIssuerManager;
        this.useDeltaCRL = useDeltaCRL;
        this.verifyCRL = verifyCRL;
        // Passed into every CRLDPEntry that processCert builds; set another value before the first
        // status query.
        this.defaultDirectoryServerUrl = "ldap://127.0.0.1";
    }

    /**
     * Runs the check on the first call only; later calls return the cached info until reset.
     */
    public CertStatusInfo getStatusInfo() throws CRLException {

        if (processed == false) {
            processCert();
        }
        return info;
    }

    /**
     * Returns true if the status is neither valid (-1) nor unknown (255).
     * @return
     * @throws CRLException
     */
    public boolean isRevoked() throws CRLException {
        if (processed == false) {
            processCert();
        }
        if (info == null) {
            return false;
        }
        return (info.getStatus() != CertStatusInfo.CERT_STATUS_UNREVOKED && info
                .getStatus() != CertStatusInfo.CERT_STATUS_UNDETERMINED);
    }

    public int getCertStatus() throws CRLException {
        if (processed == false) {
            processCert();
        }
        if (info == null) {
            return CertStatusInfo.CERT_STATUS_UNREVOKED;
        }
        return info.getStatus();
    }

    public Date getRevokeDate() throws CRLException {
        if (processed == false) {
            processCert();
        }

        return info.getRevokeDate();
    }

    public CRLs getUserCRLs() {
        return userCRLs;
    }

    public void setUserCRLs(CRLs userCRLs) {
        this.userCRLs = userCRLs;
    }

    public CRLs getUserDeltaCRLs() {
        return userDeltaCRLs;
    }

    public void setUserDeltaCRLs(CRLs userDeltaCRLs) {
        this.userDeltaCRLs = userDeltaCRLs;
    }

    /**
     * Marks one reason as of concern. The first call sets every flag true (not of concern) and
     * clears only this reason; later calls clear more. Example: calls with 1 then 3 leave flags 1
     * and 3 false, so only those two reasons must be covered. reason outside 0 to 8 throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setConcernedReason(int reason) {
        boolean existTrue = false;
        for (int i = 0; i < reasonMasks.length; i++) {
            if (reasonMasks[i] == true) {
                existTrue = true;
                break;
            }
        }
        if (existTrue == false) {
            for (int i = 0; i < reasonMasks.length; i++) {
                reasonMasks[i] = true;
            }
        }
        reasonMasks[reason] = false;
    }

    /**
     * The array is kept by reference, so postGetCRL's updates show in the caller's array; it needs
     * at least 9 entries for the index loops.
     */
    public void setConcernedReasonMask(boolean[] reasonMask) {
        this.reasonMasks = reasonMask;
    }

    /**
     * Clears results and concern flags so the next query reprocesses; the certificate, CRL lists
     * and options stay.
     */
    public void reset() {
        info = null;
        statusDetermined = false;
        reasonMasks = new boolean[9];
        processed = false;
    }

    private void processCert() throws CRLException {

        if (processed == true && info != null) {
            return;
        }
        // Caller-supplied CRLs take priority; distribution points are then never consulted.
        if (userCRLs != null && userCRLs.size() > 0) {
            processCertBySpecifiedCRL();
            return;
        }

        Name issuerName = new Name(this.cert.getIssuerDN().toString());
        byte[] cdpData = this.cert
                .getExtensionValue("2.5.29.31");
        CRLDistPoints cdp = null;
        try {
            cdp = new CRLDistPoints(cdpData);
        } catch (Exception e) {
            Debug.handleException(e);
            // without a distribution point, fall back to the issuer name
            if (!lookUpCRLWithNoDP) {
                throw new CRLException(e);
            } else {
                cdp = new CRLDistPoints();
                DistPoint tdp = new DistPoint();
                tdp.addDistPointName(issuerName.toString(true));
                cdp.add(tdp);
            }
        }
        Enumeration dps = cdp.elements();

        while (dps.hasMoreElements()) {
            X509CRL ccrl = null;
            X509CRL dcrl = null;
            DistPoint dp = (DistPoint) dps.nextElement();
            CRLDPEntry dpEntry = new CRLDPEntry(dp, issuerName, false,
                    defaultDirectoryServerUrl);
            // Any failure to fetch or verify the base CRL skips this distribution point, since the
            // delta search below needs a base CRL to pair with.
            try {
                ccrl = getCRL(dpEntry);
            } catch (CRLManagerException e) {
                Debug.handleException(e);
                continue;
            } catch (CRLVerifyException e) {
                Debug.handleException(e);
                continue;
            } catch (Exception e) {
                continue;
            }

            if (useDeltaCRL) {
                byte[] cRLFreshestCRLData = ccrl.getExtensionValue("2.5.29.46");
                byte[] certFreshestCRLData = cert.getExtensionValue("2.5.29.46");

                try {
                    if (cRLFreshestCRLData != null) {
                        FreshestCRL cRLFreshestCRL = new FreshestCRL(cRLFreshestCRLData);
                        Enumeration deltaDps = cRLFreshestCRL.elements();
                        while (deltaDps.hasMoreElements()) {
                            DistPoint deltaDp = (DistPoint) deltaDps.nextElement();
                            CRLDPEntry deltaDpEntry = new CRLDPEntry(deltaDp,
                                    issuerName, true,
                                    defaultDirectoryServerUrl);
                            // A fetch or verify failure here lies outside the inner try, so it
                            // ends the whole delta search through the outer catches with no delta
                            // CRL.
                            dcrl = getCRL(deltaDpEntry);
                            try {
                                // checkCRLMatch decides whether this delta belongs to the base
                                // CRL; a mismatch discards it and the next candidate is tried.
                                if (CRLManager.checkCRLMatch(ccrl, dcrl)) {
                                    break;
                                } else {
                                    dcrl = null;
                                }
                            } catch (CRLManagerException cme) {
                                Debug.handleException(cme);
                                dcrl = null;
                            }
                        }
                    }

                    // Only consulted when the CRL's own freshest list produced no matching delta.
                    if (dcrl == null && certFreshestCRLData != null) {
                        FreshestCRL certFreshestCRL = new FreshestCRL(certFreshestCRLData);
                        Enumeration deltaDps = certFreshestCRL.elements();
                        while (deltaDps.hasMoreElements()) {
                            DistPoint deltaDp = (DistPoint) deltaDps.nextElement();
                            CRLDPEntry deltaDpEntry = new CRLDPEntry(deltaDp,
                                    issuerName, true, defaultDirectoryServerUrl);

                            dcrl = getCRL(deltaDpEntry);
                            try {
                                if (CRLManager.checkCRLMatch(ccrl, dcrl)) {
                                    break;
                                } else {
                                    dcrl = null;
                                }
                            } catch (CRLManagerException cme) {
                                Debug.handleException(cme);
                                dcrl = null;
                            }
                        }
                    }

                    // no freshest CRL extension: try the delta CRL at the base distribution point
                    if (dcrl == null && cRLFreshestCRLData == null && certFreshestCRLData == null) {
                        CRLDPEntry deltaDpEntry = new CRLDPEntry(dp, issuerName, true,
                                defaultDirectoryServerUrl);
                        try {
                            dcrl = getCRL(deltaDpEntry);
                        } catch (CRLManagerException cme) {
                            dcrl = null;
                        }

                        // A mismatch clears dcrl here; a CRLManagerException from the check clears
                        // it through the outer catch.
                        if (!CRLManager.checkCRLMatch(ccrl, dcrl)) {
                            dcrl = null;
                        }
                    }
                } catch (ASN1Exception e) {
                    Debug.handleException(e);
                    dcrl = null;
                } catch (CRLManagerException e) {
                    Debug.handleException(e);
                    dcrl = null;
                } catch (CRLVerifyException e) {
                    Debug.handleException(e);
                    dcrl = null;
                }
            }

            // The base CRL is evaluated even without a delta; a determined status ends the loop
            // over distribution points.
            postGetCRL(ccrl, dcrl, dp);
            if (statusDetermined == true) {
                break;
            }

        }

        // Reached undecided when no CRL was usable or the covered reasons never reached every
        // concerned one; an unrevoked partial result is then reported as undetermined.
        if (info == null || statusDetermined == false) {
            if (info == null) {
                info = new CertStatusInfo();
            }
            info.setStatus(CertStatusInfo.CERT_STATUS_UNDETERMINED);
        }
        processed = true;
    }

    /**
     * Same evaluation as processCert but over userCRLs with no distribution point, pairing each
     * base CRL with the first userDeltaCRLs entry that verifies and matches.
     */
    private void processCertBySpecifiedCRL() {

        Enumeration crle = userCRLs.elements();

        while (crle.hasMoreElements()) {

            X509CRL ccrl = (X509CRL) crle.nextElement();

            try {
                verifyCRL(ccrl);
            } catch (CRLVerifyException e) {
                Debug.handleException(e);
                // A CRL that fails verification is skipped; verification runs only when verifyCRL
                // is true.
                continue;
            }
            X509CRL dcrl = null;
            if (useDeltaCRL && userDeltaCRLs != null
                    && userDeltaCRLs.size() > 0) {

                Enumeration dcrle = userDeltaCRLs.elements();
                while (dcrle.hasMoreElements()) {
                    dcrl = (X509CRL) dcrle.nextElement();
                    try {
                        verifyCRL(dcrl);
                        if (CRLManager.checkCRLMatch(ccrl, dcrl)) {
                            break;
                        }
                    } catch (CRLManagerException e) {
                        Debug.handleException(e);
                    } catch (CRLVerifyException e) {
                        Debug.handleException(e);
                    }
                    // Reached after a mismatch or failure, so a non-matching candidate is never
                    // kept as the delta.
                    dcrl = null;
                }
            }
            postGetCRL(ccrl, dcrl, null);
            if (statusDetermined == true) {
                break;
            }
        }

        if (info == null || statusDetermined == false) {
            if (info == null) {
                info = new CertStatusInfo();
            }
            info.setStatus(CertStatusInfo.CERT_STATUS_UNDETERMINED);
        }
        processed = true;

    }

    /**
     * Computes which reasons this CRL covers, evaluates it only if one of them is still open, and
     * merges the covered reasons on an unrevoked result. dp is null on the user-CRL path and is
     * replaced by an empty DistPoint.
     */
    private void postGetCRL(X509CRL ccrl, X509CRL dcrl, DistPoint dp) {

        if (dp == null) {
            dp = new DistPoint();
        }

        IssuingDistPoint idp = null;

        boolean[] tempReasonMasks = new boolean[9];
        byte[] IDPData = ccrl
                .getExtensionValue("2.5.29.28");
        if (IDPData != null) {
            try {
                idp = new IssuingDistPoint(IDPData);
            } catch (ASN1Exception e) {
                Debug.handleException(e);
                return;
            }
        }

        // Covered reasons are those allowed by both the issuing distribution point and dp, or by
        // dp alone when the CRL has no issuing distribution point.
        for (int reason = 0; reason <= 8; reason++) {
            if (idp != null) {
                if (idp.containReason(reason) && dp.isAReason(reason)) {
                    tempReasonMasks[reason] = true;
                }
            } else if (dp.isAReason(reason)) {
                tempReasonMasks[reason] = true;
            }
        }

        boolean existNotCoveredReason = false;
        // Example: with only reason 1 of concern, reasonMasks is false only at 1, so a CRL is
        // evaluated only when it covers reason 1.
        for (int reason = 0; reason <= 8; reason++) {
            if (tempReasonMasks[reason] == true
                    && reasonMasks[reason] == false) {
                existNotCoveredReason = true;
            }
        }
        if (existNotCoveredReason == false) {
            // this CRL covers no reason that is still open
            return;
        } else {
            try {

                info = getCertStatusInfo(cert, ccrl, dcrl);

            } catch (CRLException e) {
                Debug.handleException(e);
                return;
            }

            // Any status other than unrevoked, meaning a revocation reason code, decides the
            // result at once.
            if (info.getStatus() != CertStatusInfo.CERT_STATUS_UNREVOKED) {
                statusDetermined = true;
                return;
            } else {
                // Example: with all reasons of concern, a CRL covering 0 to 8 turns every flag
                // true and decides unrevoked; one covering only 1 and 2 leaves the rest open and
                // the walk continues.
                for (int reason = 0; reason <= 8; reason++) {
                    if (tempReasonMasks[reason] == true) {
                        reasonMasks[reason] = true;
                    }
                }
                boolean coverAllConcernedReason = true;
                for (int reason = 0; reason <= 8; reason++) {
                    if (reasonMasks[reason] == false) {
                        coverAllConcernedReason = false;
                    }
                }
                if (coverAllConcernedReason) {
                    statusDetermined = true;
                    return;
                }
            }
        }

    }

    /**
     * Checks the delta CRL first, as it carries the newer entries, and falls back to the base CRL
     * only while the delta reports unrevoked.
     */
    private CertStatusInfo getCertStatusInfo(X509Certificate cert,
                                             X509CRL ccrl, X509CRL dcrl) throws CRLException {

        Name issuerName = new Name(cert.getIssuerDN().toString());
        CertStatusInfo info = new CertStatusInfo();
        if (this.useDeltaCRL && dcrl != null) {
            setStatusInfo0(info, cert, dcrl);
        }

        if (info.getStatus() == CertStatusInfo.CERT_STATUS_UNREVOKED) {
            setStatusInfo0(info, cert, ccrl);
        }

        // reason 8 (removeFromCRL) means the certificate is valid again
        if (info.getStatus() == 8) {
            info.setStatus(CertStatusInfo.CERT_STATUS_UNREVOKED);
        }

        return info;

    }

    private X509CRL getCRL(CRLDPEntry dpEntry) throws CRLManagerException,
            CRLVerifyException {
        // Fetches through CRLManager, then verifies against the entry's distribution point.
        X509CRL crl = CRLManager.getCRL(dpEntry);
        verifyCRL(crl, dpEntry.getDp());
        return crl;
    }

    /**
     * Skipped for a null CRL or when verifyCRL is false; otherwise verification failures propagate
     * as CRLVerifyException.
     */
    private void verifyCRL(X509CRL crl, DistPoint dp) throws CRLVerifyException {
        if (crl != null) {
            if (verifyCRL == true) {
                CRLVerifier verifier = new CRLVerifier(crl, dp, this.cert,
                        cRLIssuerManager);
                verifier.verify();
            }
        }
    }

    private void verifyCRL(X509CRL crl) throws CRLVerifyException {
        verifyCRL(crl, null);
    }

    /**
     * Looks up the certificate's serial number in crl and, when the entry applies to this
     * certificate's issuer, records its revocation date and takes its reason code as the status.
     * Nothing changes when no entry matches.
     */
    private void setStatusInfo0(CertStatusInfo info, X509Certificate cert,
                                X509CRL crl) throws CRLException {

        Name issuerName = new Name(cert.getIssuerDN().toString());
        Name cRLIssuerName = new Name(crl.getIssuerDN().toString());

        X509CRLEntry entry = crl.getRevokedCertificate(cert.getSerialNumber());
        if (entry != null) {
            if (isSameIssuer(entry, issuerName, cRLIssuerName) == false) {
                return;
            }
            info.setRevokeDate(entry.getRevocationDate());
            try {
                byte[] crData = entry
                        .getExtensionValue("2.5.29.21");
                if (crData != null) {
                    CRLReason cr = new CRLReason(crData);
                    int reason = cr.getCRLReason();
                    info.setStatus(reason);
                } else {
                    // no reason code: unspecified
                    info.setStatus(0);
                }
            } catch (ASN1Exception e) {
                Debug.handleException(e);
                throw new CRLException(e);
            }
        }
    }

    /**
     * Returns true at the first certificate-issuer name equal to certIssuerName; an unparsable
     * extension counts as no match.
     */
    private boolean isSameIssuer(X509CRLEntry entry, Name certIssuerName,
                                 Name cRLIssuerName) {
        if (entry == null || certIssuerName == null) {
            return false;
        }
    	//if there is no certificate issuer extension, and CRL issuer equals the
    	//token issuer, it is true, else it is false.
        byte[] ciData = entry.getExtensionValue("2.5.29.29");
        if (ciData != null) {
            try {
                CertificateIssuer ci = new CertificateIssuer(ciData);
                Enumeration ne = ci.elements();
                GeneralName name;
                while (ne.hasMoreElements()) {
                    name = (GeneralName) ne.nextElement();
                    if (name.equals(certIssuerName)) {
                        return true;
                    }
                }
            } catch (ASN1Exception e) {
                Debug.handleException(e);
                return false;
            }
        } else {
            if (certIssuerName.equals(cRLIssuerName)) {
                return true;
            }
        }
        return false;
    }

    public X509Certificate getCert() {
        return cert;
    }

    public void setCert(X509Certificate cert) {
        this.cert = cert;
    }

    public TrustManager getCRLIssuerManager() {
        return cRLIssuerManager;
    }

    public void setCRLIssuerManager(TrustManager issuerManager) {
        cRLIssuerManager = issuerManager;
    }

    public boolean isUseDeltaCRL() {
        return useDeltaCRL;
    }

    public void setUseDeltaCRL(boolean useDeltaCRL) {
        this.useDeltaCRL = useDeltaCRL;
    }

    public boolean isVerifyCRL() {
        return verifyCRL;
    }

    public void setVerifyCRL(boolean verifyCRL) {
        this.verifyCRL = verifyCRL;
    }

    public boolean isLookUpCRLWithNoDP() {
        return lookUpCRLWithNoDP;
    }

    public void setLookUpCRLWithNoDP(boolean lookUpCRLWithNoDP) {
        this.lookUpCRLWithNoDP = lookUpCRLWithNoDP;
    }

    public String getDefaultDirectoryServerUrl() {
        return defaultDirectoryServerUrl;
    }

    public void setDefaultDirectoryServerUrl(String defaultDirectoryServerUrl) {
        this.defaultDirectoryServerUrl = defaultDirectoryServerUrl;
    }

}
