/*
 * A container that prints an optional decorator header, then its components in insertion order,
 * then the focused component's focus output. It ends with the decorator's input prompt, or "input
 * : " when there is no decorator. ConsoleSystem prints its current panel this way before reading a
 * line.
 */
package com.lordara.license.cons;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class Panel extends Component {
	ArrayList comps = new ArrayList();
	
	Component focusComp = null;
	PanelDecor deco = null;
	
	public Panel (String name) {
		setName(name);
	}
	
	public PanelDecor getDecorator() {
		return this.deco;
	}
	
	public void setDecor(PanelDecor deco) {
		this.deco = deco;
	}
	
	public void addComponent(Component component) {
		comps.add(component);
	}
	
	public Component getComponentAt(int index) {
		return (Component )comps.get(index);
	}
	
	public int getComponentIndex(Component component) {
		return comps.indexOf(component);
	}
	
	public int getComponentSize() {
		return comps.size();
	}
	
	/**
	 * Throws for an index outside the list, whereas the Component overload ignores a component not
	 * in this panel.
	 */
	public void setFocus(int index){
		this.focusComp = getComponentAt(index);
	}
	
	public void setFocus(Component component){
		if( getComponentIndex(component) != -1 )
			this.focusComp = component;
	}

	public void print(OutputHandle out) throws IOException {
		printHeader( out );
		printComponents(out);
		printFocusComponent(out);
		// The prompt is printed last, so the next readLine follows it.
		printInputReady(out);
	}

	public void printHeader(OutputHandle out) throws IOException {
		if( getDecorator() != null )
			out.print(deco.getHeadString() );
	}

	public void printInputReady(OutputHandle out) throws IOException {
		if( getDecorator() != null )
			out.print(deco.getInputReadyString());
		else
			out.print("input : ");
	}

	/**
	 * Each component is followed by its own line break; IndexPanel overrides this method to add
	 * numbers.
	 */
	protected void printComponents(OutputHandle out) throws IOException {
		Iterator iter = comps.iterator();
		
		while( iter.hasNext() ) {
			Component component= (Component )iter.next();
			component.print(out);
			out.println("");
		}
	}

	protected void printFocusComponent(OutputHandle out) throws IOException {
		if( focusComp != null )
			focusComp.focusPrint(out);
	}
}
