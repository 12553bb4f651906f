/*
 * Gathers facts about the running machine and JVM for license checks. These are the local IP
 * addresses matched against host patterns, the Java version as a float, the class path entries, a
 * resource stream and a fixed GMT+09:00 zone. Addresses, version and zone are computed on first
 * use into static fields and reused after that.
 */
package com.lordara.license;

import com.lordara.license.textpattern.PatternUtil;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.TimeZone;

public final class LocalSystem {
	private static float 		JDK_VERSION 				= -1.0f;
	private static String[] 	LOCAL_HOST_ADDRESSES		= null;
	private static String[] 	CLASSPATH					= null;
	private static TimeZone 	TIME_ZONE					= null;
	
	public static synchronized boolean isLocalHostAddress(String ip) {
		if(LOCAL_HOST_ADDRESSES==null) {
			LOCAL_HOST_ADDRESSES = getLocalHostAddress();
		}
		
		// Address lookup returns null on any error, and the field stays null, so the next call
		// tries the lookup again.
		if(LOCAL_HOST_ADDRESSES==null) return false;
		
		for(int i=0; i<LOCAL_HOST_ADDRESSES.length; i++) {
			if(PatternUtil.isPatternMatch(ip, LOCAL_HOST_ADDRESSES[i])) return true;
		}
		return false;
	}
	
	public static String[] getLocalHostAddress() {		
		try {
			// On 1.4 and later it walks every network interface; otherwise it resolves only the
			// host name's addresses. Both paths skip 127.0.0.1.
			if(getJavaVersion()>=1.4f) {
				return getLocalHostAddressJ14H();
			}else {
				InetAddress[] list = InetAddress.getAllByName(InetAddress.getLocalHost().getHostName());
				
				ArrayList sList = new ArrayList();
				
				for(int i=0; i<list.length; i++) {
					String sysIp = (list[i]).getHostAddress() ; 
					if(sysIp.equals("127.0.0.1")) continue;
					sList.add(sysIp);
				}
				String[] tempStrs = new String[sList.size()];				
				sList.toArray(tempStrs);
				return tempStrs;
			}
		}catch(Exception e) {			
			e.printStackTrace();
		}
		return null;
	}
	
	
	private static String[] getLocalHostAddressJ14H() {
		try{
			ArrayList sList = new ArrayList();
			Enumeration e=NetworkInterface.getNetworkInterfaces();      
		    while(e.hasMoreElements()){        
		        NetworkInterface ni=(NetworkInterface)e.nextElement();
		        Enumeration ne=ni.getInetAddresses();
		        while(ne.hasMoreElements()){
		            InetAddress inetAddr=(InetAddress)ne.nextElement();
		            String ipAddr = inetAddr.getHostAddress() ;
		            if(ipAddr.equals("127.0.0.1")) continue;
		            sList.add(ipAddr);
		        }
		    }
		    String[] tempStrs = new String[sList.size()];				
			sList.toArray(tempStrs);
			return tempStrs;
		}catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static float getJavaVersion() {
		if(JDK_VERSION==-1.0f) {
			try {
				String jdkVersion = System.getProperty("java.version");
				// Keeps the first three characters, so "1.8.0_292" gives 1.8 and "17.0.2" gives
				// 17.0. A shorter string throws and leaves -1 in place, so the next call tries
				// again.
				JDK_VERSION = Float.parseFloat(jdkVersion.substring(0,3));				
			}catch(Exception e) {
				e.printStackTrace();				
			}
		}
		return JDK_VERSION;
	}
	
	
	static Class  resourceClass = null;
	public static synchronized InputStream getLocalJarInputStream(String fileName) {
		InputStream rIns = null;		
		if(resourceClass==null) {
			resourceClass = classForName("com.lordara.license.srt.Resource");
		}
		// getResourceAsStream resolves a relative name against that class's package, so resources
		// are looked up beside that class.
		rIns = resourceClass.getResourceAsStream(fileName);
		return rIns;
	}
	

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		}catch(ClassNotFoundException e) {
			// Turns the checked lookup failure into an Error, so callers need no try block, but a
			// missing class does not come back as a LicenseException.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
	
	public static synchronized String[] getClassPathList() {
		if(CLASSPATH!=null) return CLASSPATH;
		
		String sep = System.getProperty("path.separator");
		// Falls back to the OS name when path.separator is missing or blank: ";" for Windows and
		// ":" otherwise.
		if(sep==null || sep.trim().equals("") ) {	
			String OS_NAME = System.getProperty("os.name");
			String osname = OS_NAME.toUpperCase();
			if (osname.startsWith("WINDOWS")) {
				sep = ";";
			}else {
				sep = ":"; 
			}
		}
			
		String classPath = System.getProperty("java.class.path") ;
		StringTokenizer tokens = new StringTokenizer(classPath,sep );
		String[] rList = new String[tokens.countTokens()];
		int i=0;
		while(tokens.hasMoreTokens()) {
			rList[i++]=tokens.nextToken();
		}
		return rList;
	}
	
	static TimeZone getKSTimeZone() {
		if(TIME_ZONE!=null) return TIME_ZONE;
		// A fixed-offset zone with no daylight saving, so times come out the same whatever the
		// JVM's default zone is.
		TIME_ZONE = TimeZone.getTimeZone("GMT+09:00");
		return TIME_ZONE;
	}
	
	
	
}
