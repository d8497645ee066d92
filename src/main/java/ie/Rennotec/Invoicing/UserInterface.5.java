package ie.Rennotec.Invoicing;

import com.toedter.calendar.JDateChooser;
import java.awt.image.BufferedImage;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.TableModelListener;

public class UserInterface implements PyxisInvoicingPaths, TableModelListener {

	/**
	 * These static collections are shared by every instance and back the line items table. The row
	 * and column vectors are cleared and refilled on each load.
	 */
	static ArrayList<LineItem> lineItemObjectsArray = new ArrayList<LineItem>();
	static Vector<String> lineItemsColumnNames = new Vector<String>();
	
	static Vector<Vector<Object>> lineItemsRowData = new Vector<Vector<Object>>();

	/**
	 * Maps a VAT rate to the total amount excluding VAT charged at that rate. It is rebuilt from
	 * scratch by updateSubtotalExcludingVAT.
	 */
	static HashMap<Double, BigDecimal> invoiceAmountsPerVatRateHashMap = 
			new HashMap<Double, BigDecimal>();

	Invoice invoice;

	private BufferedImage bufferedImageInTransformation;
	
	public void setBufferedImageInTransformation(BufferedImage bufferedImageInTransformation) {
		this.bufferedImageInTransformation = bufferedImageInTransformation;
	}
	public BufferedImage getBufferedImageInTransformation() {
		return bufferedImageInTransformation;
	}
	protected static JFrame frmPyxisInvoicing;

	private JTextField custOrderNumberTxt;

	private JTextField jobReferenceTxt;

	private JLabel docTypeNumberLbl;

	private static JTextField subTotalTxt;

	private JTextField totalVatTxt;

	private static JTextField docTotalTxt;

	private static JSpinner qtySpin;

	private JTextArea itemDescriptionTxt;

	private JSpinner itemPriceSpin;

	private static JComboBox itemVatRateCombo;

	private JSpinner itemDiscountPercentSpin;

	private JDateChooser docDateChooser;

	
	private void insertCreditNoteLineItem() {
		
		// createInvoiceObject reads the selected customer's id, so a customer must be chosen
		// before anything is written.
		if(getSelectedCustomer() == null) {
			
			showWarningMessage("No Customer has been selected.", "No Customer Selected");
			return;
		} 
			
		
		LineItem item = new LineItem();
		
		// These casts require qtySpin to hold an Integer, the price and discount spinners to hold
		// Doubles, and the VAT combo to hold Float items. Any other type throws
		// ClassCastException.
		item.setQuantity((Integer) qtySpin.getValue());
		
		String desc = itemDescriptionTxt.getText();
		// The euro sign is stored as the text "(EURO)".
		desc = desc.replace("\u20AC", "(EURO)");
		item.setItemDescription( desc);
		
		item.setItemPrice((Double) itemPriceSpin.getValue());
		item.setLineItemDiscount((Double) itemDiscountPercentSpin.getValue());
		item.setVatRate((Float) (itemVatRateCombo.getSelectedItem()));
		item.setItemDeleted(false);

		if (item.isLineItemOk()) {
			PyxisInvoicingConnection dbConn = new PyxisInvoicingConnection(frmPyxisInvoicing);
			// An open credit note gets the item appended. Otherwise a new credit note number is
			// allocated and the credit note row is inserted first.
			if (isCurrentCreditNoteOpen()) {
				boolean issued = dbConn.wasCreditNoteIssued(getCurrentCreditNoteNumber());
				String title = "Confirm Insertion";
				String question = String.format("The CREDIT NOTE, No. %s has already been issued. " + NEWLINE
						+ "Are you sure you wish to Insert this Line Item?", getCurrentCreditNoteNumber());
				// Adding to an issued credit note needs confirmation, then reopens it and marks it
				// unissued until it is reissued.
				if (issued) {
					if (!areYouSure(question, title)) {
						return;
					}
					showMessage(String.format("CREDIT NOTE No. %s will now remain open until" + NEWLINE + "it is reissued.",
							getCurrentCreditNoteNumber()), "Credit Note Open");
					
					dbConn.reOpenCreditNote(getCurrentCreditNoteNumber());
					
					setCurrentCreditNoteOpen(true);
					invoice.setIssued(false);
					setCreditNoteNumberSet(true);

					updateExistingCreditNote(item, dbConn);

				} else {
					updateExistingCreditNote(item, dbConn);
				}
			} else {
				try {
					int creditNoteNumber = dbConn.getNextCreditNoteNumber();
					setCurrentCreditNoteNumber(creditNoteNumber);
					setCreditNoteNumberSet(true);
				} catch (SQLException e) {
					e.printStackTrace();
				} finally {
					dbConn.closeConnection();
				}
				invoice = createInvoiceObject(getCurrentCreditNoteNumber());

				if (!invoice.invoiceDataOk) {
					showWarningMessage(invoice.getInvoiceErrorMessage(), "Credit Note Data Errors");
					return;
				}
				// The finally block above closed the connection, so it is reopened for the
				// inserts.
				dbConn.openDatabaseConnection();
				// The credit note row is inserted before its line item, which carries the credit
				// note number as its invoice id.
				dbConn.insertNewCreditNote(invoice);

				setCurrentCreditNoteOpen(true);
				docTypeNumberLbl.setText(String.valueOf("CREDIT NOTE " + getCurrentCreditNoteNumber()));
				item.setInvoiceId(getCurrentCreditNoteNumber());
				// The database id returned for the new line is set on the item before it joins
				// lineItemObjectsArray, the list the totals are computed from.
				item.setLineItemId(dbConn.insertNewCreditNoteLineItem(item));
				lineItemObjectsArray.add(item);
				try {
					loadCreditNotesLineItems();
				} catch (SQLException e) {
					e.printStackTrace();
				} finally {
					dbConn.closeConnection();
				}
				// docTotalTxt was just rewritten by updateSubtotalExcludingVAT through
				// loadCreditNotesLineItems. It holds a plain two-place decimal such as "123.45",
				// which Double.valueOf parses; reading it before the reload would store the
				// previous total.
				String newInvoiceTotal = docTotalTxt.getText();
				double total = Double.valueOf(newInvoiceTotal);
				invoice.setInvoiceTotal(total);
				dbConn.updateCreditNote(invoice);
				// Resets the discount so the next line does not inherit it.
				itemDiscountPercentSpin.setValue(0.00);

			}
			
		} else {
			showWarningMessage(item.getLineItemError(), "Line Item Error");

		}
		hideProgressDialog();
	}

