/* Replacement for the maker's X.509 library (com.lordara.x509.extensions), which can't be had: only the members this project calls, backed by the JDK and BouncyCastle. */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.Extension;
import com.lordara.asn1.useful.GeneralNames;
import com.lordara.asn1.useful.RDN;

import java.util.Collections;
import java.util.Enumeration;
import org.bouncycastle.asn1.x509.IssuingDistributionPoint;

/** issuingDistributionPoint (2.5.29.28) of a CRL. */
public class IssuingDistPoint extends Extension {

	private final DistPoint point;
	private final IssuingDistributionPoint bc;

	/** @param value the bytes of getExtensionValue(), still wrapped in an OCTET STRING */
	public IssuingDistPoint(byte[] value) throws ASN1Exception {
		setExtensionID("2.5.29.28");
		extVal = ExtUtil.unwrap(value);
		bc = ExtUtil.parse(extVal, IssuingDistributionPoint::getInstance);
		try {
			point = new DistPoint(bc.getDistributionPoint(), bc.getOnlySomeReasons(), null);
		} catch (IllegalArgumentException e) {
			throw new ASN1Exception("bad distribution point: " + e);
		}
	}

	/** True when the reason bit is in onlySomeReasons, or when that field is absent. */
	public boolean containReason(int bit) {
		return point.isAReason(bit);
	}

	public boolean containsFullName() {
		return point.containsFullName();
	}

	public GeneralNames getFullName() {
		return point.getFullName();
	}

	/** Enumeration of the GeneralName of the fullName (empty when absent). */
	public Enumeration elementDistPoint() {
		GeneralNames names = point.getFullName();
		return names == null ? Collections.emptyEnumeration() : names.elements();
	}

	public RDN getRDN() {
		return point.getRDN();
	}

	public boolean isIndirect() {
		return bc.isIndirectCRL();
	}

	public boolean containOnlyUserCert() {
		return bc.onlyContainsUserCerts();
	}

	public boolean containOnlyCACert() {
		return bc.onlyContainsCACerts();
	}

	public boolean containOnlyAttributeCert() {
		return bc.onlyContainsAttributeCerts();
	}
}
