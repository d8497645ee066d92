package ie.Rennotec.Invoicing;

import com.toedter.calendar.JDateChooser;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Vector;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * Purpose: User interface for the main window
 */
public class UserInterface implements PyxisInvoicingPaths, TableModelListener {

	static TableColumn tableColumn;

	ArrayList<StatementObject> customerStatementLineItemsAL = new ArrayList<>();
	
	static CustomerContact CustomerContact;
	Vector<String> stmtColumnNames = new Vector<String>();
	Vector<Vector<Object>> stmtRowData = new Vector<Vector<Object>>();
	
	protected static JFrame frmPyxisInvoicing;
	Thread progressThread;
	Thread statementThread;
	
	private String statementType = "VIEW";

	Thread lineItemThread;

	Runnable proRunnable = new Runnable() {
		public void run() {
		}
	};

	/**
	 * Main table on the top of the gui
	 */
	private static JTable customersTable;

	/**
	 * Statement Table
	 */
	private JTable preparedStatementTable;

	/**
	 * Statement objects
	 */
	private JDateChooser dateStartDateChooser;

	private JCheckBox fromCheckBox;
	private JDateChooser dateEndDateChooser;

	Runnable deleteInvoiceLineItemsRunnable = new Runnable() {
		public void run() {
			try {
				deleteInvoiceLineItems(getDeleteDocId());
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				hideProgressDialog();
			}
		}
	};

	Runnable createStatementRunnable = new Runnable() {
		public void run() {
			createStatement(getStatementType());
			hideProgressDialog();
		}
	};
	private JTextField paymentDescriptionTxt;
	private JDateChooser paymentDateChooser;
	private JSpinner paymentAmountSpin;
	private JRadioButton rdoCompleteStatement;

	/**
	 * Deletes an invoice and, unless it is balance only, its line items
	 * @param invoiceId
	 * @param inv
	 * @throws SQLException
	 */
	private void deleteInvoice(int invoiceId, Invoice inv) throws SQLException {
		String tableName = "INVOICES";
		Connection conn = new PyxisInvoicingConnection(frmPyxisInvoicing).openDatabaseConnection();

		String query = new StringBuilder().append("DELETE FROM ").append(tableName).append(" WHERE InvoiceId=?").toString();
		PreparedStatement stmt = conn.prepareStatement(query);;

		stmt.setInt(1, invoiceId);

		int x = stmt.executeUpdate();

		if (x == 1) {
			setDeleteDocId(invoiceId);

			// A balance-only invoice has no line items, so no line item thread is started for it.
			if (inv.isBalanceOnly() != true) {
				progressThread = new Thread(proRunnable);
				lineItemThread = new Thread(deleteInvoiceLineItemsRunnable);
				lineItemThread.start();
			}

			progressThread = new Thread(proRunnable);
			statementThread = new Thread(createStatementRunnable);
			statementThread.start();

		} else {
			showWarningMessage("The invoice was NOT deleted.", "Deletion Error");
		}
		conn.close();
		
		// The overall balance is recalculated whether or not the delete succeeded.
		updateOverallBalance();
	}

	/**
	 * Deletes actual invoice line items associated with the invoice
	 * @param invoiceId
	 * @throws SQLException
	 */
	private void deleteInvoiceLineItems(int invoiceId)
			throws SQLException {
		String tableName = "LINEITEMS";
		Connection conn = null;
		try {
			conn = new PyxisInvoicingConnection(frmPyxisInvoicing)
					.openDatabaseConnection();

			String query = new StringBuilder().append("DELETE FROM ")
					.append(tableName).append(" WHERE InvoiceId=?").toString();

			PreparedStatement stmt = conn.prepareStatement(query);
			;

			stmt.setInt(1, invoiceId);

			int x = stmt.executeUpdate();

			// The statement is refreshed only when exactly one row was removed; any other count
			// shows the error with the invoice id.
			if (x == 1) {
				createStatement("VIEW");
			} else {
				showMessage(new StringBuilder()
						.append("The invoice Line items were NOT deleted. ")
						.append(NEWLINE)
						.append("Contact System Administrator - Err SUI3117 ")
						.append(invoiceId).toString());
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.close();
			}
		}
	}

