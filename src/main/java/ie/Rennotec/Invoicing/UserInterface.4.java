package ie.Rennotec.Invoicing;

import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.TableModelListener;

/**
 * Main invoicing window. Most of the document state below is static, so every instance and every
 * static caller shares one current invoice, credit note flag and line-item list.
 */
public class UserInterface implements PyxisInvoicingPaths, TableModelListener {

	boolean newDocument = true;
	private static boolean currentCreditNoteOpen = false;
	private static boolean creditNote = false;
	static CustomerContact CustomerContact;
	/**
	 * Keyed by VAT rate as a Double, so rates must be boxed the same way on lookup.
	 */
	static HashMap<Double, BigDecimal> invoiceVatBreakdown = new HashMap<Double, BigDecimal>();
	
	/**
	 * Resets the whole document to a blank invoice. The lists are emptied before
	 * updateLineItemsTable so that the table redraws empty.
	 */
	public void clearCurrentInvoice(){
		newDocument = true;
		docTypeNumberLbl.setText("");
		setInvoiceNumberSet(false);
		setCurrentInvoiceOpen(false);
		subTotalTxt.setText("");
		docTotalTxt.setText("");
		totalVatTxt.setText("");
		invoiceAmountsPerVatRateHashMap.clear();
		lineItemObjectsArray.clear();
		lineItemsColumnNames.clear();
		lineItemsRowData.clear();
		invoiceVatBreakdown.clear();
		updateLineItemsTable();
		jobReferenceTxt.setText("");
		custOrderNumberTxt.setText("");
		jobNumbers.clear();
		itemDiscountPercentSpin.setValue(0d);
		itemPriceSpin.setValue(0d);
		itemProductCodeCombo.setSelectedItem("Code");
		qtySpin.setValue(1);
		// The label is cleared above and then set to "Invoice" here, so it always ends showing
		// "Invoice".
		docTypeNumberLbl.setText("Invoice");
		setCreditNote(false);
	}
	
	private CustomerContact selectedCustomer;
	
	public void setSelectedCustomerForViewTransactions(CustomerContact selectedCustomer){
		clearCurrentInvoice();
		this.selectedCustomer = selectedCustomer;
	}
	
	/**
	 * Clears the current document before switching customer, so no earlier line items carry over.
	 */
	public void setSelectedCustomer(CustomerContact selectedCustomer){
		clearCurrentInvoice();
		customerNameTxt.setText(getTheContact().getFirstName()+" "+ getTheContact().getLastName());
		String addr = selectedCustomer.getCompanyOrg()+", " +selectedCustomer.getAddress1()+", "+selectedCustomer.getTownCity()+", "+selectedCustomer.getCounty();
		// Long addresses are cut to 34 characters plus "...". A 40-character address therefore
		// shows as 37 characters.
		if(addr.length() > 35){
			addr = addr.substring(0, 34) + "...";
		}
		customerAddressTxt.setText(addr); 
		this.selectedCustomer = selectedCustomer;
	}

	VatRatesUI vatRateWindow;
	
	/**
	 * Unlike the single-argument overload, this one does not clear the current document, so
	 * several jobs can be added to one invoice.
	 */
	public void setSelectedCustomer(CustomerContact selectedCustomer, ShortJobObject job){
	
		customerNameTxt.setText(selectedCustomer.getFirstName()+" "+ selectedCustomer.getLastName());
		String addr = selectedCustomer.getCompanyOrg()+", " +selectedCustomer.getAddress1()+", "+selectedCustomer.getTownCity()+", "+ selectedCustomer.getCounty();
		if(addr.length() > 35){
			addr = addr.substring(0, 34) + "...";
		}
		customerAddressTxt.setText(addr); 
		this.selectedCustomer = selectedCustomer;
		double singleCost = 0d;
		// Small quantities are priced per unit, larger ones as a single lot
		if(job.getQuantity() < 40){
			singleCost = job.getPrice() / job.getQuantity();
			itemPriceSpin.setValue(singleCost);
			itemDescriptionTxt.setText(job.getJobDetails());
			p("");
			p("SET ITEM DESCRIPTION ");
			p("");
			qtySpin.setValue(job.getQuantity());
		} else {
			itemPriceSpin.setValue(job.getPrice());
			qtySpin.setValue(1);
			itemDescriptionTxt.setText("("+job.getQuantity()+" Lot) "+job.getJobDetails());
		}
		
		String jobRefTxt = jobReferenceTxt.getText();
		// Job numbers build up in the reference field, each preceded by a space.
		jobReferenceTxt.setText(jobRefTxt+" "+String.valueOf(job.getJobNumber()));
		// Each quote number is kept once, and only when its text is numeric.
		if (isNumeric(String.valueOf(job.getUniqueJobQuoteNumber())) && !jobNumbers.contains(job.getUniqueJobQuoteNumber())) {
			jobNumbers.add(job.getUniqueJobQuoteNumber());
		}
	}
	
