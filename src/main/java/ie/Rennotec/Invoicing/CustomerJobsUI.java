/*
 * Shows a Swing window listing jobs from the ordersQuotes table whose INV column is "NO" and P
 * column is "YES": all such jobs, one customer's jobs, or those matching a customer or order
 * number typed into the search box. Each loader reads the connection settings file, opens a
 * connection through PyxisInvoicingConnection, clears and refills the shared column-name and row
 * vectors, then hands them to the table model through updateJobsTable. Releasing the left button
 * on a row looks up that row's Cust No. value in custArrayList and shows the customer's name in
 * customerLbl, while a right-click popup routes to selectJobAndOrUser. The single static frame's
 * bounds go to a properties file when a window built by the no-argument constructor closes, and
 * that file is read when the window is built.
 */
package ie.Rennotec.Invoicing;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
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
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Vector;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import net.miginfocom.swing.MigLayout;

/**
 * Implements TableModelListener so it can be registered on the jobs model in loadApp; tableChanged
 * is empty, so that registration triggers nothing by itself.
 */
public class CustomerJobsUI implements PyxisInvoicingPaths, TableModelListener {

	private JPanel contentPane;
	private JTextField  searchTxt;
			
	private JTable jobsTable;
	/**
	 * Static, so every instance of this class builds into and positions the same JFrame, and each
	 * call to loadApp replaces its content pane.
	 */
	static JFrame frame  = new JFrame();

	/**
	 * These vectors back jobsTableModel and are passed again to setDataVector; each loader clears
	 * and refills them in place before refreshing the table.
	 */
	Vector<String> jobsTableColumnNames = new Vector<String>();
	Vector<Vector<Object>> jobsTableRowData = new Vector<Vector<Object>>();

	DefaultTableModel jobsTableModel = new DefaultTableModel(jobsTableRowData, jobsTableColumnNames);
	/**
	 * Searched by id in the row-click handler; it starts empty and only
	 * loadAllCustomersIntoArrayList can fill it.
	 */
	ArrayList<CustomerContact> custArrayList = new ArrayList<CustomerContact>();
	
	PyxisInvoicing pInvoicing;
	JPopupMenu jpu;
	
	/**
	 * Stays -1 unless the int constructor ran, which assigns it only after that customer's jobs
	 * are loaded.
	 */
	protected int remoteCustomerNumber = -1;

