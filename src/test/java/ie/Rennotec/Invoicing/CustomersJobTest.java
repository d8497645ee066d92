/*
 * Drives the main window through a customer's life. It saves a customer from the empty form and
 * from a filled one, updates after saving and after a double-click, adds and switches contacts,
 * searches, and deletes a contact and then a customer together with its invoice and line items.
 * Swing steps run on the event thread through Gui.onEdt, and table checks poll with Gui.waitFor
 * because the customer list is refilled on another thread.
 */
package ie.Rennotec.Invoicing;

import static org.junit.Assert.*;

import java.awt.event.MouseEvent;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;

import javax.swing.AbstractButton;
import javax.swing.JTable;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 1: customers and their contacts, from the form, the table, its popup and the search. */
public class CustomersJobTest {

	@BeforeClass
	public static void freshHome() throws Exception {
		Gui.freshHome();
	}

	@Test
	public void customersAreSavedUpdatedGivenContactsFoundAndDeleted() throws Exception {
		UserInterface ui = Gui.start();
		JTable table = ui.getCustomersTable();
		// Saving the empty form must be refused with the first-name message.
		click(ui.getBtnSaveCustomer());
		assertTrue(Gui.shown("Please enter a valid first name"));

		fill(ui, "Mary", "Byrne", "Byrne Builders", "Ireland", "Cork");
		click(ui.getBtnSaveCustomer());
		assertEquals("UPDATE", ui.getBtnSaveCustomer().getText());
		assertEquals(1, UserInterface.getTheMainCustomer().getCustomerContacts().size()); // found by the new id
		Gui.onEdt(() -> ui.getTelephoneTxt().setText("021999"));
		click(ui.getBtnSaveCustomer()); // update straight after saving
		assertFalse(Gui.shown("table was not updated"));
		// Clears the form for a second customer; the save button reads UPDATE after Mary's save,
		// so without this John's details would go to her record.
		Gui.onEdt(ui::addNewCustomer);
		fill(ui, "John", "Smith", "Smith Logistics", "United States", "Massachusetts");
		// Choosing United States relabels the county field as State.
		assertEquals("State", ui.getLblCounty().getText());
		click(ui.getBtnSaveCustomer());
		// Waits until the refilled list shows both customers and Mary's updated telephone.
		Gui.waitFor(() -> shows(table, "Mary", "Telephone", "021999") && table.getRowCount() == 2);

		// double-click John, change a field, UPDATE
		Gui.onEdt(() -> {
			int r = row(table, "John");
			table.setRowSelectionInterval(r, r);
			// A MOUSE_CLICKED event with click count 2 at (5,5) stands in for the double-click
			// that loads the selected row into the form.
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
		});
		assertEquals("Massachusetts", ui.getCountyCombo().getSelectedItem());
		Gui.onEdt(() -> ui.getTelephoneTxt().setText("555999"));
		click(ui.getBtnSaveCustomer());
		Gui.waitFor(() -> shows(table, "John", "Telephone", "555999"));

		// SELECT CUSTOMER on Mary, + New Contact, then the Contacts combo switches between them
		popup(ui, table, "Mary", "SELECT CUSTOMER");
		assertEquals("Mary", ui.getFirstNameTxt().getText());
		// fill sets the post code to "PC " plus the first name, so this shows Mary's own record
		// was loaded.
		assertEquals("PC Mary", ui.getPostCodeTxt().getText());
		click(ui.getBtnAddNewContact());
		AddContactGUI add = AddContactGUI.getInstance(UserInterface.frmPyxisInvoicing,
				UserInterface.getTheMainCustomer(), UserInterface.getTheContact());
		Gui.onEdt(() -> {
			add.getFirstNameTxt().setText("Sean");
			add.getLastNameTxt().setText("Byrne");
			add.getEmailTxt().setText("sean@example.ie");
			add.getMobileTxt().setText("0861111111");
			Accounts.button(AddContactGUI.frame, "Save Contact").doClick();
			AddContactGUI.frame.dispose();
		});
		Gui.waitFor(() -> shows(table, "Sean", "Telephone", ""));
		assertEquals(2, ui.getContactsCombo().getItemCount());
		// Each pick in the Contacts combo selects the entry ending in the full name and must load
		// that contact's first name into the form.
		for (String name : new String[] { "Mary", "Sean" }) {
			Gui.onEdt(() -> {
				for (int i = 0; i < ui.getContactsCombo().getItemCount(); i++)
					if (ui.getContactsCombo().getItemAt(i).toString().endsWith(name + " Byrne"))
						ui.getContactsCombo().setSelectedIndex(i);
			});
			assertEquals(name, ui.getFirstNameTxt().getText());
		}

		// Search by company, name and number, then Clear Search
		search(ui, "logistics");
		assertEquals(1, table.getRowCount());
		search(ui, "byrne");
		assertEquals(2, table.getRowCount());
		search(ui, "2");
		assertEquals("Smith", table.getValueAt(0, 1));
		click(Accounts.button(ui.getContentPane(), "Clear Search"));
		UserInterface.loadCustomersThread.join(); // the list is refilled on that thread
		// Three rows after clearing: each contact has its own row, so Mary, John and Sean are all
		// listed.
		Gui.waitFor(() -> table.getRowCount() == 3);

		// Delete a second contact, then a sole contact with the customer's documents
		popup(ui, table, "Sean", "Delete CUSTOMER");
		UserInterface.loadCustomersThread.join();
		// Mary keeps her other contact after Sean is deleted, so two rows remain.
		Gui.waitFor(() -> table.getRowCount() == 2);
		int john = (Integer) table.getValueAt(row(table, "John"), 0);
		// Invoice 7 with one line item is stored directly, so deleting John must also clear
		// documents that the window never showed.
		Invoice inv = new Invoice();
		inv.setCustomerId(john);
		inv.setInvoiceId(7);
		inv.setDate(new Date());
		inv.setInvoiceTotal(100);
		LineItem li = new LineItem();
		li.setInvoiceId(7);
		li.setItemDescription("Freight");
		new PyxisInvoicingConnection(null).insertNewInvoice(inv);
		new PyxisInvoicingConnection(null).insertNewLineItem(li);
		popup(ui, table, "John", "Delete CUSTOMER");
		Gui.waitFor(() -> table.getRowCount() == 1);
		// The counts run straight on the database, so they do not depend on what the table shows.
		assertEquals(0, count("SELECT COUNT(*) FROM INVOICES WHERE CustId=?", john));
		assertEquals(0, count("SELECT COUNT(*) FROM LINEITEMS WHERE InvoiceId=?", 7));
		assertEquals(0, count("SELECT COUNT(*) FROM CUSTOMERS WHERE ID=?", john));
	}

