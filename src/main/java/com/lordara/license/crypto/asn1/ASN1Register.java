package com.lordara.license.crypto.asn1;

import java.util.Hashtable;

final class ASN1Register {
	/**
	 * This maps an interface class to a table of type -> implementation class. It is static, so
	 * every ASN1Register instance shares it.
	 */
	private static Hashtable interfaces = new Hashtable();
	/**
	 * This is keyed by implementation class, not by type. Two types registered to the same class
	 * share one singleton.
	 */
	private static Hashtable singletons = new Hashtable();

	/**
	 * 디폴트 생성자.
	 */
	public ASN1Register() {

	}

	/**
	 * <code>implementation</code> 클래스로부터 인스턴스를 생성하여 반환한다.
	 * 생성에 실패하면 스택 트레이스를 출력하고 null을 반환한다.
	 * 
	 * @param implementation
	 *            구현 클래스
	 * @return 구현 클래스로부터 생성된 인스턴스
	 * @throws InstantiationException
	 *             구현클래스로부터 인스턴스를 생성하려는 데 대한 오류시
	 * @throws IllegalAccessException
	 *             구현 클래스로부터 인스턴스를 생성하려는 데 대한 오류시
	 */
	public Object create(Class implementation) throws InstantiationException,
			IllegalAccessException {
		// Both failures are caught here and null is returned, so callers must check for null.
		try {
			return implementation.newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * <code>type</code>에 대해 명시한 <code>interfaceCls</code>에 대한 구현
	 * 클래스에 대한 인스턴스를 생성하여 반환한다. 구현되지 않은 인터페이스 또는 오류 발생시  예외처리한다. 
	 * 디폴트 구현 클래스는 지정할 수 없다. 
	 * @param interfaceCls 클래스 명시할 인터페이스
	 * @param type			타입 정보
	 * @param hasSingleton	싱글톤 여부
	 * @return 구현 클래스로 생성된 인스턴스
	 * @throws InstantiationException 구현클래스로부터 인스턴스를 생성하려는 데 대한 오류시
	 */
	public Object create(Class interfaceCls, Object type, boolean hasSingleton)
			throws InstantiationException {
		Hashtable implementations = (Hashtable) interfaces.get(interfaceCls);
		if (implementations == null) {
			throw new InstantiationException(interfaceCls.getName() + ".");
		}

		// Lookup relies on the key's equals and hashCode. For ASN1Type keys, any object with the
		// same tag number and tag class matches, whatever its name.
		Class implementCls = (Class) implementations.get(type);
		if (implementCls == null) {
			throw new InstantiationException(type + "에 대한 구현을 알 수 없습니다.");
		}

		if (hasSingleton) {
			Object cached = singletons.get(implementCls);
			if (cached != null) {
				return cached;
			}
		}

		Object instance = null;
		try {
			instance = create(implementCls);
		} catch (IllegalAccessException e) {
			throw new InstantiationException("클래스 " + implementCls + "를 사용하여 "
					+ type + "의 인스턴스를 생성중 오류 발생 : " + e.getMessage());
		}
		if (hasSingleton) {
			singletons.put(implementCls, instance);
		}
		return instance;
	}

	/**
	 * 주어진 인터페이스에 대한 객체 타입의 구현 클래스인 <code>implementation</code>을 
	 * 등록한다. 
	 * @param interfaceCls 인터페이스 클래스
	 * @param type 타입 객체
	 * @param implementation 구현 클래스
	 */
	public void register(Class interfaceCls, Object type, Class implementation) {
		Hashtable implementations = (Hashtable) interfaces.get(interfaceCls);
		if (implementations == null) {
			implementations = new Hashtable();
			interfaces.put(interfaceCls, implementations);
		}
		// Registering the same type again replaces the earlier implementation.
		implementations.put(type, implementation);
	}
}