	/**
	 * The given id is mapped through selectContactId before the query runs. If no row matches, or
	 * the query fails, an empty CustomerContact is returned rather than null. If several rows
	 * match, the last one wins.
	 */
	protected CustomerContact selectSingleCustomer(int customerId) {

		int id = selectContactId(customerId);
		CustomerContact selectedCustomer = new CustomerContact();
		String tableName = "CONTACTS";
		PyxisInvoicingConnection dbConn = new PyxisInvoicingConnection(frmPyxisInvoicing);
		Connection con = dbConn.openDatabaseConnection();
		String select = "SELECT firstname, lastname, Companyorg, address1, townCity, county, country FROM ";
		String sql = select + tableName+" WHERE id=?";
		try {
			p("SELECTING Customer contact. . .");
			PreparedStatement preparedStmt = con.prepareStatement(sql);
			preparedStmt.setInt(1, id);
			int count = 0;
	
			ResultSet rSetS = preparedStmt.executeQuery();
			ResultSetMetaData mDataS = rSetS.getMetaData();
			int columns = mDataS.getColumnCount();
			for (int i = 1; i < columns + 1; i++) {
				count++;
			}
			while (rSetS.next()) {
				selectedCustomer.setFirstName(rSetS.getString("firstname"));
				selectedCustomer.setLastName(rSetS.getString("lastname"));
				selectedCustomer.setCompanyOrg(rSetS.getString("CompanyOrg"));
				selectedCustomer.setAddress1(rSetS.getString("Address1"));
				selectedCustomer.setTownCity(rSetS.getString("TownCity"));
				selectedCustomer.setCountry(rSetS.getString("Country"));
				selectedCustomer.setCounty(rSetS.getString("County"));
				selectedCustomer.setCustomerId(customerId);
			}
			return selectedCustomer;
		} catch (SQLException e) {
			showErrorMessage("Error filling the Employee table data: "+e.getMessage(), "Error PCI 318");
			e.printStackTrace();
		} finally {
			// The connection is closed on every path, including the early return inside try.
			dbConn.closeConnection();
		}
		return selectedCustomer;
	}
	
	/**
	 * The returned File is the same whether or not mkdirs succeeded. Callers must check exists()
	 * themselves if creation matters.
	 */
	protected static File createDirectory(String directory){
		File dir = new File(directory);
		if(dir.exists()){
			return dir;
		} else {
			if (dir.mkdirs()){
				return dir;
			}
		}
		return dir;
	}

	protected static File createDirectory (){
		File dir = new File(HOME_PATH+FILE_SEPARATOR+"PyxisInvoicingDirectory");
		if(dir.exists()){
			return dir;
		} else {
			if (dir.mkdirs()){
				return dir;
			}
		}
		return dir;
	}
	
	/**
	 * The folders below all sit under HOME_PATH/PyxisInvoicingDirectory, and mkdirs also creates
	 * that parent when it is missing.
	 */
	protected static File createStationaryDirectory (){
		File dir = new File(HOME_PATH+FILE_SEPARATOR+"PyxisInvoicingDirectory"+FILE_SEPARATOR+"Stationary");	
		if(dir.exists()){
			return dir;
		} else {
			if (dir.mkdirs()){
				return dir;
			}
		}
		return dir;
	}
	
