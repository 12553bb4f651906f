package com.lordara.license.v2x;

import com.lordara.license.cons.ActionEvent;
import com.lordara.license.cons.ConsoleSystem;
import com.lordara.license.cons.InputHandle;
import com.lordara.license.cons.OutputHandle;
import com.lordara.license.cons.Panel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

 /**
 * 사용자의 Console 입력과 출력을 담당하는 객체를 통해
 * ManagePanel과 MainPanel을 실행시킨다.
 * 
 * 라이센스 툴킷의 메인 클래스이다. 이 클래스를 통해 콘솔 I/O 사용이 가능해진다.
 * 사용자 입출력을 처리하는 Input/OutputHandle 객체를 생성시켜
 * 콘솔 시스템과 INIConUtil에 설정한다. 
 * 
 * @version 1.0
 */
public class Toolkit extends ConsoleSystem {

	/** Class MainPanel */
	static Class mainPanelClass	= null;

	/** Class ManagePanel */
	static Class managePanelClass = null;

	public static final boolean DEBUG = true;
	
	/** Toolkit Console Version */
    public static final String VERSION = "1.0";
    
	/** Toolkit JAR파일 이름 상수*/    
    public static final String TOOL_JAR_NAME = "INIJLicenseTool.jar";

	Vector tree = new Vector();
	
	/**
	 * 사용자 입출력 객체를 설정하면서 생성된다.
	 *  
	 * @param inHandle 사용자 입력 객체
	 * @param outHandle 사용자 출력 객체
	 */
	public Toolkit(InputHandle inHandle, OutputHandle outHandle) {
		super(inHandle, outHandle);
	}
	
	public void setPanel(Panel pan) {
		super.setPanel(pan);
	}
	
	/**
	 * 콘솔 입력 처리를 무한히 반복한다.
	 */
	protected void startConsole() throws IOException {
		// This loop never returns normally. Only an exception from doConsole ends it.
		while (true) {
			doConsole();
		}
	}
	
	/**
	 * 이름으로 패널 클래스를 로드한다. <br>
     * 이 method 수행 도중 예외가 발생하면 Toolkit 수행은 불가능하다.
	 * 
     * @param className 로드할 클래스의 전체 이름
     * @return 객체를 구성할 수 있는 클래스 리플렉션
     * @exception NoClassDefFoundError 클래스를 찾을 수 없을 때
	 */
    static Class classForName(String className) {
		try {
			// The checked exception is rethrown as an Error, so callers need no throws clause. In
			// main it reaches the Throwable catch.
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
    }

	/**
	 * Toolkit 콘솔 실행지점(MainPanel 실행) <br>
	 * 콘솔 I/O를 처리하기 위한 사용자 객체를 생성한다. <br>
	 * 성공적으로 IOHND가 생성되었다면 입력을 처리 할 메인 패널로 이동한다. <br>
	 * 메인 클래스를 실행 할 때 첫번째 인자가 주어지면 해당 파일로 라이센스 생성을 자동으로 시도한다.
	 * 
	 * @param args 첫번째 인자로 라이센스 파일을 지정할 수 있다.
	 */
	public static void main(String[] args) {

        try {
            INIProductsInfo.cache();

            InputHandle inHandle = new InputHandle() {
                BufferedReader br = new BufferedReader(
                                        new InputStreamReader(System.in)
                                    );
                public String readLine() throws IOException {
                    return br.readLine();
                }
            };

            OutputHandle outHandle = new OutputHandle() {
                public void print(String line) throws IOException {
                    System.out.print(line);
                }
                public void println(String line) throws IOException {
                    System.out.println(line);
                }
            };

            // INIConUtil and conkit share these handles, so conkit's getters can restore them
            // later.
            INIConUtil.setIO(inHandle, outHandle);

            Toolkit conkit = new Toolkit(inHandle, outHandle);
            // The loaded Class is kept in the static field, so classForName runs once per name.
            conkit.setPanel(INIConPanel.createPanel(
                                mainPanelClass == null?
                                   (mainPanelClass =
                                        classForName("com.lordara.license.v2x.MainPanel")) :
                                    mainPanelClass
                           ));

            // A missing or empty first argument falls through to the interactive console.
            if (args != null && args.length > 0 && !args[0].equals("")) {
                ManagePanel manPanel = (ManagePanel) INIConPanel.createPanel(
                                          managePanelClass == null?
                                             (managePanelClass =
                                                  classForName("com.lordara.license.v2x.ManagePanel")) :
                                               managePanelClass
                                       );
                conkit.setPanel(manPanel);

                // 파일 선택 단계의 질문에 "y", 빈 줄 순서로 자동 응답한다.
                InputHandle sequenceHandle = new InputHandle() {
                    // Only two reads are scripted. A third read throws
                    // ArrayIndexOutOfBoundsException, which the catch at the end of main turns
                    // into a printed stack trace.
                    int count = 0;
                    String[] seqReadLine = new String[] {"y", ""};
                    public String readLine() throws IOException {
                        int rCnt = count;
                        count++;
                        return seqReadLine[rCnt];
                    }
                };

                OutputHandle noprintHandle = new OutputHandle() {
                    public void print(String line) throws IOException {}
                    public void println(String line) throws IOException {}
                };

                // Prompts raised while handling the licFile action get scripted answers, and their
                // output is discarded.
                INIConUtil.setIO(sequenceHandle, noprintHandle);

                // A null panel goes straight to the catch below, which only prints a stack trace.
                if (manPanel == null)
                    throw new Throwable();

                manPanel.licFile.setSelected(2);
                manPanel.actionPerformed(
                    new ActionEvent(conkit, manPanel.licFile, args[0])
                );

                // The console handles are restored before the build action, so build prompts and
                // output go to the real console.
                INIConUtil.setIO(conkit.getInputHandle(), conkit.getOutputHandle());

                manPanel.actionPerformed(
                    new ActionEvent(conkit, manPanel.build, args[0])
                );

            } else {
                conkit.startConsole(); // 메인 패널 실행
            }

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
