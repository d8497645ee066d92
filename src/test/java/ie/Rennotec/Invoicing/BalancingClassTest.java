/*
 * Checks that BalancingClass counts documents dated on the balance forward day after that balance,
 * through both selectBalancesInOrder overloads. Rows for customer 5 are inserted straight into a
 * fresh database, then debits minus credits are summed over the statement lines returned.
 */
package ie.Rennotec.Invoicing;

import static org.junit.Assert.*;

import java.sql.Date;

import org.junit.BeforeClass;
import org.junit.Test;

/** The statement lines BalancingClass gathers after a balance forward. */
public class BalancingClassTest {

	@BeforeClass
	public static void freshHome() throws Exception {
		Gui.freshHome();
		new PyxisInvoicingConnection(null); // creates the tables
	}

	@Test
	public void invoicePaymentAndCreditNoteOnTheBalanceForwardDayCountAfterIt() throws Exception {
		Date d = Date.valueOf("2024-01-31"), before = Date.valueOf("2024-01-30");
		Accounts.sql("INSERT INTO BALANCES (CustomerNo, ManualEntry, Amount, Date) VALUES (5, false, 100, ?)", d);
		Accounts.sql("INSERT INTO INVOICES (CustId, InvoiceId, InvoiceTotal, Date, Issued) VALUES (5, 1, 40, ?, true)", d);
		// Invoice 2 is dated the day before the balance forward, so it must be left out of the
		// total.
		Accounts.sql("INSERT INTO INVOICES (CustId, InvoiceId, InvoiceTotal, Date, Issued) VALUES (5, 2, 99, ?, true)", before);
		Accounts.sql("INSERT INTO PAYMENTS (CustomerNo, Description, Amount, Date) VALUES (5, 'Cash', 10, ?)", d);
		Accounts.sql("INSERT INTO CREDITNOTES (CustomerNo, CreditNoteId, Amount, Date, Issued) VALUES (5, 1, 5, ?, true)", d);

		// View 0 calls the two-argument overload and view 1 the one with an extra empty String;
		// both must give the same sum.
		for (int view = 0; view < 2; view++) {
			BalancingClass b = new BalancingClass(null);
			Date end = Date.valueOf("2024-02-15");
			double balance = 0;
			for (StatementObject s : view == 0 ? b.selectBalancesInOrder(end, 5) : b.selectBalancesInOrder(end, 5, ""))
				balance += s.getStatementDebitAmount() - s.getStatementCreditAmount();
			// 100 balance + 40 invoice − 10 payment − 5 credit note = 125; counting the 99 invoice
			// as well would give 224.
			assertEquals(125, balance, 0.001);
		}
	}
}
