/*
 * Shows a Swing window that lists customers from the customers database table, and opens invoice,
 * credit note, payment, transaction and job windows for the selected row. The constructor builds
 * the frame, marks the view as loaded and then queues loadAllCustomersIntoArrayList, which fills
 * an in-memory Customer list. Search and Show All redraw the table from that list, while Refresh
 * Customers and searchUsersTable read the database directly. Every redraw clears and refills the
 * two shared Vectors that back the table model, then passes them to updateCustomersTable. Many
 * fields are static, so the frame, the selected customer and the child windows are shared by all
 * instances, and the last view constructed owns frame.
 */
package ie.Rennotec.Invoicing;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import net.miginfocom.swing.MigLayout;

public class CustomerView implements Serializable, PyxisInvoicingPaths, TableModelListener {
	private static final long serialVersionUID = 1L;
	private JPanel contentPane;
	private JTextField customerSearchTxt;
	private JTable customersTable;
	/**
	 * Header names and row data live in these Vectors, which are the same objects handed to the
	 * model below. Clearing and refilling them changes what the model holds, and
	 * updateCustomersTable then makes the table show it.
	 */
	Vector<String> customerTableColumnNames = new Vector<String>();
	Vector<Vector<Object>> customerTableRowData = new Vector<Vector<Object>>();
	DefaultTableModel customerTableModel = new DefaultTableModel(customerTableRowData, customerTableColumnNames);
	/**
	 * Cache of all customers, filled at start-up by loadAllCustomersIntoArrayList. Search and Show
	 * All read it without touching the database.
	 */
	ArrayList<Customer> custArrayList = new ArrayList<Customer>();
	/**
	 * Customer most recently fetched from the database by a popup action; static, so it is shared
	 * by all instances.
	 */
	static CustomerContact customer;
	JPopupMenu jpu;
	/**
	 * Gates the Search button, Refresh Customers and every popup action. It is set true at the end
	 * of the constructor, just before the customer list load is queued.
	 */
	static boolean fullyLoaded = false;
	static Thread updateProThread;
	Thread actionThread;
	static CustomerJobsUI custJobsView; 
	static PyxisInvoicing pInvoicing;
	static PaymentEntryUI pymtEntryUI;
	static CustomerView custViewStatic;
	/**
	 * Static, so each new CustomerView replaces the frame that the window-location and connection
	 * calls use.
	 */
	static JFrame frame;
	static TransactionEntryUI transactionEntry;

