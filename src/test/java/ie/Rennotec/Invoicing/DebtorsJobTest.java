/*
 * Enters a balance, a payment and invoices through the main window for Ann and Bob, leaving Cal
 * with nothing. It then checks the debtor table on lower tab 3 and the DEBTOR TOTAL label for the
 * full report, for the report of ticked customers, and for a full report with an earlier end date.
 */
package ie.Rennotec.Invoicing;

import static org.junit.Assert.*;

import javax.swing.JTable;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 6: the full and selected debtor reports and the DEBTOR TOTAL. */
public class DebtorsJobTest {

	@BeforeClass
	public static void freshHome() throws Exception {
		Gui.freshHome();
	}

	@Test
	public void debtorReportsShowOverdueAndCurrentPerCustomerAndMatchTheTotal() throws Exception {
		UserInterface ui = Gui.start();
		int ann = Accounts.customer("Ann", "Byrne");
		int bob = Accounts.customer("Bob", "Clarke");
		Accounts.customer("Cal", "Doyle");
		Accounts.reload();
		Accounts.balance(ui, ann, 300, 40);
		Accounts.payment(ui, ann, "Visa", 100, 5);
		Accounts.invoice(ui, ann, 11, 50, 3);
		Accounts.invoice(ui, bob, 12, 80.5, 1);

		Accounts.menu(ui, ann, "Create Full Debtor Report");
		JTable t = Accounts.table(ui, 3);
		assertEquals("Ann Byrne|Bob Clarke|Cal Doyle", Accounts.column(t, "Customer"));
		// Ann's 300 balance from 40 days ago less the 100 payment leaves 200 overdue; Current adds
		// her 50 invoice from 3 days ago to give 250.
		assertEquals("200.00|00.00|00.00", Accounts.column(t, "Overdue"));
		assertEquals("250.00|80.50|0.00", Accounts.column(t, "Current"));
		// Polled, since the label may change after the menu call returns: 250.00 + 80.50 + 0.00 =
		// 330.50.
		Gui.waitFor(() -> ui.getBalanceLbl().getText().endsWith(" 330.50"));

		Gui.onEdt(() -> {
			// a ticked Print box holds true; only Bob stays ticked
			JTable c = ui.getCustomersTable();
			for (int r = 0; r < c.getRowCount(); r++)
				c.setValueAt(Integer.valueOf(bob).equals(c.getValueAt(r, 0)), r, c.getColumnModel().getColumnIndex("Print"));
		});
		Accounts.menu(ui, ann, "Create Selected Debtor Report");
		assertEquals("Bob Clarke", Accounts.column(t, "Customer"));
		assertEquals("80.50", Accounts.column(t, "Current"));

		// a past end date leaves out what came on or after it
		Gui.onEdt(() -> ui.getDateEndDateChooser().setDate(Accounts.daysAgo(4)));
		Accounts.menu(ui, ann, "Create Full Debtor Report");
		// With the end date four days back, the payment 5 days ago still counts but the invoices 3
		// and 1 days ago do not, so Ann shows 200 and Bob 0.
		assertEquals("200.00|0.00|0.00", Accounts.column(t, "Current"));
	}
}
