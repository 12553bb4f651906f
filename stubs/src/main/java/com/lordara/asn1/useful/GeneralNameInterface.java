/* Replacement for the maker's ASN.1 library (com.lordara.asn1.useful), which can't be had: only the members this project calls, backed by BouncyCastle. */
package com.lordara.asn1.useful;

/**
 * A value of one GeneralName type. constrains(other) answers: -1 other type, 0 same name,
 * 1 this name lies inside other's subtree, 2 other lies inside this name's subtree, 3 same type but unrelated.
 */
public interface GeneralNameInterface {

	/** The GeneralName CHOICE number (0 otherName, 1 rfc822Name, 2 dNSName, 4 directoryName, 6 URI, 7 iPAddress, 8 registeredID). */
	int getType();

	int constrains(GeneralNameInterface other);
}
