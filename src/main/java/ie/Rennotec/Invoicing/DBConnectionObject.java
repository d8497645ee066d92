package ie.Rennotec.Invoicing;

import java.io.Serializable;

/**
 * Serializable holder for database connection settings. Each checking setter stores its value even
 * when invalid, appends a line to errorMessage and clears dataOk. No setter sets dataOk back to
 * true, so one bad value keeps the object invalid until setDataOk(true) is called.
 */
public class DBConnectionObject implements Serializable{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Platform line separator, so messages break correctly on each operating system.
	 */
	static String newLine = String.format("%n");

	private String serverURL, dbName, dbPassword, dbUser, userShortName, permissions;
	private int    serverPort;
	private boolean dataOk = true;
	/**
	 * Header for the error text. Because it ends with newLine and each failure adds another
	 * newLine first, failures appear below it after a blank line.
	 */
	private String errorMessage = ("PLEASE FIX THE FOLLOWING ERRORS AND RESAVE " + newLine);
	
	/**
	 * @return the serverURL
	 */
	protected String getServerURL() {
		return serverURL;
	}
	/**
	 * @param serverURL the serverURL to set
	 */
	protected void setServerURL(String serverURL) {
		// Rejects a value shorter than 15 characters after trimming, or one containing an
		// underscore. A null argument throws NullPointerException.
		if(serverURL.trim().length() < 15 || serverURL.contains("_")){
			this.errorMessage = (errorMessage + newLine + "Please enter a valid database IP Address.");
			setDataOk(false);
		}
		this.serverURL = serverURL;
	}
	/**
	 * @return the dbName
	 */
	protected String getDbName() {
		return dbName;
	}
	/**
	 * @param dbName the dbName to set
	 */
	protected void setDbName(String dbName) {
		
		// Needs at least 3 characters after trimming; null throws NullPointerException.
		if(dbName.trim().length() < 3){
			this.errorMessage = (errorMessage + newLine + "Please enter a valid database name.");
			setDataOk(false);
		}
		this.dbName = dbName;
	}
	/**
	 * @return the dbPassword
	 */
	protected String getDbPassword() {
		return dbPassword;
	}
	/**
	 * @param dbPassword the dbPassword to set
	 */
	protected void setDbPassword(String dbPassword) {
		// The only setter here that accepts null, treating it as invalid; otherwise at least 6
		// characters after trimming are required.
		if (dbPassword == null || dbPassword.trim().length() < 6){
			this.errorMessage = (errorMessage + newLine + "Please enter a valid database password.");
			setDataOk(false);
		}
		
		this.dbPassword = dbPassword;
	}
	/**
	 * @return the dbUser
	 */
	protected String getDbUser() {
		return dbUser;
	}
	/**
	 * @param dbUser the dbUser to set
	 */
	protected void setDbUser(String dbUser) {
		if(dbUser.trim().length() < 3){
			this.errorMessage = (errorMessage + newLine + "Please enter a valid database user-name.");
			setDataOk(false);
		}
		
		this.dbUser = dbUser;
	}
	/**
	 * @return the serverPort
	 */
	protected int getServerPort() {
		return serverPort;
	}
	/**
	 * @param serverPort the serverPort to set
	 */
	protected void setServerPort(int serverPort) {
		// No range check; any int is stored.
		this.serverPort = serverPort;
	}
	/**
	 * @return the userShortName
	 */
	protected String getUserShortName() {
		return userShortName;
	}
	/**
	 * @param userShortName the userShortName to set
	 */
	protected void setUserShortName(String userShortName) {
		this.userShortName = userShortName;
	}
	/**
	 * @return the permissions
	 */
	protected String getPermissions() {
		return permissions;
	}
	/**
	 * @param permissions the permissions to set
	 */
	protected void setPermissions(String permissions) {
		this.permissions = permissions;
	}
	/**
	 * @param dataOk the dataOk to set
	 */
	public void setDataOk(boolean dataOk) {
		this.dataOk = dataOk;
	}
	/**
	 * @return the dataOk
	 */
	public boolean isDataOk() {
		return dataOk;
	}
	/**
	 * @return the errorMessage
	 */
	protected String getErrorMessage() {
		return errorMessage;
	}
	/**
	 * @param errorMessage the errorMessage to set
	 */
	protected void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
