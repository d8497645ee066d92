package ie.Rennotec.Invoicing;

import static org.junit.Assert.*;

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
		Accounts.customer("Bob", "Clarke");
		Accounts.reload();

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
		Gui.waitFor(() -> t.getRowCount() == 3);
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
	}
}
