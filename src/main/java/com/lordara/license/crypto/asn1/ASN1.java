package com.lordara.license.crypto.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;

/**
 * ASN.1 타입 <code>BOOLEAN, INTEGER, BIT STRING, OCTET STRING, NULL, OBJECTID,
 * UTF8String, NumericString, PrintableString, T61String, IA5String, UTCTime
 * GeneralizedTime, SEQUENCE, SET</code>를 구현하기 위한 최상위 추상 클래스인 
 * <code>ASN1</code>를 정의한다.<br><br>
 * 이 클래스를 확장한 클래스가 구현하여야 하는 것<br>
 * (1) 명시적 정의된 공용생성자를 가지는 것이 요구되지 않으나  <code>decode, encode, getValue, setValue</code> 메소드들을 
 * 구현해야 한다.<br>
 * (2) 구현된 클래스의 타입을 나타내는 TYPE 상수를 protected 멤버변수로 선언한다.
 * 
 */
public abstract class ASN1 {
	/**
	 * Subclasses must assign this. The unsupported-operation messages, instanceOf and toString all
	 * dereference it.
	 */
	protected ASN1Type TYPE;
	/**
	 * This array and notifierID are parallel and always the same length: entry i is notified with
	 * notifierID[i]. Both stay null until the first addNotifier.
	 */
	private ASN1Notifier[] notifier;
	/**
	 * 스트림 모드의 인코딩 여부.
	 */
	boolean streamMode;

	/**
	 * 구성 형태를 indefinite 구성으로 해야 하는지 여부.
	 */
	boolean indefiniteFlag = false;
	/**
	 * 구성 형태를 constructed 형태로 해야 하는지 여부.
	 */
	boolean constructedFlag = false;

	private int[] notifierID;

	/**
	 * 디폴트 생성자.
	 */
	public ASN1() {
		streamMode = false;
	}

	/**
	 * 객체에 <code>component</code>를 추가한다(인자<code>component</code>가
	 * 객체의 최하위 요소는 아니다). 이 메소드는 SEQUENCE, SET 타입에 대해 유용하다.
	 * <p>
	 * 
	 * @param component
	 *            객체에 추가하려는 세부 구성요소 객체
	 * @throws ASN1Exception
	 *             지원하지 않는 타입인 경우
	 */
	public void addComponent(ASN1 component) throws ASN1Exception {
		throw new ASN1Exception(TYPE.getName()
                + "은(는) addComponent()를 지원하지 않습니다.");
	}

	/**
	 * 객체 값을 인코딩하기 직전에 통보를 받을 객체를 이 객체에 등록한다.
	 * @param encoder ASN1Notifier 인터페이스를 구현하고 있는 객체
	 * @param id 복수개의 객체을 등록할시 이 객체를 구분하기 위한 아이디 
	 */
	public void addNotifier(ASN1Notifier encoder, int id) {
		if (notifier == null) {
			notifier = new ASN1Notifier[] { encoder };
			notifierID = new int[] { id };
		} else {
			// The array grows by one per registration, so notifiers are called in registration
			// order. Registering the same notifier twice makes it get called twice.
			notifier = (ASN1Notifier[]) resizeArray(notifier,
					notifier.length + 1);
			notifier[notifier.length - 1] = encoder;
			notifierID = java.util.Arrays.copyOf(notifierID, notifier.length);
			notifierID[notifier.length - 1] = id;
		}
	}

	/**
	 * 객체에 있는 구성요소의 개수를 반환한다. 
	 * 이 메소드는 SEQUENCE, SET 타입에 대해 유용하다.
	 * @return 현재의 구성요소 개수
	 * @throws ASN1Exception 지원하지 않는 타입인 경우
	 */
	public int countComponents() throws ASN1Exception {
		throw new ASN1Exception(TYPE.getName()
                + "은(는) countComponents()를 지원하지 않습니다.");
	}

	/**
	 * <code>InputStream</code>에서 데이터를 자신에게 디코딩한다.
	 * 디코딩 전에 ASN.1 헤더(태그/길이)는 디코딩되지 않는다.
	 *
	 * @param stream 디코딩원이 되는 스트림
	 * @param length  디코딩 원이 되는 데이터의 길이
	 * @throws ASN1Exception 디코딩 과정에서 오류시 발생
	 * @throws IOException 입출력 오류시 발생
	 */
	protected abstract void decode(InputStream stream, int length)
			throws ASN1Exception, IOException;

	/**
	 * 객체를 DER 인코딩된 형태로 <code>OutputStream</code>에 기록한다. 
	 * 이 메소드는 기록전에 ASN.1 헤더(태그/길이)는 생략한다.
	 *
	 * @param stream 인코딩되어 저장될 스트림
	 * @throws IOException 입출력 오류시 발생
	 */
	protected abstract void encode(OutputStream stream) throws IOException;

