/*
 * A panel that prints each component as (1), (2)... after an optional margin of spaces. It
 * registers itself as its own action listener, so the typed number picks that component and sends
 * it a focus event.
 */
package com.lordara.license.cons;

import java.io.IOException;

public class IndexPanel extends Panel implements ActionListener {
	public String leftMargin = "";
	
	public IndexPanel (String name) {
		super(name);
		addActionListener(this);
	}
	
	public void setLeftMargin(int margin) {
		StringBuffer sb = new StringBuffer();
		
		for( int i = 0; i < margin; i++ )
			sb.append(" ");
		
		leftMargin = sb.toString();
	}

	protected void printComponents(OutputHandle out) throws IOException {
		for( int i = 0; i < getComponentSize(); i++ ) {
			out.print(leftMargin);
			out.print("(" + (i + 1) + ") ");
			getComponentAt(i).print(out);
			out.println("");
		}
	}

	public void actionPerformed(ActionEvent event) {
		String input = event.getInput();
		
		try {
			// Input "2" picks component index 1. Non-numbers, out-of-range numbers and components
			// with no focus listener all end in the silent catch.
			int index =  Integer.parseInt(input) - 1;
			
			Component component = getComponentAt(index);
			
			FocusListener focusListener = component.getFocusListener();
			focusListener.focusEvent(new ActionEvent(event.getSystem(), component, null));
		} catch ( Exception e ) {
			// do nothing
		}
	}
}
