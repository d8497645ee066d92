/*
 * Checks trial bookkeeping in two ways. Through PyxisConnection, a first status check reports an
 * unregistered, unpaid 30-day trial, and writing yesterday as the expiry date makes the next check
 * report -1 days. Through CheckTrialStatus, the status is false right after the trial starts and
 * turns true once resetTrial(-1) puts the end date in the past.
 */
package ie.Rennotec.Registration;

import static org.junit.Assert.*;

import ie.Rennotec.Invoicing.CheckTrialStatus;
import ie.Rennotec.Invoicing.Gui;
import org.junit.BeforeClass;
import org.junit.Test;

public class TrialStatusTest
{
	/**
	 * Runs once for the class, so both tests share the same folders and app names.
	 */
	@BeforeClass
	public static void freshFolders() throws Exception
	{
		Gui.freshHome();
		PyxisAppName.setAppName("PyxisInvoicing");
		PyxisAppName.setAppSupplier("Test Supplier");
	}

	@Test
	public void firstStartGivesThirtyDayTrialThatEndsWithTheExpiryDate() throws Exception
	{
		PyxisConnection pCon = PyxisConnection.getInstance(null);
		User user = PyxisConnection.checkUserStatus();
		assertFalse(user.isRegistered());
		assertFalse(user.isPaidUser());
		assertEquals(30, user.getDaysLeft());

		// The new expiry is passed through Encrypt.encrypt1 before it is stored, the same form the
		// record's expiry date is set in.
		user.setExpiryDate(Encrypt.encrypt1(PyxisTime.addDays(-1)));
		pCon.updateExpiryDate(user);
		assertEquals(-1, PyxisConnection.checkUserStatus().getDaysLeft());
	}

	@Test
	public void checkTrialStatusStopsOnceItsEndDateIsReached()
	{
		CheckTrialStatus trial = new CheckTrialStatus();
		trial.startTrial();
		assertFalse(trial.getTrialStatus());
		trial.resetTrial(-1);
		assertTrue(trial.getTrialStatus());
	}
}
