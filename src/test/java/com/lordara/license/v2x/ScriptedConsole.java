package com.lordara.license.v2x;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.Vector;

import com.lordara.license.cons.InputHandle;
import com.lordara.license.cons.OutputHandle;

/** Drives the tool's panels with typed lines and keeps what they print. */
final class ScriptedConsole implements InputHandle, OutputHandle {

	final Deque<String> lines = new ArrayDeque<>();
	final StringBuilder out = new StringBuilder();
	final Toolkit kit = new Toolkit(this, this);

	/** A console whose first panel is a fresh panel of the given class (the panel tree is emptied first). */
	ScriptedConsole(Class<? extends INIConPanel> first) throws Exception {
		// The panel tree is static, so panels left by earlier consoles are cleared first.
		Field tree = INIConPanel.class.getDeclaredField("tree");
		tree.setAccessible(true);
		((Vector<?>) tree.get(null)).clear();
		// INIConUtil's input and output are routed here too.
		INIConUtil.setIO(this, this);
		kit.setPanel(INIConPanel.createPanel(first));
	}

	/** Types the lines, one panel round after another, until all are used; returns what was printed meanwhile. */
	String type(String... typed) throws IOException {
		lines.addAll(Arrays.asList(typed));
		// Only what this call printed is returned.
		int from = out.length();
		// Rounds run until the script is used up; a panel that reads past the last line gets an
		// IOException.
		while (!lines.isEmpty()) {
			kit.doConsole();
		}
		return out.substring(from);
	}

	public String readLine() throws IOException {
		if (lines.isEmpty()) {
			throw new IOException("the script has no more lines");
		}
		String line = lines.poll();
		// Typed lines are echoed so the transcript reads as it would on a terminal.
		out.append(line).append('\n');
		return line;
	}

	public void print(String s) {
		out.append(s);
	}

	public void println(String s) {
		out.append(s).append('\n');
	}
}
