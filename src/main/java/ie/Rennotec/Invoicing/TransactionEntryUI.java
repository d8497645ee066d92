/*
 * Builds a two-tab window where, for one chosen customer, the user enters either an invoice or a
 * balance-forward amount. Each entry is inserted into the INVOICES or BALANCES table through a
 * PyxisInvoicingConnection. The no-argument constructor builds and shows the frame at once, so
 * setSelectedCustomer must run before the queued header update does, or that update throws
 * NullPointerException. Each button copies the date chooser and spinners into an Invoice or
 * Balance, checks it, inserts it with a prepared statement, and reports the row count in a dialog.
 * The frame's bounds are saved to a properties file on closing and read back when it is built.
 */
package ie.Rennotec.Invoicing;

import com.toedter.calendar.JDateChooser;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

public class TransactionEntryUI implements PyxisInvoicingPaths {
 
   

 private JPanel contentPane;
 
private JTextField invoiceDescriptionTxt;


static TransactionEntryUI staticTransEntry;

	
/**
 * Passed as parent to each PyxisInvoicingConnection; it is also the window whose bounds are saved
 * and restored.
 */
JFrame frame;
 
   
   /**
    * Supplies the customer id for both inserts and the header text. If it is null, either button
    * or the header update throws NullPointerException.
    */
   private Customer selectedCustomer;
   
   private JLabel customerNameLbl;
   private JSpinner invoiceAmountSpin;
   private JDateChooser invoiceDateChooser;
   private JSpinner balanceAmountSpin;
   private JDateChooser balanceDateChooser;
   private JSpinner invoiceNumberSpin;
  
   
   public TransactionEntryUI(){
       
       makeUI();
   }
   
   /**
    * Builds no window and leaves every component field null, so only the static window-location
    * methods and the customer accessors work on such an object.
    */
   public TransactionEntryUI(String totalBogus){

   }
 
  
 private void makeUI(){
    
     frame = new JFrame();
     // Closing disposes only this frame and leaves the rest of the application running.
     frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
     frame.setBounds(100, 100, 622, 438);

     contentPane = new JPanel();
     contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
     frame.setContentPane(contentPane);
     // There is one growing column. Row 0, at least 25px high, holds the customer label, and row 2
     // grows. The scroll pane below spans rows 2 and 3.
     contentPane.setLayout(new MigLayout("", "[grow]", "[25px:n][][grow][]"));
     frame.addWindowListener (new WindowAdapter() 
	   {
	   public void windowClosing (WindowEvent ev) 
	     {

		    // Bounds are saved while the frame still exists. A failure is only printed, so the
		    // window still closes.
		    try {
				storeWindowLocations(frame);
			} catch (Exception e) {
				
				e.printStackTrace();
			}
	     
	   }
       });
     
     customerNameLbl = new JLabel("");
     customerNameLbl.setForeground(new Color(255, 127, 80));
     customerNameLbl.setFont(new Font("Lucida Grande", Font.PLAIN, 14));
     customerNameLbl.setHorizontalAlignment(SwingConstants.CENTER);

     
     contentPane.add(customerNameLbl, "cell 0 0,growx");
     
     JScrollPane scrollPane = new JScrollPane();
     contentPane.add(scrollPane, "cell 0 2 1 2,grow");
     
     JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP);
     scrollPane.setViewportView(tabbedPane);
     
     JPanel panel_1 = new JPanel();
     tabbedPane.addTab("Enter Invoice", null, panel_1, null);
     panel_1.setLayout(new MigLayout("", "[][][grow][][]", "[][][][][][][][grow][]"));
     
     JLabel lblEnterInvoice = new JLabel("Enter Invoice");
     lblEnterInvoice.setFont(new Font("Lucida Grande", Font.PLAIN, 16));
     lblEnterInvoice.setForeground(new Color(255, 127, 80));
     panel_1.add(lblEnterInvoice, "cell 1 0");
     
     JLabel lblInvoiceDate = new JLabel("Invoice Date");
     panel_1.add(lblInvoiceDate, "cell 1 2");
     
     JLabel lblDescription = new JLabel("Description");
     panel_1.add(lblDescription, "cell 2 2");
     
     JLabel lblTotalincVat = new JLabel("Total (Inc. VAT)");
     panel_1.add(lblTotalincVat, "cell 3 2");
     
     invoiceDateChooser = new JDateChooser();
     invoiceDateChooser.setPreferredSize(new Dimension(85, 28));
     panel_1.add(invoiceDateChooser, "cell 1 3,grow");
     
       
	     invoiceDescriptionTxt = new JTextField();
	     panel_1.add(invoiceDescriptionTxt, "cell 2 3,growx");
	     invoiceDescriptionTxt.setColumns(10);
     
     
     invoiceAmountSpin = new JSpinner();
     invoiceAmountSpin.setPreferredSize(new Dimension(115, 28));
     // The total starts at 0, cannot go below 0, has no upper bound and steps by 1. Its values are
     // Double, which is the type enterInvoice casts to.
     invoiceAmountSpin.setModel(new SpinnerNumberModel(new Double(0), new Double(0), null, new Double(1)));
     panel_1.add(invoiceAmountSpin, "cell 3 3");
     
