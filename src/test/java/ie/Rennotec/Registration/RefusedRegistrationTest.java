/*
 * Drives the initial registration form twice: with empty fields it expects the first-name
 * validation message, and with all thirteen fields filled it expects the refusal message. It then
 * reads the user record back through the connection opened before the form and checks that the
 * record is still an unpaid, unregistered trial with no user name and 30 days left.
 */
package ie.Rennotec.Registration;

import static org.junit.Assert.*;

import ie.Rennotec.Invoicing.Gui;
import org.junit.Test;

public class RefusedRegistrationTest
{
	@Test
	public void registrationIsRefusedAndTheLocalRecordStaysATrial() throws Exception
	{
		Gui.freshHome();
		Gui.answerDialogs();
		PyxisAppName.setAppName("PyxisInvoicing");
		PyxisAppName.setAppSupplier("Test Supplier");
		PyxisConnection pCon = PyxisConnection.getInstance(null);

		InitialRegister form = InitialRegister.getInstance("PyxisInvoicing", null);
		form.register();
		assertTrue(Gui.shown("Please enter a valid first name."));

		String[] values = { "Ann", "Murphy", "Acme", "1 Main St", "Cork", "Cork", "T12", "Ireland", "021 1234",
				"087 1234", "ann@example.com", "annmurphy", "secret99" };
		// Values go into form.fields by index, so their order must match the form's field order,
		// and a form with fewer than thirteen fields throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < values.length; i++)
			form.fields[i].setText(values[i]);
		form.register();
		assertTrue(Gui.shown("Registration is not available."));

		User stored = pCon.loadFullUserDetails();
		assertFalse(stored.isRegistered());
		assertFalse(stored.isPaidUser());
		assertNull(stored.getUserName());
		assertEquals(30, stored.getDaysLeft());
	}
}
