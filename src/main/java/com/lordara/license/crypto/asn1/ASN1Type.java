/*
 * Describes an ASN.1 tag by number, class and display name, and maps tags to the classes that
 * implement them. The static initializer registers one implementation class per supported type in
 * a shared ASN1Register, always under the ASN1 base class as key. The package-level create methods
 * look that class up, make a new non-singleton instance and optionally set its value. All
 * context-specific tags share one registration and get their own tag number copied in afterwards.
 */
package com.lordara.license.crypto.asn1;

public class ASN1Type implements Cloneable, ASN1Constant {
	private static Class asn1ConSpec;

	private static Class asn1Set;

	private static Class asn1Sequence;

	private static Class asn1GenTime;

	private static Class asn1UTCTime;

	private static Class asn1OctetStr;

	private static Class asn1Null;

	private static Class asn1Integer;

	private static Class asn1OID;

	private static Class asn1Boolean;

	private static Class asn1BitStr;

	private static Class asn1Object;

	public static final ASN1Type Unknown = new ASN1Type(0, "UNKNOWN",
			0);

	public static final ASN1Type Boolean = new ASN1Type(1, "BOOLEAN",
			0);

	public static final ASN1Type Integer = new ASN1Type(2, "INTEGER",
			0);

	public static final ASN1Type BitString = new ASN1Type(3,
			"BIT STRING", 0);

	public static final ASN1Type OctetString = new ASN1Type(4,
			"OCTET STRING", 0);

	public static final ASN1Type Null = new ASN1Type(5, "NULL", 0);

	public static final ASN1Type OID = new ASN1Type(6,
			"OBJECT IDENTIFIER", 0);

	public static final ASN1Type Enumerated = new ASN1Type(10,
			"ENUMERATED", 0);

	public static final ASN1Type Sequence = new ASN1Type(16, "SEQUENCE",
			0);

	public static final ASN1Type Set = new ASN1Type(17, "SET", 0);

	public static final ASN1Type UTF8String = new ASN1Type(12,
			"UTF8String", 0);

	public static final ASN1Type NumericString = new ASN1Type(18,
			"NumericString", 0);

	public static final ASN1Type PrintableString = new ASN1Type(
			19, "PrintableString", 0);

	public static final ASN1Type T61String = new ASN1Type(20,
			"T61String", 0);

	public static final ASN1Type IA5String = new ASN1Type(22, "IA5String",
			0);

	public static final ASN1Type UTCTime = new ASN1Type(23, "UTCTime",
			0);

	public static final ASN1Type GeneralizedTime = new ASN1Type(24,
			"GeneralizedTime", 0);

	public static final ASN1Type VisibleString = new ASN1Type(26,
			"VisibleString", 0);

	public static final ASN1Type GeneralString = new ASN1Type(27,
			"GeneralString", 0);

	public static final ASN1Type UniString = new ASN1Type(30,
			"UNIString", 0);

	public static final ASN1Type ConSpec = new ASN1Type(128, "CONTEXT-SPECIFIC",
			128);

	/**
	 * Registry key for every context-specific type; it is never exposed, and create maps any tag
	 * class 128 onto it.
	 */
	private static final ASN1Type NewAsn1Type = new ASN1Type(0,
			"CONTEXT-SPECIFIC", 128);

	/**
	 * The ASN1 base class is the interface key for every registration and lookup in ASN1Registry.
	 */
	private static final Class Asn1Cls = (null != asn1Object) ? asn1Object
			: (asn1Object = getCls("com.lordara.license.crypto.asn1.ASN1"));

	private static final ASN1Register ASN1Registry = new ASN1Register();

	protected int TagNo;

	protected int TagClass;

	protected String TypeName;

	static {
		// Static initializers run in textual order, so this must stay below Asn1Cls and
		// ASN1Registry; if moved above them, register would use a null registry.
		init();
	}