     JLabel lblInvoiceNumber = new JLabel("Invoice Number");
     panel_1.add(lblInvoiceNumber, "cell 1 5");
     
     invoiceNumberSpin = new JSpinner();
     // This is an int model from 1 to 10,000,000, so its values are Integer, matching the cast in
     // enterInvoice.
     invoiceNumberSpin.setModel(new SpinnerNumberModel(1, 1, 10000000, 1));
     panel_1.add(invoiceNumberSpin, "cell 1 6");
     
     JButton btnEnterInvoice = new JButton("Enter Invoice");
     btnEnterInvoice.addActionListener(new ActionListener() {
     	public void actionPerformed(ActionEvent event) {
     		try {
				enterInvoice();
			} catch (SQLException e1) {
				// Any SQLException from the insert ends up here, shown as a warning with the
				// duplicate-number hint followed by the driver's text.
				showWarningMessage("Error while entering the invoice. Please ensure you are not entering a duplicate invoice number."+NEWLINE+"Full error message text below: "+NEWLINE+e1.getMessage(), "Data Error");
			}
     	}
     });
     panel_1.add(btnEnterInvoice, "cell 3 8");
     
     JPanel panel = new JPanel();
     tabbedPane.addTab("Enter Balance Forward", null, panel, null);
     panel.setLayout(new MigLayout("", "[grow][150px][][][grow]", "[][][][][][][][grow][]"));
     
     JLabel lblEnterBalance = new JLabel("Enter Balance");
     lblEnterBalance.setForeground(new Color(255, 127, 80));
     lblEnterBalance.setFont(new Font("Lucida Grande", Font.PLAIN, 16));
     panel.add(lblEnterBalance, "cell 1 0");
     
     JLabel lblDate = new JLabel("Date");
     panel.add(lblDate, "cell 1 2");
     
     JLabel lblAmount = new JLabel("Amount");
     panel.add(lblAmount, "cell 2 2");
     
     balanceDateChooser = new JDateChooser();
     panel.add(balanceDateChooser, "cell 1 3");
     
     // Only the balance chooser gets this format, for example "5 Mar, 2014"; the invoice chooser
     // keeps the default.
     balanceDateChooser.setDateFormatString("d MMM, yyyy");
     
     balanceAmountSpin = new JSpinner();
     panel.add(balanceAmountSpin, "cell 2 3");
     
     balanceAmountSpin.setPreferredSize(new Dimension(115, 28));
     // The int maximum widens to double, so the all-double constructor is chosen and values stay
     // Double, as enterBalanceForward's cast needs. Balances may go down to -10000.
     balanceAmountSpin.setModel(new SpinnerNumberModel(0.0, -10000.0, 10000000, 1.0));
     
     JButton btnEnterBalance = new JButton("Enter Balance");
     btnEnterBalance.addActionListener(new ActionListener() {
     	public void actionPerformed(ActionEvent event) {
     		
     		try {
				// A failed insert is shown as an error dialog with the driver's message.
				enterBalanceForward();
			} catch (SQLException e) {
				
				showErrorMessage("Error while entering the balance."+NEWLINE+"Full error message text below: "+NEWLINE+e.getMessage(), "Data Error");
			}
     	}
     });
     panel.add(btnEnterBalance, "cell 3 3");
     
     JLabel lblCopyright = new JLabel("© 2013 Acme Software");
     lblCopyright.setFont(new Font("Lucida Grande", Font.PLAIN, 7));
     panel.add(lblCopyright, "cell 0 8 2 1");
     
