/*
 * Builds the list of statement lines for one customer by reading rows from the BALANCES, INVOICES,
 * PAYMENTS and CREDITNOTES tables and turning each row into a StatementObject. The three
 * selectBalancesInOrder overloads first settle a start date, either from a balance row, from a
 * given date or from a fixed 1970 date, and then call the date-range selectors in turn. Each
 * overload appends the selectors' results into the shared compiledTransactionsArray, which it
 * clears at the start and returns at the end. Invoices fill the debit amount, while payments and
 * credit notes fill the credit amount. Every selector opens its own connection through
 * PyxisInvoicingConnection and closes it after reading its rows.
 */
package ie.Rennotec.Invoicing;

import ie.Rennotec.DisplayMessages.Message;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JFrame;

public class BalancingClass
{
	/**
	 * Holds the lines built by the latest selectBalancesInOrder call and is returned as is, so a
	 * later call on the same instance clears the list that an earlier caller received. The first
	 * two overloads replace it with the list returned by the invoice selector.
	 */
	ArrayList<StatementObject> compiledTransactionsArray = new ArrayList<StatementObject>();

	/**
	 * Shows the error dialogs raised when a query fails while a statement is being assembled.
	 */
	Message msg = new Message();

	public BalancingClass(JFrame mainFrame)
	{

		// Parents the error dialogs to the application's main window.
		msg.setAppMainWindow(mainFrame);
	}

	// this is for all balances
	public ArrayList<StatementObject> selectBalancesInOrder(Date toNotIncludingDate, int customerNumber, String view)
	{

		// The view argument is never read. Unlike the next overload, this one calls the invoice
		// and credit note selectors without the issued filter, so rows of any issued state are
		// listed.
		java.sql.Date sqlDate = null;
		p("Customer number being checked is " + customerNumber);
		ArrayList<StatementObject> tempAL = new ArrayList<StatementObject>();
		StatementObject sto = null;
		compiledTransactionsArray.clear();
		// This stays 0 when no balance row is found, and 0 also counts as in range when the
		// balance shares the statement date.
		int dateInRange = 0;

		try
		{
			// If this throws, sto stays null and the statement starts from the beginning of time.
			sto = selectBalancesBroughtForward(toNotIncludingDate, customerNumber);

		}
		catch (SQLException e1)
		{
			msg.showErrorMessage("Application Error creating the Statement Object.", "Statement Object Error");
			e1.printStackTrace();

		}
		// if the sto is not null then we have a balance forward
		// before we add anything, we check if the sto is in the correct
		// date range
		Calendar cal = Calendar.getInstance();

		if (sto != null)
		{
			// A positive result means the balance is dated after toNotIncludingDate. For example,
			// a balance dated the 10th against a statement up to the 1st gives a positive value,
			// while the same day gives 0.
			dateInRange = sto.getStatementDate().compareTo(toNotIncludingDate);
			p("Starting Date was selected. . . " + dateInRange + "  statement item description " + sto.getStatementItemDescription());

			// The two-argument selector always labels its row "Balance Forward " followed by an
			// ID, so on this path the Opening Balance test is always passed and only the date
			// decides.
			if (dateInRange > 0 && sto.getStatementItemDescription().contains("Opening Balance") == false)

			{
				// the balance brought forward is dated after the statement
				// date, so it is not used and the statement starts from the
				// 'beginning of time'
				cal.set(1970, 0, 0);
				// Day 0 of January rolls back to 31 December 1969 in a lenient Calendar, and the
				// current time of day is kept, so rows dated from 1970 onwards fall inside the
				// range.
				long d1 = cal.getTimeInMillis();
				sqlDate = new java.sql.Date(d1);
				p("we are not using the balance item . . . ");

			}
			else

			{
				// the sto date is set to the balance forward's date
				// in other words it is to be used
				Date startDate = sto.getStatementDate();
				cal.setTime(startDate);

				// Invoices, payments and credit notes are then fetched from the balance's own
				// date, that date included, up to but not including toNotIncludingDate.
				sqlDate = new java.sql.Date(startDate.getTime());
				SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy");

				sdf.format(sqlDate);
				p("we are using the selected date . . . ");
			}

		}
		else

		{
			// as there is no balance brought forward, we use the
			// beginning of time as the starting date
			cal.set(1970, 0, 0);
			long d1 = cal.getTimeInMillis();
			sqlDate = new java.sql.Date(d1);

		}

		// Invoices come first and become the list itself, then payments and credit notes are
		// appended in that order. The list is not sorted here.
		try
		{
			// assemble the rest of the transaction items
			compiledTransactionsArray = selectInvoicesViaDateRange(sqlDate, toNotIncludingDate, customerNumber);
			// Items are copied into the compiled list one by one, so clearing tempAL afterwards
			// leaves them in place.
			tempAL = selectPaymentsViaDateRange(sqlDate, toNotIncludingDate, customerNumber);

			for (StatementObject stmo : tempAL)

			{
				compiledTransactionsArray.add(stmo);
			}

			tempAL.clear();

			tempAL = selectCreditNotesViaDateRange(sqlDate, toNotIncludingDate, customerNumber);

			for (StatementObject stmo : tempAL)

			{
				compiledTransactionsArray.add(stmo);
			}

			tempAL.clear();

			// the balance brought forward is only attached when it is not
			// dated after the statement date
			if (sto instanceof StatementObject && sto.getStatementDate() != null && dateInRange <= 0)

			{
				// The balance goes at the end of the list. An opening balance dated after
				// toNotIncludingDate still supplies the start date above but is not listed,
				// because dateInRange is positive.
				compiledTransactionsArray.add(sto);
			}

		}
		catch (SQLException e)
		{
			// If a selector fails, the items gathered before it are returned. When the invoice
			// query fails, that is the cleared, empty list.
			msg.showErrorMessage("Application Error while assembling the statement transaction list.", "Transaction List Error");
			e.printStackTrace();

		}

		return compiledTransactionsArray;
	}

