/*
 * Fetches a web page at an encrypted address, slices delimited fields out of it and decrypts them
 * into the host, database name and credentials of a MySQL server. It then runs registration and
 * licensing queries against that server. Each constructor calls doLoginWork, which reads the page
 * and passes it to parseData. Every query method opens a connection through connectWithLondon,
 * runs one statement and closes the shared conn field through leaveLondon in a finally block.
 * Errors are mostly printed and shown in Swing dialogs parented to appFrame. The methods then
 * return zero, false, a default string or a partly filled User instead of throwing.
 */
package ie.Rennotec.Registration;

import ie.Rennotec.DisplayMessages.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Both constructors are protected, so only subclasses or package code can create an instance, and
 * each one contacts the server at once.
 */
public class Authenticate
{

	/**
	 * connectWithLondon assigns this field and returns it, so a query method's local conn and the
	 * one leaveLondon closes are the same object.
	 */
	Connection		conn			= null;
	/**
	 * A value without ';' means one copy. A value such as "P;5;2" means 5 licensed copies with 2
	 * used, as split by getNumLicencedCopies.
	 */
	protected static String		userCopies		= "1";
	/**
	 * Written into the px2 column by updateActivationCode, between the product code and
	 * copiesUsed.
	 */
	protected static int			licencedCopies;
	/**
	 * Static, so it is shared by all instances. updateActivationCode and updateLicenceTable
	 * increment it before their update runs, and it stays incremented if the update fails.
	 */
	protected static int	copiesUsed	= 0;
	/**
	 * Joins the px2 parts with the same ';' that getNumLicencedCopies splits userCopies on.
	 */
	protected String	sep			= ";";

	String			encUserName;
	String			encPassword;
	protected Authenticate authenticate;
	/**
	 * Static, so the frame given to the latest frame constructor becomes the dialog parent for
	 * every instance.
	 */
	static JFrame	appFrame	= new JFrame();
	static String		newLine		= String.format("%n");
	static int			nCopies		= 1;
	static int			licences;
	Message             msg;
	/**
	 * Handed to SharedVariables before any decryption, and replaced there by the decrypted key
	 * value in setKandV.
	 */
	String passThrough = "PASS_THROUGH_KEY";
	String portAndDBName;
	String keyValue;
	String encHostUrl;

	/**
	 * msg is created and given the frame before doLoginWork runs, so the connection code can
	 * report through it.
	 */
	protected Authenticate(JFrame frame)
	{
		appFrame = frame;
		msg = new Message();
		msg.setAppMainWindow(appFrame);
		doLoginWork();
	}

	/**
	 * Leaves msg unset and keeps whatever frame appFrame already holds.
	 */
	protected Authenticate()
	{
		doLoginWork();
	}

