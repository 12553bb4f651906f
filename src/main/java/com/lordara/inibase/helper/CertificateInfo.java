package com.lordara.inibase.helper;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.inibase.misc.DateUtil;
import com.lordara.x509.extensions.CertificatePolicies;
import com.lordara.x509.extensions.PolicyInfo;

import java.io.UnsupportedEncodingException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

/**
 * <p>
 * The CertificateInfo class have methods to obtain the user certificate information from X509Certificate,
 * such as getXXX by X509Certificate and etc.
 * <p>
 * The CertificatePolicyOID.properties file has certificate policy OID and bank code information.
 * <p>
 *
 *
 */
public class CertificateInfo {

    /**
     * the wrapped X509Certificate.
     */
    private X509Certificate x509cert = null;

    /**
     * HashMap retrieves the value as a pair of key value like policy OID and flag value.
     */
    private HashMap oidMap = null;

    /**
     * savings the List of bank code.
     */
    private List bankCodeList = null;

    /**
     * savings the List of bank name.
     */
    private List bankNameList = null;

    /**
     * Prefix of the numbered policy entries cert.policy.oid.1 to cert.policy.oid.N. Each entry is
     * read as an OID, then DIV, then a policy code.
     */
    private static final String OID_PREFIX = "cert.policy.oid.";

    /**
     * Prefix of the numbered bank entries cert.subjectdn.bank.1 to cert.subjectdn.bank.N. Each
     * entry is read as a bank code, then DIV, then a bank name.
     */
    private static final String BANK_PREFIX = "cert.subjectdn.bank.";

    /**
     * Only the first "$" of an entry splits it, so the value part may itself contain "$". An entry
     * without one makes the loader throw StringIndexOutOfBoundsException.
     */
    private static final String DIV = "$";

    /**
     * Properties file that contains ResourceBundle object.
     */
    private static final String resourceBundleFile = "com.lordara.inibase.helper."
            + "CertificatePolicyOID";

    /**
     * Defalt ResourceBundle file is CertificatePolicyOID.properties file.
     */
    private static ResourceBundle bundle = ResourceBundle.getBundle(
            resourceBundleFile, Locale.getDefault());

    /**
     * Instantiates a new CertificateInfo object.
     *
     */
    public CertificateInfo(X509Certificate x509cert) {
        // The certificate is not checked here. With null, every getter that reads it throws
        // NullPointerException.
        this.x509cert = x509cert;
    }

    /**
     * return X509Certificate of this object.
     *
     * @return X509Certificate of this object
     */
    public X509Certificate getX509Certificate() {
        return this.x509cert;
    }

    /**
     * update this object's X509Certificate by submitted value.
     * 
     * @param x509cert
     *            X509Certificate to be changed
     */
    public void setX509Certificate(X509Certificate x509cert) {
        // The policy map and bank lists are kept across this change. They come from the bundle,
        // not from the certificate.
        this.x509cert = x509cert;
    }

    /**
     * process the character string of subject name of user certificate Optionally.
     *
     * if you submit boolean 'true' to the first parameter, you can get the name has upper case.
     *
     * if you submit boolean 'true' to the second parameter, you can get a space
     * after each separating comma.
     *
     * <pre>
     * ex) if subjectDN of user certificate is
     *       &quot;CN=cn-value, OU=ou-value, O=o-value, L=l-value, ST=st-value, C=c-value&quot;
     *
     *     the method return upper case is false and space is true,
     *     result is
     *       &quot;cn=cn-value, ou=ou-value, o=o-value, l=l-value, st=st-value, c=c-value&quot;
     * </pre>
     *
     * @param nameUpperCase
     *            boolean indicated changing a name to upper case.
     * @param sepSpaceAdd
     *            boolean indicated adding a space(' ') after a comma(',').
     *
     * @return  character string of Optionally processed
     */
    public String getOptionalSubjectDN(boolean nameUpperCase,
            boolean sepSpaceAdd) {
        return getOptionalDN(getSubjectDN(), nameUpperCase, sepSpaceAdd);
    }