	// this is for all balances
	public ArrayList<StatementObject> selectBalancesInOrder(Date toNotIncludingDate, int customerNumber)
	{
		// Follows the same steps as the overload above, except that invoices and credit notes are
		// limited to rows whose ISSUED column is true.
		java.sql.Date sqlDate = null;
		p("Customer number being checked is " + customerNumber);
		ArrayList<StatementObject> tempAL = new ArrayList<>();
		StatementObject sto = null;
		compiledTransactionsArray.clear();
		int dateInRange = 0;

		try
		{
			sto = selectBalancesBroughtForward(toNotIncludingDate, customerNumber);

		}
		catch (SQLException e1)
		{
			msg.showErrorMessage("Application Error creating the Statement Object.", "Statement Object Error");
			e1.printStackTrace();

		}
		// if the sto is not null then we have a balance forward
		// before we add anything, we check if the sto is in the correct
		// date range
		Calendar cal = Calendar.getInstance();

		if (sto != null)
		{
			dateInRange = sto.getStatementDate().compareTo(toNotIncludingDate);
			p("Starting Date was selected. . . " + dateInRange + "  statement item description " + sto.getStatementItemDescription());

			if (dateInRange > 0 && sto.getStatementItemDescription().contains("Opening Balance") == false)

			{
				// the balance brought forward is dated after the statement
				// date, so it is not used and the statement starts from the
				// 'beginning of time'
				cal.set(1970, 0, 0);
				long d1 = cal.getTimeInMillis();
				sqlDate = new java.sql.Date(d1);
				p("we are not using the balance item . . . ");

			}
			else

			{
				// the sto date is set to the balance forward's date
				// in other words it is to be used
				Date startDate = sto.getStatementDate();
				cal.setTime(startDate);

				sqlDate = new java.sql.Date(startDate.getTime());
				SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy");

				sdf.format(sqlDate);
				p("we are using the selected date . . . ");
			}

		}
		else

		{
			// as there is no balance brought forward, we use the
			// beginning of time as the starting date
			cal.set(1970, 0, 0);
			long d1 = cal.getTimeInMillis();
			sqlDate = new java.sql.Date(d1);

		}

		try
		{
			// assemble the rest of the transaction items
			boolean issued = true;
			// Passing issued limits the invoice rows to issued ones, and the credit note call
			// below gets the same limit.
			compiledTransactionsArray = selectInvoicesViaDateRange(sqlDate, toNotIncludingDate, customerNumber, issued);
			tempAL = selectPaymentsViaDateRange(sqlDate, toNotIncludingDate, customerNumber);

			for (StatementObject stmo : tempAL)

			{
				compiledTransactionsArray.add(stmo);
			}

			tempAL.clear();

			tempAL = selectCreditNotesViaDateRange(sqlDate, toNotIncludingDate, customerNumber, issued);

			for (StatementObject stmo : tempAL)

			{
				compiledTransactionsArray.add(stmo);
			}

			tempAL.clear();

			// the balance brought forward is only attached when it is not
			// dated after the statement date
			if (sto instanceof StatementObject && sto.getStatementDate() != null && dateInRange <= 0)

			{
				compiledTransactionsArray.add(sto);
			}

		}
		catch (SQLException e)
		{
			msg.showErrorMessage("Application Error while assembling the statement transaction list.", "Transaction List Error");
			e.printStackTrace();

		}

		return compiledTransactionsArray;
	}