	/**
	 * Adds a line to the current credit note. It rebuilds the Invoice object, reloads the lines,
	 * stores the recomputed total, and closes dbConn after the reload.
	 */
	protected void updateExistingCreditNote(LineItem item, PyxisInvoicingConnection dbConn) {
		invoice = createInvoiceObject(getCurrentCreditNoteNumber());

		if (!invoice.invoiceDataOk) {
			showWarningMessage(invoice.getInvoiceErrorMessage(), "Credit Note Data Errors");
			return;
		}

		setCurrentCreditNoteOpen(true);
		docTypeNumberLbl.setText(String.valueOf("CREDIT NOTE " + getCurrentCreditNoteNumber()));
		item.setInvoiceId(getCurrentCreditNoteNumber());
		item.setLineItemId(dbConn.insertNewCreditNoteLineItem(item));
		lineItemObjectsArray.add(item);
		try {
			loadCreditNotesLineItems();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			dbConn.closeConnection();
		}
		// Must follow the reload, which rewrites docTotalTxt with the recomputed two-place total.
		String newInvoiceTotal = docTotalTxt.getText();
		double total = Double.valueOf(newInvoiceTotal);
		invoice.setInvoiceTotal(total);
		dbConn.updateCreditNote(invoice);
		itemDiscountPercentSpin.setValue(0.00);
		hideProgressDialog();
	}
	
	
	/**
	 * Accepts an optional minus sign, digits and an optional fraction with at least one digit. "",
	 * "1.", ".5", "+1" and "1e3" are rejected.
	 */
	protected static boolean isNumeric(String str) {
		return str.matches("-?\\d+(\\.\\d+)?");
	}