    /**
     * process the character string of issuer name of user certificate Optionally.
     *
     * if you input boolean 'true' to the first parameter, you can get the name has upper case.
     *
     * if you input boolean 'true' to the second parameter, you can get a space
     * after each separating comma.
     *
     * <pre>
     * ex) if issuer of user certificate is
     *       &quot;CN=cn-value, OU=ou-value, O=o-value, L=l-value, ST=st-value, C=c-value&quot;,
     *
     *     the method return upper case is false and space is true,
     *     result is
     *       &quot;cn=cn-value, ou=ou-value, o=o-value, l=l-value, st=st-value, c=c-value&quot;
     * </pre>
     *
     * @param nameUpperCase
     *            boolean indicated changing a name to upper case
     * @param sepSpaceAdd
     *            boolean indicated adding a space(' ') after a comma(',').
     *
     * @return  character string of Optionally processed
     */
    public String getOptionalIssuerDN(boolean nameUpperCase,
            boolean sepSpaceAdd) {
        return getOptionalDN(getIssuerDN(), nameUpperCase, sepSpaceAdd);
    }

    /**
     * process the character string of submitted DN Optionally.
     *
     * If you input boolean 'true' to the second parameter, you can get the name has upper case.
     *
     * If you input boolean 'true' to the third parameter, you can get a space
     * after each separating comma.
     *
     * <pre>
     * ex) if dn is
     *       "CN=cn-value, OU=ou-value, O=o-value, L=l-value, ST=st-value, C=c-value",
     *
     *     upper case is false and space is true,
     *     result is
     *       "cn=cn-value, ou=ou-value, o=o-value, l=l-value, st=st-value, c=c-value"
     * </pre>
     *
     * @param dn
     *            X.500 DN value of subject or issuer name of certificate
     * @param nameUpperCase
     *            boolean indicated changing a name to upper case
     * @param sepSpaceAdd
     *            boolean indicated adding a space(' ') after a comma(',').
     *
     * @return  character string of Optionally processed
     */
    protected String getOptionalDN(String dn, boolean nameUpperCase,
            boolean sepSpaceAdd) {
        StringBuffer buff = new StringBuffer();

        // StringTokenizer splits on every comma and knows no escaping, so a value holding an
        // escaped comma becomes two tokens. An empty dn gives an empty result.
        StringTokenizer token = new StringTokenizer(dn, ",");

        String nav, name, val;
        int sepIndex;

        while (token.hasMoreElements()) {
            nav = token.nextToken().trim();
            sepIndex = nav.indexOf('=');

            // A token with no '=', or with nothing after it, is printed to standard output and
            // left out of the result.
            if (sepIndex == -1 || sepIndex + 1 >= nav.length()) {
                System.out.println("com.lordara.inibase.helper.CertificateInfo"
                        + " : invalid name \"" + nav + "\"");
            } else {
                name = nav.substring(0, sepIndex);
                // Only the attribute name changes case and the value is copied as it is, so
                // "CN=Abc" with nameUpperCase false gives "cn=Abc".
                val = nav.substring(sepIndex + 1, nav.length());

                if (nameUpperCase) {
                    buff.append(name.toUpperCase());
                } else {
                    buff.append(name.toLowerCase());
                }

                buff.append("=");
                buff.append(val);

                // The separator is added only while more tokens follow, so a valid last token gets
                // no comma after it.
                if (token.hasMoreTokens()) {
                    buff.append(",");
                    if (sepSpaceAdd) {
                        buff.append(" ");
                    }
                }
            }
        }

        return buff.toString();
    }

    /**
     * return the subject DN of this object's X509Certificate.
     * <pre>
     * ex) subject DN
     *  "CN=cn-value, OU=ou-value, O=o-value, L=l-value, ST=st-value, C=c-value"
     * </pre>
     *
     * @return subject DN of this object's X509Certificate
     */
    public String getSubjectDN() {
        // The DN text is whatever the Principal's toString gives. parse() and getBankCode() rely
        // on its "TYPE=value, ..." layout.
        return this.x509cert.getSubjectDN().toString();
    }

    /**
     * return the issuer DN of this object's X509Certificate.
     * <pre>
     * ex) issuer DN
     *   "CN=cn-value, OU=ou-value, O=o-value, L=l-value, ST=st-value, C=c-value"
     * </pre>
     *
     * @return issuer DN of this object's X509Certificate
     */
    public String getIssuerDN() {
        return this.x509cert.getIssuerDN().toString();
    }

    /**
     * return the NotAfter time of this object's X509Certificate.
     *
     * @return NotAfter time of this object's X509Certificate
     */
    public String getNotAfter() {
        return this.x509cert.getNotAfter().toString();
    }

