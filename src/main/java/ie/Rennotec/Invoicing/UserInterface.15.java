package ie.Rennotec.Invoicing;

import com.toedter.calendar.JDateChooser;
import ie.Rennotec.Registration.User;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Vector;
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
import javax.swing.table.TableColumn;

/**
 * Window logic for customer and contact upkeep, debtor reports and invoice printing. Several
 * widgets and flags are static, so every instance shares them.
 */
public class UserInterface implements PyxisInvoicingPaths, TableModelListener {

	static boolean contactsComboDoNothing  = false;
	static boolean stopTheTrial = false;
	static User pyxisAppUser;
	boolean fullyLoaded = false;
	static  TableColumn tableColumn;
	ArrayList<StatementObject> customerStatementLineItemsAL = new ArrayList<StatementObject>();
	static CustomerContact CustomerContact;
	Vector<String> stmtColumnNames = new Vector<String>();
	Vector<Vector<Object>> stmtRowData = new Vector<Vector<Object>>();
	Vector<String> debtorTableColumnNames = new Vector<String>();
	Vector<Vector<String>> debtorTableRowData = new Vector<Vector<String>>();
	protected static JFrame frmPyxisInvoicing;
	static Thread loadCustomersThread;
	Thread createBalanceThread;
	ArrayList<CustomerContact> customerAl = new ArrayList<CustomerContact>();
	private JTextField customerNameTxt;
	private JTextField customerAddressTxt;
	private static JTable invoiceTable;
	private JDateChooser docDateChooser;
	private static JTable customersTable;
	private JDateChooser dateStartDateChooser;
	private JCheckBox fromCheckBox;
	private JDateChooser dateEndDateChooser;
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

	//	set up the thread to calculate account balances here 
	Runnable createOverallBalanceRunnable = new Runnable() {
		@Override
		public void run() {
			getTotalBalance();
		}
	};
	private JLabel trialLbl;
	private JButton insertLineItemBtn;
	private JRadioButton rdBtnItem;
	private JRadioButton rdBtnService;
	private JCheckBox chckWarn;
	private JComboBox customerCountryCombo;

