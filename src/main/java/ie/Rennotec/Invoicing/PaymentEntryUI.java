/*
 * Builds a Swing window for recording payments against one selected customer, and saves each
 * payment to the database. setCustomer must run before Save; without it, Save only shows a
 * warning. On Save, a Payment is built from the date, description and amount inputs and checked by
 * isPaymentOk. A valid payment is inserted into PAYMENTS, and its generated id is appended to two
 * vectors that updatePaymentTable pushes into the table. The window's bounds are written to a
 * properties file when it closes and read back when a new instance is built.
 */
package ie.Rennotec.Invoicing;

import com.toedter.calendar.JDateChooser;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import net.miginfocom.swing.MigLayout;

public class PaymentEntryUI implements PyxisInvoicingPaths{

	private JPanel contentPane;
	private JTextField paymentDescriptionTxt;
	private JTable paymentsTable;
	static PaymentEntryUI staticPaymentsEntryUI;
	private CustomerContact customer;
	private JLabel customerDetailsLbl;
	private JSpinner paymentAmountSpin;
	private JDateChooser paymentDateChooser;
	
	/**
	 * Because this frame is static, every PaymentEntryUI instance lays out its own content pane
	 * inside this one shared frame.
	 */
	static JFrame frame = new JFrame(); //used by the static storing/retrieving of locations methods
	
	/**
	 * These vectors hold the table data for this instance's lifetime. addPaymentDetailsToTable
	 * rewrites the column names and appends a row, then updatePaymentTable hands both vectors to
	 * the table's model.
	 */
	Vector<String>paymentColumnNames = new Vector<String>();
	Vector<Vector<Object>> paymentRowData = new Vector<Vector<Object>>();
	DefaultTableModel paymentTableModel = new DefaultTableModel(paymentRowData,paymentColumnNames);
	/**
	 * Scratch reference reused by updatePaymentTable while it sets the Amount and Date renderers.
	 */
	TableColumn tableColumn;
	/**
	 * Create the frame.
	 */
	