    /**
     * return the NotAfter time of this object's X509Certificate, submitted
     * in pattern format.
     *
     * @param  format  A string descripting pattern format
     *
     * @return NotAfter time of this object's X509Certificate, submitted
     *         in date pattern format
     *
     * @see java.text.SimpleDateFormat
     */
    public String getNotAfter(String format) {
        // The pattern is applied with the default locale and time zone, so the same certificate
        // can print a different day on another host.
        SimpleDateFormat simpledateformat = new SimpleDateFormat(format);
        return simpledateformat.format(this.x509cert.getNotAfter());
    }

    /**
     * return the notBefore time of this object's X509Certificate
     *
     * @return NotBefore time of this object's X509Certificate
     */
    public String getNotBefore() {
        return this.x509cert.getNotBefore().toString();
    }

    /**
     * return the NotBefore time of this object's X509Certificate, submitted
     * in pattern format.
     *
     * @param  format  A string descripting pattern format
     *
     * @return NotBefore time of this object's X509Certificate, submitted
     *         in date pattern format
     *
     * @see java.text.SimpleDateFormat
     */
    public String getNotBefore(String format) {
        SimpleDateFormat simpledateformat = new SimpleDateFormat(format);
        return simpledateformat.format(this.x509cert.getNotBefore());
    }

    /**
     * Return the serial number of this object's X509Certificate as a decimal String.
     *
     * @return the serial number of this object's X509Certificate
     */
    public String getSerialNumber() {
        return this.x509cert.getSerialNumber().toString();
    }

    /**
     * 1. Return the serial number of this object's X509Certificate as a String.
     *
     * 2. If the serial number length of this object's X509Certificate is less than 12,
     * add by "0" length until the length is 12.
     *
     * @return the serial number of this object's X509Certificate
     */
    public String getSerialNumber12() {
        String padChar = "0";

        String serial = getSerialNumber();
        // For serials of 12 or more digits n is zero or negative and the loop does not run, so the
        // serial comes back unchanged. "12345" becomes "000000012345".
        int n = 12 - serial.length();
        for (int i = 0; i < n; i++) {
            serial = padChar + serial;
        }
        return serial;
    }

    /**
     * Return the serial number of this object's X509Certificate as a hex String.
     *
     * @return the serial number of this object's X509Certificate as hex string
     */
    public String getSerialNumberHex() {
        // BigInteger.toString(16) gives lower case digits with no leading zeros, so a serial of 10
        // gives "a" rather than "0a".
        return this.x509cert.getSerialNumber().toString(16);
    }

    /**
     * 1. Return the serial number of this object's X509Certificate as an upper case
     * hex string of even length.
     *
     * 2. If the hex string length is odd, prefix it with "0".
     *
     * @return the serial number of this object's X509Certificate
     */
    public String getSerialEvenNumberHex() {
        String rawHexSerial = getSerialNumberHex().toUpperCase();

        // Padding to an even length keeps whole bytes: "ABC" becomes "0ABC", and "AB" is returned
        // as is.
        if (rawHexSerial.length() % 2 == 0) {
            return rawHexSerial;
        } else {
            return "0" + rawHexSerial;
        }
    }

    /**
     * return the signature Algorithm name of this object's X509Certificate.
     *
     * @return the signature algorithm name in String type of this object's X509Certificate
     */
    public String getSigAlgName() {
        return this.x509cert.getSigAlgName();
    }

    /**
     * return the signature algorithm parameter of this object's X509Certificate;
     * may be null if no parameters are present
     *
     * @return The DER-encoded bytes for the parameters, or null
     */
    public byte[] getSigAlgParams() {
        return this.x509cert.getSigAlgParams();
    }

    /**
     * return the signature Algorithm OID String of this object's X509Certificate.
     *
     * @return the string representation signature algorithm OID of this
     * object's X509Certificate
     */
    public String getSigAlgOID() {
        return this.x509cert.getSigAlgOID();
    }

    /**
     * return the version number from X509Certificate version field.
     *
     * @return the version number from the ASN.1 encoding, 1, 2, or 3
     */
    public int getVersion() {
        return this.x509cert.getVersion();
    }

