/*
 * Runs a console menu system. Each panel made by createPanel is pushed onto one static navigation
 * stack, and the first entry is the main menu. Typed input reaches actionPerformed. It first
 * handles the letter commands, then reads a number as a 1-based pick of a component and passes it
 * to a Menu's action listener or to another component's focus listener. Events from any other
 * source go to the subclass's childAction. The header shows the stack as a breadcrumb, and
 * printComponents numbers items the same way actionPerformed parses them.
 */
package com.lordara.license.v2x;

import com.lordara.license.KSDateFormat;
import com.lordara.license.cons.ActionEvent;
import com.lordara.license.cons.ActionListener;
import com.lordara.license.cons.Component;
import com.lordara.license.cons.ConsoleSystem;
import com.lordara.license.cons.FocusListener;
import com.lordara.license.cons.Menu;
import com.lordara.license.cons.OutputHandle;
import com.lordara.license.cons.Panel;
import com.lordara.license.cons.PanelDecor;

import java.io.IOException;
import java.util.Date;
import java.util.Vector;

abstract class INIConPanel extends Panel
	implements ActionListener, PanelDecor {

	/**
	 * Text printed before each numbered item; setLeftMargin rebuilds it, and the constructor makes
	 * it two spaces.
	 */
	public String leftMargin = "";
	/*
	 * 현재 custom menu panel을 담고 있는  panel-tree
	 * [0] : 초기 panel.  일명 Main Menu
	 *
	 */
	private static Vector tree = new Vector();

	protected INIConPanel(String name) {
		// Registering itself as action listener and decor routes typed input to actionPerformed
		// and takes header strings from this class.
		super(name);
		addActionListener(this);
		setLeftMargin(2);
		setDecor(this);
	}

	public static INIConPanel createPanel(Class cls) {
		INIConPanel pan = null;
		try {
			// Needs a no-arg constructor the caller can reach; on failure the trace is printed,
			// null is returned and the stack is left unchanged.
			pan = (INIConPanel) cls.newInstance();
			tree.add(pan);
		} catch (Exception e) {
			e.printStackTrace();
			pan = null;
		}
		return pan;
	}



	public void moveRoot(ConsoleSystem sys) {
		// Assumes at least one panel has been created, since index 0 is read before trimming the
		// stack back to the root.
		INIConPanel pan = (INIConPanel) tree.get(0);
		while(tree.size() > 1) {
			tree.remove(1);
		}
		sys.setPanel(pan);

	}

	public void movePrevious(ConsoleSystem sys) {
		if(sys.getPanel() instanceof INIConPanel) {
			// Pops the shown panel and shows the entry below it; with stack [Main, A, B] and B
			// shown, index 2 is removed and A is shown; the root at index 0 stays.
			int index = tree.indexOf(sys.getPanel());
			if(index == 0) return;
			tree.remove(index);
			INIConPanel pan = (INIConPanel) tree.get(index - 1);
			sys.setPanel(pan);
		}
	}

	private static String getCurrentDate() {
		Date date = new Date();
		KSDateFormat sdf = new KSDateFormat("yyyy-MM-dd a hh:mm:ss");
		return sdf.format(date);
	}

	public String getHeadString() {
		StringBuffer sb = new StringBuffer();
		sb.append("\n\n\n\n\n ACMESOFT LicenseToolkit v1.0");
		sb.append("    ");
		sb.append(getCurrentDate());
		sb.append("\n -------------------------------------------------------\n")
		  .append(" (H)Help, (M)Main Menu, (P)Previous Menu, (Q)Quit")
		  .append("\n -------------------------------------------------------\n ");
		// Builds the breadcrumb, e.g. " ->Main ->Sub" for a two-level stack.
		for(int i = 0; i<tree.size(); i++) {
			sb.append(" ->" + ((Panel) tree.get(i)).getName());
		}
		sb.append("\n -------------------------------------------------------\n");
		return sb.toString();
	}



	public String getInputReadyString() {
		return " 입력 : ";
	}

	public void setLeftMargin(int margin) {
		// setLeftMargin(3) gives three spaces; zero or a negative value gives an empty margin.
		StringBuffer sb = new StringBuffer();
		for(int i = 0 ; i < margin; i++ ) {
			sb.append(" ");
		}
		leftMargin = sb.toString();
	}

	protected void printComponents(OutputHandle out) throws IOException {
		for(int i = 0; i < this.getComponentSize(); i++) {
			out.print(leftMargin);
			// Numbers start at 1 to match the index - 1 in actionPerformed.
			out.print("(" + (i+1) + ") ");
			getComponentAt(i).print(out);
			out.println("");

		}
		out.println("");
	}

	public void actionPerformed(ActionEvent event) {

		//if panel menu selected
		if(!event.getSource().equals(this)) {
			// Events whose source is another component, such as the Menu event built below, go to
			// the subclass.
			childAction(event);
			return;
		}

		//if input
		String input = event.getInput();
		// Commands ignore case and outer spaces, but the number parse below uses the raw input, so
		// " 2" fails to parse and is ignored.
		String upper = input.trim().toUpperCase();
		if(upper.equals("Q")) {
			// Q ends the JVM at once.
			System.exit(0);
		} else if(upper.equals("P")) {
			movePrevious(event.getSystem());
			return;
		} else if(upper.equals("M")) {
			moveRoot(event.getSystem());
			return;
		} else if(upper.equals("H")) {
			helpMode(event.getSystem());
		}

		try {
			//if menu-selection
			int index = Integer.parseInt(input) - 1;
			Component target = getComponentAt(index);
			if(target instanceof Menu) {
				ActionListener al = target.getActionListener();
				try {
					if(al != null) {
						// The new event's source is the Menu, so if this panel is the listener it
						// arrives in childAction and not in this branch again.
						al.actionPerformed(new ActionEvent(event.getSystem(), target, event.getInput()));
					}
				} catch(Exception e) {
					e.printStackTrace();
				}


				return;
			} else {
				try {
					Component component = getComponentAt(index);
					FocusListener focusListener = component.getFocusListener();
					// Other components get a focus event with null input; if the listener is
					// missing, the exception is printed and not rethrown.
					focusListener.focusEvent(new ActionEvent(event.getSystem(), component, null));


				} catch(Exception e) {
					e.printStackTrace();
				}

			}
		} catch(Exception exception) {
			// 숫자가 아니거나 범위를 벗어난 입력은 무시
		}
	}

	public void helpMode(ConsoleSystem cs) {
		try {
			// Default help waits for Enter; subclasses can override it.
			INIConUtil.printEnter("지정된 도움말이 없습니다.\nEnter 키를 입력하십시오.");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}




	public abstract void childAction(ActionEvent event);

}