	/**
	 * Delete Menu Entry
	 */
	protected String[] deleteSelectedRow() {
		// Returns null when nothing is selected; otherwise returns the Details text of the
		// selected row split on single spaces.
		if (preparedStatementTable.getSelectedRowCount() == 0) {
			showWarningMessage("No row selected. Please select a row first!",
					"No Row Selected");
			return null;
		} else {
			int rowIndex = preparedStatementTable.getSelectedRow();
			int columnIndex = getColNames(preparedStatementTable, "Details");
			String detailsValue = (String) preparedStatementTable.getValueAt(
					rowIndex, columnIndex);

			String[] detailArray = detailsValue.split(" ");
			return detailArray;

		}
	}

	/**
	 * Deletes an entire credit note
	 * @param creditNoteId
	 * @throws SQLException
	 */
	private void deleteCreditNote(int creditNoteId)
			throws SQLException {
		String tableName = "CREDITNOTES";
		
		Connection conn = new PyxisInvoicingConnection(frmPyxisInvoicing).openDatabaseConnection();

		String query = new StringBuilder().append("DELETE FROM ")
				.append(tableName).append(" WHERE CreditNoteId=?").toString();

		PreparedStatement stmt = conn.prepareStatement(query);
		;

		stmt.setInt(1, creditNoteId);

		int x = stmt.executeUpdate();

		if (x == 1) {
			showMessage("The Credit Note has been deleted.");

			// Line items are removed only after the credit note row itself was deleted.
			deleteCreditNoteLineItems(creditNoteId);
			createStatement("VIEW");

		} else {
			showWarningMessage("The Credit Note was NOT deleted.",
					"Deletion Error");
		}
		conn.close();
		
		updateOverallBalance();
	}

	/**
	 * Deletes actual credit note line items associated with the credit note
	 * @param creditNoteId
	 * @throws SQLException
	 */
	private void deleteCreditNoteLineItems(int creditNoteId)
			throws SQLException {
		String tableName = "CREDITNOTELINEITEMS";
		Connection conn = new PyxisInvoicingConnection(frmPyxisInvoicing).openDatabaseConnection();

		String query = new StringBuilder().append("DELETE FROM ")
				.append(tableName).append(" WHERE CreditNoteId=?").toString();

		PreparedStatement stmt = conn.prepareStatement(query);;

		stmt.setInt(1, creditNoteId);

		int x = stmt.executeUpdate();

		if (x == 1) {
			p("Credit Note line items were deleted.");
			createStatement("VIEW");
		} else {
			showMessage(new StringBuilder()
					.append("The Credit Note Line items were NOT deleted. ")
					.append(NEWLINE)
					.append("Contact System Administrator - Err SUI3251 ")
					.append(creditNoteId).toString());
		}
		conn.close();
	}

	/**
	 * Deletes payment
	 * @param id
	 * @throws SQLException
	 */
	private void deletePayment(int id) throws SQLException {
		String tableName = "PAYMENTS";
		Connection conn = new PyxisInvoicingConnection(frmPyxisInvoicing).openDatabaseConnection();

		String query = new StringBuilder().append("DELETE FROM ")
				.append(tableName).append(" WHERE ID=?").toString();

		PreparedStatement stmt = conn.prepareStatement(query);

		stmt.setInt(1, id);

		int x = stmt.executeUpdate();

		if (x == 1) {
			showMessage("The payment has been deleted.");
			createStatement("VIEW");

		} else {
			showWarningMessage("The payment was NOT deleted.", "Deletion Error");
		}

		conn.close();
		
		updateOverallBalance();
	}

	/**
	 * Deletes balance forward
	 * @param id
	 * @throws SQLException
	 */
	private void deleteBalanceForward(int id) throws SQLException {
		String tableName = "BALANCES";
		Connection conn = new PyxisInvoicingConnection(frmPyxisInvoicing).openDatabaseConnection();

		String query = new StringBuilder().append("DELETE FROM ")
				.append(tableName).append(" WHERE ID=?").toString();

		PreparedStatement stmt = conn.prepareStatement(query);;

		stmt.setInt(1, id);

		int x = stmt.executeUpdate();

		if (x == 1) {
			
			showMessage("The Balance Forward item has been deleted.");
			createStatement("VIEW");

		} else {
			showWarningMessage("The Balance Forward item was NOT deleted.",
					"Deletion Error");
		}

		conn.close();
		
		updateOverallBalance();
	}

