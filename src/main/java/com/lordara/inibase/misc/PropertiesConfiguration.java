/*
 * Caches Properties per configuration file path in a static map and reloads a file only when its
 * last-modified time differs from the one stored with the cached copy. configFileCompare does the
 * timestamp check under a lock and calls loadServer on a miss or change. loadServer reads the file
 * and passes it to PropertyConfigurator.configure.
 */
package com.lordara.inibase.misc;

import com.lordara.inibase.logger.PropertyConfigurator;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

public class PropertiesConfiguration {
	/**
	 * Shared by every instance and keyed by the path string exactly as passed, so two spellings of
	 * one file are cached separately.
	 */
	private static Properties memoriProperties = new Properties();
	
	String LM_TIME = "lm_time";
	
	public Properties configFileCompare( String confPath )
	throws Exception {
		Properties prop = null;
		String savedLmTime = null;
		
		File file = null;
		long lmTime = 0L;
		String lmTimeStr = null;
		boolean returnFlag = false;

		file = new File( confPath );
		lmTime = file.lastModified();
		lmTimeStr = String.valueOf( lmTime );

		// The string literal is interned, so every instance locks the same object and the
		// check-then-load runs one caller at a time.
		synchronized( LM_TIME ) {
			prop = (Properties) memoriProperties.get( confPath );		
	
			if( prop != null ) {
				savedLmTime = (String) prop.get( LM_TIME );				
				if( savedLmTime.equals( lmTimeStr ) ) {
					returnFlag = true;
				}
			}

			if( returnFlag ) {
				// 상태 없음
				System.out.println("nothing");
			} else {
				// 설정 적용
				prop = loadServer( confPath );
				// The timestamp is stored inside the returned Properties, so callers see an extra
				// lm_time entry. For a missing file lastModified is 0, and loadServer throws
				// before anything is cached.
				prop.put(LM_TIME, lmTimeStr);
				// 설정 저장
				memoriProperties.put( confPath, prop );
			}
		}

		return prop;
	}

	private  Properties loadServer( String confPath )
	throws Exception {
		Properties confProp = null;
	
		File file = null;
		FileInputStream fis = null;
		BufferedInputStream bis = null;

		file = new File( confPath );
		confProp = new Properties();
		
		// A missing or unreadable file and a failed read both surface as the same generic
		// Exception, and the read's own cause is dropped.
		if( file.exists() && file.canRead() ) {
			// 환경 파일을 불러 온다.
			try {
				fis = new java.io.FileInputStream( file );
				bis = new java.io.BufferedInputStream( fis );
				
				confProp.load( bis );
			} catch (Exception e ) {
				throw new Exception("설정파일이 존재 하지 않거나, 읽을 수 없습니다.");
			} finally {
				try { if( bis != null ) bis.close(); } catch(Exception e) {}
				try { fis.close(); } catch(Exception e) {}
			}
			PropertyConfigurator.configure( confProp );
		} else {
			throw new Exception("설정파일이 존재 하지 않거나, 읽을 수 없습니다.");
		}
		return confProp;
	}
	
	public static void main(String[] args) throws Exception {
		PropertiesConfiguration propertiesConfiguration = new PropertiesConfiguration();
		
		// Uses the first command-line argument as the path when one is given.
		Properties prop = propertiesConfiguration.configFileCompare(args.length > 0 ? args[0] : "D:/devSource/WSAD/NewCVSProject/INISAFECertCenter(Public)_new/properties/INICertCenter.properties");
		

		System.out.println(prop.getProperty("OPPRA_SERVER"));
		System.out.println(prop.getProperty("OPPRA_PORT.OPPRA.01"));
		
		return;
	}
}