	// this is for a specific balance forward
	public ArrayList<StatementObject> selectBalancesInOrder(Date dateFrom, Date toNotIncludingDate, int customerNumber)
	{
		// Builds the statement from a given start date instead of from the latest balance row. The
		// balance found after that date is put at the head of the list, ahead of the transactions.
		p("Customer number being checked is " + customerNumber);
		java.sql.Date sqlStartDate = null;

		ArrayList<StatementObject> tempAL = new ArrayList<>();
		StatementObject sto = null;

		compiledTransactionsArray.clear();

		// dateFrom must not be null, since its time is read directly.
		long sDate = dateFrom.getTime();
		sqlStartDate = new java.sql.Date(sDate);

		p("Start date being applied " + sqlStartDate.toString());

		// do the balance
		try
		{
			// do the balance brought forward from the
			// date in question and do the invoices, payments and credit notes
			// then add those transactions to the compiledTransactionsArray
			sto = selectBalancesBroughtForward(sqlStartDate, toNotIncludingDate, customerNumber, true);

		}
		catch (SQLException e1)
		{
			msg.showErrorMessage("Application Error creating the Statement Object.", "Statement Object Error");
			e1.printStackTrace();
		}

		if (sto != null)
		{
			// The balance is added before any transaction, unlike the other overloads, where it
			// comes last.
			compiledTransactionsArray.add(sto);
		}

		boolean issued = true;
		try
		{
			tempAL = selectInvoicesViaDateRange(sqlStartDate, toNotIncludingDate, customerNumber, issued);

			for (StatementObject stmo : tempAL)
			{
				compiledTransactionsArray.add(stmo);
			}
			tempAL.clear();

			tempAL = selectPaymentsViaDateRange(sqlStartDate, toNotIncludingDate, customerNumber);

			for (StatementObject stmo : tempAL)
			{
				compiledTransactionsArray.add(stmo);
			}

			tempAL.clear();

			tempAL = selectCreditNotesViaDateRange(sqlStartDate, toNotIncludingDate, customerNumber, issued);

			for (StatementObject stmo : tempAL)
			{
				compiledTransactionsArray.add(stmo);
			}
			tempAL.clear();

		}
		catch (SQLException e)
		{
			
			// Failures here are only printed, and no dialog is shown, so the caller gets whatever
			// was appended before the failing query.
			e.printStackTrace();
		}

		return compiledTransactionsArray;

	}

