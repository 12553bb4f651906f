package com.lordara.core.util;

import com.lordara.core.INISAFECore;

/**
 * <p>
 * URL의 구문을 분석하기 위한 유틸리티로 사용되어 진다.
 * 분석결과로 URL의 각가의 구성성분(component)을 제공하는 메서드들을 제공한다.
 * </p>
 */
public class URLData {

	/** protocol */
	private String protocol;
	
	/** host */
	private String host;
	
	/** url */
	private String url;
	
	/** data */
	private String data;
	
	/** port */
	private int port = -1;
	
	/** file */
	private String file = "";
	
	/** seperator */
	private String SEPARATOR = "/";
	
	/** seperator2 */
	private String SEPARATOR2 = "//";
	
	/** colon */
	private String COLON = ":";

	/** Default Constructor */
	public URLData() { }
	
	/**
	 * URLData 생성자
	 * 
	 * @param urlString
	 * @throws Exception
	 */
	public URLData(String urlString) throws Exception {
		// The raw input is kept before parsing. If setData throws, no object is returned.
		data = urlString;
		setData(urlString);
	}
	
	/**
	 * 인자로 넘어온 String 값 중 protocol, host, port, file 부분을 추출하는 메소드
	 * 
	 * @param   data   정보를 분석할 문자열
	 */
	private void setData(String data) throws Exception {
		String result = null;
		int startIndex = 0;
		int endIndex = 0;
		int length = 0;
		int hostEnd = 0;
		if(data == null) {
			INISAFECore.CoreLogger(INISAFECore.ERROR, "malformed url: " + data);
			throw new IllegalArgumentException("malformed url: " + data);
		}
		length = data.length();
		// find protocol
		if((endIndex = data.indexOf(COLON, startIndex)) == -1 || endIndex == 0) {
			INISAFECore.CoreLogger(INISAFECore.ERROR, "malformed url: " + data);
			throw new IllegalArgumentException("malformed url: " + data);
		} else {
			protocol = data.substring(startIndex, endIndex);
			INISAFECore.CoreLogger(INISAFECore.DEBUG, "protocol[" + protocol + "]");
		}
		// get "//"
		startIndex = endIndex;
		// "//" is searched for from the colon onward, not only directly after it. Input that ends
		// right after "//" is rejected.
		if((startIndex = data.indexOf(SEPARATOR2, startIndex)) == -1
				|| startIndex + 2 == length) {
			INISAFECore.CoreLogger(INISAFECore.ERROR, "malformed url: " + data);
			throw new IllegalArgumentException("malformed url: " + data);
		} else {
			startIndex += 2;
		}
		// find file
		if((endIndex = data.indexOf(SEPARATOR, startIndex)) != -1) {
			if(startIndex == endIndex) {
				INISAFECore.CoreLogger(INISAFECore.ERROR, "malformed url: " + data);
				throw new IllegalArgumentException("malformed url: " + data);
			}
			// The file keeps its leading '/', e.g. "/a/b.html". Without a path it stays "".
			file = data.substring(endIndex, length);
			hostEnd = endIndex;
		} else {
			hostEnd = length;
		}
		// find host
		if((endIndex = data.indexOf(COLON, startIndex)) == -1 || endIndex > hostEnd) {
			host = data.substring(startIndex, hostEnd);
			return;
		} else if(startIndex != endIndex && endIndex + 1 != length) {
			host = data.substring(startIndex, endIndex);
			try {
				port = Integer.parseInt(data.substring(endIndex + 1, hostEnd));
				if(port < 0 || port > 65535) {
					INISAFECore.CoreLogger(INISAFECore.ERROR, "port가 잘못되었습니다( port: " + port);
					throw new IllegalArgumentException("malformed url: " + data);
				}
			} catch(Exception e) {
				INISAFECore.CoreLogger(INISAFECore.ERROR, "malformed url: " + data);
				throw new IllegalArgumentException("malformed url: " + data);
			}
		} else {
			INISAFECore.CoreLogger(INISAFECore.ERROR, "malformed url: " + data);
			throw new IllegalArgumentException("malformed url: " + data);
		}
		INISAFECore.CoreLogger(INISAFECore.DEBUG, "host[" + host + "]");
	}
	
	/**
	 * protocol 반환 메소드
	 * 
	 * @return String 프로토콜
	 */
	public String getProtocol() {
		return protocol;
	}
	
	/**
	 * host 문자열 반환 메소드
	 * 
	 * @return String host문자열
	 */
	public String getHost() {
		return host;
	}
	
	/**
	 * 포트값 반환 메소드
	 * 
	 * @return int 포트정보
	 */
	public int getPort() {
		return port;
	}
	
	/**
	 * 파일명 반환 메소드
	 * 
	 * @return 파일명
	 */
	public String getFile() {
		return file;
	}
	
	/**
	 * 파일패스의 상대 경로를 반환한다.
	 * 
	 * @return 상대 파일 문자열
	 */
	public String getRelativeFile() {
		// Drops the leading '/'. A lone "/" or "" is returned unchanged.
		if(file.length() > 1) {
			return file.substring(1);
		} else {
			return file;
		}
	}
	
	/**
	 * URL 값을 반환하는 메소드
	 */
	public String getURL() {
		// The file part is left out here, unlike toString. Port -1 means none was given.
		StringBuffer sb = new StringBuffer();
		sb.append(protocol);
		sb.append(COLON);
		sb.append(SEPARATOR2);
		sb.append(host);
		if(port != -1) {
			sb.append(COLON);
			sb.append(port);
		}
		return sb.toString();
	}
	
	/**
	 * 모든 데이타 값을 - protocol, host, port,file - 하나의 String으로 만들어 반환한다.
	 * 
	 * @return 모든 데이타 String 값
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(protocol);
		sb.append(COLON);
		sb.append(SEPARATOR2);
		sb.append(host);
		if(port != -1) {
			sb.append(COLON);
			sb.append(port);
		}
		if(file.length() != 0) {
			// file already starts with the separator
			sb.append(file);
		}
		return sb.toString();
	}
}
