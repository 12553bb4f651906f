/*
 * Parses an ldap or ldaps URL into its DN and the four query fields, letting Uri split out scheme,
 * path and query first, then URL-decoding each part.
 */
package com.lordara.core.util;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;

/**
 * RFC 2255 LDAP URL: ldap://host:port/dn?attributes?scope?filter?extensions
 */
public class LdapURL extends Uri {

	protected String dn;
	protected String attributes;
	protected String scope;
	protected String filter;
	protected String extensions;

	public LdapURL(String url) throws MalformedURLException {
		init(url);
	}

	protected LdapURL() {
	}

	protected void init(String url) throws MalformedURLException {
		super.init(url);
		// This check must follow super.init, which sets scheme; any other scheme, such as http, is
		// rejected.
		if (!"ldap".equalsIgnoreCase(scheme) && !"ldaps".equalsIgnoreCase(scheme))
			throw new MalformedURLException("Not an LDAP URL: " + url);
		dn = decode(path.startsWith("/") ? path.substring(1) : path);
		if (query != null) {
			// The first query character is skipped. The -1 limit keeps empty fields, so "?cn??sub"
			// splits into "cn", "" and "sub": attributes is "cn", scope is null and filter is
			// "sub".
			String[] fields = query.substring(1).split("\\?", -1);
			attributes = field(fields, 0);
			scope = field(fields, 1);
			filter = field(fields, 2);
			extensions = field(fields, 3);
		}
	}

	private static String field(String[] fields, int i) throws MalformedURLException {
		return i < fields.length && fields[i].length() > 0 ? decode(fields[i]) : null;
	}

	private static String decode(String s) throws MalformedURLException {
		try {
			// Each '+' becomes %2B first, so it stays a literal plus instead of decoding to a
			// space.
			return java.net.URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			throw new MalformedURLException("Invalid LDAP URL: " + s);
		}
	}

	public String getDN() {
		return dn;
	}

	public String getFilter() {
		return filter;
	}
}
