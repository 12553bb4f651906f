/*
 * Main menu of a console license tool: it adds four menu items, listens to them, and childAction
 * acts on whichever item is the event source. Viewing asks for a file path, loads it with
 * LicenseFileLoader and prints its content; managing switches the console to a panel created from
 * a class looked up by name; the system info item prints JVM and OS properties and the local IP
 * addresses; exit ends the JVM. The main method only prints the system properties.
 */
package com.lordara.license.v2x;

import com.lordara.license.LicenseException;
import com.lordara.license.LicenseFileLoader;
import com.lordara.license.LocalSystem;
import com.lordara.license.cons.ActionEvent;
import com.lordara.license.cons.ConsoleSystem;
import com.lordara.license.cons.Menu;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

class MainPanel extends INIConPanel{
	/**
	 * Passed to the INIConPanel constructor as this panel's key.
	 */
	static final String key = "메인";
	Menu viewLicense = new Menu("라이센스 정보 출력");
	Menu manageLicense = new Menu("라이센스 정책 파일 관리");
	Menu systemInfo = new Menu("시스템 정보 보기");
	Menu exit = new Menu("관리툴 종료");

	/**
	 * Loaded on the first "manage" selection and reused afterwards.
	 */
	static Class managePanelClass;
	
	public static void main(String[] args) {
		System.out.println(System.getProperties());
	}

	MainPanel(){
		super(key);
		
		addComponent(viewLicense);
		addComponent(manageLicense);
		addComponent(systemInfo);
		addComponent(exit);

		viewLicense.addActionListener(this);
		manageLicense.addActionListener(this);
		systemInfo.addActionListener(this);
		exit.addActionListener(this);
	}
	
	/**
	 * 라이센스 유틸 메인 메뉴 액션 처리 메소드.
	 * 선택된 메뉴에 따라서 해당 패널로 이동한다. 
	 */
	public void childAction(ActionEvent ae) {
		if(ae.getSource().equals(viewLicense)){
			LicenseFileLoader loader = new LicenseFileLoader();
			INIConUtil.println("라이센스 파일경로를 입력하십시오.");
			String input = INIConUtil.getInput("파일 경로");
			InputStream inStream = null;
			try {
				// Blank input falls back to lordara.lic in the working directory.
				if(input.trim().equals("")){
					input = "lordara.lic";
				}
				File file = new File(input);
				// isFile is false for both a missing path and a directory.
				if(!file.isFile()){
					INIConUtil.printEnter("("+input+") 파일이 존재하지 않습니다.");
					return;
				}
				if(!file.canRead()){
					INIConUtil.printEnter("("+input+") 파일을 읽을 수 없습니다. 권한을 확인하여 보십시오.");
					return;
				}
				
				inStream = new FileInputStream(input);
				try{
					loader.load(inStream);
				}catch(LicenseException e){
					// Only a bad signature asks the user; any other LicenseException prints its
					// trace and the content is still printed below.
					if(e.getErrorCode() == LicenseException.INVALID_SIGN){
						if(!INIConUtil.isSelectedYes("전자서명이 올바르지 않습니다. 계속 읽으시겠습니까?")){
							return;
						}
					}
					else{
						e.printStackTrace();
					}
				}
				
				// Reached after a successful load, after the user accepts a bad signature, or
				// after any other LicenseException.
				ae.getSystem().getOutputHandle().println(loader.getContent().toString()+"\n\n");
				INIConUtil.printEnter(null);

			} catch (Exception e) {
				e.printStackTrace();
			}
			finally{
				// The stream is closed in finally, and any failure while closing is ignored.
				try{
					if(inStream != null) inStream.close();
				}catch(Exception ex2){}
			}
			
		}
		else if(ae.getSource().equals(manageLicense)){
			// The first selection loads the class and stores it in managePanelClass; later
			// selections reuse the stored class.
			ae.getSystem().setPanel(INIConPanel.createPanel((managePanelClass == null) ? (managePanelClass = classForName("com.lordara.license.v2x.ManagePanel")) : managePanelClass));
		}
		else if(ae.getSource().equals(systemInfo)){
			Properties prp = System.getProperties();
			INIConUtil.println("*-------------------------------------------");
			INIConUtil.println("** Java Info ");
			INIConUtil.println("*-------------------------------------------");
			// getProperty returns null for a missing key, which string concatenation prints as
			// "null".
			INIConUtil.println("* version : " + prp.getProperty("java.vm.version"));
			INIConUtil.println("* vendor : " + prp.getProperty("java.vm.vendor"));
			INIConUtil.println("* vendor(specification) : " + prp.getProperty("java.vm.specification.vendor"));
			INIConUtil.println("* IO Temporary path : " + prp.getProperty("java.io.tmpdir"));
			INIConUtil.println("* home : "+prp.getProperty("java.home"));
			INIConUtil.println("* extension library path : "+prp.getProperty("java.ext.dirs"));
			INIConUtil.println("*-------------------------------------------");
			INIConUtil.println("** System Info ");
			INIConUtil.println("*-------------------------------------------");
			INIConUtil.println("* architecture : " + prp.getProperty("os.arch"));
			INIConUtil.println("* OS : " + prp.getProperty("os.name"));
			INIConUtil.println("* OS Version : " + prp.getProperty("os.version"));
			INIConUtil.println("* File encoding : " + prp.getProperty("file.encoding"));
			INIConUtil.println("* User name : " + prp.getProperty("user.name"));
			INIConUtil.println("* User lang : " + prp.getProperty("user.language"));
			INIConUtil.println("*-------------------------------------------");
			INIConUtil.println("** IP Address ");
			INIConUtil.println("*-------------------------------------------");
			String[] iplist = LocalSystem.getLocalHostAddress();
			if(iplist != null && iplist.length > 0){
				for(int i=0; i<iplist.length; i++){
					// Addresses are written to System.out directly, not through INIConUtil.
					System.out.println("* \""+iplist[i]+"\"");
				}
			}
			INIConUtil.printEnter(null);
		}
		else if(ae.getSource().equals(exit)){
			// Ends the whole JVM with status 0 at once.
			System.exit(0);
		}
	}
	
	public void helpMode(ConsoleSystem cs) {
		StringBuffer hs = new StringBuffer();
		hs.append("\n\n\n");
		hs.append("	(1) 라이센스 정보 출력\n");
		hs.append("		- 라이센스 정보를 출력합니다.\n");
		hs.append("	(2) 라이센스 정책 파일 관리\n");
		hs.append("		- 라이센스 파일을 생성합니다.\n");
		hs.append("	(3) 관리툴 종료\n");
		hs.append("		- 프로그램을 종료합니다.\n");
		INIConUtil.println(hs.toString());
		INIConUtil.printEnter(null);
	}	
	

	
	/**
	 * static member를 초기화를 위한 메소드.
	 * @param className
	 */
	static Class classForName(String className){
        try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// Turns the checked exception into an Error, keeping its message, so the static
			// initialisers and expressions that call this need no try block.
			throw new NoClassDefFoundError(e.getMessage());
		}			
	}
	

}
