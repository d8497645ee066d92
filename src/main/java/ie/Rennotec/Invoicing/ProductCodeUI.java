package ie.Rennotec.Invoicing;

import ie.Rennotec.DisplayMessages.Message;

import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import net.miginfocom.swing.MigLayout;

/**
 * Window listing the PRODUCTCODES rows, with saving and deleting of products.
 */
public class ProductCodeUI implements PyxisInvoicingPaths{
	protected JFrame frame;
	private JPanel contentPane;
	private JTable productCodesTable;
	private JTextField productDescriptionTxt;
	private JTextField productCodeTxt;
	private JComboBox vatRatesCombo;
	private JFrame parentFrame;
	Message msg;
	Vector<String> productCodesTableColumnNames = new Vector<String>();
	Vector<Vector<Object>> productCodesTableRowData = new Vector<Vector<Object>>();
	/**
	 * The model wraps these two vectors. loadProductCodes clears and refills the same vectors
	 * rather than replacing them.
	 */
	DefaultTableModel productCodesTableModel = new DefaultTableModel(productCodesTableRowData, productCodesTableColumnNames);
	ArrayList<Float> vatRates = new ArrayList<Float>();
	private JSpinner productPriceSpin;

	/**
	 * Create the frame.
	 */
	public ProductCodeUI() {
		// A failed rate load only prints the trace. The window is still built, with whatever rates
		// were read.
		try {
			loadVATRates();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		createProductCodeUI();
	}
	
	public ProductCodeUI(JFrame parentFrame) {
		try {
			loadVATRates();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		setParentFrame(parentFrame);
		createProductCodeUI();
	}
	
	private void loadVATRates() throws SQLException {
		PyxisInvoicingConnection pConn = new PyxisInvoicingConnection(getParentFrame());
		Connection con = pConn.openDatabaseConnection();

		Statement stmt = con.createStatement();
		String sql;
		// Cleared before reading, so repeated loads don't duplicate rates.
		vatRates.clear();
		String tableName = "VATRATES";
		sql = "select VatRate FROM " + tableName;
		ResultSet rSet = stmt.executeQuery(sql);

		while (rSet.next()) {
			vatRates.add(rSet.getFloat("VatRate"));
		}
		pConn.closeConnection();
	}

	protected void createProductCodeUI() {
		frame = new JFrame();
		frame.setIconImage(Toolkit.getDefaultToolkit().getImage(
				ProductCodeUI.class
						.getResource("/ie/Rennotec/Invoicing/images/PyxisInvoicingRound85.png")));
		frame.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent event) {
				// Emptied before reloading, so each showing reflects rates added in Preferences
				// since the last one without repeating entries.
				vatRatesCombo.removeAllItems();
				try {
					loadVATRates();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				fillVatRatesCombo();
			}
		});

		msg = new Message();
		msg.setAppMainWindow(frame);

		frame.setTitle("Product Codes");
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.setBounds(100, 100, 697, 355);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		frame.setContentPane(contentPane);
		contentPane
				.setLayout(new MigLayout("",
						"[][grow][grow][][][][80px:n][]",
						"[][100px:n,grow][][][][25px:n][][][][][][][]"));

		JLabel lblProductCodes = new JLabel("PRODUCT CODES");
		contentPane.add(lblProductCodes, "cell 0 0");

		JScrollPane scrollPane = new JScrollPane();
		contentPane.add(scrollPane, "cell 0 1 8 3,grow");

		productCodesTable = new JTable(productCodesTableModel) {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean isCellEditable(int rowIndex, int colIndex) {
				return false; // Disallow the editing of any cell
			}
		};
		scrollPane.setViewportView(productCodesTable);

		JButton btnDeleteProduct = new JButton("Delete Product");
		btnDeleteProduct.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// Separate try blocks, so the table reloads even when the delete throws.
				try {
					deleteProduct();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				try {
					loadProductCodes();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		});
		btnDeleteProduct.setFont(new Font("Lucida Grande", Font.PLAIN, 9));
		contentPane.add(btnDeleteProduct, "cell 0 4,aligny top");

		JLabel lblProductCode = new JLabel("Product Code");
		lblProductCode.setFont(new Font("Lucida Grande", Font.PLAIN, 11));
		contentPane.add(lblProductCode, "cell 0 6");

		JLabel lblProductDescription = new JLabel("Product Description");
		lblProductDescription.setFont(new Font("Lucida Grande", Font.PLAIN, 11));
		contentPane.add(lblProductDescription, "cell 1 6");
		
		JLabel lblPrice = new JLabel("Price");
		lblPrice.setFont(new Font("Lucida Grande", Font.PLAIN, 11));
		contentPane.add(lblPrice, "cell 5 6");

		JLabel lblVatRate = new JLabel("VAT Rate");
		lblVatRate.setFont(new Font("Lucida Grande", Font.PLAIN, 11));
		contentPane.add(lblVatRate, "cell 6 6");

		productCodeTxt = new JTextField();
		contentPane.add(productCodeTxt, "cell 0 8,growx");
		productCodeTxt.setColumns(10);

		productDescriptionTxt = new JTextField();
		contentPane.add(productDescriptionTxt, "cell 1 8 4 1,growx");
		productDescriptionTxt.setColumns(10);

		JButton btnSaveProduct = new JButton("Save Product");
		btnSaveProduct.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				createProductObject();
			}
		});
		
		productPriceSpin = new JSpinner();
		// Double values from 0 to 1,000,000 in steps of 1. The (double) cast in
		// createProductObject depends on Double.
		productPriceSpin.setModel(new SpinnerNumberModel(0.0, 0.0, 1000000.0, 1.0));
		contentPane.add(productPriceSpin, "cell 5 8");

		vatRatesCombo = new JComboBox();
		contentPane.add(vatRatesCombo, "cell 6 8 2 1,growx");

		JButton btnLoad = new JButton("Load");
		btnLoad.setVisible(false);
		btnLoad.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// Reload the product codes table
				try {
					loadProductCodes();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		});
		btnLoad.setFont(new Font("Lucida Grande", Font.PLAIN, 9));
		contentPane.add(btnLoad, "cell 0 9");
		contentPane.add(btnSaveProduct, "cell 2 9 6 1,alignx right");
		fillVatRatesCombo();

		frame.setLocationRelativeTo(parentFrame);
		frame.setVisible(true);
		try {
			loadProductCodes();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	protected void fillVatRatesCombo() {
		for (float value : vatRates) {
			vatRatesCombo.addItem(value);
		}
	}

	protected JTextField getProductCodeTxt() {
		return productCodeTxt;
	}

	protected JTextField getProductDescriptionTxt() {
		return productDescriptionTxt;
	}

	private void createProductObject() {
		ProductCodeObject product = new ProductCodeObject();

		product.setProductCode(productCodeTxt.getText());
		// Only an all-blank code stops the save here. A 1-character code passes, though
		// setProductCode has already recorded an error on the object.
		if (product.getProductCode().trim().length() < 1) {
			msg.showWarningMessage("Please Enter a Product Code.", "Error");
			return;
		}

		product.setProductDescription(productDescriptionTxt.getText());
		if (product.getProductDescription().trim().length() < 1) {
			msg.showWarningMessage("Please Enter a Product Description.",
					"Error");
			return;
		}
		// With an empty combo there is no rate to select, so the save stops here.
		if (vatRatesCombo.getSelectedItem() == null) {
			msg.showWarningMessage("Please Enter a VAT Rate first.", "Error");
			return;
		}
		float vatRate = (float) vatRatesCombo.getSelectedItem();
		if(vatRate > -1){
		product.setProductVatRate(vatRate);
		}
		
		product.setProductPrice((double) productPriceSpin.getValue());
		
		JFrame frame = null;
		PyxisInvoicingConnection pConn = new PyxisInvoicingConnection(frame);
		pConn.insertNewProduct(product);
		pConn.closeConnection();
		// Both this window's table and UserInterface's product list are refreshed after the
		// insert.
		try {
			loadProductCodes();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		try {
			UserInterface.loadProductCodes();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	protected JComboBox getVatRatesCombo(){
		return vatRatesCombo;
	}

	private void loadProductCodes() throws SQLException {
		productCodesTableColumnNames.clear();
		productCodesTableRowData.clear();
		JFrame frame = null;
		PyxisInvoicingConnection pConn = new PyxisInvoicingConnection(frame);
		Connection con = pConn.openDatabaseConnection();

		Statement stmt = con.createStatement();
		String sql;
		String tableName = "PRODUCTCODES";
		// Column order id, ProductCode, Description, Price, VatRate must match the five headers
		// added below. deleteProduct finds the id through the "ID" header.
		sql = "select id, ProductCode, Description, Price, VatRate from " + tableName + " ORDER BY ProductCode";
		ResultSet rSet = stmt.executeQuery(sql);
		
		ResultSetMetaData mData = rSet.getMetaData();
		int columns = mData.getColumnCount();
				
		productCodesTableColumnNames.add("ID");
		productCodesTableColumnNames.add("Code");
		productCodesTableColumnNames.add("Description");
		productCodesTableColumnNames.add("Price");
		productCodesTableColumnNames.add("VAT Rate");
		
		while (rSet.next()) {
			Vector<Object> row = new Vector<Object>(columns);
			

			// JDBC columns are 1-based, so i runs from 1 to columns, e.g. 1..5.
			for (int i = 1; i < columns + 1; i++) {
				row.addElement(rSet.getObject(i));
			}
			/*
			 * Now we have filled up the row we can add it to the table's data
			 */
			productCodesTableRowData.addElement(row);
		}
		pConn.closeConnection();
		updateProductCodesTable();
	}

	public void updateProductCodesTable() {
		TableModel model = productCodesTable.getModel();
		productCodesTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		((DefaultTableModel) model).setDataVector(
				productCodesTableRowData, productCodesTableColumnNames);
		int colIndex = getColIndexFromName(productCodesTable, "Description");
		// The width is set only when rows exist.
		if (productCodesTable.getRowCount() > 0) {
			productCodesTable.getColumnModel()
					.getColumn(colIndex).setPreferredWidth(400);
		}
	}

	/**
	 * get the Column Index from the column name
	 * 
	 * @param table
	 *            - the table you want to get the index of
	 * @param columnName
	 *            - the name of the column you want the index of
	 * @return an int representing the index of the named column within the
	 *         table, or 0 if it is not found
	 */
	public int getColIndexFromName(JTable table, String columnName) {
		// 0 is also the result for a name that isn't found, so a missing column silently maps to
		// the first one.
		int myColInt = 0;
		// First count the columns in the table
		try {
			int count = table.getColumnCount();
			// We can then get each column's name using the count just determined
			String[] cNames = new String[count];
			for (int c = 0; c < count; c++) {
				cNames[c] = table.getColumnName(c);
			}
			// Then loop the number of columns (count)
			for (int i = 0; i < count; i++) {
				/*
				 * stop as soon as the named column is found
				 */
				if (columnName.equals(cNames[i])) {
					myColInt = i; // this will populate myColInt with the number
									// of the named column
					break; // can break of loop when done.
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return myColInt;
	}

	protected int getColumnIndexFromSelectedRow(JTable table,
			String columnName) {
		int colIndex = 0;
		/*
		 * Use the method above to get the column index of the one named column.
		 */
		colIndex = getColIndexFromName(productCodesTable, columnName);
		return colIndex;
	}

	protected int getTableValueFromCellOnSelectedRow(JTable table,
			String columnName) {
		int colIndex = 0;
		int rowIndex = 0;

		/* Ensure that there are some rows in the table if not it will crash */
		if (table.getRowCount() > 0) {
			/* Get the row you mouse clicked on */
			rowIndex = table.getSelectedRow();
		}
		/*
		 * Use the method above to get the column index of the one named column.
		 */
		colIndex = getColIndexFromName(productCodesTable, columnName);
		// get the value of the named cell on the row user clicked on
		int idValue = (int) (productCodesTable.getValueAt(rowIndex, colIndex));
		return idValue;
	}

	/**
	 * Deletes the selected row's product. With no row selected nothing is deleted.
	 */
	protected void deleteProduct() throws SQLException {
		String tableName = "PRODUCTCODES";
		/* Set the row index to 0 */
		int rowId = 0;
		/* Ensure that there are some rows in the table if not it will crash */
		if (productCodesTable.getRowCount() > 0) {
			/* Get the row you mouse clicked on */
			rowId = productCodesTable.getSelectedRow();
		}
		if (productCodesTable.getSelectedRow() < 0) {
			return;
		}
		int colIndex = getColIndexFromName(productCodesTable, "ID");
		// Relies on the driver returning the id column as an Integer.
		int idValue = (int) (productCodesTable.getValueAt(rowId, colIndex));

		PyxisInvoicingConnection pCon = new PyxisInvoicingConnection(
				getParentFrame());
		Connection conn = pCon.openDatabaseConnection();
		String deleteQuery = "DELETE FROM " + tableName + " WHERE ID=?";

		PreparedStatement stmt = conn.prepareStatement(deleteQuery);
		stmt.setInt(1, idValue); // set the id = to the id of the row user
									// clicked on

		/* this will execute the delete statement */
		int i = stmt.executeUpdate();
		pCon.closeConnection();
		// Exactly one row is expected because ID is matched. On any other count the table reloads
		// here, and the button's handler reloads it again.
		if (i == 1) {
			p("Item was deleted");
		} else {
			p("Item deletion failed.");
			loadProductCodes();
		}
		// UserInterface's product list is refreshed whether or not the delete succeeded.
		try {
			UserInterface.loadProductCodes();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Prints a string to the console
	 * 
	 * @param text
	 *            String you wish to print
	 */
	protected void p(String text) {
		System.out.println("Output: " + text);
	}

	@Override
	public void setDialog(JDialog d, String text) {
	}

	@Override
	public void getDialog() {
	}

	public void setParentFrame(JFrame parentFrame) {
		this.parentFrame = parentFrame;
	}

	public JFrame getParentFrame() {
		return parentFrame;
	}
	
	protected JSpinner getProductPriceSpin() {
		return productPriceSpin;
	}
}