	/**
	 * Builds the debtor table, one row per customer, with overdue and outstanding amounts.
	 */
	private void createDebtorReport(String range){



		// Headers are cleared and rebuilt on every call, so repeated reports never duplicate
		// columns. The early returns below leave the headers with no rows.
		debtorTableColumnNames.clear();
		debtorTableRowData.clear();

		debtorTableColumnNames.add("ID");
		debtorTableColumnNames.add("Customer");
		debtorTableColumnNames.add("Overdue");
		debtorTableColumnNames.add("Current");


		if(dateEndDateChooser.getDate() == null){
			showWarningMessage("No End Date chosen","No Start Date");
			return;
		}

		createCustomerObjectsArray();

		Set<Integer> uniqueCustIdSet = new LinkedHashSet<>();
		customerStatementLineItemsAL.clear();


		Calendar cal = Calendar.getInstance();
		// The cutoff passed to the balance queries is always the current date plus one day, e.g.
		// run on the 10th it is the 11th.
		cal.add(Calendar.DATE, + + 1); // add one day to the date
		Date endDateNow  = cal.getTime();
		java.sql.Date endDate = new java.sql.Date(endDateNow.getTime());

		BalancingClass statementBals = new BalancingClass(frmPyxisInvoicing);

		ArrayList<Integer> selectedRows = new ArrayList<Integer>();
		int rowIndex =0;
		int check = getColNames(customersTable,"Print");

		for(int i=0 ; i<customersTable.getRowCount() ; i++){
			rowIndex = i;
			// The Print column must hold a Boolean in every row, since a null would fail on
			// unboxing.
			boolean value = (boolean) customersTable.getValueAt(rowIndex, check);
			// Any range containing "SELECTED" collects only checked rows. Any other value collects
			// every row.
			if(range.contains("SELECTED")){
				if(value == true){ //if item is selected checkbox
					selectedRows.add(i);
				}
			}

			else{
				selectedRows.add(i);
			}
		}

		// Highest row index first, so removing an entry from customerAl below never shifts the
		// indices still to be removed. This relies on customerAl holding customers in the same
		// order as the table rows.
		Collections.reverse(selectedRows);


		//		 remove the collected rows from the customer list, highest index first
		if(range.contains("SELECTED")){
			for(int i : selectedRows){
				CustomerContact cust = new CustomerContact();
				cust = customerAl.get(i);
				// i is a primitive int, so this calls remove(int index), not remove(Object).
				// Making it an Integer would silently switch overloads.
				customerAl.remove(i);
				i++;
			}
		}
		ArrayList<Integer> mainCustIds = new ArrayList<Integer>();

		p("");

		//		 to see what the array list now contains 

		for(CustomerContact c : customerAl){
			p("Selected customers are :"+c.getFirstName() + " " + c.getLastName());
		}

		p("");
		for(CustomerContact c : customerAl){
			// Several contacts can share a customer id. Only the first one met adds a row, so the
			// report has one line per customer.
			if(mainCustIds.contains(c.getCustomerId()) ){
				continue;
			}

			else{

				mainCustIds.add(c.getCustomerId());
				uniqueCustIdSet.add(c.getCustomerId());


				if(fromCheckBox.isSelected()){

					if(dateStartDateChooser.getDate() == null){
						showWarningMessage("No Start Date chosen","No Start Date");
						// Returning here skips the table update at the end, so rows already built
						// for earlier customers are not shown.
						return;
					}
					Date startDate = new java.sql.Date(dateStartDateChooser.getDate().getTime());
					customerStatementLineItemsAL = statementBals.selectBalancesInOrder(startDate, endDate, c.getCustomerId());
				}
				else{
					customerStatementLineItemsAL = statementBals.selectBalancesInOrder(endDate,c.getCustomerId());
				}

				Collections.sort(customerStatementLineItemsAL);

				//				move the balance forward entry to the top of the list
				int positionCounter =0;
				for(StatementObject sto : customerStatementLineItemsAL){
					if(sto.getStatementItemDescription().contains("Forward")){
						customerStatementLineItemsAL.remove(positionCounter);
						customerStatementLineItemsAL.add(0, sto);
						// The list was just changed inside its own for-each, so the loop must stop
						// here. Going on would throw ConcurrentModificationException.
						break;
					}
					positionCounter++;
				}

				double overallBalance = 0.0;
				double balanceForward = 0.0;
				double monthCredits = 0.0;

				String overdueAmount = "00.00";
				String outstandingBalance = "00.00";

				String bf = "Balance Forward";

				for(StatementObject sto : customerStatementLineItemsAL){

					if(sto.getStatementItemDescription().contains(bf)){
						balanceForward = sto.getStatementDebitAmount();
					}

					monthCredits = monthCredits + sto.getStatementCreditAmount();
					overallBalance = (overallBalance + sto.getStatementDebitAmount() - sto.getStatementCreditAmount());		

				}

				// Outstanding is every debit minus every credit, balance forward included.
				// Example: forward 500.00, invoices 100.00 and credits 200.00 give 400.00.
				outstandingBalance = StaticBigDecimal.getBigDecimalStringFromDouble(overallBalance);


				// Overdue is the balance forward less all credits, shown only when positive. With
				// the figures above it is 300.00; with credits of 600.00 it stays "00.00".
				if(balanceForward - monthCredits >0){
					BigDecimal bd = StaticBigDecimal.getBigDecimalString(balanceForward - monthCredits);
					overdueAmount = StaticBigDecimal.getBigDecimalString(bd);
				}

				Vector<String> row = new Vector<String>(4);
				row.addElement(c.getCustomerId() +"");
				row.addElement(c.getFirstName() + " " + c.getLastName());
				row.addElement(overdueAmount);
				row.addElement(outstandingBalance);
				debtorTableRowData.addElement(row);

				p("*********************");
				p("");				
				p(row +"");

			}
		}

		updateDebtorTable();
		updateOverallBalance();

	}

