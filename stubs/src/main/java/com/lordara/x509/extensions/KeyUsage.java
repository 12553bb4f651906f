/* Replacement for the maker's X.509 library (com.lordara.x509.extensions), which can't be had: only the members this project calls, backed by the JDK and BouncyCastle. */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.Extension;

import org.bouncycastle.asn1.ASN1BitString;

/** keyUsage (2.5.29.15). Bits are read big-endian into 16 bits: bit i has the mask 1 << (15 - i). */
public class KeyUsage extends Extension {

	private final int usage;

	/** @param value the bytes of getExtensionValue(), still wrapped in an OCTET STRING */
	public KeyUsage(byte[] value) throws ASN1Exception {
		setExtensionID("2.5.29.15");
		extVal = ExtUtil.unwrap(value);
		byte[] bits = ExtUtil.parse(extVal, ASN1BitString::getInstance).getBytes();
		int u = 0;
		for (int i = 0; i < 2; i++) {
			u = (u << 8) | (i < bits.length ? bits[i] & 0xff : 0);
		}
		usage = u;
	}

	/** True when every bit of mask is set (1024 keyCertSign, 512 cRLSign). */
	public boolean isProperUsage(int mask) {
		return (usage & mask) == mask;
	}
}