	protected static File createInvoicesDirectory	(){
		File dir = new File(HOME_PATH+FILE_SEPARATOR+"PyxisInvoicingDirectory"+FILE_SEPARATOR+"Invoices");	
		if(dir.exists()){
			return dir;
		} else {
			if (dir.mkdirs()){
				return dir;
			}
		}
		return dir;
	}
	protected static File createStatementsDirectory(){
		File dir = new File(HOME_PATH+FILE_SEPARATOR+"PyxisInvoicingDirectory"+FILE_SEPARATOR+"Statements");	
		if(dir.exists()){
			return dir;
		} else {
			if (dir.mkdirs()){
				return dir;
			}
		}
		return dir;
	}
	
	protected static File createCreditNotesDirectory (){
		File dir = new File(HOME_PATH+FILE_SEPARATOR+"PyxisInvoicingDirectory"+FILE_SEPARATOR+"CreditNotes");	
		if(dir.exists()){
			return dir;
		} else {
			if (dir.mkdirs()){
				return dir;
			}
		}
		return dir;
	}

	PaymentEntryUI paymentView;
	
	CustomerView cv;

	protected void openPaymentsCustomerViews(){
		// A null reference fails instanceof Object, so each view is created once and only shown on
		// later calls.
		if (paymentView instanceof Object) {
			PaymentEntryUI.frame.setVisible(true);
		} else {
			paymentView = new PaymentEntryUI();
			PaymentEntryUI.frame.setVisible(true);
		}
		if (cv instanceof Object) {
			CustomerView.frame.setVisible(true);
		} else {
			cv = new CustomerView();
			cv.loadAllCustomers();	
		}
	}
	
	public static void storeWindowLocations(JFrame f) throws Exception { 
        File file = new File(WINDOW_LOCATION_FILE_AND_PATH);  
        Properties p = new Properties();  
        // The frame is set back to normal first, so the saved bounds are the restored window size
        // and not the maximized one.
        f.setExtendedState(JFrame.NORMAL);
        Rectangle r = f.getBounds();
        int x = (int) r.getX();
        int y = (int) r.getY();
        int w = (int) r.getWidth();
        int h = (int) r.getHeight();
	    // The keys x, y, w and h must match the ones restoreWindowLocations reads.
	    p.setProperty("x", ""+x);  
	    p.setProperty("y", ""+y);  
	    p.setProperty("w", ""+w);  
	    p.setProperty("h", ""+h);  
        BufferedWriter br = new BufferedWriter(new FileWriter(file));  
        p.store(br, "Properties of the user frame");  
    } 

	public static void restoreWindowLocations(JFrame f) throws IOException { 
		// The frame becomes the static parent for every message dialog. This happens before the
		// file check, so it holds even on a first run with no saved file.
		frmPyxisInvoicing  = f;
        File file = new File(WINDOW_LOCATION_FILE_AND_PATH);  
        if(!file.exists()){
        	p("The window location file does not exist.");
        	return;
        } else {
        	p("The window location file does exist - reading it now.");
        }
        Properties p = new Properties();  
        BufferedReader br = new BufferedReader(new FileReader(file));  
        p.load(br);
        
        // A missing key passes null to parseInt, which throws NumberFormatException.
        int x = Integer.parseInt(p.getProperty("x"));
        int y = Integer.parseInt(p.getProperty("y"));
        int w = Integer.parseInt(p.getProperty("w"));
        int h = Integer.parseInt(p.getProperty("h"));
		Rectangle r = new Rectangle(x, y, w, h);
        f.setBounds(new Rectangle(x, y, w, h));

	}
    
	public void showMessage(String message, String title){
		JOptionPane.showMessageDialog(frmPyxisInvoicing, message, title, JOptionPane.INFORMATION_MESSAGE);
	}
	
	public static void showMessage(String message){
		String title = "";
		JOptionPane.showMessageDialog(frmPyxisInvoicing, message, title, JOptionPane.INFORMATION_MESSAGE);
	}

