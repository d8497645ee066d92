package ie.Rennotec.Invoicing;

import com.ibm.icu.util.Calendar;
import com.toedter.calendar.JDateChooser;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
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
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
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
 * HOME_PATH, FILE_SEPARATOR and NEWLINE, and the overridden setDialog and getDialog, come from
 * PyxisInvoicingPaths, since Serializable and ActionListener declare none of them. As an
 * ActionListener the instance is registered on the VAT rate combo only.
 */
public class PyxisInvoicing implements Serializable, PyxisInvoicingPaths, ActionListener {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Shared by all instances. Each constructor replaces it through initialize, and the static
	 * helpers such as setNextNumberForInvoiceRemote pass it to PyxisInvoicingConnection.
	 */
	protected static JFrame frame;
	private static JTextField itemDescriptionTxt;
	private static JTable invoiceTable;
	private static JTextField jobReferenceTxt;
	private JTextField custOrderNumberTxt;
	
	static PyxisInvoiceSetup designDoc;
	
	private static JSpinner qtySpin;
	private static JComboBox itemProductCodeCombo;
	private static JSpinner itemPriceSpin;
	private JComboBox itemVatRateCombo;
	
	private static JSpinner itemDiscountPercentSpin;
	private JTextField customerNameTxt;
	private JTextField customerAddressTxt;
	private JDateChooser invoiceDateChooser;
	
	private Customer selectedCustomer;
	
	/**
	 * Set as the first step of each constructor, so it refers to the most recently built window.
	 */
	static PyxisInvoicing piStatic;
	
	/**
	 * Stays false until initialize has built and wired the widgets; the button and combo listeners
	 * test it so that they do nothing against a half-built window.
	 */
	boolean fullyLoaded = false;
	/**
	 * True once the header row for currentInvoiceNumber has been inserted. While it is false, the
	 * next inserted line allocates a new number and a new header; clearCurrentInvoice sets it back
	 * to false.
	 */
	private static boolean currentInvoiceOpen = false;
	/**
	 * Written together with the number by the insert path and by the remote helper; read only
	 * through isInvoiceNumberSet.
	 */
	private static boolean invoiceNumberSet = false;
	
	/**
	 * Credit-note counterpart of currentInvoiceOpen, tested by insertCreditNoteLineItem and set by
	 * it once the credit-note header exists.
	 */
	private static boolean currentCreditNoteOpen = false;
	private static boolean CreditNoteNumberSet = false;
	
	/**
	 * Static, so the number being edited is the same for every instance. The credit-note number is
	 * held separately, so switching modes leaves the other number alone.
	 */
	private static int currentInvoiceNumber;
	private static int currentCreditNoteNumber;
	ArrayList<String> itemCodesArray = new ArrayList<String>();

	/**
	 * Line items of the document on screen, in the same order as the table rows. The totals, the
	 * VAT maps and the PDF line pass all read this list rather than the table, and deleteLineItem
	 * removes from it by table row index.
	 */
	static ArrayList<LineItem> lineItemObjectsArray = new ArrayList<LineItem>();
	ArrayList<Float> vatRatesArray = new ArrayList<Float>();
	/**
	 * Job ids collected by the job overloads of setSelectedCustomer. updateJobAsInvoiced marks
	 * each of them invoiced, and clearCurrentInvoice empties the list.
	 */
	static ArrayList<Integer> jobNumbers = new ArrayList<Integer>();
	/**
	 * The table model is built over these two vectors. The load methods clear and refill them in
	 * place and then hand them back through setDataVector.
	 */
	static Vector<String> lineItemsColumnNames = new Vector<String>();
	static Vector<Vector<Object>> lineItemsRowData = new Vector<Vector<Object>>();
	DefaultTableModel lineItemsTableModel = new DefaultTableModel(lineItemsRowData,
			lineItemsColumnNames);
	/**
	 * Maps a product code to its description and VAT rate joined by a colon. loadProductCodes
	 * fills it, and getProductDescriptionFromHashMap splits the value again.
	 */
	HashMap<String, String> CodeDescriptionMap = new HashMap<String, String>();
	/**
	 * Maps a VAT rate to its VAT amount; doVatBreakdownWorkForAllLineItems rebuilds it from the
	 * line list.
	 */
	static HashMap<Double, BigDecimal> invoiceVatBreakdown = new HashMap<Double, BigDecimal>();
	/**
	 * Maps a VAT rate to the net amount after discount. The displayed and printed VAT total, the
	 * printed sub total and the printed breakdown lines are all derived from this map, so it has
	 * to be rebuilt whenever the line list changes.
	 */
	static HashMap<Double, BigDecimal> invoiceAmountsPerVatRateHashMap = new HashMap<Double, BigDecimal>();
	static Preferences preferences;
	static PyxisBasicAccounting pbaConnection;
	
	static ProductCodeUI productCode;
	
	private static JLabel invoiceNumberLbl;
	private static JTextField subTotalTxt;
	private static JTextField totalVatTxt;
	private static JTextField invoiceTotalTxt;
	static TableColumn tableColumn;
	Invoice invoice;
	/**
	 * The deserialized design. fieldObjects holds its FIELD entries, with the description column
	 * moved to the front.
	 */
	ArrayList<InvoiceDesignObject> invoiceDesignObjects = new ArrayList<InvoiceDesignObject>();
	ArrayList<InvoiceDesignObject> fieldObjects = new ArrayList<InvoiceDesignObject>();
	/**
	 * A blank A4-sized image whose Graphics2D is used only for AWT font metrics when text for the
	 * PDF is measured and wrapped.
	 */
	private BufferedImage bufferedImageInTransformation;
	private static JButton btnDeleteSelected;
	static ShortJobObject jobObject ;
	CustomerView cv;
	
	private InvoiceDesignObject currentDesignObject;
	/**
	 * Content stream of the page currently being drawn. createNewInvoice replaces it at each page
	 * break, and the helpers that draw continuation pages take it from here.
	 */
	private PDPageContentStream pdfStream;
	private InvoiceDesignObject carriedForwareObject;
	/**
	 * Header objects remembered during the first-page pass, so that
	 * addCustomerDataToMultiPageStatements can repeat them on continuation pages.
	 */
	private InvoiceDesignObject nameAndAddressObject;
	private InvoiceDesignObject pagesObject;
	private InvoiceDesignObject invoiceNumberObject;
	private InvoiceDesignObject custOrderNumberObject;
	private InvoiceDesignObject ownReferenceObject;
	private InvoiceDesignObject dateDesignObject;
	/**
	 * Remembered when the design has a CARRIED_FORWARD field; read when a page break writes the
	 * continuation text.
	 */
	private InvoiceDesignObject carriedForwardObject;
	private PDPage pdfPage; 
	/**
	 * Static flag that switches insert, reload, delete, print and email between the invoice tables
	 * and files and the credit-note ones.
	 */
	private static boolean creditNote = false;
	
	ProgressDialog pd;
	
	/**
	 * Builds and shows an empty window.
	 */
	public PyxisInvoicing(){
		PyxisInvoicing.piStatic = this;
		
		initialize();
	}
	
