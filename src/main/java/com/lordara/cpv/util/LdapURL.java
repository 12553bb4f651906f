package com.lordara.cpv.util;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLEncoder;

import javax.naming.NamingException;

/**
 * RFC 2255 LDAP URL 을 해석하는 Class.
 * 해석은 com.lordara.core.util.LdapURL 이 하며, 잘못된 URL 은 NamingException 으로 알린다.
 */
public class LdapURL extends com.lordara.core.util.LdapURL
{
	public LdapURL(String url) throws NamingException
	{
		try
		{
			init(url);
		}
		catch(MalformedURLException e)
		{
			NamingException ne = new NamingException(e.getMessage());
			ne.setRootCause(e);
			throw ne;
		}
	}

	public String getAttributes()
	{
		return attributes;
	}

	public String getScope()
	{
		return scope;
	}

	public String getExtensions()
	{
		return extensions;
	}

	/**
	 * "ldap://host[:port][/dn]" 형태의 URL 을 만든다. port 가 0 보다 작으면 생략한다.
	 */
	public static String toUrlString(String host, int port, String dn)
	{
		StringBuffer buf = new StringBuffer("ldap://");
		if( host != null ) buf.append(host);
		if( port >= 0 ) buf.append(':').append(port);
		if( dn != null )
		{
			try
			{
				buf.append('/').append(URLEncoder.encode(dn, "UTF-8").replace("+", "%20"));
			}
			catch(UnsupportedEncodingException e)
			{
				buf.append('/').append(dn);
			}
		}
		return buf.toString();
	}
}
