package ie.Rennotec.Invoicing;
import ie.Rennotec.Registration.PyxisConnection;
import ie.Rennotec.Registration.User;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.TableModelListener;

/**
 * Main customer-and-contact window. The current customer, contact, frame, customer table and
 * contacts combo are static, so the static loaders and remoteUpdateTable share one state across
 * the application.
 */
public class UserInterface implements  PyxisInvoicingPaths, TableModelListener{

	static User pyxisAppUser;
	private static Customer theMainCustomer;
	private static CustomerContact theContact;
	 
	static CustomerContact CustomerContact;
	protected static JFrame frmPyxisInvoicing;
	private static JTable customersTable; 
	private JTextField firstNameTxt;
	private JTextField lastNameTxt;
	private JTextField companyTxt;
	private JTextField emailTxt;
	private JTextField address1Txt;
	private JTextField townCityTxt;
	private JTextField postCodeTxt;
	private JTextField mobileTxt;
	private JTextField telephoneTxt;
	private JCheckBox chckbxReceiveNewsletter;
	private static JComboBox contactsCombo;
	private JComboBox invoiceToCombo;
	private JSpinner custTypeSpin;
	private JComboBox countyCombo;
	private JSpinner creditLimitSpin;
	private JTabbedPane mainTabbedPane;
	private JLabel custMainIdLbl;
	private JButton btnSaveCustomer;
	private JButton btnAddNewContact;
	private JLabel paymentCustomerLbl;
	private JRadioButton rdoCompleteStatement;
	private JRadioButton rdoStatementFields;
	private JLabel balanceLbl;
	private JComboBox customerCountryCombo;
	
	
	
	
		/**
		 * Clears the customer fields for a new entry. Confirmation is asked only when first name,
		 * last name or company holds text other than whitespace.
		 */
		protected void addNewCustomer() {
			
			String fn = firstNameTxt.getText();
			String ln = lastNameTxt.getText();
			String co = companyTxt.getText();

			StringBuilder sb = new StringBuilder(fn + ln + co);

			if (sb.toString().trim().length() > 0) {
				String question = "Continuing will clear all fields in preparation for adding a new customer. " + NEWLINE  + "Are you sure you would like to continue?";
				String title = "Confirmation Required";
				if ( !message.areYouSure(question ,  title)) {
					return;	
				}
			}
			
			message.print("Clearing the customer fields");
			firstNameTxt.setText("");
			lastNameTxt.setText("");
			companyTxt.setText("");
			address1Txt.setText("");
			townCityTxt.setText("");
			countyCombo.setSelectedIndex(0);
			
			customerCountryCombo.setSelectedIndex(0);
			PyxisConnection pCon =PyxisConnection.getInstance(frmPyxisInvoicing);
			// The registration table is created before the user's registration is checked.
			PyxisConnection.createRegistrationTable();
			// A registered user's country replaces the default country selection.
			if(pyxisAppUser.isRegistered()){
				pyxisAppUser = pCon.loadFullUserDetails();
				customerCountryCombo.setSelectedItem(pyxisAppUser.getCountry());
			}
			
			postCodeTxt.setText("");
			emailTxt.setText("");
			mobileTxt.setText("");
			telephoneTxt.setText("");
			chckbxReceiveNewsletter.setSelected(true);
			custTypeSpin.setValue(0);
			invoiceToCombo.setSelectedIndex(0);
			creditLimitSpin.setValue(0);
			// "00" marks the form as holding no saved customer.
			custMainIdLbl.setText("00");
			mainTabbedPane.setSelectedIndex(1);
			btnSaveCustomer.setText("SAVE");
			// Adding a contact stays disabled until the new customer has been saved.
			btnAddNewContact.setEnabled(false);
			contactsCombo.removeAllItems();
			firstNameTxt.requestFocus(); 
			btnSaveCustomer.setSelected(true);
			// Clears the static CustomerContact field; theContact keeps its value.
			CustomerContact = null;
		}
		
		protected JButton getBtnSaveCustomer() {
			return btnSaveCustomer;
		}

		/**
		 * @param theMainCustomer the theMainCustomer to set
		 */
		public void setTheMainCustomer(Customer theMainCustomer) {
			UserInterface.theMainCustomer = theMainCustomer;
		}

		/**
		 * @return the theMainCustomer
		 */
		public static Customer getTheMainCustomer() {
			return theMainCustomer;
		}

