/*
 * A free-text field printed as its name and current value. On focus it shows the tooltip and
 * prompts with the name. It then stores the line read from the console and passes that line to the
 * action listener.
 */
package com.lordara.license.cons;

import java.io.IOException;

public class Input extends Component implements FocusListener {
	String input = null;
	
	public  Input (String name) {
		setName(name);
		addFocusListener(this);
	}

	public  Input (String name, String tip) {
		setName(name);
		setTooltip(tip);
		addFocusListener(this);
	}
	
	public void setInput(String in) {
		this.input = in ;
	}
	
	public String getInput() {
		return this.input;
	}
	
	public void print(OutputHandle out) throws IOException {
		out.print(getName() + " : " + (getInput() == null ? "" : getInput()));
	}

	public void focusEvent(ActionEvent ae) {
		ConsoleSystem cs = ae.getSystem();
		
		try {
			if( getTooltip() != null )
				cs.getOutputHandle().println(getTooltip());
			
			cs.getOutputHandle().print(name + " : ");
			
			// The stored value is replaced before the listener runs, so the listener also sees the
			// new text through getInput.
			this.input = cs.getInputHandle().readLine();
			
			if( getActionListener() != null )
				getActionListener().actionPerformed(new ActionEvent(ae.getSystem(), this, input));
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}
}
