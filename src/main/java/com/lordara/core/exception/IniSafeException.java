/*
 * Checked exception that carries an integer error code, an optional message and an optional
 * IniSafeData map, plus a cause when one is given. The product name, short name and version are
 * static, so every instance shares them, and the init methods should set them before codes are
 * formatted. expressErrorCode turns the code into a prefixed five-digit label, toStringShort
 * builds a multi-line report around it, and toString appends the cause's message.
 */
package com.lordara.core.exception;

import com.lordara.core.data.IniSafeData;

import java.util.Iterator;

/**
 * 기본적으로 checked exception를 대상으로 한다.
 */
public class IniSafeException extends Exception {

	private static String ProductVersion = "2.2.7";

	private static String BuildDate = "2015.08.03";

	private static final long serialVersionUID = 2012047663814848244L;

	private int errorCode;

	private String errorMsg;

	/**
	 * Null unless a constructor taking IniSafeData was used; toStringShort dumps it only when
	 * present.
	 */
	private IniSafeData iniData;

	/**
	 * Static, so one value applies to every instance of this class; used for the report header
	 * and, when no short name is set, as the source of the code prefix.
	 */
	private static String productName;

	private static String productShortName;

	private IniSafeException() {
	}

	/**
	 * 에러코드를 생성한다.
	 * 
	 * @param errCode
	 * @param errMsg
	 */
	public IniSafeException(int errCode, String errMsg) {
		this.errorCode = errCode;
		this.errorMsg = errMsg;
	}

	public IniSafeException(Exception e, int errCode) {
		super(e);
		this.errorCode = errCode;
	}

	public IniSafeException(Exception e, int errCode, IniSafeData data) {
		super(e);
		this.errorCode = errCode;
		this.iniData = data;
	}

	public IniSafeException(Exception e, int errCode, String errMsg) {
		super(e);
		this.errorCode = errCode;
		this.errorMsg = errMsg;
	}

	public IniSafeException(Exception e, int errCode, String errMsg,
			IniSafeData data) {
		super(e);
		this.errorCode = errCode;
		this.errorMsg = errMsg;
		this.iniData = data;
	}

	/**
	 * 에러코드를 반환한다.
	 * 
	 * @return 에러코드(int)
	 */
	public int getErrorCode() {
		return this.errorCode;
	}

	/**
	 * INISAFE 에러메시지를 반환한다.
	 * 
	 * @return INISAFE 에러메시지(String)
	 */
	public String getErrorMessage() {
		return this.errorMsg;
	}

	/**
	 * INI 데이터를 스트링형태로 반환한다.
	 * 
	 * @return INI 데이터
	 */
	private String getIniSafeData() {
		// Writes one "{key}=value" line per entry, in the map's own iteration order; keys are cast
		// to String, so the map must hold String keys.
		StringBuffer buf = new StringBuffer();
		for (Iterator iterator = iniData.getData().keySet().iterator(); iterator
				.hasNext();) {
			String key = (String) iterator.next();
			buf.append("{").append(key).append("}=");
			buf.append(iniData.getData().get(key)).append("\n");
		}
		return buf.toString();
	}

	/**
	 * INI_00000 형식의 에러코드를 반환한다. 에러코드 앞에 제품 약칭을 붙인다.
	 * 
	 * @return String errCode
	 */
	public String expressErrorCode() {
		return expressErrorCode(this.errorCode);
	}

	/**
	 * Prefix choice: the short name wins, else the first three characters of the product name,
	 * else "INI". The number is then left-padded with zeros to five digits, e.g. 42 has length 2,
	 * gets "000", and yields "INI_00042"; a code of five or more digits gets no padding.
	 */
	public static String expressErrorCode(int errCode) {
		String ERRPREFIX = "INI";
		if (productShortName == null) {
			if (productName != null) {
				ERRPREFIX = productName.substring(0, 3);
			}
		} else {
			ERRPREFIX = productShortName;
		}
		int len = String.valueOf(errCode).length();
		String tmp = "";
		for (int i = 0; i < 5 - len; i++) {
			tmp = new StringBuffer().append(tmp).append("0").toString();
		}
		ERRPREFIX = new StringBuffer().append(ERRPREFIX).append("_")
				.append(tmp).append(errCode).toString();
		return ERRPREFIX;
	}

	public String toStringShort() {
		StringBuffer msg = new StringBuffer();
		msg.append("#").append(productName).append(" v")
				.append(ProductVersion);
		msg.append(" [").append(expressErrorCode()).append("] ").append("\n");
		if (BuildDate != null) {
			msg.append("Build Data : ").append(BuildDate).append("\n");
		}
		if (this.iniData != null) {
			msg.append("=======================================\n");
			msg.append("@INISAFE DATA\n");
			msg.append(getIniSafeData());
			msg.append("=======================================\n");

		}
		if (this.errorMsg != null) {
			msg.append("#Error Message : ").append(this.errorMsg).append("\n");
		}
		return msg.toString();
	}

	public String toString() {
		StringBuffer msg = new StringBuffer();
		msg.append(toStringShort());
		// With a cause, Throwable's message is the cause's toString, so it ends the report; the
		// (int, String) constructor leaves it null and nothing is added.
		if (super.getMessage() != null) {
			msg.append(super.getMessage());
		}
		return msg.toString();
	}

	/**
	 * Product 명을 설정한다.
	 * 
	 * @param product
	 */
	public static void initProductName(String product) {
		IniSafeException.productName = product;
	}

	public static void initProductShortName(String shortName) {
		productShortName = shortName;
	}

	public static void initProductVersion(String version) {
		ProductVersion = version;
	}

	public static String getProductName() {
		return productName;
	}

	public static String getProductShortName() {
		return productShortName;
	}

	public static String getProductVersion() {
		return IniSafeException.ProductVersion;
	}
}