		/**
		 * @param theContact the theContact to set
		 */
		public void setTheContact(CustomerContact theContact) {
			UserInterface.theContact = theContact;
			frmPyxisInvoicing.setTitle("Pyxis Invoicing: " + theContact.getFirstName() + " " + theContact.getLastName() + " " +  theContact.getCompanyOrg());
			paymentCustomerLbl.setText(theContact.getFirstName() + " " + theContact.getLastName() + " " +  theContact.getCompanyOrg());
		}

		/**
		 * @return the theContact
		 */
		public static CustomerContact getTheContact() {
			return theContact;
		}

		static 	Thread loadCustomersThread;
		
		/**
		 * Reloads the customer table on a background thread while this thread loads the contacts
		 * for cc's customer into the main customer. The main customer must already be set, because
		 * the combo is filled from its contact list.
		 */
		public static void remoteUpdateTable(CustomerContact cc) {
			loadCustomersThread = new Thread (loadCustRunnable);
			loadCustomersThread.start();
			loadAllCustomerContacts(cc);
			contactsCombo.setEnabled(true);
			if(contactsCombo.getItemCount() > 0){
				contactsCombo.removeAllItems();
			}
			for(CustomerContact ctcs: getTheMainCustomer().getCustomerContacts()){
				// Entries are "id first last". loadContactFromCombo reads the id from the first
				// space-separated token, so the two formats must stay in step.
				contactsCombo.addItem(ctcs.getContactId() + " " + ctcs.getFirstName() + " " + ctcs.getLastName());
			}
			// The selection only takes effect if this string exactly matches an entry built above.
			contactsCombo.setSelectedItem(cc.getContactId() + " " + cc.getFirstName()+ " " + cc.getLastName());
			
		}
		
		
		/**
		 * @return the btnAddNewContact
		 */
		protected JButton getBtnAddNewContact() {
			return btnAddNewContact;
		}

		/**
		 * Same as the overload below, but uses the main customer's own id.
		 */
		private static void loadAllCustomerContacts() {
			ArrayList<CustomerContact> customerContacts = new ArrayList<CustomerContact> ();
			PyxisInvoicingConnection dbConn;
			dbConn = new PyxisInvoicingConnection( frmPyxisInvoicing);
			Connection con = dbConn.openDatabaseConnection();
			String sql = "SELECT * FROM CONTACTS WHERE CustomerId=?";
			p("sql " + sql);
			try {
				PreparedStatement preparedStmt = con.prepareStatement(sql);
				preparedStmt.setInt(1, getTheMainCustomer().getCustomerId());
				int columns, rowcount = 0;
				
				ResultSet rSetS = preparedStmt.executeQuery();
				ResultSetMetaData mDataS = rSetS.getMetaData();
				columns = mDataS.getColumnCount();
				for (int i = 1; i < columns + 1; i++) {
					rowcount++;
				}
				while(rSetS.next()) {
					CustomerContact c = new CustomerContact();
					c.setContactId(rSetS.getInt("Id"));
					c.setCustomerId(rSetS.getInt("CustomerId"));
					c.setFirstName(rSetS.getString("Firstname"));
					c.setLastName(rSetS.getString("Lastname"));
					c.setCompanyOrg(rSetS.getString("CompanyOrg"));
					c.setAddress1(rSetS.getString("Address1"));
					c.setTownCity(rSetS.getString("TownCity"));
					String country = rSetS.getString("Country");
					// A missing country is shown as "Ireland".
					if(country == null){
						country = "Ireland";
					}
					c.setCountry(country);
					c.setCounty(rSetS.getString("County"));
					c.setPostCode(rSetS.getString("PostCode"));
					c.setMobileNumber(rSetS.getString("Mobile"));
					c.setLandLine(rSetS.getString("Tel"));
					c.setEmailAddress(rSetS.getString("Email"));
					c.setReceiveNewsletter(rSetS.getBoolean("ReceiveNewsletter"));
					c.setDeleted(rSetS.getBoolean("Deleted"));
					c.setSortType(rSetS.getInt("CustomerType"));
					p("adding " + c.getFirstName());
					customerContacts.add(c);
				}
				getTheMainCustomer().setCustomerContacts(customerContacts);
			} catch (SQLException e) {
				UserInterface.showErrorMessage("Errorselecting customers from database: " + e.getMessage(),
						"Error CJUI 978");
				e.printStackTrace();
			} finally {
				dbConn.closeConnection();
				hideProgressDialog();
			}
			
			
			
		}
		
