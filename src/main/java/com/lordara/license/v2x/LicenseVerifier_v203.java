/*
 * Checks a product's license policy through doVerify, which runs a host check, a validity-period
 * check and an API access check in that order. The period and access checks read a level from
 * Product: 0 or below skips the check, 1 prints a notice to outStream, 2 throws LicenseException,
 * and any other value throws INVALID_LICENSEFILE. Before each check, PeriodChecker is asked with a
 * string key whether to run it, and the key is recorded with putHistroy only when the check
 * passes. The access check finds the calling class and method on the current thread's stack.
 */
package com.lordara.license.v2x;

import com.lordara.license.KSDateFormat;
import com.lordara.license.LicenseException;
import com.lordara.license.LicenseVerifier;
import com.lordara.license.LocalSystem;

import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

/**
 * 버전 2.03 라이선스 정책 파일에 대한 검증자.
 *
 */
class LicenseVerifier_v203 implements LicenseVerifier{
	/** 출력 스트림 */
	PrintStream outStream = null;
	/** 제품 정보  */
	Product prd = null;
	/** 검증 주기 체크자  */
	PeriodChecker pChecker = null;
	
	/**
	 * outStream stays System.out until setOut replaces it.
	 */
	LicenseVerifier_v203(Product product, PeriodChecker pChecker){
		prd = product;
		this.pChecker = pChecker;
		outStream = System.out;
	}
	

	/**
	 * A LicenseException from one step stops the later steps, and the stack lookup in checkAccess
	 * relies on being reached through this method.
	 */
	public void doVerify() throws LicenseException{
		checkHost();
		checkValidate();
		checkAccess();
	}


	/**
	 * 호스트 체크를 수행한다.
	 */
	void checkHost() throws LicenseException{
		// Only level 1 with no granted IPs prints a notice; this method never throws.
		if(prd.getIpCheckLevel() == 1){
			if(prd.getGrantIPs() == null){
				outStream.println(prd.getName() + " (은)는 본 호스트에 허용된 라이센스 제품이 아닙니다.");
				return;
			}
		}
	}
	
	/**
	 * 사용기간 체크를 수행한다.
	 */
	public void checkValidate()throws LicenseException{

		if(prd.getValidDateCheckLevel() <= 0)
			return;
		
		if(!pChecker.isNeedCheck("validate"))
			return;
		
		Date beforeDate = prd.getBeforeDate();
		Date afterDate = prd.getAfterDate();
		// If either date is missing, the period counts as valid and is recorded.
		if(beforeDate != null && afterDate != null){
			KSDateFormat sdf = new KSDateFormat("yyyy.MM.dd-HH:mm:ss");
			Date currDate = new Date();
			// Both ends are inclusive: a current time equal to beforeDate or afterDate passes.
			if( ( currDate.compareTo(beforeDate) < 0)  ||  (currDate.compareTo(afterDate) > 0)){
				if(prd.getValidDateCheckLevel() == 1){
					outStream.println(prd.getName() + " (은)는 라이센스 기간에 유효하지 않습니다. (시작일:"+sdf.format(beforeDate)+", 만료일:"+sdf.format(afterDate)+")");
					// Returning here skips putHistroy, so "validate" is not recorded after an
					// out-of-period notice.
					return;
				}
				else if(prd.getValidDateCheckLevel() == 2){
					throw new LicenseException(LicenseException.NOT_VALID_DATE, sdf.format(beforeDate)+"~"+sdf.format(afterDate));
				}
				else{
					throw new LicenseException(LicenseException.INVALID_LICENSEFILE, "invalid check.validdate.level="+prd.getValidDateCheckLevel());
				}
			}
		}
		pChecker.putHistroy("validate");
	}