	/**
	 * The county is chosen after the country, whose choice changes the county field, and the
	 * assert fails if the county could not be selected.
	 */
	static void fill(UserInterface ui, String first, String last, String org, String country, String county)
			throws Exception {
		Gui.onEdt(() -> {
			ui.getFirstNameTxt().setText(first);
			ui.getLastNameTxt().setText(last);
			ui.getCompanyTxt().setText(org);
			ui.getEmailTxt().setText(first.toLowerCase() + "@example.ie");
			ui.getPostCodeTxt().setText("PC " + first);
			ui.getCustomerCountryCombo().setSelectedItem(country);
			ui.getCountyCombo().setSelectedItem(county);
		});
		assertEquals(county, ui.getCountyCombo().getSelectedItem());
	}

	static void click(AbstractButton b) throws Exception {
		Gui.onEdt(b::doClick);
	}

	static void search(UserInterface ui, String text) throws Exception {
		Gui.onEdt(() -> ui.getCustomerSearchTxt().setText(text));
		// The Search button is looked up inside the search field's own parent panel.
		click(Accounts.button(ui.getCustomerSearchTxt().getParent(), "Search"));
	}

	/**
	 * Selects the row by first name and presses the popup item without opening the popup.
	 */
	static void popup(UserInterface ui, JTable table, String firstName, String item) throws Exception {
		Gui.onEdt(() -> {
			int r = row(table, firstName);
			table.setRowSelectionInterval(r, r);
			Accounts.button(ui.jpuCust, item).doClick();
		});
	}

	/**
	 * Column 2 holds the first name; the first matching row wins, and a missing name fails at
	 * once.
	 */
	static int row(JTable t, String firstName) {
		for (int r = 0; r < t.getRowCount(); r++)
			if (firstName.equals(t.getValueAt(r, 2)))
				return r;
		throw new AssertionError(firstName + " not listed");
	}

	/**
	 * Any failure, such as the name not listed yet or the column not found, counts as not shown,
	 * so waitFor keeps polling.
	 */
	static boolean shows(JTable t, String firstName, String column, String value) {
		try {
			return value.equals(t.getValueAt(row(t, firstName), UserInterface.getColNames(t, column)));
		} catch (Throwable e) {
			return false; // the table is being reloaded
		}
	}

	static int count(String sql, int id) throws Exception {
		PreparedStatement st = new PyxisInvoicingConnection(null).openDatabaseConnection().prepareStatement(sql);
		st.setInt(1, id);
		ResultSet rs = st.executeQuery();
		rs.next();
		return rs.getInt(1);
	}
}