		/**
		 * Queries by cc's customer id but stores the result on the main customer. An earlier list
		 * is replaced, not added to.
		 */
		private static void loadAllCustomerContacts(CustomerContact cc) {
			ArrayList<CustomerContact> customerContacts = new ArrayList<CustomerContact> ();
			PyxisInvoicingConnection dbConn;
			dbConn = new PyxisInvoicingConnection( frmPyxisInvoicing);
			Connection con = dbConn.openDatabaseConnection();
			String sql = "SELECT * FROM CONTACTS WHERE CustomerId=?";
			p("sql " + sql);
			try {
				PreparedStatement preparedStmt = con.prepareStatement(sql);
				preparedStmt.setInt(1, cc.getCustomerId());
				int columns, rowcount = 0;
				
				ResultSet rSetS = preparedStmt.executeQuery();
				ResultSetMetaData mDataS = rSetS.getMetaData();
				columns = mDataS.getColumnCount();
				for (int i = 1; i < columns + 1; i++) {
					rowcount++;
				}
				while(rSetS.next()) {
					CustomerContact c = new CustomerContact();
					c.setContactId(rSetS.getInt("Id"));
					c.setCustomerId(rSetS.getInt("CustomerId"));
					c.setFirstName(rSetS.getString("Firstname"));
					c.setLastName(rSetS.getString("Lastname"));
					c.setCompanyOrg(rSetS.getString("CompanyOrg"));
					c.setAddress1(rSetS.getString("Address1"));
					c.setTownCity(rSetS.getString("TownCity"));
					String country = rSetS.getString("Country");
					if(country == null){
						country = "Ireland";
					}
					c.setCountry(country);
					c.setCounty(rSetS.getString("County"));
					c.setPostCode(rSetS.getString("PostCode"));
					c.setMobileNumber(rSetS.getString("Mobile"));
					c.setLandLine(rSetS.getString("Tel"));
					c.setEmailAddress(rSetS.getString("Email"));
					c.setReceiveNewsletter(rSetS.getBoolean("ReceiveNewsletter"));
					c.setDeleted(rSetS.getBoolean("Deleted"));
					c.setSortType(rSetS.getInt("CustomerType"));
					message.print("Loading all customer contacts " + c.getFirstName());
					customerContacts.add(c);
				}
				getTheMainCustomer().setCustomerContacts(customerContacts);
			} catch (SQLException e) {
				UserInterface.showErrorMessage("Errorselecting customers from database: " + e.getMessage(),
						"Error CJUI 978");
				e.printStackTrace();
			} finally {
				// Runs on success and on failure, so the connection is closed and the progress
				// dialog hidden either way.
				dbConn.closeConnection();
				hideProgressDialog();
			}
		}
		
		/**
		 * Load the selected contact's details from the contacts combo into the customer fields
		 */
		protected void loadContactFromCombo(String comboText, int comboIndex) {
			selectCustomerContactAndCustomer();
			// An empty combo leaves the fields unchanged.
			if(contactsCombo.getItemCount() == 0){
				message.print("Contacts combo item count = 0");
				return;
				}
			message.print("Contacts combo item count " + contactsCombo.getItemCount());
			if(comboText == null){
			 comboText = (String) contactsCombo.getSelectedItem();
			}
			message.print("Selected combo item is  " + comboText);
			String[] contactLineArray = comboText.split(" ");
			int contactId = Integer.valueOf(contactLineArray[0]);
			message.print("Contact id is " + contactId);
			for (CustomerContact cc : getTheMainCustomer().getCustomerContacts() ) {
				message.print("Contact id is from customer' list of contacts " + cc.getContactId());
				if (cc.getContactId() == contactId) {
					firstNameTxt.setText(cc.getFirstName());
					lastNameTxt.setText(cc.getLastName());
					companyTxt.setText(cc.getCompanyOrg());
					address1Txt.setText(cc.getAddress1());
					townCityTxt.setText(cc.getTownCity());
					String country = cc.getCountry();
					if(country == null){
						country = "Ireland";
					}
					customerCountryCombo.setSelectedItem(country);
					countyCombo.setSelectedItem(cc.getCounty());
					postCodeTxt.setText(cc.getPostCode());
					emailTxt.setText(cc.getEmailAddress());
					mobileTxt.setText(cc.getMobileNumber());
					telephoneTxt.setText(cc.getLandLine());
					chckbxReceiveNewsletter.setSelected(cc.isReceiveNewsletter());
					custTypeSpin.setValue(cc.getSortType());
					setTheContact(cc);
					return;
				}
			}
			// Reached only when no contact on the main customer has the parsed id; the combo is
			// then reset to comboIndex.
			contactsCombo.setSelectedIndex(comboIndex);
			}

