/*
 * A singleton window lets the user add a contact to an existing customer. getInstance stores the
 * calling window, customer and reference contact in static fields, builds the window only on the
 * first call, and shows it again if it is hidden. Pressing Save Contact runs
 * addNewContactToDatabase. That method builds a CustomerContact from the form and validates it. If
 * the data is valid, it copies the customer id and address from the reference contact, inserts the
 * new contact, and passes it to UserInterface.remoteUpdateTable. If not, it shows the accumulated
 * error text.
 */
package ie.Rennotec.Invoicing;

import ie.Rennotec.DisplayMessages.Message;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

public class AddContactGUI implements PyxisInvoicingPaths{
	
	/**
	 * Static and replaced by every createWindow call. getInstance reads it to decide whether the
	 * window must be shown again.
	 */
	public static JFrame frame;
	
	static JFrame callingWindow;
	private JTextField firstNameTxt;
	private JTextField lastNameTxt;
	private JTextField emailTxt;
	private JTextField mobileTxt;
	private JSpinner sortTypeSpin;
	private JCheckBox chckbxReceiveNewsletter;
	Message msg = new Message();
	/**
	 * The static mainCustomer, mainContact and unique fields are shared by all callers. Each
	 * getInstance call overwrites the first two, even when the window already exists.
	 */
	private static Customer mainCustomer;
	private static CustomerContact mainContact;
	private static AddContactGUI unique;
	
	/**
	 * Private, so getInstance is the only way to build the window.
	 */
	private AddContactGUI() {
		
		createWindow();		
	}
	
	/**
	 * Some parameters shall be delivered, we specify the calling window, customer object with all the customer's info and finally contact object with
	 * all the info of the contact to be added.
	 * Singleton pattern, to ensure we will have only one instance of this Class and one window.
	 * @param callingWin
	 * @param mainCust
	 * @param mainContactForCustomer
	 * @return
	 */
	public static AddContactGUI getInstance(JFrame callingWin,Customer mainCust,CustomerContact mainContactForCustomer){
	
		// These statics are assigned before the instance is built, so createWindow can place the
		// frame relative to callingWindow. They are reassigned on later calls, so a save uses
		// whichever contact was passed most recently.
		callingWindow = callingWin;
		mainCustomer = mainCust;
		mainContact = mainContactForCustomer;
		
		//if instance don't exist then create it...
		if(unique==null){
			unique = new AddContactGUI();
		}
		
		// DISPOSE_ON_CLOSE hides and releases the frame but keeps the singleton. setVisible(true)
		// displays the same frame again, with whatever text the fields still hold.
		if(!frame.isVisible()){
			frame.setVisible(true);
		}
			
		return unique;
	}
	
