package com.lordara.license.cons;

import java.io.IOException;

/**
 * Holds the input and output handles and the panel that doConsole prints and reads for.
 */
public class ConsoleSystem {
	InputHandle inHandle;
	OutputHandle outHandle;
	
	Panel currentPanel;

	/**
	 * 사용자 인터페이스 생성을 준비하는 클래스.
	 * 
	 * @param inHandle
	 *            data.
	 * @param outHandle
	 *            data.
	 */
	public ConsoleSystem(InputHandle inHandle, OutputHandle outHandle) {
		this.inHandle = inHandle;
		this.outHandle = outHandle;
	}
	
	/**
	 * 현재 입,출력에 사용되는 Panel을 반환한다.
	 * @return 현재 사용중인 컴포넌트
	 */
	public Panel getPanel(){
		return currentPanel;
	}

	/**
	 * 현재 입,출력에 사용되는 Panel을 설정한다.
	 * 
	 * @param panel 화면에 때 사용할 Panel 객체
	 */
	public void setPanel( Panel panel ) {
		this.currentPanel = panel;
	}

	/**
	 * InputHandle을 설정한다.
	 * 
	 * @param inHan
	 *            InputHandle 객체.
	 */
	protected void setInputHandle(InputHandle inHan) {
		this.inHandle = inHan;
	}

	/**
	 * OutputHandle을 설정한다.
	 * 
	 * @param outHan
	 *            OutputHandle 객체.
	 */
	protected void setOutputHandle(OutputHandle outHan) {
		this.outHandle = outHan;
	}

	/**
	 * InputHandle을 반환한다.
	 * 
	 * @return InputHandle 객체.
	 */
	public InputHandle getInputHandle() {
		return this.inHandle;
	}

	/**
	 * OutputHandle을 반환한다.
	 * 
	 * @return OutputHandle 객체.
	 */
	public OutputHandle getOutputHandle() {
		return this.outHandle;
	}

	/**
	 * 현재 Panel을 출력하고 입력을 읽어 Panel의 ActionListener에 전달한다.
	 * @throws IOException 콘솔 장치 읽기/쓰기 에러 발생
	 */
	public void doConsole() throws IOException {
		// Without a panel the message is shown and one line is read and dropped, so each call
		// still waits for input.
		if( currentPanel == null ) {
			getOutputHandle().println("System has not panel. Implement ConsoleSystem.setPanel(Panel)");
			getInputHandle().readLine();
			return;
		}
		
		currentPanel.print(getOutputHandle());
		// The line is read only after the panel is printed, so the prompt appears before input is
		// awaited.
		ActionEvent actionEvent = createEvent();
		
		ActionListener action = currentPanel.getActionListener();
		
		// With no listener, the line that was read is discarded.
		if( action != null )
			action.actionPerformed(actionEvent);			
	}
	
	/**
	 * The source is the current panel and the input is the next line from the input handle.
	 */
	protected ActionEvent createEvent() throws IOException {
		return new ActionEvent(this, currentPanel, getInputHandle().readLine());
	}
}
