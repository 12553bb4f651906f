/*
 * Demonstrates CertificateInfo by reading a certificate file into an X509CertImpl and printing the
 * serial and DN strings it derives. The file path comes from the first argument, or a fixed
 * default when none is given. It then calls getOptionalSubjectDN and getOptionalIssuerDN twice
 * each, with the two boolean flags swapped between the calls, and prints each result.
 */
package com.lordara.example.inibase;

import com.lordara.inibase.helper.CertificateInfo;
import com.lordara.x509.X509CertImpl;

import java.io.File;
import java.io.FileInputStream;
import java.security.cert.X509Certificate;

public class ExampleCertificateInfo_v104 {

    /**
     * X509 Certificate 파일을 읽어, X509Certificate 객체로 반환
     */
    private static X509Certificate loadX509CertificateFile(File certFile) throws Exception {
        // The stream is closed in finally even when parsing throws; a failure to close is printed,
        // not thrown.
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(certFile);
            // Returned directly as an X509Certificate, so X509CertImpl must be a subclass of it.
            X509CertImpl readCert = new X509CertImpl(fis);
            return readCert;

        } finally {
            try {
                if (fis != null)
                    fis.close();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void main(String[] args) throws Exception {

        System.out.println("* INIBase v1.0.4");
        System.out.println("* com.lordara.inibase.helper.CertificateInfo");

        // X509Certificate 파일을 읽어 객체로 생성한다.
        X509Certificate cert = loadX509CertificateFile(new File(args.length > 0 ? args[0] : "C:/signCert.der"));

        // com.lordara.inibase.helper.CertificateInfo 클래스 객체 생성
        CertificateInfo certInfo = new CertificateInfo(cert);

        // CertificateInfo 내부 메서드를 파라미터 값에 따라 호출한다.
        // * [짝수 시리얼 번호] 값 추출 메서드
        String evenNumberHex = certInfo.getSerialEvenNumberHex();
        System.out.println("- CertificateInfo.getSerialEvenNumberHex() -> " + evenNumberHex);
        // * [SubjectDN] 값 추출 메서드
        String upperCaseSubjectDN = certInfo.getOptionalSubjectDN(true, false);
        String lowerCaseSubjectDN = certInfo.getOptionalSubjectDN(false, true);
        System.out.println("- CertificateInfo.getUpperCaseSubjectDN(true, false) -> " + upperCaseSubjectDN);
        System.out.println("- CertificateInfo.getLowerCaseSubjectDN(false, true) -> " + lowerCaseSubjectDN);
        // * [IssuerDN] 값 추출 메서드
        String upperCaseIssuerDN = certInfo.getOptionalIssuerDN(true, false);
        String lowerCaseIssuerDN = certInfo.getOptionalIssuerDN(false, true);
        System.out.println("- CertificateInfo.getUpperCaseIssuerDN(true, false) -> " + upperCaseIssuerDN);
        System.out.println("- CertificateInfo.getLowerCaseIssuerDN(false, true) -> " + lowerCaseIssuerDN);
    }
}