	public void showWarningMessage(String message, String title){
		JOptionPane.showMessageDialog(frmPyxisInvoicing, message, title, JOptionPane.WARNING_MESSAGE);
	}
	
	public static void showErrorMessage(String message, String title){
		JOptionPane.showMessageDialog(frmPyxisInvoicing, message, title, JOptionPane.ERROR_MESSAGE);
	}
	
	
	/**
	 * Debug output goes nowhere, so calls to p have no effect.
	 */
	protected static void p(String text){
	}

	static protected  JFrame frmPyxisInvoicing;
	private JTextField customerNameTxt;
	private JTextField customerAddressTxt;
	private JTextField custOrderNumberTxt;
	private JTextField jobReferenceTxt;
	
	protected JLabel getVersionLbl() {
		return versionLbl;
	}
	protected static JLabel versionLbl;
	
	@Override
	public void setDialog(JDialog d, String text) {
		ProgressDialog progressDialog = new ProgressDialog();
	}
	
	@Override
	public void getDialog(){
		
	}
	
	private JLabel docTypeNumberLbl;
	protected JLabel getDocTypeNumberLbl() {
		return docTypeNumberLbl;
	}
	
	
	protected JTable getInvoiceTable() {
		return invoiceTable;
	}
	protected JSpinner getQtySpin() {
		return qtySpin;
	}
	protected JComboBox getItemProductCodeCombo() {
		return itemProductCodeCombo;
	}
	
	protected JTextArea getItemDescriptionTxt() {
		return itemDescriptionTxt;
	}
	protected JSpinner getItemPriceSpin() {
		return itemPriceSpin;
	}
	protected JComboBox getItemVatRateCombo() {
		return itemVatRateCombo;
	}
	protected JSpinner getItemDiscountPercentSpin() {
		return itemDiscountPercentSpin;
	}
	private static JTextField subTotalTxt;
	private JTextField totalVatTxt;
	private static JTextField docTotalTxt;
	private static JTable invoiceTable;
	private static JSpinner qtySpin;
	private static JComboBox itemProductCodeCombo;
	private JTextArea itemDescriptionTxt;
	private JSpinner itemPriceSpin;
	private static JComboBox itemVatRateCombo;
	private JSpinner itemDiscountPercentSpin;
	private JSpinner invoiceNumberSpin;
	
	protected JTextField getTextField() {
		return customerNameTxt;
	}
	protected JTextField getTextField_1() {
		return customerAddressTxt;
	}

	
	public void setCreditNote(boolean creditNote) {
		UserInterface.creditNote = creditNote;
	}
	
	public boolean isCreditNote() {
		return creditNote;
	}
	

