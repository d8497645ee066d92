/*
 * Checks that a fresh home holds a .pyx design and a .pdf for each document name, and that a field
 * moved in the Design window prints at its new place on the next invoice. It also checks that
 * deleting the Delivery Note design makes printing ask for one until a new design is saved. The
 * window is reached through the static PyxisInvoiceSetup.unique and frmPyxisInvoicingSetup, and
 * printed text is read back by region with PDFBox.
 */
package ie.Rennotec.Invoicing;

import static org.junit.Assert.*;

import java.awt.Rectangle;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JFrame;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.util.PDFTextStripperByArea;
import org.junit.BeforeClass;
import org.junit.Test;

/** Issue 4: the default templates, and the Design window's saved designs used by the next print. */
public class DesignWindowTest {

	static File home;

	@BeforeClass
	public static void freshHome() throws Exception {
		home = Gui.freshHome();
	}

	/**
	 * Column 1 holds the field key; -1 means the key is not listed.
	 */
	static int row(PyxisInvoiceSetup d, String key) {
		for (int r = 0; r < d.table.getRowCount(); r++)
			if (key.equals(d.table.getValueAt(r, 1)))
				return r;
		return -1;
	}

	/** The text printed inside a box of the first page, in points from the top-left. */
	static String area(File f, Rectangle box) throws Exception {
		// Points are PDF units, 72 to the inch, and only the first page is searched.
		try (PDDocument doc = PDDocument.load(f)) {
			PDFTextStripperByArea s = new PDFTextStripperByArea();
			s.addRegion("box", box);
			s.extractRegions((PDPage) doc.getDocumentCatalog().getAllPages().get(0));
			return s.getTextForRegion("box").trim();
		}
	}

	@Test
	public void movedFieldPrintsWhereItWasMovedAndANewDesignMakesItsPrintJobWork() throws Exception {
		UserInterface ui = InvoiceJobTest.start();
		File st = new File(home, "PyxisInvoicingDirectory/Stationary");
		// Every name in DOCUMENT_NAMES must have both its design file and its PDF in Stationary
		// before anything is designed.
		for (String n : PyxisInvoiceSetup.DOCUMENT_NAMES)
			assertTrue(n, new File(st, n + ".pyx").isFile() && new File(st, n + ".pdf").isFile());
		int ann = Accounts.customer("Ann", "Byrne");
		Accounts.reload();

		Gui.onEdt(() -> Accounts.button(ui.getContentPane(), "Design").doClick());
		PyxisInvoiceSetup d = PyxisInvoiceSetup.unique;
		JFrame w = PyxisInvoiceSetup.frmPyxisInvoicingSetup;
		assertTrue(w.isShowing());
		Gui.onEdt(() -> {
			d.nameCombo.setSelectedItem("Invoice");
			// Columns 2 and 3 take INVOICE_NO's new place, 300 and 60, which the check below looks
			// for in the box from x 290 to 390 and y 55 to 85.
			d.table.setValueAt(300, row(d, "INVOICE_NO"), 2);
			d.table.setValueAt(60, row(d, "INVOICE_NO"), 3);
			Accounts.button(w.getContentPane(), "Save").doClick();
			// Switching to Statement and back reloads Invoice, so the next check reads the saved
			// value and not just the edit.
			d.nameCombo.setSelectedItem("Statement");
			d.nameCombo.setSelectedItem("Invoice");
		});
		assertEquals(300, d.table.getValueAt(row(d, "INVOICE_NO"), 2));
		// The closing event must hide the window; the Delivery Note print below is expected to
		// show it again.
		Gui.onEdt(() -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
		assertFalse(w.isShowing());

		Accounts.menu(ui, ann, "CREATE INVOICE");
		InvoiceJobTest.line(ui, "Labour", 100, 1, 23f, 0, "123.00");
		Gui.onEdt(() -> DocumentsJobTest.icon(ui.getContentPane(), "full invoice").doClick());
		// Invoice number 1 must be the only text found in that box.
		assertEquals("1", area(new File(home, "PyxisInvoicingDirectory/Invoices/INVOICE 1.pdf"), new Rectangle(290, 55, 100, 30)));

		new File(st, "Delivery_Note.pyx").delete();
		Gui.onEdt(() -> ui.getBtnPrintDeliveryNote().doClick());
		// Without its design the print shows the request and opens the Design window.
		assertTrue(Gui.shown("You must design a pdf Delivery Note") && w.isShowing());
		Gui.onEdt(() -> {
			d.nameCombo.setSelectedItem("Delivery_Note");
			// The deleted design leaves the Delivery_Note table with no rows.
			assertEquals(0, d.table.getRowCount());
			Accounts.button(w.getContentPane(), "Add").doClick();
			Accounts.button(w.getContentPane(), "Add").doClick();
			// Row 0 is given key DESCRIPTION_COLUMN and 700 in column 5; row 1 becomes a TEXT
			// field reading GOODS OUT with 300 in column 2.
			d.table.setValueAt("DESCRIPTION_COLUMN", 0, 1);
			d.table.setValueAt(700, 0, 5);
			d.table.setValueAt("TEXT", 1, 0);
			d.table.setValueAt("GOODS OUT", 1, 1);
			d.table.setValueAt(300, 1, 2);
			Accounts.button(w.getContentPane(), "Save").doClick();
			ui.getBtnPrintDeliveryNote().doClick();
		});
		// The whole A4 page, 595 by 842 points, is read; it must hold the fixed text and the
		// invoice line's description.
		String dn = area(new File(home, "PyxisInvoicingDirectory/Delivery_Notes/Delivery_Note 1.pdf"), new Rectangle(0, 0, 595, 842));
		assertTrue(dn, dn.contains("GOODS OUT") && dn.contains("Labour"));
	}
}