	protected JLabel getTrialLbl() {
		return trialLbl;
	}

	private void updateOverallBalance(){

		// Each call starts a fresh thread for getTotalBalance. Earlier threads are not waited for,
		// so several can run at once.
		createBalanceThread = new Thread(createOverallBalanceRunnable);
		createBalanceThread.start();

	}

	protected JButton getInsertLineItemBtn() {
		return insertLineItemBtn;
	}


	/**
	 * Returns null when the selected row's contact is not among the main customer's contacts. A
	 * row must be selected, or getSelectedRow gives -1 and getValueAt fails.
	 */
	protected CustomerContact getTheContactIdFromTheCustomersTable(){

		CustomerContact cc = null;
		int rowIndex = customersTable.getSelectedRow();
		int columnIndex = getColNames(customersTable, "Ct.");
		String contacttStringId = String.valueOf(customersTable.getValueAt(rowIndex, columnIndex));

		// The "Ct." column must hold the contact id as digits, or parseInt throws
		// NumberFormatException.
		int contactId = Integer.parseInt(contacttStringId); // the contact in the selected table row
		for(int i=0 ; i<getTheMainCustomer().getCustomerContacts().size() ; i++){
			if(getTheMainCustomer().getCustomerContacts().get(i).getContactId() == contactId){
				cc = getTheMainCustomer().getCustomerContacts().get(i);
				break;
			}
		}
		return cc;
	}