		/**
		 * Loads the customer with this id and its main contact, then makes both current. If no
		 * customer row exists, nothing changes. If the main contact row is missing, an empty
		 * contact is made current.
		 */
		protected void selectCustomerAndContactForStatements(int idSelected) {
			message.print( "this is the selected id . . ."+ idSelected);
			Customer customer = null;
			PyxisInvoicingConnection dbConn;
			dbConn = new PyxisInvoicingConnection(frmPyxisInvoicing);
			Connection con = dbConn.openDatabaseConnection();
			String tableName = "CUSTOMERS";
			
			String sql = "SELECT * FROM " + tableName + " WHERE ID=?";
					
			try {
				message.print( "SELECTING MAIN CUSTOMER with id . . ."+ idSelected);
				PreparedStatement preparedStmt = con.prepareStatement(sql);
				preparedStmt.setInt(1, idSelected);
				ResultSet rSetS = preparedStmt.executeQuery();
				// If several rows match, the last one wins.
				while (rSetS.next()) {
					customer = new Customer();
					customer.setCustomerId(idSelected);
					customer.setInvoiceTo(rSetS.getString("InvoiceTo"));
					customer.setMainContactId(rSetS.getInt("MainContactId"));
					customer.setCreditLimit(rSetS.getInt("CreditLimit"));
				}
			} catch (SQLException e) {
				showErrorMessage("Error filling the Employee table data: " + e.getMessage(), "Error PCI 4294");
				e.printStackTrace();
			} finally {
				dbConn.closeConnection();
			}
			if(customer == null){
				return;
			}
			CustomerContact c = new CustomerContact();
			dbConn = new PyxisInvoicingConnection(frmPyxisInvoicing);
			con = dbConn.openDatabaseConnection();
			String sql2 = "SELECT * FROM Contacts where ID =?";
			try {
				p( "SELECTING MAIN CUSTOMER contact . . .");
				PreparedStatement preparedStmt = con.prepareStatement(sql2);
				preparedStmt.setInt(1, customer.getMainContactId());
				ResultSet rSetS = preparedStmt.executeQuery();
				while (rSetS.next()) {
					c.setContactId(rSetS.getInt("Id"));
					c.setCustomerId(rSetS.getInt("CustomerId"));
					c.setFirstName(rSetS.getString("Firstname"));
					c.setLastName(rSetS.getString("Lastname"));
					c.setCompanyOrg(rSetS.getString("CompanyOrg"));
					c.setAddress1(rSetS.getString("Address1"));
					c.setTownCity(rSetS.getString("TownCity"));
					String country = rSetS.getString("Country");
					if(country == null){
						country = "Ireland";
					}
					c.setCountry(country);
					c.setCounty(rSetS.getString("County"));
					c.setPostCode(rSetS.getString("PostCode"));
					c.setMobileNumber(rSetS.getString("Mobile"));
					c.setLandLine(rSetS.getString("Tel"));
					c.setEmailAddress(rSetS.getString("Email"));
					c.setReceiveNewsletter(rSetS.getBoolean("ReceiveNewsletter"));
					c.setDeleted(rSetS.getBoolean("Deleted"));
					c.setSortType(rSetS.getInt("CustomerType"));
				}
			} catch (SQLException e) {
				showErrorMessage("Error filling the Employee table data: " + e.getMessage(), "Error PCI 4294");
				e.printStackTrace();
			} finally {
				dbConn.closeConnection();
			}
			// The contact is set before the customer, and setTheContact also updates the window
			// title and payment label.
			setTheContact(c);
			setTheMainCustomer(customer);
			
		}
		