	/**
	 * 등록된 통보 객체들에 통보한 뒤 이 객체를 <code>OutputStream</code>으로 인코딩한다.
	 * 이때 스트림 모드 여부를 설정할 수 있다. 
	 * @param stream 인코딩되어 저장될 스트림
	 * @param streamMode 스트림 모드로 인코딩할 것인지 여부
	 * @throws IOException 입출력 오류 또는 통보 중 오류시 발생
	 */
	public void encodeTo(OutputStream stream, boolean streamMode)
			throws IOException {
		// Notifiers run before the encoding starts, so they can still change this object. If one
		// throws, the rest are skipped and nothing is written. The ASN1Exception is wrapped into
		// an IOException, and only its text is kept.
		if (notifier != null) {
			try {
				for (int i = 0; i < notifier.length; i++) {
					notifier[i].callNotified(this, notifierID[i]);
				}
			} catch (ASN1Exception e) {
				throw new IOException("ASN1Notifier 오류 발생: " + e.toString());
			}
		}
		// This is set before encode so that encode sees it. It stays set after the call.
		this.streamMode = streamMode;
		encode(stream);
	}

	/**
	 * 객체의 ASN.1 타입을 반환한다.
	 * @return 이 객체의 ASN.1 타입
	 */
	public ASN1Type getAsn1Type() {
		return TYPE;
	}

	/**
	 * SEQUENCE나 SET 타입 객체에 자식으로서 있는 <code>index</code>번에 객체를
	 * 반환한다.
	 * @param index 필요로 하는 자식 객체의 식별 번호
	 * @return  SEQUENCE 또는 SET 타입 객체의 <code>index</code>번째 구성 객체
	 * @throws ASN1Exception 지원하지 않는 타입인 경우
	 */
	public ASN1 getComponentAt(int index) throws ASN1Exception {
		throw new ASN1Exception(TYPE.getName()
                + "은(는) getComponentAt(int)를 지원하지 않습니다.");
	}

	/**
	 * 객체에 실제로 포함된 Java 객체 값을 반환하다. 예를 들면, 
	 * ASN1 타입이 INTEGER인 경우, Java 값은 <code>BigInteger</code>객체가 된다.
	 * SEQUENCE나 SET은 특정 형태를 갖지 않는다.
	 *
	 * @return 객체에 포함된 값
	 */
	public abstract Object getValue();

	/**
	 * 이 객체가 <code>type</code> 타입인지 알려준다. 
	 * <code>type</code>이 CONTEXT-SPECIFIC이면 <code>ConSpec</code> 인스턴스인지를,
	 * 그 외에는 <code>TYPE</code>과 같은지를 확인한다.
	 * @param type 테스트 타입
	 * @return 객체가 주어진 타입인 경우 <tt>true</tt>
	 */
	public boolean instanceOf(ASN1Type type) {
		// CONTEXT-SPECIFIC is tested by class, not by tag. ASN1Type.create gives a ConSpec the
		// requested tag number, so it will not equal ASN1Type.ConSpec (tag 128).
		if (type.equals(ASN1Type.ConSpec)) {
			return (this instanceof ConSpec);
		}
		return TYPE.equals(type);
	}

	/**
	 * 이 객체가 구성(constructed) 형태로 되었는지 아닌지를 반환한다.
	 * @return 이 객체가 구성 형태를 가지면 true
	 */
	public boolean isConstructed() {
		return constructedFlag;
	}

	/**
	 * 이 객체가 부정(indefinite) 형태로 인코딩된 형태인지 아닌지를 반환한다.
	 * @return 이 객체가 부정  형태를 가지면 true
	 */
	public boolean isIndefinite() {
		return indefiniteFlag;
	}

	/**
	 * 주어진 배열을 <code>len</code> 크기의 새 배열로 복사하여 반환한다.
	 * @param array 크기를 변경할 원본 배열
	 * @param len 변경할 새 크기
	 * @return 이 새로운 크기로 조정된 주어진 <code>array</code>
	 */
	private Object[] resizeArray(Object[] array, int len) {
		// The new array is built with the source's component type so that the result can be cast
		// back to ASN1Notifier[]. A plain Object[] would fail that cast.
		Object[] objs = (Object[]) Array.newInstance(array.getClass()
				.getComponentType(), len);
		// Math.min lets this shrink the array as well as grow it.
		System.arraycopy(array, 0, objs, 0, Math.min(len, array.length));
		return objs;
	}

	/**
	 * 이 객체가 부정 형태로 인코딩되었는지 아닌지를 설정한다.
	 * @param indefinite 부정 형태인 경우 true
	 */
	public void setIndefinite(boolean indefinite) {
		indefiniteFlag = indefinite;
	}

	/**
	 * 이 객체의 값을 설정한다. 예를 들어, 타입이 Boolean인 경우 value는 이 Boolean.TRUE나 Boolean.FALSE이다. 
	 * @param value 설정할 값
	 */
	public abstract void setValue(Object value);

	/**
	 * ASN.1 타입, 구성 형태, 부정 형태 정보를 포함한 스트링을 반환한다.
	 * @return 이 객체를 스트링 형태로 반환
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(TYPE.getName());
		if (constructedFlag) {
			sb.append("<constructed>");
		}
		if (indefiniteFlag) {
			sb.append("<indefinite>");
		}
		sb.append(" = ");

		return sb.toString();
	}
}
