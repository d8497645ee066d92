/*
 * Writes invoice, delivery note and credit note PDFs by pressing the fields icon and the delivery
 * note button in the main window, then reads each file's text with PDFBox to find the line
 * description. After the Credit Note fields design is deleted, one more press must show the
 * request for a design exactly once.
 */
package ie.Rennotec.Invoicing;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.io.File;

import javax.swing.JButton;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.util.PDFTextStripper;
import org.junit.BeforeClass;
import org.junit.Test;

/** Job 8: the fields icon and the delivery icon make the PDFs of the open invoice or credit note. */
public class DocumentsJobTest {

	static File home;

	@BeforeClass
	public static void freshHome() throws Exception {
		home = Gui.freshHome();
	}

	/**
	 * Searches depth first for the first button whose tooltip contains the text; String.valueOf
	 * turns a missing tooltip into "null", so contains is never called on null.
	 */
	static JButton icon(Container c, String tip) {
		for (Component k : c.getComponents()) {
			if (k instanceof JButton && String.valueOf(((JButton) k).getToolTipText()).contains(tip))
				return (JButton) k;
			// A match inside a nested container is searched once to test and once more to return
			// it.
			if (k instanceof Container && icon((Container) k, tip) != null)
				return icon((Container) k, tip);
		}
		return null;
	}

	/**
	 * Files are looked up as PyxisInvoicingDirectory/<folder>/<name>.pdf under the test home, and
	 * the assert fails first if the file was not written.
	 */
	static String pdf(String folder, String name) throws Exception {
		File f = new File(home, "PyxisInvoicingDirectory/" + folder + "/" + name + ".pdf");
		assertTrue(f + " made", f.isFile());
		PDDocument d = PDDocument.load(f);
		try {
			return new PDFTextStripper().getText(d);
		} finally {
			d.close();
		}
	}

	@Test
	public void fieldsAndDeliveryIconsWriteThePdfsOfTheOpenInvoiceAndCreditNote() throws Exception {
		UserInterface ui = InvoiceJobTest.start();
		int ann = Accounts.customer("Ann", "Byrne");
		int bob = Accounts.customer("Bob", "Clarke");
		Accounts.reload();
		JButton fields = icon(ui.getContentPane(), "Fields-only");

		Accounts.menu(ui, ann, "CREATE INVOICE");
		InvoiceJobTest.line(ui, "Labour", 100, 1, 23f, 0, "123.00");
		Accounts.menu(ui, ann, "CREATE INVOICE");
		// Two at 40 with 13.5% VAT: 80 + 10.80 = 90.80.
		InvoiceJobTest.line(ui, "Gearbox", 40, 2, 13.5f, 0, "90.80");
		Gui.onEdt(() -> {
			// Both presses act on the open invoice, number 2, so both files are named with 2.
			fields.doClick();
			ui.getBtnPrintDeliveryNote().doClick();
		});
		assertTrue(pdf("Invoices", "INVOICE 2").contains("Gearbox"));
		assertTrue(pdf("Delivery_Notes", "Delivery_Note 2").contains("Gearbox"));

		Accounts.menu(ui, bob, "CREATE CREDIT NOTE");
		InvoiceJobTest.line(ui, "Refund", 50, 1, 23f, 0, "61.50");
		Gui.onEdt(() -> fields.doClick());
		// The credit note file takes the credit note's own number 1, not the next invoice number.
		assertTrue(pdf("CreditNotes", "Credit Note 1").contains("Refund"));

		// with no design the fields icon asks for one once, as it prints once
		assertTrue(new File(home, "PyxisInvoicingDirectory/Stationary/Credit_Note_Fields.pyx").delete());
		Gui.onEdt(() -> fields.doClick());
		// Counts the messages Gui kept, so a second request from the same press fails the test.
		assertEquals(1, Gui.messages.stream().filter(m -> m.contains("design a pdf Credit Note")).count());
	}
}
