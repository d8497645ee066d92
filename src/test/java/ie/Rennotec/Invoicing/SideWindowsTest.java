/*
 * Checks small windows without starting the main window: the Print tick renderer and editor, VAT
 * rates in Preferences, the balance entry window and the customer jobs search. All run against one
 * fresh home whose dialogs Gui.answerDialogs answers.
 */
package ie.Rennotec.Invoicing;

import static ie.Rennotec.Invoicing.Accounts.button;
import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JTable;

import org.junit.BeforeClass;
import org.junit.Test;

/** The small windows beside the main window: print ticks, preferences, transaction entry and customer jobs. */
public class SideWindowsTest {

	@BeforeClass
	public static void freshHome() throws Exception {
		Gui.freshHome();
		Gui.answerDialogs();
		new PyxisInvoicingConnection((JFrame) null);
	}

	@Test
	public void aPrintTickShowsTheCellValue() throws Exception {
		Gui.onEdt(() -> {
			// Both the renderer and the editor must show a tick matching each cell, true for row 0
			// and false for row 1.
			JTable t = new JTable(new Object[][] { { true }, { false } }, new Object[] { "Print" });
			for (int r = 0; r < 2; r++) {
				boolean value = (Boolean) t.getValueAt(r, 0);
				JCheckBox drawn = (JCheckBox) new TableColumnCheckBoxRenderer().getTableCellRendererComponent(t, value, false, false, r, 0);
				JCheckBox edited = (JCheckBox) new JCheckBoxCellEditor().getTableCellEditorComponent(t, value, false, r, 0);
				assertEquals(value, drawn.isSelected());
				assertEquals(value, edited.isSelected());
			}
		});
	}

	@Test
	public void aDeletedVatRateStaysDeletedAndDeleteNeedsASelection() throws Exception {
		Gui.onEdt(() -> {
			new PyxisInvoicing();
			// Starts from an empty rate list; after 23, 13.5 and 9 are inserted, index 1 is 13.5,
			// and once it is deleted the Delete button must be disabled.
			Preferences p = new Preferences(new ArrayList<Float>());
			for (float rate : new float[] { 23f, 13.5f, 9f }) {
				p.getVatSpin().setValue(rate);
				button(p, "Insert New VAT Rate").doClick();
			}
			p.vatData.setSelectedIndex(1);
			p.getBtnDelete().doClick();
			assertFalse(p.getBtnDelete().isEnabled());
		});
		List<Float> rates = new ArrayList<>();
		// Rates are read back by ID, in insertion order, and PyxisInvoicing.piStatic's
		// vatRatesArray must hold the same two.
		try (Connection k = new PyxisInvoicingConnection().openDatabaseConnection()) {
			ResultSet r = k.createStatement().executeQuery("SELECT VatRate FROM VATRATES ORDER BY ID");
			while (r.next())
				rates.add(r.getFloat(1));
		}
		assertEquals(List.of(23f, 9f), rates);
		assertEquals(List.of(23f, 9f), PyxisInvoicing.piStatic.vatRatesArray);
	}

	@Test
	public void aBalanceForwardIsEntered() throws Exception {
		int ann = Accounts.customer("Ann", "Byrne");
		Gui.onEdt(() -> {
			TransactionEntryUI entry = new TransactionEntryUI();
			Customer c = new Customer();
			c.setCustomerId(ann);
			entry.setSelectedCustomer(c);
			entry.getBalanceDateChooser().setDate(new Date());
			entry.getBalanceAmountSpin().setValue(200.0);
			button(entry.frame, "Enter Balance").doClick();
		});
		assertTrue(Gui.shown("The BALANCES table has been updated successfuly."));
		assertEquals(1, Accounts.sql("SELECT COUNT(*) FROM BALANCES WHERE CustomerNo=?", ann));
	}

	@Test
	public void anOrderNumberSearchShowsOnlyOpenJobs() throws Exception {
		// The ordersQuotes table is made here for the test; of two rows on order 7, only the one
		// with INV NO must be listed.
		Accounts.sql("CREATE TABLE ordersQuotes (Id INT, Quantity INT, Job_Details VARCHAR(100), Price FLOAT, Order_No INT, Cust_No INT, INV VARCHAR(3), P VARCHAR(3))");
		Accounts.sql("INSERT INTO ordersQuotes VALUES (1, 1, 'Open job', 10, 7, 3, 'NO', 'YES'), (2, 1, 'Invoiced job', 10, 7, 3, 'YES', 'YES')");
		Gui.onEdt(() -> {
			CustomerJobsUI jobs = new CustomerJobsUI();
			jobs.loadJobsThatMatchSearch("INV", "NO", "7");
			JTable t = Gui.find(CustomerJobsUI.frame.getContentPane(), JTable.class);
			assertEquals(1, t.getRowCount());
		});
	}
}
