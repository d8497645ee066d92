package ie.Rennotec.Registration;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class PyxisConnection 
{
	/**
	 * Nothing shown resets this flag once it is true, so every later openConnection returns null
	 * for the rest of the run.
	 */
	static boolean abort = false;               // A flag to warn that the name of the application is not yet entered.
	
	/**
	 * This is the platform line separator, used to split dialog messages over two lines.
	 */
	static String newLine = String.format("%n");
	
	static JFrame callingFrame;                 // The class instance of the user's main JFrame. Used in this, the Pyxis DB class.
	
    /**
     * The first getInstance call decides which constructor runs. Later calls return the same
     * object and ignore their frame and dbPath arguments.
     */
    static PyxisConnection unique = null;       // The class instance of this, Pyxis' methods to access local database.
    
    private static String appName;              // This application's name.
    private static String dbPath;               // Database path for testing
    
    /**
     * Returns the single instance of this class, which serves the entire application, creating it if necessary.
     * @param frame of the class that calls the acceses to this class.
     * @return the shared instance
     */
    public static PyxisConnection getInstance(JFrame frame) 
    {
        if (unique == null) 
        {
        	unique = new PyxisConnection(frame);
        }
        return unique;
    }
    
    /**
     * Returns the single instance of this class, which serves the entire application, creating it if necessary.
     * @param frame of the class that calls the acceses to this class.
     * @param dbPath - database path for testing
     * @return the shared instance
     */
    public static PyxisConnection getInstance(JFrame frame, String dbPath) 
    {
        if (unique == null) 
        {
        	unique = new PyxisConnection(frame, dbPath);
        }
        return unique;
    }
    
	/**
	 * This constructor passes the frame reference to the pane in the main program and initialises the DB once the instance is created. 
	 * @param frame - giving reference to the main program calling frame.
	 * @param dbPath - database path for testing
	 */
	private PyxisConnection(JFrame frame, String dbPath)
	{
		callingFrame = frame;
		setDbPath(dbPath);                      // Set by local test programs only
		// The name is copied from PyxisAppName only here, so PyxisAppName.setAppName must run
		// before the first getInstance. Otherwise the name is null, abort is set and no table is
		// created.
		setAppName(PyxisAppName.getAppName());
		createRegistrationTable();              // Create the database.
	}
	
	/**
	 * This constructor passes the frame reference to the pane in the main program and initialises the DB once the instance is created. 
	 * @param frame - giving reference to the main program calling frame.
	 */
	private PyxisConnection(JFrame frame)
	{
		callingFrame = frame;                      // Pass the reference to the main JFrame
		setAppName(PyxisAppName.getAppName());
		createRegistrationTable();                 // Create the database if necessary, though one should already exist.
	}
	
	/**
	 * This is read once when the class loads; later changes to user.home are not seen by
	 * openConnection.
	 */
	static String dir = System.getProperty("user.home");   
	
	public static Connection openConnection() throws SQLException
	{
		String driver = "org.apache.derby.jdbc.EmbeddedDriver";
		// ";create=true" makes Derby create the database on first connection if it does not yet
		// exist.
		String dbName = getAppName() + ";create=true";   // The  database name as it will show in the .Home directory
		String osName = System.getProperty("os.name");   // Used to differentiate between Mac and Windows OS file location
		String connectionURL;                            // The db location constructed from user input above
	  
		if (osName.startsWith("Windows")) 
		{
			connectionURL = "jdbc:derby:" + dir + "\\" + PyxisAppName.getAppSupplier() + "\\ApplicationDatabases\\" + dbName;
		}
		else
		{
			// The database lives under the user's home, in its Library/Application Support folder.
			connectionURL= "jdbc:derby:" + dir + "/Library/Application Support/" + PyxisAppName.getAppSupplier() + "/" + dbName; 
		}
	  
		Connection conn = null;
	  
		// The URL above is built before this check. With a null name it contains "null", but the
		// method returns before using it.
		if (getAppName() == null)
		{
			abort = true;
		}
	  
		if (abort)
		{
			 return null;
		}
	  
		try 
		{
		    // On failure the dialog is shown and the connection attempt below still runs, so a
		    // second error dialog may follow.
		    Class.forName(driver);         // load the Derby embedded driver
		} 
		catch (ClassNotFoundException e) 
		{
			e.printStackTrace();
			showErrorMessage("Unable to connect with database - Class not Found: " + e.getMessage(), "Error 60");
		}
		try 
		{
			// Every failure is caught and shown, so callers receive null rather than an
			// SQLException despite the throws clause. Callers must check for null.
			conn = DriverManager.getConnection(connectionURL);
		} 
		catch(Exception e)
		{
			e.printStackTrace();
			showErrorMessage("Unable to create database connection: " + e.getMessage(), "Error 68");
		}
		return conn;
	}

	/** 
	 * Error Message to user if a db error is encountered.
	 * @param message
	 * @param title
	 */
	private static void showErrorMessage(String message, String title)
	{
		// The fixed-width HTML paragraph wraps long messages at 250 pixels.
		JOptionPane.showMessageDialog(callingFrame, "<html><body><p style='width: 250px;'>" + 
			message + "</body></html>", title, JOptionPane.ERROR_MESSAGE); // Derby MessageBox
	}

	/*****
	 *  This routine is to close the database if necessary when closing application.
	 *  The user must ensure that no other part of this application are accessing the database as no check is made.
	 */
	public void shutDownRegistrationDatabase()
	{
		// A null app name throws NullPointerException here; shutDownDb checks for null first.
		String dbName = getAppName();
		// Derby reports a successful shutdown by throwing an SQLException, so the stack trace
		// printed below also appears when the shutdown works.
		dbName = dbName + ";shutdown=true";
		
		String osName = System.getProperty("os.name");   // Used to differentiate between Mac and Windows OS
		
		/*
		 * The database is named as openConnection names it, so the one it opened is shut down.
		 */
		String connectionURL; 
		if (osName.startsWith("Windows")) 
		{
			connectionURL = "jdbc:derby:" + dir + "\\" + PyxisAppName.getAppSupplier() +  
					"\\ApplicationDatabases\\" + dbName;
		}
		else
		{
			connectionURL = "jdbc:derby:" + dir + "/Library/Application Support/" 
				+ PyxisAppName.getAppSupplier() + "/" + dbName;	
		}
		
		try
		{
			DriverManager.getConnection(connectionURL);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Checks to see whether table exists in the database. If not creates it and enters a default first row.
	 * @return
	 */
	public static boolean createRegistrationTable()
	{
		// execute returns true only when the first result is a ResultSet. CREATE TABLE yields an
		// update count, so this method returns false even after creating the table.
		boolean tableExists = false;    
		Connection conn = null;
		
		try
		{
			// openConnection returns null when abort is set, and the abort check below stops
			// before conn is used. A null from a failed connection instead throws
			// NullPointerException at getMetaData, which the Throwable catch reports.
			conn = openConnection();                                 // This cannot be placed inside the following try 
		}
		catch (SQLException e1)
		{
			e1.printStackTrace();
		}
		
		if (abort)
		{
			return false;
		}
		try                                                 // To cater for initializing the DB but not connected
		{                                                       // to a user.
			// Derby stores unquoted identifiers in upper case, so the lookup must use "APP" and
			// "REGTABLE" in capitals.
			DatabaseMetaData dmd = conn.getMetaData();          //  All users will use default which is APP all CAPS
			ResultSet rs =dmd.getTables(null, "APP", "REGTABLE", null);   
		 
			// The table is created and seeded only when it is missing. An existing table is left
			// untouched, so the default row is inserted once per database.
			if (!rs.next())    // Table does not exist            This checks result set above whether a match was
			{                                                   // found and will act accordingly
				try
				{    
					Statement st = conn.createStatement();      // Create the table
				  
					String sqlPyxisTable = ("create table APP.REGTABLE (ID INTEGER NOT NULL GENERATED "
							+"ALWAYS AS IDENTITY (START WITH 1),"
							+"\t \tuserId INT,"
							+"\t \tappId INT,"
							+"\t\tRegistered \tBOOLEAN,"      
							+"\t\tCountry VARCHAR(80),"            // The country for this address
							+"\t\tUsername  VARCHAR(100),"          // Username
							+"\t\tPassword  VARCHAR(100),"
							+"\t\tFirstName VARCHAR(50),"   
							+"\t\tLastName  VARCHAR(50),"
							+"\t\tOrg VARCHAR(50),"
							+"\t\tAdd1  VARCHAR(50),"
							+"\t\tCity_Town VARCHAR(50),"
							+"\t\tCounty VARCHAR(50),"
							+"\t\tPostCode  VARCHAR(20),"
							+"\t\tMobile VARCHAR(50),"
							+"\t\tLandline  VARCHAR(100),"
							+"\t\tEmailAddress VARCHAR(50),"            // Email address
						    +"\t\tValCode  VARCHAR(100),"               // For validation
						    +"\t\tReceiveEmails BOOLEAN,"               // Wants to receive emails
						    +"\t\tProductCode VARCHAR(50),"             // Product Code
						    +"\t\tExpiryDate VARCHAR(80),"              // Expiry Date of the System.
						    +"\t\tRegData VARCHAR(500),"                // Registration Data
						    +"\t\tPaidUser BOOLEAN,"                    // Paid user flag
						    +"\t\tExtraInt INT,"                        // Reserved for future use
						    +"\t\tExtraBool BOOLEAN,"
						    +"\t\tExtraVc VARCHAR(100),"
						    +"\t\tPRIMARY KEY (ID)"
					        +"\t)");
					
					// A failure here is reported, but the seed insert below still runs. If the
					// table is missing, the insert fails and the outer catch shows a second
					// dialog.
					tableExists = st.execute(sqlPyxisTable);                  // create table
				}
				catch (Exception e)
				{
					showErrorMessage("Error creating db table " + e.getMessage(), "Application Error");
					e.printStackTrace();
				}
				
 				/*
				 *   WHEN THE DATABASE IS FIRST CREATED, A ROW MUST BE ENTERED.
				 *   VALUES ARE SET AND USED AS TESTS FOR FIRST RUN OF THE APPLICATION
				 */
				
				// create a default first user object that will have not gone through registration process yet.
				User user = new User();
				
				user.setRegistered(false);
				user.setFirstName("First Name");
				user.setLastName("Last Name");
				// The trial expiry is thirty days ahead and is stored encrypted. checkUserStatus
				// and loadFullUserDetails decrypt it before counting days left.
				String startDate = PyxisTime.addDays(30);                                  // Thirty days from today
				user.setExpiryDate(Encrypt.encrypt1(startDate));                           // Add expiry date and encrypt it
				user.setPaidUser(false);                                                   // default user has not paid
				 
				// Only these five columns are set; the rest of the seeded row stays null until the
				// update methods write them.
				String query = ("insert into APP.REGTABLE(" +                             // Conditional entries
				"Registered, FirstName, LastName, ExpiryDate, PaidUser) " +
				"values (?,?,?,?,?)");
			 
				PreparedStatement preparedStmt = conn.prepareStatement(query);
			  
				preparedStmt.setBoolean(1, user.isRegistered());                           // The default user is not registered.
				preparedStmt.setString(2, user.getFirstName());                            // Placeholder first name
				preparedStmt.setString(3, user.getLastName());                             // Placeholder last name
				preparedStmt.setString(4, user.getExpiryDate());                           // Expiry date of 30 days is saved  
				preparedStmt.setBoolean(5, user.isPaidUser());                             // default user has not paid
				preparedStmt.execute();
			}
		}
		catch (Throwable e)
		{
			e.printStackTrace();
			showErrorMessage("Unable to create or insert initial data in the Registration Table: "+ 
			e.getMessage(), "Error PC 169");
		}
		finally
		{
			closeConnection(conn);
		}
		return tableExists;
	}
	
	/**
	 * Close the supplied connection to the database
	 * @param conn - Database connection object.
	 */
	public static void closeConnection(Connection conn)
	{
		// A null connection, as openConnection returns on abort or failure, is ignored.
		if (conn == null)            // No connection was opened
		{
			return;
		}
		try 
		{
			conn.close();
		}
		catch (SQLException e) 
		{
			e.printStackTrace();
			showErrorMessage("SQL Error Closing database connection: " + e.getMessage(), "Error PT 535");
		}
	}
	
	/**
	 * Returns a string of the current date. Format: dd/MM/yyyy
	 * @return timeNow - The date.
	 */
	public String getDate() 
	{
		Date date = Calendar.getInstance().getTime();
		// Display a date in day, month, year format
		SimpleDateFormat dateformatter = new SimpleDateFormat("dd/MM/yyyy");
		String timeNow = dateformatter.format(date);
		return timeNow;
	}
	
	/**
	 * Creates the Notices Table with one empty row to start
	 */
	public void createNoticesTable()                      
	{
		Connection conn = null;
		try
		{
			// Unlike createRegistrationTable, there is no abort check. A null connection throws
			// NullPointerException at getMetaData, which the Throwable catch reports in a dialog.
			conn = openConnection();                                 // This cannot be placed inside the following try block 
		}
		catch (SQLException e1)
		{
			e1.printStackTrace();
		}
		try                                                          // To cater for initializing the DB but not connected
		{                                                            // to a user.
			DatabaseMetaData dmd = conn.getMetaData();               //  All users will use default which is APP all CAPS
			ResultSet rs =dmd.getTables(null, "APP", "NOTICES", null);      // APP must be capitalized
			if (!rs.next())    // Table does not exist                       This checks result set above whether a match was
			{                                                        // found and will act accordingly
				Statement st = conn.createStatement();               // Create the table
				String sqlNoticesTable = ("create table APP.NOTICES("
				+ "ID INTEGER NOT NULL GENERATED "
				+"ALWAYS AS IDENTITY (START WITH 1), "
				+ "ServerType VARCHAR(12),"
				+"\t\tWeekNo INT,"               // The week number
				+"\t\tDayNo INT,"               // The day number
				+"\t\tEmpHM VARCHAR(2000),"      // to hold Employee names and email addresses for alerts
				+"\t\tDailyNoticeSent BOOLEAN," // Flags for daily notices sent
				+"\t\tAdvanceWeekNoticeSent BOOLEAN,"
				+"\t\tExtraBoolean BOOLEAN," 
				+"\t\tExtraVC VARCHAR(50)," 
				+"\t\tNoticeDay INT," 
				+"\t\tNoticeWeek INT," 
				+"\t\tPRIMARY KEY (ID)"
				+"\t)");
				st.execute(sqlNoticesTable);                           // create table
  	
				/*
				 *  WHEN THE DATABASE IS FIRST CREATED, ONE ROW MUST BE ENTERED. THE DAILY NOTICE 
				 *  VALUES ARE SET TO TRUE AT STARTUP.
				 */
				 String query = ("insert into APP.NOTICES(" +
				      "WeekNo, DayNo, EmpHM, DailyNoticeSent, AdvanceWeekNoticeSent, ExtraBoolean, ExtraVC, NoticeDay, NoticeWeek) " +
				      "values (?, ?, ?, ?, ?, ?, ?, ?, ?)");
			 
				 PreparedStatement preparedStmt = conn.prepareStatement(query);
			  
				 // The seed row leaves ServerType null. The daily notice flag starts true and the
				 // weekly flag starts false.
				 preparedStmt.setInt(1, 0);                            // The Week Number
				 preparedStmt.setInt(2, 0);                            // The Day Number
				 preparedStmt.setString(3, "");                        // Employees Names and Email addresses
				 preparedStmt.setBoolean(4, true);                     // Daily Notices Sent Flag
				 preparedStmt.setBoolean(5, false);                    // Weekly Notice Sent Flag
				 preparedStmt.setBoolean(6, false);                    // Extra use for booleans
				 preparedStmt.setString(7, "NONE");                    // Extra use for strings
				 preparedStmt.setInt(8, -1);                           // Notice day
				 preparedStmt.setInt(9, -1);                           // Notice week

				 preparedStmt.execute();
			}   
		}
		catch (Throwable e)
		{
			e.printStackTrace();
			showErrorMessage("Unable to create and insert first rown in the Notices Table: " + e.getMessage(), 
					"Error PT 699");
		}
		finally
		{
			closeConnection(conn);
		}
	}
	
	/***
	 * Enter Data Section using the various set operations in the User Class wrapper.
	 * @param user
	 * @return always 0
	 */
	protected int enterLocalData(User user)                     
	{
		int regNumber = 0;                                                                //  The user's registration number
		Connection conn = null;                                                           // Create instance of connection   
		try
		{ 
			conn = openConnection();                                                      // Open LondonDerbyDb 
			// This UPDATE has no WHERE clause and changes every row. The table is expected to hold
			// only the one seeded row, and a count other than 1 raises the warning below.
			String query = ("update APP.REGTABLE set userId=?, Country=?, Username=?, Password=?, FirstName=?, "
			+ "LastName=?, Org=?, Add1=?, City_Town=?, County=?, PostCode=?, Mobile=?, "
			+ "Landline=?, EmailAddress=?");
			
			PreparedStatement preparedStmt = conn.prepareStatement(query);  
			preparedStmt.setInt(1, user.getUserId());                 
			preparedStmt.setString(2, user.getCountry());
			preparedStmt.setString(3, user.getUserName()); 
			preparedStmt.setString(4, user.getPassword()); 
			preparedStmt.setString(5, user.getFirstName());  
			preparedStmt.setString(6, user.getLastName());                   
			preparedStmt.setString(7, user.getOrg());
			preparedStmt.setString(8, user.getAddress1());
			preparedStmt.setString(9, user.getTownCity());
			preparedStmt.setString(10, user.getCounty());
			preparedStmt.setString(11, user.getPostCode());
			preparedStmt.setString(12, user.getMobile());
			preparedStmt.setString(13, user.getTelephone());
			preparedStmt.setString(14, user.getEmailAddress());

			int rowCount;
			// The affected-row count should be 1 when the table holds just the seeded row.
			rowCount = preparedStmt.executeUpdate();                 // Update the table with these values.
			
			if (rowCount != 1)
			{
				String message = "Registration Data was not entered . . . ";
				String title = "DATABASE ENTRY FAILED";
				showWarningMessage(message, title);
			}		
    	}
		catch (SQLException e1)
		{
			e1.printStackTrace();
			String message = "Error entering details into Pyxis Database. " + newLine + e1.getMessage();
			String title = "Incorrect Data Error returned. ";
			showWarningMessage(message, title);
		}
		finally
		{
			closeConnection(conn);
			p("London connection now closed.");
		}

		return regNumber;
	}

	/**
	 * The argument is discarded, so every p call in this class has no effect.
	 */
	protected static void p(String s)
	{
		// Debug output is disabled
	}

	/** 
	 * Public method to access the MessageBox from other programs and classes
	 */
	public static void showMessage(String message, String title)
	{
		JOptionPane.showMessageDialog(callingFrame, message, title, JOptionPane.INFORMATION_MESSAGE);
	}

	/** 
	* A standard method to generate a Warning Message on the GUI.
	*/
	public void showWarningMessage(String message, String title)
	{
		JOptionPane.showMessageDialog(callingFrame, message, title, JOptionPane.WARNING_MESSAGE);
	}
	
	/**
	 * This method takes data in the Pyxis Table and brings in the 
	 * expiry date, the registered status, and the paidUser status  
	 * @return user 
	 */
	public static User checkUserStatus()                    // Reads in the following information from disk
	{
		p("Check user status called");
		// This User is returned even after an error, with any unread fields left at their User
		// defaults.
		User user = new User();
		Connection conn = null;
		
		try 
		{
			conn = openConnection();           // Open LondonDerbyDb
			
			// A null connection from openConnection throws NullPointerException here, which the
			// generic Exception catch reports.
			Statement st = conn.createStatement();
			ResultSet rs2 = st.executeQuery("Select * FROM APP.REGTABLE");      // Executes the query             
	      
			// Every row is read into the same User, so with more than one row the last one wins.
			while (rs2.next()) 
			{
				p("result . . . 395");
				user.setRegistered(rs2.getBoolean("Registered"));
				user.setPaidUser(rs2.getBoolean("PaidUser"));
				user.setExpiryDate(rs2.getString("ExpiryDate"));
				user.setFirstName(rs2.getString("FirstName"));
				user.setUserId(rs2.getInt("userId"));                  // The User's Id
				user.setAppId(rs2.getInt("appId"));                    // The user's reg number
				
				// Generate the number of days left on the registration
				int daysLeft = PyxisTime.getDaysLeft(Encrypt.decrypt1(user.getExpiryDate()));
		                  
				user.setDaysLeft(daysLeft);
				p("result . . . " + daysLeft);
			}
			// Returning inside try still runs finally, so the connection is closed on every path.
			return user;
		}
		catch (SQLException e) 
		{
			e.printStackTrace();
			showMessage("There was an SQL error retrieving the data from the registration table. "
			+ newLine + e.getMessage(), "Error");
		}
		catch (Exception e) 
		{
			showMessage("There was an error retrieving the data from the registration table. "
			+ newLine + e.getMessage(), "Error");
			e.printStackTrace();
		}
		finally
		{
			closeConnection(conn);
		}
		return user;      
	}

	public User dropTable()          // For testing ONLY
	{
		p("Check user status called");
		User user = new User();
		Connection conn = null;
		try 
		{
			conn = openConnection();           
			Statement st = conn.createStatement();
			// The SQLException from dropping a missing table is only printed. The returned User is
			// always a new, empty one.
			st.executeUpdate("drop TABLE APP.REGTABLE");
             
		}
		catch (SQLException e) 
		{
			e.printStackTrace();
		}
		finally
		{
			closeConnection(conn);
		}
		return user;      
	}
	
	/***
	 * Method to store the registration number in the local database.
	 * Used to set the user as "Registered" in the database and to give the user the correct registration number.
	 * @param user
	 * @return always 0
	 */
	protected int insertUserRegNo(User user)                
	{
		int regNumber = 0;
		Connection conn = null;                                                      // Create instance of connection   
		try
		{ 
			conn = openConnection();                                          // Open LondonDerbyDb 
			// There is no WHERE clause, so the registered flag and appId are written to every row.
			// A count other than 1 means the single-row expectation does not hold.
			String query = ("update APP.REGTABLE set Registered=?, appId=?");
			p("app is is " + user.getAppId());
			PreparedStatement preparedStmt = conn.prepareStatement(query);  
			preparedStmt.setBoolean(1, user.isRegistered());
			preparedStmt.setInt(2, user.getAppId());

			int rowCount;
			rowCount = preparedStmt.executeUpdate();                           // Update the table with these values.
			
			if (rowCount != 1)
			{
				String message = "Registration Data was not entered into local database. ";
				String title = "DATABASE ENTRY FAILED";
				showWarningMessage(message, title);
			}
			
    	}
		catch (SQLException e1)
		{
			e1.printStackTrace();
			String message = "Error entering details into Local Pyxis Database. " + newLine +
			e1.getMessage();
			String title = "Incorrect Data Error returned. ";
			showWarningMessage(message, title);
		}
		finally
		{
			closeConnection(conn);
			p("Local Database Connection Closed.");
		}
		return regNumber;
	}
	
	/**
	 * This method loads the remaining details of this user into a User Class wrapper 
	 * @return - The user/Employee
	 */
	public User loadFullUserDetails()
	{
		p("Check user status called");
		User user = new User();
		Connection conn = null;
		try 
		{
			conn = openConnection();                                                  // Open LondonDerbyDb
			Statement st = conn.createStatement();
			ResultSet rs2 = st.executeQuery("Select * FROM APP.REGTABLE");            // Executes the query                    
			while (rs2.next()) 
			{
				p("result . . . 395");
				user.setUserId(rs2.getInt("userId"));                        // The User's Id
				user.setAppId(rs2.getInt("appId"));
				user.setRegistered(rs2.getBoolean("Registered"));
				user.setCountry(rs2.getString("Country"));
				// Stored Username and Password are passed through Encrypt.decrypt1. enterLocalData
				// writes these columns exactly as the User supplies them.
				user.setUserName(Encrypt.decrypt1(rs2.getString("Username")));      // Decrypt Username and password
				user.setPassword(Encrypt.decrypt1(rs2.getString("Password")));
				user.setFirstName(rs2.getString("FirstName"));
				user.setLastName(rs2.getString("LastName"));
				user.setOrg(rs2.getString("Org"));
				user.setAddress1(rs2.getString("Add1"));
				user.setTownCity(rs2.getString("City_Town"));
				user.setCounty(rs2.getString("County"));
				user.setPostCode(rs2.getString("PostCode"));
				user.setMobile(rs2.getString("Mobile"));
				user.setTelephone(rs2.getString("Landline"));
				user.setEmailAddress(rs2.getString("EmailAddress"));
				user.setExpiryDate(rs2.getString("ExpiryDate"));                              // The user expiry date
				user.setPaidUser(rs2.getBoolean("PaidUser"));
				user.setAppId(rs2.getInt("appId"));                                           // The user's reg number
				// The User keeps ExpiryDate in its stored, encrypted form; only the days-left
				// count uses the decrypted value.
				int daysLeft = PyxisTime.getDaysLeft(Encrypt.decrypt1(user.getExpiryDate()));    // Generate the number of days left on the registration
				user.setDaysLeft(daysLeft);
				p("result . . . " + daysLeft);
			}
			return user;
		}
		catch (SQLException e) 
		{
			e.printStackTrace();		 
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
	    }
	    finally
	    {
	    	closeConnection(conn);
	    } 
	    return user;
	}

	
	/***
	 * Method to update the Expiry Date and paid status in the local database.
	 * @param user
	 * @return always 0
	 */
	protected int updateExpiryDate(User user)                
	{
		int regNumber = 0;                                
		Connection conn = null;                                       
		try
		{ 
			conn = openConnection();                                          // Open LondonDerbyDb 
			// There is no WHERE clause. Readers pass ExpiryDate through Encrypt.decrypt1 and the
			// seed row stores Encrypt.encrypt1 output, so the User should carry the date in that
			// encrypted form.
			String query = ("update APP.REGTABLE set ExpiryDate=?, PaidUser=?");
			p("app is is " + user.getAppId());
			PreparedStatement preparedStmt = conn.prepareStatement(query);  
			preparedStmt.setString(1, user.getExpiryDate());
			preparedStmt.setBoolean(2, user.isPaidUser());
			int z;
			z = preparedStmt.executeUpdate();                           // Update the table with these values.
			
			if (z != 1)
			{
				String message = "Registration Data was not entered into local database. ";
				String title = "DATABASE ENTRY FAILED";
				showWarningMessage(message, title);
			}
			
    	}
		catch (SQLException e1)
		{
			e1.printStackTrace();
			String message = "Error entering details into Local Pyxis Database. " + newLine +
			e1.getMessage();
			String title = "Incorrect Data Error returned. ";
			showWarningMessage(message, title);
		}
		finally
		{
			closeConnection(conn);
			p("Local Database Connection Closed.");
		}
		return regNumber;
	}
	
	/** 
	 * Stores the application name here for other Pyxis classes to access it.  
	 */
	public static void setAppName(String appName)
	{
		PyxisConnection.appName = appName;
	}

	/** 
	 * Uses the application name stored here for other Pyxis classes to access it.  
	 * @return the application name
	 */
	public static String getAppName()
	{
		return appName;
	}
	
	/** 
	 * Shutdown database from Pyxis Classes.
	 */
	public static void shutDownDb()
	{
		// Without an app name no URL can be built, so the method returns without doing anything.
		if (getAppName() == null)
		{
			return;
		}
		
		String osName = System.getProperty("os.name");

		// The same folder and name as openConnection uses, so the open database is shut down.
		String dbName = getAppName();
		
		dbName = dbName + ";shutdown=true";

		String localConnectionURL; 
		if (osName.startsWith("Windows")) 
		{
			localConnectionURL = "jdbc:derby:" + dir + "\\" + PyxisAppName.getAppSupplier() +  
					"\\ApplicationDatabases\\" + dbName;	
		}
		else
		{
			localConnectionURL = "jdbc:derby:" + dir + "/Library/Application Support/" + PyxisAppName.getAppSupplier() +  
					"/" + dbName;	
		}

		String driver = "org.apache.derby.jdbc.EmbeddedDriver";
		
		if (driver.equals("org.apache.derby.jdbc.EmbeddedDriver")) 
		{
			boolean gotSQLExc = false;
			try 
			{
				// Derby signals a completed shutdown by throwing an SQLException, so reaching the
				// catch is the expected outcome. Every SQLException is swallowed here.
				DriverManager.getConnection(localConnectionURL);
			} 
			catch (SQLException se) 
			{
			    if (se.getSQLState().equals("XJ015")) 
			    {
			        gotSQLExc = true;
			    }
			}
		}
	}

	/**
	 * @param dbPath the dbPath to set
	 * Used for local testing of database only, not for general use.
	 */
	public static void setDbPath(String dbPath) 
	{
		PyxisConnection.dbPath = dbPath;
	}

	/**
	 * @return the dbPath
	 * Used for local testing of database only, not for general use.
	 */
	public static String getDbPath() 
	{
		return dbPath;
	}
	
}// END OF CLASS
