/*
 * Makes two invoices for Ann and then credit notes for Bob and Ann, checking that credit notes
 * take their own numbers and totals with VAT and discount. Bob's credit note is then reopened from
 * the Transactions tab with its lines intact, and one more line is added to it.
 */
package ie.Rennotec.Invoicing;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 3: credit notes with their own numbers and totals, opened again from the Transactions tab. */
public class CreditNoteJobTest {

	@BeforeClass
	public static void freshHome() throws Exception {
		Gui.freshHome();
	}

	@Test
	public void creditNotesTakeTheirOwnNumbersAndTotalsAndOpenFromTransactions() throws Exception {
		UserInterface ui = InvoiceJobTest.start();
		int ann = Accounts.customer("Ann", "Byrne");
		int bob = Accounts.customer("Bob", "Clarke");
		Accounts.reload();

		// Two invoices come first, so credit note number 1 shows that credit notes do not continue
		// the invoice numbering.
		Accounts.menu(ui, ann, "CREATE INVOICE");
		InvoiceJobTest.line(ui, "Labour", 100, 1, 23f, 0, "123.00");
		Accounts.menu(ui, ann, "CREATE INVOICE");
		InvoiceJobTest.line(ui, "Labour", 100, 1, 23f, 0, "123.00");

		Accounts.menu(ui, bob, "CREATE CREDIT NOTE");
		assertEquals("CREDIT NOTE ", ui.getDocTypeNumberLbl().getText());
		InvoiceJobTest.line(ui, "Refund A", 49.99, 1, 23f, 0, "61.49");
		// Two at 10 less 5% is 19.00 net plus 2.565 VAT at 13.5%; added to Refund A's 49.99 and
		// 11.50 VAT this gives 68.99 + 14.06 = 83.05.
		InvoiceJobTest.line(ui, "Refund B", 10, 2, 13.5f, 5, "83.05");
		assertEquals("CREDIT NOTE 1 rows 2: 68.99 + 14.06 = 83.05", InvoiceJobTest.totals(ui));
		// Ann's credit note is numbered 2, so the numbering runs across customers.
		Accounts.menu(ui, ann, "CREATE CREDIT NOTE");
		InvoiceJobTest.line(ui, "Refund C", 5, 1, 23f, 0, "6.15");
		assertEquals("CREDIT NOTE 2 rows 1: 5.00 + 1.15 = 6.15", InvoiceJobTest.totals(ui));

		InvoiceJobTest.open(ui, bob, "Credit Note No. 1");
		assertEquals("CREDIT NOTE 1 rows 2: 68.99 + 14.06 = 83.05", InvoiceJobTest.totals(ui));
		assertTrue(ui.isCreditNote());
		assertEquals(49.99, ui.getInvoiceTable().getValueAt(0, 3));
		// The last value is the running document total: 83.05 + 1.00 + 0.23 VAT = 84.28.
		InvoiceJobTest.line(ui, "Refund D", 1, 1, 23f, 0, "84.28");
		assertEquals("CREDIT NOTE 1 rows 3: 69.99 + 14.29 = 84.28", InvoiceJobTest.totals(ui));
	}
}