	/**
	 * Types without an entry here, such as UTF8String or Enumerated, make create throw
	 * InstantiationException. Registering the same type again replaces its class.
	 */
	public static void init() {
		register(BitString,
				(null != asn1BitStr) ? asn1BitStr : (asn1BitStr = getCls(
                        "com.lordara.license.crypto.asn1.BitString")));
		register(Boolean,
				(null != asn1Boolean) ? asn1Boolean : (asn1Boolean = getCls(
                        "com.lordara.license.crypto.asn1.BOOLEAN")));
		register(OID, (null != asn1OID) ? asn1OID : (asn1OID = getCls(
                "com.lordara.license.crypto.asn1.ObjectID")));
		register(Integer,
				(null != asn1Integer) ? asn1Integer : (asn1Integer = getCls(
                        "com.lordara.license.crypto.asn1.INTEGER")));
		register(Null, (null != asn1Null) ? asn1Null : (asn1Null = getCls(
                "com.lordara.license.crypto.asn1.NULL")));
		register(OctetString,
				(null != asn1OctetStr) ? asn1OctetStr : (asn1OctetStr = getCls(
                        "com.lordara.license.crypto.asn1.OctetString")));
		register(UTCTime,
				(null != asn1UTCTime) ? asn1UTCTime : (asn1UTCTime = getCls(
                        "com.lordara.license.crypto.asn1.UTCTime")));
		register(GeneralizedTime,
				(null != asn1GenTime) ? asn1GenTime : (asn1GenTime = getCls(
                        "com.lordara.license.crypto.asn1.GeneralizedTime")));
		register(Sequence,
				(null != asn1Sequence) ? asn1Sequence : (asn1Sequence = getCls(
                        "com.lordara.license.crypto.asn1.SEQUENCE")));
		register(Set, (null != asn1Set) ? asn1Set : (asn1Set = getCls(
				"com.lordara.license.crypto.asn1.SET")));
		register(NewAsn1Type,
				(null != asn1ConSpec) ? asn1ConSpec : (asn1ConSpec = getCls(
                        "com.lordara.license.crypto.asn1.ConSpec")));
	}

	public ASN1Type(int tagNum, String typeName, int tagClass) {
		TagNo = tagNum;
		TypeName = typeName;
		TagClass = tagClass;
	}

	/**
	 * Builds a new instance from the three fields rather than calling Object.clone.
	 */
	public Object clone() {
		ASN1Type type = new ASN1Type(TagNo, TypeName, TagClass);
		return type;
	}

	static ASN1 create(ASN1Type type) throws InstantiationException {
		// A null type is treated as NULL.
		if (type == null) {
			type = Null;
		}
		ASN1 asn1;
		// Example: a type with class 128 and tag 3 yields the ConSpec implementation with its TYPE
		// tag number set to 3.
		if (type.TagClass == 128) {
			// 문맥 특정 클래스는 ConSpec 구현으로 생성한 뒤 태그 번호만 옮긴다
			asn1 = (ASN1) ASN1Registry.create(Asn1Cls, NewAsn1Type, false);
			if (asn1 == null)
				throw new InstantiationException("asn1 is null");
			asn1.TYPE.TagNo = type.TagNo;
		} else {
			// The registry returns null when instantiation fails after printing the stack trace,
			// which the two-argument create rejects.
			asn1 = (ASN1) ASN1Registry.create(Asn1Cls, type, false);
		}
		return asn1;
	}

	static ASN1 create(ASN1Type type, Object value)
			throws InstantiationException {
		ASN1 asn1 = create(type);
		if (asn1 == null)
			throw new InstantiationException();
		asn1.setValue(value);
		return asn1;
	}

	/**
	 * The name is ignored, so any two types with equal tag number and class are equal.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof ASN1Type))
			return false;
		ASN1Type asn = (ASN1Type) obj;
		if (TagNo == asn.TagNo && TagClass == asn.TagClass)
			return true;
		return false;
	}

	/**
	 * Turns a missing implementation class into an error, which makes class initialization of
	 * ASN1Type fail.
	 */
	private static Class getCls(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	public String getName() {
		return TypeName;
	}

	public int getTagClass() {
		return TagClass;
	}

	public int getTagNumber() {
		return TagNo;
	}

	/**
	 * Uses the same fields as equals. Example: ConSpec gives 128 | (128 << 24); the shift
	 * overflows to Integer.MIN_VALUE, so the hash is -2147483520.
	 */
	public int hashCode() {
		return TagNo | (TagClass << 24);
	}

	static void register(ASN1Type type, Class cls) {
		ASN1Registry.register(Asn1Cls, type, cls);
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("ASN.1 ");
		// Any class value other than 64, 128 or 192, including 0 used by the universal constants,
		// prints as UNIVERSAL.
		if (TagClass == 64)
			sb.append("APPLICATION");
		else if (TagClass == 128)
			sb.append("CONTEXT-SPECIFIC");
		else if (TagClass == 192)
			sb.append("PRIVATE");
		else
			sb.append("UNIVERSAL");
		sb.append(" 클래스 [타입명 = " + TypeName + " | 태그 번호 = " + TagNo + "]");
		return sb.toString();
	}
}
