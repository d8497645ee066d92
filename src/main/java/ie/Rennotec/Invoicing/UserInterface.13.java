package ie.Rennotec.Invoicing;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.TableModelListener;
import org.apache.pdfbox.pdmodel.edit.PDPageContentStream;

/**
 * Holds the customer form controls and the current customer and contact. saveCustomer,
 * selectCustomerContactAndCustomer and addCustomerMainContactToGUI keep them in step with the
 * database.
 */
public class UserInterface implements PyxisInvoicingPaths, TableModelListener {

	private JPanel contentPane;
	private int searchNumber;
	static CustomerContact CustomerContact;

	protected static JFrame frmPyxisInvoicing;
	static Thread loadCustomersThread;
	private int deleteDocId;
	private static JTable customersTable;
	private JCheckBox chckbxAddBalanceForward;
	private JButton productCodesBtn;
	private JTextField firstNameTxt;
	private JTextField lastNameTxt;
	private JTextField companyTxt;
	private JTextField emailTxt;
	private JTextField address1Txt;
	private JTextField townCityTxt;
	private JTextField postCodeTxt;
	private JTextField mobileTxt;
	private JTextField telephoneTxt;
	private JCheckBox chckbxReceiveNewsletter;
	private static JComboBox contactsCombo;
	private JComboBox invoiceToCombo;
	private JSpinner custTypeSpin;
	private JComboBox countyCombo;
	private JSpinner creditLimitSpin;
	private JTabbedPane mainTabbedPane;
	private JCheckBox chckbxSaveAsNew;
	private JLabel custMainIdLbl;
	private JButton btnSaveCustomer;
	private JButton btnAddNewContact;
	private JComboBox customerCountryCombo;
	
	
	/**
	 * Formats the date as dd-MMM-yyyy.
	 * @return the formatted date
	 */
	private String gDate(Date date) {
		// A new formatter is made on each call, and the month abbreviation follows the default
		// locale.
		SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy");
		String fmtDate = formatter.format(date);
		return fmtDate;
	}

	/**
	 * Gets the add balance forward check box.
	 * @return the chckbxAddBalanceForward
	 */
	protected JCheckBox getChckbxAddBalanceForward() {
		return chckbxAddBalanceForward;
	}
	
