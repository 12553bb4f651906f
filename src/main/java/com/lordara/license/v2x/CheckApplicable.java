/*
 * Checks a list of product license entries for missing or conflicting settings and prints each
 * problem as a message on an output handle. The constructor builds its own list, merges the
 * product named COMMON into every other entry and drops it, so later checks see only the merged
 * products. checkCommon, checkField and checkCritical each scan that list and return false when an
 * error-level problem is found. Advisory messages print without changing any result.
 */
package com.lordara.license.v2x;

import com.lordara.license.cons.OutputHandle;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

/**
 * 작성된 제품정보들의 적용성을 검사한다.  
 */
class CheckApplicable {
	/** 제품 리스트 */
	ArrayList pList = null;
	
	/** 출력 핸들 */
	OutputHandle outs = null;
	
	/** 공통부 결합 여부 */
	boolean isCommWrapped = false;
	
	CheckApplicable(ArrayList list, OutputHandle outs) {
		// pList is a new list, so the merge and removal below never touch the caller's list;
		// commonWrap works on the objects copyClone returns.
		pList = new ArrayList();
		
		for(int i=0; i<list.size(); i++) {
			pList.add(((Product)list.get(i)).copyClone());
		}
		
		//공통 결합 및 리스트에서 제거
		isCommWrapped = commonWrapAndRemove();
		
		this.outs = outs;			
	}
	
	/**
	 * 공통부만 결합하여 pList에서 제거한다..
	 * 나머지 제품들에서도 공통부를 포함해야하기 때문에 목록에서는 제거
	 * @return  공통부 적용여부
	 */
	boolean commonWrapAndRemove() {
		Product comm = null;
		
		// Only the first product named COMMON is taken; any later one stays in pList, neither
		// merged into others nor removed.
		for(int i=0; i<pList.size(); i++) {
			Product temp = (Product)pList.get(i);
			if(temp.getName().equals( "COMMON" )) {
				comm = temp;
				break;
			}
		}
		
		// Without a COMMON entry nothing is merged and isCommWrapped stays false, which
		// checkCommon then reports as a missing required part.
		if(comm == null) return false;
		
		for(int i=0; i<pList.size(); i++) {
			Product temp = (Product)pList.get(i);
			if(!temp.getName().equals( "COMMON" )) temp.commonWrap(comm);
		}
		
		pList.remove(comm);
		
		return true;
	}
	
	boolean checkCommon() {
		if(!isCommWrapped) {
			println("[필수] 공통부 입력이 누락되었습니다. " + "\n" +
					"\t=> 필수 입력부 입니다." + "\n" +
					"\t=> 공통부 입력을 선택하여 데이터를 입력하십시오.");
			return false;
		}
		
		return true;
	}
	
	/**
	 * 필드값들의 적용성을 체크해준다.
	 * @return boolean 플래그
	 */
	boolean checkField( ) {
		// Every check runs even after one fails, so all problems print in one pass; checkService
		// and checkPeriod only print recommendations and never change the result.
		boolean rFlag = true;
		
		//적용성 체크
		if( !checkDomainName() ) rFlag = false;
		
		checkService();
		
		checkPeriod();
		
		if( !checkIP() ) rFlag = false;
		
		if( !checkValidate() ) rFlag = false;
		
		if( !checkAccess() ) rFlag = false;
		
		return rFlag;
	}
	
