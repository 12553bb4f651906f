package com.lordara.core.util;

import com.lordara.core.INISAFECore;
import com.lordara.core.crypto.CryptoVerification;

import java.io.ByteArrayInputStream;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Properties;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * <p>LDAP 연동시 제공하는 클래스
 * <ul>
 * <strong>Example</strong>
 * <p>
 * <li>LDAP 연결</li>
 * <li>LDAP 검색 및 인증서 다운로드</li>
 * </ul>
 */
public class LDAPUtil extends CryptoVerification {

    //--------------------------------------------------------------
    // private variables.
    //--------------------------------------------------------------

    /** Current DirContext. */
    private DirContext curDirContext = null;

    /** Current Attributes. */
    private Attributes curAttributes = null;

    /** Current Attribute. */
    private Attribute curAttribute = null;

    /** 구성 및 설정값. */
    private Properties config = null;

    /** Key value for InitialContextFactory. */
    public final String KEY_INITIAL_CONTEXT_FACTORY =
            "jndi.directory.initial.context.factory";

    /** Key value for ProviderURL. */
    public final String KEY_PROVIDER_URL = "jndi.directory.provider.url";

    /** Key value for SecurityPrincipal. */
    public final String KEY_SECURITY_PRINCIPAL = "jndi.directory.security.principal";

    /** Key value for SecurityCredentials. */
    public final String KEY_SECURITY_CREDENTIALS = "jndi.directory.security.credentials";

    /** Key value for Authentication. */
    public final String KEY_SECURITY_AUTHENTICATION =
            "jndi.directory.security.authentication";

    /** Key value for BaseDN. */
    public final String KEY_DIRCONTEXT_BASEDN = "jndi.directory.dircontext.baseDN";

    //--------------------------------------------------------------
    // public constants.
    //--------------------------------------------------------------

    /** 기본 초기 DirContext Factory 설정 값. */
    public static final String DEFAULT_INITIAL_CONTEXT_FACTORY =
            "com.sun.jndi.ldap.LdapCtxFactory";

    /** 기본 Provider URL 설정 값. */
    public static final String DEFAULT_PROVIDER_URL = "ldap://10.20.1.113:19330";

    /** 기본 Principal 설정 값. */
    public static final String DEFAULT_SECURITY_PRINCIPAL = "secret";

    /** 기본 Credential 설정 값. */
    public static final String DEFAULT_SECURITY_CREDENTIALS = "secret";

    //--------------------------------------------------------------
    // private variables.
    //--------------------------------------------------------------

    /** DirContext의 초기 Factory 설정 값. */
    private String initialContextFactory = null;

    /** 연결 대상의 Provider URL. */
    private String providerURL = null;

    /** 접속에 사용되는 Principal. */
    private String securityPrincipal = null;

    /** 해당 Principal의 Credential. */
    private String securityCredentials = null;

    /** 접속에 사용되는 DirContext의 BaseDN. */
    private String baseDN = "c=kr";

    /** 검색 또는 조회시 대상이 되는 Attribute ID들. */
    private String[] attrIDs = null;

    //--------------------------------------------------------------
    // constuctor.
    //--------------------------------------------------------------

    /**
     * <p>Constructor.<br>
     *
     * @throws NamingException 구성 및 설정 중 발생하는 Exception.
     */
    public LDAPUtil() throws NamingException {
        // Principal, credentials and attribute IDs stay null, so connections bind without
        // credentials and default searches return all attributes.
        this.initialContextFactory = DEFAULT_INITIAL_CONTEXT_FACTORY;
        this.providerURL = DEFAULT_PROVIDER_URL;
    }

    /**
     * <p>Constructor.
     *
     * @param 	config			구성 및 설정값이 있는 Property 객체 명
     * @throws NamingException 	구성 및 설정 중 발생하는 Exception.
     */
    public LDAPUtil(Properties config) throws NamingException {
        this.config = config;
        // init reads config right away, so a null Properties fails here with NullPointerException.
        init();
    }

    /**
     * <p>Constructor.<br>
     *
     * @param 	initialContextFactory			설정 Factory
     * @param 	providerURL 					LDAP Provider URL
     * @param 	baseDN 							LDAP BaseDN
     * @throws NamingException 	구성 및 설정 중 발생하는 Exception.
     */
    public LDAPUtil(String initialContextFactory, String providerURL, String baseDN)
            throws NamingException {
        // As with the no-argument constructor, no credentials are set and no attribute list is
        // set.
        this.initialContextFactory = initialContextFactory;
        this.providerURL = providerURL;
        this.baseDN = baseDN;
    }