	/**
	 * Reads the customer's balance rows dated after beforeThisDate. Each row overwrites so, so the
	 * method returns the last row read, or null when no row matches, because the query sets no
	 * order.
	 */
	protected StatementObject selectBalancesBroughtForwardBeforeDate(Date beforeThisDate, Date toNotIncludingDate, int customerNumber) throws SQLException
	{
		p("");
		p("SELECTING BALANCES - VIA OVERRIDE ");

		String tableName = "BALANCES";

		String dateQuery = "SELECT CustomerNo, ManualEntry, Amount, Date FROM " + tableName + " WHERE CustomerNo=? AND Date >?";

		p("query is  " + dateQuery);

		PyxisInvoicingConnection pConn = new PyxisInvoicingConnection();
		java.sql.Connection conn = pConn.openDatabaseConnection();
		java.sql.PreparedStatement stmt = conn.prepareStatement(dateQuery);
		// The first placeholder takes the customer number and the second takes beforeThisDate,
		// converted to a java.sql.Date.
		stmt.setInt(1, customerNumber);
		long sDate = beforeThisDate.getTime();
		java.sql.Date sqlStartDate = new java.sql.Date(sDate);
		stmt.setDate(2, sqlStartDate);

		java.sql.ResultSet dateQueryResultSet = stmt.executeQuery();

		// getFetchSize reports the driver's fetch-size hint, not the number of rows.
		p("query is  " + dateQueryResultSet.getFetchSize());

		StatementObject so = null;
		int i = 1;

		while (dateQueryResultSet.next())
		{
			so = new StatementObject();
			so.setCustomerId(dateQueryResultSet.getInt("CustomerNo"));
			p("Customer number " + so.getCustomerId());
			so.setStatementDebitAmount(dateQueryResultSet.getDouble("Amount"));
			so.setStatementDate(dateQueryResultSet.getDate("Date"));

			// now set the balance description
			boolean manualEntry = dateQueryResultSet.getBoolean("ManualEntry");

			// A row with ManualEntry false is labelled a balance forward, and a manual row is
			// labelled an opening balance, which selectBalancesInOrder later checks by text.
			if (!manualEntry)

			{
				so.setStatementItemDescription("Balance Forward ");

			}
			else

			{
				so.setStatementItemDescription("Opening Balance ");
			}

			p("Adding Balance object number " + i);
			i++;

		}

		pConn.closeConnection();
		return so;
	}

	/**
	 * Returns the last balance row read for the customer whose ManualEntry equals manual and whose
	 * date part is strictly after fromDate's date, or null if there is none. A balance dated on
	 * fromDate itself is excluded.
	 */
	protected StatementObject selectBalancesBroughtForward(Date fromDate, Date toNotIncludingDate, int customerNumber, boolean manual) throws SQLException
	{
		p("");
		p("SELECTING BALANCES for customer no. " + customerNumber + " Manual Entry is " + manual);

		// fromDate is written into the SQL through its toString, so the cast relies on the
		// yyyy-mm-dd text that a java.sql.Date produces, as the shown caller passes.
		String tableName = "BALANCES";

		String dateQuery = "SELECT ID, CustomerNo, ManualEntry, Amount, Date As DATE FROM " + tableName + " WHERE CustomerNo=? AND ManualEntry=? AND cast(DATE as Date) >  cast('"
				+ fromDate + "' as Date)";

		p("query is  " + dateQuery);

		PyxisInvoicingConnection pConn = new PyxisInvoicingConnection();
		java.sql.Connection conn = pConn.openDatabaseConnection();
		java.sql.PreparedStatement stmt = conn.prepareStatement(dateQuery);
		stmt.setInt(1, customerNumber);
		stmt.setBoolean(2, manual);
		java.sql.ResultSet dateQueryResultSet = stmt.executeQuery();

		StatementObject so = null;
		int i = 1;

		while (dateQueryResultSet.next())
		{
			so = new StatementObject();
			so.setCustomerId(dateQueryResultSet.getInt("CustomerNo"));
			p("Customer number " + so.getCustomerId());
			int balId = dateQueryResultSet.getInt("ID");
			so.setStatementDebitAmount(dateQueryResultSet.getDouble("Amount"));
			so.setStatementDate(dateQueryResultSet.getDate("Date"));

			// now set the balance description
			boolean manualEntry = dateQueryResultSet.getBoolean("ManualEntry");

			if (!manualEntry)

			{
				// The row ID is appended to the label, so two balances of the same kind stay
				// distinguishable on the statement.
				so.setStatementItemDescription("Balance Forward " + balId);

			}
			else

			{
				so.setStatementItemDescription("Opening Balance " + balId);
			}

			p("Adding - MANUAL BALANCE FORWARD - Balance object number " + i + " with date - " + so.getStatementDate());
			i++;

		}

		pConn.closeConnection();
		return so;
	}

	protected Double getOverdueAmount()
	{

		return null;
	}

