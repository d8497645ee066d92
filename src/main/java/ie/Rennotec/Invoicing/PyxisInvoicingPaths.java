/*
 * Gives the program's classes the shared file paths, text constants, region name lists, enums and
 * one Message object; classes reach them by implementing this interface. Its fields are implicitly
 * public static final, so the paths built from HOME_PATH are fixed when the interface is first
 * initialised. Every implementer has to supply setDialog and getDialog.
 */
package ie.Rennotec.Invoicing;

import ie.Rennotec.DisplayMessages.Message;

import javax.swing.JDialog;

/**
 * The values and types shared by the program's windows and data classes. The program keeps its own
 * files under HOME_PATH/PyxisInvoicingDirectory.
 */
public interface PyxisInvoicingPaths {

	/**
	 * The user's home folder, where each of the program's paths below starts.
	 */
	String HOME_PATH = System.getProperty("user.home");
	String FILE_SEPARATOR = System.getProperty("file.separator");
	/**
	 * NEWLINE is always a bare line feed, used in dialog text, while LINE_SEPARATOR follows the
	 * platform.
	 */
	String NEWLINE = "\n";
	String LINE_SEPARATOR = System.getProperty("line.separator");
	String ERROR_MESSAGE_HEADER = "Please correct the following:";
	String EURO = "\u20ac";
	/**
	 * Ends with a separator so that a file name can be appended directly.
	 */
	String PATH_TO_PREFS_FILE = HOME_PATH + FILE_SEPARATOR + "PyxisInvoicingDirectory" + FILE_SEPARATOR + "Preferences" + FILE_SEPARATOR;
	String WINDOW_LOCATION_FILE_AND_PATH = HOME_PATH + FILE_SEPARATOR + "PyxisInvoicingDirectory" + FILE_SEPARATOR + "WindowLocation.prop";

	String[] COUNTIES_IN_IRELAND = { "Carlow", "Cavan", "Clare", "Cork", "Donegal", "Dublin", "Galway", "Kerry",
			"Kildare", "Kilkenny", "Laois", "Leitrim", "Limerick", "Longford", "Louth", "Mayo", "Meath", "Monaghan",
			"Offaly", "Roscommon", "Sligo", "Tipperary", "Waterford", "Westmeath", "Wexford", "Wicklow" };
	String[] SIX_COUNTIES = { "Antrim", "Armagh", "Down", "Fermanagh", "Londonderry", "Tyrone" };
	String[] COUNTIES_UK = { "Bedfordshire", "Berkshire", "Bristol", "Buckinghamshire", "Cambridgeshire", "Cheshire",
			"City of London", "Cornwall", "Cumbria", "Derbyshire", "Devon", "Dorset", "Durham", "East Riding of Yorkshire",
			"East Sussex", "Essex", "Gloucestershire", "Greater London", "Greater Manchester", "Hampshire",
			"Herefordshire", "Hertfordshire", "Isle of Wight", "Kent", "Lancashire", "Leicestershire", "Lincolnshire",
			"Merseyside", "Norfolk", "North Yorkshire", "Northamptonshire", "Northumberland", "Nottinghamshire",
			"Oxfordshire", "Rutland", "Shropshire", "Somerset", "South Yorkshire", "Staffordshire", "Suffolk", "Surrey",
			"Tyne and Wear", "Warwickshire", "West Midlands", "West Sussex", "West Yorkshire", "Wiltshire",
			"Worcestershire", "Scotland", "Wales" };
	String[] US_STATES = { "Alabama", "Alaska", "Arizona", "Arkansas", "California", "Colorado", "Connecticut",
			"Delaware", "District of Columbia", "Florida", "Georgia", "Hawaii", "Idaho", "Illinois", "Indiana", "Iowa",
			"Kansas", "Kentucky", "Louisiana", "Maine", "Maryland", "Massachusetts", "Michigan", "Minnesota",
			"Mississippi", "Missouri", "Montana", "Nebraska", "Nevada", "New Hampshire", "New Jersey", "New Mexico",
			"New York", "North Carolina", "North Dakota", "Ohio", "Oklahoma", "Oregon", "Pennsylvania", "Rhode Island",
			"South Carolina", "South Dakota", "Tennessee", "Texas", "Utah", "Vermont", "Virginia", "Washington",
			"West Virginia", "Wisconsin", "Wyoming" };

	/**
	 * drawObject reads this to place TEXT: LEFT starts at X1, RIGHT ends at X2, and CENTRE sits
	 * between them.
	 */
	enum alignDirection { LEFT, RIGHT, CENTRE }

	enum DocType { INVOICE, CREDITNOTE, DELIVERYNOTE }

	/**
	 * A single Message shared by every implementer; its dialogs have no parent window until
	 * setAppMainWindow is called.
	 */
	Message message = new Message();

	/**
	 * Each implementer must supply these two methods; PyxisInvoiceSetup leaves both empty.
	 */
	void setDialog(JDialog d, String text);

	void getDialog();
}