    /**
     * <p>init.<br>
     * 기본 설정값 초기화.
     *
     * @throws NamingException 	초기화 과정에서 발생하는 Exception.
     */
    protected void init() throws NamingException {
        // DirContext의 초기 Factory 기본값 설정.
        this.initialContextFactory = config.getProperty(KEY_INITIAL_CONTEXT_FACTORY,
                "com.sun.jndi.ldap.LdapCtxFactory");

        // 기본 Provider URL 설정.
        this.providerURL = config.getProperty(KEY_PROVIDER_URL,
                "ldap://ldap.directory-a.example:389");

        // 기본 Security Principal 설정.
        this.securityPrincipal = config.getProperty(KEY_SECURITY_PRINCIPAL);

        // 기본 Security Credentials 설정.
        this.securityCredentials = config.getProperty(KEY_SECURITY_CREDENTIALS,
                "secret");

        // 기본 Base DN 설정.
        this.baseDN = config.getProperty(KEY_DIRCONTEXT_BASEDN, "c=kr");

        // 조회 대상 Attribute ID 설정.
        this.attrIDs = new String[]{"serial", "uid", "cn", "mail", "timeid",
                "policy", "status", "expiredate", "issuedate",
                "raflag", "cid"};
    }

    /**
     * <p>getInitialDirContext.<br>
     * 설정된 기본 DirContext 가져오기.
     *
     * @return DirContext	초기화된 DirContext 객체.
     * @throws NamingException 생성되지 않았거나 초기화에 실패한 경우 발생하는 Exception.
     */
    public DirContext getInitialDirContext() throws NamingException {
        // These keys are the string values of the javax.naming.Context constants.
        Hashtable env = new Hashtable(5, 0.75f);
        env.put("java.naming.factory.initial", this.initialContextFactory);
        env.put("java.naming.provider.url", this.providerURL);
        // Credentials are sent only when a principal is set. init gives credentials a default but
        // never a principal.
        if (this.securityPrincipal != null) {
            env.put("java.naming.security.principal", this.securityPrincipal);
            env.put("java.naming.security.credentials", this.securityCredentials);
        }

        // Every call opens a new connection and replaces curDirContext, and the caller must close
        // it, as search does.
        this.curDirContext = new InitialDirContext(env);

        return curDirContext;
    }

    /**
     * <p>getAttributes.<br>
     * 가장 마지막에 검색된 Attributes 가져오기.
     *
     * @return Attributes		검색된 Attributes 객체.
     * @throws NamingException 	검색 과정에서 Exception 발생한 경우.
     */
    public Attributes getAttributes() throws NamingException {
        return this.curAttributes;
    }

    /**
     * <p>getAttribute.<br>
     * 가장 마지막에 검색된 Attribute 가져오기.
     *
     * @return Attribute		검색된 Attribute 객체.
     */
    public Attribute getAttribute() {
        return this.curAttribute;
    }

