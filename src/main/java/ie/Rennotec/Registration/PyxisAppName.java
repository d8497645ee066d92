package ie.Rennotec.Registration;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * All state is static, so the constructor or any setter replaces the values that every other Pyxis
 * class reads (setAppName keeps the name in use when the new one is too short).
 */
public class PyxisAppName 
{
	static String appName;                  // The name of the application
	static String appSupplier;              // The supplier's name for directory storage
	
	static JFrame appMainWindow;            // The application Main Window on display

	/**
	 * Each construction overwrites the shared static fields set by any earlier one.
	 */
	public PyxisAppName(String name, String supplier, JFrame mainWindow)
	{
		appName = name;
		appSupplier = supplier;
		appMainWindow = mainWindow;    // The application Main Window on display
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
	 * User method to set the name of the application package
	 * Do not include version numbers, just the proper name.
	 */
	public static void setAppName(String appName)
	{
		// A null name throws NullPointerException here, because trim runs before any check.
		// Leading and trailing spaces do not count towards the three-character minimum.
		if (appName.trim().length() < 3)   // Check to see if the name is acceptable length
		{
			showErrorMessage("Please enter a valid application name", "Error");
			return;                        // The name in use stays
		}
		PyxisAppName.appName = appName;
	}
	
	/** 
	 * User method to set the name of the supplier
	 * Do not include version numbers, just the proper name.
	 */
	public static void setAppSupplier(String appSupplier)
	{
		// A name made only of whitespace counts as empty and gets the default. A null supplier
		// throws NullPointerException at trim.
		if (appSupplier.trim().length() == 0)   // Fall back to a default name when none is given
		{
			PyxisAppName.appSupplier = "Software Supplier";
		}
		else
		{
			PyxisAppName.appSupplier = appSupplier;
		}
	}
	
	/** 
	 * Supplier name used for the appropriate folder in which the database will be located. 
	 * @return the supplier name
	 */
	public static String getAppSupplier()
	{
		// PyxisConnection reads the supplier on every connection to build a directory in the
		// database URL. Changing it later points all following connections at a different folder.
		return appSupplier;
	}
	
	/**
	 * Returns a reference to the main window of the application.
	 * @return JFrame
	 */
	public static JFrame getAppMainWindow()
	{
		return appMainWindow;
	}

	/**
	 * Sets the reference to the main window of the application.
	 * @param appMainWindow 
	 */
	public static void setAppMainWindow(JFrame appMainWindow) 
	{
		PyxisAppName.appMainWindow = appMainWindow;
	}
	
	/*****
	 * A basic method to generate an Information Pane for the user based on the parameters passed to it.
	 * @param message - The message to be shown.
	 * @param title - The title for the pane
	 */
	public void showMessage(String message, String title)
	{
		// A null parent centres the dialog on the screen rather than over the main window. The
		// call blocks until the user dismisses it.
		JOptionPane.showMessageDialog(null, message, title, JOptionPane.INFORMATION_MESSAGE);
	}
	
	/** 
	* A standard method to generate a Warning Message on the GUI.
	* @param message - The message to be shown.
	* @param title - The title for the pane
	*/
	public void showWarningMessage(String message, String title)
	{
		JOptionPane.showMessageDialog(null, message, title, JOptionPane.WARNING_MESSAGE);
	}
	
	/** 
	 * Error Message to user.
	 * @param message
	 * @param title
	 */
	public static void showErrorMessage(String message, String title)
	{
		JOptionPane.showMessageDialog(null, message, title, JOptionPane.ERROR_MESSAGE); 
	}
}
