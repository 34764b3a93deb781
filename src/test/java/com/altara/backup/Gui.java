package com.altara.backup;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Drives the program's Swing windows in tests: answers every message and confirm dialog with
 * {@link #answer}, OK/Yes unless a test sets it (keeping its message), and picks a given file in a
 * file chooser.
 */
public final class Gui {
	public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());
	/** The file that the next file chooser picks. */
	public static volatile File chosenFile;
	/** The answer to the next dialogs; a test that changes it sets it back. */
	public static volatile int answer = JOptionPane.YES_OPTION;
	private static final Map<Object, Boolean> handled = Collections.synchronizedMap(new IdentityHashMap<Object, Boolean>());

	static {
		Thread t = new Thread(Gui::answerLoop, "dialog-answerer");
		t.setDaemon(true);
		t.start();
	}

	private Gui() {
	}

	private static void answerLoop() {
		while (true) {
			for (Window w : Window.getWindows()) {
				if (!(w instanceof JDialog) || !w.isShowing()) {
					continue;
				}
				JOptionPane pane = find(w, JOptionPane.class, c -> true);
				if (pane != null && handled.put(pane, true) == null) {
					SwingUtilities.invokeLater(() -> {
						messages.add(String.valueOf(pane.getMessage()));
						pane.setValue(answer);
					});
				}
				JFileChooser fc = find(w, JFileChooser.class, c -> true);
				if (fc != null && chosenFile != null && handled.put(fc, true) == null) {
					SwingUtilities.invokeLater(() -> {
						fc.setSelectedFile(chosenFile);
						fc.approveSelection();
					});
				}
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Runs the action on the event thread and waits for it, dialogs answered meanwhile. */
	public static void run(Runnable action) throws Exception {
		SwingUtilities.invokeAndWait(action);
	}

	/** The last message answered, or "" when none was. */
	public static String lastMessage() {
		return messages.isEmpty() ? "" : messages.get(messages.size() - 1);
	}

	/** The first component of this type below root that matches, depth first. */
	public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> match) {
		for (Component c : root.getComponents()) {
			if (type.isInstance(c) && match.test(type.cast(c))) {
				return type.cast(c);
			}
			if (c instanceof Container) {
				T found = find((Container) c, type, match);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The index-th component of this type below root, depth first. */
	public static <T extends Component> T nth(Container root, Class<T> type, int index) {
		int[] left = { index };
		return find(root, type, c -> left[0]-- == 0);
	}

	/** The button (or check box, or radio button) of this type showing this text. */
	public static <T extends AbstractButton> T button(Container root, Class<T> type, String text) {
		return find(root, type, b -> text.equals(b.getText()));
	}

	/** The stand-in for SQL Server's command-line tool, from the tests' working directory. */
	public static String osql() throws Exception {
		return new File(System.getProperty("user.dir"), "../../stubs/OSQL.exe").getCanonicalPath();
	}
}
