/*
 * Base for console widgets. It holds a name, an optional tooltip, one action listener and one
 * focus listener, and each add call replaces the previous listener. Subclasses must print
 * themselves.
 */
package com.lordara.license.cons;

import java.io.IOException;

public abstract class Component {
	String name = null;
	String tip = null;
	
	ActionListener actionListener = null;
	FocusListener focusListener = null;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public void setTooltip(String tip) {
		this.tip = tip;
	}

	public String getTooltip() {
		return this.tip;
	}

	public ActionListener getActionListener() {
		return actionListener;
	}

	public void addActionListener(ActionListener listener) {
		this.actionListener = listener;
	}

	public FocusListener getFocusListener() {
		return focusListener;
	}

	public void addFocusListener(FocusListener listener) {
		this.focusListener = listener;
	}

	/**
	 * Prints nothing by default; Panel calls this only for its focused component.
	 */
	public void focusPrint(OutputHandle out) throws IOException{
	}

	public abstract void print(OutputHandle out) throws IOException;
}