	protected void doDeleteCustomerWork(){

		if ( customersTable.getRowCount() != 0){
			if (customersTable.getSelectedRowCount() <1 ){
				return; // no row selected
			}

			if (getTheMainCustomer()  == null){
				showMessage("Please select a customer first  . . ", " No Customer Selected");
				return;
			}

			int mainCustomerId = getTheMainCustomer().getCustomerId();

			// Each question looks up the selected contact again, so it must be found among the
			// main customer's contacts.
			String questionNoMain = String.format("Are you sure you wish to delete %s %s? %sThis cannot be undone. "
					,getTheContactIdFromTheCustomersTable().getFirstName(),
					getTheContactIdFromTheCustomersTable().getLastName(),NEWLINE);

			String question = String.format("Are you sure you wish to delete %s %s? %sAll related documents will also be deleted. %sThis cannot be undone. "
					,getTheContactIdFromTheCustomersTable().getFirstName(),
					getTheContactIdFromTheCustomersTable().getLastName(),NEWLINE,NEWLINE);

			String questionReAssign = String.format("Are you sure you wish to delete %s %s? %sThis is the main contact for a customer with multiple contacts. %sThe next contact will be promoted to main contact. %sThis cannot be undone. "
					,getTheContactIdFromTheCustomersTable().getFirstName(),
					getTheContactIdFromTheCustomersTable().getLastName(),NEWLINE,NEWLINE,NEWLINE);

			String questionExtra = "Are you certain you wish to continue?";
			String title = "Confirm Deletion";

			int f1 = 0;

			f1 = getColNames(customersTable,"Ct,");

			tableColumn = customersTable.getColumnModel().getColumn(f1);


			int rowIndex = customersTable.getSelectedRow();
			int columnIndex = getColNames(customersTable, "Ct.");
			String contacttStringId = String.valueOf(customersTable.getValueAt(rowIndex, columnIndex));
			int contactId = Integer.parseInt(contacttStringId); // the contact in the selected table row
			int mainCustomerContact = getTheMainCustomer().getMainContactId();

			if (contactId == mainCustomerContact){
				// is main contact
				//			check how many contacts
				int totalContacts = getTheMainCustomer().getCustomerContacts().size();

				if(totalContacts == 1){
					// only one contact . . i.e. delete customer and contact

					if (areYouSure(question,title)){
						if (areYouSure(questionExtra,title)){

							PyxisInvoicingConnection pConn = new PyxisInvoicingConnection();

							pConn.deleteFromRowNameIdValueFromTableName("ID", contactId, "CONTACTS");
							pConn.deleteFromRowNameIdValueFromTableName("ID", mainCustomerId, "CUSTOMERS");


							ArrayList<Integer> invoicesArray  = new ArrayList<Integer>();
							clearCustFields();
							///////// delete all invoices

							invoicesArray = pConn.selectCustomerDocuments("InvoiceId", "INVOICES", "CustId", mainCustomerId);

							// Line items are found through document ids read from INVOICES, so
							// they must go before the INVOICES rows are deleted below. The same
							// order holds for credit note line items and CREDITNOTES.
							for(int i : invoicesArray){
								pConn.deleteFromRowNameIdValueFromTableName("InvoiceId", i, "LINEITEMS");
							}

							////// delete all credit notes

							invoicesArray  = pConn.selectCustomerDocuments("CreditNoteId", "CREDITNOTES", "CustomerNo", mainCustomerId);

							for(int i : invoicesArray){
								pConn.deleteFromRowNameIdValueFromTableName("CreditNoteId", i, "CREDITNOTELINEITEMS");
							}

							pConn.deleteFromRowNameIdValueFromTableName("CustId", mainCustomerId, "INVOICES");
							pConn.deleteFromRowNameIdValueFromTableName("CustomerNo", mainCustomerId, "CREDITNOTES");
							pConn.deleteFromRowNameIdValueFromTableName("CustomerNo", mainCustomerId, "PAYMENTS");
							pConn.deleteFromRowNameIdValueFromTableName("CustomerNo", mainCustomerId, "BALANCES");

							// The customer list reloads on a separate thread and may still be
							// loading while the fields below are cleared.
							loadCustomersThread = new Thread(loadCustRunnable);
							loadCustomersThread.start();

						}
					}
				}

				else{

					if (areYouSure(questionReAssign,title)){

						// loop through the array list of contacts of the main customer contact
						for(CustomerContact cc : getTheMainCustomer().getCustomerContacts()){
							if(cc.getContactId() != contactId ){
								
								// The first other contact becomes the new main contact. It is read
								// back below, after the old contact row is gone, and CUSTOMERS is
								// pointed at it.
								setTheContact(cc);
								break;
							}
						}

						
							PyxisInvoicingConnection pConn = new PyxisInvoicingConnection();

							pConn.deleteFromRowNameIdValueFromTableName("ID", contactId, "CONTACTS");
							int newMainContactId = getTheContact().getContactId();

							pConn.updateCustomerMainContactId(newMainContactId, mainCustomerId);

							loadCustomersThread = new Thread(loadCustRunnable);
							loadCustomersThread.start();
						
					}		
				}
			}	
			else {

				if (areYouSure(questionNoMain,title)){
						PyxisInvoicingConnection pConn = new PyxisInvoicingConnection();

						pConn.deleteFromRowNameIdValueFromTableName("ID", contactId, "CONTACTS");

						loadCustomersThread = new Thread(loadCustRunnable);
						loadCustomersThread.start();
				}
			}
		}

		// This runs on every path, even after a cancelled confirmation or an empty table. The
		// screen always returns to the first tab with empty statement and invoice data.
		updateOverallBalance();
		stmtColumnNames.clear();
		stmtRowData.clear();
		stmtColumnNames.add("Date");
		stmtColumnNames.add("Details");
		stmtColumnNames.add("Debit");
		stmtColumnNames.add("Credit");
		stmtColumnNames.add("Balance");

		updateStatementTable();

		clearCustFields();

		clearCurrentInvoice();
		clearInvoiceTotals();

		mainTabbedPane.setSelectedIndex(0);
		customerNameTxt.setText("");
		customerAddressTxt.setText("");
		paymentCustomerLbl.setText("");
		docDateChooser.setDate(null);
		frmPyxisInvoicing.setTitle("Pyxis Invoicing");
	}

