/*
 * A label-only component that prints just its name; its input field is only set and read through
 * the accessors.
 */
package com.lordara.license.cons;

import java.io.IOException;

public class Menu extends Component {
	String input = null;
	
	public  Menu (String name) {
		setName(name);
	}
	
	public void setInput(String in) {
		this.input = in ;
	}
	
	public String getInput() {
		return this.input;
	}
	
	public void print(OutputHandle out) throws IOException {
		out.print(getName());
	}
}