	/**
	 * Decrypts a fixed address, reads the page into one string and hands it to parseData. It
	 * returns early, with every parsed field still null, when the address cannot be built or
	 * opened.
	 */
	private void doLoginWork() // called from constructor
	{

		// The pass-through value is set before the first Crypto.decrypt1 call; setKandV later
		// replaces it.
		SharedVariables.setPassThrough(passThrough);
		URL url = null;
		try
		{
			url = new URL(Crypto.decrypt1("OorTx5Swzp41uNt+w2k8Lly6NluS6nKGLHSwUOeFRvw5m87uj6HcJJSxnBvnh1Qb").trim());
		}
		catch (MalformedURLException e) 
		{
			e.printStackTrace();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		if (url == null) return;        // the server's address could not be had

		String siteData = "";
		BufferedReader in = null;
		try 
		{
			in = new BufferedReader(new InputStreamReader(url.openStream()));
		} 
		catch (IOException e1) 
		{
			e1.printStackTrace();
		}
		if (in == null) return;         // the server's page could not be read
		String str = "abc";
		try 
		{
			while ((str = in.readLine()) != null)
			{
				str = in.readLine();
				// Lines are joined with no separator, so parseData searches one continuous string
				// for its delimiters.
				siteData = siteData + str;

			}
			in.close();
			// Parsing runs only after the whole stream has been read and closed.
			parseData(siteData);
			url = null;
		} 
		catch (IOException e)
		{
			e.printStackTrace();
		}

	}
	/**
	 * Each field is the text between the first opening delimiter and the last closing delimiter.
	 * For '%' and '$' the same character opens and closes, so "%abc%[xyz]" gives encUserName "abc"
	 * and encPassword "xyz". A missing or single delimiter makes substring throw
	 * StringIndexOutOfBoundsException, which is not caught here.
	 */
	private void parseData(String siteData)
	{
		int sIdx = siteData.indexOf("%");
		int eIdx = siteData.lastIndexOf("%");
		// The user name stays encrypted here and is decrypted in connectWithLondon on each
		// connection.
		encUserName = siteData.substring(sIdx+1, eIdx);

		sIdx = siteData.indexOf("[");
		eIdx = siteData.lastIndexOf("]");
		encPassword = siteData.substring(sIdx+1, eIdx);

		sIdx = siteData.indexOf("{");
		eIdx = siteData.lastIndexOf("}");
		keyValue = siteData.substring(sIdx+1, eIdx);

		sIdx = siteData.indexOf("(");
		eIdx = siteData.lastIndexOf(")");
		encHostUrl = siteData.substring(sIdx+1, eIdx);

		sIdx = siteData.indexOf("$");
		eIdx = siteData.lastIndexOf("$");
		portAndDBName = siteData.substring(sIdx+1, eIdx);

		// The key value is decrypted and handed to Crypto.setKV before the database name and
		// password are decrypted below.
		setKandV(keyValue);
		try 
		{
			// After decryption this text follows the port in the JDBC URL built by
			// connectWithLondon.
			portAndDBName = Crypto.decrypt1(portAndDBName);
		} 
		catch (Exception e1)
		{
			e1.printStackTrace();
		}
		try 
		{
			// From here on the field holds decrypted text despite its name; connectWithLondon
			// drops its first three characters.
			encPassword = Crypto.decrypt1(encPassword);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	private String getIpAddress(String urlString)
	{
		String ip = "";
		try 
		{
			InetAddress address = InetAddress.getByName(new URL(urlString).getHost());
			ip = address.getHostAddress();
		} 
		catch (UnknownHostException e) 
		{
			msg.showWarningMessage("Internet address error: " + e.getMessage(), "Error");
			e.printStackTrace();
		}
		catch (MalformedURLException e) 
		{
			msg.showWarningMessage("Internet address error: " + e.getMessage(), "Error");
			e.printStackTrace();
		}
		return ip;
	}
	private Connection connectWithLondon()
	{
		

		String ip = null;
		try 
		{
			ip = getIpAddress(Crypto.decrypt1(encHostUrl));
		} 
		catch (Exception e1) 
		{
			e1.printStackTrace();
		}
		try 
		{
			// Loading the driver class by name registers it with DriverManager, so that
			// getConnection can handle the jdbc:mysql URL.
			java.lang.Class.forName("com.mysql.jdbc.Driver").newInstance();
			String  url  = "jdbc:mysql://"+ip+":3306/"+portAndDBName;
			String  user = Crypto.decrypt1(encUserName);
			String  password = encPassword.substring(3);// the first 3 characters are ignored
			conn =
					DriverManager.getConnection(url, user, password);
		}  
		catch (InstantiationException e) 
		{
			msg.showWarningMessage("Error connecting with server: " + e.getMessage(), "Error");
			e.printStackTrace();
		}
		catch (IllegalAccessException e) 
		{
			msg.showWarningMessage("Error connecting with server: " + e.getMessage(), "Error");
			e.printStackTrace();
		} 
		catch (ClassNotFoundException e) 
		{
			msg.showWarningMessage("Error connecting with server: " + e.getMessage(), "Error");
			e.printStackTrace();
		}
		catch (SQLException e) 
		{
			msg.showWarningMessage("Error connecting with server: " + e.getMessage(), "Error");
			e.printStackTrace();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return conn;
	}
	/**
	 * Returns the User_Id of the last row matching both values, or 0 when none match or the query
	 * fails. The values are compared exactly as passed, and loadExistingUser decrypts these same
	 * columns after reading them.
	 */
	protected int checkIfUserExists(String uName, String pWord)
	{
		int regNumber = 0;
		Connection conn = connectWithLondon();
		try
		{
			String query = "Select * FROM  Users WHERE User_Name=? AND Password=?";
			// create mysql the preparedstatement
			PreparedStatement preparedStmt = conn.prepareStatement(query);
			preparedStmt.setString(1, uName);
			preparedStmt.setString(2, pWord);
			ResultSet rs = preparedStmt.executeQuery();
			while(rs.next())
			{
				regNumber = rs.getInt("User_Id");
			}
		}
		catch(SQLException e)
		{
			e.printStackTrace();
			msg.showWarningMessage("Error retrieving data: " + e.getMessage(), "Error");
		}
		finally
		{
			// Runs after success or failure, so the connection opened above is always handed to
			// leaveLondon.
			leaveLondon();
		}
		return regNumber;
	}

	/**
	 * Inserts the user's fourteen columns with today's date as dd/MM/yyyy, so day 5 of month 3
	 * gives "05/03/" followed by the four-digit year. The generated key is stored into user and
	 * returned, and the result is 0 when no key comes back.
	 */
	protected int addUserToDatabase(User user)
	{
		Connection conn = connectWithLondon();
		int regNumber = 0;
		try
		{
			String query = "insert into Users(First_Name, Last_Name, " +
					"Organisation, Address_1, Town_City, County, Telephone, " +
					"Mobile, Post_Code, Country, User_Name, Password, Date_Joined, " +
					"Email)" + " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
			Date thisDate = new Date();
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
			String formattedDate = dateFormat.format(thisDate);
			// create the  prepared statement
			PreparedStatement preparedStmt = conn.prepareStatement(query, Statement.RETURN_GENERATED_KEYS); 
			preparedStmt.setString(1, user.getFirstName());
			preparedStmt.setString(2, user.getLastName());
			preparedStmt.setString(3, user.getOrg());
			preparedStmt.setString(4, user.getAddress1());
			preparedStmt.setString(5, user.getTownCity());
			preparedStmt.setString(6, user.getCounty());
			preparedStmt.setString(7, user.getTelephone());
			preparedStmt.setString(8, user.getMobile());
			preparedStmt.setString(9, user.getPostCode());
			preparedStmt.setString(10, user.getCountry());
			preparedStmt.setString(11, user.getUserName());
			preparedStmt.setString(12, user.getPassword());
			preparedStmt.setString(13, formattedDate);
			preparedStmt.setString(14, user.getEmailAddress());
			// execute the preparedstatement
			int rowCount = preparedStmt.executeUpdate();
			ResultSet res = preparedStmt.getGeneratedKeys();
			while(res.next())
			{
				log("Generated ID is "+res.getInt(1));
				user.setUserId(res.getInt(1));
				regNumber = res.getInt(1);
			}
			// The warning is decided by the update count alone; regNumber keeps any key already
			// read.
			if(rowCount != 1)
			{
				JOptionPane.showMessageDialog(appFrame, "Registration Data was not entered . . . ",
						"DATABASE ENTRY FAILED", JOptionPane.WARNING_MESSAGE);
			}
		}
		catch(SQLException e1)
		{ 
			e1.printStackTrace();
			msg.showErrorMessage("Error entering details into Pyxis Database. > "
					+newLine+e1, "Incorrect Data Error returned");
		}
		finally
		{
			leaveLondon();
			log("London connection now closed.");
		}
		leaveLondon();
		return regNumber;
	}

	/**
	 * Adds an Applications row linking appName to userid with today's date, and returns the
	 * generated key or 0.
	 */
	protected int registerApplication(int userid, String appName)
	{
		Connection conn = connectWithLondon();
		log("User Id is "+userid+" App Name is "+appName);
		int regNumber = 0;
		try
		{
			String query = "insert into Applications(App_Name, User_Id, Reg_Date)" + " values (?, ?, ?)";
			Date thisDate = new Date();
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
			String formattedDate = dateFormat.format(thisDate);
			// create the  prepared statement
			PreparedStatement preparedStmt = conn.prepareStatement(query, Statement.RETURN_GENERATED_KEYS); 
			preparedStmt.setString(1, appName);
			preparedStmt.setInt(2, userid);
			preparedStmt.setString(3, formattedDate);
			// execute the preparedstatement
			int rowCount = preparedStmt.executeUpdate();
			ResultSet res = preparedStmt.getGeneratedKeys();
			while(res.next())
			{
				log("Generated ID is "+res.getInt(1));
				regNumber = res.getInt(1);
			}
			// The thank-you dialog appears only when exactly one row was inserted.
			if(rowCount== 1)
			{
				showMessage("Your application has been registered."
						+ newLine + "Thank you for registering.", "Data Entered");
			}
			else
				showWarningMessage("Registration data was not entered in the Application table. . . ",
						"DATABASE ENTRY FAILED");
		}
		catch(SQLException e1)
		{ 
			e1.printStackTrace();
			msg.showWarningMessage("Error entering details into Application database. > "
					+newLine+e1, "Incorrect Data Error returned.");
		}
		finally
		{
			leaveLondon();
			log("London connection now closed.");
		}
		return regNumber;
	}

	/**
	 * Closes whatever connection the conn field holds; an SQLException from close is only printed.
	 */
	private void leaveLondon()
	{
		try
		{
			conn.close();
			log("The London database connection is now closed.");
		}
		catch (SQLException e)
		{
			e.printStackTrace();

		}
	}
	protected int updateUserData(User user, int userID) // updates the user's row in the Users table
	{
		// Returns the number of rows changed. Exactly 1 counts as success, and 0 is also returned
		// after an SQL error.
		Connection conn = connectWithLondon();
		int rowCount = 0;
		try
		{
			log("User id being updated is "+userID);
			String query = "UPDATE Users SET First_Name=?, Last_Name=?, " +
					"Organisation=?, Address_1=?, Town_City=?, County=?, Telephone=?, " +
					"Mobile=?, Post_Code=?, Country=?, User_Name=?, Password=?, Email=?" +
					"  WHERE User_Id=?";
			// create the mysql prepared statement
			PreparedStatement preparedStmt = conn.prepareStatement(query);
			preparedStmt.setString(1, user.getFirstName());
			preparedStmt.setString(2, user.getLastName());
			preparedStmt.setString(3, user.getOrg());
			preparedStmt.setString(4, user.getAddress1());
			preparedStmt.setString(5, user.getTownCity());
			preparedStmt.setString(6, user.getCounty());
			preparedStmt.setString(7, user.getTelephone());
			preparedStmt.setString(8, user.getMobile());
			preparedStmt.setString(9, user.getPostCode());
			preparedStmt.setString(10, user.getCountry());
			preparedStmt.setString(11, user.getUserName());
			preparedStmt.setString(12, user.getPassword());
			preparedStmt.setString(13, user.getEmailAddress());
			preparedStmt.setInt(14, userID);// used to identify which table row to update
			// execute the preparedstatement
			rowCount = preparedStmt.executeUpdate();
			if(rowCount== 1)
			{
				showMessage("Your registration details have been updated.", "Data Updated");
			}
			else
				JOptionPane.showMessageDialog(appFrame, "Registration Data was not updated . . . ",
						"DATABASE ENTRY FAILED", JOptionPane.WARNING_MESSAGE);
		}
		catch(SQLException e1)
		{ 
			e1.printStackTrace();
			JOptionPane.showMessageDialog(appFrame, "Error updating details into Pyxis Database. > "
					+newLine+e1, "Incorrect Data Error returned. ", JOptionPane.INFORMATION_MESSAGE);

		}
		finally
		{
			leaveLondon();
			log("London connection now closed.");
		}
		return rowCount;
	}

	/**
	 * Returns the Expiry_Date of the last Licences row for appId as text, or the default below
	 * when no row matches or the query fails.
	 */
	protected String checkLicenceExists(int appId) throws Exception
	{
		log("userId from database is "+appId);
		String eDate = null;
		eDate = "00000000";// default when no licence row is found
		Connection conn = connectWithLondon();
		try
		{
			Statement st = conn.createStatement();
			ResultSet rs2 = st.executeQuery("Select Expiry_Date FROM Licences WHERE App_Id="+appId);
			while (rs2.next())
			{
				eDate = rs2.getString("Expiry_Date");
				log("E-Date check from London database is "+eDate);
			}

		} 
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		finally
		{
			leaveLondon();
		}
		return eDate;
	}
	
	/**
	 * Decrypts input, installs it through Crypto.setKV and stores it as the pass-through value. If
	 * decryption throws, the still-encrypted input is what reaches SharedVariables.
	 */
	private void setKandV(String input)
	{
		SharedVariables.setPassThrough(passThrough);
		try 
		{
			input = Crypto.decrypt1(input);
			Crypto.setKV(input);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		SharedVariables.setPassThrough(input);
	}
	
	/**
	 * Splits userCopies on ';' and takes token 1 as the total and token 2 as copies used. "P;5;2"
	 * returns 5 and sets copiesUsed to 2. A non-numeric token throws NumberFormatException, and
	 * fewer than three tokens throws ArrayIndexOutOfBoundsException.
	 */
	protected static int getNumLicencedCopies()
	{
		if(!userCopies.contains(";"))
			nCopies = 1;
		else
		{
			String[] codeTokens = userCopies.split(";");
			nCopies = Integer.parseInt(codeTokens[1]);
			copiesUsed = Integer.parseInt(codeTokens[2]);
		}
		print("user copies var is "+userCopies);
		print("copies used "+copiesUsed);
		print("Licences total "+nCopies);
		return nCopies;
	}
	private static void print(String string)
	{
		// output disabled
	}
	/**
	 * Writes the user's licence state to the AppUsers row with id userID and returns the number of
	 * rows changed.
	 */
	protected int updateActivationCode(User user, int userID) // updates the user's row in the AppUsers table
	{

		Connection conn = connectWithLondon();
		int rowCount = 0;
		try
		{
			// update copies here
			copiesUsed = copiesUsed+1;
			String query = "UPDATE AppUsers SET first=?, last=?, " +
					" password=?, days=?, paidUser=?, px2=?, expiryDate=?" +
					"  WHERE id=?";
			// create the mysql prepared statement
			PreparedStatement preparedStmt = conn.prepareStatement(query,Statement.RETURN_GENERATED_KEYS);
			preparedStmt.setString(1, user.getFirstName());
			preparedStmt.setString(2, user.getLastName());
			preparedStmt.setString(3, user.getPassword());
			preparedStmt.setInt(4, user.getDaysLeft());
			preparedStmt.setBoolean(5, user.isPaidUser());
			// With product code "P", 5 licensed copies and copiesUsed 3 this stores "P;5;3", the
			// same form getNumLicencedCopies parses from userCopies.
			preparedStmt.setString(6, user.getProductCode()+sep+licencedCopies+sep+copiesUsed);
			preparedStmt.setString(7, user.getExpiryDate());
			preparedStmt.setInt(8, userID);// used to identify which table entry to update

			// execute the preparedstatement
			rowCount = preparedStmt.executeUpdate();
			if(rowCount== 1)
			{
				showMessage("Your Activation Code has been confirmed." 
						+newLine+"Thank You from the Pyxis Team.", "Data Updated");
			}
			else
				JOptionPane.showMessageDialog(appFrame, "Registration Data was not updated . . . ",
						"DATABASE ENTRY FAILED", JOptionPane.WARNING_MESSAGE);
		}
		catch(SQLException e1)
		{ 
			e1.printStackTrace();
			JOptionPane.showMessageDialog(appFrame, "Error updating details into Pyxis Database. > "
					+newLine+e1, "Incorrect Data Error returned. ", JOptionPane.INFORMATION_MESSAGE);

		}
		finally
		{
			leaveLondon();
			log("London connection now closed.");
		}
		return rowCount;

	}
	private void log(String s)
	{
		// output disabled
	}
	/**
	 * These three dialog helpers differ only in the message type, which picks the icon, and all of
	 * them are parented to the static appFrame.
	 */
	public void showMessage(String message, String title)
	{
	   JOptionPane.showMessageDialog(appFrame, message,title, JOptionPane.INFORMATION_MESSAGE);
	}
	
	public void showWarningMessage(String message, String title)
	{
	   JOptionPane.showMessageDialog(appFrame, message,title, JOptionPane.WARNING_MESSAGE);
	}
	
	public void showErrorMessage(String message, String title)
	{
	   JOptionPane.showMessageDialog(appFrame, message,title, JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Returns the days value of the last AppUsers row whose id equals userId, or 0 when no row
	 * matches or the query fails.
	 */
	protected int checkLicence(int userId)
	{
		log("userId from database is "+userId);
		int daysLeft = 0;
		Connection conn = connectWithLondon();
		try
		{
			Statement st = conn.createStatement();
			ResultSet rs2 = st.executeQuery("Select days FROM  AppUsers WHERE id="+userId);
			while (rs2.next())
			{
				daysLeft = rs2.getInt("days");
			}

		} 
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		finally
		{
			leaveLondon();
		}
		return daysLeft;
	}

		
	/**
	 * Reads every User_Name and compares each one to uname with case-sensitive equals. The result
	 * is true when nothing matches and also when the query fails.
	 */
	protected boolean checkUniqueUsername(String uname)
	{
		boolean unique = true;
		log("The user-name we are checking is: "+uname);
		String userName = "un";
		new Encrypt();
		Connection conn = connectWithLondon();
		try
		{
			Statement st = conn.createStatement();
			String query = "Select User_Name FROM Users";
			ResultSet rs2 = st.executeQuery(query);
			while (rs2.next())
			{
				userName = rs2.getString("User_Name");
				if(uname.equals(userName))
				{
					unique = false;
				}
				log("User_Name from database is " +userName);
			}

		} 
		catch (SQLException e1)
		{
			e1.printStackTrace();
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}
		finally
		{
			leaveLondon();
		}
		return unique;
	}
	
	/**
	 * A single instance shared by loadExistingUser and recoverUserData. Each call overwrites this
	 * same object, so earlier returned references see later changes. When no row is found only its
	 * userId is reset to 0, and the other fields keep their previous values.
	 */
	User localUser = new User();
	/**
	 * The argument only supplies the lookup values; the result is localUser. Its stored user name
	 * and password are passed through Encrypt.decrypt1 as they are read.
	 */
	protected User loadExistingUser(User user)
	{
		boolean existingUser = false;
		Connection conn = connectWithLondon();
		try 
		{	
			String query = "Select * FROM Users WHERE User_Name=? AND Password=?";
			log(query);
			PreparedStatement st = conn.prepareStatement(query);
			st.setString(1, user.getUserName());
			st.setString(2, user.getPassword());
			ResultSet rs2 = st.executeQuery();
			while(rs2.next())
			{
				localUser.setUserId(rs2.getInt("User_Id"));
				localUser.setFirstName(rs2.getString("First_Name"));
				localUser.setLastName(rs2.getString("Last_Name"));
				localUser.setOrg(rs2.getString("Organisation"));
				localUser.setAddress1(rs2.getString("Address_1"));
				localUser.setTownCity(rs2.getString("Town_City"));
				localUser.setCounty(rs2.getString("County"));
				localUser.setTelephone(rs2.getString("Telephone"));
				localUser.setMobile(rs2.getString("Mobile"));
				localUser.setPostCode(rs2.getString("Post_Code"));
				localUser.setCountry(rs2.getString("Country"));
				localUser.setUserName(Encrypt.decrypt1(rs2.getString("User_Name")));
				localUser.setPassword(Encrypt.decrypt1(rs2.getString("Password")));
				localUser.setEmailAddress(rs2.getString("Email"));
				existingUser = true;
				log("The user was found.");
			}
			if(!existingUser)
			{
				log("The user was NOT found.");
				localUser.setUserId(0);
			}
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
			leaveLondon();
		}
		return localUser;
	}
	/**
	 * Looks the user up by exact email and fills six fields of localUser. The user name and
	 * password are decrypted, and a userId of 0 marks no match.
	 */
	protected User recoverUserData(String email)
	{
		boolean existingUser = false;
		Connection conn = connectWithLondon();
		try 
		{	
			String query = "Select * FROM Users WHERE Email=?";
			log(query);
			PreparedStatement st = conn.prepareStatement(query);
			st.setString(1, email);
			ResultSet rs2 = st.executeQuery();
			while(rs2.next()) 
			{
				localUser.setUserId(rs2.getInt("User_Id"));
				localUser.setFirstName(rs2.getString("First_Name"));
				localUser.setLastName(rs2.getString("Last_Name"));
				localUser.setUserName(Encrypt.decrypt1(rs2.getString("User_Name")));
				localUser.setPassword(Encrypt.decrypt1(rs2.getString("Password")));
				localUser.setEmailAddress(rs2.getString("Email"));
				existingUser = true; 
				log("The email address was found.");
			}
			if(!existingUser)
			{
				log("The email was NOT found.");
				localUser.setUserId(0);
			}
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
			leaveLondon();
		}
		return localUser;
	}
	
	/**
	 * Sets the State flag of the Licences row for appId and returns the rows changed. A count
	 * other than 1 shows a warning.
	 */
	protected int updateLicenceTable(int appId, boolean activated)
	{
		log("app is is "+appId+" activated value is "+activated);
		Connection conn = connectWithLondon();
		int rowCount = 0;
		try
		{
			// update copies here
			copiesUsed = copiesUsed+1;
			String query = "UPDATE Licences SET State=?  WHERE App_Id=?";
			// create the mysql prepared statement
			PreparedStatement preparedStmt = conn.prepareStatement(query);
			preparedStmt.setBoolean(1, activated);
			preparedStmt.setInt(2, appId);

			// execute the preparedstatement
			rowCount = preparedStmt.executeUpdate();
			if(rowCount != 1)
			{
				JOptionPane.showMessageDialog(appFrame, "London State not changed. . ",
						"DATABASE ENTRY FAILED", JOptionPane.WARNING_MESSAGE);
			}
		}
		catch(SQLException e1)
		{ 
			e1.printStackTrace();
			JOptionPane.showMessageDialog(appFrame, "Error updating Licence State in the Pyxis Database. > "
					+newLine+e1, "Incorrect Data Error returned. ", JOptionPane.INFORMATION_MESSAGE);

		}
		finally
		{
			leaveLondon();
			log("London connection now closed.");
		}
		return rowCount;
	}
	/**
	 * Returns the State of the last Licences row for appId, or false when no row matches or the
	 * query fails.
	 */
	protected boolean licenceUsed(int appId)
	{
		boolean licenceUsed = false;
		Connection conn = connectWithLondon();
		try
		{
			Statement st = conn.createStatement();
			ResultSet rs2 = st.executeQuery("Select State FROM  Licences WHERE App_Id="+appId);
			while (rs2.next())
			{
				licenceUsed = rs2.getBoolean("State");
			}

		} 
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		finally
		{
			leaveLondon();
		}
		return licenceUsed;
	}
}