	public CustomerView() {
		frame = new JFrame();
		// Closing the window saves its bounds first; a failure is printed and does not stop the
		// close.
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent arg0) {
				try {
					storeWindowLocations(frame);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		jpu = new JPopupMenu();
		JMenuItem pmiCreateInvoice = new JMenuItem("CREATE INVOICE");
		JMenuItem pmiCreatePayment	= new JMenuItem("CREATE PAYMENT");
		JMenuItem pmiCreditNote = new JMenuItem("CREATE CREDIT NOTE");
		JMenuItem pmiEnterTransaction	= new JMenuItem("ENTER TRANSACTION");
		JMenuItem pmiSelectNonInvoicedWork	= new JMenuItem("VIEW FINISHED JOBS");
		// Initial bounds; restoreWindowLocations replaces them whenever a saved location file
		// exists.
		frame.setBounds(100, 100, 661, 590);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		frame.setContentPane(contentPane);
		contentPane.setLayout(new MigLayout("", "[][grow][][][::80px]", "[][][][grow][][][][][][][]"));

		// Range is 0 to 1000 and the bar starts hidden; nothing in this class shows or advances
		// it.
		progressBar = new JProgressBar();
		progressBar.setMaximum(1000);
		contentPane.add(progressBar, "cell 0 0 5 1,growx");
		progressBar.setVisible(false);

		JLabel lblCustomers = new JLabel("Customers");
		lblCustomers.setForeground(new Color(165, 42, 42));
		lblCustomers.setFont(new Font("Lucida Grande", Font.PLAIN, 16));
		contentPane.add(lblCustomers, "cell 0 1");

		customerSearchTxt = new JTextField();
		contentPane.add(customerSearchTxt, "cell 0 2 2 1,growx");
		customerSearchTxt.setColumns(10);

		JButton btnSearch = new JButton("Search");
		// Search does nothing until the constructor has finished.
		btnSearch.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				if (fullyLoaded) {
					doCustomerSearch();
				}
			}
		});
		contentPane.add(btnSearch, "cell 2 2");

		JButton btnShowAll = new JButton("Show All");
		// Show All redraws from the cached list and is not gated by fullyLoaded, so before the
		// queued load finishes it shows only the headers.
		btnShowAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				showAllFromCustomerArrayList( custArrayList );
			}
		});
		btnShowAll.setFont(new Font("Lucida Grande", Font.PLAIN, 10));
		contentPane.add(btnShowAll, "cell 3 2 2 1");

		JScrollPane scrollPane = new JScrollPane();
		contentPane.add(scrollPane, "cell 0 3 5 7,grow");

		// Cells are read-only, so double-clicking a row never opens an editor.
		customersTable = new JTable(customerTableModel){
			private static final long serialVersionUID = 1L;
			@Override
			public boolean isCellEditable(int rowIndex, int colIndex) {
				return false;
			}};
			scrollPane.setViewportView(customersTable);

			// Hidden, so un-invoiced jobs are reached through the VIEW FINISHED JOBS popup item
			// instead.
			JButton btnSelectUnInvoicedJobs = new JButton("Select Customer Un-Invoiced Jobs");
			btnSelectUnInvoicedJobs.setVisible(false);
			btnSelectUnInvoicedJobs.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					if (fullyLoaded) {
						loadCustomerUnInvoicedJobs();
					}
				}
			});
			JButton btnShowAllCustomers = new JButton("Refresh Customers");
			btnShowAllCustomers.setFont(new Font("Lucida Grande", Font.PLAIN, 10));
			// Refresh rebuilds the table from the database but leaves the cached list used by
			// search and Show All unchanged.
			btnShowAllCustomers.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (fullyLoaded) {
						loadAllCustomers();
					}
				}
			});

			contentPane.add(btnShowAllCustomers, "cell 0 10");
			contentPane.add(btnSelectUnInvoicedJobs, "cell 1 10 4 1,alignx right");
			// Registers this view as a model listener; tableChanged is empty, so model events have
			// no effect.
			customersTable.getModel().addTableModelListener(this);

			// One listener serves all five popup items. An item's text is its action command, and
			// a keyword in it picks the branch: CREATE CREDIT NOTE matches only CREDIT, and ENTER
			// TRANSACTION matches only ENTER.
			ActionListener popupActionListener = new ActionListener() {
				public void actionPerformed( ActionEvent arg0 ) {
						p( "Application PopUp Menu item selected." + arg0.getActionCommand() );
					// With no row selected, the menu does nothing.
					if (customersTable.getSelectedRowCount() == 0)
						return;
					int rowIndex = customersTable.getSelectedRow(); 
					p( "selected row index " + rowIndex);
					final String colName = "Cust. Id";
					// The id column is found by its header text, so the lookup still works if the
					// user reorders columns. The cast expects that cell to hold an Integer.
					int check = getColNames(customersTable, colName );
					final int id = (Integer)customersTable.getValueAt(rowIndex, check);
					if (customersTable.getSelectedRow() < 0) {
						showMessage("Row selection failed");
						return;				
					}
					// Before branching, every action fetches the customer again from the database
					// and stores it in the shared static field.
					customer = selectSingleCustomer(id);
					if (arg0.getActionCommand().contains("PAYMENT") ) {
						if (fullyLoaded) {
							// instanceof Object is false only for null, so an existing payment
							// window is reused and given the new customer; otherwise a new one is
							// created.
							if (pymtEntryUI instanceof Object ) {
								pymtEntryUI.setCustomer( customer );
								PaymentEntryUI.frame.setVisible(true);
							} else {
								pymtEntryUI = new PaymentEntryUI();
								pymtEntryUI.setCustomer( customer );
								PaymentEntryUI.frame.setVisible(true);
							}
						}
					} else if (arg0.getActionCommand().contains("INVOICE") ) {
						if (fullyLoaded) {
							// An existing invoicing window is cleared before a new invoice number
							// is fetched; a newly built one skips the clearing step.
							if (pInvoicing instanceof Object ) {
								PyxisInvoicing.frame.setVisible(true);
								PyxisInvoicing.clearCurrentInvoice();
								PyxisInvoicing.setNextNumberForInvoiceRemote();
								pInvoicing.getLblInvoice().setText("Invoice");
								PyxisInvoicing.setCreditNote(false);
							} else {
								pInvoicing = new PyxisInvoicing();
								PyxisInvoicing.frame.setVisible(true);
								PyxisInvoicing.setNextNumberForInvoiceRemote();
								pInvoicing.getLblInvoice().setText("Invoice");
								PyxisInvoicing.setCreditNote(false);
							}
						}
					} else if (arg0.getActionCommand().contains("ENTER") ) {
						if (fullyLoaded) {
							// Reuses the TransactionEntryUI held in that class's static field, and
							// constructs a new one only when that field is null.
							transactionEntry = TransactionEntryUI.staticTransEntry;
							if (transactionEntry instanceof Object ) {
								transactionEntry.frame.setVisible(true);
							} else {
								transactionEntry = new TransactionEntryUI();
							}
						}
					} else if (arg0.getActionCommand().contains("CREDIT") ) {
						if (fullyLoaded) {
							// Same as the invoice branch, but it requests a credit note number and
							// sets the credit-note flag and label.
							if (pInvoicing instanceof Object ) {
								PyxisInvoicing.frame.setVisible(true);
							PyxisInvoicing.clearCurrentInvoice();
							PyxisInvoicing.setNextNumberForCreditNoteRemote();
								PyxisInvoicing.setCreditNote(true);
								pInvoicing.getLblInvoice().setText("Credit Note");
							} else {
								pInvoicing = new PyxisInvoicing();
								PyxisInvoicing.frame.setVisible(true);
							PyxisInvoicing.setNextNumberForCreditNoteRemote();
								PyxisInvoicing.setCreditNote(true);
								pInvoicing.getLblInvoice().setText("Credit Note");
							}
						}
					} else if (arg0.getActionCommand().contains("JOBS") ) {
						if (fullyLoaded) {
							loadCustomerUnInvoicedJobs();
						}
					}
				}
			};
			// The popup trigger is checked on both press and release because platforms differ in
			// which event carries it. The menu items act on the table's selected row.
			customersTable.addMouseListener(new MouseAdapter(){ 
			public void mousePressed(MouseEvent me){ 
				if(me.isPopupTrigger()) {
					jpu.show(me.getComponent(), me.getX(), me.getY()); 
				} else {
					p("testing mouse pressed event.");
				}
			} 
			public void mouseReleased(MouseEvent me){ 
				if(me.isPopupTrigger()) {
					jpu.show(me.getComponent(), me.getX(), me.getY()); 
				} else{ 
					p("testing mouse released event.");
				}
			} 
			});
			jpu.add(pmiCreateInvoice);
			jpu.add(pmiCreatePayment);
			jpu.add(pmiCreditNote);
			jpu.add(pmiEnterTransaction);
			jpu.add(pmiSelectNonInvoicedWork );
			pmiCreateInvoice.addActionListener(popupActionListener);
			pmiCreatePayment.addActionListener(popupActionListener);
			pmiCreditNote.addActionListener(popupActionListener);
			pmiEnterTransaction.addActionListener(popupActionListener);
			pmiSelectNonInvoicedWork.addActionListener(popupActionListener);

			// Only IOException is caught here. A location file missing one of its keys makes
			// Integer.parseInt throw NumberFormatException, which escapes the constructor.
			try {
				p("Called restore for customer windows");
				restoreWindowLocations( frame );
			} catch (IOException e) {
				e.printStackTrace();
			}
			frame.setVisible(true);
			// Set after the frame is shown. The cached list loads later on the event thread, so
			// fullyLoaded can be true while custArrayList is still empty.
			fullyLoaded  = true;
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					loadAllCustomersIntoArrayList();
				}});
	}

	/**
	 * Returns the view index of the first column whose header exactly equals columnName. A match
	 * in column 0 and no match at all both return 0; with the usual headers, Cust. Id gives 0 and
	 * Email gives 6.
	 */
	public int getColNames(JTable table, String columnName) {
		try {
			int myColInt = 0;
			int columnCount= table.getColumnCount();
			String[] colNames = new String[columnCount];
			for( int c = 0; c < columnCount; c++) {
				colNames[c] = table.getColumnName(c);
			}
			for (int i = 0; i < columnCount; i++) {
				if (columnName.equals(colNames[i])) {
					myColInt = i;
					return myColInt;
				}
			}
			return myColInt; 
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Reloads the table straight from the database, bypassing the cached list. Connection.txt is
	 * read when present, a connection is opened and both shared Vectors are cleared. Fixed headers
	 * are then added in the same order as the SELECT columns, and each result row is copied column
	 * by column. count ends equal to the column count, 7 for this query, so the redraw always
	 * runs.
	 */
	public void loadAllCustomers() {
		String filePath = HOME_PATH+FILE_SEPARATOR+"PyxisInvoicingDirectory"+FILE_SEPARATOR+"Connection.txt";
		File file = new File(filePath);
		if(file.exists()){
			loadDBObjectNoDialog(filePath);
		}
		PyxisInvoicingConnection dbConn = new PyxisInvoicingConnection(frame);
		Connection con = dbConn.openDatabaseConnection();
		customerTableColumnNames.clear();
		customerTableRowData.clear();

		String sql = "SELECT Id, firstname, lastname, org, mobile, tel, email FROM customers";
		try {
			p("SELECTING CUSTOMERS . . .");
			PreparedStatement  preparedStmt = con.prepareStatement( sql );
			int count = 0;
			ResultSet rSetS = preparedStmt.executeQuery(); 
			ResultSetMetaData mDataS = rSetS.getMetaData();
			int columns = mDataS.getColumnCount();
			for (int i = 1; i < columns + 1; i ++) {
				count++;
			}
			customerTableColumnNames.add("Cust. Id");
			customerTableColumnNames.add("First Name");
			customerTableColumnNames.add("Last Name");
			customerTableColumnNames.add("Org.");
			customerTableColumnNames.add("Mobile");
			customerTableColumnNames.add("Telephone");
			customerTableColumnNames.add("Email");

			while (rSetS.next()) {  
				Vector<Object> row = new Vector<Object>(columns);
				for (int i = 1; i < columns + 1; i ++) {
					value = (float) (value + 0.1);
					row.addElement( rSetS.getObject(i) );
				}
				customerTableRowData.addElement(row);
			} 
			if (count > 0) {
				updateCustomersTable(); 
			}
			dbConn.closeConnection();
		} catch (SQLException e) {					
			showErrorMessage("Error filling the Employee table data: " + e.getMessage(), "Error PCI 4294");
			e.printStackTrace();
		} finally {
			dbConn.closeConnection();
		}
	}

	/**
	 * Fetches the name and address fields for one id, mapping columns by name: address2 goes to
	 * town/city and extravc goes to county. If no row matches, the returned object is blank and
	 * its id is never set; if several rows match, the last one wins. A SQLException shows an error
	 * dialog and still returns the object.
	 */
	protected CustomerContact selectSingleCustomer( int customerId) {
		CustomerContact selectedCustomer = new CustomerContact();
		String filePath = HOME_PATH+FILE_SEPARATOR+"PyxisInvoicingDirectory"+FILE_SEPARATOR+"Connection.txt";
		File file = new File(filePath);
		if(file.exists()){
			loadDBObjectNoDialog(filePath);
		}
		PyxisInvoicingConnection dbConn = new PyxisInvoicingConnection(frame);
		Connection con = dbConn.openDatabaseConnection();
		String sql = "SELECT firstname, lastname, org, address1, address2, extravc FROM customers WHERE id=?";
		try {
			p("SELECTING CUSTOMERS . . .");
			PreparedStatement  preparedStmt = con.prepareStatement( sql );
			// The id is bound as a parameter rather than joined into the SQL text.
			preparedStmt.setInt(1, customerId );
			int count = 0;
			ResultSet rSetS = preparedStmt.executeQuery(); 
			ResultSetMetaData mDataS = rSetS.getMetaData();
			int columns = mDataS.getColumnCount();
			for (int i = 1; i < columns + 1; i ++) {
				count++;
			} 
			while (rSetS.next()) {  
				selectedCustomer.setFirstName( rSetS.getString("firstname") );
				selectedCustomer.setLastName( rSetS.getString("lastname") );
				selectedCustomer.setCompanyOrg( rSetS.getString("org") );
				selectedCustomer.setAddress1( rSetS.getString("address1") );
				selectedCustomer.setTownCity( rSetS.getString("address2") );
				selectedCustomer.setCounty( rSetS.getString("extravc") );
				selectedCustomer.setCustomerId( customerId );
			} 
			dbConn.closeConnection();
		} catch (SQLException e) {					
			showErrorMessage("Error filling the Employee table data: " + e.getMessage(), "Error PCI 318");
			e.printStackTrace();
		} finally {
			dbConn.closeConnection();
		}
		return selectedCustomer;
	}

	/**
	 * Single selection matches the popup actions, which read only getSelectedRow. Handing the same
	 * Vectors back to the model makes it fire a structure change. setDataVector also sizes each
	 * row to the header count, so extra trailing elements are dropped.
	 */
	public void updateCustomersTable() {
		TableModel model = customersTable.getModel();
		customersTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		((DefaultTableModel) model).setDataVector(customerTableRowData, customerTableColumnNames); 
	}

	/**
	 * Deserialises the DBConnectionObject stored in the given file. An IOException or
	 * ClassNotFoundException is printed and leaves the result null.
	 */
	private DBConnectionObject loadDBObjectNoDialog(String filePath) {
		ObjectInputStream ois = null;
		DBConnectionObject dbobj = null;
		try {
			ois = new ObjectInputStream(new BufferedInputStream(new FileInputStream(filePath)));
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		try {
			dbobj = (DBConnectionObject) ois.readObject();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				ois.close();
			} catch (IOException e) {		
				e.printStackTrace();
			}
		}
		return dbobj;
	}


	/**
	 * Every message helper passes a null parent, so the dialogs are not tied to this frame.
	 */
	public void showMessage(String message, String title ) { 
		int messageType = JOptionPane.INFORMATION_MESSAGE;
		JOptionPane.showMessageDialog(null, message, title, messageType); 
	}
	public void showMessage(String message ) { 
		String title = "";
		int messageType = JOptionPane.INFORMATION_MESSAGE;
		JOptionPane.showMessageDialog(null, message, title, messageType); 
	}
	public void showWarningMessage(String message, String title ) { 
		int messageType = JOptionPane.WARNING_MESSAGE;
		JOptionPane.showMessageDialog(null, message, title, messageType); 
	}
	public void showErrorMessage(String message, String title ) {
		int messageType = JOptionPane.ERROR_MESSAGE;
		JOptionPane.showMessageDialog(null, message, title, messageType); 
	}
	/**
	 * Logging hook with an empty body; every p(...) message in this class is discarded.
	 */
	protected static void p( String text ) {
	}

	/**
	 * setDialog and getDialog come from PyxisInvoicingPaths and, like tableChanged, have empty
	 * bodies here.
	 */
	@Override
	public void setDialog(JDialog dialog, String text) {
	}

	@Override
	public void getDialog() {
	}
	@Override
	public void tableChanged(TableModelEvent e) {
	}

	/**
	 * Opens the jobs window for the selected customer's id, and does nothing when no row is
	 * selected. An existing CustomerJobsUI is reused: it is reloaded with INV, NO and the id, and
	 * its customer label is cleared. Otherwise a new one is built for the id.
	 */
	private void loadCustomerUnInvoicedJobs() {
		if (customersTable.getSelectedRowCount() > 0){
			final int rowIndex = customersTable.getSelectedRow();
			final String colName = "Cust. Id";
			final int check = getColNames(customersTable, colName);
			p( "the column index is " + check);
			final int id = (Integer)customersTable.getValueAt(rowIndex, check);
			if (custJobsView instanceof Object) { 
				CustomerJobsUI.frame.setVisible(true);
				custJobsView.loadSingleCustomerAllNonInvoicedJobs( "INV", "NO", id);
				custJobsView.getCustomerLbl().setText("");
			} else {
				custJobsView = new CustomerJobsUI( id );
				CustomerJobsUI.frame.setVisible(true);
			}
		}	
	}
	protected JTextField getCustomerSearchTxt(){
		return customerSearchTxt;
	}
	/**
	 * The text is upper-cased here because searchCustomersArrayList upper-cases only the customer
	 * fields. Blank or all-space input shows a prompt. Otherwise the untrimmed text is matched, so
	 * leading and trailing spaces count.
	 */
	private void doCustomerSearch() { 
		String searchWord = customerSearchTxt.getText().toUpperCase();
		if ( searchWord.trim().length() != 0 ) { 
			searchCustomersArrayList(searchWord);
		} else {
			customerSearchTxt.requestFocus();
			showMessage( "Please enter search text . . .", "No Search Text");
		}
	}
	/**
	 * Runs searchQuery exactly as given, so the caller supplies the whole SELECT, and it must
	 * return seven columns in header order. The shared Vectors are cleared before the query, so a
	 * failure leaves them empty. The returned Customer is newly created and never filled.
	 */
	protected Customer searchUsersTable(String searchQuery) {
		customerTableColumnNames.clear(); 
		customerTableRowData.clear(); 
		Customer selectedCustomer = new Customer();
		String filePath = HOME_PATH+FILE_SEPARATOR+"PyxisInvoicingDirectory"+FILE_SEPARATOR+"Connection.txt";
		File file = new File(filePath);
		if(file.exists()){
			loadDBObjectNoDialog(filePath);
		}
		PyxisInvoicingConnection dbConn = new PyxisInvoicingConnection(frame);
		Connection con = dbConn.openDatabaseConnection();
		String sql = searchQuery;
		try {
			PreparedStatement  preparedStmt = con.prepareStatement( sql );
			int count = 0;
			ResultSet rSetS = preparedStmt.executeQuery(); 
			ResultSetMetaData mDataS = rSetS.getMetaData();
			int columns = mDataS.getColumnCount();
			for (int i = 1; i < columns + 1; i ++) {
				count++;
			}
			customerTableColumnNames.add("Cust. Id");
			customerTableColumnNames.add("First Name");
			customerTableColumnNames.add("Last Name");
			customerTableColumnNames.add("Org.");
			customerTableColumnNames.add("Mobile");
			customerTableColumnNames.add("Telephone");
			customerTableColumnNames.add("Email");

			while (rSetS.next()) {  
				Vector<Object> row = new Vector<Object>(columns);
				for (int i = 1; i < columns + 1; i ++) {
					row.addElement( rSetS.getObject(i) );
				}
				customerTableRowData.addElement(row);
			} 
			dbConn.closeConnection();
			if (count > 0) {
				updateCustomersTable(); 
			}
		} catch (SQLException e) {					
			showErrorMessage("Error filling the Employee table data: " + e.getMessage(), "Error PCI 318");
			e.printStackTrace();
		} finally {
			dbConn.closeConnection();
		}
		return selectedCustomer;
	}


	/**
	 * Window bounds file, kept in the same directory as Connection.txt.
	 */
	public static final String fileName = HOME_PATH+FILE_SEPARATOR+"PyxisInvoicingDirectory"+FILE_SEPARATOR+"CustomerWindowLocation.prop";
	
	/**
	 * Saves x, y, w and h as string properties. The frame is first set back to normal state, so
	 * the saved bounds are those of an un-maximised window: a frame at 100,100 sized 661 by 590
	 * stores x=100, y=100, w=661 and h=590.
	 */
	public static void storeWindowLocations( JFrame window) throws Exception{
		File file=new File(fileName);
		Properties props = new Properties();
		window.setExtendedState(JFrame.NORMAL);
		
		Rectangle r= window.getBounds();
		int x  = (int) r.getX();
		int y  = (int) r.getY();
		int w  = (int) r.getWidth();
		int h  = (int) r.getHeight(); 
		
		p("x " + x);
		p("y " + y);
		
		props.setProperty("x", x + "");
		props.setProperty("y", y + "");
		props.setProperty("w", w + "");
		props.setProperty("h", h + "");
		p("saving the customer window location file");
		BufferedWriter br = new BufferedWriter(new FileWriter(file));
		props.store(br, "Properties of the user frame");
	}

	/**
	 * Also makes the given window the shared static frame. A missing file leaves the window's
	 * current bounds in place; otherwise all four keys must be present and numeric.
	 */
	public static void restoreWindowLocations( JFrame window) throws IOException{
		frame = window;
		p("RESTORING THE CUSTOMER WINDOW LOCATION NOW" );
		File file=new File(fileName);
		if(!file.exists()){
			p("The customers window location file does not exist.");
			return;
		}else{
			p("The customers window location file does exist - reading it now.");
		}

		Properties props=new Properties();
		BufferedReader br = new BufferedReader(new FileReader(file));
		props.load(br);
		int x= Integer.parseInt(props.getProperty("x"));
		int y= Integer.parseInt(props.getProperty("y"));
		int w= Integer.parseInt(props.getProperty("w"));
		int h= Integer.parseInt(props.getProperty("h"));
		Rectangle r = new Rectangle(x,y,w,h);
		// The saved bounds are read but a fixed size is applied.
		window.setBounds(new Rectangle(0, 0, 500, 800));
	}

	
	float value = 250f;
	private JProgressBar progressBar;

	protected JProgressBar getProgressBar() {
		return progressBar;
	}
	/**
	 * Linear scan that returns the last cached customer with the given id. It returns null when
	 * none matches or the list is null.
	 */
	protected Customer selectCustomerFromArrayListOfCustomers( int custId ) {
		Customer cust = null;
		if (custArrayList != null) {
			for(Customer c : custArrayList) {
				if (c.getCustomerId() == custId){
					cust = c;
				}
			} 
		return cust;
	}
	return cust;
	}
	/**
	 * A customer matches when its first or last name contains the text, when its organisation
	 * contains the text, or when its id as a decimal string equals the text exactly. The contains
	 * check stops an organisation match from re-adding a customer already matched by name. For
	 * example, 12 matches id 12 but not id 120, along with any name containing 12. With no
	 * matches, the table keeps its current rows.
	 */
	private void searchCustomersArrayList( String searchText ) { 
		ArrayList<Customer> custAl = new ArrayList<Customer>(); 
		if (custArrayList != null) { 
			for (Customer c : custArrayList ) {
				if ((c.getFirstName() != null && c.getFirstName().toUpperCase().contains( searchText )) || (c.getLastName() != null && c.getLastName().toUpperCase().contains( searchText )) || String.valueOf( c.getCustomerId() ).equals( searchText ) ) {
					custAl.add( c );
				}
				if (c.getCompanyOrg() != null) {
					if (c.getCompanyOrg().toUpperCase().contains( searchText ) && custAl.contains( c ) == false) {
						custAl.add( c );
					}
				}
			}
			if ( custAl.size() > 0) {
				fillTableWithCustomersAl( custAl );
			}
		}
	}
	/**
	 * Rebuilds the table from the given customers in header order. Each row gets an eighth
	 * element, true, which setDataVector trims away because there are only seven headers.
	 */
	private void fillTableWithCustomersAl( ArrayList<Customer> customerList ) {
		customerTableColumnNames.clear();
		customerTableRowData.clear();
		customerTableColumnNames.add("Cust. Id");
		customerTableColumnNames.add("First Name");
		customerTableColumnNames.add("Last Name");
		customerTableColumnNames.add("Org.");
		customerTableColumnNames.add("Mobile");
		customerTableColumnNames.add("Telephone");
		customerTableColumnNames.add("Email");
		for (Customer c : customerList ) {
			p("check " + c.getFirstName());
		}
		for (int i = 0; i < customerList.size(); i++) {
			Vector<Object> row = new Vector<Object>(8);
			Customer cust = new Customer();
			cust = customerList.get(i);
			row.addElement( cust.getCustomerId() );
			row.addElement( cust.getFirstName() );
			row.addElement( cust.getLastName() );
			row.addElement( cust.getCompanyOrg() );
			row.addElement( cust.getMobileNumber() );
			row.addElement( cust.getLandLine() );
			row.addElement( cust.getEmailAddress() );
			p("adding cust first " + cust.getEmailAddress());
			row.addElement( true );
			customerTableRowData.add( row );
		}
		updateCustomersTable();
	}
	/**
	 * Same row building as fillTableWithCustomersAl; Show All passes it the whole cached list.
	 */
	private void showAllFromCustomerArrayList( ArrayList<Customer> customerList ) {
		customerTableColumnNames.clear();
		customerTableRowData.clear();
		customerTableColumnNames.add("Cust. Id");
		customerTableColumnNames.add("First Name");
		customerTableColumnNames.add("Last Name");
		customerTableColumnNames.add("Org.");
		customerTableColumnNames.add("Mobile");
		customerTableColumnNames.add("Telephone");
		customerTableColumnNames.add("Email");
		for (Customer c : customerList ) {
			p("check " + c.getFirstName());
		}
		for (int i = 0; i < customerList.size(); i++) {
			Vector<Object> row = new Vector<Object>(8);
			Customer cust = new Customer();
			cust = customerList.get(i);
			row.addElement( cust.getCustomerId() );
			row.addElement( cust.getFirstName() );
			row.addElement( cust.getLastName() );
			row.addElement( cust.getCompanyOrg() );
			row.addElement( cust.getMobileNumber() );
			row.addElement( cust.getLandLine() );
			row.addElement( cust.getEmailAddress() );
			p("adding cust first " + cust.getEmailAddress());
			row.addElement( true );
			customerTableRowData.add( row );
		}
		updateCustomersTable();
	}
	/**
	 * Fills the cache used by search and Show All, and runs on the event thread after the
	 * constructor. Rows are appended without clearing, so another call would add each customer
	 * again. On a SQLException an error dialog is shown and any customers already read stay in the
	 * list.
	 */
	protected void loadAllCustomersIntoArrayList() {
		String filePath = HOME_PATH+FILE_SEPARATOR+"PyxisInvoicingDirectory"+FILE_SEPARATOR+"Connection.txt";
		File file = new File(filePath);
		if(file.exists()){
			loadDBObjectNoDialog(filePath);
		}
		PyxisInvoicingConnection dbConn = new PyxisInvoicingConnection(frame);
		Connection con = dbConn.openDatabaseConnection();
		String sql = "SELECT Id, firstname, lastname, org, mobile, tel, email FROM customers";
		try {
			PreparedStatement  preparedStmt = con.prepareStatement( sql );
			int count = 0;
			ResultSet rSetS = preparedStmt.executeQuery(); 
			ResultSetMetaData mDataS = rSetS.getMetaData();
			int columns = mDataS.getColumnCount();
			for (int i = 1; i < columns + 1; i ++) {
				count++;
			}
			while (rSetS.next()) {
				Customer c = new Customer(); 
				c.setCustomerId( rSetS.getInt( "Id"));
				c.setFirstName( rSetS.getString( "firstname" ));
				c.setLastName( rSetS.getString("lastname"));
				c.setCompanyOrg( rSetS.getString("org"));
				c.setMobileNumber( rSetS.getString("mobile"));
				c.setLandLine( rSetS.getString("tel"));
				c.setEmailAddress( rSetS.getString("email"));
				p("adding " + c.getFirstName());
				custArrayList.add( c );
			}
		} catch (SQLException e) {
			showErrorMessage("Errorselecting customers from database: " + e.getMessage(), "Error CJUI 978");
			e.printStackTrace();
		} finally {
			dbConn.closeConnection();
		}
	}
	
}
