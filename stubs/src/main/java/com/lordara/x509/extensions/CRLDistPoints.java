/* Replacement for the maker's X.509 library (com.lordara.x509.extensions), which can't be had: only the members this project calls, backed by the JDK and BouncyCastle. */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.Extension;

import java.util.Enumeration;
import java.util.Vector;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;

/** cRLDistributionPoints (2.5.29.31). */
public class CRLDistPoints extends Extension {

	private final Vector<DistPoint> points = new Vector<>();

	public CRLDistPoints() {
		setExtensionID("2.5.29.31");
	}

	/**
	 * @param value the bytes of getExtensionValue(), still wrapped in an OCTET STRING
	 * @throws ASN1Exception also when value is null (callers fall back to the issuer name then)
	 */
	public CRLDistPoints(byte[] value) throws ASN1Exception {
		this();
		extVal = ExtUtil.unwrap(value);
		try {
			for (DistributionPoint dp : ExtUtil.parse(extVal, CRLDistPoint::getInstance).getDistributionPoints()) {
				points.add(new DistPoint(dp.getDistributionPoint(), dp.getReasons(), dp.getCRLIssuer()));
			}
		} catch (IllegalArgumentException e) {
			throw new ASN1Exception("bad distribution point: " + e);
		}
	}

	public void add(DistPoint dp) {
		points.add(dp);
	}

	/** Enumeration of DistPoint. */
	public Enumeration elements() {
		return points.elements();
	}

	public String toString() {
		return "CRLDistPoints: " + points;
	}
}
