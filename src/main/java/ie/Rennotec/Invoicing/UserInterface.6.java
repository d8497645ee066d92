package ie.Rennotec.Invoicing;

import com.toedter.calendar.JDateChooser;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class UserInterface implements PyxisInvoicingPaths, TableModelListener {

	static ArrayList<LineItem> lineItemObjectsArray = new ArrayList<LineItem>();
	static ArrayList<Float> vatRatesArray = new ArrayList<Float>();
	static Vector<String> lineItemsColumnNames = new Vector<String>();
	static Vector<Vector<Object>> lineItemsRowData = new Vector<Vector<Object>>();
	static HashMap<String, String> CodeDescriptionMap = new HashMap<String, String>();
	static HashMap<Double, BigDecimal> invoiceVatBreakdown = new HashMap<Double, BigDecimal>();
	static HashMap<Double, BigDecimal> invoiceAmountsPerVatRateHashMap = new HashMap<Double, BigDecimal>();

	static TableColumn tableColumn;

	Invoice invoice;
	private static JButton btnDeleteSelected;
	Vector<String> jobsTableColumnNames = new Vector<String>();
	Vector<Vector<Object>> jobsTableRowData = new Vector<Vector<Object>>();

	protected static JFrame frmPyxisInvoicing;

	static ArrayList<ProductCodeObject> productsAL = new ArrayList<ProductCodeObject>();

	private JTextField custOrderNumberTxt;
	private JTextField jobReferenceTxt;
	private JLabel docTypeNumberLbl;

	private static JTextField subTotalTxt;
	private JTextField totalVatTxt;
	private static JTextField docTotalTxt;
	private static JTable invoiceTable;
	private static JComboBox itemProductCodeCombo;
	private static JComboBox itemVatRateCombo;

	private JDateChooser docDateChooser;
	private static JTable customersTable;
	private JTable preparedStatementTable;

	private static void updateLineItemsTable() {

		TableModel tableModel = invoiceTable.getModel();

		invoiceTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		((DefaultTableModel) tableModel).setDataVector(lineItemsRowData,
				lineItemsColumnNames);

		if (invoiceTable.getRowCount() > 0) {
			// The ID column is kept in the model but shrunk to zero width, so it is hidden from
			// view while getValueAt can still read the database ID of a row.
			int columnIndex = getColNames(invoiceTable, "ID");
			invoiceTable.getColumnModel().getColumn(columnIndex)
					.setMinWidth(0);
			invoiceTable.getColumnModel().getColumn(columnIndex)
					.setMaxWidth(0);
			invoiceTable.getColumnModel().getColumn(columnIndex)
					.setPreferredWidth(0);

			columnIndex = getColNames(invoiceTable, "Description");
			invoiceTable.getColumnModel().getColumn(columnIndex)
					.setPreferredWidth(200);
			columnIndex = getColNames(invoiceTable, "Qty");

			invoiceTable.getColumnModel().getColumn(columnIndex)
					.setPreferredWidth(36);
			columnIndex = getColNames(invoiceTable, "Disc.");
			invoiceTable.getColumnModel().getColumn(columnIndex)
					.setPreferredWidth(35);
			columnIndex = getColNames(invoiceTable, "VAT R.");
			invoiceTable.getColumnModel().getColumn(columnIndex)
					.setPreferredWidth(40);
			columnIndex = getColNames(invoiceTable, "Value");
			invoiceTable.getColumnModel().getColumn(columnIndex)
					.setPreferredWidth(82);

			int valueColumn = getColNames(invoiceTable, "Value");
			tableColumn = invoiceTable.getColumnModel().getColumn(valueColumn);

			tableColumn.setCellRenderer(new InvoiceTableCellRenderer());

		}

		// Deleting is offered only while the table has at least one row.
		if (invoiceTable.getRowCount() > 0) {
			btnDeleteSelected.setEnabled(true);
		} else {
			btnDeleteSelected.setEnabled(false);
		}
	}

	/**
	 * 
	 * @param table
	 * @param columnName
	 * @return the column position starting at 0
	 */
	public static int getColNames(JTable table, String columnName) {
		// If no column has that exact name the method returns 0, so a missed lookup silently
		// resolves to the first column rather than failing.
		int myColInt = 0;
		try {

			int columnCount = table.getColumnCount();
			String[] cNames = new String[columnCount];
			for (int c = 0; c < columnCount; c++) {
				cNames[c] = table.getColumnName(c);
			}
			for (int i = 0; i < columnCount; i++) {
				if (columnName.equals(cNames[i])) {
					myColInt = i;
					return myColInt;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return myColInt;
	}

	/**
	 * 
	 * @param quantity
	 * @param discount
	 * @param price
	 * @return the total price from quantity, discount,price as a BigDecimal
	 */
	private BigDecimal getTotalPriceFromQuantityDiscountAndPrice(int quantity,
			double discount, double price) {

		// The discount is a percentage taken off the unit price before multiplying by quantity,
		// e.g. qty 3, price 20, discount 10 gives 20 - 2 = 18 per unit and 54 in total.
		BigDecimal discountFraction = divideBigDecimal(discount, 100);
		BigDecimal cumulativeTempValue = new BigDecimal("0");

		BigDecimal discountValue = multiplyBigDecimal(price, discountFraction);

		cumulativeTempValue = subtractBigDecimal(price, discountValue);

		BigDecimal totalValue = multiplyBigDecimal(quantity,
				cumulativeTempValue);

		return totalValue;
	}

	private void deleteLineItem() {
		int rowIndex = -1;
		PyxisInvoicingConnection pConn;
		int check, id;
		int docId;
		String title, question;
		String docType = "";
		String tableName = "";

		boolean issued = false;
		docId = 0;

		if (invoiceTable.getSelectedRowCount() == 0) {
			showWarningMessage("Nothing to delete as no item has been selected.", "No Selection");
			return;
		}
		pConn = new PyxisInvoicingConnection(frmPyxisInvoicing);

		if (isCreditNote()) {
			docType = "Credit Note";
			
			issued = pConn.wasCreditNoteIssued(getCurrentCreditNoteNumber());
			
			tableName = "CREDITNOTELINEITEMS";
			
			docId=getCurrentCreditNoteNumber();
		} else {
			docType = "Invoice";
			issued = pConn.wasDocIssued(getCurrentInvoiceNumber());
			tableName = "LINEITEMS";
			docId=getCurrentInvoiceNumber();
		}


		rowIndex = invoiceTable.getSelectedRow();

		check = getColNames(invoiceTable, "ID");
		// The row's database ID comes from the hidden ID column, not from the row position.
		id = (Integer) invoiceTable.getValueAt(rowIndex, check);

		title = "Confirm Delete";
		question = String.format(
				"The %s, No. %s has already been issued. "
						+ NEWLINE
						+ "Are you sure you wish to delete this Line Item?",
				docType, docId);

		// Confirmation is asked only for an issued document; deleting from one also reopens it and
		// clears its issued flag so it must be issued again.
		if (issued) {

			if (!areYouSure(question, title)) {
				return;
			}
			pConn.deleteFromRowNameIdValueFromTableName("ID", id, tableName);

			if (isCreditNote()) {
				updateCreditNoteAfterDeletingLineItem(rowIndex, pConn);
				pConn.reOpenCreditNote(getCurrentCreditNoteNumber());
				setCurrentCreditNoteOpen(true);
			} else {
				updateInvoiceAfterDeletingLineItem(rowIndex, pConn);
				pConn.reOpenInvoice(getCurrentInvoiceNumber());
				setCurrentInvoiceOpen(true);
			}
			invoice.setIssued(false);

			showMessage(String.format(
					"%s No. %s will now remain open until"
							+ NEWLINE + "it is reissued.",
					docType, docId, docType + " Open"),"Document Open");
		} else {
			pConn.deleteFromRowNameIdValueFromTableName("ID", id, tableName);
			if (isCreditNote()) {
				updateCreditNoteAfterDeletingLineItem(rowIndex, pConn);
			} else {
				updateInvoiceAfterDeletingLineItem(rowIndex, pConn);
			}
		}
	}

	/**
	 * 
	 * @param rowIndex
	 * @param pConn
	 *            the database layer that wraps all SQL
	 */
	protected void updateInvoiceAfterDeletingLineItem(int rowIndex,
			PyxisInvoicingConnection pConn) {

		// Assumes row order in the table matches the order of lineItemObjectsArray, so the
		// selected row index also indexes the cached LineItem.
		lineItemObjectsArray.remove(rowIndex);

		try {
			loadInvoiceLineItems();
		} catch (SQLException e) {

			e.printStackTrace();
		}

		String newInvoiceTotal = docTotalTxt.getText();
		// The new total is read back from the document-total field, so that field must hold a
		// plain number by now; blank or formatted text makes Double.valueOf throw
		// NumberFormatException.
		double total = Double.valueOf(newInvoiceTotal).doubleValue();
		invoice.setInvoiceTotal(total);
		pConn.updateInvoice(invoice);

		doVatBreakdownWorkForAllLineItems();
	}

	protected void updateCreditNoteAfterDeletingLineItem(int rowIndex,
			PyxisInvoicingConnection pConn) {

		// loadCreditNoteLineItems only appends, so the cache is emptied first to avoid holding the
		// deleted and surviving items twice.
		lineItemObjectsArray.clear();

		try {
			loadCreditNoteLineItems();
		} catch (SQLException e) {

			e.printStackTrace();
		}

		doVatBreakdownWorkForAllLineItems();

		String newInvoiceTotal = docTotalTxt.getText();
		double total = Double.valueOf(newInvoiceTotal).doubleValue();
		invoice.setInvoiceTotal(total);
		pConn.updateCreditNote(invoice);

	}

	protected JButton getBtnDeleteSelected() {
		return btnDeleteSelected;
	}

	/**
	 * Works out the VAT per rate for each line item in lineItemObjectsArray
	 * and places the totals in invoiceVatBreakdown.
	 * 
	 */
	private void doVatBreakdownWorkForAllLineItems() {
		invoiceVatBreakdown.clear();
		invoiceAmountsPerVatRateHashMap.clear();
		invoiceAmountsPerVatRateHashMap.clear();

		for (LineItem li : lineItemObjectsArray) {
			int qty = li.getQuantity();
			double amount = li.getItemPrice();
			double discount = li.getLineItemDiscount();
			double vatRate = li.getVatRate();

			BigDecimal price2 = getTotalPriceFromQuantityDiscountAndPrice(qty,
					discount, amount);
			BigDecimal vatFraction = divideBigDecimal(vatRate, 100.0D);
			BigDecimal cumulativeTempValue = new BigDecimal("0");

			// Totals are keyed by VAT rate, so lines sharing a rate accumulate into one entry,
			// e.g. a line worth 54 at rate 23 adds 54 * 0.23 = 12.42 to the 23 entry.
			if (invoiceVatBreakdown.containsKey(vatRate)) {
				p("Updating the Key");
				BigDecimal vatValue = multiplyBigDecimal(price2, vatFraction);
				cumulativeTempValue = invoiceVatBreakdown.get(vatRate);

				cumulativeTempValue = addBigDecimal(cumulativeTempValue,
						vatValue);

				invoiceVatBreakdown.remove(Double.valueOf(vatRate));

				invoiceVatBreakdown.put(Double.valueOf(vatRate),
						cumulativeTempValue);
			} else {
				p("Entering a new Key");
				BigDecimal vatValue = multiplyBigDecimal(price2, vatFraction);
				cumulativeTempValue = addBigDecimal(cumulativeTempValue,
						vatValue);

				invoiceVatBreakdown.put(Double.valueOf(vatRate),
						cumulativeTempValue);
			}
			// The VAT-exclusive line value is also recorded per rate alongside the VAT amount.
			buildHashMapOfInvoiceAmountsPerVatRate(price2, vatRate);
		}
	}

	protected JTextField getDocTotalTxt() {
		return docTotalTxt;
	}

	protected JTextField getTotalVatTxt() {
		return this.totalVatTxt;
	}

	protected JTextField getSubTotalTxt() {
		return subTotalTxt;
	}

	protected JDateChooser getDocDateChooser() {
		return docDateChooser;
	}

	protected JTextField getJobReferenceTxt() {
		return jobReferenceTxt;
	}

	protected JTextField getCustOrderNumberTxt() {
		return custOrderNumberTxt;
	}

	/**
	 * Cache the whole of the PRODUCTCODES table
	 * 
	 * @throws SQLException
	 */
	static void loadProductCodes() throws SQLException {

		ProductCodeObject pcj;
		PyxisInvoicingConnection pConn = new PyxisInvoicingConnection(
				frmPyxisInvoicing);

		Connection con = pConn.openDatabaseConnection();

		Statement statement = con.createStatement();
		String tableName = "PRODUCTCODES";

		String sql = "select id, ProductCode, Description, Price, VatRate FROM "
				+ tableName + " ORDER BY ProductCode";

		ResultSet rSet = statement.executeQuery(sql);

		itemProductCodeCombo.removeAllItems();
		// Index 0 of the combo is the "Code" placeholder, so product codes start at index 1.
		itemProductCodeCombo.addItem("Code");
		while (rSet.next()) {

			pcj = new ProductCodeObject();

			pcj.setProductCode(rSet.getString("ProductCode"));
			pcj.setProductDescription(rSet.getString("Description"));
			pcj.setProductVatRate(rSet.getFloat("VatRate"));
			pcj.setProductPrice(rSet.getFloat("Price"));

			productsAL.add(pcj);
			// Stored as "Description:VatRate"; a repeated product code overwrites the earlier
			// entry.
			CodeDescriptionMap.put(rSet.getString("ProductCode"), new String(
					rSet.getString("Description") + ":"
							+ rSet.getString("VatRate")));

			itemProductCodeCombo.addItem(rSet.getString("ProductCode"));
		}

		pConn.closeConnection();
	}

	protected static void updateVatRateCombo() {
		try {
			loadVATRates();
		} catch (SQLException e) {

			showErrorMessage("Error loading VAT Rates. " + NEWLINE
					+ e.getMessage(), "Error");
			e.printStackTrace();
		}

		// The combo is rebuilt even after a load failure, from whatever vatRatesArray still holds
		// at that point.
		itemVatRateCombo.removeAllItems();

		// A LinkedHashSet drops repeated rates while keeping the order they came from the
		// database.
		Set<Float> uniqueVatRates = new LinkedHashSet<Float>();

		for (Float f : vatRatesArray) {
			float floatValue = f;
			uniqueVatRates.add(floatValue);
		}

		for (Float f : uniqueVatRates) {
			float floatValue = f;
			itemVatRateCombo.addItem(floatValue);
		}
	}

	private static void loadVATRates() throws SQLException {
		PyxisInvoicingConnection pConn = new PyxisInvoicingConnection(
				frmPyxisInvoicing);

		Connection con = pConn.openDatabaseConnection();

		Statement statement = con.createStatement();
		// Cleared before the query so each call reflects only the current VATRATES rows.
		vatRatesArray.clear();

		String tableName = "VATRATES";
		String sql = "select VatRate FROM " + tableName;
		ResultSet rSet = statement.executeQuery(sql);

		while (rSet.next()) {
			p("LOADING VAT RATE " + rSet.getFloat("VatRate"));

			vatRatesArray.add(rSet.getFloat("VatRate"));
		}
		pConn.closeConnection();
	}

	protected JTable getCustomersTable() {
		return customersTable;
	}

	public void loadAllNonInvoicedJobs(String whereXEquals, String toSearchFor) {

		String tableName;
		tableName = "ordersQuotes";

		PyxisInvoicingConnection dbConn = new PyxisInvoicingConnection(
				frmPyxisInvoicing);
		Connection con = dbConn.openDatabaseConnection();

		jobsTableColumnNames.clear();
		jobsTableRowData.clear();
		// whereXEquals is spliced into the SQL as a column name, so it must be a column of
		// ordersQuotes; only the search value is bound as a parameter. Jobs are limited to
		// Order_No above 0 and P equal to YES.
		String sql = "SELECT Id, Cust_No, Order_No, Quantity, Price, Job_Details  FROM "
				+ tableName
				+ " WHERE "
				+ whereXEquals
				+ "=? AND Order_No>? AND P=?" + " Order by Order_No";

		try {
			PreparedStatement preparedStmt = con.prepareStatement(sql);

			preparedStmt.setString(1, toSearchFor);

			preparedStmt.setInt(2, 0);
			preparedStmt.setString(3,"YES");
			
			int count = 0;
			ResultSet resultSet = preparedStmt.executeQuery();
			ResultSetMetaData metaData = resultSet.getMetaData();
			int columns = metaData.getColumnCount();
			for (int i = 1; i < columns + 1; i++) {
				count++;
			}

			// The six headers follow the order of the six selected columns, and each row copies
			// the columns in that same order.
			jobsTableColumnNames.add("ID");
			jobsTableColumnNames.add("Cust No.");
			jobsTableColumnNames.add("Job No.");
			jobsTableColumnNames.add("Quantity");
			jobsTableColumnNames.add("Price");
			jobsTableColumnNames.add("Description");

			
			while (resultSet.next()) {
				Vector<Object> row = new Vector<Object>(columns);
				for (int i = 1; i < columns + 1; i++) {
					row.addElement(resultSet.getObject(i));
				}
				jobsTableRowData.addElement(row);
			}

			dbConn.closeConnection();
		} catch (SQLException e) {

			showErrorMessage("Error filling the table data: " + e.getMessage(),
					"Error PCI 4294");
			e.printStackTrace();
		}
		finally{
			dbConn.closeConnection();
		}
	}

	@Override
	public void tableChanged(TableModelEvent e) {

	}

	public void addOrderNumberAndRef(Invoice inv) {
		p("o no " + inv.getOurRef());
		if (inv.getCustomerOrderNumber() != null)
			custOrderNumberTxt.setText(inv.getCustomerOrderNumber());
		if (inv.getOurRef() != null)
			jobReferenceTxt.setText(inv.getOurRef());

		docDateChooser.setDate(inv.getDate());
	}

	/**
	 * Opens the invoice or credit note named in the Details column of the
	 * selected row.
	 */
	protected void parseSelectedRow() {
		int rowIndex;

		if (preparedStatementTable.getSelectedRowCount() == 0) {

			showWarningMessage("No row selected. Please select a row first!", "No Row Selected");

			return;
		}
		rowIndex = preparedStatementTable.getSelectedRow();

		int columnIndex = UserInterface.getColNames(preparedStatementTable,
				"Details");

		String detailsValue = (String) preparedStatementTable.getValueAt(
				rowIndex, columnIndex);

		// The Details text is split on single spaces; the first word picks the document type.
		String detailArray[] = detailsValue.split(" ");

		String docType = detailArray[0].toUpperCase();

		Invoice inv = null;

		if (docType.startsWith("INVOICE")) {

			// The invoice number must be the third word; a non-numeric word throws
			// NumberFormatException, which the SQLException handler does not catch.
			int docNumber = Integer.valueOf(detailArray[2]).intValue();

			try {
				// The current document is cleared before loading, so a balance-only invoice leaves
				// the view empty rather than showing the previous one.
				clearCurrentInvoice();

				inv = selectInvoice(docNumber);

				if (!inv.isBalanceOnly()) {

					selectCustomerAndContactForStatements(inv.getCustomerId());

					addCustomerMainContactToGUI(getTheMainCustomer(),
							getTheContact());

					setCurrentInvoiceNumber(docNumber);

					loadInvoiceLineItemsViaOpen();

					this.invoice = inv;

					addOrderNumberAndRef(inv);

					this.setCreditNote(false);

					docTypeNumberLbl.setText("INVOICE "
							+ getCurrentInvoiceNumber());

				} else {
					showWarningMessage("The balance only is available for this inovice. "
							+ NEWLINE + "It cannot be displayed.", "Unable to Display Invoice");
				}
			} catch (SQLException e) {
				showErrorMessage("Error selecting Invoice " + NEWLINE + e.getMessage(),
						"Error selecting Invoice");

				e.printStackTrace();
			}
		} else if (docType.startsWith("CREDIT")) {

			// For credit notes the number must be the fourth word.
			int creditDocNumber = Integer.valueOf(detailArray[3]).intValue();

			try {
				clearCurrentInvoice();

				inv = selectCreditNote(creditDocNumber);

				if (!inv.isBalanceOnly()) {

					selectCustomerAndContactForStatements(inv.getCustomerId());

					addCustomerMainContactToGUI(getTheMainCustomer(),
							getTheContact());

					setCurrentCreditNoteNumber(creditDocNumber);

					loadCreditNoteLineItems();

					this.invoice = inv;

					addOrderNumberAndRef(inv);

					this.setCreditNote(true);
					
					// A credit note opened here is always marked open, whether or not it was
					// issued.
					setCurrentCreditNoteOpen(true);
					
					docTypeNumberLbl.setText("CREDIT NOTE "
							+ getCurrentCreditNoteNumber());
				} else {
					showWarningMessage("The balance only is available for this Credit Note. "
							+ NEWLINE + "It cannot be displayed.", "Unable to Display Credit Note");
				}
			} catch (SQLException e) {
				showErrorMessage("Error selecting Invoice " + NEWLINE + e.getMessage(),
						"Error selecting Invoice");

				e.printStackTrace();
			}

		} else if (docType.startsWith("PAYMENT")) {
			// payments are not opened here

		}

	}

	protected void loadCreditNoteLineItems() throws SQLException {
		String roundedValue;

		lineItemsColumnNames.clear();
		lineItemsRowData.clear();
		// Line items are appended to lineItemObjectsArray without clearing it, so a caller wanting
		// a fresh list must clear it first.
		invoiceAmountsPerVatRateHashMap.clear();

		p("Loading Credit Note Line Items for Credit Note no. "
				+ getCurrentCreditNoteNumber());
		docTypeNumberLbl.setText("CREDIT NOTE " + getCurrentCreditNoteNumber());
		
		PyxisInvoicingConnection pConn = new PyxisInvoicingConnection(
				frmPyxisInvoicing);
		Connection con = pConn.openDatabaseConnection();

		Statement loadLineItemsStmt = con.createStatement();
		String tableName = "CREDITNOTELINEITEMS";

		String sql = "select ID, Description, Quantity, Amount, Discount, VatRate FROM "
				+ tableName + " WHERE CreditNoteId=" + getCurrentCreditNoteNumber();

		ResultSet rSet = loadLineItemsStmt.executeQuery(sql);

		ResultSetMetaData mData;
		mData = rSet.getMetaData();
		int columns = mData.getColumnCount();

		// The first six headers match the six selected columns in order; the seventh, Value, is
		// the computed line total appended to each row.
		lineItemsColumnNames.add("ID");
		lineItemsColumnNames.add("Description");
		lineItemsColumnNames.add("Qty.");
		lineItemsColumnNames.add("Price");
		lineItemsColumnNames.add("Disc.t");
		lineItemsColumnNames.add("VAT R.");
		lineItemsColumnNames.add("Value");

		while (rSet.next()) {
			Vector<Object> row = new Vector<Object>(columns);
			for (int i = 1; i < columns + 1; i++) {
				row.addElement(rSet.getObject(i));
			}

			// Value is quantity times amount less the discount percentage, e.g. qty 2, amount 10,
			// discount 5 gives 20 - 1 = 19 before rounding.
			float value = rSet.getFloat("Quantity") * rSet.getFloat("Amount");
			float newValue = value - value * rSet.getFloat("Discount") / 100;
			
			roundedValue=getBigDecimal(newValue);

			row.addElement(roundedValue);

			lineItemsRowData.addElement(row);

			// build the line item object
			LineItem item = new LineItem();

			item.setLineItemId(rSet.getInt("ID"));
			item.setItemDescription(rSet.getString("Description"));
			item.setQuantity(rSet.getInt("Quantity"));
			item.setItemPrice(rSet.getFloat("Amount"));
			item.setVatRate(rSet.getFloat("VatRate"));
			item.setLineItemDiscount(rSet.getFloat("Discount"));

			lineItemObjectsArray.add(item);
		}

		// The VAT breakdown is rebuilt from the freshly loaded items before the table and subtotal
		// are refreshed.
		doVatBreakdownWorkForAllLineItems();

		updateLineItemsTable();
		updateSubtotalExcludingVAT();

		pConn.closeConnection();
	}
}
