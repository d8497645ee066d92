package ie.Rennotec.Invoicing;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Test helper: a fresh home folder for each test JVM, the main window started as main starts it,
 * and the program's message dialogs answered as a user would, with each message kept.
 */
public final class Gui {

	/** Every message shown in a JOptionPane, oldest first. */
	public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());
	/** The text of the button to press in the next dialogs; null presses the first button. */
	public static volatile String answer;
	private static final Set<Window> handled = Collections.newSetFromMap(new WeakHashMap<Window, Boolean>());
	private static boolean answering;

	/** Points user.home at a new empty folder; call before any program class is loaded. */
	public static File freshHome() throws Exception {
		File home = Files.createTempDirectory("pyxis-home").toFile();
		System.setProperty("user.home", home.getPath());
		return home;
	}

	/** Starts the real main window the way main does, and waits until it shows. */
	public static UserInterface start() throws Exception {
		answerDialogs();
		final UserInterface[] ui = new UserInterface[1];
		EventQueue.invokeAndWait(() -> {
			ui[0] = new UserInterface();
			ui[0].buildUI();
		});
		waitFor(() -> UserInterface.frmPyxisInvoicing.isShowing());
		return ui[0];
	}

	public static synchronized void answerDialogs() {
		if (answering)
			return;
		answering = true;
		Thread t = new Thread(() -> {
			while (true) {
				for (Window w : Window.getWindows()) {
					JOptionPane pane = w instanceof JDialog && w.isShowing() ? find(w, JOptionPane.class) : null;
					if (pane != null && handled.add(w)) {
						messages.add(String.valueOf(pane.getMessage()));
						EventQueue.invokeLater(() -> press(pane));
					}
				}
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		t.setDaemon(true);
		t.start();
	}

	private static void press(Container c) {
		List<AbstractButton> buttons = new ArrayList<>();
		collect(c, buttons);
		for (AbstractButton b : buttons)
			if (answer == null || answer.equals(b.getText())) {
				b.doClick();
				return;
			}
	}

	private static void collect(Container c, List<AbstractButton> out) {
		for (Component k : c.getComponents()) {
			if (k instanceof AbstractButton)
				out.add((AbstractButton) k);
			if (k instanceof Container)
				collect((Container) k, out);
		}
	}

	@SuppressWarnings("unchecked")
	static <T> T find(Container c, Class<T> type) {
		for (Component k : c.getComponents()) {
			if (type.isInstance(k))
				return (T) k;
			if (k instanceof Container) {
				T t = find((Container) k, type);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	/** Runs on the event thread and waits for it. */
	public static void onEdt(Runnable r) throws Exception {
		EventQueue.invokeAndWait(r);
	}

	public static void waitFor(BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			Thread.sleep(100);
		}
	}

	/** True once a message containing the text has been shown. */
	public static boolean shown(String text) {
		synchronized (messages) {
			for (String m : messages)
				if (m.contains(text))
					return true;
		}
		return false;
	}
}