	protected void addContactToUI(){

		int rowIndex = customersTable.getSelectedRow();
		int columnIndex = getColNames(customersTable, "Ct.");
		String contacttStringId = String.valueOf(customersTable.getValueAt(rowIndex, columnIndex));

		int contactId = Integer.parseInt(contacttStringId); // the contact in the selected table row

		CustomerContact cc = null;

		for(int i=0 ; i<getTheMainCustomer().getCustomerContacts().size() ; i++){
			if(getTheMainCustomer().getCustomerContacts().get(i).getContactId() == contactId){
				cc = getTheMainCustomer().getCustomerContacts().get(i);
				break;
			}
		}

		// The flag is held true only while the selection is set from code and is reset right
		// after.
		contactsComboDoNothing = true;
		for(int i= 0 ; i<contactsCombo.getItemCount(); i++){
			// Each item must start with the numeric contact id and a space, the format built in
			// updateContactsCombo. Otherwise valueOf throws.
			String[] contactComobTextAsArray = contactsCombo.getItemAt(i).toString().split(" ");
			String contactNumber = contactComobTextAsArray[0];
			int cNumber = Integer.valueOf(contactNumber);

			if(cNumber == contactId ){
				message.print("setting the contacts combo index to "+ i);
				contactsCombo.setSelectedIndex(i);					}
		}
		contactsComboDoNothing=false;

		// cc stays null when the contact id is not among the main customer's contacts, and these
		// calls would then fail.
		firstNameTxt.setText(cc.getFirstName());
		lastNameTxt.setText(cc.getLastName());
		companyTxt.setText(cc.getCompanyOrg());
		address1Txt.setText(cc.getAddress1());
		townCityTxt.setText(cc.getTownCity());

		String country = cc.getCountry();
		// A contact saved without a country is shown as Ireland.
		if (country==null ){
			country = "Ireland";
		}

		customerCountryCombo.setSelectedItem(country);

		countyCombo.setSelectedItem(cc.getCounty());

		emailTxt.setText(cc.getEmailAddress());
		mobileTxt.setText(cc.getMobileNumber());
		telephoneTxt.setText(cc.getLandLine());
		chckbxReceiveNewsletter.setSelected(cc.isReceiveNewsletter());
		custTypeSpin.setValue(cc.getSortType());

	}


	private void clearCustFields(){

		firstNameTxt.setText("");
		lastNameTxt.setText("");
		companyTxt.setText("");
		address1Txt.setText("");
		townCityTxt.setText("");
		// setSelectedIndex(0) throws IllegalArgumentException on an empty combo, so countyCombo,
		// customerCountryCombo and invoiceToCombo must be filled before this runs.
		countyCombo.setSelectedIndex(0);
		customerCountryCombo.setSelectedIndex(0);
		postCodeTxt.setText("");
		emailTxt.setText("");
		mobileTxt.setText("");
		telephoneTxt.setText("");
		chckbxReceiveNewsletter.setSelected(true);
		custTypeSpin.setValue(0);
		invoiceToCombo.setSelectedIndex(0);
		creditLimitSpin.setValue(0);
		custMainIdLbl.setText("00");
		mainTabbedPane.setSelectedIndex(1);
		btnSaveCustomer.setText("SAVE");
		btnAddNewContact.setEnabled(false);
		contactsCombo.removeAllItems();
		firstNameTxt.requestFocus();
		btnSaveCustomer.setSelected(true);
	}

