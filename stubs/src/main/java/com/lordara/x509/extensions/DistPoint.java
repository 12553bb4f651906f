/* Replacement for the maker's X.509 library (com.lordara.x509.extensions), which can't be had: only the members this project calls, backed by the JDK and BouncyCastle. */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.GeneralName;
import com.lordara.asn1.useful.GeneralNames;
import com.lordara.asn1.useful.Name;
import com.lordara.asn1.useful.RDN;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.x509.DistributionPointName;

/**
 * A DistributionPoint (also the name and reasons part of an IssuingDistPoint). Reasons are
 * ReasonFlags bit numbers 0..8. The GeneralNames returned are copies the caller may change.
 */
public class DistPoint {

	private GeneralNames fullName;
	private RDN rdn;
	private byte[] reasons;
	private GeneralNames issuer;

	/** No name, all reasons, no cRLIssuer. */
	public DistPoint() {
	}

	DistPoint(DistributionPointName name, ASN1BitString reasons,
			org.bouncycastle.asn1.x509.GeneralNames issuer) throws ASN1Exception {
		if (name != null && name.getType() == DistributionPointName.FULL_NAME) {
			fullName = ExtUtil.names(org.bouncycastle.asn1.x509.GeneralNames.getInstance(name.getName()));
		} else if (name != null) {
			rdn = new RDN(ExtUtil.der(name.getName()));
		}
		this.reasons = reasons == null ? null : reasons.getBytes();
		this.issuer = ExtUtil.names(issuer);
	}

	/** Adds a full name: a URI when the string has a scheme, else a directoryName. */
	public void addDistPointName(String name) {
		GeneralName gn;
		if (name.contains("://")) {
			gn = new GeneralName();
			gn.set(6, name);
		} else {
			gn = new GeneralName(new Name(name));
		}
		if (fullName == null) {
			fullName = new GeneralNames();
		}
		fullName.add(gn);
	}

	public boolean containsFullName() {
		return fullName != null;
	}

	/** The fullName, or null when absent. */
	public GeneralNames getFullName() {
		return ExtUtil.copy(fullName);
	}

	/** nameRelativeToCRLIssuer, or null when absent. */
	public RDN getRDN() {
		return rdn;
	}

	/** cRLIssuer, or null when absent. */
	public GeneralNames getIssuer() {
		return ExtUtil.copy(issuer);
	}

	/** True when the reason bit is set, or when the reasons field is absent. */
	public boolean isAReason(int bit) {
		if (reasons == null) {
			return true;
		}
		return bit >= 0 && bit / 8 < reasons.length && (reasons[bit / 8] & (0x80 >> (bit % 8))) != 0;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder("DistPoint[");
		if (fullName != null) {
			sb.append("fullName=").append(ExtUtil.list(fullName.elements()));
		}
		if (rdn != null) {
			sb.append("nameRelativeToCRLIssuer");
		}
		if (issuer != null) {
			sb.append(" cRLIssuer=").append(ExtUtil.list(issuer.elements()));
		}
		return sb.append(']').toString();
	}
}