	public CustomerJobsUI() {
		
		// Only this constructor adds the close listener, so bounds are saved only for windows
		// opened this way.
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent event) {
				try {
					storeWindowLocations(frame);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
			loadApp();
			
	}

	/**
	 * Builds the window, then fills the table with that customer's jobs where INV is "NO" and P is
	 * "YES", instead of leaving it empty.
	 */
	public CustomerJobsUI(int custNumber){
		
		loadApp();
		loadSingleCustomerAllNonInvoicedJobs("INV", "NO", custNumber);
		remoteCustomerNumber = custNumber;
	}
	
	
	/**
	 * Builds the popup, layout, table and listeners, restores the frame bounds and queues the
	 * customer list load; it must run before any loader, because the loaders write through
	 * jobsTable.
	 */
	private void loadApp() {
		
		jpu = new JPopupMenu();
		JMenuItem jmiSelectJobAndUser = new JMenuItem("Select Job and User");
		JMenuItem jmiSelectJob = new JMenuItem("Select Job");
	
		jpu.add(jmiSelectJobAndUser);
		jpu.add(jmiSelectJob);
		
		// DISPOSE_ON_CLOSE releases the frame without ending the program, and the windowClosing
		// listener still runs first.
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

		frame.setBounds(100, 100, 450, 300);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		frame.setContentPane(contentPane);
		// The third row grows, so the table's scroll pane, which spans six columns and three rows
		// from cell 0 2, takes the spare height.
		contentPane.setLayout(new MigLayout("", "[grow][grow][][][][]", "[][][grow][][][45px:n][][][]"));
		
		JLabel lblCustomerJobs = new JLabel("Customer Jobs");
		lblCustomerJobs.setForeground(new Color(165, 42, 42));
		lblCustomerJobs.setFont(new Font("Lucida Grande", Font.PLAIN, 16));
		contentPane.add(lblCustomerJobs, "cell 0 0");
		
		JLabel lblSearch = new JLabel("Search by Number");
		lblSearch.setToolTipText("Customer Number or Order Number");
		contentPane.add(lblSearch, "cell 0 1,alignx trailing");
		
		searchTxt = new JTextField();
		contentPane.add(searchTxt, "cell 1 1 4 1,growx");
		searchTxt.setColumns(10);
		
		JButton btnSearch = new JButton("Search");
		btnSearch.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				
				searchForJobs();
				// The label is cleared because the rows it described have just been replaced.
				customerLbl.setText("");
			}
		});
		contentPane.add(btnSearch, "cell 5 1");
		
		JScrollPane scrollPane = new JScrollPane();
		contentPane.add(scrollPane, "cell 0 2 6 3,grow");
		
		jobsTable = new JTable(jobsTableModel){
			private static final long serialVersionUID = 1L;
			@Override
			    public boolean isCellEditable(int rowIndex, int colIndex) {
			        return false;   //Disallow the editing of any cell
			  }
		};
		
		scrollPane.setViewportView(jobsTable);
		
		JButton btnLoadAllNon = new JButton("Load All Non Invoiced Jobs");
		btnLoadAllNon.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				String searchWord = "NO";
				// Lists every job with INV equal to "NO", Order_No above 0 and P equal to "YES",
				// using the six-column layout where Description is column 5.
				loadAllNonInvoicedJobs("INV",searchWord);
				customerLbl.setText("");
			}
		});
		
		customerLbl = new JLabel("");
		customerLbl.setFont(new Font("Lucida Grande", Font.PLAIN, 16));
		customerLbl.setForeground(new Color(165, 42, 42));
		contentPane.add(customerLbl, "cell 0 5 6 1,growx");
		contentPane.add(btnLoadAllNon, "cell 0 8 3 1");
		jobsTable.getModel().addTableModelListener(this);
		
		
		jobsTable.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseReleased(MouseEvent e)
			{
				 // Only left-button releases update the customer label; popup triggers are handled
				 // by the second mouse listener.
				 if (SwingUtilities.isLeftMouseButton(e)){
				p("MOUSE CLICKED . . .");
				if(jobsTable.getSelectedRowCount()>0){
					
					int rowIndex = jobsTable.getSelectedRow();
					p("selecting job and customer using mouse released event");
					// The customer column is found by its header because its position differs
					// between loaders: index 1 after loadAllNonInvoicedJobs, index 5 after the
					// other two; if the header is missing, getColNames falls back to column 0.
					int checkCustNo = getColNames(jobsTable, "Cust No.");
		
					// The cast requires the driver to return Cust_No as an Integer.
					int customerNumber = (Integer)jobsTable.getValueAt(rowIndex, checkCustNo);
					
					// The result is used without a null check, so custArrayList must already hold
					// this id.
					CustomerContact customer = selectCustomerFromArrayListOfCustomers(customerNumber);
					
					String co = customer.getCompanyOrg();
					// Without an organisation the name is shown with no trailing comma.
					if(co != null){
					customerLbl.setText(customer.getFirstName() + " " + customer.getLastName() + ", " + customer.getCompanyOrg());
					} else {
						customerLbl.setText(customer.getFirstName() + " " + customer.getLastName());
					}
					
					p("selecting customer using mouse released event");
				}
	            }
       }
		});
	
		
		try {
			// Runs after the initial setBounds call, so whatever size it applies replaces that
			// default; with no saved file the platform chooses the location.
			restoreWindowLocations(frame);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		// The popup is checked on both press and release because platforms differ on which of the
		// two events reports isPopupTrigger.
		jobsTable.addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent me)
			{
				if (me.isPopupTrigger()) {
					jpu.show(me.getComponent(), me.getX(), me.getY());
				}
			}
			public void mouseReleased(MouseEvent me)
			{
				if (me.isPopupTrigger()) {
					jpu.show(me.getComponent(), me.getX(), me.getY());
				}
			}
		});
		
		/**
		 * Add action listener to menu
		 * 
		 */
		ActionListener jpiActionListener = new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent event)
			{
				p("Application PopUp Menu item selected.");
				// "Select Job and User" contains both words, so "User" is tested first to send it
				// to "BOTH"; only the plain "Select Job" item reaches the "JOB" branch.
				if(event.getActionCommand().contains("User")){
					
					p("User selected.");
					selectJobAndOrUser("BOTH");
					
				} else if(event.getActionCommand().contains("Job")){
					
					p("Job selected.");
					selectJobAndOrUser("JOB");
					
				}
			}
		};
		jmiSelectJob.addActionListener(jpiActionListener);
		jmiSelectJobAndUser.addActionListener(jpiActionListener);
		
		// Queued on the event dispatch thread rather than run inline during construction.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				loadAllCustomersIntoArrayList();
			}
		});
		
		
	}
	
	/**
	 * Does nothing in this class; the popup passes "BOTH" or "JOB", and being protected it can be
	 * overridden to act on the selected row.
	 */
	protected void selectJobAndOrUser(String selected) {}
	protected JTextField getSearchTxt(){
		return searchTxt;
	}
	
	/**
	 * A null parent means the dialog is not tied to this frame.
	 */
	public void showMessage(String message, String title) {
		JOptionPane.showMessageDialog(null, message, title, JOptionPane.INFORMATION_MESSAGE);
	}
	
	public void showMessage(String message) {
		String title = "";
		JOptionPane.showMessageDialog(null, message, title, JOptionPane.INFORMATION_MESSAGE);
	}

	public void showWarningMessage(String message, String title) {
		JOptionPane.showMessageDialog(null, message, title, JOptionPane.WARNING_MESSAGE);
	}
	
	public void showErrorMessage(String message, String title) {
		JOptionPane.showMessageDialog(null, message, title, JOptionPane.ERROR_MESSAGE);
	}
	
	
	/**
	 * Diagnostic hook that discards its text in this class; every trace message here goes through
	 * it.
	 */
	protected void p(String text) {}
	/**
	 * Returns the index of the first column whose header equals columnName exactly. Returns 0 when there is
	 * no match, when the table has no columns, or on any exception.
	 */
	public int getColNames(JTable table, String columnName) {
	
		try {
			int myColInt = 0;

			int columnCount = table.getColumnCount();
			String[] cNames = new String[columnCount];

			for (int c = 0; c < columnCount; c++) {
				cNames[c] = table.getColumnName(c);
			}

			for (int i = 0; i < columnCount; i++) {
				if (columnName.equals(cNames[i])) {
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
	 * Load all non invoiced jobs into the jobs table
	 */
	public void loadAllNonInvoicedJobs(String whereXEquals, String toSearchFor) {

		// Reads the connection settings file if it exists, then queries ordersQuotes and rebuilds
		// the table from the result.
		final String tableName = "ordersQuotes";
		final String filePath = HOME_PATH+ FILE_SEPARATOR + "PyxisInvoicingDirectory"+ FILE_SEPARATOR+"Connection.prop";
		
		File f = new File(filePath);
		if (f.exists()){
		loadDBObjectNoDialog(filePath);
		}
		PyxisInvoicingConnection dbConn = new PyxisInvoicingConnection(frame);
		final Connection con = dbConn.openDatabaseConnection();

		// The model holds these same vector objects, so clearing them empties its data without
		// firing an event; the view catches up only when updateJobsTable calls setDataVector.
		jobsTableColumnNames.clear();
		jobsTableRowData.clear();
		
		final String sql = "SELECT Id, Cust_No, Order_No, Quantity, Price, "
				+ "Job_Details  FROM " + tableName + " WHERE " ;
			
		// whereXEquals is joined into the SQL as a column name, while the values are bound as
		// parameters; with ("INV", "NO") the bindings are "NO", 0 and "YES".
		final String query = sql + whereXEquals + "=? AND Order_No>? AND P=? Order by Order_No";

		try {

			PreparedStatement preparedStmt = con.prepareStatement(query);
			preparedStmt.setString(1, toSearchFor);
			preparedStmt.setInt(2, 0);
			preparedStmt.setString(3, "YES");

			// count ends equal to the number of SELECT columns, so it is positive even when no
			// rows match, and the table is then refreshed with an empty list.
			int count = 0;

			ResultSet rSetS = preparedStmt.executeQuery();
			ResultSetMetaData mDataS = rSetS.getMetaData();
			final int columns = mDataS.getColumnCount();
			for (int i = 1; i < columns + 1; i++) {
				count++;
			}

			// Headers must follow the SELECT column order because rows are copied by position.
			jobsTableColumnNames.add("ID");
			jobsTableColumnNames.add("Cust No.");
			jobsTableColumnNames.add("Job No.");
			jobsTableColumnNames.add("Quantity");
			jobsTableColumnNames.add("Price");
			jobsTableColumnNames.add("Description");

			while (rSetS.next()) {
				Vector<Object> row = new Vector<Object>(columns);
				for (int i = 1; i < columns + 1; i++) {
					row.addElement(rSetS.getObject(i));
				}// inner for loop
				jobsTableRowData.addElement(row);
			}// outer while loop
			dbConn.closeConnection();
			if (count > 0) {
				// Column 5 is Description in this layout and is widened to 350 pixels.
				updateJobsTable(5);
			}
		} catch (SQLException e) {
			showErrorMessage("Error filling the table data: " + e.getMessage(),
					"Error PCI 4294");
			e.printStackTrace();
		} finally {
			dbConn.closeConnection();
		}

	}
	
	/**
	 * Same flow as loadAllNonInvoicedJobs, but filtered on Cust_No bound as an int and with no
	 * Order_No filter.
	 */
	public void loadSingleCustomerAllNonInvoicedJobs(String whereXEquals, String toSearchFor, int custId) {
		p("Loading single customer");
		final String tableName = "ordersQuotes";
		final String filePath = HOME_PATH + FILE_SEPARATOR
				+ "PyxisInvoicingDirectory"
				+ FILE_SEPARATOR
				+ "Connection.prop";
     
		File f = new File(filePath);
		if (f.exists()) {
			loadDBObjectNoDialog(filePath);
		}
		PyxisInvoicingConnection dbConn = new PyxisInvoicingConnection(
				frame);
		final Connection con = dbConn.openDatabaseConnection();

		jobsTableColumnNames.clear();
		jobsTableRowData.clear();

		// This SELECT order puts Description at column 2 and Cust_No at column 5, unlike
		// loadAllNonInvoicedJobs.
		final String sql = "SELECT Id, Quantity, Job_Details, Price, Order_No, Cust_No  FROM "
				+ tableName + " WHERE ";

		final String query = sql + whereXEquals
				+ "=? AND P=? AND Cust_No=? Order by Order_No";

		try {

			PreparedStatement preparedStmt = con
					.prepareStatement(query);
			preparedStmt.setString(1, toSearchFor);
			preparedStmt.setString(2, "YES");
			preparedStmt.setInt(3, custId);

			int count = 0;

			ResultSet rSetS = preparedStmt.executeQuery();
			ResultSetMetaData mDataS = rSetS.getMetaData();
			final int columns = mDataS.getColumnCount();
			for (int i = 1; i < columns + 1; i++) {
				count++;
			}

			jobsTableColumnNames.add("ID");
			jobsTableColumnNames.add("Quantity");
			jobsTableColumnNames.add("Description");
			jobsTableColumnNames.add("Price");
			jobsTableColumnNames.add("Job No.");
			jobsTableColumnNames.add("Cust No.");
			
			while (rSetS.next()) {
				Vector<Object> row = new Vector<Object>(columns);
				for (int i = 1; i < columns + 1; i++) {
					row.addElement(rSetS.getObject(i));
				}// inner for loop
				jobsTableRowData.addElement(row);
			}// outer while loop
			dbConn.closeConnection();
			if (count > 0) {
				// Column 2 is Description in this layout.
				updateJobsTable(2);
			}
		} catch (SQLException e) {
			showErrorMessage("Error filling the table data: "
					+ e.getMessage(), "Error PCI 4294");
			e.printStackTrace();
		} finally {
			dbConn.closeConnection();
		}
	}
	/**
	 * Replaces the model's data with the current vectors and leaves column widths at their
	 * defaults.
	 */
	public void updateJobsTable() {
				
		TableModel model = jobsTable.getModel();
		// restricts the selection mode to a single row
		jobsTable
				.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
		((DefaultTableModel) model).setDataVector(jobsTableRowData,
				jobsTableColumnNames);
	}
	
	/**
	 * The argument is used as a column index; setDataVector rebuilds the columns, so the width has
	 * to be set afterwards, and with zero rows no width is changed.
	 */
	public void updateJobsTable(int indexOfRowToSetWidth) {
		TableModel model = jobsTable.getModel();
		// restricts the selection mode to a single row
		jobsTable.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
		
		((DefaultTableModel) model).setDataVector(jobsTableRowData,
				jobsTableColumnNames);
		
		if(jobsTable.getRowCount() > 0){	
			jobsTable.getColumnModel().getColumn(indexOfRowToSetWidth).setPreferredWidth(350);
		}
	}
	
	/**
	 * Reads the file as a Java serialization stream and closes it in finally whether or not the
	 * read succeeds.
	 */
	private DBConnectionObject loadDBObjectNoDialog(String filePath) {

		DBConnectionObject dbobj = null;

		ObjectInputStream ois = null;
		try {
			ois = new ObjectInputStream(new BufferedInputStream(
					new FileInputStream(filePath)));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (ois == null) {
			return dbobj;
		}

		try {
			// Reads exactly one serialized DBConnectionObject from the file. Returns null when
			// opening, reading or class lookup fails.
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
	 * Required by TableModelListener; model changes trigger nothing here.
	 */
	@Override
	public void tableChanged(TableModelEvent e) {
		
		
	}
	
	/**
	 * Returns a new CustomerContact filled from the customers row with that id; if no row matches,
	 * or the query fails after an error dialog, the object keeps only its default values.
	 */
	protected CustomerContact selectSingleCustomer(int customerId) {

		
		final CustomerContact selectedCustomer = new CustomerContact(); 
		
		// get database oblect from file using the provided path
		final String filePath = HOME_PATH+ FILE_SEPARATOR + "PyxisInvoicingDirectory"+ FILE_SEPARATOR+"Connection.prop";
		File f = new File(filePath);
		if (f.exists()){
		loadDBObjectNoDialog(filePath);
		}

		// open a connection to the databas using values from the database
		// object
		PyxisInvoicingConnection dbConn = new PyxisInvoicingConnection(frame);
		Connection conn = dbConn.openDatabaseConnection();
		
		final String sql = "SELECT firstname, lastname, org, address1, address2, extravc "
				+ "FROM customers WHERE id=?";

		try {

			p("SELECTING CUSTOMERS . . .");
			PreparedStatement preparedStmt = conn.prepareStatement(sql);
			preparedStmt.setInt(1, customerId);

			int count = 0;

			ResultSet rSetS = preparedStmt.executeQuery();
			ResultSetMetaData mDataS = rSetS.getMetaData();
			final int columns = mDataS.getColumnCount();
			for (int i = 1; i < columns + 1; i++) {
				count++;
			}
			// If several rows share the id, the last one read overwrites the earlier ones.
			while (rSetS.next()) {
				
			selectedCustomer.setFirstName(rSetS.getString("firstname"));
			selectedCustomer.setLastName(rSetS.getString("lastname"));
			selectedCustomer.setCompanyOrg(rSetS.getString("org"));
			selectedCustomer.setAddress1(rSetS.getString("address1"));
			// address2 is stored as the town or city and extravc as the county.
			selectedCustomer.setTownCity(rSetS.getString("address2"));
			selectedCustomer.setCounty(rSetS.getString("extravc"));
			selectedCustomer.setCustomerId(customerId);
			}
		} catch (SQLException e) {
			showErrorMessage("Error filling the Employee table data: "
					+ e.getMessage(), "Error PCI 318");
			e.printStackTrace();
		} finally {
			dbConn.closeConnection();
		}
		
		return selectedCustomer;
	}
	
	/**
	 * look for a job based on job number or customer number
	 */
	protected void searchForJobs() {
		// search using the search field
		final String searchString = searchTxt.getText();

		// Whitespace-only input is rejected, but accepted text is sent untrimmed, so " 42" is
		// bound with its leading space.
		if (searchString.trim().length() > 0) {

			loadJobsThatMatchSearch("INV","NO", searchString);
		} else {
			showWarningMessage("Please enter a value to search for ! ",
					"Search Warning");
		}
	}

	/**
	 * Binds searchText as a string against both Cust_No and Order_No, so "42" matches customer
	 * 42's jobs and job number 42 together; there is no ORDER BY and no Order_No>0 filter, and the
	 * columns follow the single-customer layout.
	 */
	public void loadJobsThatMatchSearch(String whereXEquals, String toSearchFor, String searchText) {
		p("Loading single customer");
		final String tableName = "ordersQuotes";
		final String filePath = HOME_PATH + FILE_SEPARATOR
				+ "PyxisInvoicingDirectory"
				+ FILE_SEPARATOR
				+ "Connection.prop";
     
		File f = new File(filePath);
		if (f.exists()) {
			loadDBObjectNoDialog(filePath);
		}
		PyxisInvoicingConnection dbConn = new PyxisInvoicingConnection(
				frame);
		final Connection con = dbConn.openDatabaseConnection();

		jobsTableColumnNames.clear();
		jobsTableRowData.clear();

		final String sql = "SELECT Id, Quantity, Job_Details, Price, Order_No, Cust_No  FROM "
				+ tableName + " " + "WHERE ";
		
		final String query = sql + whereXEquals
				+ "=? AND P=? AND (Cust_No=? OR  Order_No=?) ";

		try {

			PreparedStatement preparedStmt = con
					.prepareStatement(query);
			preparedStmt.setString(1, toSearchFor);
			preparedStmt.setString(2, "YES");
			preparedStmt.setString(3, searchText);
			preparedStmt.setString(4, searchText);

			int count = 0;

			ResultSet rSetS = preparedStmt.executeQuery();
			ResultSetMetaData mDataS = rSetS.getMetaData();
			final int columns = mDataS.getColumnCount();
			for (int i = 1; i < columns + 1; i++) {
				count++;
			}

			jobsTableColumnNames.add("ID");
			jobsTableColumnNames.add("Quantity");
			jobsTableColumnNames.add("Description");
			jobsTableColumnNames.add("Price");
			jobsTableColumnNames.add("Job No.");
			jobsTableColumnNames.add("Cust No.");
			
			while (rSetS.next()) {
				Vector<Object> row = new Vector<Object>(columns);
				for (int i = 1; i < columns + 1; i++) {
					row.addElement(rSetS.getObject(i));
				}// inner for loop
				jobsTableRowData.addElement(row);
			}// outer while loop
			
			if (count > 0) {
				updateJobsTable(2);
			}
		} catch (SQLException e) {
			showErrorMessage("Error filling the table data: "
					+ e.getMessage(), "Error PCI 4294");
			e.printStackTrace();
		} finally {
			dbConn.closeConnection();
		}
	}
	
	/**
	 * Properties file holding the frame's saved x, y, w and h values.
	 */
	public static final String fileName = HOME_PATH+ FILE_SEPARATOR + "PyxisInvoicingDirectory"+ FILE_SEPARATOR+"CustJobsWindowLocation.prop";
	private JLabel customerLbl;
	/**
	 * Store the location of a frame
	 * 
	 * @param f
	 * @throws Exception
	 */
	public static void storeWindowLocations(Frame f) throws Exception {
		// Stores the four bounds as string properties; any write error propagates to the caller,
		// and the closing listener prints it.
		File file = new File(fileName);
		Properties p = new Properties();
		// reset the frame to its normal (not maximized or iconified) state
		f.setExtendedState(JFrame.NORMAL);
		
		// Get the bounds of the frame and store in properties object

		Rectangle r = f.getBounds();
		int x = (int) r.getX();
		int y = (int) r.getY();
		int w = (int) r.getWidth();
		int h = (int) r.getHeight();

		p.setProperty("x", "" + x);
		p.setProperty("y", "" + y);
		p.setProperty("w", "" + w);
		p.setProperty("h", "" + h);
		
		// write to the file from the properties object
		BufferedWriter br = new BufferedWriter(new FileWriter(file));
		p.store(br, "Properties of the user frame");

	}// end method

	/**
	 * Restore the location of the frame from the provided file
	 * 
	 * @param f
	 * @throws IOException
	 */
	public static void restoreWindowLocations(Frame f) throws IOException {

		// Without a saved file the method returns early, keeping the current size and letting the
		// platform choose the location.
		File file = new File(fileName);
		if (!file.exists()) {
			f.setLocationByPlatform(true);
			return; // exit the method
		}

		Properties p = new Properties();
		// read file into properties object
		BufferedReader br = new BufferedReader(new FileReader(file));

		p.load(br);
		
		// read the stored bounds; the frame is given a fixed size and position
		int x = Integer.parseInt(p.getProperty("x"));
		// All four keys must be present and numeric, since Integer.parseInt throws
		// NumberFormatException on a null or malformed value and the caller in loadApp catches
		// only IOException.
		int y = Integer.parseInt(p.getProperty("y"));
		int w = Integer.parseInt(p.getProperty("w"));
		int h = Integer.parseInt(p.getProperty("h"));
		new Rectangle(x, y, w, h);
		f.setBounds(new Rectangle(0, 0, 500, 700));

	}// end method
	
	/**
	 * Empty implementations of the dialog methods declared by PyxisInvoicingPaths.
	 */
	@Override
	public void setDialog(JDialog d, String text) {
	}
	@Override
	public void getDialog() {
	}
	protected JLabel getCustomerLbl() {
		return customerLbl;
	}
	
	// find the customer with the given id in the loaded customer list
	protected CustomerContact selectCustomerFromArrayListOfCustomers(int custId) {
		
		CustomerContact cust = null;
			if(custArrayList != null){
				// The loop does not stop at the first match, so if two entries share an id the
				// last one is returned; the result is null when none match or the list is null.
				for(CustomerContact c : custArrayList){
					if(c.getCustomerId() == custId){
						cust = c;
					}
				}
				return cust;
			} else {
			return cust;
			}
	}
	
	 /**
	  * Does nothing in this class, so custArrayList stays empty unless this method is overridden.
	  */
	 protected void loadAllCustomersIntoArrayList() {
		
	}

}
