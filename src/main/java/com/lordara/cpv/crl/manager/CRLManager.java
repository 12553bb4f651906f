package com.lordara.cpv.crl.manager;

import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.useful.Name;
import com.lordara.cpv.crl.CRLDPEntry;

import java.math.BigInteger;
import java.security.cert.X509CRL;

/**
 * CRL store(CRLStoreManager)를 통해 CRL을 가져온다.
 *
 */
public class CRLManager {

    /**
     * CRL store 설정 파일 경로
     */
    private static String storeManagerConfigPath = null;

    /**
     * CRL store 설정 파일 경로를 지정한다. (CRL store 는 처음 지정된 설정으로 한 번만 생성된다.)
     *
     * @param path
     */
    public static void setStoreManagerConfigPath(String path) {
        storeManagerConfigPath = path;
        CRLStoreManager.getInstance(path);
    }

    /**
     * Distribution point 의 CRL을 cache 나 배포 지점에서 가져온다.
     *
     * @param dpEntry
     * @return
     * @throws CRLManagerException
     */
    public static X509CRL getCRL(CRLDPEntry dpEntry) throws CRLManagerException {
        return CRLStoreManager.getInstance(storeManagerConfigPath).loadCRL(dpEntry);
    }

    /**
     * delta CRL이 base CRL에 적용될 수 있는지 확인한다.
     * (발급자가 같고, delta CRL의 BaseCRLNumber 가 base CRL의 CRLNumber 보다 크지 않아야 한다.)
     *
     * @param baseCRL
     * @param deltaCRL
     * @return
     * @throws CRLManagerException
     */
    public static boolean checkCRLMatch(X509CRL baseCRL, X509CRL deltaCRL) throws CRLManagerException {
        if (baseCRL == null || deltaCRL == null) {
            return false;
        }
        // delta CRL indicator
        byte[] baseNumberData = deltaCRL.getExtensionValue("2.5.29.27");
        // CRL number
        byte[] crlNumberData = baseCRL.getExtensionValue("2.5.29.20");
        if (baseNumberData == null || crlNumberData == null) {
            return false;
        }
        if (!new Name(baseCRL.getIssuerDN().getName()).equals(new Name(deltaCRL.getIssuerDN().getName()))) {
            return false;
        }
        try {
            BigInteger baseNumber = new DERDecoder(new DERDecoder(baseNumberData).decodeOctetString()).decodeInteger();
            BigInteger crlNumber = new DERDecoder(new DERDecoder(crlNumberData).decodeOctetString()).decodeInteger();
            return baseNumber.compareTo(crlNumber) <= 0;
        } catch (Exception e) {
            throw new CRLManagerException(e);
        }
    }
}
