/*
 * Turns a license file or stream into a version-specific LicenseManager and asks it for a
 * LicenseVerifier for one product. Loading goes through LicenseFileLoader, and the version string
 * then picks the subclass. The path-based getVerifier keeps loaded managers in a static table
 * keyed by the path string and reloads one only when the file's modification time changes. Both
 * getVerifier methods are static synchronized, so they run one at a time on the class, together
 * with the shared table and the last-seen version field.
 */
package com.lordara.license;

import com.lordara.license.v10.LicenseManager_v10;
import com.lordara.license.v2x.LicenseManager_v20;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * 
 * 라이센스 파일의 유효성 검사 및 파일 로딩 처리를 담당하는클래스입니다.
 * 
 */
public abstract class LicenseManager {
	
	/** 
	 * Default 라이센스 파일명
	 * */
	public static final String DEFAULT_LICENSEFILE = "lordara.lic";

	/*-------------------------------------------------------------------*/
	/*	STATIC INSTANCES 							    	 		
	/*-------------------------------------------------------------------*/
	private static final Hashtable f2MTable = new Hashtable();
	
	/*-------------------------------------------------------------------*/
	/*	라이센스 파일 버전 확인용 변수 					 				 		
	/*-------------------------------------------------------------------*/
	public static String licenseVersion = null;
	
	
	/*-------------------------------------------------------------------*/
	/*	INSTANCE VARIABLES 						    	 		
	/*-------------------------------------------------------------------*/
	long lastModified = -1;

	
	
	
	/*-------------------------------------------------------------------*/
	/*								
	/*		PUBLIC METHODS 						   					 	
	/*								
	/*-------------------------------------------------------------------*/

	/**
	 * 파일경로에 저장된 라이센스파일을 로딩한 후, 실재 인증항목을 포함하고 있는 Verifier를 반환합니다. <br> 
	 * @param 	licenseFile	은 로딩할 라이센스 Path (일반적인 상대/절대 경로)를 String 으로 전달합니다. 
	 * @param 	productName	은 License-Verifier 를 생성하기 위한 Key 값입니다. 
	 * 이 값은 C/S 프로그램에서는 제품명이 되며  제공한 라이센스 파일에 존재하는 값과 동일하여야만 제대로 처리됩니다.
	 * @return 	LicenseVerifier.
	 * @throws LicenseException - 인자 획득 실패 또는 라이센스 파일 로딩에 실패한 경우 
	 * */
	public static synchronized LicenseVerifier getVerifier(String licenseFile,String productName)
		throws LicenseException 
	{
		LicenseManager rMan = null;
		if(licenseFile==null) throw new LicenseException(LicenseException.NOT_EXIST_FILE,"참조된 라이센스 파일경로가 null 입니다");
		
		// The key is the path exactly as given, so two spellings of the same file are cached and
		// timed separately.
		rMan = (LicenseManager)f2MTable.get(licenseFile);
		File checkFile = new File(licenseFile);
		// Reloads on a cache miss or when the stored time differs. A file deleted after loading
		// reports 0 from lastModified, which forces this branch and then fails the isFile check.
		if(rMan == null || rMan.isUpdateFile(checkFile) ) {
			if(!checkFile.isFile()) {
				throw new LicenseException(LicenseException.NOT_EXIST_FILE,licenseFile);
			}
			if(!checkFile.canRead()) {
				throw new LicenseException(LicenseException.INVALID_LICENSEFILE,
						"라이센스파일(" + licenseFile + ")을 읽을 수 없습니다. 권한을 확인하여 주십시오.");
			}
		}else {
			return rMan.createVerifier(productName);				
		}		
			

		InputStream licFileIns = null;
		try {

			licFileIns = new FileInputStream(licenseFile);
		
			LicenseManager createLicense = loadLicense(licFileIns);
			// The entry is cached before lastModified is set, but both steps happen inside this
			// synchronized method, so no other getVerifier call sees the entry in between.
			f2MTable.put(licenseFile, createLicense);		
			createLicense.lastModified = checkFile.lastModified();
			return createLicense.createVerifier(productName);
			
			
		}catch (FileNotFoundException fnx) {
			throw new LicenseException(LicenseException.NOT_EXIST_FILE,licenseFile);
		}catch (LicenseException lx) {
			throw lx;
		}catch (Exception ex) {
			ex.printStackTrace();
			throw new LicenseException(LicenseException.UNKNOWN_ERROR,ex.getMessage());
		}finally {
			try { if(licFileIns != null) licFileIns.close(); }catch(Exception e){}
		}
	}

	
	