    /**
     * <p>getSearchControls.<br>
     * 기본값을 가지는 SearchControls 가져오기.
     *
     * @return SearchControls	기본 값을 가지는 객체.
     */
    public SearchControls getSearchControls() {
        SearchControls searchControls = new SearchControls();
        searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE); // 기본값은 SUBTREE로 설정.
        // Attribute IDs are set only by init. Without them every attribute is returned.
        if (this.attrIDs != null && this.attrIDs.length > 0) {
            searchControls.setReturningAttributes(attrIDs);
        }
        return searchControls;
    }

    /**
     * <p>getSearchControls.<br>
     * 여섯 개의 파라메터를 이용하여 SearchControls 생성 및 가져오기.
     *
     * @param 		scop		검색범위
     * @param 		countlim	검색될 대상의 수량
     * @param 		timelim		검색이 타임아웃될 시간
     * @param 		attrs		검색할 대상 Attribute ID들
     * @param 		retobj		검색 결과에 검색된 객체를 포함시킬 것인지에 대한 설정
     * @param 		deref		포인터를 해석 할 것인지에 대한 설정
     * @return 		SearchControls	생성된 객체.
     */
    public SearchControls getSearchControls(
            int scop,
            long countlim,
            int timelim,
            String[] attrs,
            boolean retobj,
            boolean deref) {
        // A count limit or time limit of 0 means no limit.
        return new SearchControls(scop, countlim, timelim, attrs, retobj, deref);
    }

    /**
     * <p>search.<br>
     * LDAP으로 부터 검색.
     *
     * @param 		baseDN		검색시 사용할 baseDN
     * @param 		filter		검색을 위한 필터 설정
     * @param 		attribute	검색할 대상 Attribute
     * @return 		Object[]	검색된 대상 객체들
     */
    public Object[] search(String baseDN, String filter, String attribute)
            throws NamingException {

        Object[] object = null;
        // Each search opens its own connection and closes it before returning.
        DirContext dicContext = getInitialDirContext();
        int count = 0;
        int attrLen = 0;

        NamingEnumeration namingEnum;
        try {
            namingEnum = dicContext.search(baseDN, filter, getSearchControls(SearchControls.SUBTREE_SCOPE,
                    0, 0, new String[]{attribute}, false, false));
        } catch (NamingException e) {
            // The finally below is not reached yet, so the context is closed here before
            // rethrowing.
            dicContext.close();
            throw e;
        }

        try {
            // Each entry that carries the attribute replaces object, so the result holds the
            // values of the last such entry. Entries without it leave object unchanged.
            while (namingEnum.hasMoreElements()) {
                SearchResult searchResult = (SearchResult) namingEnum.next();
                Attributes attrs = searchResult.getAttributes();
                // Counters restart for every entry.
                count = 0;
                attrLen = 0;

                Attribute attr = attrs.get(attribute);

                if (attr != null) {
                    attrLen = attr.size();
                }

                // For several values, byte values that read as the text "NULL" are skipped and the
                // array is trimmed. Example: three values with one "NULL" give a two-element
                // array, and all "NULL" gives an empty, non-null array.
                if (attrLen > 1) {

                    object = new Object[attrLen];

                    NamingEnumeration enu = attr.getAll();

                    while (enu.hasMoreElements()) {
                        Object subObject = enu.nextElement();
                        if (subObject instanceof byte[]) {
                            // 값이 "NULL" 인 바이너리 항목은 제외.
                            if (!(new String((byte[]) subObject)).equals("NULL")) {
                                object[count++] = subObject;
                            }
                        } else {
                            object[count++] = subObject;
                        }
                    }
                    // 제외된 항목의 빈 자리는 남기지 않는다.
                    object = Arrays.copyOf(object, count);
                } else if (attrLen == 1) {
                    // A single value is kept as is, even if it reads "NULL".
                    object = new Object[1];
                    object[0] = attr.get();
                }
            }
        } catch (Exception e) {
            // Errors while reading results are only logged, and whatever object holds at that
            // point is returned.
            INISAFECore.CoreLogger(INISAFECore.ERROR,
                    "searchForAllFromLDAP's Problem getting attribute");
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
        } finally {
            namingEnum.close();
            dicContext.close();
        }
        // null means no entry had the attribute; callers use it to move on to the next attribute
        // name.
        return object;
    }

    /**
     * <p>getCertificate.<br>
     * LDAP으로 부터 인증서 검색.
     *
     * @param 		baseDN		검색시 사용할 baseDN
     * @param 		filter		검색을 위한 필터 설정
     * @return 		X509Certificate	검색된 인증서
     */
    public X509Certificate getCertificate(String baseDN, String filter) throws NamingException {
        X509Certificate cert = null;

        // Tries four attribute names in order and stops at the first non-null result. An empty
        // array also stops the fallback and leads to a null certificate.
        Object[] objects = search(baseDN, filter, "cacertificate");
        if (objects == null)
            objects = search(baseDN, filter, "cacertificate;binary");

        if (objects == null)
            objects = search(baseDN, filter, "usercertificate");

        if (objects == null)
            objects = search(baseDN, filter, "usercertificate;binary");

        if (objects != null) {
            try {
                for (int i = 0; i < objects.length; i++) {
                    // Needs a security provider registered as "Lordara". If it is absent the
                    // exception is caught and null is returned.
                    CertificateFactory cf = CertificateFactory.getInstance("X.509", "Lordara");
                    // Every value is parsed and only the last one is kept. Any value that is not
                    // byte[] or not a valid certificate makes the whole result null.
                    cert =
                            (X509Certificate)
                                    cf.generateCertificate(
                                            new ByteArrayInputStream((byte[]) objects[i]));
                }
            } catch (Exception e) {
                LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
                cert = null;
            }
        }
        return cert;
    }

    /**
     * <p>getbyteCertificate.<br>
     * LDAP으로 부터 인증서를 byte로 검색.
     *
     * @param 		baseDN	검색시 사용할 baseDN
     * @param 		filter	검색을 위한 필터 설정
     * @return 		byte[]	byte 변환된 인증서
     */
    public byte[] getbyteCertificate(String baseDN, String filter) throws NamingException {
        byte[] cert = null;

        // Same fallback order as getCertificate.
        Object[] objects = search(baseDN, filter, "cacertificate");
        if (objects == null)
            objects = search(baseDN, filter, "cacertificate;binary");

        if (objects == null)
            objects = search(baseDN, filter, "usercertificate");

        if (objects == null)
            objects = search(baseDN, filter, "usercertificate;binary");


        if (objects != null) {
            try {
                for (int i = 0; i < objects.length; i++) {
                    // The last value is returned, and an empty array gives null.
                    cert = (byte[]) objects[i];
                }
            } catch (Exception e) {
                LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
                cert = null;
            }
        }
        return cert;
    }

    /**
     * <p>searchByEmail2.<br>
     * email로 검색 필터 구성.
     *
     * @param 		email		검색을 위한 email
     * @return 		String 		검색 필터 정보
     */
    public String searchByEmail2(String email) throws NamingException {

        // The escaped value is wrapped in wildcards for a substring match, and wildcards in the
        // input match literally. Example: "a*b" gives "(mail=*a\2ab*)".
        String filter = "(mail=*" + escapeFilterValue(email) + "*)";
        return filter;
    }

    /**
     * <p>searchuserid.<br>
     * ID로 검색 필터 구성.
     *
     * @param 		uid		검색을 위한 uid
     * @return 		String 	검색 필터 정보
     */
    public String searchuserid(String uid) throws NamingException {

        // Example: "a(b)" gives "(uid=a\28b\29)", and a null uid gives "(uid=null)".
        String filter =
                "(uid="
                        + escapeFilterValue(uid)
                        + ")";
        return filter;
    }

    /**
     * <p>searchCN.<br>
     * CN로 검색 필터 구성.
     *
     * @param 		cn		검색을 위한 cn
     * @return 		String 	검색 필터 정보
     */
    public String searchCN(String cn) throws NamingException {

        // Same escaping as searchuserid, so parentheses inside a name do not close the filter.
        String filter =
                "(cn="
                        + escapeFilterValue(cn)
                        + ")";
        return filter;
    }

    /**
     * <p>검색 필터 값의 특수문자(\ * ( ) NUL)를 escape 처리.
     *
     * @param 		value	필터에 넣을 값
     * @return 		String 	escape 처리된 값
     */
    private static String escapeFilterValue(String value) {
        // null passes through, and callers that concatenate it get the text "null" in the filter.
        if (value == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // Each special character becomes a backslash plus two hex digits, so it is read as a
            // literal character rather than as filter syntax. The backslash itself is escaped so
            // escapes already in the input stay literal.
            switch (c) {
                case '\\':
                    sb.append("\\5c");
                    break;
                case '*':
                    sb.append("\\2a");
                    break;
                case '(':
                    sb.append("\\28");
                    break;
                case ')':
                    sb.append("\\29");
                    break;
                case '\0':
                    sb.append("\\00");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    public static void main(String[] args)
            throws NamingException, CertificateException, NoSuchProviderException {

        LDAPUtil ldap = new LDAPUtil(
                "com.sun.jndi.ldap.LdapCtxFactory",
                "ldap://ldap.directory-c.example:389",
                "c=kr");


        String filter = ldap.searchCN("홍길동(Hong gil dong)0001234567890123");

        System.out.println("filter: " + filter);

        X509Certificate x509 = ldap.getCertificate("o=yessign,c=kr", filter);
        System.out.println(x509);
    }
}
