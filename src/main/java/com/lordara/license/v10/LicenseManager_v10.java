/*
 * Stores the certificate text given to the constructor and hands it to a new LicenseVerifier_v10
 * on each createVerifier call; the product argument is not used.
 */
package com.lordara.license.v10;

import com.lordara.license.LicenseException;
import com.lordara.license.LicenseManager;
import com.lordara.license.LicenseVerifier;

public class LicenseManager_v10 extends LicenseManager {

  String  certData     = null;

  public LicenseManager_v10(String certData) {
    super();
    this.certData = certData;
  }

  protected LicenseVerifier createVerifier(String product)
      throws LicenseException {
    return new LicenseVerifier_v10(certData);
  }
}
