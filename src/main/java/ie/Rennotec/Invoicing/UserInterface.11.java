package ie.Rennotec.Invoicing;

import com.toedter.calendar.JDateChooser;
import ie.Rennotec.Registration.User;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Vector;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.event.TableModelListener;

/**
 * Handles invoice and credit note printing, emailing and display, together with the
 * building of customer lists and the generation of statements.
 */
public class UserInterface implements PyxisInvoicingPaths, TableModelListener {

	static User					pyxisAppUser;
	static ArrayList<Integer>	jobNumbers				= new ArrayList<Integer>();
	ArrayList<StatementObject>	customerStatementLineItemsAL	= new ArrayList<StatementObject>();
	Invoice						invoice;

	ArrayList<InvoiceDesignObject> invoiceDesignObjects = new ArrayList<InvoiceDesignObject>();

	private InvoiceDesignObject		carriedForwareObject;
	private InvoiceDesignObject		pagesObject;

	static CustomerContact			CustomerContact;
	static Vector<Vector<Object>>	customerTableRowData	= new Vector<Vector<Object>>();

	protected static JFrame					frmPyxisInvoicing;

	ArrayList<CustomerContact>			customerAl			= new ArrayList<CustomerContact>();

	ArrayList<InvoiceDesignObject>	statementDesignObjects	= new ArrayList<InvoiceDesignObject>();

	private JLabel								docTypeNumberLbl;
	private static JTable						customersTable;
	private JDateChooser						dateStartDateChooser;
	private JCheckBox							fromCheckBox;
	private JDateChooser						dateEndDateChooser;
	private JSpinner							invoiceSearchSpinner;
	private JRadioButton						rdoCompleteStatement;