	/**
	 * The PDFBox text calls used here, moveTextPositionByAmount and drawString, are deprecated.
	 */
	@SuppressWarnings("deprecation")
	protected void addCustomerDataToMultiPageStatementsReally(PDPageContentStream contentStream,
	 double page_HEIGHT, int thisPageNumber) throws IOException, ClassNotFoundException {
		int height=15;
		int fontSize=0;
		if (getCurrentDesignObject().getObjectText().contains("STATEMENT_DATE")) {
			contentStream.setNonStrokingColor(getCurrentDesignObject().getFillColor());
			contentStream.setFont(loadSelectedFont(getCurrentDesignObject().getFontName()), getCurrentDesignObject().getFontSize());
			
			Calendar cal = Calendar.getInstance();
			long d1 = cal.getTimeInMillis();
			java.sql.Date sqlDate = new java.sql.Date(d1);
			// This prints today's date with the day unpadded, unlike gDate's dd-MMM-yyyy.
			SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy");
			String formattedDate = sdf.format(sqlDate);
			height = getFontCharHeight(getCurrentDesignObject());
			fontSize = 10;
			Graphics2D g = getBufferedImageInTransformation().createGraphics();
	    	Font font = getFontNameStyleAndSize(getCurrentDesignObject().getFontName(), fontSize);
	    	g.setFont(font);
			
			contentStream.beginText();
			// PDF coordinates start at the bottom left, while Y1 counts down from the top, so the
			// baseline sits at page_HEIGHT - Y1 - height. For example, a page of 842, a Y1 of 100
			// and a height of 15 give 727.
			contentStream.moveTextPositionByAmount
			(getCurrentDesignObject().getX1(), (float) (page_HEIGHT -getCurrentDesignObject().getY1() -height)); // set text position
			contentStream.drawString(formattedDate);// add the text like this
			contentStream.endText();

		}
		// save the data to the pdf doc - you have to close the contentstream to commit changes
		if (getPdfStream()!=null) {
			getPdfStream().close();
		}
		
		
		if (getCarriedForwareObject().getObjectText().contains("CARRIED")) {
			
			// Show text
			contentStream.setNonStrokingColor(getCarriedForwareObject().getFillColor());
			contentStream.setFont(loadSelectedFont(getCarriedForwareObject().getFontName()), getCarriedForwareObject().getFontSize());
		
			String carriedForwardString = "CONTINUED FROM PREVIOUS PAGE";
			height = getFontCharHeight(getCarriedForwareObject());
			fontSize = 10;
			Graphics2D g = getBufferedImageInTransformation().createGraphics();
	    	Font font = getFontNameStyleAndSize(getCarriedForwareObject().getFontName(), fontSize);
	    	g.setFont(font);
	    	g.setColor(getCarriedForwareObject().getFillColor());
			
	    	FontMetrics metrics = g.getFontMetrics(font);
			// The width is measured with the AWT font at size 10, not at the font size set on the
			// content stream above.
			int lineWidth = metrics.stringWidth(carriedForwardString);
			contentStream.beginText();
			if (getCarriedForwareObject().getTextAllignment() == alignDirection.LEFT) {
				contentStream.moveTextPositionByAmount
				(getCarriedForwareObject().getX1() , (float) (page_HEIGHT - getCarriedForwareObject().getY1() - height)); // set text position
			} else 	if (getCarriedForwareObject().getTextAllignment() == alignDirection.RIGHT) {
					contentStream.moveTextPositionByAmount
				(getCarriedForwareObject().getX2()-lineWidth, (float) (page_HEIGHT - getCarriedForwareObject().getY1() - height)); // set text position
			} else 	if (getCarriedForwareObject().getTextAllignment() == alignDirection.CENTRE) {
					contentStream.moveTextPositionByAmount
				((getCarriedForwareObject().getX2()-lineWidth)/2, (float) (page_HEIGHT - getCarriedForwareObject().getY1() - height)); // set text position
			}
			
			contentStream.drawString(carriedForwardString);// add the text like this
			contentStream.endText();
		
		}
		// save the data to the pdf doc - you have to close the contentstream to commit changes
		if (getPdfStream()!=null) {
			getPdfStream().close();
		}
		
		
		if (getPagesObject().getObjectText().contains("PAGE")) {
			
			// Show text
			contentStream.setNonStrokingColor(getPagesObject().getFillColor());
			contentStream.setFont(loadSelectedFont(getPagesObject().getFontName()), getPagesObject().getFontSize());
		
			// The page number is always placed at X1, whatever alignment the object has.
			String carriedForwardString = thisPageNumber+"";
			height = getFontCharHeight(getPagesObject());
			fontSize = 10;
			Graphics2D g = getBufferedImageInTransformation().createGraphics();
	    	Font font = getFontNameStyleAndSize(getPagesObject().getFontName(), fontSize);
	    	g.setFont(font);
			contentStream.beginText();
			
			contentStream.moveTextPositionByAmount
			(getPagesObject().getX1() , (float) (page_HEIGHT - getPagesObject().getY1() - height)); // set text position
			
			contentStream.drawString(carriedForwardString);// add the text like this
			contentStream.endText();
		
		}
		// save the data to the pdf doc - you have to close the contentstream to commit changes
		if (getPdfStream()!=null) {
			getPdfStream().close();
		}
		

		
		
		if (getNameAddressObject().getObjectText().contains("NAME")) {
			
			getPdfStream().setNonStrokingColor(getNameAddressObject().getFillColor());
			getPdfStream().setFont(loadSelectedFont(getNameAddressObject().getFontName()), getNameAddressObject().getFontSize());
			// Each line steps down by the character height plus 2, and height is advanced before
			// the first line is drawn. With a character height of 12, the lines land 28, 42 and 56
			// below Y1.
			height = getFontCharHeight(getNameAddressObject()) + 2;
			int lineSpacing = height;
			int lineCounter = 0; // keeps track of the line
			
			fontSize = getNameAddressObject().getFontSize();
			Graphics2D g = getBufferedImageInTransformation().createGraphics();
	    	Font font = getFontNameStyleAndSize(getNameAddressObject().getFontName(), fontSize);
	    	g.setFont(font);
		
		
			String[] addressSorted = FormatAddress.formatAddress(getTheMainCustomer(), getTheContact());
			
			
			for (int i=0;i<addressSorted.length;i++) {
				// Null and empty address lines are skipped without advancing height, so missing
				// parts leave no blank gap.
				if (addressSorted[i]!=null && !addressSorted[i].isEmpty()) {
					p("Sorted Address from loop "+addressSorted[i]);
				height = height + lineSpacing;
				contentStream.beginText();
			
				contentStream.moveTextPositionByAmount
				((getNameAddressObject().getX1() + 5), (float) (page_HEIGHT - getNameAddressObject().getY1() - height)); // set text position
				contentStream.drawString(addressSorted[i]);
				
				contentStream.endText();
				lineCounter++; // keeps track of the line
			}
			}
		}
		
		
		// save the data to the pdf doc - you have to close the contentstream to commit changes
		if (contentStream!=null) {
			// This method closes the content stream it is given, so the caller must not write to
			// it afterwards.
			contentStream.close();
		}
	}
	


	
	
