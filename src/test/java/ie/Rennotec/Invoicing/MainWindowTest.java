/*
 * Starts the main window once with an unreadable preferences file and checks the defaults, the
 * trial notice, the tab titles and that closing the window saves its bounds for the next frame.
 */
package ie.Rennotec.Invoicing;

import static org.junit.Assert.*;

import java.awt.Rectangle;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JFrame;

import org.junit.BeforeClass;
import org.junit.Test;

public class MainWindowTest {

	static File home;

	@BeforeClass
	public static void freshHome() throws Exception {
		home = Gui.freshHome();
	}

	@Test
	public void firstStartShowsTheTrialAndTheTabsAndKeepsTheWindowLocation() throws Exception {
		// a preferences file that cannot be read (a folder in its place) gives the defaults
		assertTrue(new File(home, "PyxisInvoicingDirectory/Preferences/PyxisInvoicingPreferences.prop").mkdirs());
		UserInterface ui = Gui.start();
		ui.buttonThread.join();
		assertTrue(ui.getRdBtnItem().isSelected() && ui.getRdoCompleteStatement().isSelected());
		assertTrue(Gui.shown("You have 30 days left in your trial"));
		assertTrue(ui.getTrialLbl().getText().contains("30 days left"));
		assertEquals("Customers", ui.getMainTabbedPane().getTitleAt(0));
		assertEquals("Add Customer", ui.getMainTabbedPane().getTitleAt(1));
		assertTrue(new File(home, "PyxisInvoicingDirectory/Stationary").isDirectory());

		JFrame f = UserInterface.frmPyxisInvoicing;
		Gui.onEdt(() -> {
			// DO_NOTHING_ON_CLOSE keeps the frame open while its WINDOW_CLOSING listeners still
			// run, so the bounds 33, 44, 1100 x 800 set here are stored and then handed back by
			// restoreWindowLocations to a new frame.
			f.setBounds(new Rectangle(33, 44, 1100, 800));
			f.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
			f.dispatchEvent(new WindowEvent(f, WindowEvent.WINDOW_CLOSING));
		});
		JFrame next = new JFrame();
		UserInterface.restoreWindowLocations(next);
		assertEquals(new Rectangle(33, 44, 1100, 800), next.getBounds());
	}
}
