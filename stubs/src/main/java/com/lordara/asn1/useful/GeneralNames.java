/* Replacement for the maker's ASN.1 library (com.lordara.asn1.useful), which can't be had: only the members this project calls, backed by BouncyCastle. */
package com.lordara.asn1.useful;

import java.util.Enumeration;
import java.util.Vector;

/** A list of GeneralName; contains() uses GeneralName.equals, so a Name is found as a directoryName. */
public class GeneralNames {

	private final Vector<GeneralName> names = new Vector<>();

	public void add(GeneralName n) {
		names.addElement(n);
	}

	public void clear() {
		names.clear();
	}

	public int size() {
		return names.size();
	}

	public GeneralName elementAt(int i) {
		return names.elementAt(i);
	}

	/** Enumeration of GeneralName. */
	public Enumeration elements() {
		return names.elements();
	}

	public boolean contains(Object o) {
		for (GeneralName n : names) {
			if (n.equals(o)) {
				return true;
			}
		}
		return false;
	}
}
