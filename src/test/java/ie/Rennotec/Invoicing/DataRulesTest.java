/*
 * Exercises the validation of CustomerContact, LineItem, Payment, Balance and Invoice, and the
 * two-place rounding of StaticBigDecimal, with no window or database.
 */
package ie.Rennotec.Invoicing;

import static org.junit.Assert.*;

import org.junit.Test;

/** The validation rules of the program's data classes. */
public class DataRulesTest {

	@Test
	public void contactRulesFlagBadInputAndKeepTheMessages() {
		CustomerContact c = new CustomerContact();
		// A blank first name, a one-letter last name, an address with no @ and the combo's prompt
		// as county must each add their own part to the message.
		c.setFirstName(" ");
		c.setLastName("O");
		c.setEmailAddress("not-an-address");
		c.setCounty("Choose a County");
		assertFalse(c.isPersonDataOk());
		String m = c.getErrorMessage();
		assertTrue(m.startsWith(PyxisInvoicingPaths.ERROR_MESSAGE_HEADER));
		for (String s : new String[] { "first name", "last name", "VALID email", "County" })
			assertTrue(s, m.contains(s));

		CustomerContact ok = new CustomerContact();
		ok.setFirstName("Mary");
		ok.setLastName("Byrne");
		ok.setEmailAddress("Mary.Byrne@Example.ie");
		ok.setCounty("Cork");
		// 80 characters of company are accepted but cut to 70, and the mixed-case email passes.
		ok.setCompanyOrg("x".repeat(80));
		assertTrue(ok.isPersonDataOk());
		assertEquals(70, ok.getCompanyOrg().length());
	}

	@Test
	public void lineItemPaymentBalanceAndInvoiceRejectMissingValues() {
		LineItem li = new LineItem();
		li.setItemDescription("  ");
		assertFalse(li.isLineItemOk());
		assertTrue(li.getLineItemError().contains("Please enter a description"));
		LineItem multi = new LineItem();
		// The line separator inside a description is replaced by one space.
		multi.setItemDescription("two" + PyxisInvoicingPaths.LINE_SEPARATOR + "lines");
		assertTrue(multi.isLineItemOk());
		assertEquals("two lines", multi.getItemDescription());

		Payment p = new Payment();
		// This payment has only 0.0005 and no description or date; the next one, with 0.001, a
		// description and a date, passes.
		p.setPaymentAmount(0.0005);
		assertFalse(p.isPaymentOk());
		Payment good = new Payment();
		good.setPaymentDescription("Cheque");
		good.setPaymentAmount(0.001);
		good.setPaymentDate(new java.util.Date());
		assertTrue(good.isPaymentOk());

		Balance b = new Balance();
		b.setCustomerId(0);
		assertFalse(b.isBalanceOk());

		Invoice inv = new Invoice();
		inv.setInvoiceId(0);
		inv.setInvoiceTotal(0.0);
		assertFalse(inv.invoiceDataOk);
		assertTrue(inv.getInvoiceErrorMessage().contains("cannot be Zero"));
	}

	@Test
	public void moneyIsRoundedToTwoPlaces() {
		// 0.1 comes back with scale 2 and prints as 0.10.
		assertEquals("0.10", StaticBigDecimal.getBigDecimal(0.1, "").toString());
	}
}