	/**
	 * Opens an existing invoice for a known customer. The line load is queued, so it runs only
	 * after the window and its own queued data loads are in place.
	 */
	public PyxisInvoicing(final int invId, Customer customer){
		PyxisInvoicing.piStatic = this;
		
		initialize();
		
		// After initialize, since it clears and fills the widgets; then invId is the invoice the
		// queued load reads.
		setSelectedCustomer(customer);
		setCurrentInvoiceNumber(invId);
		
		// invokeLater runs tasks in the order they were queued, so this load follows the date,
		// product-code and VAT-rate task that initialize queued first.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					
					if (fullyLoaded)
						loadInvoiceLineItems();
					
				} catch (SQLException e) {
					e.printStackTrace();
				}

			}
		});
		
	}
	/**
	 * Opens invoice invId with no customer selected. The number is set before initialize, which
	 * does not reset it, so the queued load reads that invoice's lines; any insert needs a
	 * customer to be chosen first.
	 */
	public PyxisInvoicing(final int invId) {
		PyxisInvoicing.piStatic = this;
		
		setCurrentInvoiceNumber(invId);
		
		initialize();
		
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					if (fullyLoaded)
						loadInvoiceLineItems();
				} catch (SQLException e) {
					e.printStackTrace();
				}

			}
		});

	}

	/**
	 * Initialize the contents of the frame.
	 */
	private void initialize() {
		// Builds the widgets on a fresh frame and replaces the static widget fields. It then
		// queues the data loads and restores the window bounds; fullyLoaded is set near the end,
		// after the listeners are attached.
		pd = new ProgressDialog();
		frame = new JFrame();
		// Saving the bounds on close lets restoreWindowLocations find the file next time.
		// DISPOSE_ON_CLOSE closes this window without ending the program.
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent arg0) {
				try {
					// A failure to save the bounds is printed and does not stop the window from
					// closing.
					storeWindowLocations(frame);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		frame.setBounds(100, 100, 958, 747);
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

		// The column and row constraint strings define the grid that each "cell c r w h" placement
		// below refers to: column, row, then column span and row span. So "cell 4 3 2 1" is column
		// 4, row 3, two columns wide.
		frame.getContentPane()
				.setLayout(
						new MigLayout(
								"",
								"[][][][][200px:n][grow][][grow][grow][grow][]",
								"[][][23][23px:n][][][][][15px:n][50px:n,grow][][][][][][][]"));
		lblInvoice = new JLabel("Invoice");
		lblInvoice.setHorizontalAlignment(SwingConstants.CENTER);
		lblInvoice.setForeground(new Color(148, 0, 211));
		lblInvoice.setFont(new Font("Lucida Grande", Font.PLAIN, 20));
		frame.getContentPane().add(lblInvoice,"flowx,cell 1 0 2 1,alignx right");
		
		invoiceNumberLbl = new JLabel("");
		invoiceNumberLbl.setForeground(Color.DARK_GRAY);
		invoiceNumberLbl.setFont(new Font("Lucida Grande", Font.PLAIN, 16));
		frame.getContentPane().add(invoiceNumberLbl, "cell 4 0");
		
		JButton btnNewInvoice = new JButton("New");
		btnNewInvoice.setToolTipText("Create New Invoice");
		btnNewInvoice.setForeground(new Color(148, 0, 211));
		btnNewInvoice.setFont(new Font("Lucida Grande", Font.PLAIN, 11));
		// New clears the on-screen document and the shared static state through
		// clearCurrentInvoice; nothing is deleted from the database.
		btnNewInvoice.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				clearCurrentInvoice();
			}
		});
		frame.getContentPane().add(btnNewInvoice,
				"cell 9 0,alignx right");
		
		JLabel invoiceLogoLbl = new JLabel("");
		invoiceLogoLbl.setIcon(new ImageIcon(PyxisInvoicing.class.getResource("/ie/Rennotec/Invoicing/images/printFactory.png")));
		frame.getContentPane().add(invoiceLogoLbl, "cell 7 1 3 7,alignx right");
		
		JButton btnCustomers = new JButton("Select");
		// The button is built hidden, so its listener runs only if something makes it visible.
		btnCustomers.setVisible(false);
		btnCustomers.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				
				cv = CustomerView.custViewStatic;
				
				// instanceof Object is true exactly when cv is not null. An existing customer
				// window is therefore reused and its customers reloaded; otherwise a new one is
				// built.
				if(cv instanceof Object){
					CustomerView.frame.setVisible(true);
					cv.loadAllCustomers();
				}else{
				cv = new CustomerView();
				CustomerView.frame.setVisible(true);
				}
				
			}
		});
		
		btnCustomers.setFont(new Font("Lucida Grande", Font.PLAIN, 10));
		frame.getContentPane().add(btnCustomers, "cell 2 2,growx");
		
		JLabel lblTo = new JLabel(" To:");
		lblTo.setFont(new Font("Lucida Grande", Font.PLAIN, 14));
		lblTo.setForeground(Color.GRAY);
		frame.getContentPane().add(lblTo, "cell 3 2,alignx right");
		
		customerNameTxt = new JTextField("");
		customerNameTxt.setMinimumSize(new Dimension(275, 33));
		customerNameTxt.setMaximumSize(new Dimension(275, 33));
		customerNameTxt.setFont(new Font("Lucida Grande", Font.PLAIN, 15));
		frame.getContentPane().add(customerNameTxt, "cell 4 2,growx");
		
		JLabel lblAddress = new JLabel("Address:");
		lblAddress.setFont(new Font("Lucida Grande", Font.PLAIN, 14));
		lblAddress.setForeground(Color.GRAY);
		frame.getContentPane().add(lblAddress, "cell 2 3 2 1,alignx right");
		
		customerAddressTxt = new JTextField("");
		customerAddressTxt.setFont(new Font("Lucida Grande", Font.PLAIN, 15));
		frame.getContentPane().add(customerAddressTxt, "cell 4 3 2 1,growx");
		
		JLabel lblOrderNo = new JLabel("Order No.");
		lblOrderNo.setFont(new Font("Lucida Grande", Font.PLAIN, 14));
		lblOrderNo.setForeground(Color.GRAY);
		frame.getContentPane().add(lblOrderNo, "cell 2 4 2 1,alignx trailing");
		
		custOrderNumberTxt = new JTextField();
		frame.getContentPane().add(custOrderNumberTxt, "cell 4 4 2 1,growx");
		custOrderNumberTxt.setColumns(10);
		
		JLabel lblJobReference = new JLabel("Job Reference");
		lblJobReference.setFont(new Font("Lucida Grande", Font.PLAIN, 14));
		lblJobReference.setForeground(Color.GRAY);
		frame.getContentPane().add(lblJobReference, "cell 2 5 2 1,alignx trailing");
		
		jobReferenceTxt = new JTextField();
		frame.getContentPane().add(jobReferenceTxt, "cell 4 5 2 1,growx");
		jobReferenceTxt.setColumns(10);
		
		JLabel lblInvoiceDate = new JLabel("Invoice Date:");
		lblInvoiceDate.setFont(new Font("Lucida Grande", Font.PLAIN, 14));
		lblInvoiceDate.setForeground(Color.GRAY);
		frame.getContentPane().add(lblInvoiceDate, "cell 2 6 2 1,alignx right");
		
		invoiceDateChooser = new JDateChooser();
		invoiceDateChooser.setDateFormatString("d MMM, yyyy");		
		invoiceDateChooser.setMaximumSize(new Dimension(Integer.MAX_VALUE, 35));
		frame.getContentPane().add(invoiceDateChooser, "cell 4 6,grow");
		
		JScrollPane scrollPane = new JScrollPane();
		frame.getContentPane().add(scrollPane,
				"cell 2 9 8 1,grow");
		
		// Cells are read-only, so rows change only through insert and delete, which keep the
		// database, the table and lineItemObjectsArray in step.
		invoiceTable = new JTable(lineItemsTableModel){
			private static final long serialVersionUID = 1L;

			@Override
		    public boolean isCellEditable(int rowIndex, int colIndex) {
		        return false; // Disallow the editing of any cell
		    }
		};
		
		Color purple = new Color(100, 40, 100);
		Font font = new Font("Arial", Font.PLAIN, 15);

		Font headerFont = new Font("Arial", Font.BOLD, 13);

		 JTableHeader header = invoiceTable.getTableHeader();
		 header.setBackground(Color.black);
		 header.setForeground(Color.white);
		 header.setFont(headerFont);

		 invoiceTable.setShowGrid(true);

		 invoiceTable.setIntercellSpacing(new Dimension(10, 1));
		 invoiceTable.setRowHeight(25);
		 invoiceTable.setFont(font);
		 invoiceTable.setGridColor(purple);

		scrollPane.setViewportView(invoiceTable);
		
		// updateLineItemsTable enables it only while the table has rows.
		btnDeleteSelected = new JButton("Remove Line Item");
		btnDeleteSelected.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				deleteLineItem();
			}
		});
		btnDeleteSelected.setEnabled(false);
		btnDeleteSelected.setFont(new Font("Lucida Grande", Font.PLAIN, 10));
		frame.getContentPane().add(btnDeleteSelected, "cell 2 11 2 1");
		
		JLabel lblSubTotal = new JLabel("Sub Total");
		frame.getContentPane().add(lblSubTotal, "cell 8 11,alignx trailing");
		
		subTotalTxt = new JTextField();
		subTotalTxt.setHorizontalAlignment(SwingConstants.RIGHT);
		subTotalTxt.setEditable(false);
		frame.getContentPane().add(subTotalTxt, "cell 9 11,growx");
		subTotalTxt.setColumns(10);
		
		JLabel lblVat = new JLabel("VAT");
		frame.getContentPane().add(lblVat, "cell 8 12,alignx trailing");
		
		totalVatTxt = new JTextField();
		totalVatTxt.setHorizontalAlignment(SwingConstants.RIGHT);
		frame.getContentPane().add(totalVatTxt, "cell 9 12,growx");
		totalVatTxt.setColumns(10);
		
		JLabel lblTotal = new JLabel("TOTAL");
		frame.getContentPane().add(lblTotal, "cell 8 13,alignx trailing");
		
		invoiceTotalTxt = new JTextField();
		invoiceTotalTxt.setFont(new Font("Lucida Grande", Font.PLAIN, 15));
		invoiceTotalTxt.setHorizontalAlignment(SwingConstants.RIGHT);
		frame.getContentPane().add(invoiceTotalTxt, "cell 9 13,growx");
		invoiceTotalTxt.setColumns(10);
		
		JPanel panel = new JPanel();
		panel.setBorder(new TitledBorder(null, "Insert Item", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		frame.getContentPane().add(panel, "cell 2 15 8 1,grow");
		panel.setLayout(new MigLayout("", "[][grow][][grow][][grow][][]", "[][][]"));
		
		JLabel lblQuantity = new JLabel("Quantity");
		lblQuantity.setFont(new Font("Lucida Grande", Font.PLAIN, 11));
		lblQuantity.setForeground(new Color(153, 50, 204));
		panel.add(lblQuantity, "cell 0 1");
		
		JLabel lblProduct = new JLabel("Product");
		lblProduct.setFont(new Font("Lucida Grande", Font.PLAIN, 11));
		lblProduct.setForeground(new Color(153, 50, 204));
		panel.add(lblProduct, "cell 1 1");
		
		JLabel lblDescription = new JLabel("Description");
		lblDescription.setFont(new Font("Lucida Grande", Font.PLAIN, 11));
		lblDescription.setForeground(new Color(153, 50, 204));
		panel.add(lblDescription, "cell 3 1");
		
		JLabel lblPrice = new JLabel("Price");
		lblPrice.setFont(new Font("Lucida Grande", Font.PLAIN, 11));
		lblPrice.setForeground(new Color(153, 50, 204));
		panel.add(lblPrice, "cell 4 1");
		
		JLabel lblVatRate = new JLabel("VAT Rate");
		lblVatRate.setFont(new Font("Lucida Grande", Font.PLAIN, 11));
		lblVatRate.setForeground(new Color(153, 50, 204));
		panel.add(lblVatRate, "cell 5 1");
		
		JLabel lblDiscount = new JLabel("Discount");
		lblDiscount.setFont(new Font("Lucida Grande", Font.PLAIN, 11));
		lblDiscount.setForeground(new Color(153, 50, 204));
		panel.add(lblDiscount, "cell 6 1");
		
		// The default JSpinner model holds Integer values, which the insert methods cast to.
		qtySpin = new JSpinner();
		panel.add(qtySpin, "cell 0 2");
		qtySpin.setMinimumSize(new Dimension(80, 28));
		
		itemProductCodeCombo = new JComboBox();
		itemProductCodeCombo.setPreferredSize(new Dimension(130, 27));
		itemProductCodeCombo.setMaximumSize(new Dimension(130, 27));
		itemProductCodeCombo.setMinimumSize(new Dimension(130, 27));
		// Choosing a code copies its description into the description field and, inside
		// getProductDescriptionFromHashMap, selects its VAT rate. The placeholder at index 0
		// yields an empty string, which leaves the field unchanged.
		itemProductCodeCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				if (fullyLoaded) {
					String keyValue = getProductDescriptionFromHashMap();
					if (keyValue.trim().length() != 0)
					itemDescriptionTxt.setText(keyValue);
				}
			}
		});
		panel.add(itemProductCodeCombo, "cell 1 2 2 1,growx");
		
		itemDescriptionTxt = new JTextField();
		itemDescriptionTxt.setMinimumSize(new Dimension(300, 28));
		panel.add(itemDescriptionTxt, "cell 3 2,growx");
		itemDescriptionTxt.setColumns(10);
		
		itemPriceSpin = new JSpinner();
		// A Double model with no bounds and a step of 1; the insert methods cast its value to
		// Double. The discount spinner below uses the same kind of model.
		itemPriceSpin.setModel(new SpinnerNumberModel(new Double(0), null, null, new Double(1)));
		panel.add(itemPriceSpin, "cell 4 2");
		itemPriceSpin.setMinimumSize(new Dimension(100, 28));
		
		itemVatRateCombo = new JComboBox();
		
		// vatRatesArray is still empty while the constructor runs, so this adds nothing. The
		// queued loadVATRates fills the combo through updateVatRateCombo.
		for (float rate : vatRatesArray) {
			
			itemVatRateCombo.addItem(rate);
		}
		// The instance's actionPerformed only logs, so a rate change has no effect until a line is
		// inserted.
		itemVatRateCombo.addActionListener(this);
		itemVatRateCombo.setMaximumSize(new Dimension(85, 32767));
		panel.add(itemVatRateCombo, "cell 5 2,growx");
		
		itemDiscountPercentSpin = new JSpinner();
		itemDiscountPercentSpin.setModel(new SpinnerNumberModel(new Double(0), null, null, new Double(1)));
		itemDiscountPercentSpin.setMaximumSize(new Dimension(65, 32767));
		panel.add(itemDiscountPercentSpin, "cell 6 2");
		itemDiscountPercentSpin.setMinimumSize(new Dimension(100, 28));
		
		JButton btnInsert = new JButton("INSERT");
	
		// Dispatches on the credit-note flag to the matching insert method.
		btnInsert.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				
				if (fullyLoaded) {
					
					if (!(isCreditNote()))
						insertInvoiceLineItem();
					else if (isCreditNote())
						insertCreditNoteLineItem();
				}
			}
		});
		
		panel.add(btnInsert, "cell 7 2");
		
		JButton btnInvoiceDesign = new JButton("Design");
		
		btnInvoiceDesign.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				if (fullyLoaded) {
					PyxisInvoiceSetup.getInstance(frame);
				}
			}
		});
		
		btnInvoiceDesign.setFont(new Font("Lucida Grande", Font.PLAIN, 10));
		frame.getContentPane().add(btnInvoiceDesign, "flowy,cell 2 16,growx");
		
		JLabel lblNo = new JLabel("No.");
		lblNo.setForeground(Color.GRAY);
		lblNo.setFont(new Font("Lucida Grande", Font.PLAIN, 14));
		frame.getContentPane().add(lblNo, "cell 3 0,alignx right");
		
		JButton btnPrint = new JButton("");
		
		// Refuses an empty table. Otherwise it writes the PDF from the Invoice_Fields or
		// Credit_Note_Fields design and marks the document issued; in invoice mode it also marks
		// the collected jobs invoiced. An exception thrown out of the print method skips both
		// database updates.
		btnPrint.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				if (fullyLoaded) {
					if(invoiceTable.getRowCount() == 0){
						
						// WARNING - NO INVOICE DATA
						showWarningMessage("No invoice data has been entered . .", "Invoice Creation Error");
						return;
					}
					
				try {
					if(!(isCreditNote()))
					{
							printCurrentInvoice();
							updateInvoiceAtEmailOrPrint(true);
							updateJobAsInvoiced();
					}
					else
					{
								printCurrentCreditNote();
								updateInvoiceAtEmailOrPrint(true);
					 		}
					} catch(FileNotFoundException e) {
						e.printStackTrace();
					} catch(IOException e) {
						e.printStackTrace();
					} catch(ClassNotFoundException e) {
						e.printStackTrace();
					} catch(SQLException e) {
						e.printStackTrace();
					}
					
				}
			}
		});
		
		btnPrint.setMaximumSize(new Dimension(75, 75));
		btnPrint.setIcon(new ImageIcon(PyxisInvoicing.class.getResource("/ie/Rennotec/Invoicing/images/printIcon.png")));
		btnPrint.setMinimumSize(new Dimension(75, 75));
		frame.getContentPane().add(btnPrint, "cell 8 16,alignx right");
		
		JButton btnEmail = new JButton("");
		// Same flow as printing, except that the PDF is built from the invoice.pyx or
		// Credit_Note.pyx design and its matching background instead of the _Fields files.
		btnEmail.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				if (fullyLoaded) {
				
					if(invoiceTable.getRowCount() == 0){
						
						// WARNING - NO INVOICE DATA
						showWarningMessage("No invoice data has been entered . .", "Invoice Creation Error");
						return;
					}
					
					try {
						if(!(isCreditNote())){
						
							emailCurrentInvoice();
						
							updateInvoiceAtEmailOrPrint(true);
						
							updateJobAsInvoiced();
						
						} else {
						
							emailCurrentCreditNote();
						
							updateInvoiceAtEmailOrPrint(true);
						
					}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					} catch (SQLException e) {
						e.printStackTrace();
					}
					
				}
				
			}
		});
		
		btnEmail.setMaximumSize(new Dimension(75, 75));
		btnEmail.setIcon(new ImageIcon(PyxisInvoicing.class.getResource("/ie/Rennotec/Invoicing/images/emailIcon.png")));
		btnEmail.setMinimumSize(new Dimension(75, 75));
		frame.getContentPane().add(btnEmail, "flowx,cell 9 16,alignx center");
		
		JButton btnPreferences = new JButton("Preferences");
		btnPreferences.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				if (fullyLoaded) {
					preferences = new Preferences(vatRatesArray);
					preferences.setVisible(true);
				}
			}
		});
		
		JButton btnProductCodes = new JButton("Product Codes");
		btnProductCodes.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				
				if (fullyLoaded){
					
				productCode = new ProductCodeUI();
				
				}
			}
		});
		
		btnProductCodes.setFont(new Font("Lucida Grande", Font.PLAIN, 10));
		frame.getContentPane().add(btnProductCodes, "cell 2 16,growx");
		btnPreferences.setFont(new Font("Lucida Grande", Font.PLAIN, 10));
		frame.getContentPane().add(btnPreferences, "cell 2 16,growx");
		
		p("Pyxis invoicing is almost fully loaded");
		// Set before the queued loads run, so the combo events those loads cause reach listeners
		// that are already active.
		fullyLoaded = true;
		// Runs after the constructor returns. It fills today's date if none is set, then loads
		// product codes and VAT rates. Both loads share one try, so an SQLException from the
		// product codes leaves the VAT combo empty.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				setInvoiceDate();
				try {
					loadProductCodes();
					loadVATRates();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		});
		try {
			// An IOException while the saved bounds are being read is printed, and the frame keeps
			// the bounds set above.
			restoreWindowLocations(frame);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (!frame.isVisible()) {
			frame.setVisible(true);
		}
	}
	/**
	 * Sets INV to "YES" in ordersQuotes for each collected job id over one connection. An update
	 * count of 1 means the row was found; any other count is only logged. An SQLException ends the
	 * loop and propagates to the button handler.
	 */
	private void updateJobAsInvoiced() throws SQLException {
		
		for (int jn : jobNumbers) {
			p("Job number is " + jn);
		}
		
		PyxisInvoicingConnection pCon = new PyxisInvoicingConnection(frame);
		Connection conn = pCon.openDatabaseConnection();
		
		for (int jNum : jobNumbers){
		
			String query="UPDATE ordersQuotes SET INV=? WHERE Id=?";
			PreparedStatement stmt=conn.prepareStatement(query);
			stmt.setString(1,"YES");
			stmt.setInt(2, jNum);
			int check=stmt.executeUpdate();
			if (check==1)
				p("Job Status updated.");
			else
				p("Job Status WAS NOT updated.");
		}
		pCon.closeConnection();
	
	}
	/**
	 * Copies the date, order number and reference now on screen into the shared invoice object,
	 * sets its issued flag and writes it back with the update method for the current mode. It
	 * relies on invoice having been built by an insert in this session.
	 */
	private void updateInvoiceAtEmailOrPrint(boolean issued) {
		invoice.setDate(invoiceDateChooser.getDate());
		invoice.setCustomerOrderNumber(custOrderNumberTxt.getText());
		invoice.setOurRef(jobReferenceTxt.getText());
		invoice.setIssued(issued);
		PyxisInvoicingConnection pConn = new PyxisInvoicingConnection(frame);
		
		if(!(isCreditNote())) 
		pConn.updateInvoiceAtCreationStage(invoice);
		else	
		pConn.updateCreditNoteAtCreationStage(invoice);
	}
	/**
	 * Formats a value to exactly two decimals without grouping, using the default locale and
	 * DecimalFormat's half-even rounding: 1234.5 becomes "1234.50". The table's Value column is
	 * built with it.
	 */
	private String getBigDecimal(double dbl) {
		
		BigDecimal bd = new BigDecimal(dbl);
		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(2);
		df.setMinimumFractionDigits(2);
		df.setGroupingUsed(false);
		String result = df.format(bd);
	
		return result;
		
	}
	/**
	 * Validates the line and, if no invoice is open, allocates a number and inserts the header. It
	 * then stores the line, reloads the table and totals, and saves the new total on the invoice
	 * row.
	 */
	private void insertInvoiceLineItem() {
		
		if (getSelectedCustomer() == null) {
			showWarningMessage("No customer has been selected.", "No Customer Selected");
			return; }
		
		LineItem item = new LineItem();
	
		// The casts follow the widget models: Integer quantity, Double price and discount, and
		// Float VAT rates as added by updateVatRateCombo and getProductDescriptionFromHashMap.
		item.setQuantity((Integer) qtySpin.getValue());
		
		String desc = itemDescriptionTxt.getText();
		// The stored and printed description carries the text (EURO) in place of the euro sign.
		desc = desc.replace("\u20ac", "(EURO)");
		item.setItemDescription(desc);
		item.setItemPrice((Double) itemPriceSpin.getValue());
		item.setLineItemDiscount((Double) itemDiscountPercentSpin.getValue());	
		item.setVatRate((Float) itemVatRateCombo.getSelectedItem());
		item.setItemDeleted(false);
		
		// isLineItemOk and getLineItemError belong to LineItem; a rejected line touches neither
		// the database nor the screen.
		if (item.isLineItemOk()) {
			
			String filePath = HOME_PATH + FILE_SEPARATOR + "PyxisInvoicingDirectory"+ FILE_SEPARATOR + "Connection.prop";
			File f = new File(filePath);
		DBConnectionObject dbo = null;
			if (f.exists()) 
				dbo = loadDBObjectNoDialog(filePath);

			PyxisInvoicingConnection dbConn = new PyxisInvoicingConnection(frame);
			// Only the first line of a document allocates a number and inserts the header; later
			// lines attach to the open number.
			if (!isCurrentInvoiceOpen()) {
				
				try {
					// The finally block closes this connection, which is why it is reopened before
					// the header insert.
					int invoiceNumber = dbConn.getNextInvoiceNumber();
					setCurrentInvoiceNumber(invoiceNumber);
					setInvoiceNumberSet(true);
					
				} catch (SQLException e) {
					e.printStackTrace();
				} finally {
					dbConn.closeConnection();	
				}
				
				invoice = createInvoiceObject(getCurrentInvoiceNumber());
				
				// Returning here leaves currentInvoiceOpen false, so the next insert asks for a
				// number again.
				if(!(invoice.invoiceDataOk))
				{
					// Can't create the invoice: show all the problems.
					showWarningMessage(invoice.getInvoiceErrorMessage(), "Invoice Data Errors");
					return;
				}
				
				dbConn.openDatabaseConnection();
				dbConn.insertNewInvoice(invoice);
				
				// From here on, inserts reuse this number until clearCurrentInvoice resets the
				// flag.
				setCurrentInvoiceOpen(true);
				invoiceNumberLbl.setText(String.valueOf(getCurrentInvoiceNumber()));
			}

			item.setInvoiceId(getCurrentInvoiceNumber());
			item.setLineItemId(dbConn.insertNewLineItem(item));

			if (item.getLineItemId() != 0) { // a line the database refused stays out of the totals
				lineItemObjectsArray.add(item);
			}
			try {
				// Rebuilds the table from LINEITEMS and recomputes the totals from
				// lineItemObjectsArray, which now includes the new line.
				loadInvoiceLineItems();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				dbConn.closeConnection();
			}

			// The total is read back from the field that the reload has just set. That text comes
			// from BigDecimal.toString at scale 2, such as "33.17", so Double.valueOf parses it
			// whatever the locale.
			String newInvoiceTotal = invoiceTotalTxt.getText();
			double total = Double.valueOf(newInvoiceTotal);
			invoice.setInvoiceTotal(total);
			dbConn.updateInvoice(invoice);
			// Only the discount resets after an insert; quantity, price and description stay for
			// the next line.
			itemDiscountPercentSpin.setValue(0.0);
		} else {
			showWarningMessage(item.getLineItemError(), "Line Item Error");
		}
	}
	
	/**
	 * Mirrors insertInvoiceLineItem for credit notes. The number comes from
	 * getNextCreditNoteNumber, the header and lines go to the credit-note tables, and the table is
	 * reloaded from CREDITNOTELINEITEMS.
	 */
	private void insertCreditNoteLineItem() {
		
		if (getSelectedCustomer() == null) {
			showWarningMessage("No customer has been selected.", "No Customer Selected");
			return; }
		
		LineItem item = new LineItem();
	
		item.setQuantity((Integer) qtySpin.getValue());
		
		String desc = itemDescriptionTxt.getText();
		desc = desc.replace("\u20ac", "(EURO)");
		item.setItemDescription(desc);
		item.setItemPrice((Double) itemPriceSpin.getValue());
		item.setLineItemDiscount((Double) itemDiscountPercentSpin.getValue());	
		item.setVatRate((Float) itemVatRateCombo.getSelectedItem());
		item.setItemDeleted(false);
		
		if (item.isLineItemOk()) {
				
				String filePath = HOME_PATH + FILE_SEPARATOR + "PyxisInvoicingDirectory"+ FILE_SEPARATOR + "Connection.prop";
				File f = new File(filePath);
			DBConnectionObject dbo = null;
				if (f.exists()) 
					dbo = loadDBObjectNoDialog(filePath);

				PyxisInvoicingConnection dbConn = new PyxisInvoicingConnection(frame);
			if (!isCurrentCreditNoteOpen()) {
				
				try {
					int creditNoteNumber = dbConn.getNextCreditNoteNumber();
					setCurrentCreditNoteNumber(creditNoteNumber);
					setCreditNoteNumberSet(true);
					
				} catch (SQLException e) {
					e.printStackTrace();
				} finally {
					dbConn.closeConnection();	
				}
				
				// The credit note reuses the Invoice type, with the credit-note number as its
				// invoice id; the PDF prints that id as the document number.
				invoice = createInvoiceObject(getCurrentCreditNoteNumber());
				
				if(!(invoice.invoiceDataOk))
				{
					// Can't create the credit note: show all the problems.
					showWarningMessage(invoice.getInvoiceErrorMessage(), "Credit Note Data Errors");
					return;
				}
				
				dbConn.openDatabaseConnection();
				dbConn.insertNewCreditNote(invoice);
				
				setCurrentCreditNoteOpen(true);
				invoiceNumberLbl.setText(String.valueOf(getCurrentCreditNoteNumber()));
			}

			item.setInvoiceId(getCurrentCreditNoteNumber());
			item.setLineItemId(dbConn.insertNewCreditNoteLineItem(item));

			if (item.getLineItemId() != 0) { // a line the database refused stays out of the totals
				lineItemObjectsArray.add(item);
			}
			try {
				loadCreditNotesLineItems();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				dbConn.closeConnection();
			}
			
			String newInvoiceTotal = invoiceTotalTxt.getText();
			double total = Double.valueOf(newInvoiceTotal);
			invoice.setInvoiceTotal(total);
			dbConn.updateCreditNote(invoice);
			itemDiscountPercentSpin.setValue(0.0);
		} else {
			showWarningMessage(item.getLineItemError(), "Line Item Error");
		}
	}
	/**
	 * Matches an optional minus sign, then digits, then an optional fraction with at least one
	 * digit: "42" and "-3.5" match, while "3.", ".5" and "1e3" do not.
	 */
	protected static boolean isNumeric(String str) {
	    return str.matches("-?\\d+(\\.\\d+)?");  //match a number with optional '-' and decimal.
	}
	
	/**
	 * Builds the header from the current fields. The callers have already checked that a customer
	 * is selected, since its id is read here. The year is set to 1, and the document starts
	 * neither issued nor paid.
	 */
	private Invoice createInvoiceObject(int invoiceNumber) {
		Invoice inv = new Invoice();
		inv.setInvoiceId(invoiceNumber);
		
		inv.setCustomerId(getSelectedCustomer().getCustomerId());
		inv.setCustomerOrderNumber(custOrderNumberTxt.getText());
		inv.setYear(1);
		inv.setOurRef(jobReferenceTxt.getText());
		inv.setDate(invoiceDateChooser.getDate());
		inv.setIssued(false);
		inv.setPaid(false);
		return inv;
	}

	protected JSpinner getQtySpin() {
		return qtySpin;
	}

	protected JComboBox getItemProductCodeCombo() {
		return itemProductCodeCombo;
	}

	protected JTextField getItemDescriptionTxt() {
		return itemDescriptionTxt;
	}

	protected JSpinner getItemPriceSpin() {
		return itemPriceSpin;
	}

	protected JComboBox getItemVatRateCombo() {
		return itemVatRateCombo;
	}

	protected JSpinner getItemDiscountPercentSpin() {
		return itemDiscountPercentSpin;
	}

	protected JTextField getCustomerNameTxt() {
		return customerNameTxt;
	}

	protected JTextField getCustomerAddressTxt() {
		return customerAddressTxt;
	}

	protected JTextField getCustOrderNumberTxt() {
		return custOrderNumberTxt;
	}

	protected JTextField getJobReferenceTxt() {
		return jobReferenceTxt;
	}

	protected JDateChooser getInvoiceDateChooser() {
		return invoiceDateChooser;
	}

	/**
	 * Reads one serialized DBConnectionObject from filePath; the callers call it only when the
	 * file exists. Errors from readObject are printed and leave the result null, and the stream is
	 * closed in finally.
	 */
	private DBConnectionObject loadDBObjectNoDialog(String filePath) {

		DBConnectionObject dbobj = null;
		ObjectInputStream ois = null;
		try {
			ois = new ObjectInputStream(new BufferedInputStream(new FileInputStream(filePath)));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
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
	 * Selecting a customer starts a fresh document: the current lines, totals and job list are
	 * cleared before the name and address fields are filled. A null customer field appears as the
	 * text null, since string concatenation renders it that way.
	 */
	public void setSelectedCustomer(Customer selectedCustomer) {
		
		// Clear Current Invoice of any line items added. 
		clearCurrentInvoice();
		customerNameTxt.setText(selectedCustomer.getFirstName() + " " + selectedCustomer.getLastName());
		
		customerAddressTxt.setText(selectedCustomer.getCompanyOrg() + ", " +
								   selectedCustomer.getAddress1() + ", " +
								   selectedCustomer.getTownCity() + ", " + 
								   selectedCustomer.getCounty());
		
		this.selectedCustomer = selectedCustomer;
	}
	/**
	 * Fills the header from the customer and prepares the insert panel from a job without clearing
	 * the current document, so several jobs can go on one invoice. Fewer than 40 units give a
	 * per-unit price, so 30 units for 120 give quantity 30 at 4. From 40 units on, the job becomes
	 * one line of quantity 1 at the whole price, described as "(500 Lot) ..." for 500 units.
	 */
	public void setSelectedCustomer(Customer selectedCustomer, ShortJobObject job) {
		
		customerNameTxt.setText(selectedCustomer.getFirstName() + " " + selectedCustomer.getLastName());
		customerAddressTxt.setText(selectedCustomer.getCompanyOrg() + ", " +
				   selectedCustomer.getAddress1() + ", " +
				   selectedCustomer.getTownCity() + ", " + 
				   selectedCustomer.getCounty());
		this.selectedCustomer = selectedCustomer;
		
		double singleCost = 0;
		if (job.getQuantity() < 40) {
			singleCost = job.getPrice() / job.getQuantity();
			
			itemPriceSpin.setValue(singleCost);
			itemDescriptionTxt.setText(job.getJobDetails());
			p("");
			p("SET ITEM DESCRIPTION ");
			p("");
			qtySpin.setValue(job.getQuantity());
			
		} else {
			// One line item containing "lot-size" 
			itemPriceSpin.setValue(job.getPrice());
			qtySpin.setValue(1);
			itemDescriptionTxt.setText("(" + job.getQuantity() + " Lot) " +job.getJobDetails());
		}
		String jobRefTxt = jobReferenceTxt.getText();
		// Appends the job number after a space, so the reference becomes " 101", and a second job
		// makes it " 101 102".
		jobReferenceTxt.setText(jobRefTxt + " " + String.valueOf(job.getJobNumber()));
		
		// Records the job's id once, so that updateJobAsInvoiced marks it when the document is
		// printed or emailed.
		if ((isNumeric(String.valueOf(job.getUniqueJobQuoteNumber()))) && (!jobNumbers.contains(job.getUniqueJobQuoteNumber())))
			
			jobNumbers.add(Integer.valueOf(job.getUniqueJobQuoteNumber()));
		
	}
	
	/**
	 * Same job handling as the two-argument overload, for a customer who is already selected.
	 */
	public void setSelectedCustomer(ShortJobObject job) {
		
		double singleCost = 0;
		if (job.getQuantity() < 40) {
			
			singleCost = job.getPrice() / job.getQuantity();
			itemPriceSpin.setValue(singleCost);
			itemDescriptionTxt.setText(job.getJobDetails());
			qtySpin.setValue(job.getQuantity());
		} else {
			// One line item containing "lot-size" 
			itemPriceSpin.setValue(job.getPrice());
			qtySpin.setValue(1);
			itemDescriptionTxt.setText("(" + job.getQuantity() + " Lot) " +job.getJobDetails());
		}
		
		String jobRefTxt = jobReferenceTxt.getText();
		jobReferenceTxt.setText(jobRefTxt + " " + String.valueOf(job.getJobNumber()));
		
		if ((isNumeric(String.valueOf(job.getUniqueJobQuoteNumber()))) && (!jobNumbers.contains(job.getUniqueJobQuoteNumber())))
			
			jobNumbers.add(Integer.valueOf(job.getUniqueJobQuoteNumber()));
	
	}
	
	public Customer getSelectedCustomer(){
		return this.selectedCustomer;
	}
	public void clearJobReferenceText(){
		jobReferenceTxt.setText("");
	}
	/**
	 * The message helpers pass no parent component, so JOptionPane uses its default frame.
	 */
	public void showMessage(String message, String title){
		JOptionPane.showMessageDialog(null, 
			    message,title,
			    JOptionPane.INFORMATION_MESSAGE);
	}
	/**
	 * Static variant with an empty title, usable without an instance.
	 */
	public static void showMessage(String message){
		String title = "";
		JOptionPane.showMessageDialog(null, 
			    message,title,
			    JOptionPane.INFORMATION_MESSAGE);
	}
	public void showWarningMessage(String message, String title){
		JOptionPane.showMessageDialog(null, 
			    message,title,
			    JOptionPane.WARNING_MESSAGE);
	}
	public void showErrorMessage(String message, String title){
		JOptionPane.showMessageDialog(null, 
			    message,title,
			    JOptionPane.ERROR_MESSAGE);
	}
	// Debug output hook; intentionally silent.
	protected void p(String text){
	}
	/**
	 * Only fills an empty chooser, so a date loaded from an existing invoice is kept.
	 */
	protected void setInvoiceDate(){
		if(invoiceDateChooser.getDate() == null){
			Calendar cal = Calendar.getInstance();
			Date now = cal.getTime();
			invoiceDateChooser.setDate(now);
		}
	}
	/**
	 * The static setters and the instance getters work on the same static fields, so any instance
	 * sees the state the last caller set.
	 */
	public static void setCurrentInvoiceOpen(boolean currentInvoiceOpen1) {
		currentInvoiceOpen = currentInvoiceOpen1;
	}
	public boolean isCurrentInvoiceOpen() {
		return currentInvoiceOpen;
	}
	public static void setInvoiceNumberSet(boolean invoiceNumberSet1) {
		invoiceNumberSet = invoiceNumberSet1;
	}
	public boolean isInvoiceNumberSet() {
		return invoiceNumberSet;
	}
	public static void setCurrentInvoiceNumber(int currentInvoiceNumber1) {
		currentInvoiceNumber = currentInvoiceNumber1;
	}
	public int getCurrentInvoiceNumber() {
		return currentInvoiceNumber;
	}
	
	/**
	 * Rebuilds the combo from vatRatesArray in list order. The Float items are what the insert
	 * methods cast the selection to.
	 */
	public void updateVatRateCombo() {
		
		itemVatRateCombo.removeAllItems();
		for (float rate : vatRatesArray) {
			
			itemVatRateCombo.addItem(rate);
		}
	}

	/**
	 * Fills the product code combo from PRODUCTCODES, ordered by code, behind a "Code" placeholder
	 * at index 0 that getProductDescriptionFromHashMap treats as no selection. CodeDescriptionMap
	 * is not cleared, so a reload overwrites codes already present and keeps ones no longer in the
	 * table.
	 */
	private void loadProductCodes() throws SQLException {
		String filePath = HOME_PATH + FILE_SEPARATOR + "PyxisInvoicingDirectory"+ FILE_SEPARATOR + "Connection.prop";
		PyxisInvoicingConnection pConn = new PyxisInvoicingConnection(frame);
		Connection con = pConn.openDatabaseConnection();
		Statement stmt = con.createStatement();
		String tableName = "PRODUCTCODES";
		String sql = "select id, ProductCode, Description, VatRate FROM " + tableName + " ORDER BY ProductCode";
		ResultSet rSet = stmt.executeQuery(sql);
		itemProductCodeCombo.removeAllItems();
		itemProductCodeCombo.addItem("Code");
		while (rSet.next()) {
			// The value is the description, a colon, then the rate as text. The reader splits on
			// every colon, so a colon inside a description moves part of it into the rate
			// position.
			CodeDescriptionMap.put(rSet.getString("ProductCode"), new String(rSet.getString("Description") + ":" + rSet.getString("VatRate")));
			itemProductCodeCombo.addItem(rSet.getString("ProductCode"));

		}
		pConn.closeConnection();
	}

	/**
	 * Appends every VATRATES row to vatRatesArray without clearing it, then rebuilds the combo
	 * from the whole list.
	 */
	private void loadVATRates() throws SQLException {
		p("Loading VAT Rates");
		String filePath = HOME_PATH + FILE_SEPARATOR + "PyxisInvoicingDirectory"+ FILE_SEPARATOR + "Connection.prop";
		PyxisInvoicingConnection pConn = new PyxisInvoicingConnection(frame);
		Connection con = pConn.openDatabaseConnection();
		Statement stmt = con.createStatement();
		String tableName = "VATRATES";
		String sql = "select VatRate FROM " + tableName;
		ResultSet rSet = stmt.executeQuery(sql);
		while (rSet.next()) {
			p("LOADING VAT RATE " + rSet.getFloat("VatRate"));
			vatRatesArray.add(rSet.getFloat("VatRate"));

		}
		updateVatRateCombo();
		pConn.closeConnection();
	}

	/**
	 * Index 0 is the placeholder, so only a real code is looked up. The stored value is split into
	 * description and rate. The combo is made editable for a moment because an editable JComboBox
	 * accepts a selected item that is not in its list, so a product's rate shows even when
	 * VATRATES lacks it. Returns the description, or an empty string for the placeholder.
	 */
	private String getProductDescriptionFromHashMap() {
		String desc = "";
		p("selecting description");
		if (itemProductCodeCombo.getSelectedIndex() > 0) {
			
			String key = (String) itemProductCodeCombo.getSelectedItem();
			desc = CodeDescriptionMap.get(key);
			
			p("description " + desc);
			String[] descParts = desc.split(":");
			p("returning  description[0] " + descParts[0]);
			p("returning  description[1] " + descParts[1]);
			itemVatRateCombo.setEditable(true);
			float rate = Float.valueOf(descParts[1]);
			itemVatRateCombo.setSelectedItem(rate);
			itemVatRateCombo.setEditable(false);
			
			return descParts[0];

		}
		p("returning no description");
		return desc;
	}
	
	/**
	 * Rebuilds the table rows for currentInvoiceNumber from LINEITEMS. lineItemObjectsArray is not
	 * touched, and the totals are then recomputed from it. The select lists six columns, so each
	 * row holds those six values plus a computed Value, matching the seven headings.
	 */
	protected void loadInvoiceLineItems() throws SQLException {
		
		lineItemsColumnNames.clear();
		lineItemsRowData.clear();
		p("Loading Invoice Line Items for invoice no. " + getCurrentInvoiceNumber());
		PyxisInvoicingConnection pConn = new PyxisInvoicingConnection(frame);
		Connection con = pConn.openDatabaseConnection();
		Statement loadLineItemsStmt = con.createStatement();
		String tableName = "LINEITEMS";
		// currentInvoiceNumber is an int, so it is concatenated into the filter directly.
		String sql = "select ID, Description, Quantity, Amount, Discount, VatRate FROM " + tableName + " WHERE InvoiceId=" + getCurrentInvoiceNumber();

		ResultSet rSet = loadLineItemsStmt.executeQuery(sql);
		ResultSetMetaData mData = rSet.getMetaData();
		int columns = mData.getColumnCount();
		lineItemsColumnNames.add("ID");
		lineItemsColumnNames.add("Description");
		lineItemsColumnNames.add("Quantity");
		lineItemsColumnNames.add("Price");
		lineItemsColumnNames.add("Discount");
		lineItemsColumnNames.add("VAT Rate");
		lineItemsColumnNames.add("Value");
		while (rSet.next()) {
			Vector<Object> row = new Vector<Object>(columns);
			// JDBC columns are numbered from 1, so this copies the six selected values in select
			// order.
			for (int i = 1; i < columns + 1; i++) {
				row.addElement(rSet.getObject(i));
			}
			// Creating the line item value
			float value = (rSet.getFloat("Quantity")) * (rSet.getFloat("Amount"));
			// Value is quantity times amount less the discount percent, in float arithmetic: 3 at
			// 10.00 with 10 percent gives 30 - 3 = 27, shown as "27.00". It is separate from the
			// BigDecimal totals.
			float newValue = value - (value * rSet.getFloat("Discount") / 100);
			row.addElement(getBigDecimal(newValue));
			lineItemsRowData.addElement(row);
		}
		updateLineItemsTable();
		updateSubtotalExcludingVAT();
		pConn.closeConnection();
	}
	
	/**
	 * Credit-note copy of loadInvoiceLineItems, reading CREDITNOTELINEITEMS by CreditNoteId.
	 */
	protected void loadCreditNotesLineItems() throws SQLException {
		
		lineItemsColumnNames.clear();
		lineItemsRowData.clear();
		
		p("Loading Credit Notes Line Items for Credit Note no. " + getCurrentCreditNoteNumber());
		PyxisInvoicingConnection pConn = new PyxisInvoicingConnection(frame);
		Connection con = pConn.openDatabaseConnection();
		Statement loadLineItemsStmt = con.createStatement();
		String tableName = "CREDITNOTELINEITEMS";
		String sql = "select ID, Description, Quantity, Amount, Discount, VatRate FROM " + tableName + " WHERE CreditNoteId=" + getCurrentCreditNoteNumber();

		ResultSet rSet = loadLineItemsStmt.executeQuery(sql);
		ResultSetMetaData mData = rSet.getMetaData();
		int columns = mData.getColumnCount();
		lineItemsColumnNames.add("ID");
		lineItemsColumnNames.add("Description");
		lineItemsColumnNames.add("Quantity");
		lineItemsColumnNames.add("Price");
		lineItemsColumnNames.add("Discount");
		lineItemsColumnNames.add("VAT Rate");
		lineItemsColumnNames.add("Value");
		while (rSet.next()) {
			Vector<Object> row = new Vector<Object>(columns);
			for (int i = 1; i < columns + 1; i++) {
				row.addElement(rSet.getObject(i));
			}
			// Creating the line item value
			float value = (rSet.getFloat("Quantity")) * (rSet.getFloat("Amount"));
			float newValue = value - (value * rSet.getFloat("Discount") / 100);
			row.addElement(getBigDecimal(newValue));
			lineItemsRowData.addElement(row);
		}
		
		updateLineItemsTable();
		updateSubtotalExcludingVAT();
		pConn.closeConnection();
	}
	/**
	 * Pushes the shared vectors into the model and configures the columns. After
	 * clearCurrentInvoice the heading vector is empty as well, so the row-count guard keeps
	 * getColumn from being asked for columns that do not exist. The Value column is found by its
	 * heading and given InvoiceTableCellRenderer.
	 */
	private static void updateLineItemsTable() {
		
		TableModel model = invoiceTable.getModel();
		// Single selection means deleteLineItem's one selected row index is the whole selection.
		invoiceTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	    ((DefaultTableModel) model).setDataVector(lineItemsRowData, lineItemsColumnNames);
	    if (invoiceTable.getRowCount() > 0) {
	    	invoiceTable.getColumnModel().getColumn(1).setPreferredWidth(350);
	    	
	    	// getColNames falls back to 0 when no heading matches.
	    	int valueColumn = getColNames(invoiceTable, "Value");
	    	
	    	tableColumn = invoiceTable.getColumnModel().getColumn(valueColumn);
		    
			tableColumn.setCellRenderer(new InvoiceTableCellRenderer());
	    }
	    if (invoiceTable.getRowCount() > 0){
			btnDeleteSelected.setEnabled(true);
			
			}
	    else
	    	btnDeleteSelected.setEnabled(false);
	    
	}
	/**
	 * Returns the index of the column headed columnName, or 0 when none matches, which looks the same as
	 * the first column.
	 */
	public static int getColNames(JTable table, String columnName) {
	    try {
	    int columnCount = table.getColumnCount();
	    String[] cNames = new String[columnCount];
	    int myColInt=0;
	    for (int c=0;c<columnCount;c++) {
	        cNames[c] = table.getColumnName(c);
	    }
	    for (int i=0;i<columnCount;i++) {
	    if (columnName.equals(cNames[i])) {
	        myColInt = i;
	        return myColInt;
	    }
	    }
	    } catch (Exception e) {
	    e.printStackTrace();
	    }
	    return 0;
	}
	/**
	 * Recomputes the three total fields from lineItemObjectsArray. Each line is quantity times
	 * price rounded to cents, less its discount: 3 at 9.99 is 29.97, and 10 percent of that is
	 * 2.997, rounded to 3.00, giving 26.97. That net amount adds to the sub total and to the
	 * line's rate in invoiceAmountsPerVatRateHashMap. At 23 percent the VAT is 26.97 x 0.23 =
	 * 6.2031, shown as 6.20, and the total is 33.17.
	 */
	private void updateSubtotalExcludingVAT() {
		
		BigDecimal thisItemValue = new BigDecimal("0");
		BigDecimal runningTotal = new BigDecimal("0");
		
		BigDecimal vatTotal = new BigDecimal("0");
		BigDecimal runningVatTotal = new BigDecimal("0");
		
		BigDecimal newPrice = new BigDecimal("0");
		
		// Cleared first, since buildHashMapOfInvoiceAmountsPerVatRate adds to existing entries.
		invoiceAmountsPerVatRateHashMap.clear();
		
		int qty = 0;
		double price = 0;
		double vatRate = 0;
		double discount = 0;
		
		for (LineItem item : lineItemObjectsArray) {
			qty =  item.getQuantity();
			price = item.getItemPrice();
			
			thisItemValue = multiplyBigDecimal(qty, price);
			p("");
			p("Quantity " + qty);
			p("Price " + price);
			p("thisItem Value " + thisItemValue);
			p("");
			
			discount = item.getLineItemDiscount();
			if (discount > 0) {
				BigDecimal discountFraction = divideBigDecimal(discount, 100);
				BigDecimal discountValue = multiplyBigDecimal(thisItemValue, discountFraction);
				newPrice = subtractBigDecimal(thisItemValue, discountValue);
				p("new price " + newPrice);
				p("");
			} else {
				newPrice = thisItemValue;
			}
			runningTotal = addBigDecimal(newPrice, runningTotal);
			vatRate = item.getVatRate();
			BigDecimal vatFraction = divideBigDecimal(vatRate, 100);
			BigDecimal vatValue = multiplyBigDecimal(newPrice, vatFraction);
			p("1130 vat value "+ vatValue + "  running total " + runningVatTotal);
			vatTotal = addBigDecimal(vatValue, runningVatTotal);
			runningVatTotal = vatTotal;
			p("running vat total " + runningVatTotal);
			buildHashMapOfInvoiceAmountsPerVatRate(newPrice, vatRate);
		}
		subTotalTxt.setText(getBigDecimalString(runningTotal));
		// The shown VAT comes from the per-rate map, so it is rounded once per rate rather than
		// once per line. Two lines of 0.05 at 10 percent give 0.10 x 0.1 = 0.01, whereas rounding
		// each line's 0.005 half-even would give 0.00 twice.
		BigDecimal vat = calcTotalVatFromHashMap();
		totalVatTxt.setText(getBigDecimalString(vat));
		invoiceTotalTxt.setText(getBigDecimalString(addBigDecimal(vat, runningTotal)));
		
	}
	
	/**
	 * Same computation as updateSubtotalExcludingVAT, called by the remote load methods after they
	 * rebuild lineItemObjectsArray. It overwrites the VAT field that
	 * doVatBreakdownWorkForAllLineItems set just before.
	 */
	private void remoteUpdateSubtotalExcludingVAT() {
		
		BigDecimal thisItemValue = new BigDecimal("0");
		BigDecimal runningTotal = new BigDecimal("0");
		
		BigDecimal vatTotal = new BigDecimal("0");
		BigDecimal runningVatTotal = new BigDecimal("0");
		
		BigDecimal newPrice = new BigDecimal("0");
		
		invoiceAmountsPerVatRateHashMap.clear();
		
		int qty = 0;
		double price = 0;
		double vatRate = 0;
		double discount = 0;
		
		for (LineItem item : lineItemObjectsArray) {
			qty =  item.getQuantity();
			price = item.getItemPrice();
			
			thisItemValue = multiplyBigDecimal(qty, price);
			p("");
			p("Quantity " + qty);
			p("Price " + price);
			p("thisItem Value " + thisItemValue);
			p("");
			
			discount = item.getLineItemDiscount();
			if (discount > 0) {
				BigDecimal discountFraction = divideBigDecimal(discount, 100);
				BigDecimal discountValue = multiplyBigDecimal(thisItemValue, discountFraction);
				newPrice = subtractBigDecimal(thisItemValue, discountValue);
				p("new price " + newPrice);
				p("");
			} else {
				newPrice = thisItemValue;
			}
			runningTotal = addBigDecimal(newPrice, runningTotal);
			vatRate = item.getVatRate();
			BigDecimal vatFraction = divideBigDecimal(vatRate, 100);
			BigDecimal vatValue = multiplyBigDecimal(newPrice, vatFraction);
			p("1130 vat value "+ vatValue + "  running total " + runningVatTotal);
			vatTotal = addBigDecimal(vatValue, runningVatTotal);
			runningVatTotal = vatTotal;
			p("remote running vat total " + runningVatTotal);
			buildHashMapOfInvoiceAmountsPerVatRate(newPrice, vatRate);
		}
		BigDecimal vat = calcTotalVatFromHashMap();
		totalVatTxt.setText(getBigDecimalString(vat));
		subTotalTxt.setText(getBigDecimalString(runningTotal));
		invoiceTotalTxt.setText(getBigDecimalString(addBigDecimal(vat, runningTotal)));
		
	}
	
	/**
	 * Applies the discount to the unit price, rounds to cents, then multiplies by quantity,
	 * whereas updateSubtotalExcludingVAT discounts the whole line. The two can differ by cents.
	 * For 3 at 1.25 with 2 percent, this method takes 1.25 less 0.025, rounded half-even to 0.02,
	 * giving 1.23 x 3 = 3.69. The other takes 3.75 less 0.075, rounded to 0.08, giving 3.67. The
	 * PDF line totals and the VAT rebuild use this method.
	 */
	private BigDecimal getTotalPriceFromQuantityDiscountAndPrice(int quantity, double discount, double price) {
		
		BigDecimal discountFraction = divideBigDecimal(discount, 100);
		BigDecimal cumulativeTempValue = new BigDecimal("0");
		BigDecimal discountValue = multiplyBigDecimal(price, discountFraction);
		cumulativeTempValue = subtractBigDecimal(price, discountValue);
		BigDecimal totalValue = multiplyBigDecimal(quantity, cumulativeTempValue);
		
		return totalValue;
		
	}
	
	/**
	 * Adds up, over each rate in invoiceAmountsPerVatRateHashMap, the net amount times rate/100
	 * rounded to cents; an empty map gives 0.00. For example, {23.0: 26.97, 13.5: 10.00} gives
	 * 6.20 + 1.35 = 7.55.
	 */
	private BigDecimal calcTotalVatFromHashMap() {
		BigDecimal totalVat = new BigDecimal("0");
		BigDecimal vatValue = new BigDecimal("0");
		BigDecimal vatFraction = new BigDecimal("0");
		Iterator<Double> keySetIterator = invoiceAmountsPerVatRateHashMap.keySet().iterator();
		while(keySetIterator.hasNext()){
		  double key = keySetIterator.next();
		  BigDecimal value = invoiceAmountsPerVatRateHashMap.get(key);
		  vatFraction = divideBigDecimal(key, 100);
		  vatValue = multiplyBigDecimal(vatFraction, value);
		  totalVat = addBigDecimal(vatValue, totalVat);
		  p(vatFraction + "% VAT - value from invoiceAmountsPerVatRateHashMap is" + "****************************** " + totalVat);
		  
		}
			
		return totalVat;
	}
	
	/**
	 * Computes one breakdown line's VAT from a map entry. The key has to be a Double, as the map
	 * keys are, and the value's string form is parsed back into a BigDecimal. 23.0 with 26.97
	 * gives "6.20".
	 */
	private String getVatValue(Object vatRate, Object amountExcludingVat) {
		BigDecimal vatValue = new BigDecimal("0");
		BigDecimal vatFraction = new BigDecimal("0");
		double vRate = (Double) vatRate;
		String amountExVAT = amountExcludingVat.toString();
		BigDecimal amountExVat = new BigDecimal(amountExVAT);
		
		vatFraction = divideBigDecimal(vRate, 100);
		vatValue = multiplyBigDecimal(vatFraction, amountExVat);
		
		return getBigDecimalString(vatValue);
		
	}
	
	/**
	 * Adds a line's net amount to the running figure for its rate, creating the entry on first
	 * use. Keys are the rate as a double, so 23.0 and 13.5 stay separate, while two 23.0 lines
	 * share one entry.
	 */
	private void buildHashMapOfInvoiceAmountsPerVatRate(BigDecimal amountExcludingVat, double vatRate) {
		p("Adding this new tota Price " + amountExcludingVat + " - with this Vat Rate as the key  " +  vatRate);
		BigDecimal cumulativeTempValue = new BigDecimal("0");
		
		if (invoiceAmountsPerVatRateHashMap.containsKey(vatRate)) {
			// add to existing key 
			p("Updating the invoiceAmountsPerVatRateHashMap Key ************************************** " + amountExcludingVat);
			cumulativeTempValue = invoiceAmountsPerVatRateHashMap.get(vatRate);
			
			cumulativeTempValue = addBigDecimal(cumulativeTempValue, amountExcludingVat);
			
			invoiceAmountsPerVatRateHashMap.remove(vatRate);
			invoiceAmountsPerVatRateHashMap.put(vatRate, cumulativeTempValue);
		} else {
			// enter as new key and value.
			p("Entering a new invoiceAmountsPerVatRateHashMap Key +++++++++++++++++++++++++++++++++++++ " + amountExcludingVat);
			invoiceAmountsPerVatRateHashMap.put(vatRate, amountExcludingVat);
		}
		
		calcTotalVatFromHashMap();
		Iterator<Double> it = invoiceAmountsPerVatRateHashMap.keySet().iterator();
		while(it.hasNext()){
		  double key = it.next();
		  p("the value is " + invoiceAmountsPerVatRateHashMap.get(key));
		  p("");
		}
		
	}
	
	private void removeVatBreakdownFigure(BigDecimal amount, double vatRate) {
		p("");
		p("************************* removing the vat amount ***********************");
		p("");
		p("Price " + amount + " - Vat Rate " + vatRate);
		BigDecimal vatFraction = divideBigDecimal(vatRate, 100);
		BigDecimal cumulativeTempValue = new BigDecimal("0");
		if (invoiceVatBreakdown.containsKey(vatRate)) {
			BigDecimal vatValue = multiplyBigDecimal(amount, vatFraction);
			
			cumulativeTempValue = invoiceVatBreakdown.get(vatRate);
			p("The vat value for this Key " + cumulativeTempValue);
			cumulativeTempValue = cumulativeTempValue.subtract(vatValue);
			p("The new vat value for this Key " + cumulativeTempValue);
			invoiceVatBreakdown.remove(vatRate);
			if (cumulativeTempValue.doubleValue() > 0)
				invoiceVatBreakdown.put(vatRate, cumulativeTempValue);
		} else {
			p("Key not found - so can't delete the vat value ");
		}
		p("");
		BigDecimal totalVat = new BigDecimal("0");
		for (Object value : invoiceVatBreakdown.values()) {
			p("Vat value is " + value);
			totalVat = addBigDecimal(totalVat, (BigDecimal) value);
			}
		p("");
		totalVatTxt.setText(getBigDecimalString(totalVat));
	}
	private BigDecimal getBigDecimal(double dbl, String s) {
		
		BigDecimal bd = new BigDecimal(dbl);
		bd.setScale(2, RoundingMode.HALF_EVEN);		
		
		return bd;
		
	}
	
	/**
	 * new BigDecimal(double) takes the exact binary value, so half-even rounding to two places can
	 * go down where decimal intuition goes up: 2.675 is stored just below 2.675 and becomes 2.67.
	 */
	private BigDecimal getBigDecimalString(double dbl) {
		
		BigDecimal bd = new BigDecimal(dbl);
		bd = bd.setScale(2, RoundingMode.HALF_EVEN);
		
		return bd;
				
		}
	
	/**
	 * Sets scale 2 with half-even rounding and returns the digits, so 6.2031 becomes "6.20". The
	 * total fields and the PDF amounts are produced this way.
	 */
	private String getBigDecimalString(BigDecimal bd) {
		
		bd = bd.setScale(2, RoundingMode.HALF_EVEN);
		
		return bd.toString();
				
		}
	private String addBigDecimal(double dbl, double dbl2) {
		BigDecimal bd = new BigDecimal(dbl);
		BigDecimal bd2 = new BigDecimal(dbl2);
		
		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(2);		
		df.setMinimumFractionDigits(2);
		BigDecimal bd3 = null;
		// Return the sum of this BigDecimal and augend.
		bd3 = bd.add(bd2);
		bd3 = bd3.setScale(2, RoundingMode.HALF_EVEN);
		return bd3.toPlainString();
		
	}
	/**
	 * Rounding each sum to cents keeps the running totals at scale 2.
	 */
	private BigDecimal addBigDecimal(BigDecimal bd, BigDecimal bd2) {
		
		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(2);		
		df.setMinimumFractionDigits(2);
		BigDecimal bd3 = null;
		// Return the sum of this BigDecimal and augend.
		bd3 = bd.add(bd2);
		bd3 = bd3.setScale(2, RoundingMode.HALF_EVEN);
		return bd3;
		
	}
	/**
	 * Divides exactly. BigDecimal.divide throws when the quotient does not terminate, but every
	 * call here divides by 100, which always terminates. The result keeps four places, so a rate
	 * or discount with up to two decimals stays exact: 13.5 / 100 = 0.1350, 12.5 / 100 = 0.1250.
	 */
	private BigDecimal divideBigDecimal(double dbl, double dbl2) {
		BigDecimal bd = new BigDecimal(dbl);
		BigDecimal bd2 = new BigDecimal(dbl2);
		
		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(2);		
		df.setMinimumFractionDigits(2);
		BigDecimal bd3 = null;
		bd3 = bd.divide(bd2);
		bd3 = bd3.setScale(4, RoundingMode.HALF_EVEN);
		return bd3;
		
	}
	private String subtractBigDecimal(double dbl, double dbl2) {
		BigDecimal bd = new BigDecimal(dbl);
		BigDecimal bd2 = new BigDecimal(dbl2);
		
		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(2);		
		df.setMinimumFractionDigits(2);
		BigDecimal bd3 = null;
		bd3 = bd.subtract(bd2);
		bd3 = bd3.setScale(2, RoundingMode.HALF_EVEN);
		return bd3.toPlainString();
		
	}
	/**
	 * Subtracts a BigDecimal from the exact binary value of a double and rounds to cents; used for
	 * the discounted unit price.
	 */
	private BigDecimal subtractBigDecimal(double dbl, BigDecimal bd2) {
		BigDecimal bd = new BigDecimal(dbl);
		
		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(2);		
		df.setMinimumFractionDigits(2);
		BigDecimal bd3 = null;
		bd3 = bd.subtract(bd2);
		bd3 = bd3.setScale(2, RoundingMode.HALF_EVEN);
		return bd3;
		
	}
	/**
	 * Difference of two BigDecimals, rounded half-even to cents.
	 */
	private BigDecimal subtractBigDecimal(BigDecimal bd, BigDecimal bd2) {
		
		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(2);		
		df.setMinimumFractionDigits(2);
		BigDecimal bd3 = null;
		bd3 = bd.subtract(bd2);
		bd3 = bd3.setScale(2, RoundingMode.HALF_EVEN);
		return bd3;
		
	}
	/**
	 * Multiplies the exact binary values of two doubles and rounds to cents, which removes the
	 * binary tail: 3 x 0.1 is 0.3000000000000000166..., returned as 0.30.
	 */
	private BigDecimal multiplyBigDecimal(double dbl, double dbl2) {
		BigDecimal bd = new BigDecimal(dbl);
		BigDecimal bd2 = new BigDecimal(dbl2);
		
		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(2);		
		df.setMinimumFractionDigits(2);
		BigDecimal bd3 = null;
		bd3 = bd.multiply(bd2);
		bd3 = bd3.setScale(2, RoundingMode.HALF_EVEN);
		return bd3;
		
	}
	/**
	 * Product rounded half-even to cents; used for discount and VAT amounts, so 26.97 x 0.2300 =
	 * 6.2031 returns 6.20.
	 */
	private BigDecimal multiplyBigDecimal(BigDecimal bd, BigDecimal bd2) {
		
		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(2);		
		df.setMinimumFractionDigits(2);
		BigDecimal bd3 = null;
		bd3 = bd.multiply(bd2);
		bd3 = bd3.setScale(2, RoundingMode.HALF_EVEN);
		return bd3;
		
	}
	/**
	 * Like the BigDecimal overload, except that the first factor is the exact binary value of a
	 * double such as a quantity or a unit price.
	 */
	private BigDecimal multiplyBigDecimal(double dbl, BigDecimal bd2) {
		BigDecimal bd = new BigDecimal(dbl);
		
		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(2);		
		df.setMinimumFractionDigits(2);
		BigDecimal bd3 = null;
		bd3 = bd.multiply(bd2);
		bd3 = bd3.setScale(2, RoundingMode.HALF_EVEN);
		return bd3;
		
	}

	protected JLabel getInvoiceNumberLbl() {
		return invoiceNumberLbl;
	}

	/**
	 * Registered only on the VAT rate combo and only logs, so a rate change has no effect until
	 * the next insert.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		p("vat rate combo changed.");
		
	}

	protected JTextField getSubTotalTxt() {
		return subTotalTxt;
	}

	protected JTextField getTotalVatTxt() {
		return totalVatTxt;
	}

	protected JTextField getInvoiceTotalTxt() {
		return invoiceTotalTxt;
	}

	protected JTable getTable() {
		return invoiceTable;
	}

	/**
	 * Loads the invoice.pyx design, or opens the designer and stops if that file does not exist.
	 * It then builds "INVOICE n.pdf" over the invoice.pdf background through prepareNewInvoice.
	 * The cast of readObject is unchecked, so the elements are checked only when the drawing code
	 * uses them as InvoiceDesignObject.
	 */
	private void emailCurrentInvoice() throws FileNotFoundException, IOException, ClassNotFoundException {
		
		invoiceDesignObjects.clear();
		// Load the designed invoice as an array of objects
		String tempPath = HOME_PATH + FILE_SEPARATOR + "PyxisInvoicingDirectory" +FILE_SEPARATOR + "Stationary" +  FILE_SEPARATOR +"invoice.pyx";
		File f = new File(tempPath);
		if (!f.exists()) {
			showMessage("You must design a pdf invoice in Design View.");
			PyxisInvoiceSetup.getInstance(frame);
			return;
		}
		
		ObjectInputStream ois = new ObjectInputStream(new BufferedInputStream(new FileInputStream(tempPath)));
		
		try {
			invoiceDesignObjects = (ArrayList<InvoiceDesignObject>) ois.readObject();
		} finally {
		ois.close();
		}
		
		String newlyCreatedInvoice = HOME_PATH + FILE_SEPARATOR + "PyxisInvoicingDirectory" +FILE_SEPARATOR + "Stationary" +  FILE_SEPARATOR +"invoice.pdf";
		prepareNewInvoice("INVOICE " + getCurrentInvoiceNumber(), newlyCreatedInvoice);
}
	
	/**
	 * Credit-note version of the email flow. It uses Credit_Note.pyx and Credit_Note.pdf and names
	 * the file after the credit-note number.
	 */
	private void emailCurrentCreditNote() throws FileNotFoundException, IOException, ClassNotFoundException {
		
		invoiceDesignObjects.clear();
		// Load the designed credit note as an array of objects
		String tempPath = HOME_PATH + FILE_SEPARATOR + "PyxisInvoicingDirectory" +FILE_SEPARATOR + "Stationary" +  FILE_SEPARATOR +"Credit_Note.pyx";
		File f = new File(tempPath);
		if (!f.exists()) {
			showMessage("You must design a pdf Credit Note in Design View.");
			PyxisInvoiceSetup.getInstance(frame);
			return;
		}
		
		ObjectInputStream ois = new ObjectInputStream(new BufferedInputStream(new FileInputStream(tempPath)));
		
		try {
			invoiceDesignObjects = (ArrayList<InvoiceDesignObject>) ois.readObject();
		} finally {
		ois.close();
		}
		
		String designedCreditNotePdfFile = HOME_PATH + FILE_SEPARATOR + "PyxisInvoicingDirectory" +FILE_SEPARATOR + "Stationary" +  FILE_SEPARATOR +"Credit_Note.pdf";
		prepareNewInvoice("Credit Note " + getCurrentCreditNoteNumber(), designedCreditNotePdfFile);
	
	}
	/**
	 * Print flow: the design must be saved as Invoice_Fields.pyx and the background as
	 * Invoice_Fields.pdf, and the output is named "INVOICE n.pdf".
	 */
	private void printCurrentInvoice() throws FileNotFoundException, IOException, ClassNotFoundException {
		
		invoiceDesignObjects.clear();
		// Load the designed invoice as an array of objects
		
		String tempPath = HOME_PATH + FILE_SEPARATOR + "PyxisInvoicingDirectory" +FILE_SEPARATOR + "Stationary" +  FILE_SEPARATOR +"Invoice_Fields.pyx";
		p("path is " + tempPath);
		File f = new File(tempPath);
		if (!f.exists()) {
			showMessage("You must design a pdf invoice in Design View. " + NEWLINE + "The print invoice must be saved as Invoice_Fields.pyx");
			PyxisInvoiceSetup.getInstance(frame);
			return;
		}
		
		ObjectInputStream ois = new ObjectInputStream(new BufferedInputStream(new FileInputStream(tempPath)));
		
		try {
			invoiceDesignObjects = (ArrayList<InvoiceDesignObject>) ois.readObject();
		} finally {
		ois.close();
		}
	
		String newlyCreatedInvoice = HOME_PATH + FILE_SEPARATOR + "PyxisInvoicingDirectory" +FILE_SEPARATOR + "Stationary" +  FILE_SEPARATOR +"Invoice_Fields.pdf";
		
		prepareNewInvoice("INVOICE " + getCurrentInvoiceNumber(), newlyCreatedInvoice);
		
	}
	
	/**
	 * Credit-note print flow, using Credit_Note_Fields.pyx and Credit_Note_Fields.pdf.
	 */
	private void printCurrentCreditNote() throws FileNotFoundException, IOException, ClassNotFoundException {
		
		invoiceDesignObjects.clear();
		// Load the designed credit note as an array of objects
		
		String tempPath = HOME_PATH + FILE_SEPARATOR + "PyxisInvoicingDirectory" +FILE_SEPARATOR + "Stationary" +  FILE_SEPARATOR +"Credit_Note_Fields.pyx";
		p("path is " + tempPath);
		File f = new File(tempPath);
		if (!f.exists()) {
			showMessage("You must design a pdf Credit Note in Design View. " + NEWLINE + "The print Credit Note must be saved as Credit_Note_Fields.pyx");
			PyxisInvoiceSetup.getInstance(frame);
			return;
		}
		
		ObjectInputStream ois = new ObjectInputStream(new BufferedInputStream(new FileInputStream(tempPath)));
		
		try {
			invoiceDesignObjects = (ArrayList<InvoiceDesignObject>) ois.readObject();
		} finally {
		ois.close();
		}
		
		String newlyCreatedInvoice = HOME_PATH + FILE_SEPARATOR + "PyxisInvoicingDirectory" +FILE_SEPARATOR + "Stationary" +  FILE_SEPARATOR +"Credit_Note_Fields.pdf";
		prepareNewInvoice("Credit Note " + getCurrentCreditNoteNumber(), newlyCreatedInvoice);
		
	}
	/**
	 * Makes a fresh metrics image, then appends .pdf to the name, so "INVOICE 57" becomes "INVOICE
	 * 57.pdf" in the Invoices folder.
	 */
	private void prepareNewInvoice(String invoiceNameAndNumber, String designedPdf) throws IOException {
		try {
			createBufferedImage("");
		} catch (IOException e2) {
			e2.printStackTrace();
		}		
		createNewInvoice(invoiceNameAndNumber + ".pdf", designedPdf);
	}
	/**
	 * Builds the PDF in passes over one PDDocument: header fields on the first page, line items
	 * with page breaks, totals on the last page, then the save. It then copies the first page of
	 * the designed background once per page drawn, layers the drawn pages over those copies and
	 * opens the result. It needs invoice, the selected customer and invoiceDesignObjects to be
	 * set, and it reads the lines from lineItemObjectsArray.
	 */
	private void createNewInvoice(String fileName, String designedPDFInvoice)  {
		
		p("CREATING NEW INVOICE");
		String pathToSaveNewInvoice = HOME_PATH + FILE_SEPARATOR + "PyxisInvoicingDirectory" +FILE_SEPARATOR + "Invoices" +  FILE_SEPARATOR;
		fieldObjects.clear();
		String originalDesignedInvoice = designedPDFInvoice;
		String newlyCreatedInvoice = pathToSaveNewInvoice +  fileName;
		int numberOfLines = 0;
		try {
			createBufferedImage("");
		} catch (IOException e2) {
			e2.printStackTrace();
		}		
		
		if(fileName.endsWith(".pyx"))
		    fileName = fileName.replace(".pyx", ".pdf");
		else  if(!(fileName.endsWith(".pdf")))
			fileName = (fileName + ".pdf");
		
		int widthMM = 210;
		int heightMM = 297;
		
		PDDocument document = null;
		int fontSize = 12;
		
		try {
		document = new PDDocument();
		// millimetres to PDF points
		double page_WIDTH = widthMM * 2.8346456692913384;
		double page_HEIGHT = heightMM * 2.8346456692913384;
		
		// 210 mm and 297 mm give 595.28 and 841.89 points, rounded to a 595 by 842 page.
		// page_HEIGHT keeps the unrounded value and turns design coordinates, measured down from
		// the top, into PDF coordinates measured up from the bottom.
		int w = (int) Math.round(page_WIDTH);
		int h = (int) Math.round(page_HEIGHT);
		
		PDRectangle pdr = new PDRectangle(w, h);
		PDPage page = new PDPage(pdr);
		
		document.addPage(page);
		setPdfPage(page); 
		
		PDPageContentStream contentStream = null;
		// Opened in append mode with compression; this stream stays current until the first page
		// break.
		contentStream = new PDPageContentStream(document, page, true, true);
		setPdfStream(contentStream);
		
		// Only FIELD objects are drawn. The description column goes first because the page-break
		// test lives in the description branch, so the new page exists before the other columns of
		// the same item are drawn on the current stream.
		for (InvoiceDesignObject ido : invoiceDesignObjects) {
			int i = 0;
			if (ido.getObjectType().equals("FIELD")) {		
				// the description column goes first
				if(ido.getObjectText().equals("DESCRIPTION_COLUMN"))
					fieldObjects.add(0, ido);
				else 
					fieldObjects.add(ido);
				
			} i++; }
		
		for (InvoiceDesignObject idof : fieldObjects) {
			p("ido objects are + " + idof.getObjectText());
			
		}
		
		// At each stage check that the object has not already been entered.
		int height = 0;
		
		// One flag per header field, so that only the first matching object is drawn; matching is
		// by substring of the object text.
		boolean nameAndAddressEntered = false;
		boolean dateEntered = false;
		boolean invoiceNumberEntered = false;
		boolean customerOrderNoEntered = false;
		boolean ownReferenceEntered = false;
		
		boolean invoiceTotalEntered = false;
		boolean invoiceVATEntered = false;
		boolean invoiceSUBTotalEntered = false;
		boolean vatBreakdownEntered = false;
		boolean commentsEntered = false;
		
		boolean carriedForwardEntered = false;
		
		for (InvoiceDesignObject idof : fieldObjects) {
			
			// Any object whose text contains NAME is taken as the name and address block and
			// remembered for continuation pages.
			if (idof.getObjectText().contains("NAME")) {
				if (nameAndAddressEntered)
					continue;
				setNameAddressObject(idof);
			}
			
			if (idof.getObjectText().contains("NAME")) {
			contentStream.setNonStrokingColor(getNameAddressObject().getFillColor());
			contentStream.setFont(loadSelectedFont(getNameAddressObject().getFontName()), getNameAddressObject().getFontSize());
				
			// Concatenating a null field yields the text null, which the replace calls remove. The
			// county line keeps its "Co. " prefix, so it is never blank and is drawn even when the
			// county is missing.
			String address = getSelectedCustomer().getFirstName() + " " +getSelectedCustomer().getLastName();
			String addressCompany = getSelectedCustomer().getCompanyOrg() + "";
			String address1 = getSelectedCustomer().getAddress1() +"";
			String address1b = getSelectedCustomer().getTownCity() + "";
			String address2 = "Co. " + getSelectedCustomer().getCounty();
			String address3 = getSelectedCustomer().getCountry() + "";
			
			address.replace("null", "");
			addressCompany = addressCompany.replace("null", "");
			address = address.replace("null", "");
			address1 = address1.replace("null", "");
			 address1b = address1b.replace("null", "");
			 
			address2 = address2.replace("null", "");
			address3 = address3.replace("null", "");

			// Each printed line sits one font height plus 2 points below the previous one,
			// starting one such height below the block's top. Blank lines are skipped and leave no
			// gap: with a height of 14, name, street and town land 14, 28 and 42 points down.
			height = getFontCharHeight(getNameAddressObject()) + 2;
			int lineSpacing = height;
			int lineCounter = 0;
			fontSize = getNameAddressObject().getFontSize();
			Graphics2D g = getBufferedImageInTransformation().createGraphics();
			Font font = getFontNameStyleAndSize(getNameAddressObject().getFontName(), fontSize);
			g.setFont(font);
			for (int ii = 0; ii < 1; ii++) {
				contentStream.beginText();
				
					contentStream.moveTextPositionByAmount(getNameAddressObject().getX1() + 5, (float)(page_HEIGHT - getNameAddressObject().getY1() - height));
				
				contentStream.drawString(address);
				contentStream.endText();
				lineCounter++;
				if (addressCompany.trim().length() != 0) {
					height = height + lineSpacing;
					contentStream.beginText();
					
					contentStream.moveTextPositionByAmount(getNameAddressObject().getX1() + 5, (float)(page_HEIGHT - getNameAddressObject().getY1() - height));
					
					contentStream.drawString(addressCompany);
					contentStream.endText();
					lineCounter++;
				}
				if (address1.trim().length() != 0){
					height = height + lineSpacing;
					contentStream.beginText();
					
					contentStream.moveTextPositionByAmount(getNameAddressObject().getX1() + 5, (float)(page_HEIGHT - getNameAddressObject().getY1() - height));
					
					contentStream.drawString(address1);
					contentStream.endText();
					lineCounter++;
				}if (address1b.trim().length() != 0){
					height = height + lineSpacing;
					contentStream.beginText();
					
					contentStream.moveTextPositionByAmount(getNameAddressObject().getX1() + 5, (float)(page_HEIGHT - getNameAddressObject().getY1() - height));
					
					contentStream.drawString(address1b);
					contentStream.endText();
					lineCounter++;
				}
				if (address2.trim().length() != 0) {
					height = height + lineSpacing;
					contentStream.beginText();
					
					contentStream.moveTextPositionByAmount(getNameAddressObject().getX1() + 5, (float)(page_HEIGHT - getNameAddressObject().getY1() - height));
					
					contentStream.drawString(address2);
					contentStream.endText();
					lineCounter++;
				} 
				if (address3.trim().length() != 0) {
					height = height + lineSpacing;
					contentStream.beginText();
					
					contentStream.moveTextPositionByAmount(getNameAddressObject().getX1() + 5, (float)(page_HEIGHT - getNameAddressObject().getY1() - height));
					
					contentStream.drawString(address3);
					contentStream.endText();
				} 
				
			}
		}
					// Prints the date held by invoice in d MMM yyyy form. That date was taken from
					// the chooser when the header was created or at the last print or email;
					// updateInvoiceAtEmailOrPrint copies the chooser again only after this PDF is
					// made.
					if (idof.getObjectText().contains("DATE")) {
						if (dateEntered)
							continue;
						setDateDesignObject(idof);
						contentStream.setNonStrokingColor(idof.getFillColor());
						contentStream.setFont(loadSelectedFont(idof.getFontName()), idof.getFontSize());
							
						Date theDate = invoice.getDate();
						SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy");
						String formattedDate = sdf.format(theDate);
						
						height = getFontCharHeight(idof) + 2;
						fontSize = idof.getFontSize();
						Graphics2D g = getBufferedImageInTransformation().createGraphics();
						Font font = getFontNameStyleAndSize(idof.getFontName(), fontSize);
						g.setFont(font);
						
							for (int ii = 0; ii < 1; ii++) {
								contentStream.beginText();
								contentStream.moveTextPositionByAmount(idof.getX1(), (float)(page_HEIGHT - idof.getY1() - height));
								
								contentStream.drawString(formattedDate);
								contentStream.endText();
								
							}
							
							dateEntered = true;
						
					}
					
					// For a credit note, invoice.getInvoiceId holds the credit-note number, since
					// the credit-note path builds the header with it.
					if (idof.getObjectText().contains("INVOICE_NO") || idof.getObjectText().contains("CREDIT_NOTE_NO")) {
						if (invoiceNumberEntered)
							continue;
						setInvoiceNumberObject(idof);
						contentStream = getPdfStream();
						page = getPdfPage();
						contentStream.setNonStrokingColor(idof.getFillColor());
						contentStream.setFont(loadSelectedFont(idof.getFontName()), idof.getFontSize());
							
						String invoiceNumber = String.valueOf(invoice.getInvoiceId());
								height = getFontCharHeight(idof) + 2;
								int lineCounter = 0;
								fontSize = idof.getFontSize();
								Graphics2D g = getBufferedImageInTransformation().createGraphics();
								Font font = getFontNameStyleAndSize(idof.getFontName(), fontSize);
								g.setFont(font);
								
								for (int ii = 0; ii < 1; ii++) {
									contentStream.beginText();
									
									contentStream.moveTextPositionByAmount(idof.getX1(), (float)(page_HEIGHT - idof.getY1() - height));
									
									contentStream.drawString(invoiceNumber);
									contentStream.endText();
									lineCounter++;
								}
								
								invoiceNumberEntered = true;
						
					}
					
					if (idof.getObjectText().contains("CUSTOMER_ORDER_NO")) {
						if (customerOrderNoEntered)
							continue;
						setCustOrderNumberObject(idof);
						contentStream = getPdfStream();
						page = getPdfPage();						
						contentStream.setNonStrokingColor(idof.getFillColor());
						contentStream.setFont(loadSelectedFont(idof.getFontName()), idof.getFontSize());
							
						String customerOrderNumber = String.valueOf(invoice.getCustomerOrderNumber());
						height = getFontCharHeight(idof) + 2;
						int lineCounter = 0;
						fontSize = idof.getFontSize();
						Graphics2D g = getBufferedImageInTransformation().createGraphics();
						Font font = getFontNameStyleAndSize(idof.getFontName(), fontSize);
						g.setFont(font);
						for (int ii = 0; ii < 1; ii++) {
							contentStream.beginText();
							contentStream.moveTextPositionByAmount(idof.getX1(), (float)(page_HEIGHT - idof.getY1() - height));
							
							contentStream.drawString(customerOrderNumber);
							contentStream.endText();
							lineCounter++;
						}
						
						customerOrderNoEntered = true;
							
					}
					
					if (idof.getObjectText().contains("OWN_REFERENCE")) {
						if (ownReferenceEntered)
							continue;
						setOwnReferenceObject(idof);
						contentStream = getPdfStream();
						page = getPdfPage();
							
							contentStream.setNonStrokingColor(idof.getFillColor());
							contentStream.setFont(loadSelectedFont(idof.getFontName()), idof.getFontSize());
							
							String ourRef = String.valueOf(invoice.getOurRef());
							height = getFontCharHeight(idof) + 2;
							int lineCounter = 0;
							fontSize = idof.getFontSize();
							Graphics2D g = getBufferedImageInTransformation().createGraphics();
							Font font = getFontNameStyleAndSize(idof.getFontName(), fontSize);
							g.setFont(font);
							for (int ii = 0; ii < 1; ii++) {
								contentStream.beginText();
								contentStream.moveTextPositionByAmount(idof.getX1(), (float)(page_HEIGHT - idof.getY1() - height));
								
								contentStream.drawString(ourRef);
								contentStream.endText();
								lineCounter++;
							}
							
							ownReferenceEntered = true;
						
					}
					
					// Only remembered here. The continuation text is drawn when a page break
					// occurs, using this object's position and alignment.
					if (idof.getObjectText().contains("CARRIED_FORWARD")) {
						if (carriedForwardEntered)
							continue;
						setCarriedForwardObject(idof);
						
							carriedForwardEntered = true;
						
					}
					
		}
		
		// One more pass for the line items.
		p("");
		// Line-item pass. yCoordinate is how far the current item sits below the first row; all of
		// its columns share it.
		int tempYCoordinate = 0;
		int yCoordinate = 0;
		// maxY is taken once, from the first DESCRIPTION object's bottom edge. page_HEIGHT -
		// (page_HEIGHT - y2) reduces to y2, so a box ending 600 points down gives 600.
		boolean maxYvalueSet = false;
		
		boolean quantityWorkDone = false;
		boolean descWorkDone = false;
		boolean priceWorkDone = false;
		boolean totalsWorkDone = false;
		boolean discountWorkDone = false;
		boolean vatrateWorkDone = false;
		int maxY = 0;
		int currentPage = 1;
		// For each line item every design object is visited. The done flags let only the first
		// object matching a column draw, and they reset for the next item. Matching is by
		// substring, so an object whose text contains TOTAL, such as INVOICE_TOTAL, also meets the
		// line-total test.
		for (LineItem li : lineItemObjectsArray) {
			p("Processing line items array");
			descWorkDone = false;
			quantityWorkDone = false;
			priceWorkDone = false;
			totalsWorkDone = false;
			discountWorkDone = false;
			vatrateWorkDone = false;
			
			InvoiceDesignObject idof = null;
			for (int i = 0; i < fieldObjects.size(); i++) {
				idof = fieldObjects.get(i);
				
				p("object name is " + idof.getObjectText() + " " + i + " of a total of " + fieldObjects.size());
				
				if (idof.getObjectText().contains("DESCRIPTION")) {
					
					if (!maxYvalueSet) {
						maxY = (int) (page_HEIGHT - (page_HEIGHT - idof.getY2()));
						maxYvalueSet = true;
						p("SETTING MAX Y VALUE TO " + maxY);
					}
					
					p("NUMBER OF LINES " + numberOfLines);
					p("NUMBER OF LINES INCLUDING NEXT DESCRIPTION " + numberOfLines);
					// numberOfLines grows as description lines are drawn and resets on a new page.
					// When numberOfLines times the last line height exceeds maxY, the page is
					// closed before this item is drawn: with height 14 and maxY 600 that happens
					// from 43 on, since 43 x 14 = 602.
					if((numberOfLines * height) > maxY) {
						
						p("A NEW PAGE IS NEEDED");
						 // Written on the outgoing page's stream, which must still be open, before
						 // it is closed below.
						 addCarriedForwardInfoToMultiPageInvoice(getPdfStream(), page_HEIGHT);
						yCoordinate = 0;
						tempYCoordinate = 0;
						
							// The old stream is closed before one is opened on the new page; the
							// new stream uses PDPageContentStream's default mode for a fresh page.
							if (getPdfStream() != null )
								getPdfStream().close();
							p("new page section being processed");
							
							PDPage newPage = new PDPage(pdr);
							
							setPdfPage(newPage);
							
							document.addPage(newPage);
							
							PDPageContentStream newContentStream = new PDPageContentStream(document, getPdfPage());
							setCurrentDesignObject(idof);
							
							setPdfStream(newContentStream);
							
							numberOfLines = 0;
							yCoordinate = 0;
							
							// currentPage counts the pages drawn. After the save it decides how
							// many copies of the background are made and layered.
							currentPage ++;
							try {
								// Repeats date, number, order number, reference and address on the
								// new page from the objects remembered in the header pass.
								addCustomerDataToMultiPageStatements(getPdfStream(), page_HEIGHT, currentPage);
							} catch (ClassNotFoundException e) {
								e.printStackTrace();
							}

					} 

					// The local contentStream may be the stream just closed, so it is refreshed
					// from getPdfStream before drawing.
					contentStream = getPdfStream();
					page = getPdfPage();
					
					p("Processing description object.");
					if (descWorkDone) {
						p("Description work is done");
						continue;
					}
					contentStream.setNonStrokingColor(idof.getFillColor());
					contentStream.setFont(loadSelectedFont(idof.getFontName()), idof.getFontSize());
					
					String[] lines;
					lines = null;
					
					lines = getArrayOfTextLines(idof, String.valueOf(li.getItemDescription()));
					
					height = getFontCharHeight(idof) + 2;
					fontSize = idof.getFontSize();
					Graphics2D g = getBufferedImageInTransformation().createGraphics();
					
						String[] lineCount = getArrayOfTextLines(idof, String.valueOf(li.getItemDescription()));
						numberOfLines += lineCount.length;
					
					Font font = getFontNameStyleAndSize(idof.getFontName(), fontSize);
					g.setFont(font);
					p("Description font to string " + font.toString());
					p("font size " + fontSize);
					
					int withDescriptionPositionOnYAxisWillBe = (int) (page_HEIGHT - (page_HEIGHT - ( yCoordinate + (height * lines.length) + idof.getY1())));
					
					int maximumYPosition = (int) ((int) page_HEIGHT - (page_HEIGHT - idof.getY2()));
					p("***********  CHECKING PAGE POSITION ****************");
					p("Page Height " + page_HEIGHT);
					p("yCoordinate " + yCoordinate);
					p("Height value " + height);
					p("Lines.len" + lines.length);
					p("Position with Description will be " + withDescriptionPositionOnYAxisWillBe);
					p("Maximum Y Coordinate is " + maximumYPosition);
					p("***********  END PAGE POSITION CHECK ****************");
					
					for (int ii = 0; ii < lines.length; ii++) {
						
						numberOfLines ++;
						
						contentStream.beginText();
						p("drawing left aligned description text " + lines[ii]);
						// Lines stack downwards from the box top, offset by yCoordinate. With
						// page_HEIGHT 841.89, y1 300, height 14 and yCoordinate 0, the first two
						// lines sit at 527.89 and 513.89.
						contentStream.moveTextPositionByAmount(idof.getX1() + 5, (float)((page_HEIGHT - idof.getY1() - height - (height * ii)) - yCoordinate));
						contentStream.drawString(lines[ii]);
						// Only description lines move the next item down; the other columns draw
						// their lines at the same yCoordinate.
						tempYCoordinate += height;
						p("temp y "+ tempYCoordinate);
						contentStream.endText();
						
					}
					descWorkDone = true;
				
				}
				// Quantity is left-aligned at x1 + 5, at the same yCoordinate as the description's
				// first line.
				if (idof.getObjectText().contains("QUANTITY")) {
					if (quantityWorkDone)
						continue;
					contentStream = getPdfStream();
					page = getPdfPage();
					contentStream.setNonStrokingColor(idof.getFillColor());
					contentStream.setFont(loadSelectedFont(idof.getFontName()), idof.getFontSize());
					
					String[] lines;
					lines = null;
					
					lines = getArrayOfTextLines(idof, String.valueOf(li.getQuantity()));
					
					height = getFontCharHeight(idof) + 2;
					fontSize = idof.getFontSize();
					Graphics2D g = getBufferedImageInTransformation().createGraphics();
					Font font = getFontNameStyleAndSize(idof.getFontName(), fontSize);
					g.setFont(font);
					for (int ii = 0; ii < lines.length; ii++) {
						contentStream.beginText();
						
						contentStream.moveTextPositionByAmount(idof.getX1() + 5, (float)(page_HEIGHT - idof.getY1() - height - (height * ii) - yCoordinate));
						contentStream.drawString(lines[ii]);
						contentStream.endText();
					}
					quantityWorkDone = true;
				}
				p("");
				p("idof.objectText name " + idof.getObjectText());
				// Right-aligned so that the text ends at x2 + 5: with x2 500 and a measured width
				// of 30, it starts at 475. The width comes from AWT metrics of the Java font built
				// by getFontNameStyleAndSize.
				if (idof.getObjectText().contains("PRICE") || idof.getObjectText().contains("Price")) {
					if (priceWorkDone) {
						p("Price work was done already");
						continue;
					}
					contentStream = getPdfStream();
					page = getPdfPage();
					
					contentStream.setNonStrokingColor(idof.getFillColor());
					contentStream.setFont(loadSelectedFont(idof.getFontName()), idof.getFontSize());
					
					// The unit price is rounded half-even to two places before printing.
					BigDecimal price = getBigDecimalString(li.getItemPrice());
					String priceAsString = getBigDecimalString(price);
					
					height = getFontCharHeight(idof) + 2;
					fontSize = idof.getFontSize();
					Graphics2D g = getBufferedImageInTransformation().createGraphics();
					Font font = getFontNameStyleAndSize(idof.getFontName(), fontSize);
					FontMetrics metrics = g.getFontMetrics(font);
					
					g.setFont(font);
					
					for (int ii = 0; ii < 1; ii++) {
						contentStream.beginText();
						p("drawing RIGHT aligned PRICE text " + priceAsString);
						int lineWidth = metrics.stringWidth(priceAsString);
						contentStream.moveTextPositionByAmount(idof.getX2() + 5 - lineWidth, (float)(page_HEIGHT - idof.getY1() - height - (height * ii) - yCoordinate));
						contentStream.drawString(priceAsString);
						contentStream.endText();
					}
					priceWorkDone = true;
				} else 
					p("NO PRICE OBJECT IN THE IDOF LIST ");
				
				if (idof.getObjectText().contains("DISCOUNT")) {
					if (discountWorkDone)
						continue;
					contentStream = getPdfStream();
					page = getPdfPage();
					contentStream.setNonStrokingColor(idof.getFillColor());
					contentStream.setFont(loadSelectedFont(idof.getFontName()), idof.getFontSize());
					
					String[] lines;
					lines = null;
					
					// The discount prints as Java renders a double, so 10 percent appears as
					// "10.0".
					lines = getArrayOfTextLines(idof, String.valueOf(li.getLineItemDiscount()));
					
					height = getFontCharHeight(idof) + 2;
					fontSize = idof.getFontSize();
					Graphics2D g = getBufferedImageInTransformation().createGraphics();
					Font font = getFontNameStyleAndSize(idof.getFontName(), fontSize);
					FontMetrics metrics = g.getFontMetrics(font);
					
					g.setFont(font);
					
					for (int ii = 0; ii < lines.length; ii++) {
						contentStream.beginText();
						int lineWidth = metrics.stringWidth(lines[ii]);
						contentStream.moveTextPositionByAmount(idof.getX2() + 5 - lineWidth, (float)(page_HEIGHT - idof.getY1() - height - (height * ii) - yCoordinate));
						contentStream.drawString(lines[ii]);
						contentStream.endText();
					}
					discountWorkDone = true;
				} else 
					p("NO DISCOUNT TEXT AVAILABLE");
			
				if (idof.getObjectText().contains("VAT_RATE")) {
					if (vatrateWorkDone)
						continue;
					contentStream = getPdfStream();
					page = getPdfPage();
					contentStream.setNonStrokingColor(idof.getFillColor());
					contentStream.setFont(loadSelectedFont(idof.getFontName()), idof.getFontSize());
					
					String[] lines;
					lines = null;
					
					// The rate prints in float form, such as "23.0".
					lines = getArrayOfTextLines(idof, String.valueOf(li.getVatRate()));
					
					height = getFontCharHeight(idof) + 2;
					fontSize = idof.getFontSize();
					Graphics2D g = getBufferedImageInTransformation().createGraphics();
					Font font = getFontNameStyleAndSize(idof.getFontName(), fontSize);
					FontMetrics metrics = g.getFontMetrics(font);
					
					g.setFont(font);
					
					for (int ii = 0; ii < lines.length; ii++) {
						contentStream.beginText();
						int lineWidth = metrics.stringWidth(lines[ii]);
						contentStream.moveTextPositionByAmount(idof.getX2() + 5 - lineWidth, (float)(page_HEIGHT - idof.getY1() - height - (height * ii) - yCoordinate));
						contentStream.drawString(lines[ii]);
						contentStream.endText();
					}
					vatrateWorkDone = true;
				} else 
					p("NO VAT RATE TEXT AVAILABLE");
				
				if (idof.getObjectText().contains("TOTAL")) {
					if (totalsWorkDone)
						continue;
					contentStream = getPdfStream();
					page = getPdfPage();
					contentStream.setNonStrokingColor(idof.getFillColor());
					contentStream.setFont(loadSelectedFont(idof.getFontName()), idof.getFontSize());
					
					String[] lines;
					lines = null;
					
						// The line total uses the unit-first rounding of
						// getTotalPriceFromQuantityDiscountAndPrice.
						lines = getArrayOfTextLines(idof, String.valueOf(getTotalPriceFromQuantityDiscountAndPrice(li.getQuantity(), li.getLineItemDiscount(), li.getItemPrice())));
					
					height = getFontCharHeight(idof) + 2;
					fontSize = idof.getFontSize();
					Graphics2D g = getBufferedImageInTransformation().createGraphics();
					Font font = getFontNameStyleAndSize(idof.getFontName(), fontSize);
					FontMetrics metrics = g.getFontMetrics(font);
					g.setFont(font);
					
					for (int ii = 0; ii < lines.length; ii++) {
						contentStream.beginText();
						p("drawing RIGHT aligned TOTAL text " + lines[ii]);
						int lineWidth = metrics.stringWidth(lines[ii]);
						contentStream.moveTextPositionByAmount(idof.getX2() + 5 - lineWidth, (float)(page_HEIGHT - idof.getY1() - height - (height * ii) - yCoordinate));
						contentStream.drawString(lines[ii]);
						contentStream.endText();
					}
					totalsWorkDone = true;
					// Adds a 5-point gap after each item that has a line total drawn.
					tempYCoordinate += 5;
					
				}
			}
		
				// The next item starts below all description lines of this one: two lines at
				// height 14 plus the gap move it 33 points down.
				yCoordinate = tempYCoordinate;
				p("y coordinate -> " + yCoordinate);
		} 
		
		invoiceTotalEntered = false;
		invoiceSUBTotalEntered = false;
		invoiceVATEntered = false;
		vatBreakdownEntered = false;
		commentsEntered = false;
		
		// Totals pass, on the last page's stream, which stays open until the save.
		for (InvoiceDesignObject idof : fieldObjects) {
			
			// Fill out the totals
			if (idof.getObjectText().contains("INVOICE_TOTAL") || idof.getObjectText().contains("CREDIT_NOTE_TOTAL")) {
				// Prints the total stored on invoice, which the last insert or delete copied from
				// the total field. Totals sit at the design's own positions on the last page,
				// without yCoordinate.
				if (invoiceTotalEntered)
					continue;
				
				contentStream = getPdfStream();
				
				contentStream.setNonStrokingColor(idof.getFillColor());
				contentStream.setFont(loadSelectedFont(idof.getFontName()), idof.getFontSize());
					
				BigDecimal invoiceTotal = getBigDecimalString(invoice.getInvoiceTotal());
				String tot = getBigDecimalString(invoiceTotal);
				height = getFontCharHeight(idof) + 2;
				int lineCounter = 0;
				fontSize = idof.getFontSize();
				Graphics2D g = getBufferedImageInTransformation().createGraphics();
				Font font = getFontNameStyleAndSize(idof.getFontName(), fontSize);
				FontMetrics metrics = g.getFontMetrics(font);
				g.setFont(font);
				for (int ii = 0; ii < 1; ii++) {
					int lineWidth = metrics.stringWidth(tot);
					contentStream.beginText();
					contentStream.moveTextPositionByAmount(idof.getX2() + 5 - lineWidth, (float)(page_HEIGHT - idof.getY1() - height - (height * ii)));
					contentStream.drawString(tot);
					contentStream.endText();
					lineCounter++;
				}
				invoiceTotalEntered = true;
			}
			
			// The sub total is the sum of the net amounts in invoiceAmountsPerVatRateHashMap, as
			// the map was last filled.
			if (idof.getObjectText().contains("SUB_TOTAL")) {
				if (invoiceSUBTotalEntered)
					continue;
				
				contentStream = getPdfStream();
				
				contentStream.setNonStrokingColor(idof.getFillColor());
				contentStream.setFont(loadSelectedFont(idof.getFontName()), idof.getFontSize());
				
				BigDecimal val0 = new BigDecimal("0");
				BigDecimal subTotBd = new BigDecimal("0");
				Iterator<Map.Entry<Double, BigDecimal>> it = invoiceAmountsPerVatRateHashMap.entrySet().iterator();
			    while (it.hasNext()) {
			        Map.Entry<Double, BigDecimal> pairs = it.next();
			        val0 = pairs.getValue();
			        subTotBd = addBigDecimal(val0, subTotBd);
			        
			    }
			    String subTot = getBigDecimalString(subTotBd);
				height = getFontCharHeight(idof) + 2;
				int lineCounter = 0;
				fontSize = idof.getFontSize();
				Graphics2D g = getBufferedImageInTransformation().createGraphics();
				Font font = getFontNameStyleAndSize(idof.getFontName(), fontSize);
				FontMetrics metrics = g.getFontMetrics(font);
				g.setFont(font);
				for (int ii = 0; ii < 1; ii++) {
					int lineWidth = metrics.stringWidth(subTot);
					contentStream.beginText();
					contentStream.moveTextPositionByAmount(idof.getX2() + 5 - lineWidth, (float)(page_HEIGHT - idof.getY1() - height - (height * ii)));
					contentStream.drawString(subTot);
					contentStream.endText();
					lineCounter++;
				}
				invoiceSUBTotalEntered = true;
			}
			
			// Recomputed from the per-rate map, the same source as the VAT field on screen.
			if (idof.getObjectText().contains("TOTAL_VAT")) {
				if (invoiceVATEntered)
					continue;
				
				contentStream = getPdfStream();
				
				contentStream.setNonStrokingColor(idof.getFillColor());
				contentStream.setFont(loadSelectedFont(idof.getFontName()), idof.getFontSize());
				
				p("");
				// Calculate this from the HASHMAP
				BigDecimal totalVat = new BigDecimal("0");
				totalVat = calcTotalVatFromHashMap();
				String totalVatString =  getBigDecimalString(totalVat);
				
				Graphics2D g = getBufferedImageInTransformation().createGraphics();
				Font font = getFontNameStyleAndSize(idof.getFontName(), idof.getFontSize());
				FontMetrics metrics = g.getFontMetrics(font);
				
				height = getFontCharHeight(idof) + 2;
				int lineCounter = 0;
				fontSize = idof.getFontSize();
				g.setFont(font);
				for (int ii = 0; ii < 1; ii++) {
					int lineWidth = metrics.stringWidth(totalVatString);
					contentStream.beginText();
					contentStream.moveTextPositionByAmount(idof.getX2() + 5 - lineWidth, (float)(page_HEIGHT - idof.getY1() - height - (height * ii)));
					contentStream.drawString(totalVatString);
					contentStream.endText();
					lineCounter++;
				}
				
				invoiceVATEntered = true;
			}
			
			// Draws one line per rate, each one line height lower than the last, ending at x2
			// without the 5-point offset used by the other amounts. HashMap order is unspecified,
			// so the rates may appear in any order. 23.0 with 26.97 reads "23.0% VAT   AMOUNT:
			// 6.20".
			if (idof.getObjectText().contains("BREAKDOWN")) {
				if (vatBreakdownEntered)
					continue;
				
				contentStream.setNonStrokingColor(idof.getFillColor());
				contentStream.setFont(loadSelectedFont(idof.getFontName()), idof.getFontSize());
					
				height = getFontCharHeight(idof) + 2;
				int adj = height;
				fontSize = idof.getFontSize();
				Graphics2D g = getBufferedImageInTransformation().createGraphics();
				Font font = getFontNameStyleAndSize(idof.getFontName(), fontSize);
				FontMetrics metrics = g.getFontMetrics(font);
				g.setFont(font);
				int ii = 0;
				for (Iterator<?> it = invoiceAmountsPerVatRateHashMap.entrySet().iterator(); it.hasNext(); ) {
					Map.Entry<?, ?> pairs = (Map.Entry<?, ?>)it.next();
					
					contentStream.beginText();
					
					String vatBreakdownString = pairs.getKey() + "% VAT " + "  AMOUNT: " +  getVatValue(pairs.getKey(), pairs.getValue());
					int lineWidth = metrics.stringWidth(vatBreakdownString);
					contentStream.moveTextPositionByAmount(idof.getX2() - lineWidth, (float)(page_HEIGHT - idof.getY1() - height - (adj * ii)));
					contentStream.drawString(vatBreakdownString);
					contentStream.endText();
					ii++;
				}
				
				vatBreakdownEntered = true;
			}
			
			// The comments box is positioned but filled with an empty string, so nothing visible
			// is written.
			if (idof.getObjectText().contains("COMMENTS")) {
				if (commentsEntered)
					continue;
				
				contentStream.setNonStrokingColor(idof.getFillColor());
				contentStream.setFont(loadSelectedFont(idof.getFontName()), idof.getFontSize());

				height = getFontCharHeight(idof) + 2;
				fontSize = idof.getFontSize();
				Graphics2D g = getBufferedImageInTransformation().createGraphics();
				Font font = getFontNameStyleAndSize(idof.getFontName(), fontSize);
				g.getFontMetrics(font);
				g.setFont(font);
				
				for (int ii = 0; ii < 1; ii++) {
					contentStream.beginText();
					contentStream.moveTextPositionByAmount(idof.getX1() + 5, (float)(page_HEIGHT - idof.getY1() - height - (height * ii)));
					
							contentStream.drawString("");
							contentStream.endText();
				}
				
				commentsEntered = true;
			}
		}
		
		p("Invoice created " + fileName);
		// The last page's stream has to be closed before the document is saved.
		if (getPdfStream() != null)
			getPdfStream().close();
		
		PDDocumentInformation docInfo = new PDDocumentInformation();
		// Producer metadata only; it does not affect the content.
		docInfo.setProducer("Pyxis PDF Numbering Engine 2.0");
		document.setDocumentInformation(docInfo);
		// This file holds only the drawn text. addInvoiceDataToDesignedInvoice later writes the
		// layered result over it at the same path.
		document.save(newlyCreatedInvoice);
		
		document.close();
		p("Closing the document now " + fileName);
		
		// Scratch file, rewritten on each run.
		String pagedTemplate = HOME_PATH + FILE_SEPARATOR + "PyxisInvoicingDirectory" +FILE_SEPARATOR + "Stationary" +  FILE_SEPARATOR +"InvoiceTemplate" + ".pdf";
		
		// Copies the first page of the designed background currentPage times, one per drawn page.
		createDocumentWithCorrectNumberOfPages(originalDesignedInvoice, pagedTemplate, currentPage);
		
		// add the invoice data to the blank template, which now has the correct number of pages. 
		try {
			// Places page n of the drawn PDF over page n of the paged background, so both need
			// currentPage pages.
			addInvoiceDataToDesignedInvoice(newlyCreatedInvoice, pagedTemplate, currentPage);
		} catch (COSVisitorException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		} catch (IOException e) {
			
			showErrorMessage("ERROR EXPORTING PDF DOCUMENT (E1319) " + NEWLINE + e.getMessage(), "PDF EXPORT ERROR");
			
			e.printStackTrace();
			if (document != null) {
				try {
					document.close();
				} catch (IOException e1) {
					e1.printStackTrace();
					
					showErrorMessage("ERROR EXPORTING PDF DOCUMENT (E1326) " + NEWLINE + e1.getMessage(), "PDF EXPORT ERROR");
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
					showErrorMessage("ERROR EXPORTING PDF DOCUMENT (E1341) " + NEWLINE + e1.getMessage(), "PDF EXPORT ERROR");
				}
			}
		} 
		// Runs after success or failure alike; the viewer opens only if a file exists at the
		// output path.
		this.openTheNewInvoiceInDefaultPDFviewer(newlyCreatedInvoice);
		
	}

	/**
	 * Opens the file with the desktop's associated application. When Desktop is unsupported it
	 * only logs, and exceptions are printed.
	 */
	private void openTheNewInvoiceInDefaultPDFviewer(String source) {
		try {
			
			File pdfFile = new File(source);
			if (pdfFile.exists()) {
				if (Desktop.isDesktopSupported()) {
				    Desktop.getDesktop().open(pdfFile);
				} else {
				    p ("Awt Desktop is not supported!");
				}
			}
		}
		 catch (Exception ex) {
		    ex.printStackTrace();
		}
	}

	/**
	 * Maps a design font name to one of thirteen standard PDF Type 1 fonts; any other name returns
	 * null.
	 */
	private PDFont loadSelectedFont(String fontString) {
		int font = 2;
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
	 * Creates a white ARGB image of A4 size in points, truncated to 595 by 841 pixels, and stores
	 * it for the metrics helpers.
	 */
	private void createBufferedImage(String path) throws IOException {
		
		// A4 page size in points
		double width = 595.275590551181;
		double height = 841.8897637795275;

				BufferedImage image = new BufferedImage(
					(int) width, (int) height, BufferedImage.TYPE_INT_ARGB);
				Graphics2D graphics = image.createGraphics();
				
				graphics.setPaint(new Color (255, 255, 255));
			    graphics.fillRect (0, 0, image.getWidth(), image.getHeight());
			    
			    setBufferedImageInTransformation(image);
	}
	private String[] getArrayOfTextLines(InvoiceDesignObject ido) {
		String fullFontName = ido.getFontName();
		int fontSize = Integer.valueOf(ido.getFontSize());
		Font font = getFontNameStyleAndSize(fullFontName, fontSize);
		BufferedImage bi = getBufferedImageInTransformation();
		Graphics2D g = bi.createGraphics();
		g.setFont(font);
		FontMetrics metrics = g.getFontMetrics(font);
        int height = metrics.getHeight();
        int stringWidth = metrics.stringWidth("a");
		int rectWidth = ido.getX2() - ido.getX1();
		int numberOfAsPerLine = rectWidth/stringWidth;
		String[] linesToPlace = null;
			
			linesToPlace = splitIntoLine(ido.getObjectText(), numberOfAsPerLine, ido);
			
		return linesToPlace;
	}
	/**
	 * Wraps fieldText to fit the object's box by character count. The count is the box width
	 * divided by the width of "a" in the AWT font, so a 200-point box with "a" 7 wide allows 28
	 * characters per line.
	 */
	private String[] getArrayOfTextLines(InvoiceDesignObject ido, String fieldText) {
		String fullFontName = ido.getFontName();
		int fontSize = Integer.valueOf(ido.getFontSize());
		Font font = getFontNameStyleAndSize(fullFontName, fontSize);
		BufferedImage bi = getBufferedImageInTransformation();
		Graphics2D g = bi.createGraphics();
		g.setFont(font);
		FontMetrics metrics = g.getFontMetrics(font);
        int height = metrics.getHeight();
        int stringWidth = metrics.stringWidth("a");
		int rectWidth = ido.getX2() - ido.getX1();
		int numberOfAsPerLine = rectWidth/stringWidth;
		String[] linesToPlace = null;
		
		linesToPlace = splitIntoLine(fieldText, numberOfAsPerLine, ido);
			
		return linesToPlace;
	}
	
	/**
	 * Greedy word wrap on spaces by character count; each output line keeps a trailing space. With
	 * a limit of 10, "for printing jobs" gives "for ", "printing " and "jobs ". A word longer than
	 * the limit is cut into pieces, starting with what fits on the current line. If a long word
	 * arrives when the line has no room left, as with a limit below 1, the single line ERROR-TEXT
	 * SIZE is returned and then printed as text. Empty input gives one empty line.
	 */
	public String[] splitIntoLine(String input, int maxCharInLine, InvoiceDesignObject ido){

		BufferedImage existing = getBufferedImageInTransformation();
		Graphics2D g = (Graphics2D) existing.getGraphics();
		String fullFontName = ido.getFontName();
		int fontSize = Integer.valueOf(ido.getFontSize());
		
		Font font = getFontNameStyleAndSize(fullFontName, fontSize);
		
		FontMetrics fm = g.getFontMetrics(font);
		String[] errorString = {"ERROR-TEXT SIZE"};	
		StringTokenizer tok = new StringTokenizer(input, " ");
		StringBuilder output = new StringBuilder(input.length());
		int lineLen = 0;
		while (tok.hasMoreTokens()) {
			String word = tok.nextToken();

			while(word.length() > maxCharInLine){
				if((maxCharInLine - lineLen) <=0 ) {
					return errorString;
				}
				// "\n" is used for splitting the string afterwards.
				output.append(word.substring(0, maxCharInLine-lineLen) + "\n");
				word = word.substring(maxCharInLine-lineLen);
				lineLen = 0;
			}

			if (lineLen + word.length() > maxCharInLine) {
				output.append("\n");
				lineLen = 0;
			}
			output.append(word + " ");
				
			lineLen += word.length() + 1;
		}
		return output.toString().split("\n");
	}
	
	/**
	 * Turns a design font name into an AWT font. The part before the first underscore is the
	 * family, and the last of PLAIN, BOLD, ITALIC or OBLIQUE present sets the style, with OBLIQUE
	 * as italic. Styles are not combined, so HELVETICA_BOLD_OBLIQUE yields italic HELVETICA. AWT
	 * substitutes its default family for names it does not know.
	 */
	private Font getFontNameStyleAndSize(String fontName, int fontSize) {
		
		String[] splitFontName = fontName.split("_");
	String PYXIS_PLAIN_FONT = "PLAIN";
		String PYXIS_BOLD_FONT = "BOLD";
		String PYXIS_ITALIC_FONT = "ITALIC";
		String PYXIS_OBLIQUE_FONT = "OBLIQUE";
		
		int fontStyle = Font.PLAIN;
		
		for (String part : splitFontName){
			if (part.equals(PYXIS_PLAIN_FONT)) {
				fontStyle = Font.PLAIN; 
			} else if (part.equals(PYXIS_BOLD_FONT)) {
				fontStyle = Font.BOLD;
			} else if (part.equals(PYXIS_ITALIC_FONT)) {
				fontStyle = Font.ITALIC;
			} else if (part.equals(PYXIS_OBLIQUE_FONT)) {
				fontStyle = Font.ITALIC;
			}
		}
		Font font = new Font(splitFontName[0], fontStyle, fontSize);
		return font;
	}

	private void drawEllipse(PDPageContentStream ctx, int x, int y, int w, int h) throws IOException {
		@SuppressWarnings("unused")
		float kappa = .5522848f,
	    ox = (w / 2) * kappa, // control point offset horizontal
	    oy = (h / 2) * kappa, // control point offset vertical
	    xe = x + w,           // x-end
	    ye = y + h,           // y-end
	    xm = x + w / 2,       // x-middle
	    ym = y + h / 2;       // y-middle
	    ctx.moveTo(x, ym);
	ctx.addBezier312(x, ym - oy, xm - ox, y, xm, y);
	ctx.addBezier312(xm + ox, y, xe, ym - oy, xe, ym);
	ctx.addBezier312(xe, ym + oy, xm + ox, ye, xm, ye);
	ctx.addBezier312(xm - ox, ye, x, ym + oy, x, ym);
	
	ctx.fillRect(0, 0, 0, 0);
	}
	private void strokeEllipse(PDPageContentStream ctx, int x, int y, int w, int h) throws IOException {
		float kappa = .5522848f,
	    ox = (w / 2) * kappa, // control point offset horizontal
	    oy = (h / 2) * kappa, // control point offset vertical
	    xe = x + w,           // x-end
	    ye = y + h,           // y-end
	    xm = x + w / 2,       // x-middle
	    ym = y + h / 2;       // y-middle
	    ctx.moveTo(x, ym);
	ctx.addBezier312(x, ym - oy, xm - ox, y, xm, y);
	ctx.addBezier312(xm + ox, y, xe, ym - oy, xe, ym);
	ctx.addBezier312(xe, ym + oy, xm + ox, ye, xm, ye);
	ctx.addBezier312(xm - ox, ye, x, ym + oy, x, ym);
	
	ctx.stroke();
}
	
	/**
	 * Returns the AWT line height (ascent, descent and leading) of the object's font; callers add
	 * 2 points as line spacing.
	 */
	private int getFontCharHeight(InvoiceDesignObject ido) {
				String fullFontName = ido.getFontName();
				int fontSize = Integer.valueOf(ido.getFontSize());
				Font font = getFontNameStyleAndSize(fullFontName, fontSize);
				
				BufferedImage bi = getBufferedImageInTransformation();
				Graphics2D g = bi.createGraphics();
				g.setFont(font);
				FontMetrics metrics = g.getFontMetrics(font);
		        int fontHeight = metrics.getHeight();
					
				return fontHeight;
			}
	public void setBufferedImageInTransformation(
			BufferedImage bufferedImageInTransformation) {
		this.bufferedImageInTransformation = bufferedImageInTransformation;
	}
	public BufferedImage getBufferedImageInTransformation() {
		return bufferedImageInTransformation;
	}
	protected synchronized void createInvoiceWithCorrectNumberOfPages(String pathToFile, String newFileNameAndDestination, int pagesNeeded) throws IOException {
		
		p("CREATING THE NEW DOCUMENT ");
	
		String invoiceTemplatePDF = pathToFile;	
		 PDDocument pdDoc = null;
		 PDDocument pdDocumentBasedOnOriginal = null;
		 pdDoc = PDDocument.load(invoiceTemplatePDF);
		 PDPage templatepage = (PDPage) pdDoc.getDocumentCatalog().getAllPages().get(0);
			try {
					
				pdDocumentBasedOnOriginal = new PDDocument();
				
				for (int i = 0; i < pagesNeeded ; i++) {
					pdDocumentBasedOnOriginal.importPage(templatepage);	
				}
						
				PDDocumentInformation docInfo = new PDDocumentInformation();
				docInfo.setProducer("Pyxis PDF Numbering Engine 2.0");
				pdDocumentBasedOnOriginal.setDocumentInformation(docInfo);
			pdDocumentBasedOnOriginal.save(newFileNameAndDestination);
			
			openTheNewInvoiceInDefaultPDFviewer(newFileNameAndDestination);
				
			} catch (IOException e) {
				e.printStackTrace();
			} catch (COSVisitorException e) {
				e.printStackTrace();
			} finally {
				if (pdDocumentBasedOnOriginal != null) {
					pdDocumentBasedOnOriginal.close();
				}
				if (pdDoc != null) {
					pdDoc.close();
				}
			}
	}
	/**
	 * Loads the designed background, imports its first page pagesNeeded times into a new document
	 * and saves that document to the destination; both documents are closed in finally. A missing
	 * or unreadable template throws from PDDocument.load before the try, out to createNewInvoice's
	 * handler.
	 */
	protected synchronized void createDocumentWithCorrectNumberOfPages(String pathToFile, String newFileNameAndDestination, int pagesNeeded) throws IOException {
		p("CREATING THE NEW DOCUMENT -> template " + pathToFile);
	
		String invoiceTemplatePDF = pathToFile;	
		 PDDocument pdDoc = null;
		 PDDocument pdDocumentBasedOnOriginal = null;
		 pdDoc = PDDocument.load(invoiceTemplatePDF);
		 PDPage templatepage = (PDPage) pdDoc.getDocumentCatalog().getAllPages().get(0);
			try {
					
				pdDocumentBasedOnOriginal = new PDDocument();
				
				for (int i = 0; i < pagesNeeded ; i++) {
					pdDocumentBasedOnOriginal.importPage(templatepage);	
				}
						
				PDDocumentInformation docInfo = new PDDocumentInformation();
				docInfo.setProducer("Pyxis PDF Numbering Engine 2.0");
				pdDocumentBasedOnOriginal.setDocumentInformation(docInfo);
				pdDocumentBasedOnOriginal.save(newFileNameAndDestination);
				
			} catch (IOException e) {
				e.printStackTrace();
			} catch (COSVisitorException e) {
				e.printStackTrace();
			} finally {
				if (pdDocumentBasedOnOriginal != null) {
					pdDocumentBasedOnOriginal.close();
				}
				if (pdDoc != null) {
					pdDoc.close();
				}
			}
	}
	/**
	 * For each page index, the background page's content is wrapped in save and restore so that
	 * its graphics state cannot carry into the overlay. The drawn page is then imported as a form
	 * XObject and appended as a layer named "layer n" with an identity transform. The background
	 * document, now carrying the text, is saved over the drawn file's path, and then both
	 * documents are closed.
	 */
	private void addInvoiceDataToDesignedInvoice(String pathToNewInvoice, String pathToDesignedInvoicePdf, int noOfPages) throws IOException, COSVisitorException {
		p("pathToNewInvoice " + pathToNewInvoice);
		p("pathToDesignedInvoicePdf " + pathToDesignedInvoicePdf);
		// treat invoiceDesignPdf as the template and add the content to it. 
		PDDocument invoiceDesignPdf = null;
		invoiceDesignPdf = PDDocument.load(pathToDesignedInvoicePdf);

		PDDocument newInvoicePDF = null;
		newInvoicePDF = PDDocument.load(pathToNewInvoice);
		
		LayerUtility lu = new LayerUtility(newInvoicePDF);
		
		for (int pageCount = 0; pageCount < noOfPages; pageCount++) {
			PDPage page = (PDPage) invoiceDesignPdf.getDocumentCatalog().getAllPages().get(pageCount);
									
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
	 * The selected row index is also used on lineItemObjectsArray, so table rows and list must be
	 * in the same order. The row is deleted from LINEITEMS, or CREDITNOTELINEITEMS for a credit
	 * note, by its ID column; then the table, the totals and the VAT breakdown are rebuilt.
	 */
	private void deleteLineItem() {
		int rowIndex = invoiceTable.getSelectedRow();
		if (rowIndex < 0)
			return;
		
		int check = getColNames(invoiceTable, "ID");
		// The ID column holds the value JDBC returned for the row's ID, cast here to Integer.
		int id = (Integer) invoiceTable.getValueAt(rowIndex, check);

		PyxisInvoicingConnection pConn = new PyxisInvoicingConnection(frame);
		
		// The table name follows the mode, and the row is matched by its ID column.
		pConn.deleteFromRowNameIdValueFromTableName("ID", id, isCreditNote() ? "CREDITNOTELINEITEMS" : "LINEITEMS");
		
		// Removed before the reload, so that the totals computed during the reload already leave
		// the line out.
		lineItemObjectsArray.remove(rowIndex);
		
		try {
			if (isCreditNote())
				loadCreditNotesLineItems();
			else
				loadInvoiceLineItems();
			
		} catch (SQLException e) {
			
			e.printStackTrace();
		}
		
        // The reload has just refreshed the total field; its value is saved on the header row of
        // the current mode.
        String newInvoiceTotal = invoiceTotalTxt.getText();
		double total = Double.valueOf(newInvoiceTotal);
		invoice.setInvoiceTotal(total);
		if (isCreditNote())
			pConn.updateCreditNote(invoice);
		else
			pConn.updateInvoice(invoice);
		
		// Rebuilds both VAT maps and overwrites the VAT field with the unit-first figures of
		// getTotalPriceFromQuantityDiscountAndPrice.
		doVatBreakdownWorkForAllLineItems();
	}
	protected JButton getBtnDeleteSelected() {
		return btnDeleteSelected;
	}
	/**
	 * Rebuilds invoiceVatBreakdown (rate to VAT) and invoiceAmountsPerVatRateHashMap (rate to net)
	 * from lineItemObjectsArray, then sets the VAT field from the per-rate net map. Two 23 percent
	 * lines of 10.00 and 20.00 give a breakdown of 2.30 + 4.60 = 6.90 and a net of 30.00, whose
	 * VAT is also 6.90.
	 */
	private void doVatBreakdownWorkForAllLineItems() {
		
		invoiceVatBreakdown.clear();
		invoiceAmountsPerVatRateHashMap.clear();
		invoiceAmountsPerVatRateHashMap.clear();
		
		for (LineItem li : lineItemObjectsArray) {
			
			int qty = li.getQuantity();
			double amount = li.getItemPrice();
			
			double discount = li.getLineItemDiscount();
			
			double vatRate = li.getVatRate();
			
			BigDecimal price2 = getTotalPriceFromQuantityDiscountAndPrice(qty, discount, amount);
				BigDecimal vatFraction = divideBigDecimal(vatRate, 100);
			BigDecimal cumulativeTempValue = new BigDecimal("0");
			if (invoiceVatBreakdown.containsKey(vatRate)) {
				// add to existing key 
				p("Updating the Key");
				BigDecimal vatValue = multiplyBigDecimal(price2, vatFraction);
				cumulativeTempValue = invoiceVatBreakdown.get(vatRate);
				cumulativeTempValue = addBigDecimal(cumulativeTempValue, vatValue);
				invoiceVatBreakdown.remove(vatRate);  
				invoiceVatBreakdown.put(vatRate, cumulativeTempValue);
			} else {
				// enter as new key and value.
				p("Entering a new Key");
				BigDecimal vatValue = multiplyBigDecimal(price2, vatFraction);
				
				cumulativeTempValue = addBigDecimal(cumulativeTempValue, vatValue);
				invoiceVatBreakdown.put(vatRate, cumulativeTempValue);
			}
			
			buildHashMapOfInvoiceAmountsPerVatRate(price2, vatRate);
		}
		p("");
		BigDecimal totalVat = new BigDecimal("0");
		totalVat = calcTotalVatFromHashMap();
		
		p("");
		totalVatTxt.setText(getBigDecimalString(totalVat));

		calcVatViaTotals();
		
	}
	private void calcVatViaTotals() {
		for (Object key : invoiceVatBreakdown.values()) {
			p("----------------------------------------------------------------");
			p("Vat value is " + key);
			p("----------------------------------------------------------------");
			}
		
	}
	/**
	 * Window bounds file shared by storeWindowLocations and restoreWindowLocations.
	 */
	public static final String fileName = HOME_PATH + FILE_SEPARATOR + "PyxisInvoicingDirectory" + FILE_SEPARATOR + "WindowLocations.prop";
	private static JLabel lblInvoice;
	
	/**
	 * Resets the frame to its normal state so that the stored bounds are those of the unmaximized
	 * window, then writes x, y, w and h as integer properties.
	 */
	public static void storeWindowLocations(Frame f) throws Exception {

		File file = new File(fileName);

		Properties p = new Properties();
		f.setExtendedState(Frame.NORMAL);

		Rectangle r = f.getBounds();
		int x = (int) r.getX();
		int y = (int) r.getY();
		int w = (int) r.getWidth();
		int h = (int) r.getHeight();
		p.setProperty("x", x + "");
		p.setProperty("y", y + "");
		p.setProperty("w", w + "");
		p.setProperty("h", h + "");

		BufferedWriter br = new BufferedWriter(new FileWriter(file));

		p.store(br, "Properties of the user frame");
	}

	/**
	 * With no saved file, the platform chooses the location. Otherwise the four properties must
	 * parse as integers, or Integer.parseInt throws a NumberFormatException that is not caught
	 * here. The frame is then given bounds at the origin, 1100 by 1024.
	 */
	public static void restoreWindowLocations(Frame f) throws IOException {

		File file = new File(fileName);
		if (!file.exists()) {
			f.setLocationByPlatform(true);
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
		f.setBounds(new Rectangle(0, 0, 1100, 1024));
	}

	/**
	 * Resets the on-screen document and the shared state for a new invoice: number label, invoice
	 * flags, totals, both VAT maps, line list, table, reference, job list and insert panel. It
	 * also switches back to invoice mode. The current numbers and the credit-note flags are left
	 * as they are, and nothing is removed from the database.
	 */
	public static void clearCurrentInvoice() {
		invoiceNumberLbl.setText("");
		setInvoiceNumberSet(false);
		setCurrentInvoiceOpen(false);
		subTotalTxt.setText("");
		invoiceTotalTxt.setText("");
		totalVatTxt.setText("");
		invoiceAmountsPerVatRateHashMap.clear();
		lineItemObjectsArray.clear();
		
		lineItemsColumnNames.clear();
		lineItemsRowData.clear();
		invoiceVatBreakdown.clear();
		// Called with both vectors empty, a case updateLineItemsTable guards against.
		updateLineItemsTable();
		jobReferenceTxt.setText("");
		jobNumbers.clear();
		itemDiscountPercentSpin.setValue(0.0);
		itemPriceSpin.setValue(0.0);
		itemProductCodeCombo.setSelectedItem("Code");
		qtySpin.setValue(1);
		lblInvoice.setText("Invoice");
		setCreditNote(false);
	}	
	
	/**
	 * Loads an existing invoice's lines from LINEITEMS into both the table and
	 * lineItemObjectsArray. The list is appended to, not cleared, so it must be empty beforehand
	 * for the rows and the list to keep the same order. Amounts arrive as float, so 9.99 becomes
	 * 9.989999771118164 as a double, and 3 of them round back to 29.97 in the totals.
	 */
	protected void remoteLoadInvoiceLineItems() throws SQLException {
		lineItemsColumnNames.clear();
		lineItemsRowData.clear();
		invoiceAmountsPerVatRateHashMap.clear();
		p("Loading Invoice Line Items for invoice no. " + getCurrentInvoiceNumber());
		// Sets the number label, as the insert path does when it opens a document.
		invoiceNumberLbl.setText(String.valueOf(getCurrentInvoiceNumber()));
		PyxisInvoicingConnection pConn = new PyxisInvoicingConnection(frame);
		Connection con = pConn.openDatabaseConnection();
		Statement loadLineItemsStmt = con.createStatement();
		String tableName = "LINEITEMS";
		String sql = "select ID, Description, Quantity, Amount, Discount, VatRate FROM " + tableName + " WHERE InvoiceId=" + getCurrentInvoiceNumber();

		ResultSet rSet = loadLineItemsStmt.executeQuery(sql);
		ResultSetMetaData mData = rSet.getMetaData();
		int columns = mData.getColumnCount();
		lineItemsColumnNames.add("ID");
		lineItemsColumnNames.add("Description");
		lineItemsColumnNames.add("Quantity");
		lineItemsColumnNames.add("Price");
		lineItemsColumnNames.add("Discount");
		lineItemsColumnNames.add("VAT Rate");
		lineItemsColumnNames.add("Value");
		while (rSet.next()) {
			Vector<Object> row = new Vector<Object>(columns);
			for (int i = 1; i < columns + 1; i++) {
				row.addElement(rSet.getObject(i));
			}
			// Creating the line item value
			float value = (rSet.getFloat("Quantity")) * (rSet.getFloat("Amount"));
			float newValue = value - (value * rSet.getFloat("Discount") / 100);
			row.addElement(getBigDecimal(newValue));
			
			lineItemsRowData.addElement(row);
			
			LineItem item = new LineItem();
			// Each row also becomes a LineItem built from the same values, so the totals are
			// computed from what the table shows.
			item.setLineItemId(rSet.getInt("ID"));
			item.setItemDescription(rSet.getString("Description"));
			item.setQuantity(rSet.getInt("Quantity"));
			item.setItemPrice(rSet.getFloat("Amount"));
			item.setVatRate(rSet.getFloat("VatRate"));
			item.setLineItemDiscount(rSet.getFloat("Discount"));
			
			// add to the array list
			lineItemObjectsArray.add(item);
		}
		
		// Runs the VAT rebuild first, then the table, then the sub total pass, whose figures are
		// the ones left in the VAT and total fields.
		doVatBreakdownWorkForAllLineItems();
		updateLineItemsTable();

		remoteUpdateSubtotalExcludingVAT();
		
		pConn.closeConnection();
		
	}
	
	/**
	 * Credit-note version, reading CREDITNOTELINEITEMS by CreditNoteId and showing the credit-note
	 * number.
	 */
	protected void remoteLoadCreditNoteLineItems() throws SQLException {
		lineItemsColumnNames.clear();
		lineItemsRowData.clear();
		invoiceAmountsPerVatRateHashMap.clear();
		p("Loading Credit Note Line Items for Credit Note no. " + getCurrentInvoiceNumber());
		invoiceNumberLbl.setText(String.valueOf(getCurrentCreditNoteNumber()));
		PyxisInvoicingConnection pConn = new PyxisInvoicingConnection(frame);
		Connection con = pConn.openDatabaseConnection();
		Statement loadLineItemsStmt = con.createStatement();
		String tableName = "CREDITNOTELINEITEMS";
		String sql = "select ID, Description, Quantity, Amount, Discount, VatRate FROM " + tableName + " WHERE CreditNoteId=" + getCurrentCreditNoteNumber();

		ResultSet rSet = loadLineItemsStmt.executeQuery(sql);
		ResultSetMetaData mData = rSet.getMetaData();
		int columns = mData.getColumnCount();
		lineItemsColumnNames.add("ID");
		lineItemsColumnNames.add("Description");
		lineItemsColumnNames.add("Quantity");
		lineItemsColumnNames.add("Price");
		lineItemsColumnNames.add("Discount");
		lineItemsColumnNames.add("VAT Rate");
		lineItemsColumnNames.add("Value");
		while (rSet.next()) {
			Vector<Object> row = new Vector<Object>(columns);
			for (int i = 1; i < columns + 1; i++) {
				row.addElement(rSet.getObject(i));
			}
			// Creating the line item value
			float value = (rSet.getFloat("Quantity")) * (rSet.getFloat("Amount"));
			float newValue = value - (value * rSet.getFloat("Discount") / 100);
			row.addElement(getBigDecimal(newValue));
			
			lineItemsRowData.addElement(row);
			
			LineItem item = new LineItem();
			item.setLineItemId(rSet.getInt("ID"));
			item.setItemDescription(rSet.getString("Description"));
			item.setQuantity(rSet.getInt("Quantity"));
			item.setItemPrice(rSet.getFloat("Amount"));
			item.setVatRate(rSet.getFloat("VatRate"));
			item.setLineItemDiscount(rSet.getFloat("Discount"));
			
			// add to the array list
			lineItemObjectsArray.add(item);
		}
		
		doVatBreakdownWorkForAllLineItems();
		updateLineItemsTable();
		remoteUpdateSubtotalExcludingVAT();
		
		pConn.closeConnection();
	}
	/**
	 * Copies a loaded invoice's order number and reference into the fields when they are present,
	 * and its date into the chooser.
	 */
	public void addOrderNumberAndRef(Invoice inv) {
		p("o no " + inv.getOurRef());
		if (inv.getCustomerOrderNumber() != null)
			custOrderNumberTxt.setText(inv.getCustomerOrderNumber());
		if (inv.getOurRef() != null)
			jobReferenceTxt.setText(inv.getOurRef());
		invoiceDateChooser.setDate(inv.getDate());
	}
	/**
	 * Required by PyxisInvoicingPaths; empty here, as is getDialog below.
	 */
	@Override
	public void setDialog(JDialog d, String text) {
	}
	@Override
	public void getDialog() {
	}
	/**
	 * Allocates the next invoice number and marks it set. It neither marks the invoice open nor
	 * inserts a header, and an SQLException leaves the previous number in place.
	 */
	public static void setNextNumberForInvoiceRemote() {
		PyxisInvoicingConnection dbConn = new PyxisInvoicingConnection(frame);
		try {
			int invoiceNumber = dbConn.getNextInvoiceNumber();
			setCurrentInvoiceNumber(invoiceNumber);
			setInvoiceNumberSet(true);
			
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			dbConn.closeConnection();	
			
		}
	}
	/**
	 * Credit-note counterpart of setNextNumberForInvoiceRemote.
	 */
	public static void setNextNumberForCreditNoteRemote() {
		PyxisInvoicingConnection dbConn = new PyxisInvoicingConnection(frame);
		try {
			int creditNoteNumber = dbConn.getNextCreditNoteNumber();
			setCurrentCreditNoteNumber(creditNoteNumber);
			setCreditNoteNumberSet(true);
			
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			dbConn.closeConnection();
			
		}
	}
	/**
	 * Writes "CONTINUED >>" on the page being left, aligned as the CARRIED_FORWARD object says.
	 * The width is measured at size 12. The caller closes cs before starting the next page.
	 */
	private void addCarriedForwardInfoToMultiPageInvoice(
			PDPageContentStream cs, double page_HEIGHT) throws IOException {
		
		// Only LEFT, RIGHT and CENTRE set a position. LEFT starts at x1, and RIGHT ends at x2,
		// using the width of CONTINUED >> in the AWT font.
		PDPageContentStream contentStream = cs;
		
		if (getCarriedForwardObject().getObjectText().contains("CARRIED")) {
			
			contentStream.setNonStrokingColor(getCarriedForwardObject().getFillColor());
			contentStream.setFont(loadSelectedFont(getCarriedForwardObject().getFontName()), getCarriedForwardObject().getFontSize());
				
			String carriedForwardString = "CONTINUED >>";
					
							int height = getFontCharHeight(getCarriedForwardObject());
							int fontSize = 12;
							Graphics2D g = getBufferedImageInTransformation().createGraphics();
							Font font = getFontNameStyleAndSize(getCarriedForwardObject().getFontName(), fontSize);
							g.setFont(font);
							g.setColor(getCarriedForwardObject().getFillColor());
							FontMetrics metrics = g.getFontMetrics(font);
							int lineWidth = 0;
							lineWidth = metrics.stringWidth(carriedForwardString);
							contentStream.beginText();
							
							if (getCarriedForwardObject().getTextAllignment() == alignDirection.LEFT) {
								contentStream.moveTextPositionByAmount(getCarriedForwardObject().getX1(), (float)(page_HEIGHT - getCarriedForwardObject().getY1() - height));
							} else if (getCarriedForwardObject().getTextAllignment() == alignDirection.RIGHT) {
								contentStream.moveTextPositionByAmount(getCarriedForwardObject().getX2() - lineWidth, (float)(page_HEIGHT - getCarriedForwardObject().getY1() - height));
							} else if (getCarriedForwardObject().getTextAllignment() == alignDirection.CENTRE) {
								contentStream.moveTextPositionByAmount((getCarriedForwardObject().getX2() - lineWidth)/2, (float)(page_HEIGHT - getCarriedForwardObject().getY1() - height));
							}
							
							contentStream.drawString(carriedForwardString);
							contentStream.endText();
		}
					}
					
					/**
					 * Repeats the header on a continuation page from the objects saved in the
					 * header pass. The date, number, order number, reference and name objects must
					 * all be set. The date drawn is the invoice date, as on the first page.
					 */
					protected void addCustomerDataToMultiPageStatements(PDPageContentStream contentStream, double page_HEIGHT, int thisPageNumber) throws IOException, ClassNotFoundException {
						
						// Each field is drawn only if its remembered object's text still names
						// that field. The date is repeated only for INVOICE_DATE or
						// CREDIT_NOTE_DATE, while the first page accepted any text containing
						// DATE. The 10-point size applies only to the AWT font built for the date;
						// the PDF font size comes from the object.
						int height = 15;
						int fontSize = 0;
						
						if (getDateDesignObject().getObjectText().contains("INVOICE_DATE") || getDateDesignObject().getObjectText().contains("CREDIT_NOTE_DATE")) {
							contentStream.setNonStrokingColor(getDateDesignObject().getFillColor());
							contentStream.setFont(loadSelectedFont(getDateDesignObject().getFontName()), getDateDesignObject().getFontSize());
								
					        long d1 = invoice.getDate().getTime();
					        java.sql.Date sqlDate = new java.sql.Date(d1);
							SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy");
							String formattedDate = sdf.format(sqlDate);

							height = getFontCharHeight(getDateDesignObject());
							fontSize = 10;
							Graphics2D g = getBufferedImageInTransformation().createGraphics();
							Font font = getFontNameStyleAndSize(getDateDesignObject().getFontName(), fontSize);
							g.setFont(font);
							contentStream.beginText();
							
							contentStream.moveTextPositionByAmount(getDateDesignObject().getX1(), (float)(page_HEIGHT - getDateDesignObject().getY1() - height));
							
							contentStream.drawString(formattedDate);
							contentStream.endText();
						}	
						
						if (getInvoiceNumberObject().getObjectText().contains("INVOICE_NO") || getInvoiceNumberObject().getObjectText().contains("CREDIT_NOTE_NO")) {
							contentStream.setNonStrokingColor(getInvoiceNumberObject().getFillColor());
							contentStream.setFont(loadSelectedFont(getInvoiceNumberObject().getFontName()), getInvoiceNumberObject().getFontSize());
								
							String invoiceNumber = String.valueOf(invoice.getInvoiceId());
							 
									height = getFontCharHeight(getInvoiceNumberObject()) + 2;
									int lineCounter = 0;
									fontSize = getInvoiceNumberObject().getFontSize();
									Graphics2D g = getBufferedImageInTransformation().createGraphics();
									Font font = getFontNameStyleAndSize(getInvoiceNumberObject().getFontName(), fontSize);
									g.setFont(font);
									
									for (int ii = 0; ii < 1; ii++) {
										contentStream.beginText();
										
										contentStream.moveTextPositionByAmount(getInvoiceNumberObject().getX1(), (float)(page_HEIGHT - getInvoiceNumberObject().getY1() - height));
										
										contentStream.drawString(invoiceNumber);
										contentStream.endText();
										lineCounter++;
									}
									
								}
						
						if (getCustOrderNumberObject().getObjectText().contains("CUSTOMER_ORDER_NO")) {
								setCustOrderNumberObject(getCustOrderNumberObject());
								
								contentStream.setNonStrokingColor(getCustOrderNumberObject().getFillColor());
								contentStream.setFont(loadSelectedFont(getCustOrderNumberObject().getFontName()), getCustOrderNumberObject().getFontSize());
									
								String customerOrderNumber = String.valueOf(invoice.getCustomerOrderNumber());
										height = getFontCharHeight(getCustOrderNumberObject()) + 2;
										int lineCounter = 0;
										fontSize = getCustOrderNumberObject().getFontSize();
										Graphics2D g = getBufferedImageInTransformation().createGraphics();
										Font font = getFontNameStyleAndSize(getCustOrderNumberObject().getFontName(), fontSize);
										g.setFont(font);
										
										for (int ii = 0; ii < 1; ii++) {
											contentStream.beginText();
											contentStream.moveTextPositionByAmount(getCustOrderNumberObject().getX1(), (float)(page_HEIGHT - getCustOrderNumberObject().getY1() - height));
											
											contentStream.drawString(customerOrderNumber);
											contentStream.endText();
											lineCounter++;
										}
										
									}
							
						if (getOwnReferenceObject().getObjectText().contains("OWN_REFERENCE")) {
							setOwnReferenceObject(getOwnReferenceObject());
							
							contentStream.setNonStrokingColor(getOwnReferenceObject().getFillColor());
							contentStream.setFont(loadSelectedFont(getOwnReferenceObject().getFontName()), getOwnReferenceObject().getFontSize());
								
							String ourRef = String.valueOf(invoice.getOurRef());
									height = getFontCharHeight(getOwnReferenceObject()) + 2;
									int lineCounter = 0;
									fontSize = getOwnReferenceObject().getFontSize();
									Graphics2D g = getBufferedImageInTransformation().createGraphics();
									Font font = getFontNameStyleAndSize(getOwnReferenceObject().getFontName(), fontSize);
									g.setFont(font);
									
									for (int ii = 0; ii < 1; ii++) {
										contentStream.beginText();
										contentStream.moveTextPositionByAmount(getOwnReferenceObject().getX1(), (float)(page_HEIGHT - getOwnReferenceObject().getY1() - height));
										
										contentStream.drawString(ourRef);
										contentStream.endText();
										lineCounter++;
									}
									
								}
						
						// The caller passes getPdfStream(), so the stream used for the first name
						// line and the one used for the rest are the same open stream.
						if (getNameAddressObject().getObjectText().contains("NAME")) {
							this.getPdfStream().setNonStrokingColor(getNameAddressObject().getFillColor());
							this.getPdfStream().setFont(loadSelectedFont(getNameAddressObject().getFontName()), getNameAddressObject().getFontSize());
								
							String address = getSelectedCustomer().getFirstName() + " " + getSelectedCustomer().getLastName();
									
									String addressCompany = getSelectedCustomer().getCompanyOrg() + "";
									String address1 = getSelectedCustomer().getAddress1() +"";
									String address1b = getSelectedCustomer().getTownCity() + "";
									String address2 = "Co. " + getSelectedCustomer().getCounty();
									String address3 = getSelectedCustomer().getCountry() + "";
									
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
									Font font = getFontNameStyleAndSize(getNameAddressObject().getFontName(), fontSize);
									g.setFont(font);

									for (int ii = 0; ii < 1; ii++) {
										this.getPdfStream().beginText();
										
										this.getPdfStream().moveTextPositionByAmount(getNameAddressObject().getX1() + 5, (float)(page_HEIGHT - getNameAddressObject().getY1() - height));
										
										this.getPdfStream().drawString(address);
										this.getPdfStream().endText();
										lineCounter++;
										if (addressCompany.trim().length() != 0) {
											height = height + lineSpacing;
											contentStream.beginText();
											
											contentStream.moveTextPositionByAmount(getNameAddressObject().getX1() + 5, (float)(page_HEIGHT - getNameAddressObject().getY1() - height));
											
											contentStream.drawString(addressCompany);
											contentStream.endText();
											lineCounter++;
										}
										if (address1.trim().length() != 0){
											height = height + lineSpacing;
											contentStream.beginText();
											
											contentStream.moveTextPositionByAmount(getNameAddressObject().getX1() + 5, (float)(page_HEIGHT - getNameAddressObject().getY1() - height));
											
											contentStream.drawString(address1);
											contentStream.endText();
											lineCounter++;
										}if (address1b.trim().length() != 0){
											height = height + lineSpacing;
											contentStream.beginText();
											
											contentStream.moveTextPositionByAmount(getNameAddressObject().getX1() + 5, (float)(page_HEIGHT - getNameAddressObject().getY1() - height));
											
											contentStream.drawString(address1b);
											contentStream.endText();
											lineCounter++;
										}
										if (address2.trim().length() != 0) {
											height = height + lineSpacing;
											contentStream.beginText();
											
											contentStream.moveTextPositionByAmount(getNameAddressObject().getX1() + 5, (float)(page_HEIGHT - getNameAddressObject().getY1() - height));
											
											contentStream.drawString(address2);
											contentStream.endText();
											lineCounter++;
										} 
										if (address3.trim().length() != 0) {
											height = height + lineSpacing;
											contentStream.beginText();
											
											contentStream.moveTextPositionByAmount(getNameAddressObject().getX1() + 5, (float)(page_HEIGHT - getNameAddressObject().getY1() - height));
											
											contentStream.drawString(address3);
											contentStream.endText();
										} 
									}}
		
	}
	public void setCurrentDesignObject(InvoiceDesignObject currentDesignObject) {
		this.currentDesignObject = currentDesignObject;
	}
	public InvoiceDesignObject getCurrentDesignObject() {
		return currentDesignObject;
	}
	public void setPdfStream(PDPageContentStream pdfStream) {
		this.pdfStream = pdfStream;
	}
	public PDPageContentStream getPdfStream() {
		return pdfStream;
	}
	public void setCarriedForwareObject(
			InvoiceDesignObject carriedForwareObject) {
		this.carriedForwareObject = carriedForwareObject;
	}
	public InvoiceDesignObject getCarriedForwareObject() {
		return carriedForwareObject;
	}
	public void setNameAddressObject(InvoiceDesignObject nameAndAddressObject) {
		this.nameAndAddressObject = nameAndAddressObject;
	}
	public InvoiceDesignObject getNameAddressObject() {
		return nameAndAddressObject;
	}
	public void setPagesObject(InvoiceDesignObject pagesObject) {
		this.pagesObject = pagesObject;
	}
	public InvoiceDesignObject getPagesObject() {
		return pagesObject;
	}
	public void setPdfPage(PDPage pdfPage) {
		this.pdfPage = pdfPage;
	}
	public PDPage getPdfPage() {
		return pdfPage;
	}
	public void setInvoiceNumberObject(InvoiceDesignObject invoiceNumberObject) {
		this.invoiceNumberObject = invoiceNumberObject;
	}
	public InvoiceDesignObject getInvoiceNumberObject() {
		return invoiceNumberObject;
	}
	public void setCustOrderNumberObject(InvoiceDesignObject custOrderNumberObject) {
		this.custOrderNumberObject = custOrderNumberObject;
	}
	public InvoiceDesignObject getCustOrderNumberObject() {
		return custOrderNumberObject;
	}
	public void setOwnReferenceObject(InvoiceDesignObject ownReferenceObject) {
		this.ownReferenceObject = ownReferenceObject;
	}
	public InvoiceDesignObject getOwnReferenceObject() {
		return ownReferenceObject;
	}
	public void setDateDesignObject(InvoiceDesignObject dateDesignObject) {
		this.dateDesignObject = dateDesignObject;
	}
	public InvoiceDesignObject getDateDesignObject() {
		return dateDesignObject;
	}
	public void setCarriedForwardObject(InvoiceDesignObject carriedForwardObject) {
		this.carriedForwardObject = carriedForwardObject;
	}
	public InvoiceDesignObject getCarriedForwardObject() {
		return carriedForwardObject;
	}
	protected JLabel getLblInvoice() {
		return lblInvoice;
	}
	/**
	 * Read through isCreditNote by insert, reload, delete, print and email to choose the
	 * credit-note tables and files; clearCurrentInvoice sets it back to false.
	 */
	public static void setCreditNote(boolean creditNote1) {
		creditNote = creditNote1;
	}
	public boolean isCreditNote() {
		return creditNote;
	}
	public static void setCreditNoteNumberSet(boolean creditNoteNumberSet) {
		CreditNoteNumberSet = creditNoteNumberSet;
	}
	public static boolean isCreditNoteNumberSet() {
		return CreditNoteNumberSet;
	}
	/**
	 * Credit-note counterpart of setCurrentInvoiceOpen; the credit-note insert path sets it once
	 * the header exists.
	 */
	public static void setCurrentCreditNoteOpen(boolean currentCreditNoteOpen) {
		PyxisInvoicing.currentCreditNoteOpen = currentCreditNoteOpen;
	}
	public static boolean isCurrentCreditNoteOpen() {
		return currentCreditNoteOpen;
	}
	public static void setCurrentCreditNoteNumber(int currentCreditNoteNumber) {
		PyxisInvoicing.currentCreditNoteNumber = currentCreditNoteNumber;
	}
	public static int getCurrentCreditNoteNumber() {
		return currentCreditNoteNumber;
	}
	private void showProgressDialog() {
		
	}
	private void hideProgressDialog() {
	
	}
}
