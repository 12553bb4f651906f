/*
 * Checks through LicenseChecker that the stored certificate text grants this host, turning a false
 * result into NOT_GRATED_HOST and socket or IO failures into UNKNOWN_ERROR. Messages go to ps,
 * which starts as System.out and can be replaced with setOut.
 */
package com.lordara.license.v10;

import com.lordara.license.LicenseException;
import com.lordara.license.LicenseVerifier;
import com.lordara.license.LocalSystem;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.SocketException;

class LicenseVerifier_v10 implements LicenseVerifier {

  PrintStream ps        = null;
  String      certData  = null;

  public LicenseVerifier_v10(String certData) {
    this.certData = certData;
    setOut(System.out);
  }

  static boolean isKeepOffEnv = false;
  static {
    // Runs once at class load. isKeepOffEnv becomes true only on Linux with
    // LocalSystem.getJavaVersion() at 1.3 or lower, and then doVerify prints an /etc/hosts hint
    // before throwing.
    String osname = System.getProperty("os.name").toLowerCase();
    if (osname != null && osname.indexOf("linux") != -1) {
      if (LocalSystem.getJavaVersion() <= 1.3) {
        isKeepOffEnv = true;
      }
    }
  }

  /**
   * 라이선스 정보 체크
   */
  public void doVerify() throws LicenseException {
    LicenseChecker lc = new LicenseChecker();
    try {
      if (!lc.checkSystemLicenseB64(certData)) {
        if (isKeepOffEnv) {
          ps
              .println("Linux OS 환경의 JDK1.4 이하의 시스템에서는 /etc/hosts 의 파일을 변경(실아이피:시스템도메인명)해야 합니다.");
        }
        throw new LicenseException(LicenseException.NOT_GRATED_HOST);
      }

    } catch (SocketException se) {
      throw new LicenseException(LicenseException.UNKNOWN_ERROR,
          "네트워크 어드레스 획득 오류 : " + se.toString());
    } catch (IOException e) {
      throw new LicenseException(LicenseException.UNKNOWN_ERROR, "IO 오류 : "
          + e.toString());
    }
  }

  /**
   * 메시지를 출력할 스트림을 설정한다.
   */
  public void setOut(OutputStream out) {
    // A PrintStream is reused as given; any other stream is wrapped.
    if (out instanceof PrintStream) {
      this.ps = (PrintStream) out;
    } else {
      this.ps = new PrintStream(out);
    }
  }
}