    /**
     * return the bank code of this object's X509Certificate's user information.
     *
     * @return Bank code value from user information at SubjectDN
     */
    public String getBankCode() {
        String value = null;
        String subjectDN = this.getSubjectDN();

        StringTokenizer token = new StringTokenizer(subjectDN, ",");

        int pos = 0;
        // Tokens are not trimmed, so they keep the space that follows each comma.
        while (token.hasMoreTokens()) {
            value = token.nextToken();

            // The test matches "cn" or "CN" anywhere in the token, not only as the attribute name.
            // The first such token holding a ')' decides the result.
            if (value.indexOf("cn") > -1 || value.indexOf("CN") > -1) {
                pos = value.lastIndexOf(")");

                if (pos > -1) {
                    // The code is up to four characters right after the last ')' of the token, so
                    // "CN=abc(xyz)1234567" gives "1234". Near the token end it can be shorter, and
                    // getBankNameAsCode then rejects it.
                    return value.substring(pos + 1, Math.min(pos + 5, value.length()));
                }
            }
        }

        // Returns an empty string, never null, when no matching token holds a ')'.
        return "";
    }

    /**
     * return the bank name of this object's X509Certificate's user information.
     *
     * @return Bank name value from user information at SubjectDN
     */
    public String getBankName() {
        String bankCode = getBankCode();

        // An empty code returns an empty string, not the "Invalid Code" text of getBankNameAsCode.
        if (bankCode == null || bankCode.length() < 1) {
            return "";
        }

        return getBankNameAsCode(bankCode);
    }

    /**
     * return the Certificate Authority(CA) name of this object's X509Certificate.
     *
     * @return issuer value of O on issuer DN
     */
    public String getCaName() {
        // The CA name is the issuer O value. With no O it is an empty string.
        return getIssuerO();
    }

    /**
     * return the common name (CN) of subject's name of this object's X509Certificate.
     *
     * @return subject value of the common name (CN) on subject DN
     */
    public String getSubjectCN() {
        return parse(getSubjectDN(), "CN");
    }

    /**
     * return the organization Unit (OU) of subject's name of this object's X509Certificate.
     *
     * @return subject value of the ou name on subject DN
     */
    public String getSubjectOU() {
        return parse(getSubjectDN(), "OU");
    }

    /**
     * return the locality (L) of subject's name of this object's X509Certificate.
     *
     * @return subject value of the locality (L) on subject DN
     */
    public String getSubjectL() {
        return parse(getSubjectDN(), "L");
    }

    /**
     * return the organization (O) of subject's name of this object's X509Certificate.
     *
     * @return subject value of the organization (O) on subject DN
     */
    public String getSubjectO() {
        return parse(getSubjectDN(), "O");
    }

    /**
     * return the Country (C) of subject's name of this object's X509Certificate.
     *
     * @return subject value of the country (C) on subject DN
     */
    public String getSubjectC() {
        return parse(getSubjectDN(), "C");
    }

    /**
     * return the State (ST) of subject's name of this object's X509Certificate.
     *
     * @return subject value of the state (ST) on subject DN
     */
    public String getSubjectST() {
        return parse(getSubjectDN(), "ST");
    }

    /**
     * return the E-mail address of subject's name of this object's X509Certificate.
     *
     * @return subject value of the E-mail address on subject DN
     */
    public String getSubjectEmail() {
        String subjectDN = getSubjectDN();

        // "EmailAddress" is tried first, and "mail" is used only when that gives nothing.
        String email = parse(subjectDN, "EmailAddress");

        if (email != null && email.length() > 0) {
            return email;
        }

        return parse(subjectDN, "mail");
    }

    /**
     * return the common name (CN) of issuer's name of this object's X509Certificate.
     *
     * @return issuer value of the common name (CN) on issuer DN
     */
    public String getIssuerCN() {
        return parse(getIssuerDN(), "CN");
    }

    /**
     * return the organization Unit (OU) of issuer's name of this object's X509Certificate.
     *
     * @return issuer value of the organization Unit (OU) on issuer DN
     */
    public String getIssuerOU() {
        return parse(getIssuerDN(), "OU");
    }

    /**
     * return the locality (L) of issuer's name of this object's X509Certificate.
     *
     * @return issuer value of the locality (L) on issuer DN
     */
    public String getIssuerL() {
        return parse(getIssuerDN(), "L");
    }

    /**
     * return the organization (O) of issuer's name of this object's X509Certificate.
     *
     * @return issuer value of o on issuer DN
     */
    public String getIssuerO() {
        return parse(getIssuerDN(), "O");
    }

