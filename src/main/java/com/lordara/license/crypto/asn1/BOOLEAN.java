/*
 * Represents an ASN.1 BOOLEAN whose content is one byte: decode accepts only length 1 and treats
 * any nonzero byte as true, and encode writes 0xFF for true and 0x00 for false.
 */
package com.lordara.license.crypto.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BOOLEAN extends ASN1 {

private boolean booleanValue;

/*
Boolean ::= 00 | FF
*/

protected BOOLEAN() {
	booleanValue = false;
	TYPE = ASN1Type.Boolean;
}

public BOOLEAN(boolean value) {
	this();
	booleanValue = value;
}

protected void decode(InputStream is, int length) throws IOException, ASN1Exception {
	if (length != 1)
		throw new ASN1Exception("Boolean의 길이가 1이 아님. 현재 길이 = " + length);

	booleanValue = (is.read() != 0 ? true : false);
}

protected void encode(OutputStream os) throws IOException {
	os.write(booleanValue ? 0xFF : 0X00);
}

public Object getValue() {
	return new Boolean(booleanValue);
}

/**
 * Requires a Boolean argument; any other type throws ClassCastException.
 */
public void setValue(Object value) {
	booleanValue = ((Boolean)value).booleanValue();
}

public String toString() {
	return super.toString() + booleanValue;
}

}