	/**
	 * Gets the content pane.
	 * @return the contentPane
	 */
	protected JPanel getContentPane() {
		return contentPane;
	}
	
	
	/**
	 * Gets the product codes button.
	 * @return the productCodesBtn
	 */
	protected JButton getProductCodesBtn() {
		return productCodesBtn;
	}
	
	
	/**
	 * Gets the search number.
	 * @return the searchNumber
	 */
	protected int getSearchNumber() {
		return searchNumber;
	}
	
	/**
	 * Sets the search number.
	 * @param searchNumber the searchNumber to set
	 */
	protected void setSearchNumber(int searchNumber) {
		this.searchNumber = searchNumber;
	}

	/**
	 * this method sets the current document id to be deleted
	 * @param invoiceId
	 */
	public void setDeleteDocId(int invoiceId) {
		deleteDocId = invoiceId;
	}
	
	/**
	 * @return the deleteDocId. This holds the current document id to be deleted
	 */
	public int getDeleteDocId() {
		return deleteDocId;
	}

	/**
	 * Gets the chckbx receive newsletter.
	 *
	 * @return the chckbxReceiveNewsletter
	 */
	protected JCheckBox getChckbxReceiveNewsletter() {
		return chckbxReceiveNewsletter;
	}
	

	/**
	 * Gets the cust type spin.
	 *
	 * @return the custTypeSpin
	 */
	protected JSpinner getCustTypeSpin() {
		return custTypeSpin;
	}
	
	/**
	 * Gets the contacts combo.
	 *
	 * @return the contactsCombo
	 */
	protected JComboBox getContactsCombo() {
		return contactsCombo;
	}

	/**
	 * Gets the invoice to combo.
	 *
	 * @return the invoiceToCombo
	 */
	protected JComboBox getInvoiceToCombo() {
		return invoiceToCombo;
	}

	

	/**
	 * Gets the first name txt.
	 *
	 * @return the firstNameTxt
	 */
	protected JTextField getFirstNameTxt() {
		return firstNameTxt;
	}

	/**
	 * Gets the last name txt.
	 *
	 * @return the lastNameTxt
	 */
	protected JTextField getLastNameTxt() {
		return lastNameTxt;
	}

	/**
	 * Gets the company txt.
	 *
	 * @return the companyTxt
	 */
	protected JTextField getCompanyTxt() {
		return companyTxt;
	}

	/**
	 * Gets the email txt.
	 *
	 * @return the emailTxt
	 */
	protected JTextField getEmailTxt() {
		return emailTxt;
	}

	/**
	 * Gets the address1txt.
	 *
	 * @return the address1Txt
	 */
	protected JTextField getAddress1Txt() {
		return address1Txt;
	}

	/**
	 * Gets the town city txt.
	 *
	 * @return the townCityTxt
	 */
	protected JTextField getTownCityTxt() {
		return townCityTxt;
	}

	/**
	 * Gets the county combo.
	 *
	 * @return the countyCombo
	 */
	protected JComboBox getCountyCombo() {
		return countyCombo;
	}

	

	/**
	 * Gets the post code txt.
	 *
	 * @return the postCodeTxt
	 */
	protected JTextField getPostCodeTxt() {
		return postCodeTxt;
	}

	/**
	 * Gets the mobile txt.
	 *
	 * @return the mobileTxt
	 */
	protected JTextField getMobileTxt() {
		return mobileTxt;
	}

	/**
	 * Gets the telephone txt.
	 *
	 * @return the telephoneTxt
	 */
	protected JTextField getTelephoneTxt() {
		return telephoneTxt;
	}

