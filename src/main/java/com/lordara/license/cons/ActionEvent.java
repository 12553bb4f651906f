/*
 * Bundles what a listener callback receives: the ConsoleSystem for console I/O, the component or
 * panel that raised it, and the typed line.
 */
package com.lordara.license.cons;

public class ActionEvent {
	ConsoleSystem sys;
	Object src;
	String input ;
	
	public ActionEvent(ConsoleSystem system, Object source, String input) {
		super();
		sys = system;
		src = source;
		this.input = input;
	}
	public ConsoleSystem getSystem() {
		return sys;
	}
	public String getInput() {
		return input;
	}
	public Object getSource() {
		return src;
	}
}
