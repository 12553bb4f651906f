/*
 * Turns INI-style text into Product objects. A line starting with "[" opens a section named by the
 * text inside its brackets. The name=value lines after it set fields until a "!" line or the end
 * of input, and lines outside sections are skipped. addProductParam trims the key and value,
 * ignores unknown keys, and throws LicenseException on a badly formatted date.
 */
package com.lordara.license.v2x;

import com.lordara.license.KSDateFormat;
import com.lordara.license.LicenseException;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.util.ArrayList;

class LicenseDataParser_v20 {
	public LicenseDataParser_v20() {
		
	}
		
	ArrayList parseProductList(String content) throws LicenseException {
		Product prod = null;
		ArrayList rList = new ArrayList();
		LineNumberReader br = new LineNumberReader(new StringReader(content));
		String cLine = null;
		String name = null;
		String value = null;
	
		try {			
			while(true) {
				cLine = br.readLine();
	
				// EOF
				if (cLine == null) break;
	
				if (cLine.startsWith("[")) {	// Section 의 시작임
					// "[COMMON]" gives "COMMON"; the last character is taken to be the closing
					// bracket.
					name = cLine.substring(1, cLine.length()-1);
	
					prod = new Product(name);
	
					while(true) {
						cLine = br.readLine();
						// The product is still added when input ends without a "!" line.
						if (cLine == null || cLine.equals("!")) break;
	
						// Splits at the first '=': "a=b=c" gives name "a" and value "b=c"; any
						// section line without '=', blank lines included, aborts the parse.
						int indexSep = cLine.indexOf("=");
						if (indexSep == -1) throw new LicenseException(LicenseException.INVALID_LICENSEFILE,
												cLine);
						// Section 안에서 파라미터 읽어 옴
						name = cLine.substring(0, indexSep);
						value = cLine.substring(indexSep + 1, cLine.length());
						addProductParam(prod, name, value);
					}
					rList.add(prod);
				}
			}
		} catch(IOException e) {
			// StringReader input makes this path rare; the message says the text is not a valid
			// v20 license.
			throw new LicenseException(LicenseException.INVALID_LICENSEFILE, "정상적인 v20 라이센스 파일이 아닙니다");
		}
		return rList;
	}
	
	private void addProductParam(Product prod, String name, String value) throws LicenseException {

		name = name.trim();
		value = value.trim();
		// 각 제품별 필드값 입력
		if (name.equals("issue.date")) {
			KSDateFormat sdf = new KSDateFormat("yyyy.MM.dd_HH:mm:ss");
			// The value may be "issue|lastUpdate", split at the first '|', with both parts in the
			// same pattern; without '|' only the issue date is set.
			int ind = value.indexOf("|");
			if(ind == -1){
				try {
					prod.setIssueDate(sdf.parse(value));
				} catch (Exception e) {
					throw new LicenseException(LicenseException.INVALID_LICENSEFILE, prod.getName() + ".issue.date의 포맷이 잘못되었습니다.");
				}
			}else{
				try {
					prod.setIssueDate(sdf.parse(value.substring(0,ind)));				
					prod.setLastUpdate(sdf.parse(value.substring(ind + 1, value.length())));
				} catch (Exception e) {
					throw new LicenseException(LicenseException.INVALID_LICENSEFILE, prod.getName() + ".issue.date의 포맷이 잘못되었습니다." + e.getMessage());
				}
			}
		} else if (name.equals("grant.domain")) {
			prod.setGrantDomain(value);
		} else if (name.equals("grant.service")) {
			prod.setGrantService(value);
		} else if (name.equals("grant.text")) {
			prod.setGrantText(value);
		} else if (name.equals("grant.info")) {
			prod.setGrantInfo(value);
		} else if (name.equals("check.period")) {
			prod.setPeriod(value);
		} else if (name.equals("check.ip.level")) {
			prod.setIpCheckLevel(Product.toLevel(value));
		} else if (name.equals("check.validdate.level")) {
			prod.setValidDateCheckLevel(Product.toLevel(value));
		} else if (name.equals("check.access.level")) {
			prod.setAccessCheckLevel(Product.toLevel(value));
		} else if (name.equals("block.access.level")) {
			prod.setBlockCheckLevel(Product.toLevel(value));
		} else if (name.equals("grant.ipaddress")) {
			// Each occurrence of these list keys is passed to an add method, so a product can
			// carry several values.
			prod.addGrantIP(value);
		} else if (name.equals("grant.access")) {
			prod.addGrantAccess(value);
		} else if (name.equals("block.access")) {
			prod.addBlockAccess(value);
		} else if (name.equals("validdate.begin")) {
			// validdate.begin goes to setBeforeDate and validdate.end to setAfterDate, both as
			// year-month-day.
			KSDateFormat sdf = new KSDateFormat("yyyy-MM-dd");
			try {
				prod.setBeforeDate(sdf.parse(value));
			} catch (Exception e) {
				throw new LicenseException(LicenseException.INVALID_LICENSEFILE, prod.getName() + ".validdate.begin의 포맷이 잘못되었습니다.");
			}
		} else if (name.equals("validdate.end")) {
			KSDateFormat sdf = new KSDateFormat("yyyy-MM-dd");
			try {
				prod.setAfterDate(sdf.parse(value));
			} catch (Exception e) {
				throw new LicenseException(LicenseException.INVALID_LICENSEFILE, prod.getName() + ".validdate.end의 포맷이 잘못되었습니다.");
			}
		}
	}
}