    /**
     * return the State (ST) of issuer's name of this object's X509Certificate.
     *
     * @return issuer value of the state (ST) on issuer DN
     */
    public String getIssuerST() {
        return parse(getIssuerDN(), "ST");
    }

    /**
     * return the Country (C) of issuer's name of this object's X509Certificate.
     *
     * @return issuer value of the country (C) on issuer DN
     */
    public String getIssuerC() {
        return parse(getIssuerDN(), "C");
    }

    /**
     * return the E-mail address of issuer's name of this object's X509Certificate.
     *
     * @return issuer value of the E-mail address on issuer DN
     */
    public String getIssuerEmail() {
        String issuerDN = getIssuerDN();

        String email = parse(issuerDN, "EmailAddress");

        if (email != null && email.length() > 0) {
            return email;
        }

        return parse(issuerDN, "mail");
    }

    /**
     * return the searched string value about submitted X.500 DN type.
     *
     * @param target  X.500 DN value to be searched
     * @param section  X.500 DN type to be searched
     *
     * @return searched string value about submitted X.500 DN type
     */
    private String parse(String target, String section) {
        byte[] bytes = null;
        String raw = null;
        String decoded = null;

        // Takes the first "section=" found anywhere in the text. The match is case sensitive, with
        // no check that it begins an attribute.
        int pos = target.indexOf(section + "=");

        if (pos > -1) {
            pos += section.length() + 1;
            int end = target.indexOf(",", pos);

            // indexOf returns -1 when no comma follows, which is less than pos, so the value then
            // runs to the end of the text.
            if (end < pos) {
                end = target.length();
            }

            raw = target.substring(pos, end);

            // "#0C" marks a value printed as the hex of a DER UTF8String (tag 0x0C). The next two
            // hex digits are the length byte.
            if (raw.startsWith("#0C")) {
                String hex = null;
                // UTF-8
                byte lengthByte = (byte) (Integer.parseInt(raw.substring(3, 4),
                        16) * 16 + Integer.parseInt(raw.substring(4, 5), 16));

                // Masking with 0xFF turns the signed byte into 0 to 255, so the long-form test
                // below can see values of 0x80 and more.
                int length = lengthByte & 0xFF;

                if (length >= 0x80) {
                    // long form: the next (length & 0x7F) bytes hold the length
                    int n = 5 + (length & 0x7F) * 2;
                    // "#0C8201F4..." has length byte 0x82, so two length bytes follow. n is 5 + 2
                    // * 2 = 9, and "01F4" gives an array of 500 bytes.
                    bytes = new byte[Integer.parseInt(raw.substring(5, n), 16)];
                    hex = raw.substring(n);
                } else {
                    // In short form, "#0C05" followed by ten hex digits gives a 5-byte array.
                    bytes = new byte[length];
                    hex = raw.substring(5);
                }

                int index = 0;
                if (bytes != null) {
                    // Every remaining hex pair is written into the array. More pairs than the
                    // declared length throw ArrayIndexOutOfBoundsException, fewer leave zero bytes
                    // at the end, and an odd digit count throws StringIndexOutOfBoundsException.
                    for (int i = 0; i < hex.length(); i += 2) {
                        bytes[index] = (byte) (Integer.parseInt(hex.substring(i,
                                i + 1), 16) * 16 + Integer.parseInt(
                                hex.substring(i + 1, i + 2), 16));
                        index++;
                    }
                }

                try {
                    // "UTF8" is a Java charset alias. If it were not available, the raw "#0C..."
                    // text would be returned instead.
                    decoded = new String(bytes, "UTF8");
                } catch (UnsupportedEncodingException ex) {
                    decoded = raw;
                }

                return decoded;
            }

            // Values not starting with "#0C" are returned as they appear in the DN, without
            // trimming.
            return raw;
        }

        // An absent attribute gives an empty string, never null, and callers test its length for
        // this.
        return "";
    }