	/**
	 * getSelectedCustomer() must not be null here. A new document always starts unissued and
	 * unpaid.
	 */
	private Invoice createInvoiceObject(int invoiceNumber) {
		Invoice inv = new Invoice();

		inv.setInvoiceId(invoiceNumber);
		inv.setCustomerId(getSelectedCustomer().getCustomerId());
		inv.setCustomerOrderNumber(custOrderNumberTxt.getText());
		inv.setYear(1);		
		inv.setOurRef(jobReferenceTxt.getText());
		inv.setDate(docDateChooser.getDate());
		inv.setIssued(false);
		inv.setPaid(false);

		return inv;
	}

	
	/**
	 * This does not clear or refill lineItemObjectsArray, and the LineItem built for each row is
	 * not added to it, so the totals use whatever the list already holds.
	 */
	protected void loadInvoiceLineItems() throws SQLException {
		
		lineItemsColumnNames.clear();
		lineItemsRowData.clear();

		p("Loading Invoice Line Items for invoice no. " + getCurrentInvoiceNumber());

		PyxisInvoicingConnection pConn = new PyxisInvoicingConnection(frmPyxisInvoicing);

		Connection con = pConn.openDatabaseConnection();
		Statement loadLineItemsStmt = con.createStatement();

		String tableName = "LINEITEMS";

		String sql4 = new StringBuilder().append("select ID, Description, Quantity, Amount, Discount, VatRate ")
				.append("FROM ").append(tableName).append(" ").append("WHERE InvoiceId=").append(getCurrentInvoiceNumber()).toString();

		p(new StringBuilder().append("Tge query is ").append(sql4).toString());
		ResultSet rSet = loadLineItemsStmt.executeQuery(sql4);

		ResultSetMetaData mData = rSet.getMetaData();
		int columns = mData.getColumnCount();

		
		// Seven headers cover the six selected columns plus the computed Value appended to each
		// row. The select list order must match these headers.
		lineItemsColumnNames.add("ID");
		lineItemsColumnNames.add("Description");
		lineItemsColumnNames.add("Qty.");
		lineItemsColumnNames.add("Price");
		lineItemsColumnNames.add("Disc.");
		lineItemsColumnNames.add("VAT R.");
		lineItemsColumnNames.add("Value");



		while (rSet.next()) {
			Vector<Object> row = new Vector<Object>(columns);	
				
			for (int i = 1; i < columns + 1; i++) {
				row.addElement(rSet.getObject(i));
			}
			
			// Line value after the percentage discount, shown in the extra "Value" column
			float value = rSet.getFloat		("Quantity") * rSet.getFloat("Amount");
			// Example: quantity 3 at 19.99 with discount 10 gives about 59.97 − 5.997 = 53.973,
			// shown as "53.97". This is computed in float, unlike the BigDecimal totals.
			float newValue = value - ((value * rSet.getFloat("Discount")) / 100);
			
			
			row.addElement(getBigDecimal(newValue));
			
			lineItemsRowData.addElement(row);
			
			LineItem item = new LineItem();
			item.setLineItemId(rSet.getInt("ID"));
			item.setItemDescription(rSet.getString("Description"));
			item.setQuantity(rSet.getInt("Quantity"));
			item.setItemPrice(rSet.getFloat("Amount"));
			item.setVatRate(rSet.getFloat("VatRate"));
			item.setLineItemDiscount(rSet.getFloat("Discount"));
			
		}
		
		
		updateLineItemsTable();
		
		updateSubtotalExcludingVAT();
		pConn.closeConnection();
	}
	
	
	protected void loadInvoiceLineItemsViaOpen() throws SQLException {
		
		
		lineItemsColumnNames.clear();
		lineItemsRowData.clear();
		// Unlike loadInvoiceLineItems, this rebuilds lineItemObjectsArray from the rows, so the
		// totals match the opened invoice.
		lineItemObjectsArray.clear();

		p("Loading Invoice Line Items for invoice no. " + getCurrentInvoiceNumber());

		PyxisInvoicingConnection pConn = new PyxisInvoicingConnection(frmPyxisInvoicing);

		Connection con = pConn.openDatabaseConnection();
		Statement loadLineItemsStmt = con.createStatement();

		String tableName = "LINEITEMS";

		String sql4 = new StringBuilder().append("select ID, Description, Quantity, Amount, Discount, VatRate ")
				.append("FROM ").append(tableName).append(" ").append("WHERE InvoiceId=").append(getCurrentInvoiceNumber()).toString();

		
		ResultSet rSet = loadLineItemsStmt.executeQuery(sql4);

		ResultSetMetaData mData = rSet.getMetaData();
		int columns = mData.getColumnCount();

		
		lineItemsColumnNames.add("ID");
		lineItemsColumnNames.add("Description");
		lineItemsColumnNames.add("Qty");
		lineItemsColumnNames.add("Price");
		lineItemsColumnNames.add("Disc.");
		lineItemsColumnNames.add("VAT R.");
		lineItemsColumnNames.add("Value");



		while (rSet.next()) {
			Vector<Object> row = new Vector<Object>(columns);	
				
			for (int i = 1; i < columns + 1; i++) {
				row.addElement(rSet.getObject(i));
			}
			
			float value = rSet.getFloat		("Quantity") * rSet.getFloat("Amount");
			float newValue = value - ((value * rSet.getFloat("Discount")) / 100);
			
			
			row.addElement(getBigDecimal(newValue));
			
			lineItemsRowData.addElement(row);
			
			LineItem item = new LineItem();
			item.setLineItemId(rSet.getInt("ID"));
			item.setItemDescription(rSet.getString("Description"));
			item.setQuantity(rSet.getInt("Quantity"));
			item.setItemPrice(rSet.getFloat("Amount"));
			item.setVatRate(rSet.getFloat("VatRate"));
			item.setLineItemDiscount(rSet.getFloat("Discount"));
			lineItemObjectsArray.add(item);
			
		}
		setCurrentInvoiceOpen(true);
		
		updateLineItemsTable();
		
		updateSubtotalExcludingVAT();
		pConn.closeConnection();
	}
	

