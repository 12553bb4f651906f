/* Replacement for the maker's X.509 library (com.lordara.x509.extensions), which can't be had: only the members this project calls, backed by the JDK and BouncyCastle. */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.GeneralName;
import com.lordara.asn1.useful.GeneralNameInterface;

import java.util.Vector;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;

/**
 * The permitted or excluded subtrees of name-constraint processing (RFC 5280, 6.1.4 g), kept as
 * the base names. Uses the project's constrains() codes: 0 same, 1 inside the argument's subtree,
 * 2 the argument lies inside this one, 3 unrelated, -1 other type.
 */
public class GeneralSubTrees {

	private final Vector<GeneralName> bases = new Vector<>();

	/**
	 * Permits everything: an all-covering base per constrained name type (empty e-mail, DNS and URI
	 * constraints, the empty DN, and the IPv4 and IPv6 address 0 with mask 0).
	 */
	public static GeneralSubTrees getWidestSubTrees() {
		GeneralSubTrees trees = new GeneralSubTrees();
		org.bouncycastle.asn1.x509.GeneralName[] widest = {
			new org.bouncycastle.asn1.x509.GeneralName(1, new DERIA5String("")),
			new org.bouncycastle.asn1.x509.GeneralName(2, new DERIA5String("")),
			new org.bouncycastle.asn1.x509.GeneralName(new X500Name(new RDN[0])),
			new org.bouncycastle.asn1.x509.GeneralName(6, new DERIA5String("")),
			new org.bouncycastle.asn1.x509.GeneralName(7, new DEROctetString(new byte[8])),
			new org.bouncycastle.asn1.x509.GeneralName(7, new DEROctetString(new byte[32])) };
		try {
			for (org.bouncycastle.asn1.x509.GeneralName gn : widest) {
				trees.add(ExtUtil.name(gn));
			}
		} catch (ASN1Exception e) {
			throw new IllegalStateException(e);
		}
		return trees;
	}

	void add(GeneralName base) {
		bases.add(base);
	}

	public int size() {
		return bases.size();
	}

	/** The base of the i-th subtree. */
	public GeneralName getName(int i) {
		return bases.get(i);
	}

	/**
	 * The new permitted set: per name type, the narrower name of every related pair; types the
	 * argument does not constrain keep this set's names.
	 */
	public GeneralSubTrees intersect(GeneralSubTrees other) {
		GeneralSubTrees result = new GeneralSubTrees();
		for (GeneralName mine : bases) {
			if (!other.hasType(mine.getType())) {
				result.add(mine);
			}
		}
		for (GeneralName theirs : other.bases) {
			GeneralNameInterface t = theirs.getGeneralNameInterface();
			for (GeneralName mine : bases) {
				if (mine.getType() != theirs.getType()) {
					continue;
				}
				int scope = t.constrains(mine.getGeneralNameInterface());
				if (scope == 0 || scope == 1) {
					result.add(theirs);
				} else if (scope == 2) {
					result.add(mine);
				}
			}
		}
		return result;
	}

	private boolean hasType(int type) {
		for (GeneralName gn : bases) {
			if (gn.getType() == type) {
				return true;
			}
		}
		return false;
	}

	/** Adds the argument's subtrees to this (excluded) set. */
	public void union(GeneralSubTrees other) {
		bases.addAll(other.bases);
	}

	/** Debug dump, one base per line. */
	public void toString(StringBuffer buf, int indent) {
		for (GeneralName gn : bases) {
			for (int i = 0; i < indent; i++) {
				buf.append('\t');
			}
			buf.append('[').append(gn.getType()).append("] ").append(gn).append('\n');
		}
	}
}
