/*
 * Holds an attribute as an object identifier with an array of values and maps it to and from a
 * SEQUENCE of that identifier and a SET of the values, keeping the values in array order both
 * ways.
 */
package com.lordara.license.crypto.asn1;

public class Attribute implements ASN1Structure {

private ObjectID attributeType;
private ASN1[] attributeValue;

/*
Attribute ::= SEQUENCE {
	type	OBJECT IDENTIFIER,
	values	SET OF AttributeValue
}

AttributeValue ::= ANY
*/

public Attribute() {
}

public Attribute(ASN1 asn1) throws ASN1Exception {
	decode(asn1);
}

public Attribute(ObjectID type, ASN1[] value) {
	attributeType = type;
	attributeValue = value;
}

public void decode(ASN1 asn1) throws ASN1Exception {
	attributeType = (ObjectID)asn1.getComponentAt(0);
	SET set = (SET)asn1.getComponentAt(1);
	// Components after index 1 are ignored; a first component that is not an ObjectID or a second
	// that is not a SET throws ClassCastException rather than ASN1Exception.
	attributeValue = new ASN1[set.countComponents()];
	for (int i=0; i<set.countComponents(); i++) {
		attributeValue[i] = set.getComponentAt(i);
	}
}

public boolean equals(Object obj) {
	if (!(obj instanceof Attribute))
		return false;

	Attribute attribute = (Attribute)obj;
	if (!attributeType.equals(attribute.attributeType))
		return false;
	// Values are compared pairwise by position, so the same values in another order compare
	// unequal.
	if (attributeValue.length != attribute.attributeValue.length)
		return false;
	for (int i=0; i<attributeValue.length; i++)
		if (!attributeValue[i].equals(attribute.attributeValue[i]))
			return false;

	return true;
}

public ObjectID getType() {
	return attributeType;
}

public ASN1[] getValue() {
	return attributeValue;
}

public ASN1 toASN1() {

    // With the no-argument constructor both fields stay null, so this throws NullPointerException
    // until decode has run.
    SEQUENCE attribute = new SEQUENCE();
    attribute.addComponent(attributeType);
    SET values = new SET();
    for (int i=0; i<attributeValue.length; i++)
        values.addComponent(attributeValue[i]);
    attribute.addComponent(values);
 
    return attribute;
}

public String toString() {
	StringBuffer sb = new StringBuffer();
	sb.append(attributeType.getName() + " = ");
	try {
		for (int i=0; i<attributeValue.length; i++)
			sb.append(new ASN1Info(attributeValue[i]).toString());
	}
	catch (ASN1Exception e) {
		throw new RuntimeException(e.toString());
	}
	
	return sb.toString();
}

}
