/*
 * Drives the PyxisInvoicing and StatementUI windows directly against one fresh home that
 * InvoiceJobTest.start fills with two VAT rates. The helpers enter one line and wait for the shown
 * total, copy packaged stationery into place, and search a component tree for an icon button. The
 * invoice test builds and prints an invoice, turns the same window into a credit note, and reopens
 * the invoice by id. The statement test writes one statement from a reordered design, then closes
 * a delete question with the window button.
 */
package ie.Rennotec.Invoicing;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.BeforeClass;
import org.junit.Test;

/** The invoicing and statement windows beside the main window: lines, credit notes and their PDFs. */
public class InvoiceAndStatementWindowsTest {

	static File home;
	static File stationary;

	@BeforeClass
	public static void start() throws Exception {
		home = Gui.freshHome();
		// InvoiceJobTest.start supplies the 23 and 13.5 VAT rates that the windows here offer, so
		// it runs before any window is built.
		InvoiceJobTest.start();
		stationary = new File(home, "PyxisInvoicingDirectory/Stationary");
		stationary.mkdirs();
	}

	static Customer ann(int id) {
		Customer c = new Customer();
		c.setCustomerId(id);
		c.setFirstName("Ann");
		c.setLastName("Byrne");
		c.setAddress1("1 Main Street");
		c.setTownCity("Cork");
		return c;
	}