	/**
	 * Formats to exactly two decimals without grouping, so 1234.5 shows as "1234.50".
	 * DecimalFormat rounds HALF_EVEN.
	 */
	private String getBigDecimal(double dbl) {

		BigDecimal bd = new BigDecimal(dbl);

		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(2);
		df.setMinimumFractionDigits(2);
		df.setGroupingUsed(false);

		String result = df.format(bd);

		return result;
	}

	/**
	 * new BigDecimal(double) keeps the exact binary value, so 2.675, which is stored just below
	 * 2.675, rounds to 2.67.
	 */
	private BigDecimal getBigDecimalString(double dbl) {

		BigDecimal bd = new BigDecimal(dbl);

		bd = bd.setScale(2, RoundingMode.HALF_EVEN);

		return bd;
	}

	/**
	 * Always gives two decimals in plain notation, so 5 becomes "5.00".
	 */
	private String getBigDecimalString(BigDecimal bd) {

		bd = bd.setScale(2, RoundingMode.HALF_EVEN);

		return bd.toString();
	}

	private BigDecimal addBigDecimal(BigDecimal bd, BigDecimal bd2) {

		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(2);
		df.setMinimumFractionDigits(2);

		BigDecimal bd3 = null;

		bd3 = bd.add(bd2);
		bd3 = bd3.setScale(2, RoundingMode.HALF_EVEN);

		return bd3;
	}

	private BigDecimal divideBigDecimal(double dbl, double dbl2) {

		BigDecimal bd = new BigDecimal(dbl);
		BigDecimal bd2 = new BigDecimal(dbl2);

		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(4);
		df.setMinimumFractionDigits(4);

		BigDecimal bd3 = null;

		// Dividing by 100 always terminates. A double turned into a BigDecimal is a binary
		// fraction, and 100 has only the prime factors 2 and 5. A divisor with any other prime
		// factor could make divide throw ArithmeticException.
		bd3 = bd.divide(bd2);
		// Only three places are kept, so a fourth digit is rounded away: 12.25 / 100 = 0.1225,
		// which becomes 0.122 under HALF_EVEN.
		bd3 = bd3.setScale(3, RoundingMode.HALF_EVEN);

		return bd3;
	}

	private BigDecimal subtractBigDecimal(double dbl, BigDecimal bd2) {

		BigDecimal bd = new BigDecimal(dbl);

		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(2);
		df.setMinimumFractionDigits(2);

		BigDecimal bd3 = null;

		bd3 = bd.subtract(bd2);
		bd3 = bd3.setScale(2, RoundingMode.HALF_EVEN);

		return bd3;
	}

	private BigDecimal subtractBigDecimal(BigDecimal bd, BigDecimal bd2) {

		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(2);
		df.setMinimumFractionDigits(2);

		BigDecimal bd3 = null;

		bd3 = bd.subtract(bd2);
		bd3 = bd3.setScale(2, RoundingMode.HALF_EVEN);

		return bd3;
	}

	private BigDecimal multiplyBigDecimal(double dbl, double dbl2) {

		BigDecimal bd = new BigDecimal(dbl);
		BigDecimal bd2 = new BigDecimal(dbl2);

		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(2);
		df.setMinimumFractionDigits(2);

		BigDecimal bd3 = null;

		bd3 = bd.multiply(bd2);
		bd3 = bd3.setScale(2, RoundingMode.HALF_EVEN);

		return bd3;
	}