	/**
	 * Loads the license again on every call with no caching, and closes the caller's stream on
	 * success and on failure.
	 */
	public static synchronized LicenseVerifier getVerifier(InputStream licFileIns,String productName)
		throws LicenseException 
	{
		
		try {
			LicenseManager createLicense = loadLicense(licFileIns);
			return createLicense.createVerifier(productName);
			
		}catch (LicenseException lx) {
			throw lx;
		}catch (Exception ex) {
			ex.printStackTrace();
			throw new LicenseException(LicenseException.UNKNOWN_ERROR,ex.getMessage());
		}finally {
			try { licFileIns.close(); }catch(Exception e){}
		}
		
	} 
	
	

	
	
	/*-------------------------------------------------------------------*/
	/*							
	/*		INTERNAL METHODS 			   						 		
	/*							
	/*-------------------------------------------------------------------*/
	private static LicenseManager loadLicense(InputStream ins) throws LicenseException{
		
		LicenseFileLoader loader = new LicenseFileLoader();
		try {			
			loader.load(ins);
		}catch (LicenseException le) {		
			throw le;
		}catch (Exception e) {		
			// I/O and other errors are wrapped as INVALID_LICENSEFILE, while the loader's own
			// LicenseExceptions, such as a bad signature, pass through unchanged.
			throw new LicenseException(LicenseException.INVALID_LICENSEFILE,
					"라이센스 파일을 읽는도중 오류가 발생하였습니다. "+e.toString() );
		}

		LicenseManager licMan = null;
		
		String version = loader.getVersion();
        // The version is recorded before any check, so an unsupported or null version still
        // becomes the value that getLicenseVersion returns.
        licenseVersion = version;
        
		if(version == null) throw new LicenseException(LicenseException.INVALID_LICENSEFILE);
		
		// Only an exact "1.0" selects the certificate format, while the "2.0" and "2.1" prefixes
		// both use LicenseManager_v20. For example, "2.1.3" maps to v20, and "1.1" falls through
		// to the unsupported-version error.
		if(version.equals("1.0")) {
			String content = loader.getContent().toString(); //schema = 1.0 에서는 파일 전체가 Policy-File content 임.
			if(content==null) {
				throw new LicenseException(LicenseException.INVALID_LICENSEFILE);
			}				
			licMan = new LicenseManager_v10(content);
		
		}else if(version.startsWith("2.0")) {			
			String content = loader.getContent().toString();
			if(content==null) {
				throw new LicenseException(LicenseException.INVALID_LICENSEFILE);
			}
			licMan = new LicenseManager_v20(content);
		
		}else if(version.startsWith("2.1")) {			
			String content = loader.getContent().toString();
			if(content==null) {
				throw new LicenseException(LicenseException.INVALID_LICENSEFILE);
			}
			licMan = new LicenseManager_v20(content);
		}

		if(licMan == null) {
			throw new LicenseException(LicenseException.INVALID_LICENSEFILE,
					"해당 라이센스파일 버전("+loader.getVersion()+")은 지원되지 않습니다");
		}
		
		return licMan;
	}

	/**
	 * 라이센스 Policy 버전 을 얻습니다
	 */
	public static String getLicenseVersion() {
		return licenseVersion;
	}
	
	
	
	
	boolean isUpdateFile(File file) {
		// Any difference counts, not just a newer time. A new manager starts at -1, so it reads as
		// stale until getVerifier stores the file's time.
		if(lastModified != file.lastModified()) return true;
		return false;
	}
	
	/**
	 * Each license format implements this to build the verifier for one product from the loaded
	 * policy.
	 */
	protected abstract LicenseVerifier createVerifier(String productName) 
	throws LicenseException ; 
	
}