	protected void createWindow() {
		
		frame = new JFrame();
		frame.setIconImage(Toolkit.getDefaultToolkit().getImage(AddContactGUI.class.getResource("/ie/Rennotec/Invoicing/images/pyxisinvoicing42.png")));	
		// The Message helper receives this frame before any error can be reported through it.
		msg.setAppMainWindow(frame);
		
		frame.setResizable(false);
		frame.setBounds(100, 100, 463, 400);		
		// Closing disposes only this window and leaves the calling window and the application
		// running.
		frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		frame.setLocationRelativeTo(callingWindow);
		frame.getContentPane().setLayout(new MigLayout("", "[20px][][150px:120px,grow][20px]", "[][30px:30px][][][][][][][][grow][][]"));
		
		JLabel lblAddCustomerContact = new JLabel("Add Customer Contact");
		lblAddCustomerContact.setForeground(new Color(178, 34, 34));
		lblAddCustomerContact.setFont(new Font("Lucida Grande", Font.PLAIN, 16));
		frame.getContentPane().add(lblAddCustomerContact, "cell 1 0 2 1");
		
		JLabel lblFirstName = new JLabel("First Name");
		frame.getContentPane().add(lblFirstName, "cell 1 2,alignx trailing");
		
		firstNameTxt = new JTextField();
		frame.getContentPane().add(firstNameTxt, "cell 2 2,growx");
		firstNameTxt.setColumns(10);
		
		JLabel lblLastName = new JLabel("Last Name");
		frame.getContentPane().add(lblLastName, "cell 1 3,alignx trailing");
		
		lastNameTxt = new JTextField();
		frame.getContentPane().add(lastNameTxt, "cell 2 3,growx");
		lastNameTxt.setColumns(10);
		
		JLabel lblEmailAddress = new JLabel("Email Address");
		frame.getContentPane().add(lblEmailAddress, "cell 1 4,alignx trailing");
		
		emailTxt = new JTextField();
		frame.getContentPane().add(emailTxt, "cell 2 4,growx");
		emailTxt.setColumns(10);
		
		JLabel lblMobileNumber = new JLabel("Mobile Number");
		frame.getContentPane().add(lblMobileNumber, "cell 1 5,alignx trailing");
		
		mobileTxt = new JTextField();
		frame.getContentPane().add(mobileTxt, "cell 2 5,growx");
		mobileTxt.setColumns(10);
		
		JLabel lblCategory = new JLabel("Category");
		frame.getContentPane().add(lblCategory, "cell 1 7,alignx right");
		
		sortTypeSpin = new JSpinner();
		// Starts at 0 with a range of 0 to 10000 in steps of 1. The model holds Integer values,
		// which makes the later (Integer) cast valid.
		sortTypeSpin.setModel(new SpinnerNumberModel(0, 0, 10000, 1));
		frame.getContentPane().add(sortTypeSpin, "flowx,cell 2 7");
		
		JButton btnSaveContact = new JButton("Save Contact");
		btnSaveContact.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				addNewContactToDatabase();		
			}
		});
		btnSaveContact.setPreferredSize(new Dimension(125, 33));		
		frame.getContentPane().add(btnSaveContact, "cell 2 10,alignx right");		
		
		JLabel lblCopyright = new JLabel("\u00a9 2014 Sample Works Ltd");
		lblCopyright.setFont(new Font("Lucida Sans Typewriter", Font.PLAIN, 8));
		frame.getContentPane().add(lblCopyright, "cell 0 11 3 1");
		
		chckbxReceiveNewsletter = new JCheckBox("Receive Newsletter");
		chckbxReceiveNewsletter.setSelected(true);
		// The spinner's "flowx" constraint lets this checkbox share cell 2 7, so it sits to the
		// right of the spinner.
		frame.getContentPane().add(chckbxReceiveNewsletter, "cell 2 7");
		
		//make it visible
		frame.setVisible(true);
		
	}
	
	/**
	 * Only the form's own values are validated. Customer id and address fields are filled in after
	 * validation from mainContact, so mainContact must be set by getInstance before Save is
	 * pressed.
	 */
	private void addNewContactToDatabase(){
	
		CustomerContact contact = new CustomerContact();
			
		// gather data the user typed in the textfields
		contact.setFirstName(firstNameTxt.getText());
		contact.setLastName(lastNameTxt.getText());
		contact.setMobileNumber(mobileTxt.getText());
		// The form has no landline field, so an empty string is stored.
		contact.setLandLine("");
		contact.setEmailAddress(emailTxt.getText());
		contact.setReceiveNewsletter(chckbxReceiveNewsletter.isSelected());
		contact.setSortType((Integer)sortTypeSpin.getValue());
				
		// run the tests on the contact's data entered
		if(contact.isPersonDataOk()){
			// A new connection is opened for each successful save.
			PyxisInvoicingConnection pConn = new PyxisInvoicingConnection(frame);	
			pConn.openDatabaseConnection();
			
			//get important data for the contact to be added to be linked to the correct customer
			contact.setCustomerId(mainContact.getCustomerId());
			contact.setCompanyOrg(mainContact.getCompanyOrg());
			contact.setAddress1(mainContact.getAddress1());
			contact.setTownCity(mainContact.getTownCity());
			contact.setPostCode(mainContact.getPostCode());
			contact.setCounty(mainContact.getCounty());
			contact.setCountry(mainContact.getCountry());
			
			//insert new contact to contact table
			int cid = pConn.insertNewContact(contact);
			// The id returned by insertNewContact becomes the contact's id before the table is
			// updated. For example, if 42 is returned, the row added to the table carries contact
			// id 42.
			contact.setContactId(cid);
			
			//update the gui table (add contact manually to the bottom of the contact table) 
			UserInterface.remoteUpdateTable(contact);						
		}else{
			//display error messages
			msg.showErrorMessage(contact.getErrorMessage(), "Data Errors");
		}
		
	}

	protected JTextField getFirstNameTxt() {
		return firstNameTxt;
	}

	protected JTextField getLastNameTxt() {
		return lastNameTxt;
	}

	protected JTextField getEmailTxt() {
		return emailTxt;
	}

	protected JTextField getMobileTxt() {
		return mobileTxt;
	}

	protected JSpinner getSortTypeSpin() {
		return sortTypeSpin;
	}

	protected JCheckBox getChckbxReceiveNewsletter() {
		return chckbxReceiveNewsletter;
	}

	@Override
	public void setDialog(JDialog dialog, String text) {
		
	}

	@Override
	public void getDialog() {
		
	}

	protected Customer getMainCustomer() {
		return mainCustomer;
	}

	/**
	 * This writes the shared static, so the change affects every later save.
	 */
	protected void setMainCustomer(Customer mainCustomer) {
		AddContactGUI.mainCustomer = mainCustomer;
	}

	protected CustomerContact getMainContact() {
		return mainContact;
	}

	protected void setMainContact(CustomerContact mainContact) {
		AddContactGUI.mainContact = mainContact;
	}
}