	public PaymentEntryUI() {
		
		// A missing location file is not an error: restoreWindowLocations then lets the platform
		// pick the position.
		try {
			PaymentEntryUI.restoreWindowLocations(PaymentEntryUI.frame);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		// This fixed size replaces whatever bounds the restore above applied, which is why the
		// restore runs again at the end of the constructor.
		frame.setBounds(100, 100, 688, 439);
		
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		frame.setContentPane(contentPane);
		// MigLayout cell constraints below read "cell column row [spanX spanY]". For example, the
		// table's "cell 1 3 6 3" starts at column 1, row 3 and spans 6 columns and 3 rows.
		contentPane.setLayout(new MigLayout("", "[::12px][][10px:n][grow][][][][::12px]", "[][][40px:n][grow][][][15px:15px:15][][30px:30px:30px][10px:10px:10px]"));
		
		// The bounds are saved in windowClosing, before DISPOSE_ON_CLOSE disposes the frame.
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent event) {
				try {
					storeWindowLocations(frame);
				}catch(Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		JLabel lblPaymentsEntry = new JLabel("Payments Entry");
		lblPaymentsEntry.setForeground(new Color(255, 69, 0));
		lblPaymentsEntry.setFont(new Font("Lucida Grande", Font.PLAIN, 16));
		contentPane.add(lblPaymentsEntry, "cell 1 0 3 1");
		
		JLabel lblCustomer = new JLabel("Selected Customer:");
		lblCustomer.setFont(new Font("Lucida Grande", Font.PLAIN, 11));
		contentPane.add(lblCustomer, "cell 1 2,alignx right");
		
		customerDetailsLbl = new JLabel("");
		customerDetailsLbl.setFont(new Font("Lucida Grande", Font.PLAIN, 14));
		customerDetailsLbl.setPreferredSize(new Dimension(450, 35));
		customerDetailsLbl.setMinimumSize(new Dimension(200, 35));
		customerDetailsLbl.setMaximumSize(new Dimension(1000, 35));
		contentPane.add(customerDetailsLbl, "cell 3 2 4 1,growx");
		
		JScrollPane scrollPane = new JScrollPane();
		contentPane.add(scrollPane, "cell 1 3 6 3,grow");
		
		paymentsTable = new JTable();
		scrollPane.setViewportView(paymentsTable);
		
		JLabel lblDate = new JLabel("Date");
		contentPane.add(lblDate, "cell 1 7");
		
		JLabel lblDescription = new JLabel("Description");
		contentPane.add(lblDescription, "cell 3 7");
		
		JLabel lblAmount = new JLabel("Amount");
		contentPane.add(lblAmount, "cell 4 7");
		
		paymentDateChooser = new JDateChooser();
		paymentDateChooser.setDateFormatString("d MMM, yyyy");
		paymentDateChooser.setMinimumSize(new Dimension(135, 28));
		contentPane.add(paymentDateChooser, "cell 1 8,grow");
		
		paymentDescriptionTxt = new JTextField();
		contentPane.add(paymentDescriptionTxt, "cell 3 8,growx");
		paymentDescriptionTxt.setColumns(10);
		
		paymentAmountSpin = new JSpinner();
		// Double arguments make the spinner hold Double values from 0 to 1,000,000 in steps of 1,
		// which is what the (Double) cast in enterPaymentIntoDatabase relies on.
		paymentAmountSpin.setModel(new SpinnerNumberModel(0.0, 0.0, 1E06, 1.0));
		contentPane.add(paymentAmountSpin, "cell 4 8");
		
		JButton btnSave = new JButton("Save");
		// Only SQLException reaches this handler. Missing customer, invalid data and a zero row
		// count are reported inside enterPaymentIntoDatabase.
		btnSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				try {
					enterPaymentIntoDatabase();
				} catch (SQLException e) {
					showErrorMessage("Error while entering the payment: "+e.getMessage(), "Payment Entry Failed");
				}
			}
		});
		contentPane.add(btnSave, "cell 6 8");
		// The date chooser starts at the current date.
		setPaymentDate();
		
