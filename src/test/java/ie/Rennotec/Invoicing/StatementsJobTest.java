/*
 * Runs the transaction list and statement PDFs through the customer menu. A deleted payment and a
 * deleted invoice leave the list and the database, single and range statements are written under
 * Statements, and the Print column picks the range. A long statement carries its centred notice
 * onto page two, and without the statement stationery nothing goes to the emailer. pdfText waits
 * for a written file before extracting its text, and emailerShows looks for a showing window with
 * a subject.
 */
package ie.Rennotec.Invoicing;

import static org.junit.Assert.*;

import java.awt.Rectangle;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import javax.swing.JTable;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.util.PDFTextStripper;
import org.apache.pdfbox.util.PDFTextStripperByArea;
import org.junit.BeforeClass;
import org.junit.Test;

/** Job 5: the transaction list, single and range statements, and deleting a transaction. */
public class StatementsJobTest {

	static File home;

	@BeforeClass
	public static void freshHome() throws Exception {
		home = Gui.freshHome();
	}

	/**
	 * Waits for a file whose name contains name, then for it to have content; the pause lets the
	 * writer finish a file that is not yet complete before PDFBox loads it, and only the first
	 * match is read.
	 */
	static String pdfText(File dir, String name) throws Exception {
		Gui.waitFor(() -> dir.list((d, n) -> n.contains(name)).length > 0);
		File f = dir.listFiles((d, n) -> n.contains(name))[0];
		Gui.waitFor(() -> f.length() > 0);
		Thread.sleep(500);
		try (PDDocument d = PDDocument.load(f)) {
			return new PDFTextStripper().getText(d);
		}
	}