	/**
	 * Fetches the customer's balance rows carrying the latest date. When several rows share that
	 * date, the last one read is returned, and null is returned when the customer has none.
	 */
	protected StatementObject selectBalancesBroughtForward(Date toNotIncludingDate, int customerNumber) throws SQLException
	{

		p("");
		p("SELECTING BALANCES ");

		// The subquery finds the customer's MAX(Date), and the outer query keeps that customer's
		// rows on that date. Both placeholders therefore take the same customer number.
		String tableName = "BALANCES";

		// the latest balance row of the customer
		String dateQuery = "SELECT ID, CustomerNo, Amount, Date As DATE FROM " + tableName + " WHERE CustomerNo=? AND Date =(SELECT MAX(Date) As Date FROM " + tableName
				+ " WHERE CustomerNo=?)";

		p("query is  " + dateQuery);

		PyxisInvoicingConnection pConn = new PyxisInvoicingConnection();
		java.sql.Connection conn = pConn.openDatabaseConnection();
		java.sql.PreparedStatement stmt = conn.prepareStatement(dateQuery);
		stmt.setInt(1, customerNumber);
		stmt.setInt(2, customerNumber);
		java.sql.ResultSet dateQueryResultSet = stmt.executeQuery();

		p("query is  " + dateQueryResultSet.getFetchSize());

		StatementObject so = null;
		int i = 1;

		while (dateQueryResultSet.next())
		{
			so = new StatementObject();
			so.setCustomerId(dateQueryResultSet.getInt("CustomerNo"));
			p("Customer number " + so.getCustomerId());
			int balId = dateQueryResultSet.getInt("ID");
			so.setStatementDebitAmount(dateQueryResultSet.getDouble("Amount"));
			so.setStatementDate(dateQueryResultSet.getDate("Date"));
			// ManualEntry is not selected here, so every row is labelled "Balance Forward "
			// followed by its ID.
			so.setStatementItemDescription("Balance Forward " + balId);
			p("Adding - BALANCE FORWARD - Balance object number " + i + " with date - " + so.getStatementDate());
			i++;

		}

		pConn.closeConnection();
		return so;
	}

	// select invoices in the date range only
	protected ArrayList<StatementObject> selectInvoicesViaDateRange(Date startDate, Date toNotIncludingDate, int customerNumber) throws SQLException
	{
		// Lists the customer's invoices whose date part lies in the half-open range from startDate
		// up to toNotIncludingDate. An invoice late on the day before toNotIncludingDate is
		// included, but one on that day is not. Each invoice carries InvoiceTotal as its debit
		// amount and the stored Issued flag.
		p("");
		p("SELECTING INVOICES ");

		ArrayList<StatementObject> stmObjAl = new ArrayList<StatementObject>();

		String tableName = "INVOICES";
		// the dates are compared with the time part cast away
		String dateQuery = "SELECT * FROM " + tableName + " where cast(DATE as Date) >= cast('" + startDate + "' as Date) AND cast(DATE as Date) < cast('" + toNotIncludingDate
				+ "' as DATE) AND CustId=" + customerNumber;

		// Both dates and the customer number are spliced into the SQL text, so no placeholder is
		// bound before the query runs.
		p("query is  " + dateQuery + " cust id is " + customerNumber);

		PyxisInvoicingConnection pConn = new PyxisInvoicingConnection();
		java.sql.Connection conn = pConn.openDatabaseConnection();
		java.sql.PreparedStatement stmt = conn.prepareStatement(dateQuery);

		java.sql.ResultSet dateQueryResultSet = stmt.executeQuery();

		StatementObject so = null;
		int i = 1;

		while (dateQueryResultSet.next())
		{
			so = new StatementObject();
			so.setCustomerId(dateQueryResultSet.getInt("CustId"));
			so.setStatementDebitAmount(dateQueryResultSet.getDouble("InvoiceTotal"));
			so.setStatementDate(dateQueryResultSet.getDate("Date"));
			p("the date is  " + dateQueryResultSet.getDate("Date"));
			String invNumberDescription = "Invoice No. " + dateQueryResultSet.getString("InvoiceId");
			so.setStatementItemDescription(invNumberDescription);
			so.setIssued(dateQueryResultSet.getBoolean("Issued"));
			p("Adding invoice object number " + i);
			i++;
			stmObjAl.add(so);
		}

		pConn.closeConnection();
		return stmObjAl;
	}