	/**
	 * Gets the credit limit spin.
	 *
	 * @return the creditLimitSpin
	 */
	protected JSpinner getCreditLimitSpin() {
		return creditLimitSpin;
	}
	
	/*--------------------------------------------------------------------------------------
	 * Section Start here for CUSTOMERS 
	 * 
	 *--------------------------------------------------------------------------------------
	 */
	
	/**
	 * This method saves new customer or updates the selected customer 
	 */
	private void saveCustomer() {
		CustomerContact selectedCustomer = null;
		String btnTxt =	btnSaveCustomer.getText();
		
		// The button label doubles as the mode flag: a label containing "SAVE" inserts a new
		// customer, and anything else updates the selected one. Both this method and
		// addCustomerMainContactToGUI switch it to "UPDATE", so renaming the labels changes which
		// branch runs.
		if (btnTxt.contains("SAVE")) {
		// Create a new CustomerContact object to save to the dbase.
		// The same CustomerContact object will also be used update the GUI.
	
			CustomerContact cust = new CustomerContact();
			cust.setFirstName(firstNameTxt.getText());
			cust.setLastName(lastNameTxt.getText());
			cust.setCompanyOrg(companyTxt.getText());
			cust.setAddress1(address1Txt.getText());
			cust.setTownCity(townCityTxt.getText());
			cust.setPostCode(postCodeTxt.getText());
			cust.setCounty((String) countyCombo.getSelectedItem());
			cust.setMobileNumber(mobileTxt.getText());
			cust.setLandLine(telephoneTxt.getText());
			cust.setEmailAddress(emailTxt.getText());
			cust.setReceiveNewsletter(chckbxReceiveNewsletter.isSelected());
			// The spinner models must hold Integer values, or these casts fail.
			cust.setSortType((int) (custTypeSpin.getValue()));
			cust.setCountry((String) customerCountryCombo.getSelectedItem());
	
			Customer mainCustomer = new Customer();
			mainCustomer.setInvoiceTo((String) invoiceToCombo.getSelectedItem());
			mainCustomer.setCreditLimit((int) creditLimitSpin.getValue());
		
			// show any data errors and stop if the contact data is not valid
			
			if (cust.isPersonDataOk()) {
				PyxisInvoicingConnection pConn = new PyxisInvoicingConnection(frmPyxisInvoicing);
				// The call is kept for its effect on pConn; the returned Connection is not used
				// here.
				@SuppressWarnings("unused")
				Connection con = pConn.openDatabaseConnection();
				// The inserts must run in this order. The customer row gives the id the contact
				// needs, and the new contact id is then written back as the customer's main
				// contact.
				int custId = pConn.insertNewCustomer(mainCustomer);
				p("customer inserted - id is "+custId);
				cust.setCustomerId(custId);
				int mainContactId =	pConn.insertNewContact(cust);
				pConn.updateCustomerMainContactId(mainContactId, custId);
				// update the jTable
				
				loadCustomersThread = new Thread(loadCustRunnable);
				loadCustomersThread.start();
				
				// now If all OK then display the newly inserted customer contact
				// his is the same as selection during a mouse click
				custMainIdLbl.setText(custId+"");
				
				// now if the save has been sucessfull change the save  button 
				// text to UPDATE and enable the add new contact button
				btnSaveCustomer.setText("UPDATE");
				btnAddNewContact.setEnabled(true);
				
				// set the new main contact and select it in the combo			
				setTheContact(cust);
				setTheMainCustomer(mainCustomer);
				loadAllCustomerContacts();
				updateContactsCombo();	
				
				
				// populate the contacts combo box
				if (getTheMainCustomer().getCustomerContacts().size()>1) { // returns <=1 if none found
					contactsCombo.setEnabled(true);
					contactsCombo.removeAllItems();
					for (CustomerContact ctcs: getTheMainCustomer().getCustomerContacts()) {
						// Entries are "contactId firstName lastName".
						// setThisContactSelectedInTheContactsCombo builds the same string to
						// select an item, so both must change together.
						contactsCombo.addItem(ctcs.getContactId()+" "+ctcs.getFirstName()+" "+ctcs.getLastName());
					}
				} else {
					contactsCombo.setEnabled(false);
				}
			} else {
				showErrorMessage(cust.getErrorMessage(), "Data Errors");
				return;
			}
		} else {
			
			// In this case an update is required
			
			String question = "Continuing will update the contact details for "+NEWLINE	
					+ getTheContact().getFirstName()+" "+getTheContact().getLastName()+" "+getTheContact().getCompanyOrg()+""
					+ NEWLINE+"Are you sure you would like to continue?";
			String title = "Confirmation Required";
			boolean areyousure = areYouSure(question, title);
			if (areyousure) {
				
				// Most of this data is already set in the getTheContact() object
				// when the selectCustomerContactAndCustomer() method gets called
				// on selection in the customers table.
				// Therefore it is only necessary to set the data displayed
				// on the GUI to the getTheContact().
				
				selectedCustomer = getTheContact();
				selectedCustomer.setFirstName(firstNameTxt.getText());
				selectedCustomer.setLastName(lastNameTxt.getText());
				selectedCustomer.setCompanyOrg(companyTxt.getText());
				selectedCustomer.setAddress1(address1Txt.getText());
				selectedCustomer.setTownCity(townCityTxt.getText());
				selectedCustomer.setPostCode(postCodeTxt.getText());
				selectedCustomer.setCounty((String) countyCombo.getSelectedItem());
				selectedCustomer.setCountry((String) customerCountryCombo.getSelectedItem());
				selectedCustomer.setMobileNumber(mobileTxt.getText());
				selectedCustomer.setLandLine(telephoneTxt.getText());
				selectedCustomer.setEmailAddress(emailTxt.getText());
				selectedCustomer.setReceiveNewsletter(chckbxReceiveNewsletter.isSelected());
				selectedCustomer.setSortType((int) (custTypeSpin.getValue()));
				
				// The contact and customer objects are edited before validation. Invalid input
				// therefore still leaves them changed in memory while the database stays as it
				// was.
				Customer mainCustomer = getTheMainCustomer();
				mainCustomer.setInvoiceTo((String) invoiceToCombo.getSelectedItem());
				mainCustomer.setCreditLimit((int) creditLimitSpin.getValue());				
				// This ties the main customer to the contact's customer id, so the update targets
				// that customer's row.
				mainCustomer.setCustomerId(selectedCustomer.getCustomerId());

				if (selectedCustomer.isPersonDataOk()) {

					PyxisInvoicingConnection pConn = new PyxisInvoicingConnection(frmPyxisInvoicing);
					@SuppressWarnings("unused")
					Connection con = pConn.openDatabaseConnection();
					pConn.updateMainCustomerInformation(mainCustomer);
					pConn.updateContact(selectedCustomer);

					loadCustomersThread = new Thread(loadCustRunnable);
					loadCustomersThread.start();
				
				} else {
					showErrorMessage(selectedCustomer.getErrorMessage(), "Data Errors");
				}
				}
				// The contacts combo is refreshed even when the update is declined.
				updateContactsCombo();
				// nothing to reselect when the update was cancelled
				if (selectedCustomer != null) {
					setThisContactSelectedInTheContactsCombo(selectedCustomer);
				}
			}
		
		loadAllCustomerContacts();
	}