	@SuppressWarnings("unchecked")
	@Test
	public void transactionsInDateOrderStatementsWrittenAndADeletedPaymentGone() throws Exception {
		UserInterface ui = Gui.start();
		int ann = Accounts.customer("Ann", "Byrne");
		int bob = Accounts.customer("Bob", "Clarke");
		Accounts.reload();
		Accounts.invoice(ui, ann, 7, 50, 10);
		Accounts.payment(ui, ann, "Cash", 30, 12);
		Accounts.invoice(ui, ann, 8, 25, 2);
		Accounts.invoice(ui, bob, 9, 80, 3);

		Accounts.menu(ui, ann, "View CustomerTransaction List");
		JTable t = Accounts.table(ui, 0);
		Gui.waitFor(() -> t.getRowCount() == 3);
		// Balance runs in list order: the 30.00 payment gives -30.00, invoice 7 adds 50 for 20.00,
		// invoice 8 adds 25 for 45.00; deleting the payment leaves 50.00 and 75.00.
		assertEquals("-30.00|20.00|45.00", Accounts.column(t, "Balance"));
		assertTrue(Accounts.column(t, "Details").matches("Payment No. \\d+ Cash\\|Invoice No. 7\\|Invoice No. 8"));

		Gui.onEdt(() -> {
			t.setRowSelectionInterval(0, 0);
			Accounts.button(ui.openDocPopup, "Delete").doClick();
		});
		Gui.waitFor(() -> t.getRowCount() == 2);
		assertTrue(Gui.shown("Are you sure you want to delete Payment No"));
		assertEquals("50.00|75.00", Accounts.column(t, "Balance"));

		// Invoice 20 and its two line items go in by SQL; deleting its row must also remove both
		// LINEITEMS rows, and no NOT deleted message may appear a second later.
		Accounts.sql("INSERT INTO INVOICES (CustId, InvoiceId, InvoiceTotal, Date, Issued) VALUES (?, 20, 123, CURRENT_DATE, true)", bob);
		for (int i = 0; i < 2; i++)
			Accounts.sql("INSERT INTO LINEITEMS (InvoiceId, Quantity, Description, VatRate, Amount) VALUES (20, 1, 'Line', 23, 50)");
		Accounts.menu(ui, bob, "View CustomerTransaction List");
		Gui.waitFor(() -> t.getRowCount() == 2 && Accounts.column(t, "Details").endsWith("Invoice No. 20"));
		Gui.onEdt(() -> {
			t.setRowSelectionInterval(1, 1);
			Accounts.button(ui.openDocPopup, "Delete").doClick();
		});
		Gui.waitFor(() -> t.getRowCount() == 1);
		Gui.waitFor(() -> {
			try {
				return Accounts.sql("SELECT COUNT(*) FROM LINEITEMS WHERE InvoiceId = 20") == 0;
			} catch (Exception e) {
				return false;
			}
		});
		Thread.sleep(1000);
		assertFalse(Gui.shown("NOT deleted"));

		File dir = new File(home, "PyxisInvoicingDirectory/Statements");
		// the statement date comes before the name and address in the design
		InvoicePdfTest.moveFirst(new File(home, "PyxisInvoicingDirectory/Stationary/Statement.pyx"), "STATEMENT_DATE");
		// With balance forward ticked, Ann's single statement carries 75.00, and her list is then
		// one Balance Forward row of 75.00.
		Gui.onEdt(() -> ui.getChckbxAddBalanceForward().setSelected(true));
		Accounts.menu(ui, ann, "Create Single Customer Statement");
		String text = pdfText(dir, "Ann_Byrne");
		assertTrue(text, text.contains("Ann Byrne") && text.contains("Invoice No. 8") && text.contains("75.00"));
		Accounts.menu(ui, ann, "View CustomerTransaction List");
		Gui.waitFor(() -> t.getRowCount() == 1 && "75.00".equals(Accounts.column(t, "Balance")));
		assertTrue(Accounts.column(t, "Details").startsWith("Balance Forward"));

		for (File f : dir.listFiles())
			f.delete();
		// every Print box starts ticked (true), so every customer gets a statement
		Gui.onEdt(() -> ui.getChckbxAddBalanceForward().setSelected(false));
		// Each customer is ticked here, so each gets a statement; no file name may contain null,
		// and Bob's is handed to the emailer.
		Accounts.menu(ui, ann, "Create PDF Statement Range");
		assertTrue(pdfText(dir, "Ann_Byrne").contains("Balance Forward"));
		assertTrue(pdfText(dir, "Bob_Clarke").contains("Invoice No. 9"));
		assertFalse(String.join("|", dir.list()), String.join("|", dir.list()).contains("null"));
		Gui.waitFor(() -> emailerShows("statement for Bob_Clarke"));

		// an unticked (false) customer is left out
		for (File f : dir.listFiles())
			f.delete();
		// Sets the Print column to false for Clarke and true for everyone else, so only Ann's
		// statement is written.
		Gui.onEdt(() -> {
			JTable c = ui.getCustomersTable();
			for (int r = 0; r < c.getRowCount(); r++)
				c.setValueAt(!String.valueOf(c.getValueAt(r, c.getColumnModel().getColumnIndex("Last Name"))).equals("Clarke"), r,
						c.getColumnModel().getColumnIndex("Print"));
		});
		Accounts.menu(ui, ann, "Create PDF Statement Range");
		assertTrue(pdfText(dir, "Ann_Byrne").contains("Balance Forward"));
		Gui.waitFor(() -> emailerShows("statement for Ann_Byrne"));
		Thread.sleep(1000);
		assertFalse(String.join("|", dir.list()).contains("Bob_Clarke"));

		// a long statement runs onto page two, where the centred carried-forward text stays in its box (X 300 to 555)
		int cara = Accounts.customer("Cara", "Doyle");
		// Twenty-five invoices of 10 make the statement run past one page; the CARRIED_FORWARD
		// field is moved first, centred and spread from X 300 to 555, and page two's region from X
		// 300, width 255, must read exactly CONTINUED FROM PREVIOUS PAGE.
		for (int i = 0; i < 25; i++)
			Accounts.sql("INSERT INTO INVOICES (CustId, InvoiceId, InvoiceTotal, Date, Issued) VALUES (?, ?, 10, ?, true)", cara, 100 + i,
					new java.sql.Date(Accounts.daysAgo(2).getTime()));
		Accounts.reload();
		File design = new File(home, "PyxisInvoicingDirectory/Stationary/Statement.pyx");
		InvoicePdfTest.moveFirst(design, "CARRIED_FORWARD");
		ArrayList<InvoiceDesignObject> objects;
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(design))) {
			objects = (ArrayList<InvoiceDesignObject>) in.readObject();
		}
		objects.get(0).setTextAllignment(PyxisInvoicingPaths.alignDirection.CENTRE);
		objects.get(0).setX1(300);
		objects.get(0).setX2(555);
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(design))) {
			out.writeObject(objects);
		}
		Accounts.menu(ui, cara, "Create Single Customer Statement");
		pdfText(dir, "Cara_Doyle");
		try (PDDocument d = PDDocument.load(dir.listFiles((k, n) -> n.contains("Cara_Doyle"))[0])) {
			PDFTextStripperByArea a = new PDFTextStripperByArea();
			a.addRegion("box", new Rectangle(300, 235, 255, 30));
			// getAllPages is zero-based, so index 1 is page two.
			a.extractRegions((PDPage) d.getDocumentCatalog().getAllPages().get(1));
			assertEquals("CONTINUED FROM PREVIOUS PAGE", a.getTextForRegion("box").trim());
		}

		// without the statement stationery the export fails and nothing goes to the emailer
		new File(home, "PyxisInvoicingDirectory/Stationary/Statement.pdf").delete();
		Gui.waitFor(() -> emailerShows("statement for Cara_Doyle"));
		// Open emailer windows are hidden first, so the final check sees only a window that the
		// failed export might open.
		Gui.onEdt(() -> {
			for (Window w : Window.getWindows())
				if (Accounts.texts(w).contains("statement for"))
					w.setVisible(false);
		});
		Accounts.menu(ui, ann, "Create Single Customer Statement");
		Gui.waitFor(() -> Gui.shown("ERROR EXPORTING PDF DOCUMENT"));
		Thread.sleep(1000);
		assertFalse(emailerShows("statement for"));
	}

	/**
	 * True when any showing window has the subject among its texts.
	 */
	static boolean emailerShows(String subject) {
		for (Window w : Window.getWindows())
			if (w.isShowing() && Accounts.texts(w).contains(subject))
				return true;
		return false;
	}
}