	// select issued invoices in the date range only
	protected ArrayList<StatementObject> selectInvoicesViaDateRange(Date startDate, Date toNotIncludingDate, int customerNumber, boolean issued) throws SQLException
	{
		// The ISSUED placeholder below is bound to true on every call, because issued is set to
		// true on entry. Unlike the variant above, this one does not copy the Issued flag onto the
		// objects it builds.
		issued = true;
		p("");
		p("SELECTING INVOICES ");

		ArrayList<StatementObject> stmObjAl = new ArrayList<StatementObject>();

		String tableName = "INVOICES";
		// the dates are compared with the time part cast away
		String dateQuery = "SELECT * FROM " + tableName + " where cast(DATE as Date) >= cast('" + startDate + "' as Date) AND cast(DATE as Date) < cast('" + toNotIncludingDate
				+ "' as DATE) AND CustId=" + customerNumber + " AND ISSUED=?";

		p("query is  " + dateQuery + " cust id is " + customerNumber);

		PyxisInvoicingConnection pConn = new PyxisInvoicingConnection();
		java.sql.Connection conn = pConn.openDatabaseConnection();
		java.sql.PreparedStatement stmt = conn.prepareStatement(dateQuery);

		// This is the only placeholder in the query, since the dates and the customer number are
		// already part of the SQL text.
		stmt.setBoolean(1, issued);

		java.sql.ResultSet dateQueryResultSet = stmt.executeQuery();

		StatementObject so = null;
		int i = 1;

		while (dateQueryResultSet.next())
		{
			so = new StatementObject();
			so.setCustomerId(dateQueryResultSet.getInt("CustId"));
			so.setStatementDebitAmount(dateQueryResultSet.getDouble("InvoiceTotal"));
			so.setStatementDate(dateQueryResultSet.getDate("Date"));
			p("the date is  " + dateQueryResultSet.getDate("Date"));
			String invNumberDescription = "Invoice No. " + dateQueryResultSet.getString("InvoiceId");
			so.setStatementItemDescription(invNumberDescription);
			p("Adding invoice object number " + i);
			i++;
			stmObjAl.add(so);
		}

		pConn.closeConnection();

		return stmObjAl;
	}

	/**
	 * Lists the customer's payments dated from startDate up to but not including
	 * toNotIncludingDate. Each amount is a credit, and the description joins the payment ID and
	 * its stored description.
	 */
	protected ArrayList<StatementObject> selectPaymentsViaDateRange(Date startDate, Date toNotIncludingDate, int customerNumber) throws SQLException
	{
		p("");
		p("SELECTING PAYMENTS ");

		ArrayList<StatementObject> stmObjAl = new ArrayList<StatementObject>();

		String tableName = "PAYMENTS";
		// Unlike the other selectors, the Date column is compared directly against the date text,
		// without casting away its time part.
		String dateQuery = "SELECT * FROM " + tableName + " where Date >='" + startDate + "' AND Date < '" + toNotIncludingDate + "' AND CustomerNo=?";

		p("query is  " + dateQuery);

		PyxisInvoicingConnection pConn = new PyxisInvoicingConnection();
		java.sql.Connection conn = pConn.openDatabaseConnection();
		java.sql.PreparedStatement stmt = conn.prepareStatement(dateQuery);
		stmt.setInt(1, customerNumber);

		java.sql.ResultSet dateQueryResultSet = stmt.executeQuery();

		StatementObject so = null;
		int i = 1;

		while (dateQueryResultSet.next())
		{
			so = new StatementObject();
			so.setCustomerId(dateQueryResultSet.getInt("CustomerNo"));
			so.setStatementCreditAmount(dateQueryResultSet.getDouble("Amount"));
			so.setStatementDate(dateQueryResultSet.getDate("Date"));
			so.setStatementItemDescription("Payment No. " + dateQueryResultSet.getInt("ID") + " " + dateQueryResultSet.getString("Description"));
			p("Adding Payment object number " + i);
			i++;
			stmObjAl.add(so);

		}

		pConn.closeConnection();

		return stmObjAl;
	}