    /**
     * return the policy OID in the Certificate Policy Extension of this object's
     *  X509Certificate.
     *
     * @return String including policy OID
     *
     * @see com.lordara.asn1.ASN1OID
     * @see com.lordara.x509.extensions.CertificatePolicies
     * @see com.lordara.x509.extensions.PolicyInfo
     */
    public String getPolicyOID() {
        // The policy map is loaded once per instance, on first use. A missing count or entry key
        // makes ResourceBundle throw MissingResourceException.
        if (oidMap == null) {
            loadCertPolicyOID();
        }

        ASN1OID oid = null;
        // certificate policies extension
        byte[] certPolicies = this.x509cert
                .getExtensionValue("2.5.29.32");

        // No extension, or an empty value, counts as no known policy.
        if (certPolicies == null || certPolicies.length < 1) {
            return "";
        }

        try {
            CertificatePolicies policies = new CertificatePolicies(certPolicies);
            Enumeration elements = policies.elements();

            // The first policy in extension order whose OID is a key of the map is returned, and
            // later matches are ignored.
            while (elements.hasMoreElements()) {
                PolicyInfo policyInfo = (PolicyInfo) elements.nextElement();

                oid = policyInfo.getPolicyID();

                if ((oidMap.containsKey(oid.getName()))) {
                    return oid.getName();
                }
            }

            return "";
        } catch (ASN1Exception ex) {
            return "";
        }

    }

    /**
     * return the policy code in the Certificate Policy Extension of user certificate.
     *
     * @return  String including policy code of user certificate
     */
    public String getPolicyCode() {
        String oid = getPolicyOID();

        // getPolicyOID runs first and loads oidMap, so oidMap is non-null by the time it is read
        // here.
        if (oid == null || oid.length() < 1 || oidMap.get(oid) == null) {
            return "";
        }

        return (String) oidMap.get(oid);
    }