		// This second restore reapplies the saved bounds over the fixed setBounds above, so the
		// saved location wins when the file exists.
		try {
			PaymentEntryUI.restoreWindowLocations(PaymentEntryUI.frame);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	protected JLabel getCustomerDetailsLbl() {
		return customerDetailsLbl;
	}


	/**
	 * Each of these dialogs has a null parent, so it is not tied to this frame.
	 */
	public void showMessage(String message,String title){
		  JOptionPane.showMessageDialog(null,message,title,JOptionPane.INFORMATION_MESSAGE);
		}

	public void showMessage(String message){
		String title = "";
		  JOptionPane.showMessageDialog(null,message,title,JOptionPane.INFORMATION_MESSAGE);
		}
	
	public void showWarningMessage(String message,String title){
		  JOptionPane.showMessageDialog(null,message,title,JOptionPane.WARNING_MESSAGE);
		}

	public void showErrorMessage(String message,String title){
		  JOptionPane.showMessageDialog(null,message,title,JOptionPane.ERROR_MESSAGE);
		}

	/**
	 * Does nothing. Calls to it still build their argument strings.
	 */
	protected void p(String text) {
	}
	
	/**
	 * newCustomer and its last name must be non-null, since both are dereferenced before any
	 * check. The customer is kept for the payments saved from this window.
	 */
	protected void setCustomer(CustomerContact newCustomer) {
		customer = newCustomer;
		String company = "";
		String adr1 = "";
		String town = "";
		// Each optional part gets a trailing comma and a space. A null part becomes an empty
		// string, so it leaves no gap.
		if(newCustomer.getCompanyOrg()!=null) {company = addCommaIfNotThere(newCustomer.getCompanyOrg())+" ";}
		if(newCustomer.getAddress1()!=null){adr1 = addCommaIfNotThere(newCustomer.getAddress1())+" ";}
		if(newCustomer.getTownCity()!=null){town = addCommaIfNotThere(newCustomer.getTownCity())+" ";}
		if(newCustomer instanceof Object) {
			String customerDetails = newCustomer.getFirstName()+" "+addCommaIfNotThere(newCustomer.getLastName())+" "+company+adr1+town+newCustomer.getEmailAddress();
			// A null first name or email is concatenated as the text "null", so every occurrence
			// of that text is removed here, along with any "---".
			customerDetails = customerDetails.replace("null", "");
			customerDetails = customerDetails.replace("---","");
			//check if its too long for the label and cut it
			BufferedImage bi = new BufferedImage(50, 50, BufferedImage.TYPE_INT_RGB); // create a temp image
			Graphics g = bi.getGraphics(); // get its graphics
			int availableSpaceWidth = customerDetailsLbl.getPreferredSize().width; // the available space is the width of the label
			Font font = customerDetailsLbl.getFont(); // get the font
			FontMetrics metrics = g.getFontMetrics(font); // and the metrics
			int lineWidth = metrics.stringWidth(customerDetails); // the width of the string
			String customerDetails2 = customerDetails;
			
			int i =1;
			p("available space "+availableSpaceWidth);
			p("Line width "+lineWidth);
			if(lineWidth>availableSpaceWidth) {
				// Each pass takes one more character off the end of the full string and measures
				// again. The loop ends once the text fits, at the latest when it is empty and its
				// width is 0.
				while(lineWidth>availableSpaceWidth) { //cut it
					customerDetails2 = customerDetails.substring(0, (customerDetails.length()-i));
					i++;
					lineWidth = metrics.stringWidth(customerDetails2);
					p("Line width 2 "+lineWidth);
				}
			}
			
			customerDetailsLbl.setText(customerDetails2);
		}
		else{p("Customer not set");}
	}
	
	/**
	 * The trim is used only for the test. "Cork, " is returned unchanged, spaces included, while
	 * "Cork" becomes "Cork,". A null argument throws on trim.
	 */
	private String addCommaIfNotThere(String originalString) {
		String newString = "";
		if(!(originalString.trim().endsWith(","))) {
			newString = originalString +",";
		}
		else {newString = originalString;}
		return newString;
	}
	
	
	protected JSpinner getPaymentAmountSpin() {
		return paymentAmountSpin;
	}

	protected JTextField getPaymentDescriptionTxt() {
		return paymentDescriptionTxt;
	}
	
	protected JDateChooser getPaymentDateChooser() {
		return paymentDateChooser;
	}

	protected void setPaymentDate() {
		// use the system date
		Calendar cal = Calendar.getInstance();  
		// The date includes the current time of day.
		Date now = cal.getTime();
		paymentDateChooser.setDate(now);
	}

	protected void enterPaymentIntoDatabase() throws SQLException {
		
		int paymentIdFromDatabase = 0;
		
		// With no customer set, nothing is validated or written.
		if(customer==null) {
			showWarningMessage("Please select a customer first. Then apply the payment!","No Customer Selected");
		}else { //go
			
			Payment payment = new Payment();	
			payment.setPaymentDescription(paymentDescriptionTxt.getText());
			payment.setPaymentDate(paymentDateChooser.getDate());
			payment.setPaymentCustomerId(customer.getCustomerId());
			// The cast holds because the spinner model produces Double values.
			payment.setPaymentAmount((Double) paymentAmountSpin.getValue());
			
			//do checks			
			if(payment.isPaymentOk()) {
				
				String tableName = "PAYMENTS";
				// The four placeholders are bound below in the same order as the column list:
				// customer, description, amount, date.
				String insertPayment = "INSERT INTO "+tableName+"(CustomerNo, Description, Amount, Date) Values (?,?,?,?) ";
				
				//make a connection instance and open a connection to the database
				JFrame frame = null;
				PyxisInvoicingConnection pCon = new PyxisInvoicingConnection(frame);
				Connection conn = pCon.openDatabaseConnection();
				// RETURN_GENERATED_KEYS makes getGeneratedKeys return the id the database assigns
				// to the new row.
				PreparedStatement stmt= conn.prepareStatement(insertPayment, Statement.RETURN_GENERATED_KEYS);
				
				int i = 1;
				stmt.setInt(i, payment.getPaymentCustomerId()); //CustomerNo
				i++;
				stmt.setString(i, payment.getPaymentDescription()); //Description
				i++;
				stmt.setDouble(i, payment.getPaymentAmount()); //Amount
				i++;
				// The payment date is passed in milliseconds, so any time of day reaches the
				// driver, which converts it for the Date column.
				java.sql.Date sqlDate = new java.sql.Date(payment.getPaymentDate().getTime());
				stmt.setDate(i, sqlDate); //Date
				i++;
				
				int x = 0;
				// On insert failure the connection is closed before the exception is rethrown to
				// the Save handler, which shows its message.
				try {
					x = stmt.executeUpdate();
				} catch (SQLException e) {
					pCon.closeConnection();
					throw e;
				}
				
				ResultSet res = stmt.getGeneratedKeys();
				
				// The last key read is kept. If no key comes back, the id stays 0 and that 0 is
				// shown in the table.
				while(res.next()){
					p("Generated ID is "+res.getInt(1));
					paymentIdFromDatabase = res.getInt(1);
				}
				
				// executeUpdate returns the affected row count, so 1 means the insert succeeded.
				// Only then is a row added to the table.
				if (x==1)
				{
					p("Transaction was entered");
					showMessage("The Payment has been entered.");
					addPaymentDetailsToTable(payment,paymentIdFromDatabase);
				}
				else 
				{
					p("The Transaction was not entered");
					showWarningMessage("Payment entry failed.", "Payment Entry Failed");
				}
		
		pCon.closeConnection(); 
			}
			else { //there was a problem
				showWarningMessage(payment.getPaymentErrorMessage(), "Payment Data Error");
			}
		}	
	}
	
	/**
	 * Column names are cleared and re-added on each call, so the vector always holds exactly these
	 * five names. The row is built in the same order, and rows accumulate across saves.
	 */
	private void addPaymentDetailsToTable(Payment pObj, int paymentId) {
		
		// show the data in a table
		paymentColumnNames.clear();
		int columnCount = 5;
		paymentColumnNames.add("ID"); // Id
		paymentColumnNames.add("Date"); //Date
		paymentColumnNames.add("Cust. Id"); // Customer Id
		paymentColumnNames.add("Details"); // Details: Text
		paymentColumnNames.add("Amount"); // Sum Total
		Vector<Object> row = new Vector<Object>( columnCount );

		row.addElement(paymentId);
		row.addElement(pObj.getPaymentDate());
		row.addElement(pObj.getPaymentCustomerId());
		row.addElement(pObj.getPaymentDescription());
		// The amount is stored as the string StaticBigDecimal returns, not as a number.
		row.addElement(StaticBigDecimal.getBigDecimalString(pObj.getPaymentAmount()));
		
		paymentRowData.add( row);

		updatePaymentTable();

	}

	/**
	 * Safe to call more than once. Each call replaces the model's data with the current vectors
	 * and then reapplies widths and renderers.
	 */
	public void updatePaymentTable()
	{

		// setDataVector rebuilds the table's columns, which drops earlier widths and renderers, so
		// they are set again below.
		TableModel model = paymentsTable.getModel();
		paymentsTable.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
		((DefaultTableModel)model).setDataVector( paymentRowData, paymentColumnNames );
		
		// The fixed indices 0, 1 and 3 assume the five-column order built in
		// addPaymentDetailsToTable. Amount and Date are found by name instead.
		if(paymentsTable.getRowCount()>0){
			// set the column width
			paymentsTable.getColumnModel().getColumn(0).setPreferredWidth(60); // Id
			paymentsTable.getColumnModel().getColumn(1).setPreferredWidth(90); // Date
			paymentsTable.getColumnModel().getColumn(3).setPreferredWidth(160); // Details
			int amountColumn = getColNames(paymentsTable, "Amount");
			tableColumn = paymentsTable.getColumnModel().getColumn(amountColumn); // Sum Total
			tableColumn.setCellRenderer(new InvoiceTableCellRenderer()); 
			int dateColumn = getColNames(paymentsTable, "Date");
			tableColumn = paymentsTable.getColumnModel().getColumn(dateColumn); // Date
			tableColumn.setCellRenderer(new InvoiceTableCellRenderer());
			

		}
		
	}

	/*
	 * Returns the index of the column with the given name (0 if it is not found),
	 * so a column can be located even if the column order changes.
	 * 
	 * E.g.:
	 * paymentsTable.getColumnModel().getColumn(4).setPreferredWidth(100);
	 * can be replaced by
	 * 
	 * int colNumber = getColNames(paymentsTable, "Date");
	 */
	
	public int getColNames(JTable table, String columnName){
		try{
			
			int myColInt = 0;
			int columnCount = table.getColumnCount();
			String[] cNames = new String[columnCount];

			for (int c=0;c<columnCount;c++) {
				cNames[c] = table.getColumnName(c);
			}
			
			// The first column whose name matches wins.
			for(int i=0;i<columnCount;i++){
				if(columnName.equals(cNames[i])){
					myColInt = i;
					return myColInt;
				}
			}
			
			return myColInt;
		}catch(Exception e){
			e.printStackTrace();
			return 0;
		}
	}
	
	/**
	 * HOME_PATH and FILE_SEPARATOR come from PyxisInvoicingPaths.
	 */
	public static final String fileName = HOME_PATH + FILE_SEPARATOR+"PyxisInvoicingDirectory"+FILE_SEPARATOR+"PymtEntryWindowLocation.prop";
	
	/**
	 * Writes the frame's bounds as the integer properties x, y, w and h, for
	 * restoreWindowLocations to read back. A write failure is thrown to the caller.
	 */
	public static void storeWindowLocations (Frame window) throws Exception {
		File file = new File (fileName);
		Properties p = new Properties();
		// Setting the frame back to NORMAL first means the recorded bounds are the un-maximized
		// ones.
		window.setExtendedState(JFrame.NORMAL);
		Rectangle r = window.getBounds ();
		int x = (int) r.getX ();
		int y = (int) r.getY ();
		int w = (int) r.getWidth ();
		int h = (int) r.getHeight ();
		p.setProperty ("x", ""+x);
		p.setProperty ("y", ""+y);
		p.setProperty ("w", ""+w);
		p.setProperty ("h", ""+h);
		BufferedWriter br = new BufferedWriter (new FileWriter (file));
		p.store(br, "Properties of the user frame");
		}

	/**
	 * Reads x, y, w and h from the file and applies them as the frame's bounds. Without the file,
	 * the frame is placed by the platform instead.
	 */
	public static void restoreWindowLocations (Frame window) throws IOException {
		File file = new File (fileName);
		if (! file.exists ()) {
			window.setLocationByPlatform (true);
			return;
			}
		Properties p = new Properties ();
		BufferedReader br = new BufferedReader (new FileReader (file));
		p.load (br);
		// A missing or non-numeric key makes Integer.parseInt throw NumberFormatException.
		int x = Integer.parseInt (p.getProperty ("x"));
		int y = Integer.parseInt (p.getProperty ("y"));
		int w = Integer.parseInt (p.getProperty ("w"));
		int h = Integer.parseInt (p.getProperty ("h"));
		Rectangle r = new Rectangle (x, y, w, h);
		window.setBounds (r);
		}
	
	protected JTable getPaymentsTable() {
		return this.paymentsTable;
	}


	/**
	 * Required by PyxisInvoicingPaths and does nothing here. The same holds for getDialog.
	 */
	@Override
	public void setDialog(JDialog d, String text) {
		
	}


	@Override
	public void getDialog() {
		
	}
}