	/**
	 * Views the selected customers statement in the lower table
	 */
	@SuppressWarnings("unchecked")
	private void viewSelectedCustomerStatement() {

		try {

			stmtColumnNames.clear();
			stmtRowData.clear();

			int columnCount = 5;
			Vector<Object> row;
			CustomerContact cust = null;

			stmtColumnNames.add("Date");
			stmtColumnNames.add("Details");
			stmtColumnNames.add("Debit");
			stmtColumnNames.add("Credit");
			stmtColumnNames.add("Balance");
			stmtColumnNames.add(" ");

			boolean rowsAddedToStatement = false;
			double balanceForward = 0;
			// Running balance: each row adds its debit and subtracts its credit. Debit 100 then
			// credit 40 shows 60, and a further debit 25 shows 85.
			for (StatementObject sto : customerStatementLineItemsAL) {
				// The size given is only a starting capacity; the vector grows to hold the six
				// values added.
				row = new Vector<Object>(columnCount);

				rowsAddedToStatement = true;
				
				row.addElement(sto.getStatementDate());
				row.addElement(sto.getStatementItemDescription());
				row.addElement(StaticBigDecimal.getBigDecimalString(sto.getStatementDebitAmount()));
				row.addElement(StaticBigDecimal.getBigDecimalString(sto.getStatementCreditAmount()));
				balanceForward = balanceForward + sto.getStatementDebitAmount()
						- sto.getStatementCreditAmount();
				row.addElement(StaticBigDecimal.getBigDecimalString(balanceForward));
				// The issued flag fills the unnamed " " column, which updateStatementTable draws 5
				// pixels wide.
				row.addElement(sto.isIssued());
				stmtRowData.add(row);
				
			}

			if (rowsAddedToStatement) {

				// The customer shown is taken from the first line item, so all items are expected
				// to belong to one customer.
				cust = selectSingleCustomer(customerStatementLineItemsAL.get(0).getCustomerId());
				setSelectedCustomer(cust);

				updateStatementTable();

			} else {
				// Reached only when the list is empty; the column names have still been reset.
				showWarningMessage("No records to display for the chosen date range.",
						"No Records");
			}
		} catch (Exception e) {
			showErrorMessage(new StringBuilder().append("Application Error while adding statement items to table. ").
					append(NEWLINE).append(e.getMessage()).toString(),
					"Statement Items Error");

			e.printStackTrace();
		}
	}

	/**
	 * Updates the statement table for viewing
	 */
	public void updateStatementTable() {
		try {
			TableModel model6Model = preparedStatementTable.getModel();

			preparedStatementTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

			((DefaultTableModel) model6Model)
					.setDataVector(stmtRowData, stmtColumnNames);

			// Columns are looked up by their header text, so the names must match those set in
			// viewSelectedCustomerStatement. With no rows the widths and renderers are left alone.
			if (preparedStatementTable.getRowCount() > 0) {

				preparedStatementTable.getColumnModel().getColumn(0).setPreferredWidth(110);
				preparedStatementTable.getColumnModel().getColumn(1)	.setPreferredWidth(160);

				int fx = getColNames(preparedStatementTable, " ");

				tableColumn = preparedStatementTable.getColumnModel().getColumn(fx);
				tableColumn.setCellRenderer(new InvoiceTableCellRenderer());
				tableColumn.setPreferredWidth(5);
				tableColumn.setMaxWidth(5);
				tableColumn.setMinWidth(5);
				tableColumn.setResizable(false);

				int f1 = getColNames(preparedStatementTable, "Debit");

				tableColumn = preparedStatementTable.getColumnModel().getColumn(f1);
				tableColumn.setCellRenderer(new InvoiceTableCellRenderer());

				f1 = getColNames(preparedStatementTable, "Credit");

				tableColumn = preparedStatementTable.getColumnModel().getColumn(f1);
				tableColumn.setCellRenderer(new InvoiceTableCellRenderer());

				f1 = getColNames(preparedStatementTable, "Balance");

				tableColumn = preparedStatementTable.getColumnModel().getColumn(f1);
				tableColumn.setCellRenderer(new InvoiceTableCellRenderer());

				f1 = getColNames(preparedStatementTable, "Date");

				tableColumn = preparedStatementTable.getColumnModel().getColumn(f1);
				tableColumn.setCellRenderer(new InvoiceTableCellRenderer());

			}

		} catch (Exception e) {
			showErrorMessage(new StringBuilder().append("Application Error while updating the statement table. ")
					.append(NEWLINE).append(e.getMessage()).toString(),
					"Statement Table Error");

			e.printStackTrace();
		}
	}

