/*
 * Splits a URI string into scheme, optional host and port, path and query, parsing once in the
 * constructor or when a subclass calls init after the protected no-argument constructor; getters
 * return the parsed parts and toString returns the unchanged input.
 */
package com.lordara.core.util;

import java.net.MalformedURLException;

public class Uri {
	protected String uri;
	protected String scheme;	
	protected String host = null;
	protected int port = -1;
	protected boolean hasAuthority;
	
	protected String path;
	protected String query = null;
	
	public Uri(String uri) throws MalformedURLException {
		init(uri);
	}
	
	protected Uri() {}
		
	protected void init(String uri) throws MalformedURLException {
		this.uri = uri;
        parse(this.uri);
	}

	public String getScheme() { 
		return scheme;
	}
	
	public String getHost() {
		return host;
	}
	
	public int getPort() {
        return port;
	}
	
	public String getPath() {
	    return path;
	}
	
	public String getQuery() {
		return query;
	}
	
	public String toString() {
		return uri;
	}
	
	private void parse(String uri) throws MalformedURLException {
		int cur;
		
		// Scheme
		cur = uri.indexOf(':');
		if (cur < 0)
			throw new MalformedURLException("Invalid URI: " + uri);
		scheme = uri.substring(0, cur);
		
		cur++;
		// Host and port are parsed only when "//" follows the scheme colon; otherwise host stays
		// null and port stays -1.
		hasAuthority = uri.startsWith("//", cur);
		if (hasAuthority) {
			cur += "//".length();
			// Authority
			int iauthority_end = uri.indexOf('/', cur);
			if (iauthority_end < 0)
				iauthority_end = uri.length();
			
			// Host - IPv6 addr
			if (uri.startsWith("[", cur)) {
				// Fail on non properly bracket IPv6 addr
				int rb = uri.indexOf(']', cur + 1);
				if (rb < 0 || rb > iauthority_end)
					throw new MalformedURLException("Invalid URI: " + uri);
				host = uri.substring(cur, rb + 1);
				cur = rb + 1;
			}
			// Host - non IPv6 addr
			else {
				// Host to closest ':'
				int ie = uri.indexOf(':', cur);
				if (ie < 0 || ie > iauthority_end)
					ie = iauthority_end;
				if (cur < ie)
					host = uri.substring(cur, ie);
				cur = ie;				
			}
			
			// Port
			if (cur + 1 < iauthority_end && uri.startsWith(":", cur)) {
				cur++;
				port = Integer.parseInt(uri.substring(cur, iauthority_end));
			}						
			cur = iauthority_end; 				
		}
		
		// Path
		int iquery_start = uri.indexOf('?', cur);
		if (iquery_start < 0)
			path = uri.substring(cur);
		else {
			path = uri.substring(cur, iquery_start);
			// The query keeps its leading '?': "a:/p?x=1" gives path "/p" and query "?x=1".
			query = uri.substring(iquery_start);
		}
	}
}