	/**
	 * This blocks the calling thread for two seconds before reading. The preference string must
	 * hold at least three ';'-separated fields: item type, full statement, warnings.
	 */
	private void loadRadioButtonPreferences() {

		try {
			Thread.sleep(2000L);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		String sep = ";";
		String booleanPreferences ="";
		PyxisFileWorker.getInstance(frmPyxisInvoicing);
		try {
			booleanPreferences = PyxisFileWorker.getPreferences();
		} catch (IOException e) {
			e.printStackTrace();
		}
		String[] prefArray = booleanPreferences.split(sep);
		
		// Any value other than exactly "true" selects the alternative button.
		if(prefArray[0].equals("true")){
			rdBtnItem.setSelected(true);
		}else{
			rdBtnService.setSelected(true);
		}
		
		if(prefArray[1].equals("true")){
			rdoCompleteStatement.setSelected(true);
		}else{
			rdoStatementFields.setSelected(true);
		}
		if(prefArray[2].equals("true")){
			chckWarn.setSelected(true);
		} else {
			chckWarn.setSelected(false);
		}
	}
	
	private void updatePreferencesFile() {
		String sep = ";";	
		boolean rbInvoiceType = rdBtnItem.isSelected();
		boolean rbStatementFull = rdoCompleteStatement.isSelected();
		boolean warningsEnabled = chckWarn.isSelected();
		
		// The field order must match loadRadioButtonPreferences, e.g. "true;false;true".
		String selections = 
				rbInvoiceType +
				sep +
				rbStatementFull +
				sep +
				warningsEnabled 
				;
		
		PyxisFileWorker.getInstance(frmPyxisInvoicing);
		try {
			PyxisFileWorker.savePreferences(selections);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds the form's line item to the current invoice. If no invoice is open, it first assigns a
	 * number and inserts the invoice row, so the item always has an invoice id to point at.
	 */
	private void insertInvoiceLineItem() {
		if (getSelectedCustomer() == null) {
			showWarningMessage("No Customer has been selected.", "No Customer Selected");
			return;
		}
		if (isCurrentInvoiceOpen()) {
			PyxisInvoicingConnection pConn = new PyxisInvoicingConnection(frmPyxisInvoicing);
			// An issued invoice only takes a new line after the user confirms. It is then reopened
			// in the database and in memory, and it stays open until it is reissued.
			boolean thisInvoiceWasAlreadyIssued = pConn.wasDocIssued(getCurrentInvoiceNumber());
			String title = "Confirm Delete";
			String question = String.format("The Invoice, No. %s has already been issued. "+NEWLINE
					+"Are you sure you wish to add this Line Item?", getCurrentInvoiceNumber());
			if (thisInvoiceWasAlreadyIssued) {
				if (!areYouSure(question, title)) {
					return;
				}
				showMessage(String.format("Invoice No. %s will now remain open until"+NEWLINE
						+"it is reissued.", getCurrentInvoiceNumber()), "Invoice Open");
				pConn.reOpenInvoice(getCurrentInvoiceNumber());
				setCurrentInvoiceOpen(true);
				invoice.setIssued(false);
			}
		}
		// With no VAT rate to choose, the item is not added. The VAT rate window is opened
		// instead, and the user must add the item again afterwards.
		if (itemVatRateCombo.getSelectedItem() == null) {
			showWarningMessage("Please enter at least one VAT rate."+NEWLINE
					+"Note: Zero VAT can be entered."+NEWLINE
					+"The VAT Rate entry window will"+NEWLINE
					+"automatically open. Click OK "+NEWLINE
					+"to continue.", "No VAT Rates Entered");
			vatRateWindow = VatRatesUI.getInstance(frmPyxisInvoicing);
			VatRatesUI.frame.setState(JFrame.NORMAL);
			VatRatesUI.frame.setVisible(true);
			VatRatesUI.frame.toFront();
			return;
		}
		LineItem item = new LineItem();
		// These casts require the spinner models to hold Integer and Double values and the combo
		// box to hold Float items. Any other type throws ClassCastException here.
		item.setQuantity((Integer) qtySpin.getValue());
		String desc = itemDescriptionTxt.getText();
		// The euro sign is stored as the text "(EURO)", so descriptions keep only that spelled-out
		// form.
		desc = desc.replace("\u20ac", "(EURO)");
		item.setItemDescription(desc);
		item.setItemPrice((Double) itemPriceSpin.getValue());
		item.setLineItemDiscount((Double) itemDiscountPercentSpin.getValue());
		item.setVatRate((Float) itemVatRateCombo.getSelectedItem());
		item.setItemDeleted(false);
		if (item.isLineItemOk()) {
			PyxisInvoicingConnection dbConn = new PyxisInvoicingConnection(frmPyxisInvoicing);
			if (!isCurrentInvoiceOpen()) {
				try {
					int nextNo = (Integer) invoiceNumberSpin.getValue();
					int invoiceNumber = dbConn.getNextInvoiceNumber();
					// A number entered above the next free one may replace it
					if (nextNo > invoiceNumber) {
						String question = String.format("Do you wish to use %s as the next invoice number?", nextNo);
						if (!areYouSure(question, "New Invoice Number")) {
							return;
						}
						invoiceNumber = nextNo;
					}
					// The radio and check box preferences are saved each time a new invoice number
					// is taken.
					updatePreferencesFile();
					setCurrentInvoiceNumber(invoiceNumber);
					setInvoiceNumberSet(true);
				} catch (SQLException e) {
					e.printStackTrace();
				} finally {
					dbConn.closeConnection();
				}
				invoice = createInvoiceObject(getCurrentInvoiceNumber());
				if (!invoice.invoiceDataOk) {
					showWarningMessage(invoice.getInvoiceErrorMessage(), "Invoice Data Errors");
					return;
				}
				dbConn.openDatabaseConnection();
				dbConn.insertNewInvoice(invoice);
				setCurrentInvoiceOpen(true);
				docTypeNumberLbl.setText("INVOICE "+getCurrentInvoiceNumber());
			}
			item.setInvoiceId(getCurrentInvoiceNumber());
			item.setLineItemId(dbConn.insertNewLineItem(item));
			lineItemObjectsArray.add(item);
			try {
				loadInvoiceLineItems();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				dbConn.closeConnection();
			}
			// loadInvoiceLineItems recalculates the totals, so the total is read from the field
			// only after that call and then written back to the invoice row.
			String newInvoiceTotal = docTotalTxt.getText();
			double total = Double.valueOf(newInvoiceTotal);
			invoice.setInvoiceTotal(total);
			dbConn.updateInvoice(invoice);
			itemDiscountPercentSpin.setValue(0d);
		} else {
			showWarningMessage(item.getLineItemError(), "Line Item Error");
		}
	}

	public CustomerContact getSelectedCustomer() {
		return selectedCustomer;
	}

	private static boolean currentInvoiceOpen = false;
	private static boolean invoiceNumberSet = false;

	public static void setCurrentCreditNoteOpen(boolean currentCreditNoteOpen) {
		UserInterface.currentCreditNoteOpen = currentCreditNoteOpen;
	}
	public static boolean isCurrentCreditNoteOpen() {
		return currentCreditNoteOpen;
	}
	private static boolean CreditNoteNumberSet = false;
	
	public static void setCreditNoteNumberSet(boolean creditNoteNumberSet) {
		CreditNoteNumberSet = creditNoteNumberSet;
	}

	public static void setCurrentInvoiceOpen(boolean currentInvoiceOpen) {
		UserInterface.currentInvoiceOpen = currentInvoiceOpen;
	}
	public static boolean isCurrentInvoiceOpen() {
		return currentInvoiceOpen;
	}
	public static void setInvoiceNumberSet(boolean invoiceNumberSet) {
		UserInterface.invoiceNumberSet = invoiceNumberSet;
	}
	public static boolean isInvoiceNumberSet() {
		return invoiceNumberSet;
	}
	private static int currentInvoiceNumber;
	private static int currentCreditNoteNumber;
	
	public static boolean isCreditNoteNumberSet() {
		return CreditNoteNumberSet;
	}
	
	public static void setCurrentCreditNoteNumber(int currentCreditNoteNumber) {
		UserInterface.currentCreditNoteNumber = currentCreditNoteNumber;
	}
	public static int getCurrentCreditNoteNumber() {
		return currentCreditNoteNumber;
	}
	
	public static void setCurrentInvoiceNumber(int currentInvoiceNumber) {
		UserInterface.currentInvoiceNumber = currentInvoiceNumber;
	}
	public static int getCurrentInvoiceNumber() {
		return currentInvoiceNumber;
	}

	private JRadioButton rdoCompleteStatement;
	private JRadioButton rdoStatementFields;

	private JRadioButton rdBtnItem;
	private JRadioButton rdBtnService;
	private JCheckBox chckWarn;
	
	/**
	 * Unique job quote numbers attached to the current document. They are cleared with it.
	 */
	static ArrayList<Integer> jobNumbers  = new ArrayList<Integer>();

	Invoice invoice;
	
	static Vector<String> lineItemsColumnNames = new Vector<String>();
	 
	static ArrayList<LineItem> lineItemObjectsArray = new ArrayList<LineItem>();

	static Vector<Vector<Object>> lineItemsRowData = new Vector<>();
	 
	static HashMap<Double, BigDecimal> invoiceAmountsPerVatRateHashMap = new HashMap<Double, BigDecimal>();
	
}