	/**
	 * Views the selected customer's transactions or creates a PDF statement for them
	 * @param viewOrCreateStatement - "VIEW" to view, anything else to create the PDF
	 */
	@SuppressWarnings("unchecked")
	private void createStatement(String viewOrCreateStatement) {

		// A complete statement uses Statement.pyx and any other choice uses Statement_Fields.pyx,
		// both under the Stationary folder in the home directory.
		String tempPath = "";
		
		if (rdoCompleteStatement.isSelected()) {
			tempPath = new StringBuilder().append(HOME_PATH).append(FILE_SEPARATOR).append("PyxisInvoicingDirectory")
				.append(FILE_SEPARATOR).append("Stationary").append(FILE_SEPARATOR).append("Statement.pyx").toString();
		} else {
			tempPath = new StringBuilder().append(HOME_PATH).append(FILE_SEPARATOR).append("PyxisInvoicingDirectory")
				.append(FILE_SEPARATOR).append("Stationary").append(FILE_SEPARATOR).append("Statement_Fields.pyx").toString();
		}
		
		File f = new File(tempPath);
		// With no template file the setup window is opened and nothing is built. Each early return
		// hides the progress dialog, so the dialog is not left open.
		if (f.exists() != true) {
			showWarningMessage("To create a statement, you must first design a PDF Statement in Design View.",
					"Statement Not Designed");

			PyxisInvoiceSetup.getInstance(frmPyxisInvoicing);
			hideProgressDialog();
			return;

		}

		// The end date is required even for "VIEW", although the view does not use it.
		if (dateEndDateChooser.getDate() == null) {
			showWarningMessage("No End Date chosen", "No Start Date");
			hideProgressDialog();
			return;
		}

		int check;
		int checkCustIdColumn;
		if (customersTable.getSelectedRowCount() == 0) {
			showWarningMessage("No Row Selected", "No Selection");
			hideProgressDialog();
			return;
		}

		customerStatementLineItemsAL.clear();

		java.sql.Date startDate;
		java.sql.Date endDate;

		if (viewOrCreateStatement.equals("VIEW")) {
			// far future end date so that all transactions are shown
			Calendar cal = Calendar.getInstance();
			// The view ignores the end date chooser and uses a date 1000 years ahead, so every
			// transaction up to then is included.
			cal.add(Calendar.YEAR, 1000);
			Date endDateNow = cal.getTime();
			endDate = new java.sql.Date(endDateNow.getTime());

		} else {
			endDate = new java.sql.Date(dateEndDateChooser.getDate().getTime());
		}

		BalancingClass statementBals = new BalancingClass(frmPyxisInvoicing);

		ArrayList allUsers = new ArrayList();

		int rowIndex = customersTable.getSelectedRow();
		int customerNum;
		check = getColNames(customersTable, "Print");

		// get the customer Id for the selected customer
		checkCustIdColumn = getColNames(customersTable, "Cust No.");
		customerNum = (int) customersTable.getValueAt(rowIndex,
				checkCustIdColumn);
		p(new StringBuilder().append("Table row count ")
				.append(customersTable.getRowCount()).toString());

		// place checkmark in column
		customersTable.setValueAt(true, rowIndex, check);
		if (viewOrCreateStatement.equals("VIEW")) {

			customerStatementLineItemsAL = statementBals.selectBalancesInOrder(endDate, customerNum, "");
		} else {

			// With "from" ticked the statement covers the start to end date range; otherwise
			// everything up to the end date is included.
			if (fromCheckBox.isSelected()) {
				if (dateStartDateChooser.getDate() == null) {
					showWarningMessage("No Start Date chosen", "No Start Date");
					hideProgressDialog();
					return;
				}

				startDate = new java.sql.Date(dateStartDateChooser.getDate().getTime());

				customerStatementLineItemsAL = statementBals.selectBalancesInOrder(startDate, endDate, customerNum);
			} else {

				customerStatementLineItemsAL = statementBals.selectBalancesInOrder(endDate, customerNum);
			}

		}

		if (customerStatementLineItemsAL.size() > 1) {
			// find the balance forward position

			int positionCounter = 0;
			for (StatementObject sto : customerStatementLineItemsAL) {

				// Only the first item whose description contains "Forward" is moved to the top of
				// the list. If it has no date it is removed and not put back.
				if (sto.getStatementItemDescription().contains("Forward")) {

					p("Found the balance forward item now");
					// Removing inside the for-each is allowed only because the loop breaks right
					// after; iterating on would throw ConcurrentModificationException.
					customerStatementLineItemsAL.remove(positionCounter);

					if (sto.getStatementDate() != null) {
						customerStatementLineItemsAL.add(0, sto);

					}
					break;
				} else {
					positionCounter++;
				}
			}

			// Runs only when there are at least two items, and orders them by StatementObject's
			// own comparison.
			Collections.sort(customerStatementLineItemsAL);
		}

		if (viewOrCreateStatement.equals("VIEW")) {
			setSelectedCustomerForViewTransactions(selectSingleCustomer(customerNum));

			viewSelectedCustomerStatement();

		} else {
			try {
				createPdfStatements(customerNum);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			
		}

		hideProgressDialog();
	}

	/**
	 * Asks the user a question with YES and CANCEL options
	 *
	 * @return boolean - false if CANCEL was chosen, otherwise true
	 */
	public boolean areYouSure(String question, String title) {
		boolean isThisOk = false;

		// Custom button text
		Object[] options = { "YES", "CANCEL" };
		int n = JOptionPane.showOptionDialog(frmPyxisInvoicing, question, title,
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
				null, options, options[0]);
		// Index 1 is CANCEL. Closing the dialog returns JOptionPane.CLOSED_OPTION (-1), which
		// counts as a yes.
		if (n == 1) {
			isThisOk = false;
		} else {
			isThisOk = true;
		}
		return isThisOk;
	}

	/**
	 * Selects and returns an invoice from the database
	 * @param invoiceId
	 * @return - Invoice
	 * @throws SQLException
	 */
	private Invoice selectInvoice(int invoiceId) throws SQLException {

		String tableName = "INVOICES";
		Connection conn = new PyxisInvoicingConnection(frmPyxisInvoicing).openDatabaseConnection();		
		String query = new StringBuilder().append("SELECT * FROM ").append(tableName).append(" WHERE InvoiceId=?").toString();
		PreparedStatement stmt = conn.prepareStatement(query);
		stmt.setInt(1, invoiceId);		
		ResultSet rs = stmt.executeQuery();
		Invoice inv = new Invoice();

		// If no row matches, a blank Invoice is returned; if several match, the last one wins.
		while (rs.next()) {
			inv.setInvoiceId(rs.getInt("InvoiceId"));
			inv.setCustomerId(rs.getInt("CustId"));
			inv.setCustomerOrderNumber(rs.getString("CustomerRef"));
			inv.setBalanceOnly(rs.getBoolean("BalanceOnly"));
			inv.setOurRef(rs.getString("OurRef"));
			inv.setDate(rs.getDate("Date"));
			inv.setIssued(rs.getBoolean("Issued"));
			inv.setPaid(rs.getBoolean("Paid"));
			inv.setInvoiceTotal((float) rs.getFloat("InvoiceTotal"));
		}

		conn.close();
		return inv;
	}

	/**
	 * Selects and returns a credit note from the database
	 * @param creditNoteId
	 * @return - Invoice
	 * @throws SQLException
	 */
	private Invoice selectCreditNote(int creditNoteId) throws SQLException {
		String tableName = "CREDITNOTES";
		Connection conn = new PyxisInvoicingConnection(frmPyxisInvoicing).openDatabaseConnection();

		String query = new StringBuilder().append("SELECT * FROM ")	.append(tableName).append(" WHERE CreditNoteId=?").toString();

		PreparedStatement stmt = conn.prepareStatement(query);
		stmt.setInt(1, creditNoteId);

		ResultSet rs = stmt.executeQuery();

		Invoice inv = new Invoice();

		// Credit note columns are mapped onto Invoice fields: CreditNoteId becomes the invoice id,
		// CustomerNo the customer id and Amount the total.
		while (rs.next()) {
			inv.setInvoiceId(rs.getInt("CreditNoteId"));
			inv.setCustomerId(rs.getInt("CustomerNo"));
			inv.setCustomerOrderNumber(rs.getString("CustomerRef"));
			inv.setBalanceOnly(rs.getBoolean("BalanceOnly"));
			inv.setOurRef(rs.getString("OurRef"));
			inv.setDate(rs.getDate("Date"));
			inv.setIssued(rs.getBoolean("Issued"));
			inv.setInvoiceTotal((float) rs.getFloat("Amount"));

		}
		conn.close();
		return inv;
	}

	protected JDateChooser getDateStartDateChooser() {
		return dateStartDateChooser;
	}

	protected JCheckBox getFromCheckBox() {
		return fromCheckBox;
	}

	protected JDateChooser getDateEndDateChooser() {
		return dateEndDateChooser;
	}

	protected String getStatementType() {
		return statementType;
	}

	protected void setStatementType(String statementType) {
		this.statementType = statementType;

	}

	protected JDateChooser getPaymentDateChooser() {
		return paymentDateChooser;
	}

	protected JTextField getPaymentDescriptionTxt() {
		return paymentDescriptionTxt;
	}

	protected JSpinner getPaymentAmountSpin() {
		return paymentAmountSpin;
	}

	/**
	 * Processes a payment entry by getting all payment details set up in the
	 * "Payments tab" and entering them in to the Payments table
	 * @throws SQLException
	 */
	protected void enterPaymentIntoDatabase() throws SQLException {

		int i = 1;
		int x;
		int paymentIdFromDatabase = 0;

		// The selected customer is kept in the static CustomerContact field, so it is shared
		// across instances.
		CustomerContact = getSelectedCustomer();
		
		if (CustomerContact == null) {
			showWarningMessage("Please select a Customer first. Then apply the payment!","No Customer Selected");
			return;
		}

		Payment payment = new Payment();
		payment.setPaymentDescription(paymentDescriptionTxt.getText());
		payment.setPaymentDate(paymentDateChooser.getDate());

		payment.setPaymentCustomerId(CustomerContact.getCustomerId());
		// The spinner's value must be a Double or this cast throws ClassCastException.
		payment.setPaymentAmount((Double) paymentAmountSpin.getValue());

		// Nothing is inserted unless the payment passes its own checks; otherwise its error
		// message is shown.
		if (payment.isPaymentOk()) {
			// A future date only produces a notice and does not stop the insert.
			informUserAboutDateIfInFuture(payment.getPaymentDate());
			
			String tableName = "PAYMENTS";

			String insertPaymentt = new StringBuilder().append("INSERT INTO ")
					.append(tableName)
					.append("(CustomerNo, Description, Amount, Date) Values (?,?,?,?) ").toString();

			PyxisInvoicingConnection pCon = new PyxisInvoicingConnection(frmPyxisInvoicing);
			Connection conn = pCon.openDatabaseConnection();

			PreparedStatement stmt = conn.prepareStatement(insertPaymentt,java.sql.Statement.RETURN_GENERATED_KEYS);
			;
			i = 1;

			stmt.setInt(i, payment.getPaymentCustomerId());
			i++;
			stmt.setString(i, payment.getPaymentDescription());
			i++;
			stmt.setDouble(i, payment.getPaymentAmount());
			i++;

			java.sql.Date sqlDate = new java.sql.Date(payment.getPaymentDate().getTime());
			stmt.setDate(i, sqlDate);
			i++;

			x = stmt.executeUpdate();

			// The generated key is passed to the on-screen table row. If no key comes back, the id
			// stays 0.
			ResultSet res = stmt.getGeneratedKeys();

			while (res.next()) {
				p(new StringBuilder().append("Generated ID is ")
						.append(res.getInt(1)).toString());
				paymentIdFromDatabase = res.getInt(1);
			}

			if (x == 1) {
				p("Transaction was entered");
				// update the table on the screen so can see it immediately
				addPaymentDetailsToTable(payment, paymentIdFromDatabase);

			} else {
				p("The Transaction was not entered");
				showWarningMessage(
						"Payment entry failed. The payment was not entered.",
						"Payment Entry Failed");

			}
			pCon.closeConnection();

		} else {

			showWarningMessage(payment.getPaymentErrorMessage(),
					"Payment Data Error");
		}
		
		// Runs even when the customer is set but the payment data was rejected.
		updateOverallBalance();
	}

	private void informUserAboutDateIfInFuture(Date userEnteredDate) {
		Calendar cal = Calendar.getInstance();
		Date currentDate = cal.getTime();
		// Compares against the current moment, time of day included.
		if (userEnteredDate.after(currentDate)) {			
			String message = "While it may be intentional, please note that the date entered is after the current date";
			String title = "Date Information";
			showMessage(message, title);
		}		
	}
}