	private void openTheNewInvoiceInDefaultPDFviewer(final String source) {
		try {
			File pdfFile = new File(source);
			// A missing file is skipped silently; only the unsupported Desktop case is logged.
			if (pdfFile.exists()) {
				if (Desktop.isDesktopSupported()) {
					Desktop.getDesktop().open(pdfFile);
				} else {
					p("Awt Desktop is not supported!");
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	private void updateJobAsInvoiced() throws SQLException
	{
		for (int jn : jobNumbers)
		{
			p("Job number is " + jn);
		}
		PyxisInvoicingConnection pCon = new PyxisInvoicingConnection(
				frmPyxisInvoicing);
		Connection conn = pCon.openDatabaseConnection();

		// Each job is updated on its own. An update count other than 1 means no row, or more than
		// one, matched that Id; it is only logged and does not stop the loop.
		for (int jNum : jobNumbers)
		{
			String query = "UPDATE ordersQuotes SET INV=? WHERE Id=?";
			PreparedStatement stmt = conn.prepareStatement(query);
	// set parameter values
			stmt.setString(1, "YES");
			stmt.setInt(2, jNum);
			// execute SQL statement
			int check = stmt.executeUpdate();
			if (check == 1) {
				p("Job Status updated.");
			} else {
				p("Job Status WAS NOT updated.");
			}
		}
		pCon.closeConnection();
	}

	private void printCurrentCreditNote() throws FileNotFoundException, IOException, ClassNotFoundException {

		invoiceDesignObjects.clear();
		String tempPath = HOME_PATH
		+ FILE_SEPARATOR
		+ "PyxisInvoicingDirectory"
		+ FILE_SEPARATOR
		+ "Stationary"+ FILE_SEPARATOR
		+ "Credit_Note_Fields.pyx";

		p("path is " + tempPath);
		File f = new File(tempPath);
		// Without a saved layout the setup window is opened and nothing is printed.
		if(!f.exists())
		{
			showMessage("You must design a pdf Credit Note in Design View. " +
					NEWLINE +
					"The print Credit Note must be saved as Credit_Note_Fields.pyx");
			PyxisInvoiceSetup.getInstance(frmPyxisInvoicing);
			return;
		}
		// The layout is a serialized ArrayList of InvoiceDesignObject; the unchecked cast fails
		// with ClassCastException if the file holds anything else. The finally block closes the
		// stream whether or not reading succeeds.
		ObjectInputStream ois = new ObjectInputStream(
				new BufferedInputStream(new FileInputStream(tempPath)));

		try {
			invoiceDesignObjects = (ArrayList<InvoiceDesignObject>) ois
					.readObject();
		} finally {
			ois.close();
		}
		String newlyCreatedInvoice = HOME_PATH
		+ FILE_SEPARATOR
		+ "PyxisInvoicingDirectory"
		+ FILE_SEPARATOR
		+ "Stationary"+ FILE_SEPARATOR
		+ "Credit_Note_Fields.pdf";

		prepareNewInvoice("Credit Note " + getCurrentInvoiceNumber(), newlyCreatedInvoice, PyxisInvoicingPaths.DocType.CREDITNOTE);
	}

	private int getFontCharHeight(InvoiceDesignObject ido)
	{
		String fullFontName = ido.getFontName();
		int fontSize = Integer.valueOf(ido.getFontSize());
		Font font = getFontNameStyleAndSize(fullFontName, fontSize);
		BufferedImage bi = getBufferedImageInTransformation();
		Graphics2D g = bi.createGraphics();
		g.setFont(font);
		FontMetrics metrics = g.getFontMetrics(font);
		// Height is the font's line height (ascent, descent and leading), not the height of a
		// particular glyph.
		int fontHeight = metrics.getHeight();
		return fontHeight;
	}

	private void emailCurrentInvoice() throws FileNotFoundException, IOException, ClassNotFoundException {

		invoiceDesignObjects.clear();
		String tempPath = HOME_PATH
		+ FILE_SEPARATOR + "PyxisInvoicingDirectory"
				+ FILE_SEPARATOR
				+ "Stationary"+ FILE_SEPARATOR
				+ "Invoice.pyx";
		File f = new File(tempPath);
		if(!f.exists())
		{
			showWarningMessage("You must design a pdf invoice in Design View first.",
					"Invoice Not Designed");
			PyxisInvoiceSetup.getInstance(frmPyxisInvoicing);
			return;
		}
		ObjectInputStream ois = new ObjectInputStream(
				new BufferedInputStream(new FileInputStream(tempPath)));

		try {
			invoiceDesignObjects = (ArrayList<InvoiceDesignObject>) ois
					.readObject();
		} finally {
			ois.close();
		}
		String newlyCreatedInvoice = HOME_PATH
		+ FILE_SEPARATOR
		+ "PyxisInvoicingDirectory"
		+ FILE_SEPARATOR
		+ "Stationary"+ FILE_SEPARATOR
		+ "Invoice.pdf";

		prepareNewInvoice("INVOICE " + getCurrentInvoiceNumber(), newlyCreatedInvoice,PyxisInvoicingPaths.DocType.INVOICE );
	}


	/**
	 * Service invoices use their own layout files but are still titled and typed as INVOICE.
	 */
	private void emailCurrentServiceInvoice() throws FileNotFoundException, IOException, ClassNotFoundException {
		invoiceDesignObjects.clear();
		String tempPath = HOME_PATH
		+ FILE_SEPARATOR + "PyxisInvoicingDirectory"
		+ FILE_SEPARATOR
		+ "Stationary"+ FILE_SEPARATOR
		+ "Service_Invoice.pyx";
		File f = new File(tempPath);
		if(!f.exists())
		{
			showWarningMessage("You must design a pdf Service invoice in Design View first.",
					"Service Invoice Not Designed");
			PyxisInvoiceSetup.getInstance(frmPyxisInvoicing);
			return;
		}
		ObjectInputStream ois = new ObjectInputStream(
				new BufferedInputStream(new FileInputStream(tempPath)));

		try {
			invoiceDesignObjects = (ArrayList<InvoiceDesignObject>) ois
					.readObject();
		} finally {
			ois.close();
		}
		String newlyCreatedInvoice = HOME_PATH
		+ FILE_SEPARATOR
		+ "PyxisInvoicingDirectory"
		+ FILE_SEPARATOR
		+ "Stationary"+ FILE_SEPARATOR
		+ "Service_Invoice.pdf";

		prepareNewInvoice("INVOICE " + getCurrentInvoiceNumber(), newlyCreatedInvoice, PyxisInvoicingPaths.DocType.INVOICE );
	}


	/**
	 * Credit notes are titled with the current credit note number, not the invoice number.
	 */
	private void emailCurrentCreditNote() throws FileNotFoundException, IOException, ClassNotFoundException {
		invoiceDesignObjects.clear();
		String tempPath = HOME_PATH
		+ FILE_SEPARATOR + "PyxisInvoicingDirectory"
		+ FILE_SEPARATOR + "Stationary"+ FILE_SEPARATOR + "Credit_Note.pyx";
		File f = new File(tempPath);
		if(!f.exists())
		{
			showWarningMessage("You must design a pdf Credit Note in Design View first.",
					"Credit Note Not Designed");
			PyxisInvoiceSetup.getInstance(frmPyxisInvoicing);
			return;
		}
		ObjectInputStream ois = new ObjectInputStream(
				new BufferedInputStream(new FileInputStream(tempPath)));

		try {
			invoiceDesignObjects = (ArrayList<InvoiceDesignObject>) ois
					.readObject();
		} finally {
			ois.close();
		}

		String designedCreditNotePdfFile = HOME_PATH
		+ FILE_SEPARATOR + "PyxisInvoicingDirectory"
		+ FILE_SEPARATOR + "Stationary"+ FILE_SEPARATOR + "Credit_Note.pdf";

		prepareNewInvoice("Credit Note " + getCurrentCreditNoteNumber(), designedCreditNotePdfFile, PyxisInvoicingPaths.DocType.CREDITNOTE);
	}

	protected InvoiceDesignObject getCarriedForwareObject() {
		return carriedForwareObject;
	}

	protected void setCarriedForwareObject(
			InvoiceDesignObject carriedForwareObject) {
		this.carriedForwareObject = carriedForwareObject;
	}

	protected InvoiceDesignObject getPagesObject() {
		return pagesObject;
	}

	protected void setPagesObject(InvoiceDesignObject pagesObject) {
		this.pagesObject = pagesObject;
	}

	protected JSpinner getInvoiceSearchSpinner() {
		return invoiceSearchSpinner;
	}

	private void displayInvoiceIfExists(String docType, int invoiceNumber) {

		// Only document types starting with "INVOICE" are handled; any other type does nothing.
		if (docType.startsWith("INVOICE")) {
			int docNumber = invoiceNumber;

			Invoice inv;
			try {
				inv = selectInvoice(docNumber);
				// A null date is how selectInvoice reports that no invoice has this number.
				if (inv.getDate() == null) {
					showWarningMessage("This invoice was not found.",
							"Not Found");

					return;
				}
				// Balance-only invoices carry no line items, so they are refused rather than
				// displayed empty.
				if (!inv.isBalanceOnly()) {


					selectCustomerAndContactForStatements(inv.getCustomerId());
					addCustomerMainContactToGUI(
							getTheMainCustomer(),
							getTheContact());
					setCurrentInvoiceNumber(docNumber);
					loadInvoiceLineItemsViaOpen();

						invoice = selectInvoice(docNumber);
						// see if order number and order reference details need
						// to be put into invoice line Items

						addOrderNumberAndRef(inv);
						setCreditNote(false);
						docTypeNumberLbl.setText("INVOICE "
								+ getCurrentInvoiceNumber());


				} else {
					showWarningMessage(
							"The balance only is available for this inovice. "
									+ NEWLINE
									+ "It cannot be displayed.",
							"Unable to Display Invoice");

					return;
				}
			} catch (SQLException e) {
				showErrorMessage("Error selecting Invoice " + NEWLINE + e.getMessage(),
						"Error selecting Invoice");
				e.printStackTrace();
			}
		}
	}



	protected void createCustomerObjectsArray()
	{
	// take each row of customerTableRowData and convert it to an array for processing
// each whole row becomes a CustomerContact entry in the arraylist

		customerAl.clear();

		CustomerContact CustomerContact1 = null;
		int counter = 0;
		for (int i = 0; i < customerTableRowData.size(); i++)
		{
			Vector<Object> v = customerTableRowData.get(i);

			// Columns are read in the order id, first name, last name, company, landline, mobile,
			// email. A row with fewer than 7 cells is padded with nulls by toArray.
			Object[] cust = v.toArray(new Object[7]);
			String custStringArray[] = new String[cust.length];
			int ii = 0;

			for (Object o : cust)
			{
				if (o != null)
				{
					custStringArray[ii] = String.valueOf(o.toString());
					ii++;
				}

				else
				{
					// A null cell becomes "***", except for the company, which is set to "" below.
					custStringArray[ii] = "***";
				}
			}

			ArrayList<Integer> custIdsArrayList = new ArrayList<Integer>();
			CustomerContact1 = new CustomerContact();
			if(counter > 0)
			{
				counter = 0;
			}

			// The id column is parsed with Integer.parseInt, so a non-numeric id throws
			// NumberFormatException.
			if (!custIdsArrayList.contains(Integer.parseInt(custStringArray[counter])))
			{
				custIdsArrayList.add(Integer.parseInt(custStringArray[counter]));

				CustomerContact1.setCustomerId(Integer.parseInt(custStringArray[counter]));
				counter++;
				CustomerContact1.setFirstName(custStringArray[counter]);
				counter++;
				CustomerContact1.setLastName(custStringArray[counter]);
				counter++;

				if (cust[counter] != null)
				{
					CustomerContact1.setCompanyOrg(custStringArray[counter]);
					counter++;
				}
				else
				{
					CustomerContact1.setCompanyOrg("");
					counter++;
				}

				CustomerContact1.setLandLine(custStringArray[counter]);
				counter++;
				CustomerContact1.setMobileNumber(custStringArray[counter]);
				counter++;
				CustomerContact1.setEmailAddress(custStringArray[counter]);
				counter++;

				counter = 0;

				if (!customerAl.contains(CustomerContact1.getCustomerId())) {
					customerAl.add(CustomerContact1);
				}

			}
		}
	}

	private void createStatements()
	{

	// if there is no end date return a message; without a start date, statement items up to the end date are used
		if (dateEndDateChooser.getDate() == null) {
			showWarningMessage("No End Date chosen", "No End Date");
			return;
		}
		createCustomerObjectsArray();
		customerStatementLineItemsAL.clear();
		java.sql.Date endDate = new java.sql.Date(dateEndDateChooser.getDate()
				.getTime());
				BalancingClass statementBals = new BalancingClass(frmPyxisInvoicing);
		ArrayList<Integer> selectedRows = new ArrayList<Integer>();

		int rowIndex = 0;
		int check = getColNames(customersTable, "Print");
		for (int i = 0; i < customersTable.getRowCount(); i++) {
			rowIndex = i;
			// The cast assumes every cell in the Print column holds a Boolean; a null cell throws
			// here.
			boolean value = (boolean) customersTable.getValueAt(rowIndex, check);
			if (value) {
				selectedRows.add(i);
			}
		}
		// Indices are removed from the highest down, so each removal leaves the lower indices
		// still to be removed pointing at the same customers. This relies on customerAl holding
		// the customers in table row order.
		Collections.reverse(selectedRows);
		for (int i : selectedRows) {

			CustomerContact c = new CustomerContact();
			c = customerAl.get(i);
			customerAl.remove(i);
			i++;
		}

		ArrayList<Integer> mainCustIds = new ArrayList<Integer>();

		for (CustomerContact c : customerAl) {

			// One statement per customer id, even when several contact rows share that id.
			if (!mainCustIds.contains(c.getCustomerId())) {

				mainCustIds.add(c.getCustomerId());

				// if there is a date chosen for the from date, use that
				if (fromCheckBox.isSelected()) {
					// This check runs inside the loop, so a missing start date stops the whole run
					// at the first customer, before any statement is written.
					if (dateStartDateChooser.getDate() == null) {
						showWarningMessage("No Start Date chosen",
								"No Start Date");
						return;
					}
					java.sql.Date startDate = new java.sql.Date(
							dateStartDateChooser.getDate().getTime());

					customerStatementLineItemsAL = statementBals.selectBalancesInOrder(startDate, endDate,
							c.getCustomerId());
				} else {
					customerStatementLineItemsAL = statementBals.selectBalancesInOrder(endDate, c.getCustomerId());
				}
				Collections.sort(customerStatementLineItemsAL);
	//  find the balance forward object and move it to the beginning of the statement items
				int positionCounter = 0;
				for (StatementObject sto : customerStatementLineItemsAL) {

					p("sorting the statement items in order");
					// The break is required: removing from the list inside the for-each would
					// throw ConcurrentModificationException on the next iteration. Only the first
					// item whose description contains "Forward" is moved.
					if (sto.getStatementItemDescription().contains("Forward")) {
						p("Found the balance forward item now");
						customerStatementLineItemsAL.remove(positionCounter);
						customerStatementLineItemsAL.add(0, sto);
						break;
					}
					positionCounter++;
				}

				// The list is sorted again with StatementObjectCompare after the forward item is
				// placed first, so its final position depends on that comparator.
				Collections.sort(customerStatementLineItemsAL,
						new StatementObjectCompare());

				try {
					createPdfStatements(c.getCustomerId());
				} catch (FileNotFoundException e) {
					e.printStackTrace();

				} catch (IOException e) {
					e.printStackTrace();

				} catch (ClassNotFoundException e) {
					e.printStackTrace();

				}
			}
		}
	}

	private static void sortStatementObjectsByDate(ArrayList<StatementObject> soAL)
	{
		new ArrayList<StatementObject>();
	}
	/**
	 * Synchronized so that two statement runs on the same instance cannot interleave their use of
	 * the shared statementDesignObjects list.
	 */
	protected synchronized void createPdfStatements(int custId)
			throws FileNotFoundException, IOException, ClassNotFoundException {

		statementDesignObjects.clear();
		selectCustomerAndContactForStatements(custId);
		String tempPath = "";
		// The complete statement reads Statement.pyx; otherwise Statement_Fields.pyx is read.
		if(rdoCompleteStatement.isSelected())
		{
			tempPath = HOME_PATH
			+ FILE_SEPARATOR + "PyxisInvoicingDirectory"
					+ FILE_SEPARATOR
					+ "Stationary"+ FILE_SEPARATOR
					+ "Statement.pyx";
		}
		else
		{
			tempPath = HOME_PATH
			+ FILE_SEPARATOR + "PyxisInvoicingDirectory"
					+ FILE_SEPARATOR
					+ "Stationary"+ FILE_SEPARATOR
					+ "Statement_Fields.pyx";
		}

		// There is no exists() check here, unlike the invoice and credit note paths, so a missing
		// layout file surfaces as a FileNotFoundException to the caller.
		ObjectInputStream ois = new ObjectInputStream(
				new BufferedInputStream(new FileInputStream(tempPath)));

		try {
			statementDesignObjects = (ArrayList<InvoiceDesignObject>) ois
					.readObject();
		} finally {
			ois.close();
		}

		// An empty saved layout shows a message and produces no PDF for this customer.
		if (statementDesignObjects.size() == 0) {
			showMessage("There are no records to display.",
					"No Records");

			return;
		}


		CustomerContact CustomerContact1 = selectSingleCustomer(custId);
		setSelectedCustomerForViewTransactions(CustomerContact1);

		SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy");

// Create new Date object , remove one day from the end date

		Date statementNameDate = new java.sql.Date(
				dateEndDateChooser.getDate().getTime()
				- 86400000);

		String formattedDate = sdf.format(statementNameDate);

		String custName = "";
		custName = getTheContact().getFirstName() + "_" +
				getTheContact().getLastName();
		// The company is appended only when it has non-blank text, so the name is first_last or
		// first_last_company.
		if(getTheContact().getCompanyOrg() != null && getTheContact().getCompanyOrg().trim().length() != 0)
		{
			custName = custName + "_" + getTheContact().getCompanyOrg();
		}

		String coName = pyxisAppUser.getOrg();
		prepareNewStatement(coName + " statement for " + custName
				+ " to " + formattedDate);
	}

	private void prepareNewStatement(String statementFileName) throws IOException {

		// A failure to build the image is only logged; the statement PDF is still created.
		try {
			createBufferedImage("");
		} catch (IOException e) {
			e.printStackTrace();
		}
		createNewStatement(statementFileName + ".pdf");
	}

}