    /**
     * return the bank name of certificate by obtaining the value as input bank code in the
     * CertificatePolicyOID.properties file at bankCode property base.
     *
     * @param bankCode  bank code of certificate
     *
     * @return String including bank name of certificate
     */
    public String getBankNameAsCode(String bankCode) {
        String name = "Invalid Code";

        // Only four-character codes are looked up, which is the length getBankCode returns from a
        // full match.
        if (bankCode == null || bankCode.length() != 4) {
            return name;
        }

        if (bankCodeList == null) {
            loadBankCode();
        }

        // bankCodeList and bankNameList are parallel, so the same index holds a code and its name.
        // With duplicate codes the first entry wins.
        int idx = bankCodeList.indexOf(bankCode);
        if (idx > -1) {
            name = (String) bankNameList.get(idx);
        }

        try {
            // The stored name's characters are turned back into ISO-8859-1 bytes and read as
            // EUC-KR. "Invalid Code" is ASCII and comes through unchanged.
            return new String(name.getBytes("8859_1"), "EUC-KR");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return name;
    }

    /**
     * return the bank code of certificate by obtaining the value as input bank name in the
     * CertificatePolicyOID.properties file at bankName property base.
     *
     * @param bankName  bank name of certificate
     *
     * @return String including bank code of certificate
     */
    public String getBankCodeAsName(String bankName) {
        String code = "Invalid Name";

        // A null or empty name returns "Invalid Name" without loading the lists.
        if (bankName == null || bankName.length() < 1) {
            return code;
        }

        if (bankCodeList == null) {
            loadBankCode();
        }

        // the bundle holds the names as EUC-KR bytes read as ISO-8859-1 (see getBankNameAsCode)
        int idx = bankNameList.indexOf(new String(bankName.getBytes(java.nio.charset.Charset.forName("EUC-KR")),
                java.nio.charset.StandardCharsets.ISO_8859_1));
        if (idx > -1) {
            code = (String) bankCodeList.get(idx);
        }

        return code;
    }

    /**
     * return the name of user information from user certificate.
     *
     * @return the name of user
     */
    public String getUserName() {
        String subjectDN = getSubjectCN();

        // A CN of the form "name(eng)..." yields the text before the last '('. Without a '(' the
        // whole CN is returned.
        int index = subjectDN.lastIndexOf("(");

        // no (AAAAAAAA) string
        if (index < 0) {
            return subjectDN;
        }

        return subjectDN.substring(0, index);
    }

    /**
     * return the English name of user information from user certificate.
     *
     * @return the user name in English
     */
    public String getUserEngName() {
        String subjectDN = getSubjectCN();

        int start = subjectDN.lastIndexOf("(");
        int end = subjectDN.lastIndexOf(")");

        // no (AAAAAAAA) string
        if (start < 0 || end < 0) {
            return subjectDN;
        }

        // "name(eng)" gives "eng". A ')' placed before the last '(' makes substring throw
        // StringIndexOutOfBoundsException.
        return subjectDN.substring(start + 1, end);
    }

    /**
     * load the policy OID list from the CertificatePolicyOID.properties file.
     */
    private void loadCertPolicyOID() {
        oidMap = new HashMap();

        // The count must be a decimal integer, else NumberFormatException. Entries are read from 1
        // to count inclusive, so a gap in the numbering throws MissingResourceException.
        int count = Integer.parseInt(bundle.getString("cert.policy.oid.count"));

        for (int i = 1; i <= count; i++) {
            String oidStr = bundle.getString(OID_PREFIX + i);

            int pos = oidStr.indexOf(DIV);

            // A repeated OID keeps the later entry, since HashMap.put replaces the earlier value.
            oidMap.put(oidStr.substring(0, pos), oidStr.substring(pos + 1,
                            oidStr.length()));
        }
    }

    /**
     * load the bank code list from the CertificatePolicyOID.properties file.
     */
    private void loadBankCode() {
        // Both lists are rebuilt together, and the lookups test only bankCodeList for null to
        // decide whether to load.
        bankCodeList = new ArrayList();
        bankNameList = new ArrayList();

        int count = Integer.parseInt(bundle
                .getString("cert.subjectdn.bank.count"));

        for (int i = 1; i <= count; i++) {
            String bankStr = bundle.getString(BANK_PREFIX + i);

            int pos = bankStr.indexOf(DIV);

            bankCodeList.add(bankStr.substring(0, pos));
            // Code and name are appended in the same step, which keeps the two lists
            // index-aligned. Duplicate codes are both kept.
            bankNameList.add(bankStr.substring(pos + 1, bankStr.length()));
        }
    }

    /**
     * return whether or not Yessign certificate of CA in certificates.
     *
     * @return  the result of determine with yessign
     */
    public boolean isYessign() {

        // The whole issuer O value is compared ignoring case, so extra words in O give false. No O
        // gives "" and false.
        if (getCaName().toLowerCase().equals("yessign")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * return whether or not Signkorea certificate of CA in certificates.
     *
     * @return  the result of determine with Signkorea
     */
    public boolean isSignKorea() {

        // Same whole-value, case-insensitive comparison of the issuer O as in isYessign.
        if (getCaName().toLowerCase().equals("signkorea")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * return whether or not cross-certificate in policyOID to certificate.
     *
     * @return  the result of determining cross-certificate
     */
    public boolean isCrossCertificate() {
        String oid = getPolicyCode();

        // Any known policy code other than "00" counts. An unknown or absent policy gives "" and
        // false.
        if (oid != null && oid.length() > 0 && !oid.equals("00")) {
            return true;
        }

        return false;
    }

    /**
     * return whether or not self-bank certificate in certificates.
     *
     * @return  the result of determining self-bank certificate
     */
    public boolean isSelfbank(String bankCode) {

        if (getBankCode() == null) {
            return false;
        }

        // A null bankCode gives false, since String.equals(null) is false.
        if (getBankCode().equals(bankCode)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * return the result valid certificate and within 30days from expired date in certificate.
     *
     * @return  the result of checking validity certificate
     */
    public boolean isRenewable() {
        if (!checkValidity()) {
            return false;
        }

        // The renew window starts 30 days before notAfter, with both dates handled as yyyyMMdd
        // text.
        String certRenewStartDate = DateUtil.getDatewithSpan(getNotAfter("yyyyMMdd"),
                -30, "yyyyMMdd");
        String curDate = DateUtil.getLocalDateTime("yyyyMMdd");

        // yyyyMMdd strings parse to 8-digit ints that grow with the date, so int comparison orders
        // them. The window's first day already counts as renewable.
        if (Integer.parseInt(certRenewStartDate) <= Integer.parseInt(curDate)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * return the checked result valid certificate by current date.
     *
     * @return  the checked result validity certificate
     */
    public boolean checkValidity() {
        try {
            // Both expiry and not-yet-valid print a stack trace and give false. Other exceptions
            // are not caught.
            this.x509cert.checkValidity(new Date(System.currentTimeMillis()));
            return true;
        } catch (CertificateExpiredException ex) {
            ex.printStackTrace();
        } catch (CertificateNotYetValidException ex) {
            ex.printStackTrace();
        }

        return false;
    }
}