	private void doInvoiceTypeWork(){

		if (stopTheTrial == false){
			if(!pyxisAppUser.isPaidUser()){
				int daysLeft = pyxisAppUser.getDaysLeft();
				// The reminder appears only for unpaid users with fewer than 15 days left.
				if(daysLeft < 15){
					showMessage(String.format("Thank you for trying PyxisInvoicing. You have %s days left in %syour trial. Please contact www.vendor.example to purchase a licence.",daysLeft,NEWLINE),"Trial Information");
				}
			}

			if(fullyLoaded == true){

				// An empty invoice table returns from the whole method, skipping the balance
				// refresh and the second block below.
				if(invoiceTable.getRowCount() == 0){
					showWarningMessage("No invoice data has been entered . .","Invoice Creation Error");
					return;
				}
				// The status updates share this try with printing, so a failed print leaves the
				// invoice and job unmarked.
				try {
					if(!isCreditNote()){
						if(rdBtnItem.isSelected()){
							printCurrentInvoice();
						}
						else if(rdBtnService.isSelected()){
							printCurrentServiceInvoice();

						}
						updateInvoiceAtEmailOrPrint(true);
						updateJobAsInvoiced();
					}
					else{
						printCurrentCreditNote();
						updateInvoiceAtEmailOrPrint(true);
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				} catch (SQLException e) {
					e.printStackTrace();
				}

			}
			updateOverallBalance();

		}

		else{

			showMessage("Your trial has expired. Please contact Lumen Software to purchase a licence.", "Trial Expired");
		}

		// This block repeats the print step with a 20-day reminder threshold. It runs only if the
		// first block did not return.
		if (stopTheTrial == false){
			if(!pyxisAppUser.isPaidUser()){
				int daysLeft = pyxisAppUser.getDaysLeft();
				if(daysLeft < 20){
					showMessage(String.format("Thank you for trying PyxisInvoicing. You have %s days left in %syour trial. Please contact www.vendor.example to purchase a licence.",daysLeft,NEWLINE),"Trial Information");
				}
			}

			if(fullyLoaded == true){

				if(invoiceTable.getRowCount() == 0){
					showWarningMessage("No invoice data has been entered . .","Invoice Creation Error");
					return;
				}
				try {
					if(!isCreditNote()){
						if(rdBtnItem.isSelected()){
							printCurrentInvoice();
						}
						else if(rdBtnService.isSelected()){
							printCurrentServiceInvoice();

						}
						updateInvoiceAtEmailOrPrint(true);
						updateJobAsInvoiced();
					}
					else{
						printCurrentCreditNote();
						updateInvoiceAtEmailOrPrint(true);
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				} catch (SQLException e) {
					e.printStackTrace();
				}

			}
			updateOverallBalance();

		}

		else{

			showMessage("Your trial has expired. Please contact Lumen Software to purchase a licence", "Trial Over");
		}

	}


	protected JRadioButton getRdbtnNewRadioButton_1() {
		return rdBtnItem;
	}

	public JRadioButton getRdbtnNewRadioButton() {
		return rdBtnService;
	}

	public JCheckBox getChckWarn() {
		return chckWarn;
	}

	private void updateContactsCombo(){
		ArrayList<CustomerContact> tempCCAL = new ArrayList<>();
		message.print();
		message.print("UPDATING THE CONTACTS COMBO NOW. ");
		contactsCombo.setEnabled(true);
		contactsCombo.removeAllItems();

		while(contactsCombo.getItemCount() > 0 ){
			contactsCombo.removeItemAt(0);
		}

		loadAllCustomerContacts(getTheContact());


		if(getTheMainCustomer().getCustomerContacts().size() > 1 ){

			for(CustomerContact ctcs : getTheMainCustomer().getCustomerContacts()){

				if(!tempCCAL.contains(ctcs.getContactId()+ " " + ctcs.getFirstName() + " " + ctcs.getLastName()  )){
					tempCCAL.add(ctcs);
					message.print("adding xxxxx to the combo box now " + ctcs.getFirstName());
					// Item text is "id first last". addContactToUI parses the leading id and
					// setTheMainContactToDisplayInTheCombo matches the whole string, so all three
					// must stay in step.
					contactsCombo.addItem(ctcs.getContactId() +" " + ctcs.getFirstName() + " " + ctcs.getLastName() );
				}
			}
		}
		else{
			// With a single contact the combo is disabled and left empty.
			contactsCombo.setEnabled(false);
		}

		message.print();
		message.print("contacts combo item count" + contactsCombo.getItemCount());

		setTheMainContactToDisplayInTheCombo();

	}


	private void setTheMainContactToDisplayInTheCombo(){
		// On a non-editable combo, text that matches no item leaves the selection unchanged, e.g.
		// when the combo was left empty for a single contact.
		contactsCombo.setSelectedItem(getTheContact().getContactId() + " " + getTheContact().getFirstName() + " " + getTheContact().getLastName() );


	}

}