	private BigDecimal multiplyBigDecimal(BigDecimal bd, BigDecimal bd2) {

		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(2);
		df.setMinimumFractionDigits(2);

		BigDecimal bd3 = null;

		bd3 = bd.multiply(bd2);
		bd3 = bd3.setScale(2, RoundingMode.HALF_EVEN);

		return bd3;
	}

	private BigDecimal multiplyBigDecimal(double dbl, BigDecimal bd2) {

		BigDecimal bd = new BigDecimal(dbl);

		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(2);
		df.setMinimumFractionDigits(2);

		BigDecimal bd3 = null;

		bd3 = bd.multiply(bd2);
		bd3 = bd3.setScale(2, RoundingMode.HALF_EVEN);

		return bd3;
	}

	
	/**
	 * Reads CREDITNOTELINEITEMS by CreditNoteId and leaves lineItemObjectsArray as it is. The
	 * insert paths append the new item before reloading.
	 */
	protected void loadCreditNotesLineItems() throws SQLException {
		
		lineItemsColumnNames.clear();
		lineItemsRowData.clear();

		p("Loading Credit Notes Line Items for Credit Note no. " + getCurrentCreditNoteNumber());

		PyxisInvoicingConnection pConn = new PyxisInvoicingConnection(frmPyxisInvoicing);

		Connection con = pConn.openDatabaseConnection();
		Statement loadLineItemsStmt = con.createStatement();

		String tableName = "CREDITNOTELINEITEMS";

		String sql4 = new StringBuilder().append("select ID, Description, Quantity, Amount, Discount, VatRate ")
				.append("FROM ").append(tableName).append(" ").append("WHERE CreditNoteId=").append(getCurrentCreditNoteNumber()).toString();

		ResultSet rSet = loadLineItemsStmt.executeQuery(sql4);

		ResultSetMetaData mData = rSet.getMetaData();
		int columns = mData.getColumnCount();

		
		lineItemsColumnNames.add("ID");
		lineItemsColumnNames.add("Description");
		lineItemsColumnNames.add("Qty.");
		lineItemsColumnNames.add("Price");
		lineItemsColumnNames.add("Disc.");
		lineItemsColumnNames.add("VAT R.");
		lineItemsColumnNames.add("Value");



		while (rSet.next()) {
			Vector<Object> row = new Vector<Object>(columns);	
				
			for (int i = 1; i < columns + 1; i++) {
				row.addElement(rSet.getObject(i));
			}
			
			float value = rSet.getFloat		("Quantity") * rSet.getFloat("Amount");
			float newValue = value - ((value * rSet.getFloat("Discount")) / 100);
			
			
			row.addElement(getBigDecimal(newValue));
			
			lineItemsRowData.addElement(row);
			
		}
		
		
		updateLineItemsTable();
		
		updateSubtotalExcludingVAT();
		pConn.closeConnection();
	}

	
	// Accumulates the amount excluding VAT under its VAT rate key
	private void buildHashMapOfInvoiceAmountsPerVatRate(BigDecimal amountExcludingVat, double vatRate) {

		p(new StringBuilder().append("Adding this new tota Price ").append(amountExcludingVat)
				.append(" - with this Vat Rate as the key  ").append(vatRate).toString());

		
		BigDecimal cumulativeTempValue = new BigDecimal("0");
		// Keys are the line's VAT rate widened from float to double, so lines with the same float
		// rate share one key. Each addition is rounded to 2 places.
		if (invoiceAmountsPerVatRateHashMap.containsKey(vatRate)) {
			p("Updating the invoiceAmountsPerVatRateHashMap Key ************************************** "
							+ amountExcludingVat);

			cumulativeTempValue = invoiceAmountsPerVatRateHashMap.get(vatRate);

			cumulativeTempValue = addBigDecimal(cumulativeTempValue, amountExcludingVat);

			invoiceAmountsPerVatRateHashMap.remove(vatRate);
			invoiceAmountsPerVatRateHashMap.put(vatRate, cumulativeTempValue);
		} else {
			p("Entering a new invoiceAmountsPerVatRateHashMap Key +++++++++++++++++++++++++++++++++++++ "
							+ amountExcludingVat);

			invoiceAmountsPerVatRateHashMap.put(vatRate, amountExcludingVat);

		}

		calcTotalVatFromHashMap();

		Set<Double> set = invoiceAmountsPerVatRateHashMap.keySet();
		Iterator<Double> it = set.iterator();

		while (it.hasNext()) {
			double key = it.next();
			p(new StringBuilder().append("the value is ").append(invoiceAmountsPerVatRateHashMap.get(key)).toString());
			p("");
		}

	}

	
	/**
	 * VAT is rounded once per rate bucket, not once per line. Two 0.10 lines at rate 23 give 0.20
	 * × 0.230 = 0.046, shown as 0.05; per line they would sum to 0.02 + 0.02 = 0.04.
	 */
	private BigDecimal calcTotalVatFromHashMap() {
		BigDecimal totalVat = new BigDecimal("0");
		BigDecimal vatValue = new BigDecimal("0");
		BigDecimal vatFraction = new BigDecimal("0");

		Iterator<Double> keySetIterator = invoiceAmountsPerVatRateHashMap.keySet().iterator();
		while (keySetIterator.hasNext()) {
			double key = keySetIterator.next();
			BigDecimal value = invoiceAmountsPerVatRateHashMap.get(key);

			vatFraction = divideBigDecimal(key, 100);
			vatValue = multiplyBigDecimal(vatFraction, value);

			totalVat = addBigDecimal(vatValue, totalVat);

			p(vatFraction + "% VAT - value from invoiceAmountsPerVatRateHashMap is****************************** " + totalVat);

		}
		return totalVat;
	}

