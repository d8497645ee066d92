/*
 * Runs a Swing window that lists customers, shows one customer's dated transactions with a running
 * balance, and writes statement PDFs laid out from a saved design. Customer rows come from the
 * database into customerTableRowData and custArrayList. The View and Create actions fill the
 * shared customerStatementLineItemsAL through BalancingClass; viewSelectedCustomerStatement turns
 * that list into table rows and createPdfStatements turns it into a PDF. PDF output runs
 * createPdfStatements, then prepareNewStatement, then createNewStatement, which draws data pages
 * with PDFBox, copies a template page once per data page and overlays the data onto the copies.
 * The design objects, selected customer, current page and content stream are held in fields so the
 * page-break helper can redraw header fields on continuation pages. Window bounds are saved to a
 * properties file on close and restored during construction.
 */
package ie.Rennotec.Invoicing;

import com.ibm.icu.util.Calendar;
import com.toedter.calendar.JDateChooser;

import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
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
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import net.miginfocom.swing.MigLayout;

import org.apache.pdfbox.exceptions.COSVisitorException;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.edit.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.xobject.PDXObjectForm;
import org.apache.pdfbox.util.LayerUtility;

/**
 * 
 * STATEMENTS ARE prepared in a similar fashion to invoices
 * 
 * 
 */
public class StatementUI implements PyxisInvoicingPaths, TableCellEditor{

	private JPanel contentPane;
	/**
	 * Customer list. Only its Print column is editable, and popup commands act on its single
	 * selected row.
	 */
	private JTable CustomerStatementTable;
	
	/**
	 * Backing vectors passed to the model. loadAllCustomers and fillTableWithCustomersAl clear and
	 * refill them, then updateCustomersTable hands them back to the model with setDataVector.
	 */
	Vector<String> customerTableColumnNames = new Vector<String>();
	Vector<Vector<Object>> customerTableRowData = new Vector<Vector<Object>>();
	DefaultTableModel customerTableModel = new DefaultTableModel(customerTableRowData, customerTableColumnNames);
	
	
	/**
	 * Columns and rows of the right-hand transactions table, rebuilt by
	 * viewSelectedCustomerStatement each time a customer is viewed.
	 */
	Vector<String> stmtColumnNames = new Vector<String>();
	Vector<Vector<Object>> stmtRowData = new Vector<Vector<Object>>();
	DefaultTableModel stmtTableModel = new DefaultTableModel(stmtRowData, stmtColumnNames);
	/**
	 * Scratch reference reused by the update methods while they install renderers and editors on
	 * columns found by name.
	 */
	TableColumn tableColumn;


	
	
	ArrayList<JCheckBox> checkBoxList = new ArrayList<JCheckBox>();
	
	/**
	 * Line items of the customer being viewed or printed. createStatement and createStatements
	 * replace it, and viewSelectedCustomerStatement and createNewStatement read it, so it must be
	 * filled before either reader runs.
	 */
	ArrayList<StatementObject> customerStatementLineItemsAL = new ArrayList<StatementObject>();
	
	
	JCheckBox chBox = new JCheckBox();
	private JDateChooser dateStartDateChooser;
	private JDateChooser dateEndDateChooser;
	
	/**
	 * Static, so every StatementUI instance builds its contents into the same window. It is also
	 * the parent passed to each database connection.
	 */
	static JFrame frame = new JFrame();
	/**
	 * Customers rebuilt from the table rows by createCustomerObjectsArray, index-aligned with
	 * those rows so batch printing can drop unticked rows by position.
	 */
	ArrayList<Customer> customerAl = new ArrayList<Customer>();

	/**
	 * Design objects deserialised from the statement design file; fieldObjects below keeps those
	 * whose type is FIELD, the ones createNewStatement draws.
	 */
	ArrayList<InvoiceDesignObject> statementDesignObjects = new ArrayList<InvoiceDesignObject>();
	ArrayList<InvoiceDesignObject> fieldObjects = new ArrayList<InvoiceDesignObject>();
	/**
	 * White page-sized image used only to obtain AWT font metrics for measuring and wrapping text;
	 * nothing drawn on it reaches the PDF.
	 */
	private BufferedImage bufferedImageInTransformation;
	private Customer selectedCustomer;
	/**
	 * Current content stream and page. createNewStatement swaps both at each page break, so
	 * drawing code fetches getPdfStream again rather than keeping an older stream.
	 */
	private PDPageContentStream pdfStream;
	private PDPage pdfPage;
	/**
	 * Field design objects found in the first drawing pass and reused by
	 * addCustomerDataToMultiPageStatements to redraw the date, continued text, page number and
	 * address on later pages.
	 */
	private InvoiceDesignObject currentDesignObject;
	private InvoiceDesignObject nameAddressObject;
	private InvoiceDesignObject carriedForwareObject;
	private InvoiceDesignObject pagesObject;
	
	/**
	 * Shared invoice-window reference; parseSelectedRow reuses the existing static instance when
	 * there is one.
	 */
	static PyxisInvoicing pInvoicing;
	static PyxisInvoiceSetup designDoc;
	
	/**
	 * Shared transaction-entry window, reused by the Enter Transaction command when an instance
	 * already exists.
	 */
	static TransactionEntryUI transactionEntry;

	JPopupMenu statementPopupMenu;
	
	JPopupMenu openDocPopup;

	/**
	 * Every customer loaded from the database. Search and Show All work on this list without
	 * querying again.
	 */
	ArrayList<Customer> custArrayList = new ArrayList<Customer>();