     // The frame is shown at its default bounds, 100,100 and 622 by 438, before the saved bounds
     // are applied. The header update is queued on the event thread, which gives a caller on that
     // thread time to set the customer first.
     frame.setVisible(true);
 	    SwingUtilities.invokeLater(new Runnable(){
 			public void run(){
 				insertCustNameInNameLbl();
 			}
 	    });
     // Any exception while restoring is printed, and the frame keeps the bounds it already has.
     try {
		restoreWindowLocations(frame);
	} catch (Exception e) {
		
		e.printStackTrace();
	}
 }
 	public void setSelectedCustomer(Customer selectedCustomer) {

 		this.selectedCustomer = selectedCustomer;
 
 	}




 	public Customer getSelectedCustomer() {
 
 		return selectedCustomer;
 
 	}
	protected JLabel getCustomerNameLbl(){
		return customerNameLbl;
	}	
	private void insertCustNameInNameLbl(){ 

    	// The text has the form id, " : ", first name, last name and company, separated by single
    	// spaces. A null part prints as "null".
    	String  custDetails = selectedCustomer.getCustomerId()+ " : "+selectedCustomer.getFirstName() +" " + selectedCustomer.getLastName() +" " + selectedCustomer.getCompanyOrg();
		customerNameLbl.setText( custDetails);
		

    }
	/**
	 * Nothing is written unless isBalanceOk accepts the Balance; otherwise that object's own error
	 * message is shown.
	 */
	private void enterBalanceForward() throws SQLException{
		

		Balance bal = new Balance();
		
		bal.setDate(balanceDateChooser.getDate());
		bal.setCustomerId( getSelectedCustomer().getCustomerId());
		bal.setAmount((Double)balanceAmountSpin.getValue());
		boolean balanceDataOk = bal.isBalanceOk();
		
		if(balanceDataOk){
			
			addBalanceEntryToDatabase(bal);
			
		
		}else{
			
			showErrorMessage( bal.getBalanceErrorMessage(), "Data Error" );
		}
	}
	/**
	 * Opens a new connection on each call. The index i runs from 1 to 3 in the column order
	 * CustomerNo, Amount, Date.
	 */
	public void addBalanceEntryToDatabase( Balance bal ) throws SQLException{

		  String tableName = "BALANCES";
		  
		  PyxisInvoicingConnection pCon = new PyxisInvoicingConnection(frame);
		  java.sql.Connection conn = pCon.openDatabaseConnection();
		  
		  String query = "INSERT into " + tableName + " (CustomerNo, Amount, Date) VALUES (?, ?, ?) ";


		  PreparedStatement stmt = conn.prepareStatement(query);
	  			  
		  // Wraps the stored date's millisecond value as a java.sql.Date for the Date column.
		  java.sql.Date sqlDate = new java.sql.Date(bal.getDate().getTime());
		  
		  int i = 1;
		 
		  stmt.setInt(i, bal.getCustomerId());
		  i++;
		  stmt.setDouble(i, bal.getAmount());
		  i++;
		  
		  stmt.setDate(i, sqlDate);
		  i++;
		
		  
	      int check = 0;
	      try {
	    	  check = stmt.executeUpdate();
	      } finally {
	    	  // The connection is closed after executeUpdate, whether or not that call throws; the
	    	  // exception still reaches the button handler.
	    	  pCon.closeConnection();
	      }
	      
	      
	      // Success is reported only when exactly one row was inserted.
	      if(check==1){
	    	  showMessage("The "+ tableName+ " table has been updated successfuly.", "Success");
	    							   
	      }else{
	    	  showWarningMessage("The "+tableName+ " was not updated.", "Error"); 
	      }
	}
	/**
	 * Unlike the balance path, this reads the invoiceDataOk field as the four setters left it,
	 * instead of calling a check method.
	 */
	private void enterInvoice() throws SQLException{
		
		Invoice inv = new Invoice();
		
		inv.setDate(invoiceDateChooser.getDate());
		inv.setCustomerId( getSelectedCustomer().getCustomerId());
		inv.setInvoiceTotal((Double)invoiceAmountSpin.getValue());
		inv.setInvoiceId((Integer) invoiceNumberSpin.getValue());
		
		boolean invoiceDataOk = inv.invoiceDataOk;
		
		if(invoiceDataOk){
			
			
			  String tableName = "INVOICES";
			  
			  PyxisInvoicingConnection pCon = new PyxisInvoicingConnection(frame);
			  java.sql.Connection conn = pCon.openDatabaseConnection();
			  
			  // There are six parameters, filled in this order by i from 1 to 6.
			  String query = "INSERT into " + tableName + " (CustId, InvoiceId, InvoiceTotal, Date, Issued, BalanceOnly) VALUES (?, ?, ?, ?, ?, ?) ";


			  PreparedStatement stmt = conn.prepareStatement(query);
		  			  
			  java.sql.Date sqlDate = new java.sql.Date(inv.getDate().getTime());
			  
			  int i = 1;
			 
			  stmt.setInt(i, inv.getCustomerId());
			  i++;
			  stmt.setInt(i, inv.getInvoiceId());
			  i++;
			  stmt.setDouble(i, inv.getInvoiceTotal());
			  i++;
			  
			  stmt.setDate(i, sqlDate);
			  i++;
			  // Both Issued and BalanceOnly are written as true for every invoice entered here.
			  stmt.setBoolean(i, true);
			  i++;
			  stmt.setBoolean(i, true);
			  i++;
			  
		      int check = 0;
		      try {
		    	  check = stmt.executeUpdate();
		      } finally {
		    	  pCon.closeConnection();
		      }
		      
		      
		      if(check==1){
		    	  showMessage("The "+ tableName+ " table has been updated successfuly.", "Success");
		    							   
		      }else{
		    	  showWarningMessage("The "+tableName+ " was not updated.", "Error"); 
		      }
		      
			  
		
		
		}else{
		
			showErrorMessage( inv.getInvoiceErrorMessage(), "Data Error");
		}
		
		
	}


	/**
	 * Adds a UNIQUE constraint on InvoiceId through a plain Statement. Once it exists, inserting a
	 * repeated invoice number raises SQLException, which the invoice button reports.
	 */
	private void makeInvoiceIdUnique() throws SQLException{
		
		String tableName = "INVOICES";
		PyxisInvoicingConnection pCon = new PyxisInvoicingConnection(frame);
		java.sql.Connection conn = pCon.openDatabaseConnection();
		String query = "ALTER TABLE " + tableName + " ADD UNIQUE (InvoiceId) ";
		  Statement stm = conn.createStatement();
		stm.execute(query);
	}
    public void showMessage(String message, String title){
    	
    	// These are the same modal, screen-centred dialog helpers as in
    	// TableColumnCheckBoxRenderer.
    	JOptionPane.showMessageDialog(null, message, title, JOptionPane.INFORMATION_MESSAGE);
    }
    public void showMessage(String message){
    	String title = "";
    	JOptionPane.showMessageDialog(null, message, title, JOptionPane.INFORMATION_MESSAGE);
    }
    public void showWarningMessage(String message, String title){
    	JOptionPane.showMessageDialog(null, message, title, JOptionPane.WARNING_MESSAGE);
    }
    public void showErrorMessage(String message, String title){
    	JOptionPane.showMessageDialog(null, message, title, JOptionPane.ERROR_MESSAGE);
    }
    
    // Debug output hook; prints nothing.
    protected void p(String message){
    }	
	protected JSpinner getInvoiceAmountSpin() {

		return invoiceAmountSpin;
 
	}

	protected JTextField getInvoiceDescriptionTxt() {
		
		return invoiceDescriptionTxt;
	}
	protected JDateChooser getInvoiceDateChooser() {

		return invoiceDateChooser;
 
	}
	protected JSpinner getBalanceAmountSpin() {

		return balanceAmountSpin;
 
	}
	protected JDateChooser getBalanceDateChooser() {

		return balanceDateChooser;
 
	}
	protected JSpinner getInvoiceNumberSpin() {

		return invoiceNumberSpin;
 
	}
	
	
	/**
	 * Built once when the class loads. The PyxisInvoicingDirectory folder must already exist,
	 * since FileWriter creates no directories.
	 */
	public static final String fileName = HOME_PATH+FILE_SEPARATOR+"PyxisInvoicingDirectory"+FILE_SEPARATOR+"TrnsEntryWindowLocation.prop";

	/**
	 * The four integer keys hold pixel values: a frame at 100,100 sized 622 by 438 stores x=100,
	 * y=100, w=622, h=438. Each save overwrites the whole file.
	 */
	public static void storeWindowLocations(Frame frame) throws Exception {
		

	    File file = new File(fileName);  

	    Properties props = new Properties(); 

	    frame.setExtendedState(JFrame.NORMAL); 

	    Rectangle r = frame.getBounds(); 

	    int x = (int) r.getX(); 
	    int y = (int) r.getY(); 
	    int w = (int) r.getWidth(); 
	    int h = (int) r.getHeight(); 

	    props.setProperty("x", x+""); 
	    props.setProperty("y", y+""); 
	    props.setProperty("w", w+""); 
	    props.setProperty("h", h+""); 

	    BufferedWriter br = new BufferedWriter(new FileWriter(file)); 
	    props.store(br, "Properties of the user frame"); 
	    br.close();
	} 

	/**
	 * With no saved file, the platform is asked to place the frame. Otherwise all four keys must
	 * be present and numeric; a missing key makes Integer.parseInt throw NumberFormatException.
	 */
	public static void restoreWindowLocations(Frame frame) throws IOException{ 
	    File file = new File(fileName);  
	    if(file.exists() == false){
	        frame.setLocationByPlatform(true);
	        return;
	    } 
	    Properties props = new Properties();  
	    BufferedReader br = new BufferedReader(new FileReader(file));
	    props.load(br);


	    int x = Integer.parseInt(props.getProperty("x")); 
	    int y = Integer.parseInt(props.getProperty("y")); 
	    int w = Integer.parseInt(props.getProperty("w")); 
	    int h = Integer.parseInt(props.getProperty("h")); 
	    Rectangle r = new Rectangle(x, y, w, h); 
	    frame.setBounds(r); 
	}

	/**
	 * PyxisInvoicingPaths requires this method and getDialog, and both have empty bodies here.
	 */
	@Override
	public void setDialog(JDialog dialog, String text) {
		
	}

	@Override
	public void getDialog() {
		
	}
}