	/**
	 * 제한 정책 누락 여부와 동일 제품 간의 매핑 모호성을 체크해준다.
	 * @return boolean 플래그
	 */
	boolean checkCritical( ) {
		boolean flag = true;
		
		for(int i=0; i<pList.size(); i++) {
			// A policy counts as set only when its level is not -1 and its data is present, and
			// the validity period needs both dates. A product with none of the four policies and
			// no grant text is an error.
			Product prd1 = (Product)pList.get(i);
			
			//각 제한 정책의 설정 여부 (-1: 없음, 1: 있음)
		    	int accessLevel = (prd1.getAccessCheckLevel() == -1 
		    		|| prd1.getGrantAccess() == null)  ? -1 : 1;	
		    	int blockLevel = (prd1.getBlockCheckLevel() == -1 
		    		|| prd1.getBlockAccess() == null)  ? -1 : 1;
		 	    int validateLevel = (prd1.getValidDateCheckLevel() == -1
		    		|| prd1.getBeforeDate() == null 
		    		|| prd1.getAfterDate() == null) ? -1 : 1;
			int ipLevel = (prd1.getIpCheckLevel() == -1
				|| prd1.getGrantIPs() == null) ? -1 : 1;

			if( accessLevel == -1 && blockLevel == -1  &&
			    validateLevel == -1 && ipLevel == -1 && prd1.getGrantText() == null) {
				
				flag = false;
				println("[오류(정책준수)] 제품("+prd1.getName()+")의 제한 정책이 없고 \"허용 정보 텍스트\"항목 입력이 없습니다. " + "\n" +
			    			"\t=> 제한 정책이 빠져있는지 확인하십시오. " + "\n" +	
						"\t=> 제한 정책이 없는것이 맞다면 \"허용 정보 텍스트\"항목을 입력하여야 합니다.");				
			}
			
			// k starts at i and skips i itself, so each unordered pair of products is compared
			// once, and only pairs with the same name go further.
			for(int k=i; k<pList.size(); k++) {
				if(i != k) {
					Product prd2 = (Product)pList.get(k);
					
					if(prd1.getName().equals(prd2.getName())) {
						// Two same-named entries are ambiguous when neither has IP check level 2.
						// If at least one has it, they are told apart by registered IPs instead:
						// the pair is an error only when an IP appears in both lists, and it
						// passes if either list is null.
						if((prd1.getIpCheckLevel() != 2) && (prd2.getIpCheckLevel() != 2)) {
							flag = false;
							
				    			println("[오류(치명적)] 동일 제품("+prd1.getName()+")에 맵핑할 대상이 모호합니다. " + "\n" +
							    	"\t=> 호스트IP검증레벨이 [검증안함] 상태인 하나 이상의 동일제품은 존재할 수 없습니다." + "\n" +
							    	"\t=> 불필요한 동일제품 정보는 삭제하십시오.");	
						} else {
							
							//IP의 경우만 접근 제한을 중첩하여 둔경우를 검사한다.
							List ipList1 = prd1.getGrantIPs();
							List ipList2 = prd2.getGrantIPs();
							
							if((ipList1 != null) && (ipList2 != null)) {
								//IP파싱...
								ArrayList ip1 = new ArrayList();
								ArrayList ip2 = new ArrayList();
								
								// Each list element may hold several entries separated by |, each
								// with an optional # description; for example "A#desc|B" yields
								// "A" and "B". Nothing is trimmed, so "A " and "A" count as
								// different.
								for(int ipc=0; ipc<ipList1.size(); ipc++) {
									String ipString = (String)ipList1.get(ipc);
									//| 로 접근
									StringTokenizer st = new StringTokenizer(ipString, "|");
									
									while(st.hasMoreTokens()) {
										String ip = st.nextToken();
										//#설명 제거
										int descInd = ip.indexOf("#");
										if(descInd != -1) {
											ip = ip.substring(0, descInd);
										}
										
										//리스트에 추가
										ip1.add(ip);	
									}
								}
								
								for(int ipc=0; ipc<ipList2.size(); ipc++) {
									String ipString = (String)ipList2.get(ipc);
									//| 로 접근
									StringTokenizer st = new StringTokenizer(ipString, "|");
									
									while(st.hasMoreTokens()) {
										String ip = st.nextToken();
										//#설명 제거
										int descInd = ip.indexOf("#");
										if(descInd != -1) {
											ip = ip.substring(0, descInd);
										}
										
										//리스트에 추가
										ip2.add(ip);	
									}
								}
								
								// Every matching pair prints its own message, so an IP repeated
								// within one list is reported once per repeat.
								for(int ck1=0; ck1<ip1.size(); ck1++) {
									for(int ck2=0; ck2<ip2.size(); ck2++) {
										String ipck1 = (String)ip1.get(ck1);
										String ipck2 = (String)ip2.get(ck2);
										
										if(ipck1.equals(ipck2)) {
											flag = false;
											
						    						println("[오류(치명적)] 동일 제품("+prd1.getName()+")에 맵핑할 대상이 모호합니다. " + "\n" +
						    							"\t=> 동일 제품에 등록된 IP가 같습니다 - \""+ipck1+"\"");
										}
									}
								}
							}
						}
					}	
				}		
			}
		}
		
		return flag;
	}
	
	/**
	 * 도메인명 입력여부를 검증한다.
	 * @return boolean 검증 플래그
	 */
	protected boolean checkDomainName() {
		boolean flag = true;
		for(int i=0; i<pList.size(); i++) {
			Product prd = (Product)pList.get(i);

			// Each entry whose domain fails INIConUtil.hasInput is reported, and any such entry
			// makes the result false.
			if(!INIConUtil.hasInput(prd.getGrantDomain())) { 
				println("[필수] " + prd.getName() + "의 도메인명 입력이 누락되었습니다. " + "\n" +
					"\t=> 이 항목은 필수 입력사항입니다." + "\n" +
					"\t=> 공통부 입력을 권장합니다.");
				flag = false;
			}
		}
		
		return flag;
	}
	
	/**
	 * 서비스명 입력여부를 검증한다.
	 */
	protected void checkService() {
		for(int i=0; i<pList.size(); i++) {
			Product prd = (Product)pList.get(i);
			
			if(!INIConUtil.hasInput(prd.getGrantService())) { 
				println("[권장] " + prd.getName() + "(" + prd.getGrantService() + ")" + "의 서비스(용도)명 입력이 누락되었습니다. " + "\n" +
					"\t=> 차후 관리를 위하여 입력을 권장합니다.");
			}
		}
	}
	