	private void setThisContactSelectedInTheContactsCombo(CustomerContact selectedCustomer) {
		// Selection works only if this string matches an entry exactly. If it matches none, the
		// non-editable combo keeps its current selection.
		contactsCombo.setSelectedItem(selectedCustomer.getContactId()+" "+ selectedCustomer.getFirstName()+" "+selectedCustomer.getLastName());
		
	}

	/**
	 * this method populates all the address fields on the CUSTOMERS section
	 */
	public void selectCustomerContactAndCustomer() {
	
		Customer mainCustomer = null;
		PyxisInvoicingConnection dbConn = new PyxisInvoicingConnection(frmPyxisInvoicing);
		Connection con = dbConn.openDatabaseConnection();
		
		String sql = "SELECT ID, InvoiceTo, MainContactId, CreditLImit FROM Customers where ID =?";
		// This is 0 when no table row is selected.
		int idSelected = selectCustomerIDviaMouseClick();
		
			 try {
				 message.print("SELECTING MAIN CUSTOMER CUSTOMER . . ." +idSelected);
					PreparedStatement preparedStmt = con.prepareStatement(sql);
					
					preparedStmt.setInt(1, idSelected);
					
							ResultSet rSetS = preparedStmt.executeQuery();
										
							
						// If several rows match, the last one wins. When none match, mainCustomer
						// stays null and the method returns below before querying contacts.
						while (rSetS.next()) { // Move the cursor to the next row. This method will return false if there are no more rows in the ResultSet object.
							mainCustomer = new Customer();
							mainCustomer.setCustomerId(idSelected);
							mainCustomer.setInvoiceTo(rSetS.getString("InvoiceTo"));
							mainCustomer.setMainContactId(rSetS.getInt("MainContactId"));
							// JDBC matches column labels case-insensitively, so this reads the
							// CreditLImit column selected above.
							mainCustomer.setCreditLimit(rSetS.getInt("CreditLimit"));
						}
						
				 if (mainCustomer!=null) {
					 message.print("SELECTING MAIN CUSTOMER contacT id . . ." +mainCustomer.getMainContactId());
				 }

			} catch (SQLException e) {
			showErrorMessage("Error filling the Employee table data: " + e.getMessage(), "Error PCI 4294");
			e.printStackTrace();
			} finally {
				dbConn.closeConnection();
			} 
			
			 // The method stops here when no customer was found or the query failed, leaving the
			 // current contact and customer unchanged.
			 if (mainCustomer==null) {
				 return;
			 }
		 CustomerContact mainContact = new CustomerContact();
		 // now get the contact
		 dbConn = new PyxisInvoicingConnection(frmPyxisInvoicing);
		 con = dbConn.openDatabaseConnection();
		 String sql2 = "SELECT * FROM Contacts where ID =?";
		 
		 try {
				PreparedStatement preparedStmt = con.prepareStatement(sql2);
				preparedStmt.setInt(1, mainCustomer.getMainContactId());
						ResultSet rSetS = preparedStmt.executeQuery();
						
					// When no contact row matches, mainContact stays an empty object and is still
					// set as the current contact.
					while (rSetS.next()) { // Move the cursor to the next row. This method will return false if there are no more rows in the ResultSet object.
						mainContact.setContactId(rSetS.getInt("Id"));
						mainContact.setCustomerId(rSetS.getInt("CustomerId"));
						mainContact.setFirstName(rSetS.getString("Firstname"));
						mainContact.setLastName(rSetS.getString("Lastname"));
						mainContact.setCompanyOrg(rSetS.getString("CompanyOrg"));
						mainContact.setAddress1(rSetS.getString("Address1"));
						mainContact.setTownCity(rSetS.getString("TownCity"));
						
						String country = rSetS.getString("Country");
						if (country==null) {
							// A missing country defaults to "Ireland", as in
							// addCustomerMainContactToGUI.
							country = "Ireland";
						}
						mainContact.setCountry(country);
						
						mainContact.setCounty(rSetS.getString("County"));
						mainContact.setPostCode(rSetS.getString("PostCode"));
						mainContact.setMobileNumber(rSetS.getString("Mobile"));
						mainContact.setLandLine(rSetS.getString("Tel"));
						mainContact.setEmailAddress(rSetS.getString("Email"));
						mainContact.setReceiveNewsletter(rSetS.getBoolean("ReceiveNewsletter"));
						mainContact.setDeleted(rSetS.getBoolean("Deleted"));
						mainContact.setSortType(rSetS.getInt("CustomerType"));
					}	 
					

			} catch (SQLException e) {
			showErrorMessage("Error filling the Employee table data: " + e.getMessage(), "Error PCI 4294");
			e.printStackTrace();
			} finally {
				dbConn.closeConnection();
			} 
		 
		
		 setTheContact(mainContact);
		 setTheMainCustomer(mainCustomer);
		 
		 ArrayList<CustomerContact> tempCCAL = new ArrayList<>();
		 
		 loadAllCustomerContacts(); // loads them into this.theMainCustomer.getCustomerContacts()
		 // populate the contacts combo box
			contactsCombo.setEnabled(true);
			// The combo is cleared before the size check, so a customer with a single contact ends
			// with an empty, disabled combo.
			contactsCombo.removeAllItems();
		 if (getTheMainCustomer().getCustomerContacts().size()>1) { // returns <=1 if none found
			
				contactsCombo.setEnabled(true);
						for (CustomerContact ctcs: getTheMainCustomer().getCustomerContacts()) {
							if (!tempCCAL.contains(ctcs.getContactId()+" "+ctcs.getFirstName()+" "+ctcs.getLastName())) {
								tempCCAL.add(ctcs);
								contactsCombo.addItem(ctcs.getContactId()+" "+ctcs.getFirstName()+" "+ctcs.getLastName());
							}
						}
					
					
			} else {
				contactsCombo.setEnabled(false);
			}
		 
		 
		
	}
	
