/*
 * Decides whether a license certificate names this host. checkSystemLicenseB64 parses the
 * certificate text into an X509Certificate. checkSystemLicense then takes the URI strings that
 * getSubjectAltNames scans out of the subjectAltName extension, and grants the host when
 * LocalSystem.isLocalHostAddress accepts any of them.
 */
package com.lordara.license.v10;

import com.lordara.core.crypto.CryptoVerification;
import com.lordara.license.LicenseException;
import com.lordara.license.LocalSystem;
import com.lordara.x509.X509CertificateFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.SocketException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Vector;

public class LicenseChecker extends CryptoVerification {

  protected Vector getSubjectAltNames(X509Certificate cert)
      throws IOException, LicenseException {
    // subjectAltName extension
    byte sanVal[] = cert.getExtensionValue("2.5.29.17");
    if (sanVal == null)
      throw new LicenseException(LicenseException.INVALID_LICENSEFILE,
          "License 파일에 IP가 정의되어 있지 않습니다. License 파일을 확인해주세요");
    // The raw extension bytes are scanned without an ASN.1 parser. Each 0x86 byte
    // (uniformResourceIdentifier tag) opens a new entry, the byte after it is skipped as a
    // one-byte length, and later bytes are appended to the open entry. Bytes before the first tag,
    // such as the outer headers, are dropped because bos is still null.
    ByteArrayInputStream bin = new ByteArrayInputStream(sanVal);

    Vector rVec = new Vector();
    ByteArrayOutputStream bos = null;
    int flag;
    while (true) {
      if ((flag = bin.read()) == -1) {
        break;
      }
      // uniformResourceIdentifier tag
      if (flag == 0x86) {
        // 다음 바이트는 길이
        bin.read();
        // Stores the previous entry before a new one starts.
        if (bos != null) {
          rVec.add(new String(bos.toByteArray()));
        }
        bos = new ByteArrayOutputStream();
      } else {
        if (bos != null) {
          bos.write(flag);
        }
      }
    }
    // Flushes the last entry, since no tag follows it; an empty last entry is not added.
    if (bos != null && bos.size() > 0) {
      rVec.add(new String(bos.toByteArray()));
    }
    return rVec;
  }

  /**
   * 라이센스 파일이 호스트에 설치되었는지 체크한다.
   */
  public boolean checkSystemLicense(X509Certificate cert)
      throws SocketException, IOException, LicenseException {
    Vector sanList = getSubjectAltNames(cert);
    String uri;
    // Stops at the first local address; an empty list falls through to false.
    for (int j = 0; j < sanList.size(); j++) {
      uri = (String) sanList.get(j);
      if (LocalSystem.isLocalHostAddress(uri)) {
        return true;
      }
    }
    return false;
  }

  public boolean checkSystemLicenseB64(String certData)
      throws SocketException, IOException, LicenseException {

    X509CertificateFactory certFactory = new X509CertificateFactory();
    X509Certificate cert = null;
    try {
      cert = (X509Certificate) certFactory
          .engineGenerateCertificate(new ByteArrayInputStream(certData
              .getBytes()));
    } catch (CertificateException e1) {
      e1.printStackTrace();
    }
    return checkSystemLicense(cert);
  }
}