	/**
	 * 검증주기 입력여부를 검증한다.
	 */
	protected void checkPeriod() {
		for(int i=0; i<pList.size(); i++) {
			Product prd = (Product)pList.get(i);
			
			if(!INIConUtil.hasInput(prd.getPeriod())) { 
				println("[권장] " + prd.getName() + "(" + prd.getGrantService() + ")" + "의 검증주기 입력이 누락되었습니다. " + "\n" +
					"\t=> 입력값이 없으면 기본(런타임시 최초에만수행)으로 인식합니다.");
			}
		}
	}
	
	/**
	 * 호스트IP검증레벨의 설정을 검사한다.
	 * @return boolean 검증 플래그
	 */
	protected boolean checkIP() {
		boolean flag = true;
		
		for(int i=0; i<pList.size(); i++) {
			Product prd = (Product)pList.get(i);
			
			// Level 2, which the message calls blocking, requires registered IPs; a null IP list
			// is an error and makes the result false.
			if(prd.getIpCheckLevel() == 2) {
				if(prd.getGrantIPs() == null) {
					println("[오류] " + prd.getName() + "(" + prd.getGrantService() + ")" + "의 호스트IP검증레벨을 [차단]으로 설정하였지만 등록된 호스트IP 값이 없습니다." + "\n" +
						"\t=> 검증수준을 낮추거나 대상 호스트IP를 입력하십시오." + "\n" +
						"\t=> 이 값을 무시할 경우 검증안함(0)으로 인식합니다.");
					
					flag = false;
				}
			}
		}
		
		return flag;
	}
	
	/**
	 * 유효기간검증레벨을 검사한다.
	 * @return boolean 검증 플래그
	 */ 
	protected boolean checkValidate() {
		boolean flag = true;
		
		for(int i=0; i<pList.size(); i++) {
			Product prd = (Product)pList.get(i);
			
			// At level 2 both dates are required; only the first missing one is reported, with
			// beforeDate checked first.
			if(prd.getValidDateCheckLevel() == 2) {
				Date currDate = new Date();
				Date beforeDate = prd.getBeforeDate();
				Date afterDate = prd.getAfterDate();
				
				if(beforeDate == null) {
					println("[오류] " + prd.getName() + "(" + prd.getGrantService() + ")" + "의 유효기간검증레벨을 [차단]으로 설정하였지만 설정된 유효기간[시작]일이 없습니다." + "\n" +
						"\t=> 검증수준을 낮추거나 대상 유효기간[시작]일을 입력하십시오." + "\n" +
						"\t=> 이 값을 무시할 경우 검증안함(0)으로 인식합니다.");
					
					flag = false;
				} else if(afterDate == null) {
					println("[오류] " + prd.getName() + "(" + prd.getGrantService() + ")" + "의 유효기간검증레벨을 [차단]으로 설정하였지만 설정된 유효기간[종료]일이 없습니다." + "\n" +
						"\t=> 검증수준을 낮추거나 대상 유효기간[종료]일을 입력하십시오." + "\n" +
						"\t=> 이 값을 무시할 경우 검증안함(0)으로 인식합니다.");
					
					flag = false;
				} else {
					// The current system time is compared against the range, and both bounds are
					// included, so a time equal to either date is inside it.
					if( currDate.compareTo(beforeDate) < 0 || currDate.compareTo(afterDate) > 0) {
						println("[오류] " + prd.getName() + "(" + prd.getGrantService() + ")" + "의 유효기간검증레벨을 [차단]으로 설정하였지만 설정된 유효기간은 현재 시스템날짜에 유효하지 않습니다." + "\n" +
							"\t=> 검증수준을 낮추거나 유효한 날짜를 입력하십시오.");
					}
				}
			}
		}
		
		return flag;
	}
	
	/**
	 * API 검증레벨 설정 검사한다.
	 * @return boolean 검증 플래그
	 */ 
	protected boolean checkAccess() {
		boolean flag = true;
		
		for(int i=0; i<pList.size(); i++) {
			Product prd = (Product)pList.get(i);
			// Same rule as checkIP: at level 2 a null API list is an error.
			if(prd.getAccessCheckLevel() == 2) {
				if(prd.getGrantAccess() == null) {
					println("[오류] " + prd.getName() + "(" + prd.getGrantService() + ")" + "의 API검증레벨을 [차단]으로 설정하였지만 설정된 등록된 API가 없습니다." + "\n" +
						"\t=> 검증수준을 낮추거나 해당 API를 입력하십시오." + "\n" +
						"\t=> 이 값을 무시할 경우 검증안함(0)으로 인식합니다.");
					
					flag = false;
				}
			}			
		}
		
		return flag;
	}
	
	/** 출력 */
	protected void println(String msg) {
		try {
			// Any exception from the output handle, including a null outs, is caught and its stack
			// trace printed, so one failed message does not stop the checks.
			outs.println(msg);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}