	private void updateSubtotalExcludingVAT() {

		BigDecimal thisItemValue = new BigDecimal("0");
		BigDecimal runningTotal = new BigDecimal("0");
		BigDecimal vatTotal = new BigDecimal("0");
		BigDecimal runningVatTotal = new BigDecimal("0");
		BigDecimal newPrice = new BigDecimal("0");
		// Clearing first stops the per-rate amounts from piling up across repeated recalculations.
		invoiceAmountsPerVatRateHashMap.clear();

		int qty = 0;
		double price = 0.00;
		double vatRate = 0.00;

		double discount = 0.00;

		// Totals come from lineItemObjectsArray, not from lineItemsRowData, so the list must hold
		// the current document's items before this runs.
		for (LineItem item : lineItemObjectsArray) {
			qty = item.getQuantity();
			price = item.getItemPrice();
			// The int quantity widens to double and selects the (double, double) overload; 3 ×
			// 19.99 rounds to 59.97.
			thisItemValue = multiplyBigDecimal(qty, price);
			p("");
			p(new StringBuilder().append("Quantity ").append(qty).toString());
			p(new StringBuilder().append("Price ").append(price).toString());
			p(new StringBuilder().append("thisItem Value ").append(thisItemValue).toString());
			p("");


			discount = item.getLineItemDiscount();
			// A zero or negative discount leaves the value unchanged.
			if (discount > 0) {
				BigDecimal discountFraction = divideBigDecimal(discount, 100);
				BigDecimal discountValue = multiplyBigDecimal(thisItemValue, discountFraction);
				newPrice = subtractBigDecimal(thisItemValue, discountValue);
				p(new StringBuilder().append("new price ").append(newPrice).toString());
				p("");
			} else {
				newPrice = thisItemValue;
			}


			runningTotal = addBigDecimal(newPrice, runningTotal);

			vatRate = item.getVatRate();

			BigDecimal vatFraction = divideBigDecimal(vatRate, 100);
			BigDecimal vatValue = multiplyBigDecimal(newPrice, vatFraction);
			p(new StringBuilder().append("1130 vat value ").append(vatValue).append("  running total ")
					.append(runningVatTotal).toString());

			// This per-line VAT total is only logged. The VAT shown on screen comes from
			// calcTotalVatFromHashMap below.
			vatTotal = addBigDecimal(vatValue, runningVatTotal);
			runningVatTotal = vatTotal;

			p(new StringBuilder().append("running vat total ").append(runningVatTotal).toString());

			buildHashMapOfInvoiceAmountsPerVatRate(newPrice, vatRate);
		}
		
		subTotalTxt.setText(getBigDecimalString(runningTotal));

		// VAT is computed per rate from the accumulated amounts
		BigDecimal vat = calcTotalVatFromHashMap();
		totalVatTxt.setText(getBigDecimalString(vat));

		docTotalTxt.setText(getBigDecimalString(addBigDecimal(vat, runningTotal)));
		
	}

}