	static void copy(String resource, File to) throws Exception {
		try (InputStream in = InvoiceAndStatementWindowsTest.class.getResourceAsStream("/ie/Rennotec/Invoicing/files/" + resource)) {
			Files.copy(in, to.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	/**
	 * Sets the four line fields and clicks INSERT in one Gui.onEdt task, then waits until the
	 * invoice total reads the expected text, so the next step sees the line stored; total must
	 * match the two-decimal text exactly, for example 100 at 23 gives "123.00".
	 */
	static void line(PyxisInvoicing pi, String desc, double price, float vat, String total) throws Exception {
		Gui.onEdt(() -> {
			pi.getItemDescriptionTxt().setText(desc);
			pi.getItemPriceSpin().setValue(price);
			pi.getItemVatRateCombo().setSelectedItem(vat);
			Accounts.button(PyxisInvoicing.frame.getContentPane(), "INSERT").doClick();
		});
		Gui.waitFor(() -> total.equals(pi.getInvoiceTotalTxt().getText()));
	}

	/**
	 * Depth-first search for the first button whose ImageIcon description contains image;
	 * String.valueOf turns a null description into "null" rather than throwing, and null comes
	 * back when no button matches.
	 */
	static JButton iconButton(Container c, String image) {
		for (Component k : c.getComponents()) {
			if (k instanceof JButton && ((JButton) k).getIcon() instanceof ImageIcon
					&& String.valueOf(((ImageIcon) ((JButton) k).getIcon()).getDescription()).contains(image))
				return (JButton) k;
			if (k instanceof Container && iconButton((Container) k, image) != null)
				return iconButton((Container) k, image);
		}
		return null;
	}

	@Test
	public void invoiceWindowPrintsEveryFieldAtFractionalRatesRemovesCreditNoteLinesAndOpensWithACustomer() throws Exception {
		int id = Accounts.customer("Ann", "Byrne");
		PyxisInvoicing[] w = new PyxisInvoicing[1];
		Gui.onEdt(() -> w[0] = new PyxisInvoicing());
		PyxisInvoicing pi = w[0];
		Gui.waitFor(() -> pi.getItemVatRateCombo().getItemCount() == 2);
		Gui.onEdt(() -> pi.setSelectedCustomer(ann(id)));
		// 100 at 23% gives 123.00; another 100 at 13.5% adds 113.50 for 236.50, and the VAT is
		// 23.00 + 13.50 = 36.50.
		line(pi, "Labour", 100, 23f, "123.00");
		line(pi, "Gearbox", 100, 13.5f, "236.50");
		assertEquals("36.50", pi.getTotalVatTxt().getText());

		// Both stationery files are in place before the print icon is clicked; the PDF is then
		// waited for under Invoices, named from the current invoice number.
		copy("Invoice.pyx", new File(stationary, "Invoice_Fields.pyx"));
		copy("Invoice.pdf", new File(stationary, "Invoice_Fields.pdf"));
		Gui.onEdt(() -> iconButton(PyxisInvoicing.frame.getContentPane(), "printIcon").doClick());
		File f = new File(home, "PyxisInvoicingDirectory/Invoices/INVOICE " + pi.getCurrentInvoiceNumber() + ".pdf");
		Gui.waitFor(f::isFile);
		String text = InvoicePdfTest.page(f, 1);
		for (String s : new String[] { "Ann Byrne", "1 Main Street", new SimpleDateFormat("d MMM yyyy").format(new Date()),
				"Labour 1 100.00 0.0 23.0 100.00", "Gearbox 1 100.00 0.0 13.5 100.00", "200.00", "36.50", "236.50",
				"23.0% VAT AMOUNT: 23.00", "13.5% VAT AMOUNT: 13.50" })
			assertTrue(s + " in " + text, text.contains(s));

		// After clearing and switching to credit-note mode the next lines count in
		// CREDITNOTELINEITEMS: 12.30 plus 24.60 is 36.90, and deleting row 0 leaves 24.60 and one
		// credit-note row, while the two invoice lines stay in LINEITEMS.
		Gui.onEdt(() -> {
			PyxisInvoicing.clearCurrentInvoice();
			PyxisInvoicing.setCreditNote(true);
		});
		line(pi, "Refund A", 10, 23f, "12.30");
		line(pi, "Refund B", 20, 23f, "36.90");
		Gui.onEdt(() -> {
			pi.getTable().setRowSelectionInterval(0, 0);
			pi.getBtnDeleteSelected().doClick();
		});
		Gui.waitFor(() -> "24.60".equals(pi.getInvoiceTotalTxt().getText()));
		assertEquals(1, Accounts.sql("SELECT COUNT(*) FROM CREDITNOTELINEITEMS"));
		assertEquals(2, Accounts.sql("SELECT COUNT(*) FROM LINEITEMS"));

		int invoice = Accounts.sql("SELECT MAX(InvoiceId) FROM INVOICES");
		Gui.onEdt(() -> w[0] = new PyxisInvoicing(invoice, ann(id)));
		assertEquals("Ann Byrne", w[0].getCustomerNameTxt().getText());
		Gui.waitFor(() -> w[0].getTable().getRowCount() == 2);
	}

	@Test
	public void statementWithItsDateFieldFirstDrawsEveryFieldAndAClosedDeleteQuestionIsNo() throws Exception {
		StatementUI[] w = new StatementUI[1];
		Gui.onEdt(() -> w[0] = new StatementUI());
		StatementUI s = w[0];
		try (ObjectInputStream in = new ObjectInputStream(InvoiceAndStatementWindowsTest.class.getResourceAsStream("/ie/Rennotec/Invoicing/files/Statement.pyx"))) {
			@SuppressWarnings("unchecked")
			ArrayList<InvoiceDesignObject> design = (ArrayList<InvoiceDesignObject>) in.readObject();
			// Moves the STATEMENT_DATE object to the front of the design list so the date is drawn
			// before the other fields.
			for (int i = 0; i < design.size(); i++)
				if ("STATEMENT_DATE".equals(design.get(i).getObjectText()))
					design.add(0, design.remove(i));
			s.statementDesignObjects = design;
		}
		StatementObject o = new StatementObject();
		o.setStatementDate(new java.sql.Date(System.currentTimeMillis()));
		o.setStatementItemDescription("Invoice No. 7");
		o.setStatementDebitAmount(50);
		s.customerStatementLineItemsAL.add(o);
		s.setSelectedCustomer(ann(1));
		copy("Invoice.pdf", new File(home, "PyxisInvoicingDirectory/statement.pdf"));
		new File(home, "PyxisInvoicingDirectory/Statements").mkdirs();
		Gui.onEdt(() -> s.createNewStatement("Ann.pdf"));
		String text = InvoicePdfTest.page(new File(home, "PyxisInvoicingDirectory/Statements/Ann.pdf"), 1);
		for (String t : new String[] { "Ann Byrne", "1 Main Street", new SimpleDateFormat("d MMM yyyy").format(new Date()),
				"Invoice No. 7", "50.00" })
			assertTrue(t + " in " + text, text.contains(t));

		// The question is closed with the window button rather than answered: a second thread
		// waits for a showing JOptionPane dialog and posts WINDOW_CLOSING to it on the event
		// queue, while areYouSure must return false; Gui.answer is reset in finally so later tests
		// start without it.
		Gui.answer = "(closed by the window button)";
		Thread closer = new Thread(() -> {
			try {
				Gui.waitFor(() -> {
					for (Window d : Window.getWindows())
						if (d instanceof JDialog && d.isShowing() && Gui.find(d, JOptionPane.class) != null) {
							EventQueue.invokeLater(() -> d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING)));
							return true;
						}
					return false;
				});
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		closer.start();
		try {
			assertFalse(s.areYouSure("Are you sure you want to delete Invoice No 7?", "Delete This Invoice?"));
		} finally {
			Gui.answer = null;
		}
	}
}
