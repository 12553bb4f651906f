/*
 * A numbered pick-list for the console. On focus it prints the tooltip, the current value and each
 * item as (1), (2)..., then reads a number. It stores that number as the selection and passes the
 * chosen item to the action listener. Positions seen by callers are 1-based, while the selected
 * field holds a 0-based index, or -1 for none.
 */
package com.lordara.license.cons;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Combo extends Component implements FocusListener {
	/**
	 * Null until the first addList call; focusEvent returns at once both when the list is null and
	 * when it is empty.
	 */
	ArrayList list = null;
	
	int selected = -1;
	boolean valuePrint = true;
	boolean seLoop = false;
	
	public Combo (String name) {
		setName(name);
		addFocusListener(this);
	}

	public Combo (String name, String tip) {
		setName(name);
		setTooltip(tip);
		addFocusListener(this);
	}

	public void addList(String item) {
		if( list == null ) list = new ArrayList();
		
		list.add(item);
	}
	
	public List getList() {
		return list;
	}
	
	public String getList(int index) {
		return (String )list.get(index - 1);
	}
	
	public void removeList(String item) {
		if( list != null )
			list.remove(item);
	}
	
	public String getSelected() {
		if( selected != -1 && list != null )
			return (String )list.get(selected);
		
		return null;
	}
	
	/**
	 * Returns the 1-based position, e.g. a stored index of 2 reads back as 3; -1 means nothing is
	 * selected.
	 */
	public int getSelectedIndex() {
		if( selected != -1 )
			return selected + 1;
		
		return selected ;
	}
	
	/**
	 * Converts a 1-based position to the stored 0-based index, e.g. 3 stores 2; -1 passes through
	 * unchanged and clears the selection.
	 */
	public void setSelected(int index) {
		if( index != -1 )
			index--;
		
		selected = index;
	}
	
	public void setSelected(String key) {
		if( list == null )
			return;
		
		// An item not in the list yields -1, which clears the selection.
		selected = list.indexOf(key);
	}

	public void print(OutputHandle out) throws IOException {
		if( isValuePrint() ) {
			out.print(getName() + " : " + (getSelected() == null ? "" : getSelected()));
		} else {
			out.print(getName());
		}
	}
	
	public boolean isValuePrint() {
		return valuePrint;
	}
	public void setValuePrint(boolean flag) {
		this.valuePrint = flag;
	}
	
	public void setSelectLoop(boolean flag) {
		seLoop = flag;
	}
	
	public boolean isSelectLoop() {
		return seLoop;
	}

	public void focusEvent(ActionEvent ae) {
		ConsoleSystem cs = ae.getSystem();
		
		try {
			if( getList() == null || getList().size() < 1)
				return;
			while( true) {
				String selectedItem = getSelected() == null ? "" : getSelected();
				
				if( getTooltip() != null )
					cs.getOutputHandle().println(getTooltip());
				cs.getOutputHandle().println(name + " : " + selectedItem);
				
				for( int i = 0; i < list.size(); i++ )
					cs.getOutputHandle().println("\t -> (" + (i + 1) + ") " +  list.get(i));
				cs.getOutputHandle().print("선택 : ");
				String input = cs.getInputHandle().readLine();
				
				try {
					// Input "3" selects index 2; text that is not a number, or a number out of
					// range, throws here before selected changes.
					int index = Integer.parseInt(input) - 1;
					String item = (String )list.get(index);
					selected = index;
					
					if( getActionListener() != null )
						getActionListener().actionPerformed(new ActionEvent(ae.getSystem(), this, item));
					break;
				} catch ( Exception e ) {
					// With select-loop on, bad input re-prints the list and prompts again;
					// otherwise the prompt ends with the selection unchanged.
					if( ! isSelectLoop() )
						break;
				}
			}
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}
}
