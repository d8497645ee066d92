package ie.Rennotec.Invoicing;

import com.toedter.calendar.JDateChooser;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class UserInterface implements PyxisInvoicingPaths, 
			TableModelListener {
	static ArrayList<Integer> jobNumbers = new ArrayList<Integer>();
	static TableColumn tableColumn;
	static Vector<String> customerTableColumnNames = new Vector<String>();
	static Vector<Vector<Object>> customerTableRowData = new Vector<Vector<Object>>(); 
	
	Vector<String>	debtorTableColumnNames = new Vector<String>();
	Vector<Vector<String>> debtorTableRowData = new Vector<Vector<String>>();
	protected static JFrame frmPyxisInvoicing;
	static HashMap <Integer, Integer> contactCustHM = new HashMap<Integer, Integer>();
	static ArrayList<Integer> mainContactIdsAL = new ArrayList<Integer>();
	static ArrayList<Integer> mainCustIdsAL = new ArrayList<Integer>();
	private static JTable customersTable;
	
	private JTable debtorTable;
	
	private JComboBox customerCountryCombo;
	private JComboBox countyCombo;
	private JLabel lblCounty;
	
	/**
	 * Only a double click selects a customer. An id of 0 means no customer was resolved, and
	 * nothing changes.
	 */
	protected void selectCustomerAfterDoubleClick(MouseEvent ev){
		if (ev.getClickCount() == 2) {
	        int cId = selectCustomerIDviaMouseClick();
	        if (cId != 0){
	        	selectCustomerAndContactForStatements(cId);
	        	addCustomerMainContactToGUI(getTheMainCustomer(), getTheContact());
	        }
		}
	}
	
	/**
	 * Each supported country refills the county list from its own array. US states use the label
	 * "State". Any other country hides both the combo and its label.
	 */
	protected void switchCountries(){
		if (customerCountryCombo.getSelectedItem().equals("Ireland")){
			lblCounty.setText("County");
			// The list is cleared before refilling, so entries from a previous country don't pile
			// up.
			countyCombo.removeAllItems();
			countyCombo.setVisible(true);
			lblCounty.setVisible(true);
			for (String s : COUNTIES_IN_IRELAND){
				countyCombo.addItem(s);
			}
			return;
		}
		else if (customerCountryCombo.getSelectedItem().equals("United Kingdom")){
			lblCounty.setText("County");
			countyCombo.removeAllItems();
			countyCombo.setVisible(true);
			lblCounty.setVisible(true);
			for (String s : COUNTIES_UK){
				countyCombo.addItem(s);
			}
			return;
		}
		else if (customerCountryCombo.getSelectedItem().equals("United States")){
			lblCounty.setText("State");
			countyCombo.removeAllItems();
			countyCombo.setVisible(true);
			lblCounty.setVisible(true);
			for (String s : US_STATES){
				countyCombo.addItem(s);
			}
			return;
		}
		else if (customerCountryCombo.getSelectedItem().equals("Northern Ireland")){
			lblCounty.setText("County");
			countyCombo.removeAllItems();
			countyCombo.setVisible(true);
			lblCounty.setVisible(true);
			for (String s : SIX_COUNTIES){
				countyCombo.addItem(s);
			}
			return;
		}
		//default: hide the county field
		countyCombo.setVisible(false);
		lblCounty.setVisible(false);
	}
	
	/**
	 * Creates any initial directories needed.
	 */
	private void createIinitialDirectories(){
		// Creates four folders under HOME_PATH/PyxisInvoicingDirectory. An exception stops the
		// folders after it, and the error is only printed.
		try {
			createDirectory(HOME_PATH + FILE_SEPARATOR + "PyxisInvoicingDirectory"
					+ FILE_SEPARATOR + "Delivery_Notes" + FILE_SEPARATOR);
			createDirectory(HOME_PATH + FILE_SEPARATOR + "PyxisInvoicingDirectory"
					+ FILE_SEPARATOR + "CreditNotes" + FILE_SEPARATOR);
			createDirectory(HOME_PATH + FILE_SEPARATOR + "PyxisInvoicingDirectory"
					+ FILE_SEPARATOR + "Invoices" + FILE_SEPARATOR);
			createDirectory(HOME_PATH + FILE_SEPARATOR + "PyxisInvoicingDirectory"
					+ FILE_SEPARATOR + "Statements" + FILE_SEPARATOR);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void setNextNumberForCreditNoteRemote(){
		PyxisInvoicingConnection dbConn = new PyxisInvoicingConnection(frmPyxisInvoicing);
		
		try{
			// The number is stored and the flag set only when the query succeeds. On SQLException
			// both stay as they were.
			int creditNoteNumber = dbConn.getNextCreditNoteNumber();
			setCurrentCreditNoteNumber(creditNoteNumber);
			setCreditNoteNumberSet(true);
		}catch(SQLException e){
			e.printStackTrace();
		}finally{
			dbConn.closeConnection();
		}
	}
	
	/**
	 * Returns the last entry whose customer id matches. Returns null when the list is null or has
	 * no match.
	 */
	protected CustomerContact selectCustomerFromArrayListOfCustomers(int custId){
		CustomerContact cust = null;
		if (custArrayList != null){
			for (CustomerContact c : custArrayList){
				if (c.getCustomerId() == custId)
					 cust = c;
			}
			return cust;
		}
		return cust;
	}
	
	private JTextField jobReferenceTxt;
	
	private static JSpinner qtySpin;
	private JTextArea itemDescriptionTxt;
	private JSpinner itemPriceSpin;

	private JDateChooser docDateChooser;
	
	/**
	 * Fills in today's date only when none is chosen, so a date the user picked is kept.
	 */
	protected void setInvoiceDate(){
		if (docDateChooser.getDate() == null){
			Calendar cal = Calendar.getInstance();
			Date now = cal.getTime();
			docDateChooser.setDate(now);
		}
	}
	
	/**
	 * whereXEquals is put into the SQL text as a column name. Only the value, flag and customer id
	 * are bound as parameters, so callers must pass a fixed column name.
	 */
	public void loadSingleCustomerAllNonInvoicedJobs(String whereXEquals, String  toSearchFor, int custId){
		p("Loading single Customer");
		//load the job table data for one customer.
		String tableName = "ordersQuotes";
		PyxisInvoicingConnection dbConn = new PyxisInvoicingConnection(frmPyxisInvoicing);
		Connection con = dbConn.openDatabaseConnection();
		// Both job vectors are cleared first, so each call replaces the previous customer's jobs.
		jobsTableColumnNames.clear();
		jobsTableRowData.clear();
		// Only rows with P = 'YES' for this customer are returned, ordered by Order_No. The six
		// selected columns match the six header names added below, in order.
		String sql = "SELECT Id, Quantity, Job_Details, Price, Order_No, Cust_No  FROM " 
				+ tableName  + " WHERE " + whereXEquals +
				"=?" + " AND P=? AND Cust_No=? Order by Order_No";
		try {
			PreparedStatement preparedStmt = con.prepareStatement(sql);
			preparedStmt.setString(1, toSearchFor);
			preparedStmt.setString(2, "YES");
			preparedStmt.setInt(3, custId);
			int count = 0;
			ResultSet rSetS = preparedStmt.executeQuery();
			ResultSetMetaData mDataS = rSetS.getMetaData();
			//Get the number of columns in the result set.
			int columns = mDataS.getColumnCount();	
			//count the columns.
			for (int i = 1; i < columns + 1; i++){
				count++;
			}
			
			jobsTableColumnNames.add("ID");
			jobsTableColumnNames.add("Quantity");
			jobsTableColumnNames.add("Description");
			jobsTableColumnNames.add("Price");
			jobsTableColumnNames.add("Job No.");
			jobsTableColumnNames.add("Cust No.");
			
			/* This is the data retrieved from the table. The model data vector is called 
			 * after the table has been initialized.
			 */
			while (rSetS.next()){
				Vector<Object> row = new Vector<Object>(columns);
				for (int i = 1; i < columns +1; i++){						
					//Pick up each of the different columns from the table	
						row.addElement(rSetS.getObject(i));
				}
				jobsTableRowData.addElement(row);
			}
			dbConn.closeConnection();
		} catch (SQLException e) {
			showErrorMessage("Error filling the table data: " + e.getMessage(), "Error PCI 4294");
			e.printStackTrace(); 
		}finally{
			dbConn.closeConnection();
		}
	}
	
	Vector<String> 	jobsTableColumnNames = new Vector<String>();
	Vector<Vector<Object>> jobsTableRowData = new Vector<Vector<Object>>();
	
	public void updateDebtorTable(){
		TableModel model6Model = debtorTable.getModel();
		(debtorTable).setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
		((DefaultTableModel)model6Model).setDataVector(debtorTableRowData, debtorTableColumnNames);
		// Widths and renderers are applied only when there are rows. The "Current" and "Overdue"
		// columns are found by name, so the headers must use those exact names.
		if (debtorTable.getRowCount() > 0){
			debtorTable.getColumnModel().getColumn(0).setPreferredWidth(35);
			debtorTable.getColumnModel().getColumn(1).setPreferredWidth(250);
			int f1 = getColNames(debtorTable, "Current");
			tableColumn = debtorTable.getColumnModel().getColumn(f1);
			tableColumn.setCellRenderer(new debtorTableCellRenderer());
			f1 = getColNames(debtorTable, "Overdue");
			tableColumn = debtorTable.getColumnModel().getColumn(f1);
			tableColumn.setCellRenderer(new debtorTableCellRenderer());
		}
	}
	/**
	 * Loads the selected customer's jobs that have INV = 'NO'. Nothing happens when no row is
	 * selected.
	 */
	private void loadCustomerUnInvoicedJobs(){
		if (customersTable.getSelectedRowCount() >0){
			int rowIndex = customersTable.getSelectedRow();
			String colName = "Cust No.";
			// The customer column is found by its header name, so this still works after columns
			// are reordered. The cell must hold an Integer for the cast below.
			int check = getColNames(customersTable,colName);
			p("the column index is " + check);
			int id  = (Integer) customersTable.getValueAt(rowIndex, check);
			loadSingleCustomerAllNonInvoicedJobs("INV", "NO", id);
		}
	}
	
	static ArrayList<CustomerContact> custArrayList = new ArrayList<CustomerContact>();
	static CustomerContact CustomerContact;
	
	/**
	 * Loads all customers.
	 **/
	public void loadAllCustomers(){
		showProgressDialog();
		
		PyxisInvoicingConnection dbConn = new PyxisInvoicingConnection(frmPyxisInvoicing);
		Connection con = dbConn.openDatabaseConnection();
		customerTableColumnNames.clear();
		customerTableRowData.clear();
	
		String sql = "SELECT Id, lastname, firstname, org, mobile, tel, email FROM customers" ;
		try {
			p("SELECTING CUSTOMERS . . .");
			PreparedStatement preparedStmt = con.prepareStatement(sql);
			
			int count = 0;
			ResultSet rSetS = preparedStmt.executeQuery();
			ResultSetMetaData mDataS = rSetS.getMetaData();
			//Get the number of columns in the result set.
			int columns = mDataS.getColumnCount();	
			//count the columns.
			for (int i = 1; i < columns + 1; i++){
				count++;
			}
			customerTableColumnNames.add("Cust No.");
			customerTableColumnNames.add("Last Name");
			customerTableColumnNames.add("First Name");
			customerTableColumnNames.add("Org.");
			customerTableColumnNames.add("Mobile");
			customerTableColumnNames.add("Telephone");
			customerTableColumnNames.add("Email");
			customerTableColumnNames.add("Print");
			
			/* This is the data retrieved from the table. The model data vector is called 
			 * after the table has been initialized.
			 */
			rSetS.first();
			CustomerContact c = new CustomerContact();

			c.setContactId(rSetS.getInt("Id"));
			c.setCustomerId(rSetS.getInt("CustomerId"));
			c.setFirstName(rSetS.getString("firstname"));
			c.setLastName(rSetS.getString("lastname"));
			c.setCompanyOrg(rSetS.getString("CompanyOrg"));
			c.setMobileNumber(rSetS.getString("mobile"));
			c.setLandLine(rSetS.getString("tel"));
			c.setEmailAddress(rSetS.getString("email"));
			p("adding " + c.getFirstName());
			custArrayList.add(c);
			
			while (rSetS.next()){
				c = new CustomerContact();
				Vector<Object> row = new Vector<Object>(columns);
				c.setContactId(rSetS.getInt("Id"));
				c.setCustomerId(rSetS.getInt("CustomerId"));
				c.setFirstName(rSetS.getString("firstname"));
				c.setLastName(rSetS.getString("lastname"));
				c.setCompanyOrg(rSetS.getString("CompanyOrg"));
				c.setMobileNumber(rSetS.getString("mobile"));
				c.setLandLine(rSetS.getString("tel"));
				c.setEmailAddress(rSetS.getString("email"));
				
				
				custArrayList.add(c);
				for (int i = 1; i < columns +1; i++){						
					//Pick up each of the different columns from the table	
						row.addElement(rSetS.getObject(i));
				}
			
				row.addElement(true);  //add default state for check box.
				customerTableRowData.addElement(row);
			}
				
			// count equals the number of result columns, so the table is refreshed whenever the
			// query returns any columns, even with no rows.
			if (count > 0){
				updateCustomersTable();
			}
			dbConn.closeConnection();
			try {
				// Keeps the progress dialog showing for 2 seconds after a successful load before
				// hiding it.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			hideProgressDialog();
		} catch (SQLException e) {
			showErrorMessage("Error filling the Employee table data: " + e.getMessage(), "Error PCI 4294");
			e.printStackTrace();
		}finally{
			dbConn.closeConnection();
		}
	}
	
	/**
	 * Expects the column names to include both "Print" and "Ct.", because both are looked up by
	 * name here.
	 */
	public static void updateCustomersTable(){
		TableModel model6Model = customersTable.getModel();
		(customersTable).setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
		((DefaultTableModel)model6Model).setDataVector(customerTableRowData, customerTableColumnNames);
		int f1 = getColNames(customersTable, "Print");
		tableColumn = customersTable.getColumnModel().getColumn(f1);
	
		// Setting the minimum, maximum and current width to 0 hides "Ct." while keeping its value
		// in the model.
		int ct = getColNames(customersTable, "Ct.");
		customersTable.getColumnModel().getColumn(ct).setPreferredWidth(0);
		customersTable.getColumnModel().getColumn(ct).setMinWidth(0);
		customersTable.getColumnModel().getColumn(ct).setMaxWidth(0);
		customersTable.getColumnModel().getColumn(ct).setWidth(0);
		
		// The "Print" column is edited as a Boolean checkbox. Every row starts at true.
		tableColumn.setCellEditor(customersTable.getDefaultEditor(Boolean.class));
		tableColumn.setCellRenderer(new TableColumnCheckBoxRenderer());
	}
	
	/**
	 * Only prints each customer's id and main contact id. Nothing is changed.
	 */
	protected void checkCustomersTable(){
		PyxisInvoicingConnection pConn = new PyxisInvoicingConnection();
		
		Connection con = pConn.openDatabaseConnection();
		
		String sql = "SELECT Id, MainContactId FROM customers";
		
		try {
			PreparedStatement preparedStmt = con.prepareStatement(sql);
			
			ResultSet rSetS = preparedStmt.executeQuery();
			
			while (rSetS.next()){
				Customer c = new Customer();
				c.setCustomerId(rSetS.getInt("Id"));
				c.setMainContactId(rSetS.getInt("MainContactId"));
				
				message.print("CUSTOMER ID " + c.getCustomerId() + " MAIN CONTACT ID " + 
						c.getMainContactId());
			}
			
			
		} catch (SQLException e) {
			showErrorMessage("Errorselecting customers from database: " + e.getMessage(),
				"Error CJUI 978");
			e.printStackTrace();
		}finally{
			pConn.closeConnection();
		}
		
	}
	
	/**
	 * Returns true when at least one customers row has this id, and false on no match or on SQL
	 * error. Because custID is an int, the concatenated SQL always holds a number.
	 */
	protected static boolean checkIfCustomerExists(int custID){
		boolean found = false;
		PyxisInvoicingConnection pConn = new PyxisInvoicingConnection();
		
		Connection con = pConn.openDatabaseConnection();
		String sql = "SELECT * FROM customers WHERE ID=" + custID;
		
		try {
			PreparedStatement preparedStmt = con.prepareStatement(sql);
			
			ResultSet rSetS = preparedStmt.executeQuery();
			
			while (rSetS.next()){
				Customer c = new Customer();
				c.setMainContactId(rSetS.getInt("MainContactId"));
				message.print("check if exists CUSTOMER ID " + c.getCustomerId() + " MAIN CONTACT ID " + 
						c.getMainContactId());
				found = true;
			}
		} catch (SQLException e) {
			showErrorMessage("Error selecting customer data from database: " + e.getMessage(),
				"Error CJUI 2906");
			e.printStackTrace();
		}finally{
			pConn.closeConnection();
		}
		return found;
	}
	
	
	protected static void deleteContactIfNoMainCustomerExists() throws SQLException{
		boolean reloadCustomers = false;
		int mainCustomerId  = 0;
		int contactId = 0;
		
		// Looks up each contact's customer id in customers, one query per map entry.
		Iterator itr = contactCustHM.entrySet().iterator();
		while (itr.hasNext()){
			Map.Entry pair = (Map.Entry) itr.next();
			p(pair.getKey() + " = " + pair.getValue());
			mainCustomerId = (Integer)pair.getValue();
			contactId = (Integer)pair.getKey();
			checkIfCustomerExists(mainCustomerId);
		}
		
		if (reloadCustomers){
			mainContactIdsAL.clear();
			loadAllCustomersIntoArrayList();
			showAllFromCustomerArrayList(custArrayList);
		}		
	}
	
	/**
	 * loads all customers into an ArrayList (custArrayList)
	 */
	protected static void loadAllCustomersIntoArrayList() {
		PyxisInvoicingConnection dbConn = new PyxisInvoicingConnection(frmPyxisInvoicing);
		Connection con = dbConn.openDatabaseConnection();
		String sql = "SELECT   ID, CustomerId, firstname, lastname, CompanyOrg, Mobile, Tel, Email " +
				"FROM CONTACTS ORDER BY LastName, firstName";
		try {
			PreparedStatement preparedStmt = con.prepareStatement(sql);
			
			int count = 0;
			ResultSet rSetS = preparedStmt.executeQuery();
			ResultSetMetaData mDataS = rSetS.getMetaData();
			//Get the number of columns in the result set.
			int columns = mDataS.getColumnCount();	
			//count the columns.
			for (int i = 1; i < columns + 1; i++){
				count++;
			}
			
			// Only custArrayList is cleared here. mainContactIdsAL and mainCustIdsAL keep growing
			// on each call. contactCustHM is keyed by contact id, so a repeated contact overwrites
			// its earlier entry.
			custArrayList.clear();
			/* This is the data retrieved from the table. The model data vector is called 
			 * after the table has been initialized.
			 */
			while (rSetS.next()){
				CustomerContact cContact = new CustomerContact();
				cContact.setContactId(rSetS.getInt("ID"));
					cContact.setCustomerId(rSetS.getInt("CustomerId"));
					cContact.setFirstName(rSetS.getString("firstname"));
					cContact.setLastName(rSetS.getString("lastname"));
					cContact.setCompanyOrg(rSetS.getString("CompanyOrg"));
					cContact.setMobileNumber(rSetS.getString("Mobile"));
					cContact.setLandLine(rSetS.getString("Tel"));
					cContact.setEmailAddress(rSetS.getString("Email"));
					
					p("adding " + cContact.getFirstName() + " con id " + cContact.getContactId() +
							" cust id " + cContact.getCustomerId());
					mainContactIdsAL.add(cContact.getContactId());
					mainCustIdsAL.add(cContact.getCustomerId());
					custArrayList.add(cContact);
					contactCustHM.put(cContact.getContactId(), cContact.getCustomerId());
			}
			deleteContactIfNoMainCustomerExists();
		} catch (SQLException e) {
			showErrorMessage("Errorselecting customers from database: " + e.getMessage(),
				"Error CJUI 978");
			e.printStackTrace();
		}finally{
			dbConn.closeConnection();
			// The progress dialog is hidden in finally, so it closes even when the query fails.
			hideProgressDialog();
		}
		
	}
	
	/**
	 * Rebuilds the shared customer table vectors from the given list and pushes them to the table.
	 * The column names and the row elements must stay in the same order.
	 */
	private static void showAllFromCustomerArrayList(ArrayList<CustomerContact> al){
		customerTableColumnNames.clear();
		customerTableRowData.clear();
		customerTableColumnNames.add("Cust No.");
		customerTableColumnNames.add("Last Name");
		customerTableColumnNames.add("First Name");
		customerTableColumnNames.add("Org.");
		customerTableColumnNames.add("Mobile");
		customerTableColumnNames.add("Telephone");
		customerTableColumnNames.add("Email");
		customerTableColumnNames.add("Print");
		customerTableColumnNames.add("Ct.");
		
		for (CustomerContact c : al){
			p("check " + c.getFirstName());
		}
		for(int i = 0; i < al.size(); i++){
			// Each row holds nine values, one per column name above. The capacity of 8 is only the
			// starting size; the Vector grows to fit.
			Vector<Object> row = new Vector<Object>(8);
			CustomerContact cust = new CustomerContact();
			cust = al.get(i);
			//add the row
			row.addElement(cust.getCustomerId());
			row.addElement(cust.getLastName());
			row.addElement(cust.getFirstName());
			row.addElement(cust.getCompanyOrg());
			row.addElement(cust.getMobileNumber());
			row.addElement(cust.getLandLine());
			row.addElement(cust.getEmailAddress());
			row.addElement(true);  //add default state for check box.
			// The contact id goes in the "Ct." column, which updateCustomersTable hides.
			row.addElement(cust.getContactId());
			customerTableRowData.add(row);
		}
		updateCustomersTable();
	}
	

	public void clearJobReferenceText(){
		jobReferenceTxt.setText("");
	}
	

	/**
	 * Fills the item fields from a job and appends its job number to the reference text. Each
	 * unique job/quote number is recorded once in jobNumbers.
	 */
	public void setSelectedCustomer(ShortJobObject job){	
		double singleCost = 0;
			// Below 40 items the job is entered as quantity times unit price. For example, price
			// 100 and quantity 4 give 25 per item. At 40 or more it becomes one line of quantity 1
			// at the full price, prefixed with "(N Lot)".
			if (job.getQuantity() < 40){//Fewer than 40 items:
				//calculate the price per item.
				singleCost = job.getPrice() / (job.getQuantity());
				itemPriceSpin.setValue(singleCost);
				itemDescriptionTxt.setText(job.getJobDetails());
				qtySpin.setValue(job.getQuantity());
			}
			else{
				//set the price for the whole job
				itemPriceSpin.setValue(job.getPrice());
				qtySpin.setValue(1);
				itemDescriptionTxt.setText("(" + job.getQuantity() + " Lot) " + job.getJobDetails());
			}
			// Numbers are appended with a leading space, so the reference text builds up across
			// jobs until clearJobReferenceText empties it.
			String jobRefTxt = jobReferenceTxt.getText();
			jobReferenceTxt.setText(jobRefTxt + " " + String.valueOf(job.getJobNumber()));
			// The contains check keeps jobNumbers free of duplicates when the same job is picked
			// more than once.
			if (isNumeric(String.valueOf(job.getUniqueJobQuoteNumber())) && 
					(!jobNumbers.contains(job.getUniqueJobQuoteNumber())) ){
				jobNumbers.add(job.getUniqueJobQuoteNumber());
				
			}
	}	
}
