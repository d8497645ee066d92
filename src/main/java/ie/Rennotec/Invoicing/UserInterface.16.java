package ie.Rennotec.Invoicing;

import java.awt.event.ActionEvent;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.event.TableModelListener;

public class UserInterface implements PyxisInvoicingPaths, TableModelListener{
	static CustomerContact CustomerContact;
	protected static JFrame frmPyxisInvoicing;

	private static JComboBox contactsCombo;
	
	/**
	 * Static, so the last loaded entry is shared by every UserInterface instance.
	 */
	static String comboText = "";

	private JButton btnPrintDeliveryNote;
	
	private JComboBox customerCountryCombo;

	private JLabel lblCounty;

	private void updateContactsCombo(int index) {
		ArrayList<CustomerContact> tempCCAL = new ArrayList<CustomerContact>();
		contactsCombo.setEnabled(true);

		while (contactsCombo.getItemCount() > 0) {
			contactsCombo.removeItemAt(0);
		}
		if (getTheMainCustomer().getCustomerContacts().size() > 1) {
			for (CustomerContact ctcs : getTheMainCustomer()
					.getCustomerContacts()) {
				if (!tempCCAL.contains(ctcs.getContactId() + " "
						+ ctcs.getFirstName() + " " + ctcs.getLastName())) {
					tempCCAL.add(ctcs);
					contactsCombo.addItem(ctcs.getContactId() + " "
							+ ctcs.getFirstName() + " " + ctcs.getLastName());
				}

			}
		} else {
			// With a single contact or none, there is nothing to choose, so the combo stays
			// disabled and empty.
			contactsCombo.setEnabled(false);
		}
		message.print("contacts combo item count" + contactsCombo.getItemCount());
		// index must be -1 or below the new item count, or JComboBox throws
		// IllegalArgumentException. With one or no contacts, the combo holds no items, so only -1
		// is accepted.
		contactsCombo.setSelectedIndex(index);

	}

	private void doContactComboWork(int from, ActionEvent arg0) {
		int comboIndex = contactsCombo.getSelectedIndex();
		// -1 means nothing is selected, as while the combo is being emptied.
		if (comboIndex == -1) {
			return;
		}

		String contactInfo = (String) contactsCombo.getSelectedItem();

		// Skipping an entry equal to comboText stops a repeat of the same selection, including the
		// one set again by updateContactsCombo below, from reloading the contact.
		if (comboText.equals(contactInfo)) {
			return;
		}

		// comboText is stored before the load and rebuild, so any nested call made while the combo
		// is refilled already sees the new value.
		comboText = contactInfo;
		message.print("combo index " + comboIndex);
		loadContactFromCombo(contactInfo, comboIndex);

		updateContactsCombo(comboIndex);

	}

	public JButton getBtnPrintDeliveryNote() {
		return btnPrintDeliveryNote;
	}
	
	public JComboBox getCustomerCountryCombo(){
		return customerCountryCombo;
	}
	
	public JLabel getLblCounty(){
		return lblCounty;
	}

	private Invoice selectInvoices(int invoiceId) throws SQLException {
		p("");
		p("");
		String tableName = "INVOICES";

		PyxisInvoicingConnection dbConn;
		dbConn = new PyxisInvoicingConnection(frmPyxisInvoicing);
		Connection con = dbConn.openDatabaseConnection();
		
		String query = "SELECT * FROM " + tableName;

		PreparedStatement stmt = con.prepareStatement(query);
		ResultSet rs = stmt.executeQuery();

		Invoice inv = new Invoice();
		while (rs.next()) {
			inv.setInvoiceId(rs.getInt("InvoiceId"));
			inv.setCustomerId(rs.getInt("CustId"));
			inv.setCustomerOrderNumber(rs.getString("CustomerRef"));
			inv.setBalanceOnly(rs.getBoolean("BalanceOnly"));
			inv.setOurRef(rs.getString("OurRef"));
			inv.setDate(rs.getDate("Date"));
			inv.setIssued(rs.getBoolean("Issued"));
			inv.setPaid(rs.getBoolean("Paid"));
			inv.setInvoiceTotal(rs.getFloat("InvoiceTotal"));
		}

		con.close();

		// get the information from the customers table
		selectCustomers();

		return inv;
	}

	private void selectCustomers() throws SQLException {
		String tableName = "CUSTOMERS";

		PyxisInvoicingConnection dbConn;
		dbConn = new PyxisInvoicingConnection(frmPyxisInvoicing);
		Connection con = dbConn.openDatabaseConnection();

		String query = "SELECT * FROM " + tableName;

		PreparedStatement stmt = con.prepareStatement(query);

		ResultSet res = stmt.executeQuery();

		Customer cu = new Customer();
		while (res.next()) {

			cu.setCustomerId(res.getInt("ID"));
			cu.setInvoiceTo(res.getString("InvoiceTo"));
			cu.setMainContactId(res.getInt("MainContactId"));
			cu.setCreditLimit(res.getInt("CreditLimit"));

			// A MainContactId of 0 means none is set. It is filled from the CONTACTS table and
			// written back, e.g. customer 7 with contacts 3 then 5 gets 5. With no ORDER BY, which
			// contact comes last depends on the row order the database returns.
			if (cu.getMainContactId() == 0) {
				int missingId = selectMissingContactID(cu.getCustomerId());
				if (missingId != 0) {
						showMessage("Checking tables = Updating main contact id" + " for customer (ID) "+
							cu.getCustomerId());
						cu.setMainContactId(missingId);
						dbConn.updateMainCustomerInformation(cu);
				}
			}

		}

		con.close();
	}

	private void selectContacts() throws SQLException {
	
		String tableName = "CONTACTS";

		PyxisInvoicingConnection dbConn;
		dbConn = new PyxisInvoicingConnection(frmPyxisInvoicing);
		
		Connection con = dbConn.openDatabaseConnection();

		String query = "SELECT * FROM " + tableName;

		PreparedStatement stmt = con.prepareStatement(query);

		ResultSet rSetS = stmt.executeQuery();

		CustomerContact cContact = null;
		cContact = new CustomerContact();

		while (rSetS.next()) {
			cContact.setContactId(rSetS.getInt("Id"));
			cContact.setCustomerId(rSetS.getInt("CustomerId"));

		}

		con.close();
	}

	// Returns the id of the last contact found for the customer, or 0 if none
	private static int selectMissingContactID(int id) 
		throws SQLException {
	
		int contactID = 0;
		 
		String tableName = "CONTACTS";

		PyxisInvoicingConnection dbConn;
		dbConn = new PyxisInvoicingConnection(frmPyxisInvoicing);
		
		Connection con = dbConn.openDatabaseConnection();
		String query = "SELECT * FROM " + tableName + " WHERE CustomerId=?";

		PreparedStatement stmt = con.prepareStatement(query);
		stmt.setInt(1, id);

		ResultSet rSetS = stmt.executeQuery();

		CustomerContact cContact = null;
		cContact = new CustomerContact();

		while (rSetS.next()) {
			cContact.setContactId(rSetS.getInt("Id"));
			cContact.setCustomerId(rSetS.getInt("CustomerId"));
			contactID =  cContact.getContactId();
		}

		con.close();
		return contactID;
	}
}