	/**
	 * 호출한 API의 접근 차단 및 허용 여부를 체크한다.
	 */
	public void checkAccess() throws LicenseException{
		
		String[] stack = null;
		String clsDec = null, method = null;

		// The label lets break skip only the block-list part while the grant-list part below still
		// runs.
		blockCheck:
		if(prd.getBlockCheckLevel() > 0){
			// The stack is fetched once here and reused by the grant-list check.
			stack = getStack();
			clsDec = stack[0];
			method = stack[1];
			
			// 차단 목록을 다시 검사할 때가 아니면 차단 목록 검사만 건너뛴다(허용 목록 검사는 따로 한다).
			if(!pChecker.isNeedCheck("!"+clsDec+"."+method))
				break blockCheck;
			
			boolean isBlockAPI = false;
			List list = prd.getBlockAccess();
			if(list != null){
				// Every entry is scanned; a match sets the flag but does not end the loop.
				for(int i=0; i<list.size(); i++){
					String ac = (String) list.get(i);
					// For an entry "com.a.B{run|stop}", acClass is "com.a.B" and acMethods is
					// "run|stop"; an entry without "{" blocks every method of that class.
					int startInd = ac.indexOf("{");
					int endInd = ac.indexOf("}");
					String acClass = ac;
					String acMethods = null;
					if(startInd != -1){
						acClass = ac.substring(0, startInd);
						acMethods = ac.substring(startInd + 1, endInd);	
					}
					if(acClass.equals(clsDec)){
						if(acMethods != null){
							StringTokenizer st = new StringTokenizer(acMethods, "|");
							while(st.hasMoreTokens()){
								String func = st.nextToken();
								if(method.trim().equals(func.trim())){
									isBlockAPI = true;
								}
							}
						}
						else{
							isBlockAPI = true;
						}
					}
				}
			}
			
			if(isBlockAPI){
				if(prd.getBlockCheckLevel() == 1){
					outStream.println(clsDec+"."+method+" 접근은 라이센스 정책에 유효하지 않습니다..");
					// This return leaves checkAccess, so a blocked API at level 1 is never checked
					// against the grant list.
					return;
				}
				else if(prd.getBlockCheckLevel() == 2){
					throw new LicenseException(LicenseException.NOT_GRANTED_ACCESS, "!"+clsDec + "{"+method+"}");
				}
				else{
					throw new LicenseException(LicenseException.INVALID_LICENSEFILE, "invalid block.access.level="+prd.getBlockCheckLevel());
				}
			}
			
			// The "!" prefix keeps block-list keys apart from grant-list keys in PeriodChecker.
			pChecker.putHistroy("!"+clsDec+"."+method);
		}

		if(prd.getAccessCheckLevel() <= 0){ //데이터 접근 체크 안하면 return한다. 
			return;
		}
		
		// The stack is still null here only when the block check level is 0 or below.
		if(stack == null){
			stack = getStack();
			clsDec = stack[0];
			method = stack[1];
		}

		if(!pChecker.isNeedCheck(clsDec+"."+method))
			return;
		
		List list = prd.getGrantAccess();
		// With no grant list, every API is allowed and nothing is recorded.
		if(list == null)
			return; //체크할 것이 없으면 return한다. 
		
		for(int i=0; i<list.size(); i++){
			String ac = (String) list.get(i);
			int startInd = ac.indexOf("{");
			int endInd = ac.indexOf("}");
			String acClass = ac;
			String acMethods = null;
			if(startInd != -1){
				acClass = ac.substring(0, startInd);
				acMethods = ac.substring(startInd + 1, endInd);	
			}
			// The first entry matching the class and method records the key and returns; only a
			// call matched by no entry falls through to the level handling.
			if(acClass.equals(clsDec)){
				if(acMethods == null){
					pChecker.putHistroy(clsDec+"."+method);
					return;
				}
				else{
					StringTokenizer st = new StringTokenizer(acMethods, "|");
					while(st.hasMoreTokens()){
						String func = st.nextToken();
						if(method.trim().equals(func.trim())){
							pChecker.putHistroy(clsDec+"."+method);
							return;
						}
					}
				}
			}
		}
		if(prd.getAccessCheckLevel() == 1){
			outStream.println(clsDec+"."+method+" 접근은 라이센스 정책에 유효하지 않습니다.");
		}
		else if(prd.getAccessCheckLevel() == 2){
			throw new LicenseException(LicenseException.NOT_GRANTED_ACCESS, clsDec + "{"+method+"}");
		}
		else{
			throw new LicenseException(LicenseException.INVALID_LICENSEFILE, "invalid check.access.level="+prd.getAccessCheckLevel());
		}
	}

	/** 출력된 스택 문자열에서 호출한 API 줄의 시작 위치 */
	private static int STATIC_STACK_POS = -1;
	
	/**
	 * 현재쓰레드의 스택 정보를 이용하여 호출한 API에 대한 정보를 추출한다. 
	 */
	private String[] getStack(){		
		// From Java 1.4 on, stack frames are read as StackTraceElement objects instead of parsing
		// printed text.
		if(LocalSystem.getJavaVersion() >= 1.4f){
			return getStackJ14H();
		}
		else{
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			new Throwable().printStackTrace(pw);
			String printedStack = sw.toString();
			
			// The text offset of the caller frame is computed on the first call and cached in a
			// static field for all later calls.
			if(STATIC_STACK_POS == -1){
				int currLineIndex = printedStack.indexOf(" com.lordara.license.v2x.LicenseVerifier_v203.doVerify");
				int atIndex = printedStack.indexOf("at ", currLineIndex);
				if(atIndex == -1){
					System.out.println("Can't find com.lordara.license.v2x.LicenseVerifier_v203.class stack. \n\t -> Except this class from obfuscate list.");
				}
				STATIC_STACK_POS = atIndex+3;
			}
			
			// For a frame "at com.a.B.run(B.java:10)", the class is the text before the last "."
			// ahead of "(" ("com.a.B") and the method is what follows it ("run").
			int targetAPIEndIndex = printedStack.indexOf("(",STATIC_STACK_POS);
			int targetAPIMethodIndex = printedStack.lastIndexOf(".",targetAPIEndIndex);
			
			String[] rStr = new String[2];
			rStr[0] = printedStack.substring(STATIC_STACK_POS, targetAPIMethodIndex);
			rStr[1] = printedStack.substring(targetAPIMethodIndex+1, targetAPIEndIndex);
			return rStr;
		}
	}

	private String[] getStackJ14H(){
		StackTraceElement[] stackElements = new Throwable().getStackTrace();
		// Index 4 skips this method, getStack, checkAccess and doVerify, giving the frame that
		// called doVerify.
		return new String[]{stackElements[4].getClassName(), stackElements[4].getMethodName()};
	}	
	
	/**
	 * 콘솔 출력 스트림을 설정한다. 
	 * @param out
	 */
	public void setOut(OutputStream out){
		// A PrintStream is used as is; any other stream is wrapped in a new PrintStream.
		if(out instanceof PrintStream){
			this.outStream = (PrintStream) out;
		}
		else{
			outStream = new PrintStream(out);
		}
	}



}
