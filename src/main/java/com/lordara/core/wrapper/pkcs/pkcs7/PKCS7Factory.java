package com.lordara.core.wrapper.pkcs.pkcs7;

/**
 * <p>내부 프로토콜 관리 Manager에 접근하기 위한 Factory class</p>
 */
public class PKCS7Factory
{
	/**
	 * Created eagerly when the class loads, so getInstance always returns this one shared instance
	 * and never null.
	 */
	static PKCS7Factory pkcs7Factory = new PKCS7Factory();
	private PKCS7Manager manager = null;

	/**
	 * Each factory builds its own manager once, so getManager keeps returning that same object.
	 */
	protected PKCS7Factory() { manager = new PKCS7Manager(); }

	/**
	 * <p>Factory instance</p>
	 */
	public static PKCS7Factory getInstance()
	{
		return pkcs7Factory;
	}

	/**
	 * <p>내부 프로토콜 관리 Manager객체를 반환한다.</p>
	 */
	public PKCS7Manager getManager()
	{
		return manager;
	}
}