		/**
		 * Sums the outstanding balance of every customer in the customer table and shows it in
		 * balanceLbl. Each customer's total is the sum of debit minus credit over its statement
		 * items; for example, debits 100 and 50 with a credit of 40 give 110.
		 */
		protected void getTotalBalance() {
			ArrayList<StatementObject> customerStatementLineItemObjectsArrayList = new ArrayList<StatementObject>();
			// A LinkedHashSet keeps each customer number once, so a customer listed on several
			// rows is counted only once and in table order.
			Set<Integer> set = new LinkedHashSet<Integer>();
			int checkCustIdColumn = getColNames(customersTable, "Cust No.");
			int totRows = customersTable.getRowCount();
			for(int i = 0; i < totRows; i++){
				int customerNum = (Integer) customersTable.getValueAt(i, checkCustIdColumn);
				set.add(customerNum);
			}
			p("");
			double overallBalance = 0;
			double balanceForward = 0;
			BalancingClass statementBals;
			statementBals = new BalancingClass(frmPyxisInvoicing);
			Calendar cal = Calendar.getInstance();
			// The end date is tomorrow, so items dated today fall inside the range passed to
			// selectBalancesInOrder.
			cal.add(Calendar.DATE, + 1);
			Date endDateNow = cal.getTime();
			java.sql.Date endDate = new java.sql.Date(endDateNow.getTime());
			for(int i:set){
				balanceForward = 0;
				customerStatementLineItemObjectsArrayList = statementBals.selectBalancesInOrder(endDate, i);
				
				// Items are only reordered when there are at least two.
				if(customerStatementLineItemObjectsArrayList.size() > 1){
					int positionCounter = 0;
					for(StatementObject sto: customerStatementLineItemObjectsArrayList ){
						if(sto.getStatementItemDescription().contains("Forward")){
							p("Found the balance forward item now " + sto.getStatementDebitAmount());
							// The list is changed inside the for-each loop, but the break just
							// below ends the loop before the next iteration, so no
							// ConcurrentModificationException is thrown.
							customerStatementLineItemObjectsArrayList.remove(positionCounter);
							// A balance forward item with no date is removed and not put back, so
							// it adds nothing to the total.
							if(sto.getStatementDate() !=  null){
							customerStatementLineItemObjectsArrayList.add(0, sto);
							}
							break;
							
						}
						positionCounter++;
					}
				Collections.sort(customerStatementLineItemObjectsArrayList);
				}
				for(StatementObject sto :customerStatementLineItemObjectsArrayList){
					
					balanceForward = balanceForward + (sto.getStatementDebitAmount() - sto.getStatementCreditAmount());
				
				}
				overallBalance = overallBalance + balanceForward;
			}
			
			// Two decimals with grouping separators, e.g. 1234.5 becomes "1,234.50"; the
			// separators follow the default locale.
			String balance = String.format("%,.2f", overallBalance);
			balanceLbl.setText("DEBTOR TOTAL: "+ EURO + " " + balance);
		}

		/**
		 * Returns the main contact id of the customer, or 0 if no row is found or the query fails.
		 */
		protected int selectContactId(int custId) {
			int idNeededForContact = 0;
			PyxisInvoicingConnection dbConn;
			dbConn = new PyxisInvoicingConnection(frmPyxisInvoicing);
			Connection con = dbConn.openDatabaseConnection();
			String sql = "SELECT * FROM Customers where id=?";
					
			try {
				p( "SELECTING MAIN CUSTOMER . . ." + custId );
				PreparedStatement preparedStmt = con.prepareStatement(sql);
				preparedStmt.setInt(1, custId);
				ResultSet rSetS = preparedStmt.executeQuery();
				while (rSetS.next()) {
					idNeededForContact = rSetS.getInt("MainContactId");
				
				}
			} catch (SQLException e) {
				showErrorMessage("Error filling the Employee table data: " + e.getMessage(), "Error PCI 4294");
				e.printStackTrace();
			} finally {
				dbConn.closeConnection();
			}
			return idNeededForContact;
			
		}

		/**
		 * @return the paymentCustomerLbl
		 */
		protected JLabel getPaymentCustomerLbl() {
			return paymentCustomerLbl;
		}

		/**
		 * @return the rdoCompleteStatement
		 */
		protected JRadioButton getRdoCompleteStatement() {
			return rdoCompleteStatement;
		}

		/**
		 * @return the rdoStatementFields
		 */
		protected JRadioButton getRdoStatementFields() {
			return rdoStatementFields;
		}

		/**
		 * @return the balanceLbl
		 */
		protected JLabel getBalanceLbl() {
			return balanceLbl;
		}
	}
