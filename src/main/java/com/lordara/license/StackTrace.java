/*
 * Records the class and method name of a caller higher up the stack when the object is built. It
 * uses StackTraceElement on Java 1.4 and later and parses the printed stack text otherwise.
 */
package com.lordara.license;

import java.io.PrintWriter;
import java.io.StringWriter;

public class StackTrace {
	
	private static int STATIC_STACK_POS = -1;
	
	String className;
	String methodName;
	
	public StackTrace() {
		String[] stack = parseStack();
		if(stack != null) {
			this.className = stack[0];
			this.methodName= stack[1]; 
		}
	}
	
	public String getClassName() { return className;  	}
	public String getMethodName(){ return methodName; 	}
	

	private String[] parseStack(){
		if(LocalSystem.getJavaVersion() >= 1.4f) {
			return getStackJ14H();
		}
		
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		new Throwable().printStackTrace(pw);
		String printedStack = sw.toString();
		
		if(STATIC_STACK_POS  == -1) {			
			String CURR_CONT            =" com.lordara.license.v2x.LicenseVerifier_v203.doVerify";
			int currLineIndex = printedStack.indexOf(CURR_CONT);		
			// Offset just past the "at " of the frame that follows the doVerify line. It is found
			// once and then reused as a fixed text offset for every later trace.
			STATIC_STACK_POS = printedStack.indexOf("at ",currLineIndex)+3;		
			if(STATIC_STACK_POS==-1) return null;
		}
		int targetAPIEndIndex = printedStack.indexOf("(",STATIC_STACK_POS);
		int targetAPIMethodIndex = printedStack.lastIndexOf(".", targetAPIEndIndex);
		String[] rStr = new String[2]; 
		// Splits at the last dot before "(", so "a.b.C.m(C.java:5)" gives class "a.b.C" and method
		// "m".
		rStr[0] = printedStack.substring(STATIC_STACK_POS , targetAPIMethodIndex);
		rStr[1] = printedStack.substring(targetAPIMethodIndex+1, targetAPIEndIndex);
		return rStr;
	}

	
	private String[] getStackJ14H() {
		StackTraceElement[] stackElements = new Throwable().getStackTrace();
		// Index 4 skips this method, parseStack, the constructor and the method that created the
		// StackTrace, which leaves that method's caller.
		return new String[] {stackElements[4].getClassName(),stackElements[4].getMethodName()};
	}
	
}
