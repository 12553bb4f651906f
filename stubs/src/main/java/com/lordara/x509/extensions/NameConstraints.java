/* Replacement for the maker's X.509 library (com.lordara.x509.extensions), which can't be had: only the members this project calls, backed by the JDK and BouncyCastle. */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.Extension;

import org.bouncycastle.asn1.x509.GeneralSubtree;

/** nameConstraints (2.5.29.30). Absent subtree lists read as empty sets. */
public class NameConstraints extends Extension {

	private final GeneralSubTrees permitted;
	private final GeneralSubTrees excluded;

	/** @param value the bytes of getExtensionValue(), still wrapped in an OCTET STRING */
	public NameConstraints(byte[] value) throws ASN1Exception {
		setExtensionID("2.5.29.30");
		extVal = ExtUtil.unwrap(value);
		org.bouncycastle.asn1.x509.NameConstraints nc =
				ExtUtil.parse(extVal, org.bouncycastle.asn1.x509.NameConstraints::getInstance);
		permitted = toTrees(nc.getPermittedSubtrees());
		excluded = toTrees(nc.getExcludedSubtrees());
	}

	private static GeneralSubTrees toTrees(GeneralSubtree[] subtrees) throws ASN1Exception {
		GeneralSubTrees trees = new GeneralSubTrees();
		if (subtrees != null) {
			for (GeneralSubtree st : subtrees) {
				trees.add(ExtUtil.name(st.getBase()));
			}
		}
		return trees;
	}

	public GeneralSubTrees getPermittedSubTrees() {
		return permitted;
	}

	public GeneralSubTrees getExcludedSubTrees() {
		return excluded;
	}
}
