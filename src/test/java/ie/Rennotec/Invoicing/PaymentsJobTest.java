/*
 * Enters a balance, invoices and payments for one customer through the main window and checks the
 * transaction list, the debtor balance and the database. It then covers the Payment Entry window,
 * an over-long description, selecting another customer, and a balance confirmation closed by its
 * window button.
 */
package ie.Rennotec.Invoicing;

import static org.junit.Assert.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.Collections;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 4: payments, historic invoices and balances forward. */
public class PaymentsJobTest {

	@BeforeClass
	public static void freshHome() throws Exception {
		Gui.freshHome();
	}

	@Test
	public void paymentInvoiceAndBalanceShowInTheTransactionsAndMoveTheDebtorTotal() throws Exception {
		UserInterface ui = Gui.start();
		int ann = Accounts.customer("Ann", "Byrne");
		int bob = Accounts.customer("Bob", "Clarke");
		Accounts.reload();

		// The running balance is 200.00, then 323.45 after invoice 1001 for 123.45; the second
		// invoice reuses 1001 and is refused with NOT available, so the 40.00 cheque leaves
		// 283.45.
		Accounts.balance(ui, ann, 200, 30);
		Accounts.invoice(ui, ann, 1001, 123.45, 5);
		Accounts.invoice(ui, ann, 1001, 99, 4);
		assertTrue(Gui.shown("NOT available"));
		Accounts.payment(ui, ann, "Cheque", 40, 0);
		assertEquals("Ann Byrne", ui.getPaymentCustomerLbl().getText());
		assertEquals("Cheque", Accounts.column(Accounts.table(ui, 2), "Details"));
		Gui.waitFor(() -> ui.getBalanceLbl().getText().endsWith(" 283.45"));

		Accounts.menu(ui, ann, "View CustomerTransaction List");
		JTable t = Accounts.table(ui, 0);
		assertEquals("200.00|323.45|283.45", Accounts.column(t, "Balance"));
		assertTrue(Accounts.column(t, "Details").matches("Balance Forward \\d+\\|Invoice No. 1001\\|Payment No. \\d+ Cheque"));

		// the Payments Entry window saves for the customer it was given
		Gui.onEdt(() -> {
			CustomerContact c = new CustomerContact();
			c.setCustomerId(ann);
			c.setLastName("Byrne");
			PaymentEntryUI entry = new PaymentEntryUI();
			entry.setCustomer(c);
			entry.getPaymentDescriptionTxt().setText("Cash");
			entry.getPaymentAmountSpin().setValue(10.0);
			Accounts.button(PaymentEntryUI.frame, "Save").doClick();
		});
		assertEquals(1, Accounts.sql("SELECT COUNT(*) FROM PAYMENTS WHERE CustomerNo=? AND Description='Cash'", ann));

		// a payment the database refuses (description over its 200 characters) is reported
		Accounts.payment(ui, ann, String.join("", Collections.nCopies(21, "Bank giro ")), 10, 0);
		assertTrue(Gui.shown("The payment was not entered"));

		// Enter Invoice with Bob's row chosen after Ann's ENTER TRANSACTION names Bob
		Gui.onEdt(() -> {
			// Selects Bob's row by matching his id in column 0 before entering the invoice; the
			// customer name field must follow the selected row.
			JTable c = ui.getCustomersTable();
			for (int r = 0; r < c.getRowCount(); r++)
				if (Integer.valueOf(bob).equals(c.getValueAt(r, 0)))
					c.setRowSelectionInterval(r, r);
			ui.getInvoiceAmountSpin().setValue(20.0);
			ui.getInvoiceNumberSpin().setValue(1002);
			Accounts.button(ui.getPanel_9(), "Enter Invoice").doClick();
		});
		assertEquals("Bob Clarke", ui.getCustomerNameTxt().getText());

		// closing the confirmation with the window's close button enters no balance
		Gui.answer = "none";
		Accounts.menu(ui, bob, "ENTER TRANSACTION");
		// Posted with invokeLater rather than Gui.onEdt, so this thread is free to wait for the
		// "Balance amount of 55.00" confirmation and close it with WINDOW_CLOSING.
		EventQueue.invokeLater(() -> {
			ui.getBalanceAmountSpin().setValue(55.0);
			Accounts.button(ui.getTabbedPane_1(), "Enter Balance").doClick();
		});
		Gui.waitFor(() -> Gui.shown("Balance amount of 55.00"));
		Gui.onEdt(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && Gui.find(w, JOptionPane.class) != null)
					w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
		});
		Gui.answer = null;
		// An empty Gui.onEdt task runs after the queued close, so the count below reads the table
		// after the dialog's result has been handled.
		Gui.onEdt(() -> {});
		assertEquals(0, Accounts.sql("SELECT COUNT(*) FROM BALANCES WHERE CustomerNo=?", bob));
	}
}