	/**
	 * This method populates all the address fields on the CUSTOMERS section
	 * @param customer
	 * @param contact
	 */
	private void addCustomerMainContactToGUI(Customer customer, CustomerContact contact) {
		
		// Both objects are checked before any field is touched, so a failed selection leaves the
		// form unchanged.
		if (contact==null) {
			message.showWarningMessage("CError selecting this Contact ", "Selection Error");
			return;
		}
		if (customer==null) {
			message.showWarningMessage("CError selecting this Customer ", "Selection Error");
			return;
		}
	
		// A customer without a main contact id gets the missing id
		// looked up and saved back to the dbase.
		
		if (customer.getMainContactId()==0) {
			// A main contact id of 0 means none is recorded. The looked-up id is saved back only
			// when it is non-zero, so a failed lookup saves nothing.
			int missingId = 0;
			
			try {
				missingId = selectMissingContactID(customer.getCustomerId());
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
			if (missingId!=0) {
				PyxisInvoicingConnection dbConn = new PyxisInvoicingConnection(frmPyxisInvoicing);
				@SuppressWarnings("unused")
				Connection con = dbConn.openDatabaseConnection();
				customer.setMainContactId(missingId);
				dbConn.updateMainCustomerInformation(customer);
			}
			
			
		}
		
		
		/* Custmer contact section */
   
            	firstNameTxt.setText(contact.getFirstName());
            	lastNameTxt.setText(contact.getLastName());
            	companyTxt.setText(contact.getCompanyOrg());
            	address1Txt.setText(contact.getAddress1());
            	townCityTxt.setText(contact.getTownCity());
    
            	String country = contact.getCountry();
            	if (country==null) {
            		country = "Ireland";
            	}
            	customerCountryCombo.setSelectedItem(country);

            	countyCombo.setSelectedItem(contact.getCounty());
            	emailTxt.setText(contact.getEmailAddress());
            	mobileTxt.setText(contact.getMobileNumber());
            	telephoneTxt.setText(contact.getLandLine());
            	 chckbxReceiveNewsletter.setSelected(contact.isReceiveNewsletter());
            	 custTypeSpin.setValue(contact.getSortType());
            
	// main customer comboBox
            		 
            	invoiceToCombo.setSelectedItem(customer.getInvoiceTo());
            	// main customer spinner
            	creditLimitSpin.setValue(customer.getCreditLimit());
            
            	custMainIdLbl.setText(customer.getCustomerId()+"");
            	
            	// The view moves to the tab at index 1, and the save button below is put into
            	// update mode for saveCustomer.
            	mainTabbedPane.setSelectedIndex(1);
            	
            	// change the save button text to UPDATE
				// and enable the add new contact button
				btnSaveCustomer.setText("UPDATE");
				btnAddNewContact.setEnabled(true);
       
            	setSelectedCustomer(contact);
	}

	
	
	/**
	 * Gets the mouse click returns the current customer id which is mapped to the JTable
	 * @return customer id
	 */
	private int selectCustomerIDviaMouseClick() {
		int customerNumber = 0;
		int srCount = customersTable.getSelectedRowCount(); // get number of selected rows
		
		if (srCount > 0) { // get the row number from the table
			int rowIndex = customersTable.getSelectedRow();
			// The column is looked up by its header text, so moving columns is harmless but
			// renaming "Cust No." breaks the lookup.
			int checkCustNo = getColNames(customersTable, "Cust No.");
			p("checkcustno "+checkCustNo);
		
			// The row and column are both view indexes, as JTable.getValueAt expects. The cell
			// must hold an Integer for this cast.
			customerNumber = (int) customersTable.getValueAt(rowIndex, checkCustNo);
		}
		
		return customerNumber;

		}

	/**
	 * @return the mainTabbedPane
	 */
	protected JTabbedPane getMainTabbedPane() {
		return mainTabbedPane;
	}

	/**
	 * Gets the chckbx save as new.
	 *
	 * @return the chckbxSaveAsNew
	 */
	protected JCheckBox getChckbxSaveAsNew() {
		return chckbxSaveAsNew;
	}

	/**
	 * @return the custMainIdLbl
	 */
	protected JLabel getCustMainIdLbl() {
		return custMainIdLbl;
	}
	

}
