package com.lordara.license.cons;

/**
 * Panel에서 Component가 선택(포커스)되었을 때 통보를 받는 리스너.
 * 
 */
public interface FocusListener {

	/**
	 * 포커스 이벤트를 처리한다. 보통 선택된 Component가 직접 입력을 받는다.
	 * 
	 * @param event
	 *            선택된 Component를 담은 이벤트
	 */
	public void focusEvent(ActionEvent event);
}