	/**
	 * Lists the customer's credit notes in the same half-open, date-only range as the invoices.
	 * Each note carries Amount as a credit and its stored Issued flag.
	 */
	protected ArrayList<StatementObject> selectCreditNotesViaDateRange(Date startDate, Date toNotIncludingDate, int customerNumber) throws SQLException
	{
		p("");
		p("SELECTING CREDIT NOTES ");

		ArrayList<StatementObject> stmObjAl = new ArrayList<StatementObject>();

		String tableName = "CREDITNOTES";
		String dateQuery = "SELECT * FROM " + tableName + " where CAST(Date AS Date) >= CAST('" + startDate + "' AS DATE) AND CAST(Date AS Date) <  CAST('"
				+ toNotIncludingDate + "' AS DATE) AND CustomerNo=?";

		p("query is  " + dateQuery);

		PyxisInvoicingConnection pConn = new PyxisInvoicingConnection();
		java.sql.Connection conn = pConn.openDatabaseConnection();
		java.sql.PreparedStatement stmt = conn.prepareStatement(dateQuery);
		stmt.setInt(1, customerNumber);

		java.sql.ResultSet dateQueryResultSet = stmt.executeQuery();

		// As with the other selectors, this reports the driver's fetch-size hint rather than a row
		// count.
		p("query is  " + dateQueryResultSet.getFetchSize());

		StatementObject so = null;
		int i = 1;

		while (dateQueryResultSet.next())
		{
			so = new StatementObject();
			so.setCustomerId(dateQueryResultSet.getInt("CustomerNo"));
			so.setStatementCreditAmount(dateQueryResultSet.getDouble("Amount"));
			so.setStatementDate(dateQueryResultSet.getDate("Date"));
			so.setStatementItemDescription("Credit Note No. " + dateQueryResultSet.getString("CreditNoteId"));
			so.setIssued(dateQueryResultSet.getBoolean("Issued"));
			p("Adding Credit Note object number " + i);
			i++;
			stmObjAl.add(so);

		}

		pConn.closeConnection();

		return stmObjAl;
	}

	/**
	 * Returns only credit notes whose ISSUED column is true, because issued is set to true on
	 * entry. The Issued flag is not copied onto the objects.
	 */
	protected ArrayList<StatementObject> selectCreditNotesViaDateRange(Date startDate, Date toNotIncludingDate, int customerNumber, boolean issued) throws SQLException
	{
		issued = true;
		p("");
		p("SELECTING CREDIT NOTES ");

		ArrayList<StatementObject> stmObjAl = new ArrayList<StatementObject>();

		String tableName = "CREDITNOTES";
		String dateQuery = "SELECT * FROM " + tableName + " where CAST(Date AS Date) >= CAST('" + startDate + "' AS DATE) AND CAST(Date AS Date) <  CAST('"
				+ toNotIncludingDate + "' AS DATE) AND CustomerNo=? AND ISSUED=?";

		p("query is  " + dateQuery);

		PyxisInvoicingConnection pConn = new PyxisInvoicingConnection();
		java.sql.Connection conn = pConn.openDatabaseConnection();
		java.sql.PreparedStatement stmt = conn.prepareStatement(dateQuery);
		// The first placeholder takes the customer number and the second takes the issued flag,
		// while the dates are already part of the SQL text.
		stmt.setInt(1, customerNumber);

		stmt.setBoolean(2, issued);

		java.sql.ResultSet dateQueryResultSet = stmt.executeQuery();

		p("query is  " + dateQueryResultSet.getFetchSize());

		StatementObject so = null;
		int i = 1;

		while (dateQueryResultSet.next())
		{
			so = new StatementObject();
			so.setCustomerId(dateQueryResultSet.getInt("CustomerNo"));
			so.setStatementCreditAmount(dateQueryResultSet.getDouble("Amount"));
			so.setStatementDate(dateQueryResultSet.getDate("Date"));
			so.setStatementItemDescription("Credit Note No. " + dateQueryResultSet.getString("CreditNoteId"));
			p("Adding Credit Note object number " + i);
			i++;

			stmObjAl.add(so);

		}

		pConn.closeConnection();

		return stmObjAl;
	}

	// debug trace hook, silent
	protected void p(String text)
	{
	}
}
