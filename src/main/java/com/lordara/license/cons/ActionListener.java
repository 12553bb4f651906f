package com.lordara.license.cons;

/**
 * Panel에 입력이 들어오거나 Component가 선택되었을 때 통보를 받는 리스너.
 * 
 */
public interface ActionListener {

	/**
	 * 입력 이벤트를 처리한다.
	 * 
	 * @param event
	 *            입력 문자열과 이벤트 발생 Component를 담은 이벤트
	 */
	public void actionPerformed(ActionEvent event);
}
