/*
 * Static console helpers that all share the in and out handles, so setIO must be called before any
 * prompt. Prompts repeat until the input is acceptable, and I/O errors are printed and rethrown as
 * RuntimeException. getSelected shows a 1-based numbered list and returns the 0-based choice, or
 * -1.
 */
package com.lordara.license.v2x;

import com.lordara.license.cons.InputHandle;
import com.lordara.license.cons.OutputHandle;

import java.io.IOException;
import java.util.List;

class INIConUtil {
	static InputHandle in;
	static OutputHandle out;
	
	public static void setIO(InputHandle inHandle, OutputHandle outHandle) {
		in = inHandle;
		out = outHandle;
	}
	
	public static boolean hasInput(String data) {
		// "  " counts as no input.
		if(data == null || data.trim().equals("")) return false;
		return true;
	}
	
	/**
	 * global variable : in & out
	 *			"(Y/N):" 의 스타일로 사용자가 선택
	 */
	public static boolean isSelectedYes(String simple){
		try {
			String make = "";
			make += simple + "(Y/N):";
			
			String temp;		
			// Asks again until Y or N, in either case; a null read at end of input fails on trim
			// and becomes a RuntimeException.
			while(true) {
				out.print(make);
				temp = in.readLine();
				if(temp.trim().toUpperCase().equals("Y"))
					return true;
				else if(temp.trim().toUpperCase().equals("N"))
					return false;
			}
		}
		catch(Exception e){
			e.printStackTrace();
			throw new RuntimeException(e.toString());
		}
	}
	
	public static void print(String str) throws IOException {
		try {
			out.print(str);
		} catch(Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e.toString());
		}
	}
	
	public static void println(String str) {
		try {
			out.println(str);
		} catch(Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e.toString());
		}		
	}
	public static void printEnter(String str) {
		try {
			// With null, a default prompt is shown; the line read is thrown away.
			if(str == null) out.print("Enter 키를 누르십시오.");
			else out.print(str);
			in.readLine();
		} catch(Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e.toString());
		}		
	}
	public static String getInput(String field) {
		try {
			out.print(field + " : ");
			return in.readLine();
		} catch(Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e.toString());
		}		
	}

	public static int getSelected(List list) {
		String[] strs = new String[list.size()];
		for(int i = 0; i < strs.length; i++) {
			// String.valueOf turns null elements into "null".
			strs[i] = String.valueOf(list.get(i));
		}
		return getSelected(strs);
	}

	public static int getSelected(String[] list) {
		for(int i = 0; i<list.length; i++) {
			String print = "\t -> (" + (i+1) + ") " + list[i];
			println(print);
		}
		String input = getInput("선택");

		try {
			// With two entries, "3" gives index 2, the array lookup throws, and -1 is returned;
			// non-numbers and "0" also give -1, and so does a null entry, because substring then
			// throws.
			int index = Integer.parseInt(input) - 1;
			String temp = list[index];
			temp.substring(0);
			return index;
		} catch(Exception e) {
			return -1;
		}

	}

	public static String getInput(String field, String errMsg) {
		try {
			String readed = "";
			while(true) {
				readed = getInput(field);
				// Null or blank answers print errMsg and ask again.
				if(readed == null || readed.trim().equals("")) {
					println(errMsg);
				} else {
					break;
				}
			}
			return readed;
		} catch(Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e.toString());
		}

	}
}
