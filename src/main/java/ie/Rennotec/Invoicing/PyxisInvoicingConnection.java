/*
 * Keeps an embedded Derby invoicing database: it creates any missing tables, brings the schema
 * version up to date, and reads and writes customers, suppliers, contacts, invoices, credit notes,
 * line items, product codes and VAT rates. Every method reaches the database through the instance
 * field conn, which openDatabaseConnection reopens when it is null or closed; most methods then
 * close it through closeConnection. Static state is shared by all instances: the dialog owner
 * frame and a flag that makes the frame constructor's setup run once. During that setup,
 * createDatabaseSerialNoTable must run before the other create calls, and the version check must
 * run after them, because PRODUCTCODES and the version row depend on each other.
 */
package ie.Rennotec.Invoicing;

import ie.Rennotec.DisplayMessages.Message;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * @Object PyxisInvoicingConnection.java 
 * @Description Main class to handle database connection as well pushing to Derby database.
 * 
 * @Project Pyxis Invoicing
 * 
 */

public class PyxisInvoicingConnection implements PyxisInvoicingPaths,
		Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * The one connection an instance works through. Nested helpers such as updateDBVersion open
	 * and close this same field, so a caller can find it closed after such a call returns.
	 */
	Connection conn = null;

	/**
	 * Dialog helper used by the table-creation methods and closeConnection to report failures. The
	 * other methods report through the JOptionPane wrappers further down.
	 */
	static Message displayMessage = message;
	/**
	 * Set by the frame constructor and used as the owner of every dialog. An instance built with
	 * the no-argument constructor therefore shows its dialogs over whatever frame was passed last.
	 */
	static JFrame parentFrame;
	static DBConnectionObject dbObj;

	/**
	 * Static, so the setup in the frame constructor runs once per class load. It is read and
	 * written only inside the block synchronized on the class.
	 */
	static boolean loadWorkDone = false;

	/**
	 * Leaves conn null and skips the table setup; the first call to openDatabaseConnection makes
	 * the connection.
	 */
	public PyxisInvoicingConnection() {
	}

	/**
	 * Creates any missing tables and brings the database version up to date
	 * the first time it is called.
	 */
	public PyxisInvoicingConnection(JFrame frame) {

		// The frame is stored before setup begins, so any dialog raised during table creation
		// already has this frame as its owner.
		parentFrame = frame;

		// if load work not done do it now; the startup threads must not create the tables twice
		synchronized (PyxisInvoicingConnection.class) { if (loadWorkDone == false) {

			// Each create call looks up its table in schema APP and creates it only when missing,
			// so running this sequence on an existing database changes nothing.
			// createDatabaseSerialNoTable runs first and inserts its version-1 row only when it
			// creates its table, so a new PRODUCTCODES table can set the version to 2.
			createDatabaseSerialNoTable();
			createCustomersTable();
			createContactsTable();
			createMainSuppliersTable();
			createSupplierContactsTable();
			createInvoicesTable();
			createLineItemsTable();
			createCreditNotesTable();
			createPaymentsTable();
			createProductCodesTable();
			createVatRatesTable();
			createBalancesTable();
			createCreditNoteLineItemsTable();

			// check version number and alter tables if necessary
			int dbVersion = checkDatabaseVersion();

			// if version less than 2 update database
			if (dbVersion < 2) {
				// Worked cases. On a new database the version row starts at 1 and
				// createProductCodesTable raises it to 2, so this branch is skipped. On a database
				// at version 1 whose PRODUCTCODES table already exists, the Price column is added
				// here and the version becomes 2. A missing version row reads as 0 and also takes
				// this branch.
				try {
					alterDatabaseTable();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				// Runs whether or not the ALTER succeeded, because the catch above only prints the
				// trace.
				updateDBVersion(2); // update version
			}

			// Runs once, inside the guarded block, after every table exists and the version is
			// settled.
			InstallDefaultFiles installTemplates = new InstallDefaultFiles();
			installTemplates.moveDefaultFiles();

			try {
				// getNextInvoiceNumber opens and closes the connection itself, so setup ends with
				// conn closed when the query succeeds.
				p("The Next Invoice number is -> " + getNextInvoiceNumber());
			} catch (SQLException e) {
				e.printStackTrace();
			}

			// Set last and inside the lock, so a second constructor waiting on the lock sees the
			// work as done and skips all of it.
			loadWorkDone = true; // set load done to true

		} }
	}

	/**
	 * Create a Database connection.
	 */
	public Connection openDatabaseConnection() {

		try {

			// Reuses an open connection. Otherwise it loads the embedded driver and connects. The
			// create=true attribute makes Derby create the database under HOME_PATH/PYXIS on first
			// use, so no separate install step is needed. If isClosed throws, the outer catch only
			// prints the trace and the current conn is returned.
			if (conn == null || conn.isClosed()) {

				String driver = "org.apache.derby.jdbc.EmbeddedDriver";
				String connectionURL = "jdbc:derby:" + HOME_PATH
						+ FILE_SEPARATOR + "PYXIS" + FILE_SEPARATOR
						+ "PyxisInvoicingDatabase;create=true";

				// Instantiate the driver class
				// Loads and registers the driver
				try {
					// Loading the class registers Derby's embedded driver with DriverManager. On
					// failure a dialog is shown and the getConnection call below is still
					// attempted.
					Class.forName(driver);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
					showErrorMessage(
							"Unable to connect with database - Class not Found: "
									+ e.getMessage(), "Error PC 38");
				}

				// Connect to the database

				try {
					// If this fails, conn keeps its previous value, either null or a closed
					// connection, and that value is what callers receive.
					conn = DriverManager.getConnection(connectionURL);
				} catch (Exception e) {
					e.printStackTrace();
					showErrorMessage("Unable to create database connection: "
							+ e.getMessage(), "Error PC153");
				}

			}

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return conn;

	}

	/**
	 * Close a database connection
	 */
	public void closeConnection() {
		try {
			// Checking isClosed first makes a repeated close a no-op. This matters because helpers
			// such as updateDBVersion close the shared connection before their caller's finally
			// block calls this again.
			if (!conn.isClosed()) {
				conn.close();
				p("DATABASE CONNECTION IS NOW CLOSED");
			}

		} catch (SQLException e) {
			displayMessage.showErrorMessage(
					"Unable to close the database connection: "
							+ e.getMessage(), "Connection Error");
			e.printStackTrace();
		}

	}

	/**
	 * Create the Customers Table.
	 */
	public void createCustomersTable() {
		String tableName = "CUSTOMERS";

		try {
			openDatabaseConnection();
			DatabaseMetaData dmd = conn.getMetaData();
			// Derby stores unquoted table names in upper case under the default schema APP, so the
			// upper-case name matches the table created below. An empty result means the table is
			// absent, so running this on an existing database changes nothing.
			ResultSet rs = dmd.getTables(null, "APP", tableName, null);

			if (!rs.next()) {

				Statement st = conn.createStatement();
				String createTableString = "create table "
						+ tableName
						+ " (ID INTEGER NOT NULL GENERATED ALWAYS AS IDENTITY (START WITH 1),"
						+ "		MainContactId INT," + "		CustomerType INT,"
						+ "		CreditLimit INT,"
						+ "		InvoiceTo VARCHAR(20),"
						+ "		Deleted BOOLEAN,"
						+ "		DateInserted VARCHAR(20),"
						+ "		PRIMARY KEY (ID)" + "	)";

				// ID is an identity column that Derby fills starting at 1, so inserts never supply
				// it, and 0 can serve as a "no key" value.
				st.execute(createTableString);
			}

		} catch (Throwable e) {
			e.printStackTrace();
			// Any Throwable lands here, not only SQLException. The trace is printed, an error
			// dialog is shown, and startup moves on to the next create call.
			displayMessage.showErrorMessage("Unable to create the " + tableName
					+ " Table: " + e.getMessage(), "Error PIC281");
		}

		finally {
			// Closing in finally leaves the connection closed whatever happened, so the next
			// create method opens a fresh one.
			closeConnection();

		}

	}

	/**
	 * Drop a table. <br>
	 * Used with extreme discretion ONLY.
	 * 
	 * @param tableName
	 */
	public void dropTable(String tableName) {
		p("Check user status called");

		// The information dialog blocks until the user dismisses it, so the drop runs only
		// afterwards; the dialog offers no way to cancel.
		showMessage("DROPPING THE " + tableName);

		try {
			// This local variable shadows the field but holds the same shared connection, which
			// closeConnection closes in the finally block.
			Connection conn = openDatabaseConnection();
			Statement st = conn.createStatement();
			// Any SQLException, for example when the table does not exist, is only printed.
			st.executeUpdate("drop TABLE " + tableName);

		} catch (SQLException e) {

			e.printStackTrace();

		}

		finally {
			closeConnection();
		}

	}

	/**
	 * Create the CONTACTS Table.
	 */
	public void createContactsTable() {

		String tableName = "CONTACTS";

		try {
			openDatabaseConnection();
			DatabaseMetaData dmd = conn.getMetaData();
			// Uses the same existence check as the other create methods: the table is created only
			// when schema APP has no CONTACTS table.
			ResultSet rs = dmd.getTables(null, "APP", tableName, null);

			if (!rs.next()) {

				Statement st = conn.createStatement();
				// CustomerId links each contact to a CUSTOMERS row. CustomerType is filled from
				// the contact's sort type by insertNewContact and updateContact.
				String createTableString = "create table "
						+ tableName
						+ " (ID INTEGER NOT NULL GENERATED ALWAYS AS IDENTITY (START WITH 1),"
						+ "		CustomerId INT," + "		FirstName VARCHAR(30),"
						+ "		LastName VARCHAR(40),"
						+ "		CompanyOrg VARCHAR(60),"
						+ "		Address1 VARCHAR(60),"
						+ "		TownCity VARCHAR(40),"
						+ "		County VARCHAR(40),"
						+ "		PostCode VARCHAR(30),"
						+ "		Country VARCHAR(40),"
						+ "		Mobile VARCHAR(30)," + "		Tel VARCHAR(30),"
						+ "		Email VARCHAR(60),"
						+ "		ReceiveNewsletter BOOLEAN,"
						+ "		CustomerType INT," + "		Deleted BOOLEAN,"
						+ "		DateAdded VARCHAR(20),"
						+ "		PRIMARY KEY (ID)" + "	)";

				st.execute(createTableString);

			}

		} catch (Throwable e) {
			e.printStackTrace();
			displayMessage.showErrorMessage("Unable to create the " + tableName
					+ " Table: " + e.getMessage(), "Error PIC281");
		}

		finally {
			closeConnection();

		}

	}

	/**
	 * Create the main supplier table.
	 */
	public void createMainSuppliersTable() {

		String tableName = "SUPPLIERS";

		try {
			openDatabaseConnection();
			DatabaseMetaData dmd = conn.getMetaData();
			ResultSet rs = dmd.getTables(null, "APP", tableName, null);

			if (!rs.next()) {

				Statement st = conn.createStatement();
				// Has the same layout as CUSTOMERS, with MainSupplierId and SupplierType in place
				// of MainContactId and CustomerType.
				String createTableString = "create table "
						+ tableName
						+ " (ID INTEGER NOT NULL GENERATED ALWAYS AS IDENTITY (START WITH 1),"
						+ "		MainSupplierId INT,"
						+ "		SupplierType INT," + "		CreditLimit INT,"
						+ "		InvoiceTo VARCHAR(20),"
						+ "		Deleted BOOLEAN,"
						+ "		DateInserted VARCHAR(20),"
						+ "		PRIMARY KEY (ID)" + "	)";

				st.execute(createTableString);

			}

		} catch (Throwable e) {
			e.printStackTrace();
			displayMessage.showErrorMessage("Unable to create the " + tableName
					+ " Table: " + e.getMessage(), "Error PIC281");
		}

		finally {
			closeConnection();

		}

	}

	/**
	 * Insert a new Supplier into the suppliers table.
	 */
	public int insertNewSupplier(Customer cust) {

		String tableName = "SUPPLIERS";
		int newCustomerId = 0;
		// This method does not close the connection. It stays open in conn and later calls reuse
		// it.
		Connection con = openDatabaseConnection();

		PreparedStatement stmt = null;
		String query = "insert into " + tableName
				+ "(MainSupplierId, CreditLimit, InvoiceTo, Deleted, DateInserted) VALUES (?,?,?,?,?)";

		try {
			// RETURN_GENERATED_KEYS lets the identity ID that Derby assigns be read back after the
			// insert.
			stmt = con.prepareStatement(query, Statement.RETURN_GENERATED_KEYS);
			int i = 1;
			// Suppliers reuse the Customer type: its main contact ID fills MainSupplierId.
			// SupplierType is not in the column list, so it is stored as NULL.
			stmt.setInt(i++, cust.getMainContactId());
			stmt.setInt(i++, cust.getCreditLimit());
			stmt.setString(i++, cust.getInvoiceTo());
			stmt.setBoolean(i++, cust.isDeleted());

			// Get a DATE and convert it to a SQL DATE
			Date date = new Date();
			// DateInserted is VARCHAR, so the current date goes in as text. java.sql.Date.toString
			// gives the yyyy-mm-dd form, ten characters, which fits in VARCHAR(20).
			java.sql.Date sqlDate = new java.sql.Date(date.getTime());
			String stDate = sqlDate.toString(); // get the date as a string

			stmt.setString(i++, stDate);

			int x = stmt.executeUpdate();

			ResultSet res = stmt.getGeneratedKeys();

			// A single-row insert yields one key row. If none comes back, the method returns 0,
			// which no identity ID can equal because IDs start at 1.
			while (res.next()) {

				newCustomerId = res.getInt(1);

			}

			// executeUpdate returns the row count. A count other than 1 shows a warning, but the
			// method still returns whatever ID was read.
			if (x == 1) {
				p(tableName + " table was updated.");
			}

			else {
				showWarningMessage("The " + tableName
						+ " table was not updated.", "Application Error");
			}

		} catch (SQLException e) {
			e.printStackTrace();
			showWarningMessage("The " + tableName
					+ " table was not updated." + NEWLINE + e.getMessage(),
					"Application Error");
		}

		return newCustomerId; //generated ID
	}

	/**
	 * Update the values of a given Supplier in the Suppliers table.
	 */
	public void updateMainSupplierInformation(Customer cust) {

		String tableName = "SUPPLIERS";

		Connection con = openDatabaseConnection();
		PreparedStatement stmt = null;
		// Every listed column is overwritten from cust, so fields that should not change must
		// already hold their stored values. DateInserted and SupplierType are not touched.
		String query = "update "
				+ tableName
				+ " SET MainSupplierId=?, CreditLimit=?, InvoiceTo=?, Deleted=? where ID=?";

		try {
			stmt = con.prepareStatement(query);
			int i = 1;
			stmt.setInt(i++, cust.getMainContactId());
			stmt.setInt(i++, cust.getCreditLimit());
			stmt.setString(i++, cust.getInvoiceTo());

			stmt.setBoolean(i++, cust.isDeleted());
			// The supplier's identity ID comes from getCustomerId and fills the last placeholder,
			// which is the WHERE key.
			stmt.setInt(i++, cust.getCustomerId()); // CLAUSE

			int x = stmt.executeUpdate();

			// A count of 0 means no SUPPLIERS row has that ID, and that case produces the warning.
			if (x == 1) {
				p(tableName + " table was updated.");
			} else {
				showWarningMessage("The " + tableName
						+ " table was not updated.", "Application Error");

			}
		} catch (SQLException e) {
			e.printStackTrace();
			showWarningMessage("The " + tableName
					+ " table was not updated." + NEWLINE + e.getMessage(),
					"Application Error");
		}

	}

	/**
	 * Create the Supplier contacts table
	 */
	public void createSupplierContactsTable() {

		String tableName = "SUPPLIERCONTACTS";

		try {
			openDatabaseConnection();
			DatabaseMetaData dmd = conn.getMetaData();
			ResultSet rs = dmd.getTables(null, "APP", tableName, null);

			// The table is created only when schema APP has no SUPPLIERCONTACTS table; both
			// outcomes are logged to the console.
			if (!rs.next()) {

				Statement st = conn.createStatement();
				String createTableString = "create table "
						+ tableName
						+ " (ID INTEGER NOT NULL GENERATED ALWAYS AS IDENTITY (START WITH 1),"
						+ "		SupplierId INT," + "		FirstName VARCHAR(30),"
						+ "		LastName VARCHAR(40),"
						+ "		CompanyOrg VARCHAR(60),"
						+ "		Address1 VARCHAR(60),"
						+ "		TownCity VARCHAR(40),"
						+ "		County VARCHAR(40),"
						+ "		PostCode VARCHAR(30),"
						+ "		Country VARCHAR(40),"
						+ "		Mobile VARCHAR(30)," + "		Tel VARCHAR(30),"
						+ "		Email VARCHAR(60),"
						+ "		ReceiveNewsletter BOOLEAN,"
						+ "		CustomerType INT," + "		Deleted BOOLEAN,"
						+ "		DateAdded VARCHAR(20),"
						+ "		PRIMARY KEY (ID)" + "	)";

				st.execute(createTableString);

				p("The " + tableName + " TABLE has been created.");

			} else {
				p("The " + tableName + " table already exists. ");
			}

		} catch (Throwable e) {
			e.printStackTrace();
			displayMessage.showErrorMessage("Unable to create the " + tableName
					+ " Table: " + e.getMessage(), "Error PIC281");
		}

		finally {
			closeConnection();

		}

	}

	/**
	 * Insert a new Supplier contact.
	 */
	public int insertNewSupplierContact(CustomerContact contact) {

		String tableName = "SUPPLIERCONTACTS";

		int newContactId = 0;
		Connection con = openDatabaseConnection();

		PreparedStatement stmt = null;
		String query = "insert into "
				+ tableName
				+ "(SupplierId, FirstName, LastName, CompanyOrg, Address1, TownCity, County, "
				+ "PostCode, Country, Mobile, Tel, Email, ReceiveNewsletter,CustomerType, Deleted, DateAdded) VALUES (?,?,?, ?,?,?, ?,?,?, ?,?,?, ?,?,?, ?)";

		try {
			stmt = con.prepareStatement(query, Statement.RETURN_GENERATED_KEYS);
			int i = 1;
			// The contact's customer ID is written to SupplierId, so for supplier contacts this
			// getter carries the owning supplier's ID.
			stmt.setInt(i++, contact.getCustomerId());
			stmt.setString(i++, contact.getFirstName());
			stmt.setString(i++, contact.getLastName());
			stmt.setString(i++, contact.getCompanyOrg());
			stmt.setString(i++, contact.getAddress1());
			stmt.setString(i++, contact.getTownCity());
			stmt.setString(i++, contact.getCounty());
			stmt.setString(i++, contact.getPostCode());
			stmt.setString(i++, contact.getCountry());
			stmt.setString(i++, contact.getMobileNumber());
			stmt.setString(i++, contact.getLandLine());
			stmt.setString(i++, contact.getEmailAddress());
			stmt.setBoolean(i++, contact.isReceiveNewsletter());
			// The contact's sort type fills the CustomerType column; the same mapping is used in
			// both update methods.
			stmt.setInt(i++, contact.getSortType());
			stmt.setBoolean(i++, contact.isDeleted());

			// Get a DATE and convert it to a SQL DATE
			Date date = new Date();
			java.sql.Date sqlDate = new java.sql.Date(date.getTime());
			String stDate = sqlDate.toString(); // get the date as a string

			stmt.setString(i++, stDate);

			int x = stmt.executeUpdate();

			ResultSet res = stmt.getGeneratedKeys();

			// Keeps the last key row read; 0 remains if none came back.
			while (res.next()) {

				newContactId = res.getInt(1);

			}

			if (x == 1) {
				p("Supplier contact inserted . . .");
			}

			else {
				showWarningMessage("THE SUPPLIER CONTACT WAS NOT INSERTED",
						"Error");
			}

		} catch (SQLException e) {
			// A SQL failure is only printed here, with no dialog, and the method returns 0.
			e.printStackTrace();
		}

		return newContactId;
	}

	/**
	 * Update a Supplier contact in the database
	 */
	public void updateSupplierContact(CustomerContact contact) {

		String tableName = "SUPPLIERCONTACTS";

		Connection con = openDatabaseConnection();
		PreparedStatement stmt = null;
		// Rewrites every column except DateAdded. The sixteenth placeholder is the row's own
		// identity ID.
		String query = "update "
				+ tableName
				+ " SET SupplierId=?, FirstName=?, LastName=?, CompanyOrg=?, Address1=?, TownCity=?, County=?, "
				+ "PostCode=?, Country=?, Mobile=?, Tel=?, Email=?, ReceiveNewsletter=?, CustomerType=?, Deleted=? where ID=?";

		try {
			stmt = con.prepareStatement(query);
			int i = 1;
			stmt.setInt(i++, contact.getCustomerId());
			stmt.setString(i++, contact.getFirstName());
			stmt.setString(i++, contact.getLastName());
			stmt.setString(i++, contact.getCompanyOrg());
			stmt.setString(i++, contact.getAddress1());
			stmt.setString(i++, contact.getTownCity());
			stmt.setString(i++, contact.getCounty());
			stmt.setString(i++, contact.getPostCode());
			stmt.setString(i++, contact.getCountry());
			stmt.setString(i++, contact.getMobileNumber());
			stmt.setString(i++, contact.getLandLine());
			stmt.setString(i++, contact.getEmailAddress());
			stmt.setBoolean(i++, contact.isReceiveNewsletter());
			stmt.setInt(i++, contact.getSortType());
			stmt.setBoolean(i++, contact.isDeleted());
			// getContactId, not getCustomerId, selects the row; the customer ID was already bound
			// above as SupplierId.
			stmt.setInt(i++, contact.getContactId()); // CLAUSE

			int x = stmt.executeUpdate();

			if (x == 1) {

				p(tableName + " table was updated.");

			} else {
				showWarningMessage("The " + tableName
						+ " table was not updated.", "Application Error");

			}
		} catch (SQLException e) {
			e.printStackTrace();
			showWarningMessage("The " + tableName
					+ " table was not updated." + NEWLINE + e.getMessage(),
					"Application Error");
		}

	}

	/**
	 * Insert a NEW CONTACT in the Contacts table
	 */
	public int insertNewContact(CustomerContact contact) {

		String tableName = "CONTACTS";

		int newContactId = 0;
		Connection con = openDatabaseConnection();

		PreparedStatement stmt = null;
		// Sixteen placeholders, one per listed column. The bind calls below must keep the same
		// order, because the running index i ties each value to its position.
		String query = "insert into "
				+ tableName
				+ "(CustomerId, FirstName, LastName, CompanyOrg, Address1, TownCity, County, "
				+ "PostCode, Country, Mobile, Tel, Email, ReceiveNewsletter,CustomerType, Deleted, DateAdded) VALUES (?,?,?, ?,?,?, ?,?,?, ?,?,?, ?,?,?, ?)";

		try {
			stmt = con.prepareStatement(query, Statement.RETURN_GENERATED_KEYS);
			int i = 1;
			stmt.setInt(i++, contact.getCustomerId());
			stmt.setString(i++, contact.getFirstName());
			stmt.setString(i++, contact.getLastName());
			stmt.setString(i++, contact.getCompanyOrg());
			stmt.setString(i++, contact.getAddress1());
			stmt.setString(i++, contact.getTownCity());
			stmt.setString(i++, contact.getCounty());
			stmt.setString(i++, contact.getPostCode());
			stmt.setString(i++, contact.getCountry());
			stmt.setString(i++, contact.getMobileNumber());
			stmt.setString(i++, contact.getLandLine());
			stmt.setString(i++, contact.getEmailAddress());
			stmt.setBoolean(i++, contact.isReceiveNewsletter());
			stmt.setInt(i++, contact.getSortType());
			stmt.setBoolean(i++, contact.isDeleted());

			// Get a DATE and convert it to a SQL DATE
			Date date = new Date();
			java.sql.Date sqlDate = new java.sql.Date(date.getTime());
			String stDate = sqlDate.toString(); // get the date as a string

			stmt.setString(i++, stDate);

			int x = stmt.executeUpdate();

			ResultSet res = stmt.getGeneratedKeys();

			// The identity ID of the new contact row; it is left at 0 if no key row is returned.
			while (res.next()) {

				newContactId = res.getInt(1);

			}

			if (x == 1) {
				p("Cntact inserted . . .");
			}

			else {
				showWarningMessage("THE CONTACT WAS NOT INSERTED", "Error");
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}

		// Callers get 0 when the insert failed or no key came back.
		return newContactId;
	}

	/**
	 * Update the Contacts table given a contact
	 */
	public void updateContact(CustomerContact contact) {

		String tableName = "CONTACTS";

		Connection con = openDatabaseConnection();
		PreparedStatement stmt = null;

		// Uses the same column order as updateSupplierContact, but against CONTACTS with
		// CustomerId. The sixteenth placeholder is the WHERE ID.
		String query = "update "
				+ tableName
				+ " SET CustomerId=?, FirstName=?, LastName=?, CompanyOrg=?, Address1=?, TownCity=?, County=?, "
				+ "PostCode=?, Country=?, Mobile=?, Tel=?, Email=?, ReceiveNewsletter=?, CustomerType=?, Deleted=? where ID=?";

		try {
			stmt = con.prepareStatement(query);
			int i = 1;
			stmt.setInt(i++, contact.getCustomerId());
			stmt.setString(i++, contact.getFirstName());
			stmt.setString(i++, contact.getLastName());
			stmt.setString(i++, contact.getCompanyOrg());
			stmt.setString(i++, contact.getAddress1());
			stmt.setString(i++, contact.getTownCity());
			stmt.setString(i++, contact.getCounty());
			stmt.setString(i++, contact.getPostCode());
			stmt.setString(i++, contact.getCountry());
			stmt.setString(i++, contact.getMobileNumber());
			stmt.setString(i++, contact.getLandLine());
			stmt.setString(i++, contact.getEmailAddress());
			stmt.setBoolean(i++, contact.isReceiveNewsletter());
			stmt.setInt(i++, contact.getSortType());
			stmt.setBoolean(i++, contact.isDeleted());
			// Fills the WHERE key with the contact's own identity ID, so the customer ID bound
			// first can move the contact to another customer.
			stmt.setInt(i++, contact.getContactId()); // CLAUSE

			int x = stmt.executeUpdate();

			if (x == 1) {
				p(tableName + " table was updated.");
			} else {
				showWarningMessage("The " + tableName
						+ " table was not updated.", "Application Error");

			}
		} catch (SQLException e) {
			e.printStackTrace();
			showWarningMessage("The " + tableName
					+ " table was not updated." + NEWLINE + e.getMessage(),
					"Application Error");
		}

	}

	/**
	 * Insert a NEW CUSTOMER into the Customers table
	 */
	public int insertNewCustomer(Customer cust) {

		String tableName = "CUSTOMERS";
		int newCustomerId = 0;
		Connection con = openDatabaseConnection();

		PreparedStatement stmt = null;
		// CustomerType is not in the column list, so new customer rows store NULL there.
		String query = "insert into "
				+ tableName
				+ "(MainContactId, CreditLimit, InvoiceTo, Deleted, DateInserted) VALUES (?,?,?,?,?)";

		try {
			stmt = con.prepareStatement(query, Statement.RETURN_GENERATED_KEYS);
			int i = 1;
			stmt.setInt(i++, cust.getMainContactId());
			stmt.setInt(i++, cust.getCreditLimit());
			stmt.setString(i++, cust.getInvoiceTo());
			stmt.setBoolean(i++, cust.isDeleted());

			// Get a DATE and convert it to a SQL DATE
			Date date = new Date();
			java.sql.Date sqlDate = new java.sql.Date(date.getTime());
			String stDate = sqlDate.toString(); // get the date as a string

			stmt.setString(i++, stDate);

			int x = stmt.executeUpdate();

			ResultSet res = stmt.getGeneratedKeys();

			// A single insert yields one key row. Its value is the new customer's identity ID, or
			// 0 if no key came back.
			while (res.next()) {

				newCustomerId = res.getInt(1);

			}

			if (x == 1) {
				p(tableName + " table was updated.");
			}

			else {
				showWarningMessage("The " + tableName
						+ " table was not updated.", "Application Error");
			}

		} catch (SQLException e) {
			e.printStackTrace();
			showWarningMessage("The " + tableName
					+ " table was not updated." + NEWLINE + e.getMessage(),
					"Application Error");
		}

		return newCustomerId; // return the newly generated ID
	}

	/**
	 * Update the Customers table given a Customer object
	 */
	public void updateMainCustomerInformation(Customer cust) {

		String tableName = "CUSTOMERS";

		Connection con = openDatabaseConnection();
		PreparedStatement stmt = null;
		// Leaves CustomerType and DateInserted as stored. The customer's identity ID is bound last
		// as the WHERE key.
		String query = "update "
				+ tableName
				+ " SET MainContactId=?, CreditLimit=?, InvoiceTo=?, Deleted=? where ID=?";

		try {
			stmt = con.prepareStatement(query);
			int i = 1;
			stmt.setInt(i++, cust.getMainContactId());
			stmt.setInt(i++, cust.getCreditLimit());
			stmt.setString(i++, cust.getInvoiceTo());

			stmt.setBoolean(i++, cust.isDeleted());
			stmt.setInt(i++, cust.getCustomerId()); // CLAUSE

			int x = stmt.executeUpdate();

			if (x == 1) {

				p(tableName + " table was updated.");
			} else {
				showWarningMessage("The " + tableName
						+ " table was not updated.", "Application Error");

			}
		} catch (SQLException e) {
			e.printStackTrace();
			showWarningMessage("The " + tableName
					+ " table was not updated." + NEWLINE + e.getMessage(),
					"Application Error");
		}

	}

	/**
	 * Update the Main Contact of a Customer
	 */
	public void updateCustomerMainContactId(int mainContactId, int custIdToUpdate) {

		String tableName = "CUSTOMERS";

		Connection con = openDatabaseConnection();
		PreparedStatement stmt = null;
		// Touches only MainContactId, in the row whose identity ID is custIdToUpdate.
		String query = "UPDATE " + tableName
				+ " SET MainContactId=?  WHERE Id=?";

		try {
			stmt = con.prepareStatement(query);
			int i = 1;
			stmt.setInt(i++, mainContactId);
			stmt.setInt(i++, custIdToUpdate);

			int x = stmt.executeUpdate();

			// Unlike the other updates, a count other than 1 shows nothing, and an SQLException is
			// only printed.
			if (x == 1) {
				p(tableName + " table was updated . . .");
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Check to see if a given number has already been taken
	 * 
	 * @param chosenNumber
	 * @return true if no invoice uses the number
	 * @throws SQLException
	 */
	public boolean checkIfInvoiceNumberIsAvailable(int chosenNumber)
			throws SQLException {

		boolean numberAvailable = true;

		Connection con = openDatabaseConnection();
		String tableName = "INVOICES";
		// Matches on InvoiceId, the invoice number, not on the identity ID column.
		String sql = "SELECT InvoiceId FROM " + tableName
				+ " WHERE InvoiceID = " + chosenNumber;
		Statement selectInvoiceNumber = con.createStatement();

		ResultSet rs = selectInvoiceNumber.executeQuery(sql);

		// Any matching row, whether one or several, marks the number as taken. With no rows the
		// initial true stands.
		while (rs.next()) {
			numberAvailable = false;

		}

		closeConnection();

		return numberAvailable;

	}

	/**
	 * @return
	 * @throws SQLException
	 *             Return the next available invoice number
	 */
	public int getNextInvoiceNumber() throws SQLException {

		// Stays -1 only if the query returns no row, which an aggregate without GROUP BY does not
		// do.
		int nextNumber = -1;

		Connection con = openDatabaseConnection();
		String tableName = "INVOICES";
		// Takes MAX over all rows, so gaps below the highest number are never filled. A number
		// freed by deleting the highest invoice is handed out again.
		String sql = "SELECT MAX(InvoiceId) AS InvoiceId FROM " + tableName;
		Statement selectLastInvoiceNumber = con.createStatement();

		ResultSet rs = selectLastInvoiceNumber.executeQuery(sql);

		while (rs.next()) {
			// MAX on an empty table gives SQL NULL, which getInt reads as 0, so the first invoice
			// gets 1. With a highest invoice number of 41 the result is 42.
			nextNumber = rs.getInt("InvoiceId") + 1;

		}

		closeConnection();

		return nextNumber;

	}

	/**
	 * @return
	 * @throws SQLException
	 *             Return the next available credit note number
	 */
	public int getNextCreditNoteNumber() throws SQLException {
		int nextNumber = -1;

		Connection con = openDatabaseConnection();
		String tableName = "CREDITNOTES";
		// Uses the same scheme on CREDITNOTES.CreditNoteId, kept apart from the invoice numbers.
		// An empty table gives 1, and a highest credit note of 7 gives 8.
		String sql = "SELECT MAX(CreditNoteId) AS CreditNoteId FROM "
				+ tableName;
		Statement selectLastCreditNoteNumber = con.createStatement();

		ResultSet rs = selectLastCreditNoteNumber.executeQuery(sql);

		while (rs.next()) {
			nextNumber = rs.getInt("CreditNoteId") + 1;

		}

		closeConnection();

		return nextNumber;
	}

	/**
	 * Create the main Invoices table.
	 * 
	 */
	public void createInvoicesTable() {

		// The connection is opened outside the try. If it could not be made, getMetaData below
		// throws and the Throwable handler reports it.
		openDatabaseConnection();

		String tableName = "INVOICES";

		try {
			DatabaseMetaData dmd = conn.getMetaData();
			ResultSet rs = dmd.getTables(null, "APP", "INVOICES", null);

			if (!rs.next()) {

				Statement st = conn.createStatement();
				// Each invoice has two numbers. ID is Derby's identity key, while InvoiceId is the
				// business number that every other invoice query matches on. BalanceOnly is NOT
				// NULL with a default of false, so inserts that leave it out still succeed.
				String createTableString = "create table "
						+ tableName
						+ " (ID INTEGER NOT NULL GENERATED ALWAYS AS IDENTITY (START WITH 1),"
						+ "		CustId INT  ,"
						+ "		InvoiceId INT ,"
						+ "		CustomerRef VARCHAR(30),"
						+ "		OurRef VARCHAR(60),"
						+ "		InvoiceYear VARCHAR(60),"
						+ "		Date DATE,"
						+ "		Issued BOOLEAN,"
						+ "		Paid BOOLEAN,"
						+ "		BalanceOnly BOOLEAN DEFAULT false NOT NULL,"
						+"		InvoiceTotal FLOAT," + "		PaidRef VARCHAR(30)," + "		PRIMARY KEY (ID)"
						+ "	)";

				st.execute(createTableString);

			}

		} catch (Throwable e) {
			e.printStackTrace();
			displayMessage.showErrorMessage("Unable to create the " + tableName
					+ " Table: " + e.getMessage(), "Error PT 699");
		}

		finally {
			closeConnection();
		}
	}

	/**
	 * Create the lineItems table
	 */
	public void createLineItemsTable() {

		String tableName = "LINEITEMS";

		try {
			openDatabaseConnection();
			DatabaseMetaData dmd = conn.getMetaData();
			ResultSet rs = dmd.getTables(null, "APP", tableName, null);

			if (!rs.next()) {

				Statement st = conn.createStatement();
				// Line items point at their invoice through InvoiceId, the invoice number, not the
				// INVOICES identity key.
				String createTableString = "create table "
						+ tableName
						+ " (ID INTEGER NOT NULL GENERATED ALWAYS AS IDENTITY (START WITH 1),"
						+ "		InvoiceId INT," + "		Quantity INT,"
						+ "		Description VARCHAR(300)," + "		VatRate FLOAT,"
						+ "		Amount FLOAT," + "		Discount FLOAT,"
						+ "		ItemCode VARCHAR(30),"
						+ "		Deleted BOOLEAN," + "		PRIMARY KEY (ID)"
						+ "	)";

				st.execute(createTableString);

			}

		} catch (Throwable e) {
			e.printStackTrace();
			displayMessage.showErrorMessage("Unable to create the " + tableName
					+ " Table: " + e.getMessage(), "Error PIC281");
		}

		finally {
			closeConnection();
		}
	}

	/**
	 * Create the lineItems table for credit notes  
	 */
	public void createCreditNoteLineItemsTable() {

		String tableName = "CREDITNOTELINEITEMS";

		try {
			openDatabaseConnection();
			DatabaseMetaData dmd = conn.getMetaData();
			ResultSet rs = dmd.getTables(null, "APP", tableName, null);

			if (!rs.next()) {

				Statement st = conn.createStatement();
				// Has the same layout as LINEITEMS, but each row points at its credit note through
				// CreditNoteId, the credit-note number.
				String createTableString = "create table "
						+ tableName
						+ " (ID INTEGER NOT NULL GENERATED ALWAYS AS IDENTITY (START WITH 1),"
						+ "		CreditNoteId INT," + "		Quantity INT,"
						+ "		Description VARCHAR(300)," + "		VatRate FLOAT,"
						+ "		Amount FLOAT," + "		Discount FLOAT,"
						+ "		ItemCode VARCHAR(30),"
						+ "		Deleted BOOLEAN," + "		PRIMARY KEY (ID)"
						+ "	)";

				st.execute(createTableString);

			}

		} catch (Throwable e) {
			e.printStackTrace();
			displayMessage.showErrorMessage("Unable to create the " + tableName
					+ " Table: " + e.getMessage(), "Error PIC272");
		}

		finally {
			closeConnection();
		}
	}

	/**
	 * Create the credit notes table
	 */
	public void createCreditNotesTable() {

		String tableName = "CREDITNOTES";
	
		try {
			openDatabaseConnection();
			DatabaseMetaData dmd = conn.getMetaData();
			ResultSet rs = dmd.getTables(null, "APP", tableName, null);
		
			if (!rs.next()) {
	
				Statement st = conn.createStatement();
				// CreditNoteId holds the number sequence that getNextCreditNoteNumber continues,
				// and it is the key that the credit-note updates and lookups match on. BalanceOnly
				// defaults to false.
				String createTableString = "create table "
						+ tableName
						+ " (ID INTEGER NOT NULL GENERATED ALWAYS AS IDENTITY (START WITH 1),"
						+ "		CreditNoteId INT," + "		CustomerNo INT,"
						+ "		Description VARCHAR(200)," + "		OurRef VARCHAR(60),"
						+ "		CustomerRef VARCHAR(60)," + "		Amount FLOAT,"
						+ "		VatRate FLOAT," + "		Date DATE,"
						+ "		Issued BOOLEAN,"
						+ "		BalanceOnly BOOLEAN DEFAULT FALSE NOT NULL,"
						+ "		CreditDate VARCHAR(30)," + "		PRIMARY KEY (ID)"
						+ "	) ";
	
				st.execute(createTableString);
	
			}
	
		} catch (Throwable e) {
			e.printStackTrace();
			displayMessage.showErrorMessage("Unable to create the " + tableName
					+ " Table: " + e.getMessage(), "Error PT 699");
		}

		finally {
			closeConnection();
		}
	}

	/**
	 * Create the payments table
	 */
	public void createPaymentsTable() {

		String tableName = "PAYMENTS";

		try {
			openDatabaseConnection();
			DatabaseMetaData dmd = conn.getMetaData();
			ResultSet rs = dmd.getTables(null, "APP", tableName, null);

			if (!rs.next()) {

				Statement st = conn.createStatement();
				// Each payment is tied to a customer by CustomerNo and has its own identity ID.
				String createTableString = "create table "
						+ tableName
						+ " (ID INTEGER NOT NULL GENERATED ALWAYS AS IDENTITY (START WITH 1),"
						+ "		CustomerNo INT,"
						+ "		Description VARCHAR(200)," + "		Amount FLOAT,"
						+ "		Date DATE," + "		PRIMARY KEY (ID)" + "	)";

				st.execute(createTableString);

			}

		} catch (Throwable e) {
			e.printStackTrace();
			displayMessage.showErrorMessage("Unable to create the " + tableName
					+ " Table: " + e.getMessage(), "Error PT 699");
		}

		finally {
			closeConnection();
		}
	}
	
	/**
	 * Create the Customers balances table
	 */
	public void createBalancesTable() {

		String tableName = "BALANCES";

		try {
			openDatabaseConnection();
			DatabaseMetaData dmd = conn.getMetaData();
			ResultSet rs = dmd.getTables(null, "APP", tableName, null);

			if (!rs.next()) {

				Statement st = conn.createStatement();
				// Balance entries are tied to a customer by CustomerNo. ManualEntry is a flag
				// stored with each amount and date.
				String createTableString = "create table "
						+ tableName
						+ " (ID INTEGER NOT NULL GENERATED ALWAYS AS IDENTITY (START WITH 1),"
						+ "		CustomerNo INT,"
						+ "		ManualEntry BOOLEAN," + "		Amount FLOAT,"
						+ "		Date DATE," + "		PRIMARY KEY (ID)" + "	)";

				st.execute(createTableString);

			}

		} catch (Throwable e) {
			e.printStackTrace();
			displayMessage.showErrorMessage("Unable to create the " + tableName
					+ " Table: " + e.getMessage(), "Error PT 699");
		}

		finally {
			closeConnection();
		}
	}

	/**
	 * Create the product codes table
	 */
	public void createProductCodesTable() {

		String tableName = "PRODUCTCODES";

		try {
			openDatabaseConnection();
			DatabaseMetaData dmd = conn.getMetaData();
			ResultSet rs = dmd.getTables(null, "APP", tableName, null);

			if (!rs.next()) {

				Statement st = conn.createStatement();
				// A table created here already has the Price column. That is why the version is
				// set to 2 straight away: otherwise the constructor would call alterDatabaseTable
				// to add a column that already exists.
				String createTableString = "create table "
						+ tableName
						+ " (ID INTEGER NOT NULL GENERATED ALWAYS AS IDENTITY (START WITH 1),"
						+ "		ProductCode VARCHAR(20)," + "		Description VARCHAR(300),"
						+ "		VatRate FLOAT," + "		Deleted BOOLEAN," + "		Price FLOAT,"
						+ "		PRIMARY KEY (ID)" + "	) ";

				st.execute(createTableString);

				// updateDBVersion reuses the open shared connection and closes it in its own
				// finally block. The finally below then finds the connection closed and does
				// nothing.
				updateDBVersion(2); //update DB version

			}

		} catch (Throwable e) {
			e.printStackTrace();
			displayMessage.showErrorMessage("Unable to create the " + tableName
					+ " Table: " + e.getMessage(), "Error PIC281");
		}

		finally {
			closeConnection();
		}
	}

	/**
	 * Create the VAT rates table
	 */
	public void createVatRatesTable() {

		String tableName = "VATRATES";

		try {
			openDatabaseConnection();
			DatabaseMetaData dmd = conn.getMetaData();
			ResultSet rs = dmd.getTables(null, "APP", tableName, null);

			if (!rs.next()) {

				Statement st = conn.createStatement();
				// Holds the selectable VAT rates. insertNewVATRate fills only VatRate and Deleted,
				// so Description stays NULL for rows added there.
				String createTableString = "create table "
						+ tableName
						+ " (ID INTEGER NOT NULL GENERATED ALWAYS AS IDENTITY (START WITH 1),"
						+ "		Description VARCHAR(300)," + "		VatRate FLOAT,"
						+ "		Deleted BOOLEAN," + "		PRIMARY KEY (ID)" + "	)";

				st.execute(createTableString);

			}

		} catch (Throwable e) {
			e.printStackTrace();
			displayMessage.showErrorMessage("Unable to create the " + tableName
					+ " Table: " + e.getMessage(), "Error PIC281");
		}

		finally {
			closeConnection();

		}

	}

	/**
	 * Show a message to the user.
	 * 
	 * @param message
	 * @param title
	 */
	public void showMessage(String message, String title) {
		// Uses the shared static frame as the owner. If no frame has been set, JOptionPane falls
		// back to its default frame.
		JOptionPane
				.showMessageDialog(parentFrame, message, title, JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Show a message to the user.
	 * 
	 * @param message
	 */
	public void showMessage(String message) {
		// An empty title keeps the one-argument form in the same information-dialog style.
		String title = "";
		JOptionPane
				.showMessageDialog(parentFrame, message, title, JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Show a message to the user. Warning message.
	 * 
	 * @param message
	 * @param title
	 */
	public void showWarningMessage(String message, String title) {
		// Shows a warning-style dialog; the insert and update methods use it for row counts other
		// than 1 and for SQL failures.
		JOptionPane
				.showMessageDialog(parentFrame, message, title, JOptionPane.WARNING_MESSAGE);
	}

	/**
	 * Show a message to the user. Error message.
	 * 
	 * @param message
	 * @param title
	 */
	public void showErrorMessage(String message, String title) {
		// Shows an error-style dialog; openDatabaseConnection uses it when the driver or the
		// connection fails.
		JOptionPane
				.showMessageDialog(parentFrame, message, title, JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Show Console output.
	 * 
	 * @param text
	 */
	protected void p(String text) {

		// Every console trace line from this class goes to standard output with this prefix.
		String newText = "Output: " + text;

		System.out.println(newText);

	}

	/**
	 * Insert a new invoice into the Invoices table
	 */
	public void insertNewInvoice(Invoice invoice) {

		Connection con = openDatabaseConnection();
		PreparedStatement stmt = null;
		// Nine placeholders in column order. BalanceOnly falls back to its default of false, and
		// PaidRef is stored as NULL.
		String query = "insert into INVOICES(CustId, InvoiceId, CustomerRef, OurRef, InvoiceYear, Date, Issued, Paid, InvoiceTotal) VALUES (?,?,?, ?,?,?, ?,?,?)";

		try {
			stmt = con.prepareStatement(query);
			int i = 1;
			stmt.setInt(i++, invoice.getCustomerId());
			stmt.setInt(i++, invoice.getInvoiceId());
			stmt.setString(i++, invoice.getCustomerOrderNumber());
			stmt.setString(i++, invoice.getOurRef());
			stmt.setInt(i++, invoice.getYear());

			// The DATE column keeps only the day part of the invoice's date.
			java.sql.Date sqlDate = new java.sql.Date(invoice.getDate()
					.getTime());
			stmt.setDate(i++, sqlDate);

			stmt.setBoolean(i++, invoice.isIssued());
			stmt.setBoolean(i++, invoice.isPaid());
			// The total goes in as a double; Derby's FLOAT without a precision is a double.
			stmt.setDouble(i++, invoice.getInvoiceTotal());

			int x = stmt.executeUpdate();

			if (x == 1) {

				p("Invoice inserted . . .");
			} else {
				showWarningMessage("THE INVOICE WAS NOT INSERTED.", "ERROR");
			}
		} catch (SQLException e) {
			e.printStackTrace();
			showWarningMessage("THE INVOICE WAS NOT INSERTED." + NEWLINE + e.getMessage(), "ERROR");
		}
	}

	/**
	 * Insert a new credit note.
	 */
	public void insertNewCreditNote(Invoice invoice) {

		Connection con = openDatabaseConnection();
		PreparedStatement stmt = null;
		// Credit notes are passed in an Invoice object: its invoice ID becomes CreditNoteId and
		// its total becomes Amount. Description, VatRate and CreditDate are left NULL, and
		// BalanceOnly takes its default of false.
		String query = "insert into "
				+ "CREDITNOTES"
				+ "(CustomerNo, CreditNoteId, CustomerRef, OurRef, Date, Issued, Amount) VALUES (?,?,?, ?,?,?, ?)";

		try {
			stmt = con.prepareStatement(query);
			int i = 1;
			stmt.setInt(i++, invoice.getCustomerId());
			stmt.setInt(i++, invoice.getInvoiceId());
			stmt.setString(i++, invoice.getCustomerOrderNumber());
			stmt.setString(i++, invoice.getOurRef());

			java.sql.Date sqlDate = new java.sql.Date(invoice.getDate()
					.getTime());
			stmt.setDate(i++, sqlDate);

			stmt.setBoolean(i++, invoice.isIssued());
			stmt.setDouble(i++, invoice.getInvoiceTotal());

			int x = stmt.executeUpdate();

			if (x == 1) {

				p("Credit Note inserted . . .");
			} else {
				showWarningMessage("THE CREDIT NOTE WAS NOT INSERTED.", "ERROR");
			}
		} catch (SQLException e) {
			e.printStackTrace();
			showWarningMessage("THE CREDIT NOTE WAS NOT INSERTED." + NEWLINE + e.getMessage(), "ERROR");
		}
	}

	/**
	 * Check to see a given document was issued
	 * 
	 * @param docNumber
	 * @return
	 */
	public boolean wasDocIssued(int docNumber) {

		// Starts true, so an invoice number with no row reads as issued. If several rows match,
		// the last one read decides.
		boolean docIssued = true;

		String tableName = "INVOICES";

		Connection con = openDatabaseConnection();

		PreparedStatement stmt = null;
		// Looks the invoice up by InvoiceId, the invoice number.
		String query = "select Issued from " + tableName + " WHERE InvoiceId =?";

		try {

			stmt = con.prepareStatement(query);
			int i = 1;
			stmt.setInt(i++, docNumber);
			ResultSet rs = stmt.executeQuery();

			while (rs.next()) {
				docIssued = rs.getBoolean("Issued");

			}

		} catch (SQLException e) {

			e.printStackTrace();

		}

		finally {
			closeConnection();
		}

		return docIssued;
	}

	/**
	 * Check to see if a given credit note was issued
	 * 
	 * @param docNumber
	 * @return
	 */
	public boolean wasCreditNoteIssued(int docNumber) {

		// Starts false, the opposite default to wasDocIssued: a credit note with no row reads as
		// not issued.
		boolean docIssued = false;

		String tableName = "CREDITNOTES";

		Connection con = openDatabaseConnection();

		PreparedStatement stmt = null;
		String query = "select Issued from " + tableName
				+ " WHERE CreditNoteId =?";

		try {

			stmt = con.prepareStatement(query);
			int i = 1;
			stmt.setInt(i++, docNumber);
			ResultSet rs = stmt.executeQuery();

			while (rs.next()) {
				docIssued = rs.getBoolean("Issued");

			}

		} catch (SQLException e) {

			e.printStackTrace();

		}

		finally {
			closeConnection();
		}

		return docIssued;
	}

	/**
	 * Re-open a given invoice
	 * 
	 * @param invoiceId
	 */
	public void reOpenInvoice(int invoiceId) {

		String tableName = "INVOICES";

		Connection con = openDatabaseConnection();
		PreparedStatement stmt = null;
		// Clearing Issued is all that re-opening does; Paid and the total are left alone.
		String query = "UPDATE " + tableName
				+ " SET  Issued=?  WHERE InvoiceId=?";

		try {
			stmt = con.prepareStatement(query);
			int i = 1;
			stmt.setBoolean(i++, false);
			stmt.setInt(i++, invoiceId);

			// The match is on InvoiceId, so a count other than 1 means no row, or several rows,
			// carry that number, and the warning is shown.
			int x = stmt.executeUpdate();

			if (x == 1) {
				p(tableName + " table was updated . . .");
			} else {
				showWarningMessage(tableName + " table update failed.", "ERROR");
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Re-open a given credit note
	 * 
	 * @param creditNoteId
	 */
	public void reOpenCreditNote(int creditNoteId) {

		String tableName = "CREDITNOTES";

		Connection con = openDatabaseConnection();
		PreparedStatement stmt = null;
		// Clears Issued on the rows whose CreditNoteId matches. As with invoices, a count other
		// than 1 shows a warning.
		String query = "UPDATE " + tableName
				+ " SET  Issued=?  WHERE CreditNoteId=?";

		try {
			stmt = con.prepareStatement(query);
			int i = 1;
			stmt.setBoolean(i++, false);
			stmt.setInt(i++, creditNoteId);

			int x = stmt.executeUpdate();

			if (x == 1) {
				p(tableName + " table was updated . . .");
			} else {
				showWarningMessage(tableName + " table update failed.", "Error");
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 
	 * @param rowName
	 *            = column name
	 * @param delId
	 *            = row id
	 * @param tableName
	 *            = table name
	 */
	public void deleteFromRowNameIdValueFromTableName(String rowName,
			int delId, String tableName) {

		Connection con = openDatabaseConnection();
		try {
			PreparedStatement st = null;

			p("**********************************");
			// Column and table names are joined into the SQL text because placeholders can only
			// carry values; only the ID is bound.
			String sql = "DELETE FROM " + tableName + " WHERE " + rowName
					+ "=?";
			p(sql);

			st = con.prepareStatement(sql);
			st.setInt(1, delId);

			int delete = st.executeUpdate(); // number of rows deleted

			// The log branch depends on the count being exactly 1. Deleting by a parent key that
			// matches three rows removes all three but takes the NOT-successful branch, as does a
			// key that matches nothing.
			if (delete == 1) {
				p("Deletion was successful. ." + tableName + "  id " + delId);

			} else {
				p("Deletion was NOT successful. ." + tableName + "  id "
						+ delId);
			}

			p("**********************************");
			st.close();
		}

		catch (SQLException e) {
			e.printStackTrace();
		}

		finally {
			closeConnection();
		}
	}

	/**
	 * Update an invoice when it is created.
	 * 
	 * @param invoice
	 */
	public void updateInvoiceAtCreationStage(Invoice invoice) {

		String tableName = "INVOICES";

		Connection con = openDatabaseConnection();
		PreparedStatement stmt = null;
		// Sets the references, the date and the Issued flag, but not Paid or the total;
		// updateInvoice changes those.
		String query = "UPDATE "
				+ tableName
				+ " SET CustomerRef=?, OurRef=?, Date=?, Issued=?  WHERE InvoiceId=?";

		try {
			stmt = con.prepareStatement(query);
			int i = 1;
			stmt.setString(i++, invoice.getCustomerOrderNumber());
			stmt.setString(i++, invoice.getOurRef());

			java.sql.Date sqlDate = new java.sql.Date(invoice.getDate()
					.getTime());
			stmt.setDate(i++, sqlDate);

			stmt.setBoolean(i++, invoice.isIssued());
			// The WHERE key is the invoice number, not the identity ID.
			stmt.setInt(i++, invoice.getInvoiceId());

			int x = stmt.executeUpdate();

			if (x == 1) {
				p(tableName + " table was updated . . .");
			} else {
				showWarningMessage(tableName + " table update failed.", "ERROR");
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Update the credit note when first created.
	 * 
	 * @param invoice
	 */
	public void updateCreditNoteAtCreationStage(Invoice invoice) {

		String tableName = "CREDITNOTES";

		Connection con = openDatabaseConnection();
		PreparedStatement stmt = null;
		// Mirrors updateInvoiceAtCreationStage for CREDITNOTES. The key is CreditNoteId, which
		// holds the Invoice object's invoice ID.
		String query = "UPDATE "
				+ tableName
				+ " SET CustomerRef=?, OurRef=?, Date=?, Issued=?  WHERE CreditNoteId=?";

		try {
			stmt = con.prepareStatement(query);
			int i = 1;
			stmt.setString(i++, invoice.getCustomerOrderNumber());
			stmt.setString(i++, invoice.getOurRef());

			java.sql.Date sqlDate = new java.sql.Date(invoice.getDate()
					.getTime());
			stmt.setDate(i++, sqlDate);

			stmt.setBoolean(i++, invoice.isIssued());
			stmt.setInt(i++, invoice.getInvoiceId());

			int x = stmt.executeUpdate();

			if (x == 1) {
				p(tableName + " table was updated . . .");
			} else {
				showWarningMessage(tableName + " table update failed.", "Error");
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Update the credit note.
	 */
	public void updateCreditNote(Invoice invoice) {
		String tableName = "CREDITNOTES";

		Connection con = openDatabaseConnection();
		PreparedStatement stmt = null;
		// Amount takes the Invoice object's total. The date and customer are left as stored.
		String query = "UPDATE "
				+ tableName
				+ " SET Issued=?, Amount=?, CustomerRef=?, OurRef=?  WHERE CreditNoteId=?";

		try {
			stmt = con.prepareStatement(query);
			int i = 1;

			stmt.setBoolean(i++, invoice.isIssued());
			stmt.setDouble(i++, invoice.getInvoiceTotal());
			stmt.setString(i++, invoice.getCustomerOrderNumber());
			stmt.setString(i++, invoice.getOurRef());
			stmt.setInt(i++, invoice.getInvoiceId());

			int x = stmt.executeUpdate();

			if (x == 1) {
				p(tableName + " table was updated . . .");
			} else {
				showWarningMessage(tableName + " table update failed.", "Error");
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param invoice
	 * 
	 *            Update an invoice after registration
	 */
	public void updateInvoice(Invoice invoice) {

		String tableName = "INVOICES";

		Connection con = openDatabaseConnection();
		PreparedStatement stmt = null;
		// Rewrites Issued, Paid, the total and both references. The date, customer and year are
		// left as stored.
		String query = "UPDATE "
				+ tableName
				+ " SET Issued=?, Paid=?, InvoiceTotal=?, CustomerRef=?, OurRef=?  WHERE InvoiceId=?";

		try {
			stmt = con.prepareStatement(query);
			int i = 1;

			stmt.setBoolean(i++, invoice.isIssued());
			stmt.setBoolean(i++, invoice.isPaid());
			stmt.setDouble(i++, invoice.getInvoiceTotal());
			stmt.setString(i++, invoice.getCustomerOrderNumber());
			stmt.setString(i++, invoice.getOurRef());
			stmt.setInt(i++, invoice.getInvoiceId());

			int x = stmt.executeUpdate();

			if (x == 1) {
				p(tableName + " table was updated . . .");
			} else {
				showWarningMessage(tableName + " table update failed.", "Error");
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Insert a new LineItem into the database
	 * 
	 * @param item
	 * @return
	 */
	public int insertNewLineItem(LineItem item) {
		int lineItemId = 0;
		String tableName = "LINEITEMS";

		Connection con = openDatabaseConnection();

		PreparedStatement stmt = null;
		// ItemCode is not in the column list, so new line items store NULL there.
		String query = "insert into "
				+ tableName
				+ "(InvoiceId, Quantity, Description, VatRate, Amount, Discount, Deleted) VALUES (?,?,?, ?,?,?, ?)";

		try {
			stmt = con.prepareStatement(query, Statement.RETURN_GENERATED_KEYS);
			int i = 1;

			// The invoice number links the item to its invoice.
			stmt.setInt(i++, item.getInvoiceId());

			stmt.setInt(i++, item.getQuantity());
			stmt.setString(i++, item.getItemDescription());
			stmt.setFloat(i++, item.getVatRate());
			// The item's price goes into the Amount column; the discount is stored next to it, and
			// neither is combined with the quantity here.
			stmt.setDouble(i++, item.getItemPrice());
			stmt.setDouble(i++, item.getLineItemDiscount());
			stmt.setBoolean(i++, item.isItemDeleted());

			int x = stmt.executeUpdate();

			ResultSet res = stmt.getGeneratedKeys();

			while (res.next()) {

				p("Generated ID is " + res.getInt(1));
				lineItemId = res.getInt(1);

			}

			if (x == 1) {

				p("LINE ITEM inserted . . .");
			}

			else {
				showWarningMessage("THE LINE ITEM WAS NOT INSERTED", "Error");
			}

		} catch (SQLException e) {
			e.printStackTrace();
			showWarningMessage("THE LINE ITEM WAS NOT INSERTED" + NEWLINE + e.getMessage(), "Error");
		}

		return lineItemId;

	}

	/**
	 * Insert a new LineItem for the credit note into the database
	 * 
	 * @param item
	 * @return
	 */
	public int insertNewCreditNoteLineItem(LineItem item) {
		int lineItemId = 0;
		String tableName = "CREDITNOTELINEITEMS";

		Connection con = openDatabaseConnection();

		PreparedStatement stmt = null;
		String query = "insert into "
				+ tableName
				+ "(CreditNoteId, Quantity, Description, VatRate, Amount, Discount, Deleted) VALUES (?,?,?, ?,?,?, ?)";

		try {
			stmt = con.prepareStatement(query, Statement.RETURN_GENERATED_KEYS);
			int i = 1;

			// For a credit note item, the item's invoice ID carries the credit-note number and
			// fills CreditNoteId.
			stmt.setInt(i++, item.getInvoiceId());

			stmt.setInt(i++, item.getQuantity());
			stmt.setString(i++, item.getItemDescription());
			stmt.setFloat(i++, item.getVatRate());
			stmt.setDouble(i++, item.getItemPrice());
			stmt.setDouble(i++, item.getLineItemDiscount());
			stmt.setBoolean(i++, item.isItemDeleted());

			int x = stmt.executeUpdate();

			ResultSet res = stmt.getGeneratedKeys();

			while (res.next()) {

				p("Generated ID for Credit Note Line Item is " + res.getInt(1));
				lineItemId = res.getInt(1);
			}

			if (x == 1) {
				p("CREDIT NOTE LINE ITEM inserted . . .");
			}

			else {
				showWarningMessage(
						"THE CREDIT NOTE LINE ITEM WAS NOT INSERTED", "Error");
			}

		} catch (SQLException e) {
			e.printStackTrace();
			showWarningMessage("THE CREDIT NOTE LINE ITEM WAS NOT INSERTED" + NEWLINE
					+ e.getMessage(), "Error");
		}

		return lineItemId;

	}

	/**
	 * Insert a new product Code into the database
	 * 
	 * @param product
	 */
	public void insertNewProduct(ProductCodeObject product) {

		p("INSERTING NEW PRODUCT CODE . . . . . .");

		Connection con = openDatabaseConnection();
		String tableName = "PRODUCTCODES";
		PreparedStatement stmt = null;
		// Price is in the column list, so the table must have the Price column that the
		// constructor adds to older databases through alterDatabaseTable.
		String query = "insert into "
				+ tableName
				+ "(ProductCode, Price, Description, VatRate, Deleted) VALUES (?, ?, ?, ?, ?)";

		try {
			stmt = con.prepareStatement(query);
			int i = 1;

			stmt.setString(i++, product.getProductCode());
			stmt.setDouble(i++, product.getProductPrice());
			stmt.setString(i++, product.getProductDescription());
			stmt.setFloat(i++, product.getProductVatRate());
			stmt.setBoolean(i++, false); // not deleted by default.

			// No generated key is requested, so the new product's ID is not returned to the
			// caller.
			int x = stmt.executeUpdate();

			if (x == 1) {
				p("Prodcut code  was inserted . . .");
			}

			else {
				showWarningMessage("The Product code WAS NOT INSERTED.",
						"Error");
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Insert a new VAT rate into the database
	 * 
	 * @param vatRate
	 * @return the generated ID, or 0 if nothing was inserted
	 */
	public int insertNewVATRate(float vatRate) {
		int idInserted = 0;

		p("INSERTING NEW PRODUCT CODE . . . . . .");

		Connection con = openDatabaseConnection();
		String tableName = "VATRATES";
		PreparedStatement stmt = null;
		// Description is left NULL; only the rate and the Deleted flag are stored.
		String query = "insert into " + tableName
				+ "(VatRate, Deleted) VALUES (?, ?)";

		try {
			stmt = con.prepareStatement(query, Statement.RETURN_GENERATED_KEYS);
			int i = 1;

			stmt.setFloat(i++, vatRate);
			stmt.setBoolean(i++, false); // not deleted by default.

			int x = stmt.executeUpdate();

			if (x == 1) {
				// Keys are read only after a one-row insert. The early return and the final return
				// give the same value.
				ResultSet rs = stmt.getGeneratedKeys();

				while (rs.next()) {
					idInserted = rs.getInt(1);
				}
				return idInserted; // return the inserted ID

			}

			else {
				showWarningMessage("The VAT RATE WAS NOT INSERTED.", "Error");
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// This is 0 when the insert affected no row or threw.
		return idInserted;
	}

	/**
	 * Implements a method of the paths interface; the empty body makes the call do nothing.
	 */
	@Override
	public void setDialog(JDialog d, String text) {

	}

	/**
	 * Implements a method of the paths interface; the empty body makes the call do nothing.
	 */
	@Override
	public void getDialog() {

	}

	/**
	 * Alter a table. Adds the Price column to the product codes table.
	 */
	public void alterDatabaseTable() throws SQLException {

		String tableName = "PRODUCTCODES";

		openDatabaseConnection();
		Statement stmt = conn.createStatement();
		// Derby rejects adding a column that already exists, so this may run only while the stored
		// version is below 2. The constructor keeps to this by writing version 2 right after the
		// call.
		String query1 = "ALTER TABLE " + tableName + " ADD Price FLOAT";
		stmt.execute(query1);
		closeConnection();

	}

	/**
	 * Create the Database version table
	 */
	public void createDatabaseSerialNoTable() {

		String tableName = "DATABASEVERSION";

		try {
			openDatabaseConnection();
			DatabaseMetaData dmd = conn.getMetaData();
			ResultSet rs = dmd.getTables(null, "APP", tableName, null);

			if (!rs.next()) {

				Statement st = conn.createStatement();
				// VERSION is declared FLOAT, but the code writes it and reads it back as an int.
				String createTableString = "create table "
						+ tableName
						+ " (ID INTEGER NOT NULL GENERATED ALWAYS AS IDENTITY (START WITH 1),"
						+ "		VERSION FLOAT," + "		PRIMARY KEY (ID)" + "	)";

				st.execute(createTableString);

				// The single version row is inserted only when the table is created. Since the
				// identity starts at 1, it gets ID 1, the row that updateDBVersion and
				// checkDatabaseVersion address.
				String insertString = "insert into " + tableName
						+ "(VERSION) VALUES (?)";
				PreparedStatement pStmt = conn.prepareStatement(insertString);
				int i = 1;
				pStmt.setInt(i++, 1);
				pStmt.executeUpdate();

			}

		} catch (Throwable e) {
			e.printStackTrace();
			displayMessage.showErrorMessage("Unable to create the " + tableName
					+ " Table: " + e.getMessage(), "Error PIC281");
		}

		finally {
			closeConnection();
		}
	}

	/**
	 * Update the database serial number after update
	 */
	public void updateDBVersion(int versionNo) {

		String tableName = "DATABASEVERSION";

		Connection con = openDatabaseConnection();
		PreparedStatement stmt = null;
		// Always targets row 1. If that row is missing, the count is 0 and a warning is shown.
		String query = "UPDATE " + tableName + " SET VERSION=?  WHERE Id=?";

		try {
			stmt = con.prepareStatement(query);
			int i = 1;
			stmt.setInt(i++, versionNo);
			stmt.setInt(i++, 1);

			int x = stmt.executeUpdate();

			if (x == 1) {
				p(tableName + " table was updated . . .");
			} else {
				showWarningMessage(tableName + " table update failed.", "Error");
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			// Closes the shared connection even when this is called from inside another method's
			// try block, as createProductCodesTable does.
			closeConnection();
		}

	}

	/**
	 * Check a databases version number
	 */
	public int checkDatabaseVersion() {
		// Stays 0 when row 1 is missing or the query fails; the constructor treats that as below 2
		// and runs the upgrade.
		int dbVersion = 0;

		String tableName = "DATABASEVERSION";

		// Assigning the result back to conn changes nothing, because openDatabaseConnection
		// returns that same field.
		conn = openDatabaseConnection();

		PreparedStatement stmt = null;
		String query = "SELECT * FROM " + tableName + " WHERE Id=?";

		try {

			stmt = conn.prepareStatement(query);
			int i = 1;
			stmt.setInt(i++, 1);
			ResultSet rs = stmt.executeQuery();

			while (rs.next()) {
				// Reads the FLOAT column through getInt, so a stored 2.0 gives 2.
				dbVersion = rs.getInt("VERSION");

			}

		} catch (SQLException e) {

			e.printStackTrace();

		}

		finally {
			closeConnection();
		}

		return dbVersion;

	}

	/**
	 * Select customer docs. Output to an ArrayList.
	 */
	public ArrayList<Integer> selectCustomerDocuments(String columnToGet, // 1
			String tableName, // 2
			String fromThisColumn, // 3
			int CustomerId) { // 4

		ArrayList<Integer> docNumbers = new ArrayList<Integer>();

		p("Selecting docs from " + tableName + " - id " + CustomerId);

		openDatabaseConnection();
		PreparedStatement stmt = null;
		// Column and table names go into the SQL text; only the customer ID is bound. For example,
		// columnToGet InvoiceId, tableName INVOICES and fromThisColumn CustId list one customer's
		// invoice numbers.
		String query = "SELECT " + columnToGet + " FROM " + tableName
				+ " WHERE " + fromThisColumn + "=?";

		p(query);

		try {

			stmt = conn.prepareStatement(query);
			int i = 1;
			stmt.setInt(i++, CustomerId);
			ResultSet rs = stmt.executeQuery();
			int x = 0;

			// Values come back in whatever order Derby returns them, since there is no ORDER BY. A
			// NULL value in the column is read by getInt as 0 and added as 0.
			while (rs.next()) {
				x = rs.getInt(columnToGet);
				p("x value is " + x);
				docNumbers.add(x);
			}

			for (int ix : docNumbers) {
				p("(doc loop) Doc number is " + ix);
			}

		} catch (SQLException e) {

			e.printStackTrace();

		}

		finally {
			closeConnection();
		}

		// The list is empty when nothing matches or when the query fails.
		return docNumbers;
	}
}