	/**
	 * Create the frame.
	 */
	public StatementUI() {
		
		// The three customer-menu items share one listener and the two document-menu items share
		// another; both listeners dispatch on the item text, so renaming an item changes which
		// branch runs.
		statementPopupMenu = new JPopupMenu();
		openDocPopup = new JPopupMenu();
		JMenuItem viewCustTransactionsPPMI = new JMenuItem("View Customer Transactions");
		JMenuItem createCustStatementPPMI = new JMenuItem("Create Customer Statement");
		JMenuItem enterTransactionPPMI = new JMenuItem("Enter Transaction");
		statementPopupMenu.add(viewCustTransactionsPPMI);
		statementPopupMenu.add(createCustStatementPPMI);
		statementPopupMenu.add(enterTransactionPPMI);
		
		JMenuItem openDoc = new JMenuItem("Open");
		JMenuItem deleteDoc = new JMenuItem("Delete");
		openDocPopup.add(openDoc);
		openDocPopup.add(deleteDoc);
		
		
		// DISPOSE_ON_CLOSE releases the shared static frame when it is closed; the window listener
		// added at the end stores its bounds first.
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.setBounds(100, 100, 800, 800);
		
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		frame.setContentPane(contentPane);
		// Five columns with the fourth growing, and nine rows with the seventh (index 6) growing,
		// so the split pane placed at cell 0 6 spanning five columns takes the spare height.
		contentPane.setLayout(new MigLayout("", "[][][][grow][]", "[][][][][40px:n][][grow][][]"));
		
		JLabel lblCustomerStatements = new JLabel("Customer Statements");
		lblCustomerStatements.setForeground(new Color(165, 42, 42));
		lblCustomerStatements.setFont(new Font("Lucida Grande", Font.PLAIN, 16));
		contentPane.add(lblCustomerStatements, "cell 0 0");
		
		JLabel lblStatementTo = new JLabel("Statement To");
		contentPane.add(lblStatementTo, "cell 2 1");
		
		// The start date is optional. Ticking From enables the start chooser, and both statement
		// builders read the start date only while this box is selected.
		fromCheckBox = new JCheckBox("From");
		fromCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(fromCheckBox.isSelected()){
					dateStartDateChooser.setEnabled(true);
				}
				else{
					dateStartDateChooser.setEnabled(false);
				}
				
			}
		});
		fromCheckBox.setFont(new Font("Lucida Grande", Font.PLAIN, 10));
		contentPane.add(fromCheckBox, "flowx,cell 0 2");
		
		dateStartDateChooser = new JDateChooser();
		// Starts disabled to match the unticked From box.
		dateStartDateChooser.setEnabled(false);
		dateStartDateChooser.setDateFormatString("d MMM, yyyy");
		dateStartDateChooser.setMaximumSize(new Dimension(Integer.MAX_VALUE, 40));
		contentPane.add(dateStartDateChooser, "cell 0 2,grow");
		
		// The end date is required by every statement path; it is set to the current time further
		// down.
		dateEndDateChooser = new JDateChooser();
		dateEndDateChooser.setDateFormatString("d MMM, yyyy");
		dateEndDateChooser.setMaximumSize(new Dimension(Integer.MAX_VALUE, 40));
		contentPane.add(dateEndDateChooser, "cell 1 2 2 1,grow");
		
		
		
	    Font font1 = new  Font("Arial", Font.PLAIN, 12);
		Color col = new Color(165, 42, 42);
		
		
		searchPanel = new JPanel();
		searchPanel.setMaximumSize(new Dimension(32767, 80));
		searchPanel.setBorder(new TitledBorder(null, "Search", TitledBorder.LEADING, TitledBorder.TOP, font1, col));
		contentPane.add(searchPanel, "cell 0 3 3 3,grow");
		searchPanel.setLayout(new MigLayout("", "[grow][][][][grow]", "[]"));
		
		searchTxt = new JTextField();
		searchTxt.setMinimumSize(new Dimension(150, 28));
		searchPanel.add(searchTxt, "cell 0 0 4 1,growx");
		searchTxt.setColumns(10);
		
		btnSearch = new JButton("Search");
		searchPanel.add(btnSearch, "flowx,cell 4 0");
		btnSearch.setFont(new Font("Lucida Grande", Font.PLAIN, 11));
		
		
		btnShowAllCustomers = new JButton("Show All");
		btnShowAllCustomers.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Restores the full customer list from memory, without a database query.
				fillTableWithCustomersAl(custArrayList);
			}
		});
		searchPanel.add(btnShowAllCustomers, "cell 4 0");
		btnShowAllCustomers.setFont(new Font("Lucida Grande", Font.PLAIN, 10));
		
		btnRefresh = new JButton("R");
		btnRefresh.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Reloads customers from the database, replacing both the table rows and
				// custArrayList.
				loadAllCustomers();
			}
		});
		btnRefresh.setMaximumSize(new Dimension(25, 25));
		btnRefresh.setMinimumSize(new Dimension(25, 25));
		btnRefresh.setFont(new Font("Lucida Grande", Font.PLAIN, 10));
		searchPanel.add(btnRefresh, "cell 4 0");
		btnSearch.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doCustomerSearch();
			}
		});
		
		
		lblCustomerTransactions = new JLabel("Customer Transactions");
		lblCustomerTransactions.setForeground(new Color(165, 42, 42));
		contentPane.add(lblCustomerTransactions, "cell 4 4,alignx right");
		
		customerTranLbl = new JLabel("");
		contentPane.add(customerTranLbl, "cell 4 5,alignx right,aligny top");
		
		splitPane = new JSplitPane();
		splitPane.setResizeWeight(0.6);
		contentPane.add(splitPane, "cell 0 6 5 1,grow");
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBorder(new CompoundBorder());
		splitPane.setLeftComponent(scrollPane);
		// Anonymous subclass so that only the Print column accepts edits. The column is looked up
		// by name on every call, so the check follows the column wherever the model puts it.
		CustomerStatementTable = new JTable(customerTableModel){
		private static final long serialVersionUID = 1L;
			public boolean isCellEditable(int rowIndex, int colIndex) {
				int printColumn = getColNames(CustomerStatementTable, "Print");
		        if(colIndex==printColumn) {
		        	return true;
		        }else {
		        	return false;
		        }
			}
		
	};
		scrollPane.setViewportView(CustomerStatementTable);
		
		scrollPane_1 = new JScrollPane();
		splitPane.setRightComponent(scrollPane_1);
		
		// Read-only table. Rows are opened or deleted through the popup menu, not edited in place.
		preparedStatementTable = new JTable(stmtTableModel) {
			private static final long serialVersionUID = 1L;
			
			public boolean isCellEditable(int rowIndex, int colIndex) {
					
				return false;
			
				}
			
		};
		JTableHeader header = preparedStatementTable.getTableHeader();
	    Font font = new  Font("Arial", Font.PLAIN, 12);
	    Color bColor = new Color(100,40,100);
	    Font headerFont = new  Font("Arial", Font.BOLD, 13);
	    header.setBackground(Color.black);
	    header.setForeground(Color.white);
	    header.setFont(headerFont);
	    preparedStatementTable.setShowGrid(true);
	    preparedStatementTable.setIntercellSpacing(new Dimension(5,1));
	    preparedStatementTable.setRowHeight(18);
	    preparedStatementTable.setFont(font);
	    preparedStatementTable.setGridColor(Color.gray);
		scrollPane_1.setViewportView(preparedStatementTable);
	
		// Popup triggers fire on press on some platforms and on release on others, so both
		// handlers check isPopupTrigger.
		preparedStatementTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent me) {
			    if (me.isPopupTrigger())
			    {

			       openDocPopup.show(me.getComponent(), me.getX(), me.getY());
			    }


			  }

			  @Override
			  public void mouseReleased(MouseEvent me) {
			    if (me.isPopupTrigger())
			    {

			       openDocPopup.show(me.getComponent(), me.getX(), me.getY());
			    }

			  }
			});
		
		// Same press-and-release check, showing the customer menu instead of the document menu.
		CustomerStatementTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent me) {
			    if (me.isPopupTrigger())
			    {

			       statementPopupMenu.show(me.getComponent(), me.getX(), me.getY());
			    }


			  }

			  @Override
			  public void mouseReleased(MouseEvent me) {
			    if (me.isPopupTrigger())
			    {

			       statementPopupMenu.show(me.getComponent(), me.getX(), me.getY());
			    }

			  }
			});
		
		// When ticked, createNewStatement stores the final running balance as a balance entry
		// dated at the end date.
		chckbxAddBalanceForward = new JCheckBox("Add Month End Balance");
		chckbxAddBalanceForward.setFont(new Font("Lucida Grande", Font.PLAIN, 10));
		contentPane.add(chckbxAddBalanceForward, "cell 0 7");
		btnViewStatement = new JButton("View Customer Transactions");
		btnViewStatement.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				viewSelectedCustomerStatement();
			}
		});
		
		JButton btnCreateStatements = new JButton("Create Statements");
		btnCreateStatements.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				createStatements();
			}
		});
		contentPane.add(btnCreateStatements, "cell 0 8,alignx left");
		contentPane.add(btnViewStatement, "cell 4 8,alignx right");
		// Fills the customer table from the database during construction, before the saved bounds
		// are applied.
		loadAllCustomers();
		 
		// Applies the saved bounds, or lets the platform place the window when no bounds file
		// exists yet.
		try {
			restoreWindowLocations(frame);
		} catch (IOException e1) {

			e1.printStackTrace();
		}
		//ACTION LISTENERS ////////////////////////////////////////////////
		ActionListener statementTableActionListener = new ActionListener() {
		
			public void actionPerformed(ActionEvent event) {
				
				// Every menu command needs a selected customer row, so a missing selection stops
				// here before any dispatch.
				if(CustomerStatementTable.getSelectedRowCount()<1) {
					showWarningMessage("No customer has been selected", "No Selection");
					return;
				}
				// Dispatches on the menu item text: View Customer Transactions contains View,
				// Create Customer Statement starts with Create and Enter Transaction starts with
				// Enter.
				if (event.getActionCommand().contains("View")) {
					createStatement("VIEW");
				}else if (event.getActionCommand().startsWith("Create")) {
						createStatement("CREATE");
				}else if (event.getActionCommand().startsWith("Enter")) {
					int rowIndex = CustomerStatementTable.getSelectedRow();
					int checkCustIdColumn = getColNames(CustomerStatementTable, "Cust. Id");
					// The cast needs the Cust. Id cell to hold an Integer; the value is then
					// unboxed.
					int customerNum = (int) CustomerStatementTable.getValueAt(rowIndex,checkCustIdColumn);
					Customer cust = selectSingleCustomer(customerNum);
					
					transactionEntry = TransactionEntryUI.staticTransEntry;
					// instanceof Object is true exactly when the reference is non-null, so an
					// existing transaction window is reused and shown, and otherwise a new one is
					// built.
					if(transactionEntry instanceof Object) {
						transactionEntry.setSelectedCustomer(cust);
						transactionEntry.frame.setVisible(true);
					}
					else {					
						transactionEntry = new TransactionEntryUI();
						transactionEntry.setSelectedCustomer(cust);
					   
					}
					
					
				}
			}
		};
		//statement table popup menu listener
		createCustStatementPPMI.addActionListener(statementTableActionListener);
		viewCustTransactionsPPMI.addActionListener(statementTableActionListener);
		enterTransactionPPMI.addActionListener(statementTableActionListener);
		
		ActionListener docTableActionListener = new ActionListener() {
			
			public void actionPerformed(ActionEvent event) {
				// Open shows the invoice or credit note named in the selected Details cell; Delete
				// removes it after confirmation.
				if(event.getActionCommand().equals("Open")) {
					parseSelectedRow();
				}
				else if(event.getActionCommand().equals("Delete")) {
					deleteSelectedRow();
				}
				
			}
		};
		Calendar cal = Calendar.getInstance();
		// Defaults the end date to now, so statements run to the present unless the user changes
		// it.
		dateEndDateChooser.setDate(cal.getTime());
		
		openDoc.addActionListener(docTableActionListener);
		deleteDoc.addActionListener(docTableActionListener);
		
		
		frame.addWindowListener(new WindowAdapter() {
			
		public void windowClosing(WindowEvent e) {
				try {
					// Saves the bounds when the user closes the window; a failure is printed and
					// does not stop the close.
					storeWindowLocations(frame);
				} catch (Exception ex) {
					
					ex.printStackTrace();
				}
				
			}
	    }); 
		
	
	}

	protected JTable getCustomerStatementTable() {
		
		return CustomerStatementTable;
	}
	/**
	 * Reads one serialised connection object from the file. Read and class-loading errors are
	 * printed and leave the result null.
	 */
	private DBConnectionObject loadDBObjectNoDialog(String filePath) {

		String iFileName = filePath;
		DBConnectionObject dbobj = null;

		ObjectInputStream ois = null;
		
		try {
			ois = new ObjectInputStream(new BufferedInputStream(new FileInputStream(iFileName)));
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		
		try {
			try {

				dbobj = (DBConnectionObject) ois.readObject();

			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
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
	 * Queries every customer and rebuilds the table rows, the fixed column names and custArrayList
	 * together, so a row index matches the same customer in both. Each row holds the seven
	 * selected columns in query order followed by a Boolean true for Print, so every customer
	 * starts ticked for batch printing.
	 */
	protected void loadAllCustomers() {
		
		String filePath = HOME_PATH + FILE_SEPARATOR + "PyxisInvoicingDirectory" + FILE_SEPARATOR
				+ "Connection.prop";

		File f = new File(filePath);

		if (f.exists()) {

			loadDBObjectNoDialog(filePath);

		}
		
		// Each call opens its own connection, which is closed in the finally block.
		PyxisInvoicingConnection dbConn = new PyxisInvoicingConnection(frame);
		Connection con = dbConn.openDatabaseConnection();
		
		// Cleared before querying so a reload replaces the rows rather than appending to them.
		customerTableColumnNames.clear();
		customerTableRowData.clear();
		custArrayList.clear();
				
		String sql = "SELECT Id, firstname, lastname, org, mobile, tel, email " + "FROM customers";
		
		try {
			PreparedStatement preparedStmt = con.prepareStatement(sql);

			int count = 0;

			ResultSet rSetS = preparedStmt.executeQuery();

			ResultSetMetaData mDataS = rSetS.getMetaData();
			int columns = mDataS.getColumnCount();

			// count ends equal to the column count; its only use is as the guard on the table
			// update below.
			for (int i = 1; i < columns + 1; i++) {
				count++;
			}

			// Names follow the SELECT order and keep Print last, since each row gets its Boolean
			// appended after the database values.
			customerTableColumnNames.add("Cust. Id");customerTableColumnNames.add("First Name");customerTableColumnNames.add("Last Name");
			customerTableColumnNames.add("Org.");
			customerTableColumnNames.add("Mobile");customerTableColumnNames.add("Telephone");
			customerTableColumnNames.add("Email");
			customerTableColumnNames.add("Print");

			while (rSetS.next()) {
				Customer c = new Customer();
				Vector<Object> row = new Vector<Object>(columns);

				c.setCustomerId(rSetS.getInt("Id"));
				c.setFirstName(rSetS.getString("firstname"));
				c.setLastName(rSetS.getString("lastname"));
				c.setCompanyOrg(rSetS.getString("org"));
				c.setMobileNumber(rSetS.getString("mobile"));
				c.setLandLine(rSetS.getString("tel"));
				c.setEmailAddress(rSetS.getString("email"));
				custArrayList.add(c);
				// Copies columns 1 to columns by position, so the SELECT order fixes which header
				// labels which value.
				for (int i = 1; i < columns + 1; i++) {
					row.addElement(rSetS.getObject(i));

				}

				row.addElement(true);
				customerTableRowData.addElement(row);
			}

			// With seven selected columns count is seven, so the table is refreshed whenever the
			// query succeeds, even when it returns no rows.
			if (count > 0) {
				updateCustomersTable();
			}

		} catch (SQLException e ) {
			showErrorMessage("Error filling the Employee table data: " + e.getMessage(), "Error PCI 4294");
			e.printStackTrace();
		}finally {
			dbConn.closeConnection();
		}
	}
	/**
	 * Hands the shared vectors to the model. setDataVector rebuilds the table columns and drops
	 * any editor or renderer set earlier, so the Print editor and checkbox renderer are installed
	 * again on every call. Single selection keeps getSelectedRow meaning the one chosen customer.
	 */
	public void updateCustomersTable() {
		
		TableModel model = CustomerStatementTable.getModel();
		CustomerStatementTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		((DefaultTableModel) model).setDataVector(customerTableRowData, customerTableColumnNames);
		int colIndex = getColNames(CustomerStatementTable, "Print");
		tableColumn = CustomerStatementTable.getColumnModel().getColumn(colIndex);
		tableColumn.setCellEditor(CustomerStatementTable.getDefaultEditor(Boolean.class));	
		tableColumn.setCellRenderer(new TableColumnCheckBoxRenderer());
		
	}
	/**
	 * Returns the index of the first column whose header equals columnName exactly, or 0 when none
	 * matches or an exception occurs. A misspelt name therefore resolves to column 0: in the
	 * customer table, asking for print in lower case gives 0, the Cust. Id column.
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
					break;
				}
			}
			return myColInt;
		} catch (Exception e) {

			e.printStackTrace();
			return 0;
		}
			}
	/**
	 * Modal message helpers with a null parent, so JOptionPane centres each dialog on the screen.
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
	 * Discards its text, so the many p(...) calls in this class produce no output, though their
	 * arguments are still built.
	 */
	protected void p(String text) {
		
	}

	/**
	 * These TableCellEditor methods keep no state: listeners are ignored, editing never starts or
	 * stops, and no editor component or value is returned.
	 */
	@Override
	public void addCellEditorListener(CellEditorListener arg0) {
		
	}

	@Override
	public void cancelCellEditing() {
		
	}

	@Override
	public Object getCellEditorValue() {
		return null;
	}

	@Override
	public boolean isCellEditable(EventObject e) {
		return false;
	}

	@Override
	public void removeCellEditorListener(CellEditorListener arg0) {
		
	}

	@Override
	public boolean shouldSelectCell(EventObject e) {
		return false;
	}

	@Override
	public boolean stopCellEditing() {
		return false;
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		return null;
	}
	
	/**
	 * Returns one debit line per invoice dated in the half-open range from startDate up to but not
	 * including toNotIncludingDate. The dates enter the SQL text through java.sql.Date.toString,
	 * which gives the yyyy-mm-dd form. Each row becomes a StatementObject with the invoice total
	 * as its debit and INVOICE plus the invoice id as its description.
	 */
	protected ArrayList<StatementObject> selectInvoicesViaDateRange(Date startDate, Date toNotIncludingDate) throws SQLException{
		
		ArrayList<StatementObject> stmObjAl = new ArrayList<StatementObject>();
		
		
		String tableName = "INVOICES";
		String dateQuery = "SELECT * FROM " + tableName + " where Date >='" + startDate + "' AND Date < '" + toNotIncludingDate + "'";
		PyxisInvoicingConnection pConn = new PyxisInvoicingConnection(frame);
		Connection conn = pConn.openDatabaseConnection();
		PreparedStatement stmt = conn.prepareStatement(dateQuery);
		ResultSet dateQueryResultSet = stmt.executeQuery();
		
		StatementObject so = null;
		while(dateQueryResultSet.next()){
			so = new StatementObject();
			so.setCustomerId(dateQueryResultSet.getInt("CustId"));
			so.setStatementDebitAmount(dateQueryResultSet.getDouble("InvoiceTotal"));
			so.setStatementDate(dateQueryResultSet.getDate("Date"));
			so.setStatementItemDescription("INVOICE " + dateQueryResultSet.getString("InvoiceId"));
			stmObjAl.add(so);
		
		}
		pConn.closeConnection();
		return stmObjAl;
	}
	/**
	 * Builds a PDF statement for every customer whose Print box is ticked. It rebuilds customerAl
	 * from the table rows and removes the unticked rows by index. For each remaining customer it
	 * fetches that customer's line items into the shared customerStatementLineItemsAL, puts any
	 * balance-forward item first and calls createPdfStatements, which reads that list.
	 */
	private void createStatements() {

		if(dateEndDateChooser.getDate()==null) {
			showWarningMessage("No End Date chosen", "No Start Date");
			return;
		}
		// customerAl comes from the rows currently in the table, so after a search only the
		// customers listed are printed.
		createCustomerObjectsArray();
		
		customerStatementLineItemsAL.clear();
		Date endDate = new Date(dateEndDateChooser.getDate().getTime());
		
		
		JFrame frame = null;
		// The local null frame shadows the static one, so BalancingClass receives null as its
		// parent.
		BalancingClass statementBals = new BalancingClass(frame);
		
		ArrayList<Integer> selectedRows = new ArrayList<Integer>();

		int rowIndex = 0;
		int check = getColNames(CustomerStatementTable, "Print");
			 // Print cells must hold Boolean values; the cast unboxes them. Unticked (false)
			 // customers are left out; the ticked ones get statements.
			 for (int i=0; i<CustomerStatementTable.getRowCount(); i++){
				 rowIndex = i;
				 boolean value = (boolean)CustomerStatementTable.getValueAt(rowIndex, check);
				 	if(!value){
				 		selectedRows.add(i);
				 	}
				 }
			 // Indices are removed from highest to lowest so earlier removals do not shift the
			 // rest. With rows 1 and 3 unticked the order is 3 then 1; removing 1 first would move
			 // the customer at 3 to index 2.
			 Collections.reverse(selectedRows);
			 for (int i : selectedRows) {
				 Customer c = new Customer();
				 // i is an int, so remove(int) removes by position rather than by value.
				 c = customerAl.get(i);
				 customerAl.remove(i);
			 }
					
			
			
			for(Customer c : customerAl){
				// The start-date check sits inside the loop, so with From ticked and no start date
				// the method returns before the first customer is printed.
				if(fromCheckBox.isSelected()){
					if(dateStartDateChooser.getDate()==null) {
						showWarningMessage("No Start Date chosen", "No Start Date");
						return;
					}
					
					
		        
					Date startDate = new Date(dateStartDateChooser.getDate().getTime());
					customerStatementLineItemsAL = statementBals.selectBalancesInOrder(startDate, endDate, c.getCustomerId());
				} else{
					// Without a start date the two-argument overload is used, bounded only by the
					// end date.
					customerStatementLineItemsAL = statementBals.selectBalancesInOrder( endDate, c.getCustomerId()); 
				}
				// Sorted first, then the first item whose description contains Forward is moved to
				// the front, so it heads the statement whatever the sort placed there.
				Collections.sort(customerStatementLineItemsAL);
				int positionCounter = 0;
				for(StatementObject sto: customerStatementLineItemsAL){
					
					p("sorting the statement items in order");
					
					if(sto.getStatementItemDescription().contains("Forward")){
						p("Found the balance forward item now");
						// The break below is required: changing the list inside its own for-each
						// loop would make the iterator throw ConcurrentModificationException on
						// the next step.
						customerStatementLineItemsAL.remove(positionCounter);
						customerStatementLineItemsAL.add(0, sto); //put balance forward at start of AL
						break;
					}
					
					positionCounter++;
				}
				
				try {
					
					// Each customer is printed separately, and an exception for one is printed
					// while the loop moves on to the next.
					createPdfStatements(c.getCustomerId());
					
					
				}catch (FileNotFoundException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
				
				
			}
	}
	
	protected JDateChooser getDateStartDateChooser() {
		return dateStartDateChooser;
	}
	protected JDateChooser getDateEndDateChooser() {
		return dateEndDateChooser;
	}
	
		
	/**
	 * Properties file holding the window's last bounds, shared by storeWindowLocations and
	 * restoreWindowLocations.
	 */
	public static final String fileName = HOME_PATH + FILE_SEPARATOR + "PyxisInvoicingDirectory" + FILE_SEPARATOR
			+ "StmtWindowLocation.prop";
	private JCheckBox fromCheckBox;
	private JLabel lblCustomerTransactions;
	private JScrollPane scrollPane_1;
	private JTable preparedStatementTable;
	private JButton btnViewStatement;
	private JLabel customerTranLbl;
	private JCheckBox chckbxAddBalanceForward;
	private JSplitPane splitPane;
	private JTextField searchTxt;
	private JButton btnSearch;
	private JButton btnShowAllCustomers;
	private JPanel searchPanel;
	private JButton btnRefresh;

	/**
	 * Writes the frame's bounds as the properties x, y, w and h under a fixed comment line.
	 */
	public static void storeWindowLocations(Frame window) throws Exception {
		File file = new File(fileName);

		Properties p = new Properties();

		// Leaves maximised or iconified state first, so the bounds read next belong to the normal
		// window state that restore will reapply.
		window.setExtendedState(Frame.NORMAL);
		Rectangle r = window.getBounds();
		int x = (int) r.getX();
		int y = (int) r.getY();
		int w = (int) r.getWidth();
		int h = (int) r.getHeight();
		p.setProperty("x", "" + x);
		p.setProperty("y", "" + y);
		p.setProperty("w", "" + w);
		p.setProperty("h", "" + h);

		BufferedWriter br = new BufferedWriter(new FileWriter(file));

		p.store(br, "Properties of the user frame");
	}

	/**
	 * Reads the four keys back and applies them as one rectangle. Without the file the platform
	 * picks the location and the size set in the constructor stays. A missing key makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	public static void restoreWindowLocations(Frame window) throws IOException {
		File file = new File(fileName);

		if (!file.exists()) {
			window.setLocationByPlatform(true);
			return;
		}
		Properties p = new Properties();
		BufferedReader br = new BufferedReader(new FileReader(file));
		p.load(br);

		int x = Integer.parseInt(p.getProperty("x"));
		int y = Integer.parseInt(p.getProperty("y"));
		int w = Integer.parseInt(p.getProperty("w"));
		int h = Integer.parseInt(p.getProperty("h"));

		Rectangle r = new Rectangle(x, y, w, h);
		window.setBounds(r);
	}
	
	protected JCheckBox getFromCheckBox() {
		return fromCheckBox;
	}
	
	/**
	 * Rebuilds customerAl with one Customer per table row, in row order, from the string forms of
	 * the cell values. toArray(new Object[7]) returns a new, larger array when a row holds eight
	 * cells, as the rows built here do.
	 */
	protected void createCustomerObjectsArray() {
		customerAl.clear();
		Customer customer = null;
		int counter = 0;
		for(int i = 0; i < customerTableRowData.size(); i++) {

			Vector<Object> v = customerTableRowData.get(i);
			Object[] cust = v.toArray(new Object[7]);
			String[] custStringArray = new String[cust.length];

			int ii = 0;
			for (Object o : cust) {
				if (o != null) {
					custStringArray[ii] = String.valueOf(o.toString());
					ii++;
				} else {
					custStringArray[ii] = "***";
				}
			}
			customer = new Customer();

			if (counter > 0) {
				counter = 0;
			}
			// Integer.parseInt throws NumberFormatException if the first cell is not a whole
			// number.
			customer.setCustomerId(Integer.valueOf(Integer.parseInt(custStringArray[counter])));
			counter++;
			customer.setFirstName(custStringArray[counter]);
			counter++;
			customer.setLastName(custStringArray[counter]);
			counter++;
			// Org. is the only column tested for null in the raw cells; a null organisation
			// becomes an empty string.
			if (cust[counter] != null) {
				
				customer.setCompanyOrg((custStringArray[counter]));
				counter++;
			} else {
				customer.setCompanyOrg("");
				counter++;
			}

			customer.setLandLine(custStringArray[counter]);
			counter++;
			customer.setMobileNumber(custStringArray[counter]);
			counter++;
			customer.setEmailAddress(custStringArray[counter]);
			counter++;
			counter = 0;

			customerAl.add(customer);
		}
	}
	
	/**
	 * Turns customerStatementLineItemsAL into rows of the transactions table with a running
	 * balance, then labels the table with the customer of the first item. Each balance is the
	 * previous one plus debit minus credit: items with debit 100, credit 40 and debit 25 give
	 * balances 100, 60 and 85.
	 */
	private void viewSelectedCustomerStatement() {
		stmtColumnNames.clear();stmtRowData.clear();
		 
			// Matches the five column names added below.
			int columnCount = 5;
			
			stmtColumnNames.add("Date");stmtColumnNames.add("Details");
			stmtColumnNames.add("Debit");
			stmtColumnNames.add("Credit");
			stmtColumnNames.add("Balance");
		
		boolean rowsAddedToStatement = false;	
		double balanceForward = 0;
		for(StatementObject sto: customerStatementLineItemsAL) {	
			Vector<Object> row = new Vector<Object>(columnCount);
			rowsAddedToStatement = true;
			row.addElement(sto.getStatementDate());
			row.addElement(sto.getStatementItemDescription());
			row.addElement(StaticBigDecimal.getBigDecimalString(sto.getStatementDebitAmount()));
			row.addElement(StaticBigDecimal.getBigDecimalString(sto.getStatementCreditAmount()));
			balanceForward += sto.getStatementDebitAmount() - sto.getStatementCreditAmount();
			row.addElement(StaticBigDecimal.getBigDecimalString(balanceForward));
			stmtRowData.add(row);
		}
		
		// With no items only a warning is shown, and the customer label keeps its earlier text.
		if(!rowsAddedToStatement) {
			showWarningMessage("No records to display for the chosen date range.", "No Records");
		}	else {
			// get(0) is reached only when at least one item was added above.
			Customer cust = selectSingleCustomer(customerStatementLineItemsAL.get(0).getCustomerId());
			setSelectedCustomer(cust);
			customerTranLbl.setText(String.valueOf(getSelectedCustomer().getCustomerId()) + " " + getSelectedCustomer().getCompanyOrg() + " " + getSelectedCustomer().getFirstName() + " " + getSelectedCustomer().getLastName());
			updateStatementTable();
		}
	
	}
	/**
	 * As in updateCustomersTable, setDataVector rebuilds the columns, so widths and renderers are
	 * reapplied each time. They are set only when there are rows, and the four renderers are found
	 * by header name.
	 */
	public void updateStatementTable() {
		TableModel model = preparedStatementTable.getModel();
		preparedStatementTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		((DefaultTableModel) model).setDataVector(stmtRowData, stmtColumnNames);
		if(preparedStatementTable.getRowCount()>0) {
			preparedStatementTable.getColumnModel().getColumn(0).setPreferredWidth(110);
			preparedStatementTable.getColumnModel().getColumn(1).setPreferredWidth(160);
			
			int colIndex = getColNames(preparedStatementTable, "Debit");
			tableColumn  = preparedStatementTable.getColumnModel().getColumn(colIndex);
			tableColumn.setCellRenderer(new InvoiceTableCellRenderer());
			
			colIndex = getColNames(preparedStatementTable, "Credit");
			tableColumn  = preparedStatementTable.getColumnModel().getColumn(colIndex);
			tableColumn.setCellRenderer(new InvoiceTableCellRenderer());
			
			colIndex = getColNames(preparedStatementTable, "Balance");
			tableColumn  = preparedStatementTable.getColumnModel().getColumn(colIndex);
			tableColumn.setCellRenderer(new InvoiceTableCellRenderer());
		
			colIndex = getColNames(preparedStatementTable, "Date");
			tableColumn  = preparedStatementTable.getColumnModel().getColumn(colIndex);
			tableColumn.setCellRenderer(new InvoiceTableCellRenderer());
		}
	}
	
	protected JTable getPreparedStatementTable() {
		
		return preparedStatementTable;
		
	}
	
	/**
	 * Formats a date as two-digit day, abbreviated month and four-digit year, separated by
	 * hyphens, in the default locale.
	 */
	private String gDate(Date date) {
		SimpleDateFormat fm = new SimpleDateFormat("yyyy-MM-d");
      
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy");

        String fmtDate = formatter.format(date);
		return fmtDate;
    }
	
	
	/**
	 * Loads the statement design from the stationery file, selects the customer and starts a PDF
	 * named after that customer. The line items reach the PDF through createNewStatement reading
	 * the shared customerStatementLineItemsAL, so callers fill that list first. synchronized stops
	 * two threads on the same instance from interleaving through the shared design and PDF fields.
	 */
	protected synchronized void createPdfStatements(int custId) throws FileNotFoundException, IOException, ClassNotFoundException {
		
		statementDesignObjects.clear();
		
		
		String tempPath = HOME_PATH + FILE_SEPARATOR + "PyxisInvoicingDirectory" + FILE_SEPARATOR + "Stationary" + FILE_SEPARATOR + "statement.pyx"; 

		// A missing design file throws FileNotFoundException to the caller before any drawing
		// starts.
		ObjectInputStream ois = new ObjectInputStream(new BufferedInputStream(new FileInputStream(tempPath)));

		try {
			// Unchecked cast: the file must hold a serialised ArrayList of design objects.
			statementDesignObjects = (ArrayList<InvoiceDesignObject>) ois.readObject();
		} 
		finally {
			ois.close();
		}

		// An empty design leaves nothing to lay out, so no file is produced.
		if(statementDesignObjects.size() == 0) {
			showMessage("There are no records to display.", "No Records");
			return;
		}
		
		Customer customer = selectSingleCustomer(custId);
		setSelectedCustomer(customer);
		
		Calendar cal = Calendar.getInstance();
		// One day is 1000 × 60 × 60 × 24 = 86,400,000 ms, so the file name carries the previous
		// day's date while the STATEMENT_DATE field prints the current one.
		long yesterdayMillis = cal.getTimeInMillis() - (1000 * 60 * 60 * 24);  // now minus one day
		java.sql.Date sqlDate = new java.sql.Date(yesterdayMillis);
		java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("d MMM yyyy");
		String formattedDate = sdf.format(sqlDate);
		
		String custName ="";
		// Without an organisation the name is first_last; with one it is the id followed by the
		// organisation, so customer 12 with organisation Org gives 12 Org.
		if(customer.getCompanyOrg()==null) {
			custName = customer.getFirstName() + "_" + customer.getLastName();
		}else {
			custName = custId + " " + customer.getCompanyOrg() ; 
		}
		// prepareNewStatement appends .pdf to this name.
		prepareNewStatement("Acme Statement " + custName + " " + formattedDate);
		
	}
	
	
	
	
	/**
	 * Linear search of customerAl that returns the first customer with the id, or null when none
	 * matches or the list is empty.
	 */
	protected Customer findCustomerByid(int id) {
		Customer customer = null;
		for(Customer c : customerAl) {
			if(c.getCustomerId()==id) {
				return c;
			}
		}
		return customer;
	}
	/**
	 * The dimensions are 210 × 297 mm converted at about 2.8346 points per millimetre, the page
	 * size createNewStatement uses, and the casts truncate them to 595 × 841 pixels. The image is
	 * filled white and stored for font measurement.
	 */
	private void createBufferedImage(String path) throws IOException {
		double width =  595.275590551181 ;
		double height = 841.8897637795275;
		
		BufferedImage image = new BufferedImage((int) width, (int) height, BufferedImage.TYPE_INT_ARGB);
	 	Graphics2D graphics = image.createGraphics();
	 	// set to white
	 	graphics.setPaint(new java.awt.Color(255, 255, 255));

	 	graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
	 	
	 	setBufferedImageInTransformation(image);
		
	}
	/**
	 * Refreshes the measuring image and starts a statement PDF with .pdf appended to the name.
	 */
	private void prepareNewStatement(String statementFileName) throws IOException  {
		
		
		try {
			createBufferedImage("");
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		createNewStatement(statementFileName + ".pdf");
		
	}
	/**
	 * Overlays the generated data pages onto the template pages. For each of the first noOfPages
	 * pages, the template page's content is wrapped in a saved graphics state, the matching
	 * generated page is imported as a form XObject and appended as a layer with an identity
	 * transform, so the data keeps its coordinates over the design. The result is saved over
	 * pathToNewInvoice, replacing the data-only file. Both documents need at least noOfPages
	 * pages.
	 */
	private void addInvoiceDataToDesignedInvoice(String pathToNewInvoice, String pathToDesignedInvoicePdf, int noOfPages) throws IOException, COSVisitorException{
		  
		PDDocument invoiceDesignPdf = null; 
  		
  			invoiceDesignPdf = PDDocument.load(pathToDesignedInvoicePdf);
  	
  		PDDocument newInvoicePDF = null;
  		
  			newInvoicePDF = PDDocument.load(pathToNewInvoice); 
  		
  		LayerUtility lu = new LayerUtility(newInvoicePDF);
  		
	  		for (int pageCount = 0; pageCount < noOfPages; pageCount++) {
  			PDPage page = (PDPage) invoiceDesignPdf.getDocumentCatalog().getAllPages().get(pageCount);

  			// Wrapping in save/restore isolates graphics-state changes left by the template
  			// content, so they do not shift or recolour the layer added after it.
  			lu.wrapInSaveRestore(page);
  			AffineTransform transform = new AffineTransform();
  	
  			PDXObjectForm form = lu.importPageAsForm(newInvoicePDF, pageCount);
  			
  			lu.appendFormAsLayer(page, form, transform, "layer " + pageCount);
  		}
	  		
	  		invoiceDesignPdf.save(pathToNewInvoice);
	  		invoiceDesignPdf.close();
	  		newInvoicePDF.close();
		
	}
	/**
	 * Returns the AWT line height, ascent plus descent plus leading, for the object's font and
	 * size, measured on the shared image, which must already exist. This height, usually plus 2,
	 * is the vertical step used throughout createNewStatement.
	 */
	private int getFontCharHeight(InvoiceDesignObject ido) {
		String fullFontName = ido.getFontName(); // Arial_Bold
		int fontSize = Integer.valueOf(ido.getFontSize());
		Font font = getFontNameStyleAndSize(fullFontName, fontSize);

		BufferedImage bi = getBufferedImageInTransformation();
		Graphics2D g = bi.createGraphics();
		g.setFont(font);

		FontMetrics metrics = g.getFontMetrics(font);

		int fontHeight = metrics.getHeight();

		return fontHeight;
	}
	public void setBufferedImageInTransformation(BufferedImage bufferedImageInTransformation) {
		this.bufferedImageInTransformation = bufferedImageInTransformation;
	}
	public BufferedImage getBufferedImageInTransformation() {
		return bufferedImageInTransformation;
	}
	private Font getFontNameStyleAndSize(String fontName, int fontSize) {
		// Font names are of form FontName_BOLD , Times Roman and Times New Roman for
		// example

		String[] splitFontName = fontName.split("_");
		// Splits names on underscores: the first part is the family and each later token is
		// matched exactly, with later matches overriding earlier ones. HELVETICA_BOLD gives bold
		// HELVETICA, TIMES_BOLD_ITALIC ends italic only, and a token such as Bold stays plain
		// because the match is case-sensitive. OBLIQUE maps to Font.ITALIC.
		String PYXIS_PLAIN_FONT = "PLAIN";
		String PYXIS_BOLD_FONT = "BOLD";
		String PYXIS_ITALIC_FONT = "ITALIC";
		String PYXIS_OBLIQUE_FONT = "OBLIQUE";

		int fontStyle = Font.PLAIN; // integer values 0=PLAIN 1=BOLD 2=ITALIC 3=BOLD ITALIC see Java API

		for (String s : splitFontName) {
			if (s.equals(PYXIS_PLAIN_FONT)) {
				fontStyle = Font.PLAIN;
			} else if (s.equals(PYXIS_BOLD_FONT)) {
				fontStyle = Font.BOLD;
			} else if (s.equals(PYXIS_ITALIC_FONT)) {
				fontStyle = Font.ITALIC;
			} else if (s.equals(PYXIS_OBLIQUE_FONT)) {
				fontStyle = Font.ITALIC;
			}
		}

		Font font = new Font(splitFontName[0], fontStyle, fontSize);

		return font;

	}
	/**
	 * Estimates how many characters fit across the field from the width of the letter a, then
	 * wraps the text to that count with splitIntoLine. For a field 120 points wide and an a 6
	 * points wide the limit is 20 characters.
	 */
	private String[] getArrayOfTextLines(InvoiceDesignObject ido, String fieldText) {

		// Set the font and point size, then wrap the text to the field width

		String fullFontName = ido.getFontName(); // Arial_Bold
		int fontSize = Integer.valueOf(ido.getFontSize());
		Font font = getFontNameStyleAndSize(fullFontName, fontSize);

		BufferedImage bi = getBufferedImageInTransformation();
		Graphics2D g = bi.createGraphics();
		g.setFont(font);

		FontMetrics metrics = g.getFontMetrics(font);

		int fontHeight = metrics.getHeight();

		int stringWidth = metrics.stringWidth("a");
		int rectWidth = ido.getX2() - ido.getX1();
		int numberOfAsPerLine = rectWidth / stringWidth;

		String[] linesToPlace = null;

		linesToPlace = splitIntoLine(fieldText, numberOfAsPerLine, ido);

		return linesToPlace;

	}
	/**
	 * Greedy word wrap by character count rather than measured width. Words are taken in order, a
	 * line breaks before a word that would pass maxCharInLine, and a word longer than the limit is
	 * cut. Each word adds its length plus one for its space. With a limit of 10, Invoice
	 * 12345678901 gives Invoice 12 and 345678901, the long word being cut to fill the two
	 * characters left on the first line.
	 */
	public String[] splitIntoLine(String input, int maxCharInLine, InvoiceDesignObject ido) {
		
		BufferedImage existing = getBufferedImageInTransformation();
		Graphics2D g = (Graphics2D) existing.getGraphics();
		// Set the font name /style and size
		 		
		String fullFontName = ido.getFontName(); // Arial_Bold
		int fontSize = Integer.valueOf(ido.getFontSize());
		Font font = getFontNameStyleAndSize(fullFontName, fontSize);
		FontMetrics metrics = g.getFontMetrics(font);
		String[] errorString = new String[] { "ERROR-TEXT SIZE" };
		StringTokenizer tok = new StringTokenizer(input, " ");
		StringBuilder output = new StringBuilder(input.length());
		int lineLen = 0;
		while (tok.hasMoreTokens()) {
			String word = tok.nextToken();
			while (word.length() > maxCharInLine) {
				// When the current line has no room left for a cut piece, the whole result becomes
				// the single error line.
				if ((maxCharInLine - lineLen) <= 0) {
					return errorString;
				}

				output.append(word.substring(0, maxCharInLine - lineLen) + "\n");
				word = word.substring(maxCharInLine - lineLen);

				lineLen = 0;
			}

			if (lineLen + word.length() > maxCharInLine) {
				output.append("\n");
				lineLen = 0;
			}
			output.append(word + " ");

			lineLen += word.length() + 1;
		}

		// The space written after each word stays at the end of its line.
		return output.toString().split("\n");

	}
	/**
	 * Maps an exact design font name to a standard Type 1 PDF font; any other name, including a
	 * different letter case, returns null.
	 */
	private PDFont loadSelectedFont(String fontString) {
		PDFont chosenFont = null;

		if (fontString.equals("TIMES_ROMAN")) {
			chosenFont = PDType1Font.TIMES_ROMAN;
		} else if (fontString.equals("TIMES_BOLD")) {
			chosenFont = PDType1Font.TIMES_BOLD;
		} else if (fontString.equals("TIMES_ITALIC")) {
			chosenFont = PDType1Font.TIMES_ITALIC;
		} else if (fontString.equals("TIMES_BOLD_ITALIC")) {
			chosenFont = PDType1Font.TIMES_BOLD_ITALIC;
		} else if (fontString.equals("HELVETICA")) {
			chosenFont = PDType1Font.HELVETICA;
		} else if (fontString.equals("HELVETICA_BOLD")) {
			chosenFont = PDType1Font.HELVETICA_BOLD;
		} else if (fontString.equals("HELVETICA_OBLIQUE")) {
			chosenFont = PDType1Font.HELVETICA_OBLIQUE;
		} else if (fontString.equals("HELVETICA_BOLD_OBLIQUE")) {
			chosenFont = PDType1Font.HELVETICA_BOLD_OBLIQUE;
		} else if (fontString.equals("COURIER")) {
			chosenFont = PDType1Font.COURIER;
		} else if (fontString.equals("COURIER_BOLD")) {
			chosenFont = PDType1Font.COURIER_BOLD;
		} else if (fontString.equals("COURIER_BOLD_OBLIQUE")) {
			chosenFont = PDType1Font.COURIER_BOLD_OBLIQUE;
		} else if (fontString.equals("SYMBOL")) {
			chosenFont = PDType1Font.SYMBOL;
		} else if (fontString.equals("ZAPF_DINGBATS")) {
			chosenFont = PDType1Font.ZAPF_DINGBATS;
		}

		return chosenFont;

	}
	/**
	 * Redraws the header fields on a continuation page: the current date, a fixed continued text,
	 * the page number and the customer's name and address. It relies on the design objects stored
	 * during createNewStatement's first pass, so each getter here must return an object the design
	 * contained. PDF y counts up from the bottom, so each position subtracts the field's top
	 * offset and the font height from the page height.
	 */
	protected void addCustomerDataToMultiPageStatements(PDPageContentStream contentStream, double page_HEIGHT, int thisPageNumber) throws IOException, ClassNotFoundException {

		int height = 15; // field offset in the PDF document

		int fontSize = 0; // field font size in the PDF document

		if (getCurrentDesignObject().getObjectText().contains("STATEMENT_DATE")) {
			contentStream.setNonStrokingColor(getCurrentDesignObject().getFillColor());
			contentStream.setFont(loadSelectedFont(getCurrentDesignObject().getFontName()),
					getCurrentDesignObject().getFontSize());
			Calendar cal = Calendar.getInstance();
			long nowMillis = cal.getTimeInMillis();


			java.sql.Date sqlDate = new java.sql.Date(nowMillis);
			java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("d MMM yyyy");
			String formattedDate = sdf.format(sqlDate);

			// fontSize 10 sizes only the AWT font; the PDF font keeps the design size set above.
			height = getFontCharHeight(getCurrentDesignObject());
			fontSize = 10;
			Graphics2D g = getBufferedImageInTransformation().createGraphics();

			// Set the font name /style and size
			String fullFontName = getCurrentDesignObject().getFontName(); // Arial_Bold
			Font font = getFontNameStyleAndSize(fullFontName, fontSize);
			g.setFont(font);

			contentStream.beginText();

			contentStream.moveTextPositionByAmount(getCurrentDesignObject().getX1(),
					(float) (page_HEIGHT - getCurrentDesignObject().getY1() - height));

			contentStream.drawString(formattedDate);
			contentStream.endText();
		}

		if (getCarriedForwareObject().getObjectText().contains("CARRIED")) {
			contentStream.setNonStrokingColor(getCarriedForwareObject().getFillColor());
			contentStream.setFont(loadSelectedFont(getCarriedForwareObject().getFontName()),
					getCarriedForwareObject().getFontSize());

			String carriedForwardString = "CONTINUED FROM PREVIOUS PAGE";
			height = getFontCharHeight(getCarriedForwareObject());
			fontSize = 10;
			Graphics2D g = getBufferedImageInTransformation().createGraphics();

			// Set the font name /style and size
			String fullFontName = getCarriedForwareObject().getFontName(); // Arial_Bold
			Font font = getFontNameStyleAndSize(fullFontName, fontSize);
			g.setFont(font);
			g.setColor(getCarriedForwareObject().getFillColor());
			FontMetrics metrics = g.getFontMetrics(font);

			int lineWidth = metrics.stringWidth(carriedForwardString);

			contentStream.beginText();
			
			// Left starts at X1 and right starts lineWidth before X2. Centre starts at (X2 -
			// lineWidth) / 2, so X2 400 and a width of 100 give 150. The width comes from the AWT
			// font at size 10.
			if (getCarriedForwareObject().getTextAllignment() == PyxisInvoicingPaths.alignDirection.LEFT) {
				contentStream.moveTextPositionByAmount(getCarriedForwareObject().getX1(),
						(float) (page_HEIGHT - getCarriedForwareObject().getY1() - height));
			} else if (getCarriedForwareObject().getTextAllignment() == PyxisInvoicingPaths.alignDirection.RIGHT) {
				contentStream.moveTextPositionByAmount(getCarriedForwareObject().getX2() - lineWidth,
						(float) (page_HEIGHT - getCarriedForwareObject().getY1() - height));
			} else if (getCarriedForwareObject().getTextAllignment() == PyxisInvoicingPaths.alignDirection.CENTRE) {

				contentStream.moveTextPositionByAmount((getCarriedForwareObject().getX2() - lineWidth)/2,
						(float) (page_HEIGHT - getCarriedForwareObject().getY1() - height));
			}

			contentStream.drawString(carriedForwardString);
			contentStream.endText();
		}

		// The stored pages object is the last field whose text contains PAGES; it prints only the
		// page number passed in, such as 2 on the first continuation page.
		if (getPagesObject().getObjectText().contains("PAGE")) {
			
			contentStream.setNonStrokingColor(getPagesObject().getFillColor());
			contentStream.setFont(loadSelectedFont(getPagesObject().getFontName()),
					getPagesObject().getFontSize());

			String pageNumberString = String.valueOf(thisPageNumber);
			height = getFontCharHeight(getPagesObject());
			fontSize = 10;
			Graphics2D g = getBufferedImageInTransformation().createGraphics();

			// Set the font name /style and size
			String fullFontName = getPagesObject().getFontName(); // Arial_Bold
			Font font = getFontNameStyleAndSize(fullFontName, fontSize);
			g.setFont(font);

			contentStream.beginText();
			contentStream.moveTextPositionByAmount(getPagesObject().getX1(),
					(float) (page_HEIGHT - getPagesObject().getY1() - height));

			contentStream.drawString(pageNumberString);
			contentStream.endText();

		}

		// getPdfStream and contentStream are the same stream here, since createNewStatement passes
		// getPdfStream as the argument.
		if (getNameAddressObject().getObjectText().contains("NAME")) {
			getPdfStream().setNonStrokingColor(getNameAddressObject().getFillColor());
			getPdfStream().setFont(loadSelectedFont(getNameAddressObject().getFontName()),
					getNameAddressObject().getFontSize());

			String address = getSelectedCustomer().getFirstName() + " " + getSelectedCustomer().getLastName();
			String addressCompany = "" + getSelectedCustomer().getCompanyOrg();
			String address1 = "" + getSelectedCustomer().getAddress1();
			String address1b = "" + getSelectedCustomer().getTownCity();
			String address2 = "Co. " + getSelectedCustomer().getCounty();
			String address3 = "" + getSelectedCustomer().getCountry();
			// Concatenating a null field yields the text null, so each string has that text
			// removed, and a line left blank is skipped below.
			address.replace("null", "");
			addressCompany = addressCompany.replace("null", "");
			address = address.replace("null", "");
			address1 = address1.replace("null", "");
			address1b = address1b.replace("null", "");
			address2 = address2.replace("null", "");
			address3 = address3.replace("null", "");

			// Each address line sits one font height plus 2 below the previous one, and the first
			// line is already one step below the field top.
			height = getFontCharHeight(getNameAddressObject()) + 2;
			int lineSpacing = height;
			int lineCounter = 0;
			fontSize = getNameAddressObject().getFontSize();
			
			Graphics2D g = getBufferedImageInTransformation().createGraphics();

			// Set the font name /style and size
			String fullFontName = getNameAddressObject().getFontName(); // Arial_Bold
			Font font = getFontNameStyleAndSize(fullFontName, fontSize);
			g.setFont(font);
			
			for (int ii = 0; ii < 1; ii++) {
				getPdfStream().beginText();
				getPdfStream().moveTextPositionByAmount(getNameAddressObject().getX1() + 5,
						(float) (page_HEIGHT - getNameAddressObject().getY1() - height));

				getPdfStream().drawString(address);
				getPdfStream().endText();
				lineCounter++;

				if (addressCompany.trim().length() != 0) {
					height = height + lineSpacing;

					contentStream.beginText();
					contentStream.moveTextPositionByAmount(getNameAddressObject().getX1() + 5,
							(float) (page_HEIGHT - getNameAddressObject().getY1() - height));
					contentStream.drawString(addressCompany);
					contentStream.endText();
					lineCounter++;

				}

				if (address1.trim().length() != 0) {
					height = height + lineSpacing;

					contentStream.beginText();
					contentStream.moveTextPositionByAmount(getNameAddressObject().getX1() + 5,
							(float) (page_HEIGHT - getNameAddressObject().getY1() - height));

					contentStream.drawString(address1);

					contentStream.endText();
					lineCounter++;
				}

				if (address1b.trim().length() != 0) {
					height = height + lineSpacing;

					contentStream.beginText();
					contentStream.moveTextPositionByAmount(getNameAddressObject().getX1() + 5,
							(float) (page_HEIGHT - getNameAddressObject().getY1() - height));

					contentStream.drawString(address1b);

					contentStream.endText();
					lineCounter++;
				}

				if (address2.trim().length() != 0) {
					height = height + lineSpacing;

					contentStream.beginText();
					contentStream.moveTextPositionByAmount(getNameAddressObject().getX1() + 5,
							(float) (page_HEIGHT - getNameAddressObject().getY1() - height));

					contentStream.drawString(address2);
					contentStream.endText();
					lineCounter++;
				}

				if (address3.trim().length() != 0) {
					height = height + lineSpacing;

					contentStream.beginText();
					contentStream.moveTextPositionByAmount(getNameAddressObject().getX1() + 5,
							(float) (page_HEIGHT - getNameAddressObject().getY1() - height));

					contentStream.drawString(address3);
					contentStream.endText();

				}
			}

		}
	}
	
	/**
	 * Draws the statement data onto blank 210 × 297 mm pages, then merges them with the template.
	 * A first pass over the design fields draws the header fields once and records the objects
	 * later pages need. A second pass writes one row per line item and breaks to a new page when
	 * the row count passes the height limit. Finally the running total is drawn, the document
	 * saved to the statements folder, a template copy with the same page count built and overlaid,
	 * and the result opened.
	 */
	protected void createNewStatement(String fileName) {
		int numberOfPagesNeeded = 1;
		double balanceHolder = 0;
		// The output path is fixed here from the name as passed, so the suffix adjustment below
		// changes only the local name used in messages; callers here pass names already ending in
		// .pdf.
		String newlyCreatedInvoice = HOME_PATH + FILE_SEPARATOR + "PyxisInvoicingDirectory" + FILE_SEPARATOR + "Statements" + FILE_SEPARATOR + fileName;
		
		try {
			createBufferedImage("");
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if (fileName.endsWith(".pyx")) {
			fileName = fileName.replace(".pyx", ".pdf");
		} else if (!fileName.endsWith(".pdf")) {
			fileName = fileName + ".pdf";
		}

		
		int widthMM = 210; // USE for 8.3 INCHES PROPER PAGE
		int heightMM = 297; // USE for 11.7 INCHES		

		PDDocument document = null; 
	
		boolean nameAndAddressEntered = false;
		
		int fontSize = 12;

		try {
			document = new PDDocument();
			
			// millimetres to PDF points
			double page_WIDTH = widthMM * 2.8346456692913385826 ;

	    	// 297 mm gives 841.89 points and 210 mm gives 595.28; they are rounded to 842 and 595
	    	// for the page box, while the unrounded height is used for positioning.
	    	double page_HEIGHT = heightMM * 2.8346456692913385826;
	    	
	    	int w = (int) Math.round(page_WIDTH);
	    	int h = (int) Math.round(page_HEIGHT);
	    	PDRectangle pdr = new PDRectangle(w,h);
	    	
	    	// first page settings
			PDPage page = new PDPage(pdr);
			setPdfPage(page);
			document.addPage(getPdfPage());
			// The first-page stream is opened in append mode with compression, so it adds to the
			// page rather than replacing its contents. It stays open for every field on the page,
			// whatever their order, and is closed once, when the page ends.
			PDPageContentStream contentStream = new PDPageContentStream(document, getPdfPage(), true, true);
			setPdfStream(contentStream);

			// Only FIELD objects are drawn into this document.
			for(InvoiceDesignObject ido: statementDesignObjects){
				if(ido.getObjectType().equals("FIELD")){
					fieldObjects.add(ido);
				}
			}
			int height = 0;
			boolean dateEntered = false;
			boolean commentsEntered = false;
			boolean pageEntered = false;
			
			// First pass static fields we do this only once
			for (InvoiceDesignObject idof : fieldObjects) {
				
				// setNameAddressObject runs before the entered check, so with several NAME fields
				// the address is drawn at the first one while the last one is kept for
				// continuation pages.
				if (idof.getObjectText().contains("NAME")) {
					
					setNameAddressObject(idof);
					
					// continue skips every later test for this field, so a second NAME field is
					// not also checked as a date or page field.
					if(nameAndAddressEntered) {
						continue;
					}
					
                    contentStream.setNonStrokingColor(idof.getFillColor());
					// The address uses size 12 in the PDF whatever the design says, while line
					// spacing and the AWT font below use the design size.
					int headerFontSize = 12;
					
					contentStream.setFont(loadSelectedFont(idof.getFontName()), headerFontSize);
					
					String address = getSelectedCustomer().getFirstName() + " " + getSelectedCustomer().getLastName();
					String addressCompany = "" + getSelectedCustomer().getCompanyOrg();
					String address1 = "" + getSelectedCustomer().getAddress1();
					String address1b = "" + getSelectedCustomer().getTownCity();
					String address2 = "Co. " + getSelectedCustomer().getCounty();
					String address3 = "" + getSelectedCustomer().getCountry();
					address.replace("null", "");
					addressCompany = addressCompany.replace("null", "");
					address = address.replace("null", "");
					address1 = address1.replace("null", "");
					address1b = address1b.replace("null", "");
					address2 = address2.replace("null", "");
					address3 = address3.replace("null", "");
					
					height = getFontCharHeight(getNameAddressObject()) + 2;
					int lineSpacing = height;
					
					int lineCounter = 0;
					fontSize = getNameAddressObject().getFontSize();
					Graphics2D g = getBufferedImageInTransformation().createGraphics();

					// Set the font name /style and size
					String fullFontName = getNameAddressObject().getFontName(); // Arial_Bold
					Font font = getFontNameStyleAndSize(fullFontName, fontSize);
					g.setFont(font);

					for (int ii = 0; ii < 1; ii++) {
						getPdfStream().beginText();					
						getPdfStream().moveTextPositionByAmount(getNameAddressObject().getX1() + 5,
								(float) (page_HEIGHT - getNameAddressObject().getY1() - height));
						
						getPdfStream().drawString(address);
						getPdfStream().endText();
						lineCounter++;
						
						
						if (addressCompany.trim().length() != 0) {
							height = height + lineSpacing;
							
							contentStream.beginText();
							contentStream.moveTextPositionByAmount(getNameAddressObject().getX1() + 5,
									(float) (page_HEIGHT - getNameAddressObject().getY1() - height));
							contentStream.drawString(addressCompany);
							contentStream.endText();
							lineCounter++;
						
						}
						
						if (address1.trim().length() != 0) {
							height = height + lineSpacing;
							
							contentStream.beginText();
							contentStream.moveTextPositionByAmount(getNameAddressObject().getX1() + 5,
									(float) (page_HEIGHT - getNameAddressObject().getY1() - height));
							
							contentStream.drawString(address1);
							
							contentStream.endText();
							lineCounter++;
						}
						
						if (address1b.trim().length() != 0) {
							height = height + lineSpacing;
							
							contentStream.beginText();
							contentStream.moveTextPositionByAmount(getNameAddressObject().getX1() + 5,
									(float) (page_HEIGHT - getNameAddressObject().getY1() - height));
							
							contentStream.drawString(address1b);
							
							contentStream.endText();
							lineCounter++;
						}
						
						if (address2.trim().length() != 0) {
							height = height + lineSpacing;
							
							contentStream.beginText();
							contentStream.moveTextPositionByAmount(getNameAddressObject().getX1() + 5,
									(float) (page_HEIGHT - getNameAddressObject().getY1() - height));
							
							contentStream.drawString(address2);
							contentStream.endText();
							lineCounter++;
						}
						
						if (address3.trim().length() != 0) {
							height = height + lineSpacing;
							
							contentStream.beginText();
							contentStream.moveTextPositionByAmount(getNameAddressObject().getX1() + 5,
									(float) (page_HEIGHT - getNameAddressObject().getY1() - height));
							
							contentStream.drawString(address3);
							contentStream.endText();
							
						}
	 
					}
					nameAndAddressEntered = true;

				}
			
				// STATEMENT_DATE prints the current date as day, short month and year.
				if (idof.getObjectText().contains("STATEMENT_DATE")) {
					
					if(dateEntered) {
						continue;
					}
					
					setCurrentDesignObject(idof);
					contentStream.setNonStrokingColor(idof.getFillColor());

					contentStream.setFont(loadSelectedFont(idof.getFontName()), idof.getFontSize());
					
					Calendar cal = Calendar.getInstance();
					long nowMillis = cal.getTimeInMillis();

					java.sql.Date sqlDate = new java.sql.Date(nowMillis);
					java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("d MMM yyyy");
					String formattedDate = sdf.format(sqlDate);

					// Date position is one font height plus 2 below the field top.
					height = getFontCharHeight(idof)+ 2;
					fontSize = idof.getFontSize();
					Graphics2D g = getBufferedImageInTransformation().createGraphics();

					// Set the font name /style and size
					String fullFontName = idof.getFontName(); // Arial_Bold
					Font font = getFontNameStyleAndSize(fullFontName, fontSize);
					g.setFont(font);
					
					for (int ii = 0; ii < 1; ii++) {
						contentStream.beginText();
						contentStream.moveTextPositionByAmount(idof.getX1(),
								(float) (page_HEIGHT - idof.getY1() - height ));
						contentStream.drawString(formattedDate);
						contentStream.endText();
					}
					dateEntered = true; 
				}
				else {
					p("NO DATE TEXT AVAILABLE");
				}
				
				if (idof.getObjectText().contains("COMMENTS")) {
					
								
					if(commentsEntered) {
						continue;
					}
										
					contentStream.setNonStrokingColor(idof.getFillColor());

					contentStream.setFont(loadSelectedFont(idof.getFontName()), idof.getFontSize());
					
					
					height = getFontCharHeight(idof)+ 2;
					fontSize = idof.getFontSize();
					Graphics2D g = getBufferedImageInTransformation().createGraphics();

					// Set the font name /style and size
					String fullFontName = idof.getFontName(); // Arial_Bold
					Font font = getFontNameStyleAndSize(fullFontName, fontSize);
					g.getFontMetrics(font);
					g.setFont(font);
				
		
					for (int ii = 0; ii < 1; ii++) {
						contentStream.beginText();
						contentStream.moveTextPositionByAmount(idof.getX1() + 5,
								(float) (page_HEIGHT - idof.getY1() - height  - (height *ii)));
						contentStream.drawString("");
						contentStream.endText();
					}
					commentsEntered=true;
				}
				
				
				
				// Also matches PAGES fields, so the first field containing PAGE gets the number 1
				// even if it is the one later stored as the pages object.
				if (idof.getObjectText().contains("PAGE")) {
					
					p("ido field " + idof.getObjectText());
					if(pageEntered) {
						continue;
					}
					
					contentStream.setNonStrokingColor(idof.getFillColor());
					contentStream.setFont(loadSelectedFont(idof.getFontName()),
							idof.getFontSize());

					String pageNumberString = "1";
					height = getFontCharHeight(idof);
					fontSize = 10;
					Graphics2D g = getBufferedImageInTransformation().createGraphics();

					// Set the font name /style and size
					String fullFontName = idof.getFontName(); // Arial_Bold
					Font font = getFontNameStyleAndSize(fullFontName, fontSize);
					g.setFont(font);
					
							p("DRAWING THE EXTRA DATE");
					contentStream.beginText();
					contentStream.moveTextPositionByAmount(idof.getX1(),
							(float) (page_HEIGHT - idof.getY1() - height));
		
					contentStream.drawString(pageNumberString);
					contentStream.endText();
							
					pageEntered = true;
				} else {
					p("NO EXTRA PAGER DATE TEXT AVAILABLE");
				}
				
				// CARRIED and PAGES fields are only recorded here for continuation pages; no
				// continued text is drawn on page one.
				if (idof.getObjectText().contains("CARRIED")) {
	
					setCarriedForwareObject(idof);

				}
				if (idof.getObjectText().contains("PAGES")) {
	
					setPagesObject(idof);
				}
				
			}

			for (InvoiceDesignObject idof : fieldObjects) {
				p("ido objects are + " + idof.getObjectText());
				//make everything 10 size for now

				idof.setFontSize(10);
			}
			p("");

			int tempYCoordinate = 0;
			int yCoordinate = 0;

			boolean dateWorkDone = false;
			boolean descWorkDone = false;
			boolean debitWorkDone = false;
			boolean creditWorkDone = false;
			balanceHolder = 0;
			boolean balanceEntered = false;
			// Starts at 2500 but is replaced by the description field's Y2 once the first
			// description is drawn, since page_HEIGHT - (page_HEIGHT - Y2) equals Y2.
			int maxHeight = 2500; // magic number
			int noOfStatementLines = 0;
			
			String csName = "a"; 
			// one row per statement line item; the y coordinate moves down after each row
			for (StatementObject so : customerStatementLineItemsAL) {
				// balanceEntered resets for each item so each row gets one balance.
				balanceEntered = false;
				noOfStatementLines++;		
					
					// Row height for the break test comes from the first field object's font, plus
					// 2.
					height = getFontCharHeight(fieldObjects.get(0))+ 2;
					
					// The test doubles rows times height. With a description Y2 of 700 and a
					// height of 14, 25 × 28 = 700 does not exceed it but 26 × 28 = 728 does, so
					// the 26th item starts a new page.
					if ( (noOfStatementLines * height * 2) > maxHeight) {
						
						//write statement continued						
						for(InvoiceDesignObject idof : fieldObjects) {
							
							contentStream.setFont(loadSelectedFont(idof.getFontName()), idof.getFontSize());
							// On the page being closed, the total field shows CONTINUED >> instead
							// of an amount.
							if (idof.getObjectText().contains("STATEMENT_TOTAL")) {
								
								getPdfStream().setNonStrokingColor(idof.getFillColor());
								getPdfStream().setFont(loadSelectedFont(idof.getFontName()), idof.getFontSize());
								
								height = getFontCharHeight(idof)+ 2;
								fontSize = idof.getFontSize();
								Graphics2D g = getBufferedImageInTransformation().createGraphics();

								// Set the font name /style and size
								String fullFontName = idof.getFontName(); // Arial_Bold
								Font font = getFontNameStyleAndSize(fullFontName, fontSize);
								g.setFont(font);
								
								for (int ii = 0; ii < 1; ii++) {
									contentStream.beginText();
									contentStream.moveTextPositionByAmount(idof.getX1() + 5,
											(float) (page_HEIGHT - idof.getY1() - height));
									contentStream.drawString("CONTINUED >>");
									contentStream.endText();
								}
							}
						}
						
						
						// The page's stream is closed before the next page is added, so all later
						// drawing goes through the new stream.
						if (getPdfStream() != null)
							getPdfStream().close();
						
						page = new PDPage(pdr);
	    				setPdfPage(page);
	    				csName = csName + "a";
						document.addPage(page);
						
						// Continuation pages use the two-argument constructor, which writes fresh
						// content rather than appending, unlike the first page's stream.
						PDPageContentStream newContentStream = new PDPageContentStream(document, getPdfPage());
                        setPdfStream(newContentStream); 
                         
                        // Resetting the counters restarts rows at the top of the new page;
                        // numberOfPagesNeeded later sizes the template copy.
                        noOfStatementLines = 0;
                        yCoordinate = 0;
                        numberOfPagesNeeded++;
                        
                        try {
                        	// Redraws the header fields on the new page, numbered with the updated
                        	// page count.
                        	addCustomerDataToMultiPageStatements(getPdfStream(), page_HEIGHT, numberOfPagesNeeded);
						} catch (ClassNotFoundException e) {
							
							e.printStackTrace();
						}
                        
				}	
					p("max Height " + String.valueOf(maxHeight));
					p("nO of Statement lines x 25 " + String.valueOf(noOfStatementLines * 25));
					p("");
					
					p("");
					p("Processing statement line items array " + so.getStatementItemDescription());
					p("");
					// Per-item flags let each column type draw once per item even if the design
					// repeats it.
					descWorkDone = false;
					dateWorkDone = false;
					debitWorkDone = false;
					creditWorkDone = false;
				
					InvoiceDesignObject idof = null;
					
					for (int i = 0; i < fieldObjects.size(); i++) {
					
						idof = fieldObjects.get(i);

						p("object name is " + idof.getObjectText() + " " + i + " of a total of " + fieldObjects.size());
	
						// Refetched for each field because a page break may have replaced the
						// stream.
						contentStream = getPdfStream();
						
					
						if (idof.getObjectText().contains("DESCRIPTION")) {
							
							p("Processing description object.");
							if(descWorkDone) {
								p("Description work is done");
								continue;
							}
							getPdfStream().setNonStrokingColor(idof.getFillColor());
							getPdfStream().setFont(loadSelectedFont(idof.getFontName()), idof.getFontSize());
							// The description is wrapped to the field width before drawing; an
							// overlong piece can turn it into the single error line from
							// splitIntoLine.
							String[] lines = getArrayOfTextLines(idof, String.valueOf(so.getStatementItemDescription()));
							height = getFontCharHeight(idof)+ 2;
							fontSize = idof.getFontSize();
							fontSize = 10;
							Graphics2D g = getBufferedImageInTransformation().createGraphics();

							// Set the font name /style and size
							String fullFontName = idof.getFontName(); // Arial_Bold
							Font font = getFontNameStyleAndSize(fullFontName, fontSize);
							g.setFont(font);
							p("Description font to string " + font.toString());
							p("font size " + fontSize);
							
							maxHeight = (int) (page_HEIGHT - (page_HEIGHT - idof.getY2()));
							
							// Wrapped lines stack one font height apart within the item, while
							// yCoordinate moves by the fixed step at the end of the item.
							for (int ii = 0; ii < lines.length; ii++) {
								contentStream.beginText();
								p("drawing left aligned description text " + lines[ii]);
								contentStream.moveTextPositionByAmount(idof.getX1() + 5,
										(float) (page_HEIGHT - idof.getY1() - height - (height * ii) - yCoordinate));
								contentStream.drawString(lines[ii]);
								
								tempYCoordinate = tempYCoordinate + height;
								p("temp y " + tempYCoordinate);
		
								
								contentStream.endText();
							}
							
							descWorkDone = true;
							
						}
						
						
						
						//date
						if (idof.getObjectText().contains("DATE_COLUMN")) {
							
							if(dateWorkDone) {
								continue;
							}
							
							contentStream.setNonStrokingColor(idof.getFillColor());
							contentStream.setFont(loadSelectedFont(idof.getFontName()), idof.getFontSize());
							String[] lines = getArrayOfTextLines(idof, String.valueOf(so.getStatementDate()));
							height = getFontCharHeight(idof)+ 2;
							
							// The drawn text is the date in gDate's hyphenated form.
							String formattedDate = gDate(so.getStatementDate());
							fontSize = idof.getFontSize();
							fontSize = 10;
							Graphics2D g = getBufferedImageInTransformation().createGraphics();

							// Set the font name /style and size
							String fullFontName = idof.getFontName(); // Arial_Bold
							Font font = getFontNameStyleAndSize(fullFontName, fontSize);
							g.setFont(font);

							contentStream.beginText();
									contentStream.moveTextPositionByAmount(idof.getX1() + 5,
											(float) (page_HEIGHT - idof.getY1() - height - yCoordinate));

									contentStream.drawString(formattedDate);
									
									
									contentStream.endText();
							
							
							dateWorkDone = true; 
							
						}
						//debit, right aligned
						if (idof.getObjectText().contains("DEBIT_COLUMN")) {
						
							
							if(debitWorkDone) {
								continue;
							}
							
							contentStream.setNonStrokingColor(idof.getFillColor());
							contentStream.setFont(loadSelectedFont(idof.getFontName()), idof.getFontSize());
														

							height = getFontCharHeight(idof)+ 2;
							
							String debitValueString = "";
							
							String description = so.getStatementItemDescription();
							
							// The exact description Balance Forward shows no debit; other rows
							// show a debit only when it is above zero.
							if(description.equals("Balance Forward")) {
								debitValueString = "";
							}else {
								if (so.getStatementDebitAmount() > 0) {
									BigDecimal debitValue = StaticBigDecimal.getBigDecimalString(so.getStatementDebitAmount());
									debitValueString =StaticBigDecimal.getBigDecimalString(debitValue);
								}
							}
							
							fontSize = idof.getFontSize();
							fontSize = 10;
							Graphics2D g = getBufferedImageInTransformation().createGraphics();

							// Set the font name /style and size
							String fullFontName = idof.getFontName(); // Arial_Bold
							Font font = getFontNameStyleAndSize(fullFontName, fontSize);
							FontMetrics metrics = g.getFontMetrics(font);
							g.setFont(font);
							
							contentStream.beginText();
									// Right alignment starts the text lineWidth before X2, so X2
									// 500 and a width of 30 start it at 470; the width comes from
									// the AWT font at size 10.
									int lineWidth = metrics.stringWidth(debitValueString);
									
									contentStream.moveTextPositionByAmount(idof.getX2() - lineWidth,
											(float) (page_HEIGHT - idof.getY1() - height - yCoordinate));

									contentStream.drawString(debitValueString);
									
									
									contentStream.endText();

							debitWorkDone = true;
							
						}else {
							p("NO DISCOUNT TEXT AVAILABLE");
						}
						
						//credit, right aligned
						if (idof.getObjectText().contains("CREDIT_COLUMN")) {
							
							if(creditWorkDone) {
								continue;
							}
							
							contentStream.setNonStrokingColor(idof.getFillColor());
							contentStream.setFont(loadSelectedFont(idof.getFontName()), idof.getFontSize());
							
							String creditValueString = "";
							// Credits show only when above zero, so a zero credit leaves the cell
							// blank.
							if (so.getStatementCreditAmount() > 0) {
								BigDecimal creditValue = StaticBigDecimal.getBigDecimalString(so.getStatementCreditAmount());
								creditValueString =StaticBigDecimal.getBigDecimalString(creditValue);
							}
							
							height = getFontCharHeight(idof)+ 2;
							fontSize = idof.getFontSize();
							fontSize = 10;
							Graphics2D g = getBufferedImageInTransformation().createGraphics();

							// Set the font name /style and size
							String fullFontName = idof.getFontName(); // Arial_Bold
							Font font = getFontNameStyleAndSize(fullFontName, fontSize);
							FontMetrics metrics = g.getFontMetrics(font);
							g.setFont(font);
							contentStream.beginText();
									int lineWidth = metrics.stringWidth(creditValueString);

									contentStream.moveTextPositionByAmount(idof.getX2() - lineWidth,
											(float) (page_HEIGHT - idof.getY1() - height - yCoordinate));

									contentStream.drawString(creditValueString);
									
									contentStream.endText();

							creditWorkDone = true;
							
						}else {
							p("NO VAT RATE TEXT AVAILABLE");
						}
						//running balance, right aligned
						if (idof.getObjectText().contains("BALANCE_COLUMN")) {
							p("Doing balance work now . . . " + balanceEntered);
							// A second BALANCE field for the same item ends the field loop through
							// break rather than continue.
							if(balanceEntered) {
								break;
							}
							
							contentStream.setNonStrokingColor(idof.getFillColor());
							contentStream.setFont(loadSelectedFont(idof.getFontName()), idof.getFontSize());
							
							// Running balance carried across pages: add the debit, subtract the
							// credit, so a debit of 100 then a credit of 40 shows 100 then 60.
							balanceHolder = balanceHolder + so.getStatementDebitAmount();
							balanceHolder = balanceHolder - so.getStatementCreditAmount();
							p("");
							p("Doing balance work now REPEAT. . ." + balanceHolder);
							BigDecimal balance = StaticBigDecimal.getBigDecimalString(balanceHolder);
							String bal = StaticBigDecimal.getBigDecimalString(balance);
							height = getFontCharHeight(idof)+ 2;
							fontSize = idof.getFontSize();
							fontSize = 10;
							Graphics2D g = getBufferedImageInTransformation().createGraphics();

							// Set the font name /style and size
							String fullFontName = idof.getFontName(); // Arial_Bold
							Font font = getFontNameStyleAndSize(fullFontName, fontSize);
							FontMetrics metrics = g.getFontMetrics(font);
							g.setFont(font);
							contentStream.beginText();
									int lineWidth = metrics.stringWidth(bal);

									contentStream.moveTextPositionByAmount(idof.getX2() - lineWidth,
											(float) (page_HEIGHT - idof.getY1() - height - yCoordinate));

									contentStream.drawString(bal);
							
									
									contentStream.endText();
									

							balanceEntered = true;	
						}
						tempYCoordinate = tempYCoordinate + 5;
						
						}
					
					
					
					// Each item moves the next row down by a fixed 15 points, whatever the font
					// height.
					int jumpIncrement = 15;
					yCoordinate = yCoordinate + jumpIncrement;
					p("y coordinate -> " + yCoordinate);
				
			}
			
			boolean totalEntered = false;
			// add the statement total
			for (InvoiceDesignObject idof : fieldObjects) {
				// Only the first STATEMENT_TOTAL field gets the total, drawn on the last page's
				// stream.
				if(totalEntered) {
					break;
				}
			
				if (idof.getObjectText().contains("STATEMENT_TOTAL")) {
					p("***********************ADDING THE STATEMENT TOTAL NOW ****************************");
					getPdfStream().setNonStrokingColor(idof.getFillColor());
					// The total uses size 12 in the PDF, while its AWT font uses the design size,
					// which is 10 after the earlier reset.
					getPdfStream().setFont(loadSelectedFont(idof.getFontName()), 12);

					BigDecimal balance = StaticBigDecimal.getBigDecimalString(balanceHolder);
					String bal = StaticBigDecimal.getBigDecimalString(balance);
					
					// With the month-end box ticked, the final balance is stored as a balance
					// entry for the selected customer dated at the end date, which both callers
					// checked for null.
					if(chckbxAddBalanceForward.isSelected()) {
						Balance balObject = new Balance();
						balObject.setAmount(balanceHolder);
						Date endDate = new Date(dateEndDateChooser.getDate().getTime());
						balObject.setDate(endDate);
						balObject.setCustomerId(getSelectedCustomer().getCustomerId());
						TransactionEntryUI tui = new TransactionEntryUI("Hide UI - This text calls an overloaded constructor that does nothing!");
						tui.addBalanceEntryToDatabase(balObject);
					}
					
					
					height = getFontCharHeight(idof)+ 2 ;
					fontSize = idof.getFontSize();
					Graphics2D g = getBufferedImageInTransformation().createGraphics();

					// Set the font name /style and size
					String fullFontName = idof.getFontName(); // Arial_Bold
					Font font = getFontNameStyleAndSize(fullFontName, fontSize);
					g.setFont(font);
					
					for (int ii = 0; ii < 1; ii++) {
						contentStream.beginText();						
						contentStream.moveTextPositionByAmount(idof.getX1() + 5,
								(float) (page_HEIGHT - idof.getY1() - height  - (height *ii)));
						contentStream.drawString(bal);
						contentStream.endText();
						balanceHolder = 0;
					}
					totalEntered=true;
				}
			}
			
			// Closing the last stream writes its content to the page before the document is saved.
			if (getPdfStream() != null)
				getPdfStream().close();
			
			p("Statement created " + fileName);

            
            PDDocumentInformation docInfo = new PDDocumentInformation();
            // Sets only the Producer entry of the document information.
            docInfo.setProducer("Pyxis PDF Numbering Engine 2.0");
            document.setDocumentInformation(docInfo);

			document.save(newlyCreatedInvoice);
			
			document.close();

			p("Closing the document now " + fileName);
			
			// statement.pdf is the designed template; its first page is copied numberOfPagesNeeded
			// times into StatementTemplate.pdf, which then receives the data as a layer.
			String pdfTemplatePath = HOME_PATH + FILE_SEPARATOR + "PyxisInvoicingDirectory" + FILE_SEPARATOR + "statement.pdf";
			String pagedTemplate = HOME_PATH + FILE_SEPARATOR + "PyxisInvoicingDirectory" + FILE_SEPARATOR + "StatementTemplate" + ".pdf";
			
			
			createDocumentWithCorrectNumberOfPages(pdfTemplatePath, pagedTemplate, numberOfPagesNeeded); // creates and saves
			
			
			//add the statement data to the newly created document
			
			try {
				addInvoiceDataToDesignedInvoice(newlyCreatedInvoice, pagedTemplate ,  numberOfPagesNeeded);
			} catch (COSVisitorException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		} catch (IOException e) {
			// Error paths show a dialog and close the document; the viewer is still asked to open
			// the output path below, which it does only if the file exists.
			showErrorMessage("ERROR EXPORTING PDF DOCUMENT (E1319) " + NEWLINE + e.getMessage(), "PDF EXPORT ERROR");
			e.printStackTrace();
			if (document != null) {
				try {
					document.close();
				} catch (IOException e1) {
					e1.printStackTrace();
					showErrorMessage("ERROR EXPORTING PDF DOCUMENT (E1326) " + NEWLINE + e1.getMessage(),
							"PDF EXPORT ERROR");
				}
			}

		} catch (COSVisitorException e) {
			e.printStackTrace();
			showErrorMessage("ERROR EXPORTING PDF DOCUMENT (E1334) " + NEWLINE + e.getMessage(), "PDF EXPORT ERROR");
			if (document != null) {
				try {
					document.close();
				} catch (IOException e1) {
					e1.printStackTrace();
					showErrorMessage("ERROR EXPORTING PDF DOCUMENT (E1341) " + NEWLINE + e1.getMessage(),
							"PDF EXPORT ERROR");
				}
			}
		} catch (SQLException e) {
			// A failure storing the month-end balance skips the rest of the drawing and the save.
			showWarningMessage("Error adding balance to Balances table", "Data Error");
			e.printStackTrace();
		}
		
		openTheNewInvoiceInDefaultPDFviewer(newlyCreatedInvoice);
	
			
		
	}
	/**
	 * Builds a document of pagesNeeded copies of the template's first page and saves it to
	 * newFileNameAndDestination. Both documents are closed in the finally block;
	 * createNewStatement passes at least one page.
	 */
	protected synchronized void createDocumentWithCorrectNumberOfPages(String pathToFile, String newFileNameAndDestination, int pagesNeeded) throws IOException{
		
		p("CREATING THE NEW DOCUMENT ");
		
		String invoiceTemplatePDF = pathToFile;
		PDDocument pdDoc = null;
		PDDocument pdDocumentBasedOnOriginal = null;
		
		// the template whose first page is copied once per page needed
		pdDoc = PDDocument.load(invoiceTemplatePDF);
		PDPage templatepage = (PDPage) pdDoc.getDocumentCatalog().getAllPages().get(0);

		try {
			
				pdDocumentBasedOnOriginal = new PDDocument();
				
				for(int i = 0; i < pagesNeeded; i++) {
					pdDocumentBasedOnOriginal.importPage(templatepage);
		
				}
	            
	            PDDocumentInformation docInfo = new PDDocumentInformation();
	            docInfo.setProducer("Pyxis PDF Numbering Engine 2.0");
	            pdDocumentBasedOnOriginal.setDocumentInformation(docInfo);
				
				
				pdDocumentBasedOnOriginal.save(newFileNameAndDestination);
				
		}catch (IOException e) {
			e.printStackTrace();
			
		} catch (COSVisitorException e) {
			e.printStackTrace();
			
		}
		
		
		finally {
			if (pdDocumentBasedOnOriginal != null) {
				pdDocumentBasedOnOriginal.close();
			}
			
			if(pdDoc != null) {
				pdDoc.close();
			}
			
		}
	}
	/**
	 * Opens the file with the desktop's default handler. Nothing happens if the file is missing or
	 * the desktop API is unsupported, and failures are printed.
	 */
	private void openTheNewInvoiceInDefaultPDFviewer(String source){
		try{
			File pdfFile = new File(source);
			if (pdfFile.exists()) {

				if (Desktop.isDesktopSupported()) {
					Desktop.getDesktop().open(pdfFile);
				} else {
					p("Awt Desktop is not supported!");
				}

			}

		}catch(Exception ex){
			ex.printStackTrace();
		}	
	}	
	

	protected Customer getSelectedCustomer() {
		return selectedCustomer;
	}

	protected void setSelectedCustomer(Customer selectedCustomer) {
		this.selectedCustomer = selectedCustomer;
	}
	public void setPdfStream(PDPageContentStream pdfStream) {
		this.pdfStream = pdfStream;
	}
	public PDPageContentStream getPdfStream() {
		return pdfStream;
	}
	
	public void setPdfPage(PDPage pdfPage) {
		this.pdfPage = pdfPage;
	}
	public PDPage getPdfPage() {
		return pdfPage;
	}
	protected InvoiceDesignObject getCurrentDesignObject() {
		return currentDesignObject;
	}

	protected void setCurrentDesignObject(InvoiceDesignObject currentDesignObject) {
		this.currentDesignObject = currentDesignObject;
	}
	protected InvoiceDesignObject getNameAddressObject() {
		return nameAddressObject;
	}

	protected void setNameAddressObject(InvoiceDesignObject nameAddressObject) {
		this.nameAddressObject = nameAddressObject;
	}
	public void setCarriedForwareObject(InvoiceDesignObject carriedForwareObject) {
		this.carriedForwareObject = carriedForwareObject;
	}
	public InvoiceDesignObject getCarriedForwareObject() {
		return carriedForwareObject;
	}
	public void setPagesObject(InvoiceDesignObject pagesObject) {
		this.pagesObject = pagesObject;
	}
	public InvoiceDesignObject getPagesObject() {
		return pagesObject;
	}

	/**
	 * Queries one customer by id into a new Customer, mapping address2 to town or city and extravc
	 * to county. When no row matches, the returned customer keeps its defaults and no id is set.
	 * Errors show a dialog and return that same customer.
	 */
	protected Customer selectSingleCustomer(int customerId) {

		Customer selectedCustomer = new Customer();

		
		
		String filePath = HOME_PATH + FILE_SEPARATOR + "PyxisInvoicingDirectory" + FILE_SEPARATOR
				+ "Connection.prop";

		File f = new File(filePath);

		if (f.exists()) {

			loadDBObjectNoDialog(filePath);

		}
		
		PyxisInvoicingConnection dbConn = new PyxisInvoicingConnection(frame);
		Connection con = dbConn.openDatabaseConnection();


		String sql = "SELECT firstname, lastname, org, address1, address2, extravc " + "FROM customers WHERE id=?";

		try {
			p("SELECTING CUSTOMERS . . .");

			PreparedStatement preparedStmt = con.prepareStatement(sql);
			preparedStmt.setInt(1, customerId);
			int count = 0;

			ResultSet rSetS = preparedStmt.executeQuery();

			ResultSetMetaData mDataS = rSetS.getMetaData();
			int columns = mDataS.getColumnCount();

			for (int i = 1; i < columns + 1; i++) {
				count++;
			}

			while (rSetS.next()) {
				
				selectedCustomer.setFirstName(rSetS.getString("firstname"));
				selectedCustomer.setLastName(rSetS.getString("lastname"));
				selectedCustomer.setCompanyOrg(rSetS.getString("org"));
				selectedCustomer.setAddress1(rSetS.getString("address1"));
				selectedCustomer.setTownCity(rSetS.getString("address2"));
				selectedCustomer.setCounty(rSetS.getString("extravc"));
				selectedCustomer.setCustomerId(customerId);
			
			}
			
			dbConn.closeConnection();

			return selectedCustomer;
		} catch (SQLException e) {
			showErrorMessage("Error filling the Employee table data: " + e.getMessage(), "Error PCI 318");
			e.printStackTrace();
			return selectedCustomer;
		}
		finally {
			dbConn.closeConnection();
		}

	}
	/**
	 * Fills customerStatementLineItemsAL for the one selected customer, then shows it in the table
	 * for VIEW or prints it for any other value. The checks run in order: design file present, end
	 * date chosen, row selected, and start date present when From is ticked; each failing check
	 * returns early.
	 */
	private void createStatement(String viewOrCreateStatement) {
		String tempPath = HOME_PATH + FILE_SEPARATOR + "PyxisInvoicingDirectory" + FILE_SEPARATOR + "Stationary" + FILE_SEPARATOR + "statement.pyx"; 
		
		File f = new File(tempPath);
		if (!(f.exists())) {
			showMessage("You must design a pdf invoice in Design View.");
			// Opens the design setup on the shared frame before returning.
			PyxisInvoiceSetup.getInstance(frame); 
			return;
		}
		if(dateEndDateChooser.getDate()==null) {
			showWarningMessage("No End Date chosen", "No Start Date");
			return;
		}
		
		if(CustomerStatementTable.getSelectedRowCount()==0) {
			showWarningMessage("No Row Selected", "No Selection");
			return;
		}
		customerStatementLineItemsAL.clear();
		Date endDate = new Date(dateEndDateChooser.getDate().getTime());
		JFrame frame = null;
		BalancingClass statementBals = new BalancingClass(frame);
		
		ArrayList<Integer> selectedRows = new ArrayList<Integer>();
		int rowIndex = CustomerStatementTable.getSelectedRow();
		int check = getColNames(CustomerStatementTable, "Print");
		int checkCustIdColumn = getColNames(CustomerStatementTable, "Cust. Id");
		int customerNum = (int) CustomerStatementTable.getValueAt(rowIndex,checkCustIdColumn);
		p("Table row count " + CustomerStatementTable.getRowCount());
		// Ticks the selected customer's Print box as a side effect.
		CustomerStatementTable.setValueAt(true, rowIndex, check);
		
				if(fromCheckBox.isSelected()){
					if(dateStartDateChooser.getDate()==null) {
						showWarningMessage("No Start Date chosen", "No Start Date");
						return;
					}
					
					
		        
					Date startDate = new Date(dateStartDateChooser.getDate().getTime());
					customerStatementLineItemsAL = statementBals.selectBalancesInOrder(startDate, endDate, customerNum);
				} else{
					customerStatementLineItemsAL = statementBals.selectBalancesInOrder( endDate, customerNum); 
				}
				
				// A one-item list is left as it is. With two or more, the first Forward item is
				// moved to the front, or dropped if it has no date, and the list is then sorted,
				// so the sort decides the final order.
				if (customerStatementLineItemsAL.size() > 1) {
					int positionCounter = 0;
					for (StatementObject sto : customerStatementLineItemsAL) {

						p("sorting the statement items in order");

						if (sto.getStatementItemDescription().contains("Forward")) {
							p("Found the balance forward item now");
							customerStatementLineItemsAL.remove(positionCounter);
							if (sto.getStatementDate() != null) {
								customerStatementLineItemsAL.add(0, sto); // put balance forward at start of AL
							}

							// break leaves the loop before the iterator sees the changed list, as
							// in createStatements.
							break;
						}

						positionCounter++;
					}
					Collections.sort(customerStatementLineItemsAL);
				}
				
					//view or create a statement
				if(viewOrCreateStatement.equals("VIEW")) {
					// VIEW selects the customer before building the table and sets the label again
					// afterwards.
					setSelectedCustomer(selectSingleCustomer(customerNum));
					viewSelectedCustomerStatement();
					customerTranLbl.setText(String.valueOf(getSelectedCustomer().getCustomerId()) + " " + getSelectedCustomer().getCompanyOrg() + " " + getSelectedCustomer().getFirstName() + " " + getSelectedCustomer().getLastName());
				}else {
					try {
						createPdfStatements(customerNum);
					}catch (FileNotFoundException e1) {
						e1.printStackTrace();
					} catch (IOException e1) {
						e1.printStackTrace();
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
				}
				
			
	}
	/**
	 * Opens the document named in the selected Details cell in the invoice window. The text is
	 * split on single spaces: for invoices the third token is the number, so Invoice No 42 gives
	 * 42; for credit notes it is the fourth, so Credit Note No 7 gives 7. Balance-only documents
	 * are refused, and an existing static invoice window is reused.
	 */
	protected void parseSelectedRow() {
		
		
		if (preparedStatementTable.getSelectedRowCount() == 0) {
			showWarningMessage("No row selected. Please select a row first!", "No Row Selected");
			return;
		}

		int rowIndex = preparedStatementTable.getSelectedRow();
		int columnIndex = getColNames(preparedStatementTable, "Details");

		String detailsValue = (String) preparedStatementTable.getValueAt(rowIndex, columnIndex);
		String[] detailArray = detailsValue.split(" ");

		String docType = detailArray[0].toUpperCase();

		if (docType.startsWith("INVOICE")) {

			// Fewer tokens throw ArrayIndexOutOfBoundsException, and a non-numeric token throws
			// NumberFormatException.
			int docNumber = Integer.valueOf((detailArray[2])); // choose the third piece of data "Invoice No..." the
																// data is always here

			try {
				// Uses the customer set by the last view, so the table must have been filled
				// through that path.
				Customer cust = selectSingleCustomer(getSelectedCustomer().getCustomerId());
				Invoice inv = selectInvoice(docNumber);
				if (!inv.isBalanceOnly()) {

					 pInvoicing = PyxisInvoicing.piStatic;
						if(pInvoicing instanceof Object) {
							pInvoicing.setSelectedCustomer(cust);
							PyxisInvoicing.frame.setVisible(true);
						}
						else {					
							pInvoicing = new PyxisInvoicing();
							pInvoicing.setSelectedCustomer(cust);
							PyxisInvoicing.frame.setVisible(true);
						}
					
					
					// Sets the number, loads its line items, then replaces the window's invoice
					// and fills its order number and reference before marking it as an invoice.
					PyxisInvoicing.setCurrentInvoiceNumber(docNumber);
					pInvoicing.remoteLoadInvoiceLineItems();
					pInvoicing.invoice = selectInvoice(docNumber);
					
					pInvoicing.addOrderNumberAndRef(inv);
					
					PyxisInvoicing.setCreditNote(false);
					pInvoicing.getLblInvoice().setText("Invoice");
					
				} else {
					showWarningMessage("The balance only is available for this inovice. "+ NEWLINE + "It cannot be displayed.", "Unable to Display Invoice");
					return;
				}
			} catch (SQLException e) {
				showErrorMessage("Error selecting Invoice " + NEWLINE + e.getMessage(), "Error selecting Invoice");
				e.printStackTrace();
			}
		} else if(docType.startsWith("CREDIT")){ // Credit Note
			int creditDocNumber = Integer.valueOf((detailArray[3]));
			try {
				Customer cust = selectSingleCustomer(getSelectedCustomer().getCustomerId());
				Invoice inv = selectCreditNote(creditDocNumber);
				if (!inv.isBalanceOnly()) {

					 pInvoicing = PyxisInvoicing.piStatic;
						if(pInvoicing instanceof Object) {
							pInvoicing.setSelectedCustomer(cust);
							PyxisInvoicing.frame.setVisible(true);
						}
						else {					
							pInvoicing = new PyxisInvoicing();
							pInvoicing.setSelectedCustomer(cust);
							PyxisInvoicing.frame.setVisible(true);
						}
					
					// Same sequence as the invoice branch, using the credit-note number, loader
					// and label.
					PyxisInvoicing.setCurrentCreditNoteNumber(creditDocNumber);
					pInvoicing.remoteLoadCreditNoteLineItems();
					pInvoicing.invoice = selectCreditNote(creditDocNumber);
					pInvoicing.addOrderNumberAndRef(inv);
					
					PyxisInvoicing.setCreditNote(true);
					pInvoicing.getLblInvoice().setText("Credit Note");
					
				} else {
					showWarningMessage("The balance only is available for this Credit Note. "+ NEWLINE + "It cannot be displayed.", "Unable to Display Credit Note");
					return;
				}
			} catch (SQLException e) {
				showErrorMessage("Error selecting Invoice " + NEWLINE + e.getMessage(), "Error selecting Invoice");
				e.printStackTrace();
			}
		}
	}
	/**
	 * Deletes the invoice, credit note or payment named in the selected Details cell, parsed as in
	 * parseSelectedRow, with payments taking the third token. The confirmation is asked before the
	 * balance-only test, and the delete runs only when the user chose YES and the document is not
	 * balance-only.
	 */
	protected void deleteSelectedRow() {
		
		
		if (preparedStatementTable.getSelectedRowCount() == 0) {
			showWarningMessage("No row selected. Please select a row first!", "No Row Selected");
			return;
		}

		int rowIndex = preparedStatementTable.getSelectedRow();
		int columnIndex = getColNames(preparedStatementTable, "Details");

		String detailsValue = (String) preparedStatementTable.getValueAt(rowIndex, columnIndex);
		String[] detailArray = detailsValue.split(" ");

		String docType = detailArray[0].toUpperCase();

		if (docType.startsWith("INVOICE")) {

			int docNumber = Integer.valueOf((detailArray[2])); // choose the third piece of data "Invoice No..." the
																// data is always here

			try {
				Customer cust = selectSingleCustomer(getSelectedCustomer().getCustomerId());
				Invoice inv = selectInvoice(docNumber);
				boolean doubleCheck = areYouSure("Are you sure you want to delete Invoice No " + docNumber + NEWLINE + "from " + cust.getFirstName() + " " + cust.getLastName() + "'s account?", "Delete This Invoice?");
				if (!inv.isBalanceOnly()) {
					if(doubleCheck) {
						deleteInvoice(docNumber);
					}
				} else {
					showWarningMessage("The balance only is available for this inovice. "+ NEWLINE + "It cannot be displayed.", "Unable to Display Invoice");
					return;
				}
			} catch (SQLException e) {
				showErrorMessage("Error selecting Invoice " + NEWLINE + e.getMessage(), "Error selecting Invoice");
				e.printStackTrace();
			}
		} else if(docType.startsWith("CREDIT")){ // Credit Note
			int creditDocNumber = Integer.valueOf((detailArray[3]));
			try {
				Customer cust = selectSingleCustomer(getSelectedCustomer().getCustomerId());
				Invoice inv = selectCreditNote(creditDocNumber);
				
				boolean doubleCheck = areYouSure("Are you sure you want to delete Credit Note No " + creditDocNumber + NEWLINE + "from " + cust.getFirstName() + " " + cust.getLastName() + "'s account?", "Delete This Credit Note?");
				if (!inv.isBalanceOnly()) {
					if(doubleCheck) {
						deleteCreditNote(creditDocNumber);
					}
				} else {
					showWarningMessage("The balance only is available for this Credit Note. "+ NEWLINE + "It cannot be displayed.", "Unable to Display Credit Note");
					return;
				}
			} catch (SQLException e) {
				showErrorMessage("Error selecting Invoice " + NEWLINE + e.getMessage(), "Error selecting Invoice");
				e.printStackTrace();
			}
			
			
		}
		else if(docType.startsWith("PAYMENT")){ 
			int docNumber = Integer.valueOf((detailArray[2]));
			Customer cust = selectSingleCustomer(getSelectedCustomer().getCustomerId());
			try {
				// Payments use the invoice lookup for the balance-only test.
				Invoice inv = selectInvoice(docNumber);
				boolean doubleCheck = areYouSure("Are you sure you want to delete Payment No " + docNumber + NEWLINE + "from " + cust.getFirstName() + " " + cust.getLastName() + "'s account?", "Delete This Invoice?");
				if (!inv.isBalanceOnly()) {
					if(doubleCheck) {
						deletePayment(docNumber);
					}
				} else {
					showWarningMessage("The balance only is available for this inovice. "+ NEWLINE + "It cannot be displayed.", "Unable to Display Invoice");
					return;
				}
			}catch (SQLException e) {
				e.printStackTrace();
			}
			
		}
	}
	/**
	 * Returns an Invoice filled from the matching INVOICES row, with the id bound as a parameter;
	 * with no match the Invoice is returned unfilled.
	 */
	private Invoice selectInvoice(int invoiceId) throws SQLException{
		String tableName = "INVOICES";

		Connection conn = new PyxisInvoicingConnection(frame).openDatabaseConnection();
	
		String query = "SELECT * FROM " + tableName + " WHERE InvoiceId=?";
		PreparedStatement stmt = conn.prepareStatement(query);
		stmt.setInt(1, invoiceId);
		ResultSet rs = stmt.executeQuery();
		
		Invoice inv = new Invoice();
		
		while(rs.next()){
			inv.setInvoiceId(rs.getInt("InvoiceId"));
			inv.setCustomerId(rs.getInt("CustId"));
			inv.setCustomerOrderNumber(rs.getString("CustomerRef"));
			inv.setBalanceOnly(rs.getBoolean("BalanceOnly"));
			inv.setOurRef(rs.getString("OurRef"));
			inv.setDate(rs.getDate("Date"));
			inv.setIssued(rs.getBoolean("Issued"));
			inv.setPaid(rs.getBoolean("Paid"));
			inv.setInvoiceTotal(rs.getFloat("InvoiceTotal"));
		}
		conn.close();
		return inv;
	}
	/**
	 * Same as selectInvoice for CREDITNOTES; Amount goes into the invoice total so credit notes
	 * share the Invoice type.
	 */
	private Invoice selectCreditNote(int creditNoteId) throws SQLException {
		String tableName = "CREDITNOTES";

		Connection conn = new PyxisInvoicingConnection(frame).openDatabaseConnection();
		
		
		String query = "SELECT * FROM " + tableName + " WHERE CreditNoteId=?";
		PreparedStatement stmt = conn.prepareStatement(query);
		stmt.setInt(1, creditNoteId);
		ResultSet rs = stmt.executeQuery();
		
		Invoice inv = new Invoice();
		
		while(rs.next()){
			inv.setInvoiceId(rs.getInt("CreditNoteId"));
			inv.setCustomerId(rs.getInt("CustomerNo"));
			inv.setCustomerOrderNumber(rs.getString("CustomerRef"));
			inv.setBalanceOnly(rs.getBoolean("BalanceOnly"));
			inv.setOurRef(rs.getString("OurRef"));
			inv.setDate(rs.getDate("Date"));
			inv.setIssued(rs.getBoolean("Issued"));
			inv.setInvoiceTotal(rs.getFloat("Amount"));
		}
		conn.close();
		return inv;
	}
	private void doCustomerSearch() {

		p("searching ");
		// The search text is upper-cased once here and compared against upper-cased fields in
		// searchAL; blank text only prompts.
		String searchWord = searchTxt.getText().toUpperCase();
		if (searchWord.trim().length() != 0)
			searchAL(searchWord);
		else {
			searchTxt.requestFocus();
			showMessage("Please enter search text . . .", "No Search Text");
		}

	}
	/**
	 * Case-insensitive substring match on first name, last name or organisation, or an exact match
	 * on the id, over custArrayList. Each customer is added once, and with no match the table
	 * keeps its current rows.
	 */
	private void searchAL(String txt) {
		
		ArrayList<Customer> custAl = new ArrayList<Customer>();
		
		for(Customer c : custArrayList){
			if(c.getFirstName().toUpperCase().contains(txt) || c.getLastName().toUpperCase().contains(txt)||String.valueOf(c.getCustomerId()).equals(txt)){
				custAl.add(c);
			}
			
			if(c.getCompanyOrg()!=null){
				if(c.getCompanyOrg().toUpperCase().contains(txt)){
					if(!custAl.contains(c)){
					custAl.add(c);
					}
				}
			}
		}
		
		if(custAl.size()>0){
			fillTableWithCustomersAl(custAl);
		}
	}
	/**
	 * Deletes the invoice row; when exactly one row is deleted it also deletes the line items and
	 * reloads the view, which needs the customer row still selected.
	 */
	private void deleteInvoice(int invoiceId) throws SQLException {
		String tableName = "INVOICES";

		Connection conn = new PyxisInvoicingConnection(frame).openDatabaseConnection();
		String query = "DELETE FROM " + tableName + " WHERE InvoiceId=?";
		PreparedStatement stmt = conn.prepareStatement(query);
		stmt.setInt(1, invoiceId);
		int x = stmt.executeUpdate();
		if(x==1) {
			showMessage("The invoice has been deleted.");
			
			deleteInvoiceLineItems(invoiceId);
			createStatement("VIEW");
			
		}
		else {
			showMessage("The invoice was NOT deleted.");
		}
		
		conn.close();
		
	}
	private void deleteInvoiceLineItems(int invoiceId) throws SQLException {
		String tableName = "LINEITEMS";

		Connection conn = new PyxisInvoicingConnection(frame).openDatabaseConnection();
		String query = "DELETE FROM " + tableName + " WHERE InvoiceId=?";
		PreparedStatement stmt = conn.prepareStatement(query);
		stmt.setInt(1, invoiceId);
		int x = stmt.executeUpdate();
		// Warns unless exactly one line-item row was deleted.
		if(x!=1) {
			showMessage("The invoice Line items were NOT deleted. " + NEWLINE + "Contact System Administrator - Err SUI3117 " + invoiceId);
		}
		
		conn.close();
		
	}
	/**
	 * Deletes the credit-note row; on exactly one deleted row it removes the line items and
	 * reloads the view.
	 */
	private void deleteCreditNote(int creditNoteId) throws SQLException {
		String tableName = "CREDITNOTES";

		Connection conn = new PyxisInvoicingConnection(frame).openDatabaseConnection();
		String query = "DELETE FROM " + tableName + " WHERE CreditNoteId=?";
		PreparedStatement stmt = conn.prepareStatement(query);
		stmt.setInt(1, creditNoteId);
		int x = stmt.executeUpdate();
		if(x==1) {
			showMessage("The Credit Note has been deleted.");
			deleteCreditNoteLineItems(creditNoteId);
			createStatement("VIEW");
		}
		else {
			showMessage("The Credit Note was NOT deleted.");
		}
		conn.close();
		
	}
	private void deleteCreditNoteLineItems(int creditNoteId) throws SQLException {
		String tableName = "CREDITNOTELINEITEMS";


		Connection conn = new PyxisInvoicingConnection(frame).openDatabaseConnection();
		String query = "DELETE FROM " + tableName + " WHERE CreditNoteId=?";
		PreparedStatement stmt = conn.prepareStatement(query);
		stmt.setInt(1, creditNoteId);
		int x = stmt.executeUpdate();
		// Only exactly one deleted row counts as success here.
		if(x==1) {
			p("Credit Note line items were deleted.");
		}
		else {
			showMessage("The Credit Note Line items were NOT deleted. " + NEWLINE + "Contact System Administrator - Err SUI3251 " + creditNoteId);
		}
		conn.close();
		
	}
	/**
	 * Deletes the payment by ID and reloads the view when exactly one row was removed.
	 */
	private void deletePayment(int id) throws SQLException{
		String tableName = "PAYMENTS";

		Connection conn = new PyxisInvoicingConnection(frame).openDatabaseConnection();
		String query = "DELETE FROM " + tableName + " WHERE ID=?";
		PreparedStatement stmt = conn.prepareStatement(query);
		stmt.setInt(1, id);
		int x = stmt.executeUpdate();
		if(x==1) {
			showMessage("The payment has been deleted.");
			createStatement("VIEW");
			
		}
		else {
			showMessage("The payment was NOT deleted.");
		}
		
		conn.close();
		
	}
	public boolean areYouSure(String question, String title) {
		boolean isThisOk = false;
		// A new JFrame serves only as the dialog's parent.
		JFrame frame = new JFrame();

		Object[] options = { "YES", "CANCEL" };
		int n;

		n = JOptionPane.showOptionDialog(frame, question, title, JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE, null, options, options[0]);

		// Index 0 is "YES"; "CANCEL" (1) and closing the dialog (CLOSED_OPTION, -1) are no.
		if (n != 0) {
			p("Returning true ? " + isThisOk);

			isThisOk = false; // cancel is really the false option
		} else {
			isThisOk = true;
		}

		p("Returning true ? " + isThisOk);
		return isThisOk;
	}
	
	protected JLabel getCustomerTranLbl() {
		return customerTranLbl;
	}
	
	protected JCheckBox getChckbxAddBalanceForward() {
		return chckbxAddBalanceForward;
	}
	
	@Override
	public void setDialog(JDialog dialog, String text) {
		
	}
	@Override
	public void getDialog() {
		
	}
	
	protected JTextField getSearchTxt() {
		return searchTxt;
	}
	
	/**
	 * Rewrites the table from a customer list with the same column names and order as
	 * loadAllCustomers and Print ticked on every row. custArrayList is left alone, so Show All can
	 * restore the full list later.
	 */
	private void fillTableWithCustomersAl(ArrayList<Customer> al){
		customerTableColumnNames.clear();
		customerTableRowData.clear();
		
		customerTableColumnNames.add("Cust. Id");customerTableColumnNames.add("First Name");customerTableColumnNames.add("Last Name");customerTableColumnNames.add("Org.");
		
		customerTableColumnNames.add("Mobile");customerTableColumnNames.add("Telephone");customerTableColumnNames.add("Email");
		customerTableColumnNames.add("Print");
		
		for(Customer c : al){
			p("check " + c.getFirstName());
		}
		
		for(int i = 0; i < al.size(); i++){

			Vector<Object> row = new Vector<Object>(8);
			
			Customer cust = new Customer();
			
			cust = al.get(i);

			row.addElement(cust.getCustomerId()    );
			row.addElement(cust.getFirstName());
			row.addElement(cust.getLastName());
			row.addElement(cust.getCompanyOrg());

			row.addElement(cust.getMobileNumber());
			row.addElement(cust.getLandLine());
			row.addElement(cust.getEmailAddress());
			
			p("adding cust first " + cust.getEmailAddress());
			row.addElement(true);
			
			customerTableRowData.add(row);
		}
		
		updateCustomersTable();
	}
	
}
