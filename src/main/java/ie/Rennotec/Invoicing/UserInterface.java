package ie.Rennotec.Invoicing;

import com.toedter.calendar.JDateChooser;
import ie.Rennotec.Registration.InitialRegister;
import ie.Rennotec.Registration.RegistrationView;
import ie.Rennotec.Registration.User;
import java.awt.EventQueue;
import java.awt.image.BufferedImage;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimerTask;
import java.util.Vector;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.edit.PDPageContentStream;
import de.javasoft.plaf.synthetica.SyntheticaBlackStarLookAndFeel;
import ie.Rennotec.Registration.PyxisAppName;
import ie.Rennotec.Registration.PyxisConnection;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.plaf.ColorUIResource;
import net.miginfocom.swing.MigLayout;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.Iterator;
import java.util.Map;
import javax.swing.DefaultListSelectionModel;
import javax.swing.table.TableModel;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Properties;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import java.math.RoundingMode;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.util.Set;
import java.util.LinkedHashSet;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import java.util.Collections;
import java.awt.Graphics2D;
import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import ie.rennotec.emailer.Emailer;
import java.awt.FontMetrics;
import org.apache.pdfbox.exceptions.COSVisitorException;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import java.awt.geom.AffineTransform;
import java.util.StringTokenizer;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.xobject.PDXObjectForm;
import org.apache.pdfbox.util.LayerUtility;
import java.awt.Desktop;

/**
 * Main application window. It builds every panel, table and menu in buildUI() and routes user
 * actions to the invoicing, statement and payment operations.
 * <p>
 * Main invoicing window. Most of the document state below is static, so every instance and every
 * static caller shares one current invoice, credit note flag and line-item list.
 * <p>
 * Purpose: User interface for the main window
 * <p>
 * Pyxis Invoicing - Java Application
 * <p>
 * Invoicing user interface: PDF page creation, placing invoice data on
 * designed pages, font selection and text layout for invoice fields.
 * <p>
 * Handles invoice and credit note printing, emailing and display, together with the
 * building of customer lists and the generation of statements.
 * <p>
 * Holds the customer form controls and the current customer and contact. saveCustomer,
 * selectCustomerContactAndCustomer and addCustomerMainContactToGUI keep them in step with the
 * database.
 * <p>
 * Main customer-and-contact window. The current customer, contact, frame, customer table and
 * contacts combo are static, so the static loaders and remoteUpdateTable share one state across
 * the application.
 * <p>
 * Window logic for customer and contact upkeep, debtor reports and invoice printing. Several
 * widgets and flags are static, so every instance shares them.
 */
public class UserInterface implements PyxisInvoicingPaths, TableModelListener {

	// fields
	/**
	 * Passed unchanged to the emailer at the end of each statement.
	 */
	boolean bulkStatements = false;

	static boolean contactsComboDoNothing = false;

	RegistrationView rView;
	InitialRegister iReg;
	/**
	 * Static and set during startup from the trial and licence state. When true, full invoice
	 * creation and invoice entry only show an expiry message.
	 */
	static boolean stopTheTrial = false;
	static User pyxisAppUser;
	TimerTask task;

	Thread buttonThread;

	/**
	 * True until the first insertion warning dialog for a document has been shown.
	 */
	boolean newDocument = true;

	static ButtonGroup invoiceTypeBg;
	static ButtonGroup bg;

	VatRatesUI vatRateWindow;

	private static Customer theMainCustomer; // the main customer
	private static CustomerContact theContact;

	private JPanel contentPane;

	private int searchNumber = 0;

	/**
	 * Stays false while buildUI() creates components. Many listeners do nothing until it is true.
	 * <p>
	 * createDeliveryNote does nothing while this is false.
	 */
	boolean fullyLoaded = false;

	private CustomerContact selectedCustomer;

	private static boolean currentInvoiceOpen = false;
	private static boolean invoiceNumberSet = false;
	private static boolean currentCreditNoteOpen = false;
	private static boolean CreditNoteNumberSet = false;
	private static int currentInvoiceNumber;
	private static int currentCreditNoteNumber;

	ArrayList<String> itemCodesArray = new ArrayList<String>();
	/**
	 * These static collections are shared by every instance and back the line items table. The row
	 * and column vectors are cleared and refilled on each load.
	 * <p>
	 * These are static, so the line-item collections are shared by every UserInterface
	 * instance; enterInvoice clears all three.
	 * <p>
	 * Static, so the line items are shared by every UserInterface instance and drawn in list
	 * order.
	 */
	static ArrayList<LineItem> lineItemObjectsArray = new ArrayList<LineItem>();

	static ArrayList<Float> vatRatesArray = new ArrayList<Float>();

	/**
	 * Unique job quote numbers attached to the current document. They are cleared with it.
	 */
	static ArrayList<Integer> jobNumbers = new ArrayList<Integer>();

	/**
	 * Column names and row data are static, so every UserInterface instance builds its line item
	 * model from these same two vectors.
	 */
	static Vector<String> lineItemsColumnNames = new Vector<String>();
	static Vector<Vector<Object>> lineItemsRowData = new Vector<Vector<Object>>();
	DefaultTableModel lineItemsTableModel = new DefaultTableModel(lineItemsRowData, lineItemsColumnNames);

	ArrayList<CustomerContact> contactsArray = new ArrayList<CustomerContact>();

	static HashMap<String, String> CodeDescriptionMap = new HashMap<String, String>();

	/**
	 * Keys are compared by exact Double value. A rate reaches an existing entry only if it is
	 * computed to the same double each time, for example 13.5 both times.
	 * <p>
	 * Keyed by VAT rate as a Double, so rates must be boxed the same way on lookup.
	 */
	static HashMap<Double, BigDecimal> invoiceVatBreakdown = new HashMap<Double, BigDecimal>();
	/**
	 * Maps a VAT rate to the total amount excluding VAT charged at that rate. It is rebuilt from
	 * scratch by updateSubtotalExcludingVAT.
	 * <p>
	 * Keyed by VAT rate. The sub-total sums the values and the VAT breakdown draws one row per
	 * entry.
	 */
	static HashMap<Double, BigDecimal> invoiceAmountsPerVatRateHashMap = new HashMap<Double, BigDecimal>();
	static TableColumn tableColumn;

	/**
	 * One printed row per entry, in list order; the running balance follows this order.
	 */
	ArrayList<StatementObject> customerStatementLineItemsAL = new ArrayList<StatementObject>();

	Invoice invoice;
	ArrayList<InvoiceDesignObject> invoiceDesignObjects = new ArrayList<InvoiceDesignObject>();

	ArrayList<InvoiceDesignObject> fieldObjects = new ArrayList<InvoiceDesignObject>();

	private BufferedImage bufferedImageInTransformation;

	static ProductCodeUI productCode;

	static PyxisInvoiceSetup designDoc;

	static ShortJobObject jobObject;

	private InvoiceDesignObject currentDesignObject;
	private PDPageContentStream pdfStream;
	private InvoiceDesignObject carriedForwareObject;
	private InvoiceDesignObject nameAndAddressObject;
	private InvoiceDesignObject pagesObject;
	private InvoiceDesignObject invoiceNumberObject;
	private InvoiceDesignObject custOrderNumberObject;
	private InvoiceDesignObject ownReferenceObject;
	private InvoiceDesignObject dateDesignObject;
	private InvoiceDesignObject carriedForwardObject;
	private PDPage pdfPage;

	private static boolean creditNote = false;

	private static JButton btnDeleteSelected;
	JPopupMenu openDocPopup;

	JPopupMenu statementPopupMenu;

	Vector<String> jobsTableColumnNames = new Vector<String>();
	Vector<Vector<Object>> jobsTableRowData = new Vector<Vector<Object>>();
	DefaultTableModel jobsTableModel = new DefaultTableModel(jobsTableRowData, jobsTableColumnNames);

	static ArrayList<CustomerContact> custArrayList = new ArrayList<CustomerContact>();

	JPopupMenu jpu;
	JPopupMenu jpuCust;
	/**
	 * This field has the same name as its type. Where a simple name could mean either, Java
	 * picks the variable, so CustomerContact.member refers to this field and not to the class.
	 */
	static CustomerContact CustomerContact;

	/**
	 * Static like the line item vectors, so customer rows are shared by all instances.
	 */
	static Vector<String> customerTableColumnNames = new Vector<String>();
	static Vector<Vector<Object>> customerTableRowData = new Vector<Vector<Object>>();
	DefaultTableModel customerTableModel = new DefaultTableModel(customerTableRowData, customerTableColumnNames);

	Vector<String> stmtColumnNames = new Vector<String>();
	Vector<Vector<Object>> stmtRowData = new Vector<Vector<Object>>();
	DefaultTableModel stmtTableModel = new DefaultTableModel(stmtRowData, stmtColumnNames);

	Vector<String> debtorTableColumnNames = new Vector<String>();
	Vector<Vector<String>> debtorTableRowData = new Vector<Vector<String>>();
	DefaultTableModel productCodesTableModel = new DefaultTableModel(debtorTableRowData, debtorTableColumnNames);

	private JTabbedPane mainTabbedPane;
	PyxisInvoicing pyxisInvoicing;
	StatementUI statementView;
	PaymentEntryUI paymentView;
	PyxisInvoiceSetup staticDesignView;
	CustomerView cv;

	protected static JLabel versionLbl;

	protected static JFrame frmPyxisInvoicing;

	static PyxisBasicAccounting pbaConnection;

	static UserInterface controlView;

	Thread progressThread;
	Thread statementThread;

	/**
	 * "VIEW" is the default mode handed to createStatement by createStatementRunnable.
	 */
	private String statementType = "VIEW";

	static Thread loadCustomersThread;

	Thread insertItemThread;
	Thread deleteThread;
	Thread createBalanceThread;
	Thread lineItemThread;
	private int deleteDocId;

	Vector<String> paymentColumnNames = new Vector<String>();
	Vector<Vector<Object>> paymentRowData = new Vector<Vector<Object>>();
	DefaultTableModel pymtTableModel = new DefaultTableModel(paymentRowData, paymentColumnNames);

	static ProgressDialog pd;

	ArrayList<CustomerContact> customerAl = new ArrayList<CustomerContact>();
	/**
	 * Only entries of type "FIELD" are used when a statement is drawn.
	 */
	ArrayList<InvoiceDesignObject> statementDesignObjects = new ArrayList<InvoiceDesignObject>();

	String[] invoiceToArray = { "Individual", "Company/Organisation" };
	String[] defaultStatementArray = { "Statement.pyx", "Statement_Fields.pyx" };

	/**
	 * Read once when the class loads, which is enough because the operating system does not change
	 * while the program runs.
	 * <p>
	 * Read once at class load. Branches test startsWith "Windows" or "Mac", so every other system
	 * takes the non-Windows and non-Mac paths.
	 */
	static String osName = System.getProperty("os.name");

	/**
	 * Shared product list read by the product code combo listener. A null list makes that listener
	 * return early.
	 */
	static ArrayList<ProductCodeObject> productsAL = new ArrayList<ProductCodeObject>();

	/**
	 * Product codes are loaded before the VAT rate combo is filled. A SQLException there is only
	 * printed, and the directories and customer list are still set up afterwards.
	 */
	static Runnable loadCustRunnable = new Runnable() {
		// -- load product codes first
		public void run() {
			try {
				loadProductCodes();

				updateVatRateCombo();

			} catch (SQLException e) {
				e.printStackTrace();
			}

			// The working directories are created before the customers are loaded. Later file
			// output for invoices, credit notes, stationery and statements expects these
			// directories to exist.
			createDirectory();
			createInvoicesDirectory();
			createCreditNotesDirectory();
			createStationaryDirectory();
			createStatementsDirectory();

			// The customer list is filled first, and then the table is drawn from that same static
			// list.
			loadAllCustomersIntoArrayList();
			showAllFromCustomerArrayList(custArrayList);

		}
	};

	static HashMap<Integer, Integer> contactCustHM = new HashMap<Integer, Integer>();
	static ArrayList<Integer> mainContactIdsAL = new ArrayList<Integer>();
	static ArrayList<Integer> mainCustIdsAL = new ArrayList<Integer>();

	Runnable proRunnable = new Runnable() {
		@Override
		public void run() {

		}
	};

	private JTextField jobReferenceTxt;
	private JLabel docTypeNumberLbl;

	/**
	 * Static fields hold one component shared by every UserInterface instance. Each buildUI() call
	 * replaces them.
	 */
	private static JTextField subTotalTxt;
	private JTextField totalVatTxt;
	private static JTextField docTotalTxt;

	private static JTable invoiceTable;
	private static JSpinner qtySpin;
	private static JComboBox itemProductCodeCombo;

	private JTextArea itemDescriptionTxt;
	private JSpinner itemPriceSpin;
	private static JComboBox itemVatRateCombo;
	private JSpinner itemDiscountPercentSpin;

	private JDateChooser docDateChooser;
	/**
	 * Main table on the top of the gui
	 */
	private static JTable customersTable;

	/**
	 * Statement Table
	 */
	private JTable preparedStatementTable;
	/**
	 * Statement objects
	 */
	private JDateChooser dateStartDateChooser;
	private JCheckBox fromCheckBox;
	private JDateChooser dateEndDateChooser;

	/**
	 * Radio button preferences load on their own thread, started after the trial checks.
	 */
	Runnable loadPrefsRunnable = new Runnable() {

		@Override
		public void run() {
			loadRadioButtonPreferences();

		}
	};

	/**
	 * Reads deleteDocId when the runnable runs, not when it is created, so setDeleteDocId must
	 * happen before the thread starts. The finally block hides the progress dialog even if the
	 * delete fails.
	 */
	Runnable deleteInvoiceLineItemsRunnable = new Runnable() {
		public void run() {
			try {
				deleteInvoiceLineItems(getDeleteDocId());
			} catch (SQLException e) {

				e.printStackTrace();
			} finally {
				hideProgressDialog();
			}

		}
	};

	/**
	 * The statement mode comes from statementType, which starts as "VIEW", and is read at run
	 * time. Set it before starting the thread.
	 * <p>
	 * The statement type is read when the thread runs, so callers set it before starting the
	 * thread.
	 */
	Runnable createStatementRunnable = new Runnable() {

		public void run() {
			createStatement(getStatementType());
			hideProgressDialog();

		}
	};

	// ===================================================
	// PAYMENT ENTRY
	// ===================================================
	private JTextField paymentDescriptionTxt;
	private JTable paymentsTable;
	private JDateChooser paymentDateChooser;
	private JSpinner paymentAmountSpin;
	private JTextField invoiceDescriptionTxt;
	private JDateChooser invoiceDateChooser;
	private JSpinner invoiceAmountSpin;
	private JSpinner invoiceNumberSpin;
	private JDateChooser balanceDateChooser;
	private JSpinner balanceAmountSpin;
	private JPanel panel_9;
	private JTextField customerSearchTxt;
	private JTabbedPane tabbedPane_1;

	Runnable insertItemRunnable = new Runnable() {

		public void run() {
			insertInvoiceLineItem();

			hideProgressDialog();

		}
	};

	Runnable loadUnInvoicedJobsRunnable = new Runnable() {

		public void run() {
			loadCustomerUnInvoicedJobs();

			hideProgressDialog();

		}
	};
	private JSpinner invoiceSearchSpinner;
	private JCheckBox chckbxAddBalanceForward;
	/**
	 * searchNumber is read when the runnable runs, so it has to be set before the thread starts.
	 */
	Runnable searchInvoiceRunnable = new Runnable() {

		public void run() {
			displayInvoiceIfExists("INVOICE", getSearchNumber());
			hideProgressDialog();

		}
	};

	/**
	 * Used for the Range item, after bulkStatements has been set to true.
	 */
	Runnable statementsRunnable = new Runnable() {

		public void run() {
			createStatements();
			hideProgressDialog();

		}

	};

	/**
	 * Always passes "CREATE", whatever statementType currently holds.
	 * <p>
	 * The single-customer statement always uses the "CREATE" type, whatever the stored statement
	 * type is.
	 */
	Runnable createSingleStatementRunnable = new Runnable() {

		public void run() {

			createStatement("CREATE");

			hideProgressDialog();
		}
	};

	private JButton productCodesBtn;

	private JTextField customerAddressTxt;

	private JTextField customerNameTxt;

	private JTextField custOrderNumberTxt;

	private JTextField firstNameTxt;
	private JTextField lastNameTxt;
	private JTextField companyTxt;
	private JTextField emailTxt;
	private JTextField address1Txt;
	private JTextField townCityTxt;
	private JTextField postCodeTxt;
	private JTextField mobileTxt;
	private JTextField telephoneTxt;

	Runnable deleteRunnable = new Runnable() {

		public void run() {

			// Deleting runs in one pass: read the selected row, branch on its document type
			// prefix, ask for confirmation, delete, then refresh the overall balance.
			progressThread = new Thread(proRunnable);

			String[] detailArray = deleteSelectedRow(); // row table detail

			// A null result means no row was taken, so nothing is deleted and the balance is not
			// refreshed.
			if (detailArray == null) {

				return;
			}
			// Upper-casing first lets the prefix tests below match however the type is written in
			// the table.
			String docType = detailArray[0].toUpperCase();

			UserInterface.p("DOC TYPE " + docType);
			// Credit note rows keep their document number in the fourth cell and all other rows in
			// the third. The cell must hold a plain integer, or Integer.valueOf throws
			// NumberFormatException, which nothing here catches.
			int docNumber = (docType.startsWith("CREDIT")) ? Integer.valueOf(detailArray[3]) : Integer.valueOf(detailArray[2]);

			boolean doubleCheck;
			if (docType.startsWith("INVOICE") || docType.startsWith("Invoice")) {

				docNumber = Integer.valueOf(detailArray[2]);

				try {

					CustomerContact cust = selectSingleCustomer(getSelectedCustomer().getCustomerId());

					Invoice inv = selectInvoice(docNumber);

					String invoiceType = "standard invoice";

					// Only the wording of the prompt changes for a balance-only invoice. The same
					// deleteInvoice call is used for both kinds.
					if (inv.isBalanceOnly()) {
						invoiceType = "balance-only invoice";
					}

					// Nothing is deleted unless the user confirms. Declining still falls through
					// to the balance refresh below.
					doubleCheck = areYouSure("Are you sure you want to delete this " + invoiceType + ", No " + docNumber + NEWLINE + "from " + cust.getFirstName() + " " + cust.getLastName() + "'s account?", "Delete This Invoice?");
					if (doubleCheck) {
						deleteInvoice(docNumber, inv);
					}

				} catch (SQLException e) {
					showErrorMessage("Error selecting Invoice " + NEWLINE + e.getMessage(), "Error selecting Invoice");
					e.printStackTrace();
				} finally {
					hideProgressDialog();
				}

			} else if (docType.startsWith("CREDIT")) {
				int creditDocNumber = Integer.valueOf(detailArray[3]);

				try {

					CustomerContact cust = selectSingleCustomer(getSelectedCustomer().getCustomerId());

					Invoice inv = selectInvoice(creditDocNumber);

					doubleCheck = areYouSure("Are you sure you want to delete Credit Note No " + creditDocNumber + NEWLINE + "from " + cust.getFirstName() + " " + cust.getLastName() + "'s account?", "Delete This Credit Note?");
					if (doubleCheck) {
						deleteCreditNote(creditDocNumber);
					}

				} catch (SQLException e) {
					showErrorMessage("Error selecting Invoice " + NEWLINE + e.getMessage(), "Error selecting Invoice");
					e.printStackTrace();
				} finally {
					hideProgressDialog();
				}

			} else if (docType.startsWith("PAYMENT")) {
				docNumber = Integer.valueOf(detailArray[2]);
				CustomerContact cust = selectSingleCustomer(getSelectedCustomer().getCustomerId());
				try {
					Invoice inv = selectInvoice(docNumber);

					doubleCheck = areYouSure("Are you sure you want to delete Payment No " + docNumber + NEWLINE + "from " + cust.getFirstName() + " " + cust.getLastName() + "'s account?", "Delete This Invoice?");
					if (doubleCheck) {
						deletePayment(docNumber);
					}

				} catch (SQLException e) {

					e.printStackTrace();
				} finally {
					hideProgressDialog();
				}
			} else if (docType.startsWith("BALANCE")) {
				docNumber = Integer.valueOf(detailArray[2]);
				CustomerContact cust = selectSingleCustomer(getSelectedCustomer().getCustomerId());

				try {
					doubleCheck = areYouSure("Are you sure you want to delete Balance Forward reference " + docNumber + NEWLINE + "from " + cust.getFirstName() + " " + cust.getLastName() + "'s account?", "Delete Balance Forward?");
					if (doubleCheck) {
						deleteBalanceForward(docNumber);
					}

				} catch (SQLException e) {

					e.printStackTrace();
				} finally {
					hideProgressDialog();
				}
			}

			// This also hides the progress dialog for a row whose type matches none of the
			// prefixes above, since those rows go through no finally block.
			hideProgressDialog();

			// Runs after every branch, including a declined or failed delete, so the shown balance
			// is always reloaded.
			updateOverallBalance();

		}
	};

	private JCheckBox chckbxReceiveNewsletter;

	private static JComboBox contactsCombo;

	private JComboBox invoiceToCombo;

	private JSpinner custTypeSpin;

	private JComboBox countyCombo;

	private JSpinner creditLimitSpin;

	private JCheckBox chckbxSaveAsNew;

	private JLabel custMainIdLbl;

	private JButton btnSaveCustomer;
	private JButton btnAddNewContact;
	private JLabel paymentCustomerLbl;

	private JRadioButton rdoCompleteStatement;
	private JRadioButton rdoStatementFields;

	private JLabel balanceLbl;

	// set up the thread to calculate account balances here
	Runnable createOverallBalanceRunnable = new Runnable() {

		public void run() {

			getTotalBalance();
		}
	};
	private JTable debtorTable;
	private JLabel trialLbl;
	private JButton insertLineItemBtn;
	private JRadioButton rdBtnItem;
	private JRadioButton rdBtnService;
	private JCheckBox chckWarn;
	/**
	 * Static, so the last loaded entry is shared by every UserInterface instance.
	 */
	static String comboText = "";
	private JButton btnPrintDeliveryNote;
	private JComboBox customerCountryCombo;
	private JLabel lblCounty;

	/**
	 * The instance is created and its UI built on the Swing event dispatch thread. Any exception
	 * thrown while building is only printed, so startup failures appear on the console alone.
	 */
	public static void main(String[] args) {

		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					UserInterface me = new UserInterface();
					me.buildUI();

				} catch (Exception e) {
					e.printStackTrace();

				}
			}
		});
	}

    /**
     * Builds and shows the main application window.
     */
    public void buildUI() {
        // operating system
        if (osName.startsWith("Windows")) {
            // The license entries go into UIManager before setLookAndFeel. Any failure keeps
            // whatever look and feel is already installed.
            try {
                String[] li = {"Licensee=Example Licensee",
                        "LicenseRegistrationNumber=YOUR_LICENSE_REGISTRATION_NUMBER",
                        "Product=Synthetica",
                        "LicenseType=Small Business License",
                        "ExpireDate=--.--.----",
                        "MaxVersion=2.999.999"};
                UIManager.put("Synthetica.license.info", li);
                UIManager.put("Synthetica.license.key", "YOUR_SYNTHETICA_LICENSE_KEY");
                UIManager.setLookAndFeel(new SyntheticaBlackStarLookAndFeel());
            } catch (Exception e1) {
                // keep the default look and feel
            }
        } else {
            try {
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            } catch (Exception e1) {
                // keep the default look and feel
            }
        }

        UIManager.put("ToolTip.background", new ColorUIResource(255, 255, 250));
        // 12000 ms keeps the long HTML tooltips below open for 12 seconds.
        ToolTipManager.sharedInstance().setDismissDelay(12000);

        frmPyxisInvoicing = new JFrame();
        frmPyxisInvoicing.setMinimumSize(new Dimension(1024, 768));
        frmPyxisInvoicing.setTitle("Pyxis Invoicing");

        frmPyxisInvoicing.setIconImage(Toolkit.getDefaultToolkit().getImage(UserInterface.class.getResource("/ie/Rennotec/Invoicing/images/PyxisInvoicingRound85.png")));
        if (osName.startsWith("Windows")) {
            frmPyxisInvoicing.setPreferredSize(new Dimension(1024, 768));
        } else {
            frmPyxisInvoicing.setPreferredSize(new Dimension(1125, 820));
        }
        frmPyxisInvoicing.setBackground(UIManager.getColor("InternalFrame.background"));
        frmPyxisInvoicing.setBounds(new Rectangle(10, 10, 1024, 768));

        // Window locations are saved before the frame exits. JFrame runs window listeners before
        // its EXIT_ON_CLOSE action. Any failure is printed, so closing still proceeds.
        frmPyxisInvoicing.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent event) {
                try {
                    storeWindowLocations(frmPyxisInvoicing);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        pd = new ProgressDialog(frmPyxisInvoicing);

        jpuCust = new JPopupMenu();
        JMenuItem pmiSelectCustomer = new JMenuItem("SELECT CUSTOMER");
        JMenuItem pmiCreateInvoice = new JMenuItem("CREATE INVOICE");
        JMenuItem pmiCreatePayment = new JMenuItem("ENTER PAYMENT");
        JMenuItem pmiCreditNote = new JMenuItem("CREATE CREDIT NOTE");
        JMenuItem pmiEnterTransaction = new JMenuItem("ENTER TRANSACTION");
        JMenuItem viewCustTransactionsPPMI = new JMenuItem("View CustomerTransaction List");
        JMenuItem createCustStatementPPMI = new JMenuItem("Create Single Customer Statement");
        JMenuItem enterTransactionPPMI = new JMenuItem("Create PDF Statement Range");
        JMenuItem createDebtorReportPPMI = new JMenuItem("Create Selected Debtor Report");
        JMenuItem createDebtorReportFullPPMI = new JMenuItem("Create Full Debtor Report");
        JMenuItem pmiDeleteCustomer = new JMenuItem("Delete CUSTOMER");

        statementPopupMenu = new JPopupMenu();
        jpu = new JPopupMenu();
        JMenuItem jmiSelectJobAndUser = new JMenuItem("Select Job and User");
        JMenuItem jmiSelectJob = new JMenuItem("Select Job");
        jpu.add(jmiSelectJobAndUser);
        jpu.add(jmiSelectJob);

        openDocPopup = new JPopupMenu();
        JMenuItem openDoc = new JMenuItem("Open");
        JMenuItem deleteDoc = new JMenuItem("Delete");
        openDocPopup.add(openDoc);
        openDocPopup.add(deleteDoc);

        // Dispatches on exact equality with the menu item texts "Open" and "Delete". Opening runs
        // on the event thread, deleting on its own thread.
        ActionListener docTableActionListener = new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                if (event.getActionCommand().equals("Open")) {

                    parseSelectedRow();

                } else if (event.getActionCommand().equals("Delete")) {
                    deleteThread = new Thread(deleteRunnable);
                    deleteThread.start();
                }
            }
        };

        openDoc.addActionListener(docTableActionListener);
        deleteDoc.addActionListener(docTableActionListener);

        frmPyxisInvoicing.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        contentPane = new JPanel();
        contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
        frmPyxisInvoicing.setContentPane(contentPane);
        // Six columns and twelve rows. Every "cell x y w h" string below indexes this grid, for
        // example "cell 0 2 1 2" spans rows 2 and 3 of column 0. Adding a row or column shifts
        // those references.
        contentPane.setLayout(new MigLayout("",
                "[400px:600px,grow][20px:n][150px:300px,grow][][][::90px]",
                "[][26][][420px,grow][18px][][25px][18px][][5px:n,grow][210px,grow][]"));

        final Calendar cal = Calendar.getInstance();

        JButton btnDesignView = new JButton("Design");
        btnDesignView.setToolTipText("Enter or Edit Invoice, Statement and Credit Note Designs.");
        btnDesignView.setMaximumSize(new Dimension(110, 25));
        btnDesignView.setMargin(new Insets(0, 0, 0, 0));
        btnDesignView.setPreferredSize(new Dimension(80, 25));
        btnDesignView.setFont(new Font("Lucida Grande", Font.PLAIN, 10));
        btnDesignView.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // getInstance returns the single setup window. setState(NORMAL) restores it if it
                // was minimised before it is raised.
                staticDesignView = PyxisInvoiceSetup.getInstance(frmPyxisInvoicing);
                PyxisInvoiceSetup.frmPyxisInvoicingSetup.setState(Frame.NORMAL);
                PyxisInvoiceSetup.frmPyxisInvoicingSetup.toFront();
            }
        });

        JButton vatRatesBtn = new JButton("VAT");
        vatRatesBtn.setToolTipText("Enter or Edit VAT Rates.");
        vatRatesBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // Same single-instance pattern as the Design button, and the frame is also made
                // visible.
                vatRateWindow = VatRatesUI.getInstance(frmPyxisInvoicing);
                VatRatesUI.frame.setState(Frame.NORMAL);
                VatRatesUI.frame.setVisible(true);
                VatRatesUI.frame.toFront();
            }
        });

        vatRatesBtn.setPreferredSize(new Dimension(80, 25));
        vatRatesBtn.setMaximumSize(new Dimension(110, 25));
        vatRatesBtn.setMargin(new Insets(0, 0, 0, 0));
        vatRatesBtn.setFont(new Font("Lucida Grande", Font.PLAIN, 10));
        contentPane.add(vatRatesBtn, "cell 3 1,alignx right,aligny center");
        contentPane.add(btnDesignView, "flowy,cell 4 1,alignx right,aligny center");

        JScrollPane scrollPane = new JScrollPane();
        contentPane.add(scrollPane, "cell 0 2 1 2,grow");

        mainTabbedPane = new JTabbedPane(JTabbedPane.TOP);
        mainTabbedPane.setPreferredSize(new Dimension(21, 250));

        scrollPane.setViewportView(mainTabbedPane);


        JPanel panel_1 = new JPanel();
        mainTabbedPane.addTab("Customers", null, panel_1, null);
        panel_1.setLayout(new MigLayout("", "[grow]", "[250px,grow]"));

        JScrollPane scrollPane_7 = new JScrollPane();
        panel_1.add(scrollPane_7, "cell 0 0,grow");

        // Only the column whose header is "Print" can be edited, found by header text through
        // getColNames. Renaming that header makes every cell read-only.
        customersTable = new JTable() {
            private static final long serialVersionUID = 1L;

            public boolean isCellEditable(int rowIndex, int colIndex) {
                int columnIndex = UserInterface.getColNames(customersTable, "Print");
                if (colIndex == columnIndex) {
                    return true;
                }
                return false;
            }
        };
        customersTable.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent event) {
                selectCustomerAfterDoubleClick(event);
            }
        });
        customersTable.setPreferredScrollableViewportSize(new Dimension(200, 100));

        // Custom selection colours for the customer table are applied on Windows only.
        if (osName.startsWith("Windows")) {
            Color purple2 = new Color(100, 40, 100);
            Color selectedRowColour2 = new Color(224, 224, 224);
            customersTable.setSelectionBackground(selectedRowColour2);
            customersTable.setSelectionForeground(purple2);
        }
        scrollPane_7.setViewportView(customersTable);

        JPanel panel_2 = new JPanel();
        mainTabbedPane.addTab("Add Customer", null, panel_2, null);
        panel_2.setLayout(new MigLayout("", "[grow]", "[grow]"));

        JScrollPane scrollPane_10 = new JScrollPane();
        panel_2.add(scrollPane_10, "cell 0 0,grow");

        JPanel panel_14 = new JPanel();
        scrollPane_10.setViewportView(panel_14);
        panel_14.setLayout(new MigLayout("", "[][120px,grow][60px:n][120px,grow]", "[][][][][][][][][][][5px:n]"));

        custMainIdLbl = new JLabel("00");
        custMainIdLbl.setFont(new Font("Lucida Sans Typewriter", Font.PLAIN, 14));
        custMainIdLbl.setHorizontalAlignment(SwingConstants.CENTER);
        panel_14.add(custMainIdLbl, "cell 0 0,alignx center,aligny center");

        JButton btnNew = new JButton("Add Customer");
        btnNew.setToolTipText("Click to clear current field data, in preparation for adding a new customer.");
        btnNew.setMaximumSize(new Dimension(120, 33));
        btnNew.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                addNewCustomer();
            }
        });
        btnNew.setFont(new Font("Lucida Grande", Font.PLAIN, 12));
        if (osName.startsWith("Windows")) {
            btnNew.setForeground(new Color(178, 34, 34));
        }
        panel_14.add(btnNew, "cell 1 0 2 1");

        btnAddNewContact = new JButton("+ New Contact");
        btnAddNewContact.setToolTipText("Click to add additional contacts for this customer.");
        btnAddNewContact.setEnabled(false);
        btnAddNewContact.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                message.print("Main Cust is " + getTheMainCustomer().getCustomerId());
                message.print("Contact first name is " + getTheContact().getFirstName());
                AddContactGUI.getInstance(frmPyxisInvoicing,
                        getTheMainCustomer(),
                        getTheContact());
                AddContactGUI.frame.setState(Frame.NORMAL);
                AddContactGUI.frame.toFront();

            }
        });
        if (osName.startsWith("Windows")) {
            btnAddNewContact.setForeground(new Color(178, 34, 34));
        }
        btnAddNewContact.setFont(new Font("Lucida Grande", Font.PLAIN, 10));
        panel_14.add(btnAddNewContact, "cell 3 0,alignx right");

        JLabel lblFristName = new JLabel("Frist Name");
        lblFristName.setFont(new Font("Lucida Grande", Font.PLAIN, 11));
        panel_14.add(lblFristName, "cell 0 1,alignx trailing");

        firstNameTxt = new JTextField();
        firstNameTxt.setMinimumSize(new Dimension(80, 24));
        firstNameTxt.setFont(new Font("Lucida Grande", Font.PLAIN, 11));
        firstNameTxt.setMaximumSize(new Dimension(220, 26));
        firstNameTxt.setPreferredSize(new Dimension(120, 25));
        panel_14.add(firstNameTxt, "cell 1 1,growx");
        firstNameTxt.setColumns(10);

        JLabel lblLastName = new JLabel("Last Name");
        lblLastName.setFont(new Font("Lucida Grande", Font.PLAIN, 11));
        panel_14.add(lblLastName, "cell 2 1,alignx trailing");

        lastNameTxt = new JTextField();
        lastNameTxt.setMinimumSize(new Dimension(80, 24));
        lastNameTxt.setFont(new Font("Lucida Grande", Font.PLAIN, 11));
        lastNameTxt.setPreferredSize(new Dimension(120, 25));
        lastNameTxt.setMaximumSize(new Dimension(220, 26));
        lastNameTxt.setColumns(10);
        panel_14.add(lastNameTxt, "cell 3 1,growx");

        JLabel lblCompanyorg = new JLabel("Company/Org.");
        lblCompanyorg.setFont(new Font("Lucida Grande", Font.PLAIN, 11));
        panel_14.add(lblCompanyorg, "cell 0 2,alignx trailing");

        companyTxt = new JTextField();
        companyTxt.setMinimumSize(new Dimension(80, 24));
        companyTxt.setFont(new Font("Lucida Grande", Font.PLAIN, 11));
        companyTxt.setPreferredSize(new Dimension(120, 25));
        companyTxt.setMaximumSize(new Dimension(220, 26));
        companyTxt.setColumns(10);
        panel_14.add(companyTxt, "cell 1 2,growx");

        JLabel lblContacts = new JLabel("Contacts");
        lblContacts.setForeground(Color.GRAY);
        lblContacts.setFont(new Font("Lucida Grande", Font.PLAIN, 11));
        panel_14.add(lblContacts, "cell 2 2,alignx trailing");

        contactsCombo = new JComboBox<String>();
        contactsCombo.setEnabled(false);
        contactsCombo.setFocusable(false);
        contactsCombo.setMinimumSize(new Dimension(80, 24));
        contactsCombo.setPreferredSize(new Dimension(120, 25));
        contactsCombo.setToolTipText("<html>\n" +
                "This list shows the original contact and any others<br>\n" +
                "that have been added to this customer's account.\n" +
                "</html>");
        contactsCombo.setMaximumSize(new Dimension(150, 33));
        contactsCombo.setFont(new Font("Lucida Grande", Font.PLAIN, 11));
        // getSelectedIndex() is -1 when the combo has no selection. That value is passed on as is.
        contactsCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                int comboIndex = contactsCombo.getSelectedIndex();
                doContactComboWork(comboIndex, event);
            }
        });
        panel_14.add(contactsCombo, "cell 3 2,growx");

        JLabel lblCountry = new JLabel("COUNTRY");
        lblCountry.setFont(new Font("Lucida Grande", Font.PLAIN, 11));
        panel_14.add(lblCountry, "cell 0 3,alignx trailing");

        // Index 0 of the country list is overwritten with the prompt text, so index 0 never names
        // a country.
        CountriesObject countries = new CountriesObject();
        String[] allCountries = countries.getAllCountries();
        allCountries[0] = "Choose Country";
        customerCountryCombo = new JComboBox<String>(allCountries);
        customerCountryCombo.setFont(new Font("Lucida Grande", Font.PLAIN, 11));
        customerCountryCombo.setSize(new Dimension(160, 27));
        customerCountryCombo.setPreferredSize(new Dimension(160, 27));
        customerCountryCombo.setMaximumSize(new Dimension(160, Short.MAX_VALUE));

        customerCountryCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {

                switchCountries();

            }
        });

        panel_14.add(customerCountryCombo, "cell 1 3,growx");

        JLabel lblEmail = new JLabel("Email");
        lblEmail.setFont(new Font("Lucida Grande", Font.PLAIN, 11));
        panel_14.add(lblEmail, "cell 2 3,alignx trailing");

        emailTxt = new JTextField();
        emailTxt.setMinimumSize(new Dimension(80, 24));
        emailTxt.setFont(new Font("Lucida Grande", Font.PLAIN, 11));
        emailTxt.setPreferredSize(new Dimension(120, 25));
        emailTxt.setMaximumSize(new Dimension(220, 26));
        emailTxt.setColumns(10);
        panel_14.add(emailTxt, "cell 3 3,growx");

        JLabel lblAddress = new JLabel("Address 1");
        lblAddress.setFont(new Font("Lucida Grande", Font.PLAIN, 11));
        panel_14.add(lblAddress, "cell 0 4,alignx trailing");

        address1Txt = new JTextField();
        address1Txt.setMinimumSize(new Dimension(80, 24));
        address1Txt.setFont(new Font("Lucida Grande", Font.PLAIN, 11));
        address1Txt.setPreferredSize(new Dimension(120, 25));
        address1Txt.setMaximumSize(new Dimension(220, 26));
        address1Txt.setColumns(10);
        panel_14.add(address1Txt, "flowx,cell 1 4,growx");

        JLabel lblTowncity = new JLabel("Town/City");
        lblTowncity.setFont(new Font("Lucida Grande", Font.PLAIN, 11));
        panel_14.add(lblTowncity, "cell 2 4,alignx trailing");

        townCityTxt = new JTextField();
        townCityTxt.setMinimumSize(new Dimension(80, 24));
        townCityTxt.setFont(new Font("Lucida Grande", Font.PLAIN, 11));
        townCityTxt.setPreferredSize(new Dimension(120, 25));
        townCityTxt.setMaximumSize(new Dimension(220, 26));
        townCityTxt.setColumns(10);
        panel_14.add(townCityTxt, "cell 3 4,growx");

        lblCounty = new JLabel("County");
        lblCounty.setFont(new Font("Lucida Grande", Font.PLAIN, 11));
        panel_14.add(lblCounty, "cell 0 5,alignx trailing");

        countyCombo = new JComboBox<String>(COUNTIES_IN_IRELAND);
        countyCombo.setPreferredSize(new Dimension(70, 0));
        countyCombo.setFont(new Font("Lucida Grande", Font.PLAIN, 11));
        countyCombo.setMaximumSize(new Dimension(120, 33));
        panel_14.add(countyCombo, "flowx,cell 1 5,growx");

        JLabel lblPostcode = new JLabel("Postcode");
        lblPostcode.setFont(new Font("Lucida Grande", Font.PLAIN, 11));
        panel_14.add(lblPostcode, "cell 2 5,alignx trailing");

        postCodeTxt = new JTextField();
        postCodeTxt.setMinimumSize(new Dimension(80, 24));
        postCodeTxt.setFont(new Font("Lucida Grande", Font.PLAIN, 11));
        postCodeTxt.setPreferredSize(new Dimension(120, 25));
        postCodeTxt.setMaximumSize(new Dimension(220, 26));
        postCodeTxt.setColumns(10);
        panel_14.add(postCodeTxt, "cell 3 5,growx");

        JLabel lblMobile = new JLabel("Mobile");
        lblMobile.setFont(new Font("Lucida Grande", Font.PLAIN, 11));
        panel_14.add(lblMobile, "cell 0 6,alignx trailing");

        mobileTxt = new JTextField();
        mobileTxt.setMinimumSize(new Dimension(80, 24));
        mobileTxt.setFont(new Font("Lucida Grande", Font.PLAIN, 11));
        mobileTxt.setPreferredSize(new Dimension(120, 25));
        mobileTxt.setMaximumSize(new Dimension(220, 26));
        mobileTxt.setColumns(10);
        panel_14.add(mobileTxt, "cell 1 6,growx");

        JLabel lblTelephone = new JLabel("Telephone");
        lblTelephone.setFont(new Font("Lucida Grande", Font.PLAIN, 11));
        panel_14.add(lblTelephone, "cell 2 6,alignx trailing");

        telephoneTxt = new JTextField();
        telephoneTxt.setMinimumSize(new Dimension(80, 24));
        telephoneTxt.setFont(new Font("Lucida Grande", Font.PLAIN, 11));
        telephoneTxt.setPreferredSize(new Dimension(120, 25));
        telephoneTxt.setMaximumSize(new Dimension(220, 26));
        telephoneTxt.setColumns(10);
        panel_14.add(telephoneTxt, "flowx,cell 3 6,growx");

        chckbxReceiveNewsletter = new JCheckBox("Receive Newsletter");
        chckbxReceiveNewsletter.setToolTipText("<html>\n" +
                "To use the application with the Pyxis Newsletter plug-in, <br>\n" +
                "select the customers who you would like to target with <br>\n" +
                "your e-newsletters here, by ticking this check-box.\n" +
                "</html>");
        chckbxReceiveNewsletter.setMaximumSize(new Dimension(120, 33));
        chckbxReceiveNewsletter.setFont(new Font("Lucida Grande", Font.PLAIN, 9));
        chckbxReceiveNewsletter.setSelected(true);
        panel_14.add(chckbxReceiveNewsletter, "cell 1 7");

        JLabel lblType = new JLabel("Category");
        lblType.setFont(new Font("Lucida Grande", Font.PLAIN, 11));
        panel_14.add(lblType, "cell 2 7,alignx right");

        custTypeSpin = new JSpinner();
        custTypeSpin.setMaximumSize(new Dimension(150, 33));
        custTypeSpin.setToolTipText("<html>For future use, this field can be used to <br>\n" +
                "categorise customers for a newsletter plug-in.<br>\n" +
                "For example, you may wish to categorise customers<br>\n" +
                "by product, or by number of employees.<br>\n" +
                "With the newsletter plug-in, you will then be able <br>\n" +
                "to target these customers for a specific product<br>\n" +
                "or service.\n" +
                "</html>");
        custTypeSpin.setModel(new SpinnerNumberModel(0, 0, 10000, 1));
        panel_14.add(custTypeSpin, "cell 3 7");

        JLabel lblInvoiceTo = new JLabel("Invoice To:");
        lblInvoiceTo.setFont(new Font("Lucida Grande", Font.PLAIN, 11));
        panel_14.add(lblInvoiceTo, "cell 0 8,alignx trailing");

        invoiceToCombo = new JComboBox<String>(invoiceToArray);
        invoiceToCombo.setToolTipText("<html>\n" +
                "Choose <b> Individual</b> if you wish the customer's name <br>\n" +
                "to be used on Invoices, Credit Notes and Statements.\n" +
                "</html>");
        invoiceToCombo.setMinimumSize(new Dimension(80, 26));
        invoiceToCombo.setFont(new Font("Lucida Grande", Font.PLAIN, 11));
        invoiceToCombo.setMaximumSize(new Dimension(200, 28));
        invoiceToCombo.setPreferredSize(new Dimension(120, 27));
        panel_14.add(invoiceToCombo, "cell 1 8 2 1,growx");

        btnSaveCustomer = new JButton("SAVE");
        btnSaveCustomer.setPreferredSize(new Dimension(100, 33));
        btnSaveCustomer.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {
                saveCustomer();
            }
        });

        chckbxSaveAsNew = new JCheckBox("Save as New");
        chckbxSaveAsNew.setVisible(false);
        chckbxSaveAsNew.setToolTipText("<html>\n" +
                "The same person may represent one or more customers.<br>\n" +
                "Tick this check-box to save the same person to another<br>\n" +
                "account.\n" +
                "</html>");
        chckbxSaveAsNew.setIconTextGap(2);
        chckbxSaveAsNew.setFont(new Font("Lucida Grande", Font.PLAIN, 9));
        panel_14.add(chckbxSaveAsNew, "cell 3 8,alignx center,aligny bottom");

        JLabel lblCreditLimit = new JLabel("Credit Limit");
        lblCreditLimit.setFont(new Font("Lucida Grande", Font.PLAIN, 11));
        panel_14.add(lblCreditLimit, "cell 0 9,alignx trailing");

        creditLimitSpin = new JSpinner();
        creditLimitSpin.setToolTipText("<html>\n" +
                "Credit limits should be entered per customer, but are not<br>\n" +
                "yet enforced by the system. This feature will be enabled<br>\n" +
                "in a future version.\n" +
                "</html>");
        creditLimitSpin.setMaximumSize(new Dimension(150, 33));
        creditLimitSpin.setFont(new Font("Lucida Grande", Font.PLAIN, 11));
        creditLimitSpin.setModel(new SpinnerNumberModel(0, 0, 10000000, 1));
        panel_14.add(creditLimitSpin, "cell 1 9");
        panel_14.add(btnSaveCustomer, "cell 3 9,alignx center");

        JPanel panel = new JPanel();
        mainTabbedPane.addTab("Search", null, panel, null);
        panel.setLayout(new MigLayout("", "[][][grow][][]", "[][][][30px:n][][][30px:n][][]"));

        JLabel lblCustomerSearch = new JLabel("Customer Search");
        lblCustomerSearch.setFont(new Font("Lucida Grande", Font.PLAIN, 16));
        lblCustomerSearch.setForeground(new Color(178, 34, 34));
        panel.add(lblCustomerSearch, "cell 2 1");

        customerSearchTxt = new JTextField();
        customerSearchTxt.setToolTipText("<html>\n" +
                "This is a  broad search. All matches for each word, <br>\n" +
                "even when multiple words are typed will be found <br>\n" +
                "and displayed. Type less to narrow your search!<br>\n" +
                "</html>");
        panel.add(customerSearchTxt, "cell 2 2,growx");
        customerSearchTxt.setColumns(10);

        JButton btnNewButton_6 = new JButton("Search");
        btnNewButton_6.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // The upper-cased text is passed on untrimmed. Only the blank check uses trim().
                String searchWord = customerSearchTxt.getText().toUpperCase();
                if (searchWord.trim().length() != 0) {
                    searchCustomersArrayList(searchWord);
                } else {
                    customerSearchTxt.requestFocus();
                    showWarningMessage("Please enter search text first . . .", "No Search Text");
                }
                // Index 0 is the Customers tab. It is selected even after the empty-search
                // warning.
                mainTabbedPane.setSelectedIndex(0);
            }
        });
        panel.add(btnNewButton_6, "cell 3 2");

        JLabel lblInvoiceSearch = new JLabel("Invoice Search");
        lblInvoiceSearch.setForeground(new Color(178, 34, 34));
        lblInvoiceSearch.setFont(new Font("Lucida Grande", Font.PLAIN, 16));
        panel.add(lblInvoiceSearch, "cell 2 7");

        invoiceSearchSpinner = new JSpinner();
        invoiceSearchSpinner.setToolTipText("Search by invoice number.");
        invoiceSearchSpinner.setModel(new SpinnerNumberModel(0, 0, 1000000000, 1));
        panel.add(invoiceSearchSpinner, "cell 2 8,growx");

        JButton btnSearch_1 = new JButton("Search");
        btnSearch_1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                if (fullyLoaded) {
                    progressThread = new Thread(proRunnable);

                    // The search number is stored before the thread starts, because
                    // searchInvoiceRunnable reads it back via getSearchNumber(). The cast holds
                    // because the spinner model is integer-typed.
                    int invNumber = (Integer) invoiceSearchSpinner.getValue();
                    setSearchNumber(invNumber);

                    statementThread = new Thread(searchInvoiceRunnable);
                    statementThread.start();
                }
            }
        });
        panel.add(btnSearch_1, "cell 3 8");

        JPanel panel_12 = new JPanel();
        mainTabbedPane.addTab("Statement", null, panel_12, null);
        panel_12.setLayout(new MigLayout("", "[grow]", "[grow]"));

        JPanel panel_13 = new JPanel();
        panel_12.add(panel_13, "cell 0 0,grow");
        panel_13.setLayout(new MigLayout("", "[grow][][grow]", "[][][20px][][]"));

        JPanel panel_11 = new JPanel();
        panel_13.add(panel_11, "cell 1 1");
        panel_11.setBorder(new TitledBorder(null, "Date Range Options", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        panel_11.setLayout(new MigLayout("", "[][10px][][100px][][]", "[][][]"));
        fromCheckBox = new JCheckBox("From");
        fromCheckBox.setToolTipText("<html>\n" +
                "Only choose a from date if you do not </br>\n" +
                "wish to use the Balance Forward figure.\n" +
                "</html>");


        panel_11.add(fromCheckBox, "flowx,cell 0 0,alignx right");

        // The start date can only be chosen while From is ticked. The chooser starts disabled to
        // match the unticked box.
        fromCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                if (fromCheckBox.isSelected()) {
                    dateStartDateChooser.setEnabled(true);
                } else {
                    dateStartDateChooser.setEnabled(false);
                }
            }
        });

        dateStartDateChooser = new JDateChooser();
        dateStartDateChooser.setPreferredSize(new Dimension(140, 33));
        panel_11.add(dateStartDateChooser, "cell 2 0,alignx left");
        dateStartDateChooser.setEnabled(false);
        dateStartDateChooser.setDateFormatString("d MMM, yyyy");
        dateStartDateChooser.setMaximumSize(new Dimension(Integer.MAX_VALUE, 40));

        dateEndDateChooser = new JDateChooser();
        dateEndDateChooser.setToolTipText("<br>\n" +
                "The printed statement will contain all transactions<br>\n" +
                "up to, but not including the date chosen here.<br>\n" +
                "<hr>\n" +
                "<b>VERY IMPORTANT</b><br>\n" +
                "If you enter transactions into any customer's account<br>\n" +
                "dated to a time earlier than a statement was issued, <br>\n" +
                "with the Add Month End Balance ticked, these transactions<br>\n" +
                "will not appear in the customers statement unless:<br>\n" +
                "<b>1. You manually enter a From date or <br>\n" +
                "2. You delete the Month End Balance from the <br>\n" +
                "customer's Trnasactions view.\n" +
                "</html>");
        dateEndDateChooser.setPreferredSize(new Dimension(140, 33));
        panel_11.add(dateEndDateChooser, "cell 2 1,alignx left");
        dateEndDateChooser.setDateFormatString("d MMM, yyyy");
        dateEndDateChooser.setMaximumSize(new Dimension(150, 40));
        // The end date defaults to the current time, taken from the Calendar created when the
        // window was built.
        dateEndDateChooser.setDate(cal.getTime());


        chckbxAddBalanceForward = new JCheckBox("Add Month End Balance");
        chckbxAddBalanceForward.setToolTipText("<html>\n" +
                "Pyxis Invoicing will automatically create a Balance Forward <br>\n" +
                "figure when this tick-box is checked. Next month's statement<br>\n" +
                "will begin with this Balance Forward amout. There will be no<br>\n" +
                "overlapping transactions (just like a Bank Statement)<br>\n" +
                "<hr><br>\n" +
                "Only use this feature at the end of the month.\n" +
                "</html>");
        chckbxAddBalanceForward.setForeground(new Color(178, 34, 34));
        panel_11.add(chckbxAddBalanceForward, "cell 2 2 2 1");

        JLabel lblTo = new JLabel("To:");
        lblTo.setToolTipText("<html>\n" +
                "The printed statement will contain all transactions<br>\n" +
                "up to, but not including the date chosen here.<br>\n" +
                "<hr>\n" +
                "<b>VERY IMPORTANT</b><br>\n" +
                "If you enter transactions into any customer's account<br>\n" +
                "dated to a time earlier than a statement was issued, <br>\n" +
                "with the Add Month End Balance ticked, these transactions<br>\n" +
                "will not appear in the customer's statement unless:<br>\n" +
                "<b>1. You manually enter a From date or <br>\n" +
                "2. You delete the Month End Balance from the <br>\n" +
                "customer's Trnasactions view.\n" +
                "</html>");
        panel_11.add(lblTo, "flowx,cell 0 1,alignx right");

        JLabel lblNewLabel_24 = new JLabel("Choose Complete Statement or Pre-Printed Stationary");
        panel_13.add(lblNewLabel_24, "cell 1 3");

        rdoCompleteStatement = new JRadioButton("Complete Statement");
        rdoCompleteStatement.setFont(new Font("Lucida Grande", Font.PLAIN, 11));
        panel_13.add(rdoCompleteStatement, "flowx,cell 1 4");

        rdoStatementFields = new JRadioButton("Statement Fields Only");
        rdoStatementFields.setFont(new Font("Lucida Grande", Font.PLAIN, 11));

        ActionListener btnActnLstnr = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The action command defaults to the button text. Only "Statement Fields Only"
                // contains "Fields".
                if (e.getActionCommand().contains("Fields")) {
                    showMessage("You have chosen a statement with data fields only. "
                            + NEWLINE + "This is ideal for pre-printed stationary.");
                } else {
                    showMessage("You have chosen a complete statement wtih"
                            + NEWLINE + "all artwork and data fields."
                            + NEWLINE + "Perfect choice when you wish to email statements "
                            + NEWLINE + "and for all statements, when you do not have "
                            + NEWLINE + "pre-printed stationary.");

                }
            }
        };
        bg = new ButtonGroup();
        bg.add(rdoCompleteStatement);
        bg.add(rdoStatementFields);
        rdoCompleteStatement.setSelected(true);

        rdoCompleteStatement.addActionListener(btnActnLstnr);
        rdoStatementFields.addActionListener(btnActnLstnr);

        panel_13.add(rdoStatementFields, "cell 1 4");

        JScrollPane scrollPane_2 = new JScrollPane();
        scrollPane_2.setMinimumSize(new Dimension(300, 470));
        contentPane.add(scrollPane_2, "cell 2 2 4 7,grow");

        JPanel panel_6 = new JPanel();
        panel_6.setMaximumSize(new Dimension(32767, 550));
        panel_6.setBorder(new EtchedBorder(EtchedBorder.LOWERED,
                new Color(178, 34, 34),
                null));

        scrollPane_2.setViewportView(panel_6);
        panel_6.setLayout(new MigLayout("", "[][6px][140px,grow][80px:n:130px]", "[][][][][][100px,grow][][][][]"));

        JLabel lblNewLabel_8 = new JLabel("To:");
        lblNewLabel_8.setFont(new Font("Lucida Grande", Font.PLAIN, 13));
        panel_6.add(lblNewLabel_8, "cell 0 0,alignx right");

        customerNameTxt = new JTextField();
        customerNameTxt.setEditable(false);
        customerNameTxt.setToolTipText("<html>" + "The selected customer's name is automatically entered here.<br>\n" +
                "To change the cusotmer details that appear here, you must<br>\n" +
                "edit the customer details by selecting them from the main<br>\n" +
                "customer list (left).\n" +
                "</html>");
        panel_6.add(customerNameTxt, "cell 1 0 3 1,growx");
        customerNameTxt.setColumns(10);

        JLabel lblNewLabel_9 = new JLabel("Address:");
        lblNewLabel_9.setFont(new Font("Lucida Grande", Font.PLAIN, 13));
        panel_6.add(lblNewLabel_9, "cell 0 1,alignx right");

        customerAddressTxt = new JTextField();
        customerAddressTxt.setEditable(false);
        customerAddressTxt.setToolTipText("<html>\n" +
                "The selected customer's address is entered here. <br>\n" +
                "Note that when the invoice or credit note or statment<br>\n" +
                "is being created, any blank fields are automatically <br>\n" +
                "removed.\n" +
                "</html>");
        panel_6.add(customerAddressTxt, "cell 1 1 3 1,growx");
        customerAddressTxt.setColumns(10);

        JLabel lblNewLabel_10 = new JLabel("Order No.:");
        lblNewLabel_10.setFont(new Font("Lucida Grande", Font.PLAIN, 13));
        panel_6.add(lblNewLabel_10, "cell 0 2,alignx right");

        custOrderNumberTxt = new JTextField();
        custOrderNumberTxt.setToolTipText("Customer's order number, if available.");
        panel_6.add(custOrderNumberTxt, "cell 1 2 2 1,growx");
        custOrderNumberTxt.setColumns(10);

        JLabel lblNewLabel_1 = new JLabel("");
        lblNewLabel_1.setHorizontalAlignment(SwingConstants.CENTER);
        lblNewLabel_1.setIcon(new ImageIcon(UserInterface.class.getResource("/ie/Rennotec/Invoicing/images/PyxisInvoicingRound85.png")));
        panel_6.add(lblNewLabel_1, "cell 3 2 1 3,growx");

        JLabel lblNewLabel_11 = new JLabel("Job Ref.:");
        lblNewLabel_11.setFont(new Font("Lucida Grande", Font.PLAIN, 13));
        panel_6.add(lblNewLabel_11, "cell 0 3,alignx right");

        jobReferenceTxt = new JTextField();
        jobReferenceTxt.setToolTipText("Your job or item reference, if you have one.");
        panel_6.add(jobReferenceTxt, "cell 1 3 2 1,growx");
        jobReferenceTxt.setColumns(10);

        JLabel lblNewLabel_12 = new JLabel("Transaction Date:");
        lblNewLabel_12.setToolTipText("<html>\n" +
                "Today's date is automatically entered, <br>\n" +
                "unless you choose one from the chooser here.\n" +
                "</html>");
        lblNewLabel_12.setFont(new Font("Lucida Grande", Font.PLAIN, 13));
        panel_6.add(lblNewLabel_12, "cell 0 4,alignx right");

        docDateChooser = new JDateChooser();
        docDateChooser.getCalendarButton().setToolTipText("<html>\n" +
                "Today's date is automatically entered, <br>\n" +
                "unless you choose one from the chooser here.\n" +
                "</html>");
        docDateChooser.setToolTipText("<html>\n" +
                "Today's date is automatically entered, <br>\n" +
                "unless you choose one from the chooser here.\n" +
                "</html>");
        docDateChooser.setMaximumSize(new Dimension(Integer.MAX_VALUE, 33));
        docDateChooser.setPreferredSize(new Dimension(150, 28));
        panel_6.add(docDateChooser, "cell 1 4 2 1,grow");

        JScrollPane scrollPane_5 = new JScrollPane();
        scrollPane_5.setMaximumSize(new Dimension(32767, 1000));
        panel_6.add(scrollPane_5, "cell 0 5 4 1,grow");

        invoiceTable = new JTable(lineItemsTableModel) {
            private static final long serialVersionUID = 1L;

            public boolean isCellEditable(int rowIndex, int colIndex) {
                return false; //Disallow the editing of any cell
            }
        };

        //Table formatting.
        Color purple = new Color(100, 40, 100);
        Color selectedRowColour = new Color(224, 224, 224);
        invoiceTable.setSelectionBackground(selectedRowColour);
        invoiceTable.setSelectionForeground(purple);
        Font font = new Font("Arial", Font.PLAIN, 15);
        // The purple grid colour is skipped on Mac, but the grid is shown on every system.
        if (!osName.startsWith("Mac")) {
            invoiceTable.setGridColor(purple);
        }
        invoiceTable.setShowGrid(true);
        invoiceTable.setPreferredScrollableViewportSize(new Dimension(380, 300));

        scrollPane_5.setViewportView(invoiceTable);

        btnDeleteSelected = new JButton("Remove Line Item");
        btnDeleteSelected.setToolTipText("Delete the selected line item.");

        btnDeleteSelected.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {
                deleteLineItem();
            }
        });

        btnDeleteSelected.setEnabled(false);
        btnDeleteSelected.setFont(new Font("Lucida Grande", Font.PLAIN, 10));

        // The Item and Service radio buttons share this group. Item starts selected.
        invoiceTypeBg = new ButtonGroup();
        panel_6.add(btnDeleteSelected, "cell 0 6 2 1");

        JLabel lblNewLabel_13 = new JLabel("Sub Total:");
        panel_6.add(lblNewLabel_13, "cell 2 6,alignx trailing");

        subTotalTxt = new JTextField();
        subTotalTxt.setEditable(false);
        subTotalTxt.setMaximumSize(new Dimension(120, 35));
        subTotalTxt.setHorizontalAlignment(SwingConstants.RIGHT);
        panel_6.add(subTotalTxt, "cell 3 6,growx");
        subTotalTxt.setColumns(10);

        rdBtnItem = new JRadioButton("Item");
        rdBtnItem.setIconTextGap(2);
        rdBtnItem.setSelected(true);
        rdBtnItem.setToolTipText("<html>\n" +
                "Tick when you wish to show a quantity <br>\n" +
                "and unit price on your invoice.\n" +
                "</html>");
        invoiceTypeBg.add(rdBtnItem);

        rdBtnItem.setFont(new Font("Lucida Grande", Font.PLAIN, 9));

        panel_6.add(rdBtnItem, "flowx,cell 0 7,aligny bottom");

        JLabel lblNewLabel_14 = new JLabel("VAT:");
        panel_6.add(lblNewLabel_14, "cell 2 7,alignx trailing");

        totalVatTxt = new JTextField();
        totalVatTxt.setEditable(false);
        totalVatTxt.setMaximumSize(new Dimension(120, 35));
        totalVatTxt.setHorizontalAlignment(SwingConstants.RIGHT);
        panel_6.add(totalVatTxt, "cell 3 7,growx");
        totalVatTxt.setColumns(10);

        JLabel lblNewLabel_15 = new JLabel("TOTAL:");
        panel_6.add(lblNewLabel_15, "cell 2 8,alignx trailing");

        docTotalTxt = new JTextField();
        docTotalTxt.setEditable(false);
        docTotalTxt.setMaximumSize(new Dimension(120, 35));
        docTotalTxt.setHorizontalAlignment(SwingConstants.RIGHT);
        panel_6.add(docTotalTxt, "cell 3 8,growx");
        docTotalTxt.setColumns(10);

        JButton btnNewButton_3 = new JButton("");
        btnNewButton_3.setMinimumSize(new Dimension(40, 29));
        btnNewButton_3.setSize(new Dimension(75, 29));


        if (osName.startsWith("Windows")) {
            btnNewButton_3.setSelectedIcon(new ImageIcon(UserInterface.class.
                    getResource("/ie/Rennotec/Invoicing/images/full_over.png")));
        } else {
            btnNewButton_3.setSelectedIcon(new ImageIcon(UserInterface.class.
                    getResource("/ie/Rennotec/Invoicing/images/fullOverMac.png")));
        }

        btnNewButton_3.setToolTipText("<html>\n" +
                "This button simply selects the full invoice or<br>\n" +
                "credit note, ideal for emailing, or when you <br>\n" +
                "do not use pre-printed paper. If you do not <br>\n" +
                "wish to show a quantity as in a service type<br>\n" +
                "invoice, tick the Service button.\n" +
                "</html>");

        btnNewButton_3.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {

                // stopTheTrial is set during startup from the trial and licence checks. When it is
                // true this button only shows the expiry message.
                if (!stopTheTrial) {
                    if (!pyxisAppUser.isPaidUser()) {
                        int daysLeft = pyxisAppUser.getDaysLeft();
                        // Unpaid users with fewer than 20 days left see this reminder on every
                        // click, before the document is produced.
                        if (daysLeft < 20) {

                            UserInterface.this.showMessage(String.format("Thank you for trying PyxisInvoicing. "
                                            + "You have %s days left in %syour trial. "
                                            + "Please contact www.vendor.example to purchase a licence.",
                                    daysLeft, NEWLINE), "Trial Information");
                        }
                    }
                    if (fullyLoaded) {
                        // An empty line-item table returns here, so the overall balance update
                        // below is skipped as well.
                        if (invoiceTable.getRowCount() == 0) {
                            showWarningMessage("No invoice data has been entered . .", "Invoice Creation Error");
                            return;
                        }
                        try {
                            // Invoices are produced as Item or Service depending on the radio
                            // button and then marked as invoiced against the job. Credit notes
                            // update the document record only.
                            if (isCreditNote() == false) {
                                if (rdBtnItem.isSelected()) {
                                    emailCurrentInvoice();
                                } else if (rdBtnService.isSelected()) {
                                    emailCurrentServiceInvoice();
                                }

                                updateInvoiceAtEmailOrPrint(true);
                                updateJobAsInvoiced();
                            } else {    // CREDIT NOTE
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
                    // Runs after any email attempt, including one that ended in an exception, and
                    // also when fullyLoaded is false.
                    updateOverallBalance();
                } else {
                    showMessage("Your trial has expired. Please contact Example Software to purchase a licence");
                }
            }
        });

        JLabel lblNewLabel = new JLabel("");
        panel_6.add(lblNewLabel, "cell 0 8 2 2,aligny bottom");
        lblNewLabel.setMinimumSize(new Dimension(125, 50));
        lblNewLabel.setMaximumSize(new Dimension(125, 50));

        lblNewLabel.setPreferredSize(new Dimension(100, 50));

        lblNewLabel.setIcon(new ImageIcon(UserInterface.class.getResource("/ie/Rennotec/Invoicing/images/PyxisInvoicing100.png")));

        JButton btnNewButton_2 = new JButton("");
        btnNewButton_2.setMinimumSize(new Dimension(40, 29));
        btnNewButton_2.setSelectedIcon(new ImageIcon(UserInterface.class.
                getResource("/ie/Rennotec/Invoicing/images/fields_over.png")));
        btnNewButton_2.setToolTipText("<html>\n" +
                "Choose the Fields-only invoice or credit note <br>\n" +
                "when using pre-printed paper.\n" +
                "</html>");

        btnNewButton_2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // The fields-only invoice or credit note is handled entirely by
                // doInvoiceTypeWork().
                doInvoiceTypeWork();
            }
        });

        btnPrintDeliveryNote = new JButton("");
        btnPrintDeliveryNote.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                try {
                    createDeliveryNote();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        btnPrintDeliveryNote.setToolTipText("Create delivery note");
        btnPrintDeliveryNote.setIcon(new ImageIcon(UserInterface.class.getResource("/ie/Rennotec/Invoicing/images/delivery.png")));
        btnPrintDeliveryNote.setFont(new Font("Lucida Grande", Font.PLAIN, 9));

        panel_6.add(btnPrintDeliveryNote, "cell 2 9,alignx right");
        btnNewButton_2.setIcon(new ImageIcon(UserInterface.class.getResource("/ie/Rennotec/Invoicing/images/fields.png")));
        panel_6.add(btnNewButton_2, "flowx,cell 3 9,alignx center");
        btnNewButton_3.setIcon(new ImageIcon(UserInterface.class.getResource("/ie/Rennotec/Invoicing/images/full.png")));

        panel_6.add(btnNewButton_3, "cell 3 9,alignx center");

        rdBtnService = new JRadioButton("Service");
        rdBtnService.setIconTextGap(2);
        rdBtnService.setToolTipText("<html>\n" +
                "Tick when you do NOT wish to show a  <br>\n" +
                "quantity and unit price on your invoice.<br>\n" +
                "This is ideal when you do service type <br>\n" +
                "work, as opposed to selling goods.\n" +
                "</html>");
        invoiceTypeBg.add(rdBtnService);

        rdBtnService.setFont(new Font("Lucida Grande", Font.PLAIN, 9));

        panel_6.add(rdBtnService, "cell 0 7,aligny bottom");

        JScrollPane scrollPane_1 = new JScrollPane();
        scrollPane_1.setPreferredSize(new Dimension(300, 300));
        scrollPane_1.setFont(new Font("Lucida Grande", Font.PLAIN, 11));
        scrollPane_1.setMaximumSize(new Dimension(1500, Short.MAX_VALUE));
        contentPane.add(scrollPane_1, "cell 0 5 1 6,grow");

        tabbedPane_1 = new JTabbedPane(JTabbedPane.TOP);
        tabbedPane_1.setPreferredSize(new Dimension(240, 150));
        tabbedPane_1.setMinimumSize(new Dimension(220, 150));
        tabbedPane_1.setMaximumSize(new Dimension(1200, 220));
        scrollPane_1.setViewportView(tabbedPane_1);

        JPanel panel_3 = new JPanel();
        tabbedPane_1.addTab("Transactions", null, panel_3, null);
        panel_3.setLayout(new MigLayout("", "[grow]", "[200px,grow]"));

        JScrollPane scrollPane_4 = new JScrollPane();
        scrollPane_4.setPreferredSize(new Dimension(4, 130));
        panel_3.add(scrollPane_4, "cell 0 0,grow");

        preparedStatementTable = new JTable(stmtTableModel) {
            private static final long serialVersionUID = 1L;

            public boolean isCellEditable(int rowIndex, int colIndex) {
                return false; //Disallow the editing of any cell
            }
        };
        preparedStatementTable.setPreferredScrollableViewportSize(new Dimension(450, 200));

        font = new Font("Arial", Font.PLAIN, 12);
        // These table styles are applied only on non-Mac systems.
        if (!osName.startsWith("Mac")) {
            preparedStatementTable.setSelectionBackground(selectedRowColour);
            preparedStatementTable.setSelectionForeground(Color.black);
            preparedStatementTable.setGridColor(Color.black);
            preparedStatementTable.setForeground(Color.black);
            preparedStatementTable.setIntercellSpacing(new Dimension(5, 1));
            preparedStatementTable.setRowHeight(18);
            preparedStatementTable.setFont(font);
        }


        preparedStatementTable.setShowGrid(true);

        // The popup is tested on both press and release because platforms differ on which mouse
        // event is the popup trigger.
        preparedStatementTable.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent me) {
                if (me.isPopupTrigger()) {
                    openDocPopup.show(me.getComponent(), me.getX(), me.getY());
                }
            }

            public void mouseReleased(MouseEvent me) {
                if (me.isPopupTrigger()) {
                    openDocPopup.show(me.getComponent(), me.getX(), me.getY());
                }
            }
        });


        scrollPane_4.setViewportView(preparedStatementTable);

        JPanel panel_5 = new JPanel();
        tabbedPane_1.addTab("Enter Transaction", null, panel_5, null);
        panel_5.setLayout(new MigLayout("", "[grow]", "[150px,grow]"));

        JTabbedPane tabbedPane_2 = new JTabbedPane(JTabbedPane.TOP);
        panel_5.add(tabbedPane_2, "cell 0 0,grow");

        panel_9 = new JPanel();
        tabbedPane_2.addTab("Enter Invoice", null, panel_9, null);
        panel_9.setLayout(new MigLayout("", "[][][80px,grow][::100px]", "[][][][][]"));

        JLabel lblNewLabel_20 = new JLabel("Invoice Date");
        lblNewLabel_20.setFont(new Font("Lucida Grande", Font.PLAIN, 11));
        panel_9.add(lblNewLabel_20, "cell 0 0");

        JLabel lblNewLabel_22 = new JLabel("Description");
        lblNewLabel_22.setFont(new Font("Lucida Grande", Font.PLAIN, 11));
        panel_9.add(lblNewLabel_22, "cell 1 0 2 1");

        JLabel lblNewLabel_23 = new JLabel("Amount");
        lblNewLabel_23.setFont(new Font("Lucida Grande", Font.PLAIN, 11));
        panel_9.add(lblNewLabel_23, "cell 3 0");

        invoiceDateChooser = new JDateChooser();
        invoiceDateChooser.setMinimumSize(new Dimension(135, 28));
        invoiceDateChooser.setPreferredSize(new Dimension(135, 28));
        invoiceDateChooser.setToolTipText("Choose the date here.");
        invoiceDateChooser.setMaximumSize(new Dimension(135, 33));
        panel_9.add(invoiceDateChooser, "cell 0 1,grow");

        invoiceDescriptionTxt = new JTextField();
        invoiceDescriptionTxt.setToolTipText("Description is optional. Keep this short.");
        panel_9.add(invoiceDescriptionTxt, "cell 1 1 2 1,growx");
        invoiceDescriptionTxt.setColumns(10);

        invoiceAmountSpin = new JSpinner();
        invoiceAmountSpin.setToolTipText("Enter the total invoice amount including VAT.");

        invoiceAmountSpin.setMaximumSize(new Dimension(100, Short.MAX_VALUE));
        // Amount spinners use Double models, so getValue() returns a Double. Casting it to Integer
        // would throw.
        invoiceAmountSpin.setModel(new SpinnerNumberModel(Double.valueOf(0), Double.valueOf(0), Double.valueOf(10000000), Double.valueOf(1)));
        panel_9.add(invoiceAmountSpin, "cell 3 1");

        JLabel lblNewLabel_21 = new JLabel("Invoice Number");
        lblNewLabel_21.setFont(new Font("Lucida Grande", Font.PLAIN, 11));
        panel_9.add(lblNewLabel_21, "cell 0 2,aligny bottom");

        invoiceNumberSpin = new JSpinner();
        invoiceNumberSpin.setToolTipText("<html>\n" +
                "Enter the invoice number. Duplicates are not allowed. <br><hr>\n" +
                "The application will enforce this rule, so it is ok, to<br>\n" +
                "try a number as the system will not allow you enter<br>\n" +
                "a number that has been used before.\n" +
                "</html>");
        invoiceNumberSpin.setModel(new SpinnerNumberModel(0, 0, 100000000, 1));
        panel_9.add(invoiceNumberSpin, "cell 0 3");

        JButton btnEnterInvoice = new JButton("Enter Invoice");
        btnEnterInvoice.setToolTipText("<html>\n" +
                "If you are transferring invoices that have already been issued<br>\n" +
                "from another application, it is possible to enter the number, <br>\n" +
                "date and amount here. In this way it will appear as a line item<br>\n" +
                "in your statement.\n" +
                "</html>");
        btnEnterInvoice.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                if (!stopTheTrial) {
                    try {
                        if (getTheMainCustomer() != null) {

                            // The customer id is taken again from the "Cust No." column of the
                            // selected row, and is parsed from the cell's text. With no row
                            // selected it is getTheMainCustomer()'s id.
                            int rowIndex = customersTable.getSelectedRow();
                            int columnIndex = getColNames(customersTable, "Cust No.");
                            String custStringId = rowIndex == -1 ? String.valueOf(getTheMainCustomer().getCustomerId())
                                    : String.valueOf(customersTable.getValueAt(rowIndex, columnIndex));
                            int customerId = Integer.parseInt(custStringId);
                            setSelectedCustomer(selectSingleCustomer(customerId));

                            enterInvoice();
                        } else {
                            showWarningMessage("Please choose a Customer first !", "No Customer Selected");
                        }
                    } catch (SQLException e) {
                        // A SQLException is reported as a possible duplicate invoice number,
                        // together with the driver's message.
                        showWarningMessage("Error while entering the invoice. Please ensure you are not entering a duplicate invoice number."
                                        + NEWLINE + "Full error message text below: " + NEWLINE + e.getMessage(),
                                "Data Error");
                    }
                } else {
                    showMessage("Your trial has expired. Please contact Example Software to purchase a licence");
                }
            }
        });

        panel_9.add(btnEnterInvoice, "cell 2 3 2 1,alignx right");

        JPanel panel_10 = new JPanel();
        tabbedPane_2.addTab("Enter Balance Forward", null, panel_10, null);
        panel_10.setLayout(new MigLayout("", "[grow][][50px,grow][][grow]", "[][50px:n][][:50px:50px,grow][]"));

        JLabel lblEnterBalanceForward = new JLabel("Enter Balance Forward");
        lblEnterBalanceForward.setForeground(new Color(178, 34, 34));
        lblEnterBalanceForward.setFont(new Font("Lucida Grande", Font.PLAIN, 13));
        panel_10.add(lblEnterBalanceForward, "cell 0 0 4 1");

        balanceDateChooser = new JDateChooser();
        balanceDateChooser.setToolTipText("Choose the date here.");
        balanceDateChooser.setMinimumSize(new Dimension(160, 33));
        balanceDateChooser.setMaximumSize(new Dimension(160, 33));
        panel_10.add(balanceDateChooser, "cell 1 1,grow");

        JButton btnEnterBalance = new JButton("Enter Balance");
        btnEnterBalance.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                try {
                    // This path does not check stopTheTrial, unlike Enter Invoice.
                    if (getTheMainCustomer() == null) {
                        showWarningMessage("Please choose a Customer first !",
                                "No Customer Selected");
                    } else {
                        enterBalanceForward();
                    }
                } catch (SQLException e) {
                    showErrorMessage("The balance was not entered: " + e.getMessage(), "Balance Entry Failed");
                    e.printStackTrace();
                }
            }
        });

        balanceAmountSpin = new JSpinner();
        balanceAmountSpin.setToolTipText("<html>\n" +
                "Enter the balance forward amount here.<br><hr>\n" +
                "Note: If you enter an invoice, credit note or payment <br>\n" +
                "at a date before the balance date, it will NOT appear<br>\n" +
                "in the customer's statement, UNLESS you delete the<br>\n" +
                "balance forward entry.\n" +
                "</html>");
        balanceAmountSpin.setModel(new SpinnerNumberModel(Double.valueOf(0), Double.valueOf(0), Double.valueOf(100000000), Double.valueOf(1)));
        panel_10.add(balanceAmountSpin, "cell 3 1");
        panel_10.add(btnEnterBalance, "cell 3 4,alignx right");

        JPanel panel_8 = new JPanel();

        tabbedPane_1.addTab("Payments", null, panel_8, null);
        panel_8.setLayout(new MigLayout("", "[][::8px][grow][][][:80px:100px][]", "[][grow][][][][][][][][grow]"));

        paymentCustomerLbl = new JLabel("");
        paymentCustomerLbl.setFont(new Font("Lucida Grande", Font.PLAIN, 14));
        paymentCustomerLbl.setHorizontalAlignment(SwingConstants.CENTER);
        paymentCustomerLbl.setForeground(new Color(178, 34, 34));
        panel_8.add(paymentCustomerLbl, "cell 0 0 7 1,alignx center");

        JScrollPane scrollPane_9 = new JScrollPane();
        scrollPane_9.setMaximumSize(new Dimension(Short.MAX_VALUE, 150));
        panel_8.add(scrollPane_9, "cell 0 1 7 4,grow");

        // No isCellEditable override here, so the payment cells stay editable, unlike the other
        // tables.
        paymentsTable = new JTable(pymtTableModel);
        paymentsTable.setPreferredScrollableViewportSize(new Dimension(450, 165));
        scrollPane_9.setViewportView(paymentsTable);

        JLabel lblNewLabel_17 = new JLabel("Date");
        panel_8.add(lblNewLabel_17, "cell 0 6,aligny bottom");

        JLabel lblNewLabel_18 = new JLabel("Description");
        panel_8.add(lblNewLabel_18, "cell 2 6,aligny bottom");

        JLabel lblNewLabel_19 = new JLabel("Amount");
        panel_8.add(lblNewLabel_19, "cell 5 6,aligny bottom");

        paymentDateChooser = new JDateChooser();
        paymentDateChooser.setMinimumSize(new Dimension(135, 28));
        paymentDateChooser.setToolTipText("Choose the Payment date.");
        paymentDateChooser.setMaximumSize(new Dimension(145, 30));
        panel_8.add(paymentDateChooser, "cell 0 7,growx");

        paymentDescriptionTxt = new JTextField();
        paymentDescriptionTxt.setToolTipText("<html>\n" +
                "Enter a brief description, ie Cash, Cheque, Visa, etc .<br>\n" +
                "<hr>\n" +
                "Shorter is better as this may impact how statement readability.\n" +
                "</html>");
        paymentDescriptionTxt.setPreferredSize(new Dimension(85, 28));
        panel_8.add(paymentDescriptionTxt, "cell 2 7 3 1,growx");
        paymentDescriptionTxt.setColumns(10);

        paymentAmountSpin = new JSpinner();
        paymentAmountSpin.setToolTipText("Enter the payment amount.");
        paymentAmountSpin.setMaximumSize(new Dimension(90, 30));
        paymentAmountSpin.setModel(new SpinnerNumberModel(Double.valueOf(0), Double.valueOf(0), Double.valueOf(10000000), Double.valueOf(1)));
        panel_8.add(paymentAmountSpin, "cell 5 7");

        JButton btnNewButton_5 = new JButton("Insert");
        btnNewButton_5.setToolTipText("Click to insert the payment into the database.");
        btnNewButton_5.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // write to database
                try {
                    enterPaymentIntoDatabase();
                } catch (SQLException e) {
                    showErrorMessage("The payment was not entered: " + e.getMessage(), "Payment Entry Failed");
                    e.printStackTrace();
                }
            }
        });
        panel_8.add(btnNewButton_5, "cell 6 7");

        JPanel debtorsPanel = new JPanel();
        debtorsPanel.setMaximumSize(new Dimension(32767, 200));
        debtorsPanel.setPreferredSize(new Dimension(240, 120));
        tabbedPane_1.addTab("Debtors", null, debtorsPanel, null);
        debtorsPanel.setLayout(new MigLayout("", "[][grow]", "[][][][][15px,grow][15px]"));

        balanceLbl = new JLabel("00.00");
        balanceLbl.setFont(new Font("Lucida Grande", Font.PLAIN, 16));
        debtorsPanel.add(balanceLbl, "cell 0 0 2 3,alignx center");

        JLabel lblDebtorReport = new JLabel("Debtor Report");
        lblDebtorReport.setForeground(new Color(178, 34, 34));
        debtorsPanel.add(lblDebtorReport, "cell 1 3");

        JScrollPane scrollPane_6 = new JScrollPane();
        debtorsPanel.add(scrollPane_6, "cell 0 4 2 1,grow");

        debtorTable = new JTable() {
            private static final long serialVersionUID = 1L;

            public boolean isCellEditable(int rowIndex, int colIndex) {
                return false; //Disallow the editing of any cell
            }
        };

        scrollPane_6.setViewportView(debtorTable);

        JScrollPane scrollPane_8 = new JScrollPane();
        scrollPane_8.setPreferredSize(new Dimension(470, 150));
        contentPane.add(scrollPane_8, "cell 2 10 4 1,grow");

        JPanel panel_7 = new JPanel();
        scrollPane_8.setViewportView(panel_7);
        panel_7.setLayout(new MigLayout("", "[][][6px][][][::10px][grow][][grow]", "[:3px:6px,grow][][][grow][][6px]"));

        JLabel lblNewLabel_2 = new JLabel("Quantity");
        panel_7.add(lblNewLabel_2, "cell 0 1,alignx right,aligny center");
        lblNewLabel_2.setFont(new Font("Lucida Grande", Font.PLAIN, 11));

        qtySpin = new JSpinner();
        qtySpin.setToolTipText("Enter the product quantity.");
        qtySpin.setMaximumSize(new Dimension(120, 25));
        panel_7.add(qtySpin, "cell 1 1,aligny top");
        // Quantity starts at 1 with a minimum of 1, so a line item never has quantity 0.
        qtySpin.setModel(new SpinnerNumberModel(1, 1, 1000000, 1));

        JLabel lblNewLabel_4 = new JLabel("Description");
        panel_7.add(lblNewLabel_4, "cell 3 1 4 1,alignx left,aligny bottom");
        lblNewLabel_4.setFont(new Font("Lucida Grande", Font.PLAIN, 11));

        chckWarn = new JCheckBox("Warnings");
        chckWarn.setSelected(true);
        chckWarn.setToolTipText("Warn if blank Order or Job fields.");
        chckWarn.setFont(new Font("Lucida Grande", Font.PLAIN, 9));
        panel_7.add(chckWarn, "cell 7 1 2 1,alignx right");

        JLabel lblNewLabel_3 = new JLabel("Product");
        panel_7.add(lblNewLabel_3, "cell 0 2,alignx right");
        lblNewLabel_3.setFont(new Font("Lucida Grande", Font.PLAIN, 11));

        itemProductCodeCombo = new JComboBox<String>();
        itemProductCodeCombo.setToolTipText("<html>\n" +
                "Choose from Product Codes, to automatically <br>\n" +
                "enter description and VAT Rate. <br>\n" +
                "<hr>\n" +
                "This is optioinal.\n" +
                "</html>");
        itemProductCodeCombo.setMaximumSize(new Dimension(120, 27));
        panel_7.add(itemProductCodeCombo, "cell 1 2,growx");


        // Looks the selected code up in productsAL and copies its description, VAT rate and price
        // into the entry fields. The loop does not stop at a match, so with duplicate codes the
        // last one wins. A null selection matches nothing.
        itemProductCodeCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                if (fullyLoaded) {
                    String prodCode = (String) itemProductCodeCombo.getSelectedItem();


                    if (productsAL == null) {
                        return;
                    } else {
                        for (ProductCodeObject pcObj : productsAL) {
                            String pc = pcObj.getProductCode();
                            if (pc.equals(prodCode)) {
                                itemDescriptionTxt.setText(pcObj.getProductDescription());
                                // The VAT combo is made editable for the call, because a
                                // non-editable JComboBox ignores setSelectedItem for a value not
                                // in its list.
                                itemVatRateCombo.setEditable(true);
                                itemVatRateCombo.setSelectedItem(pcObj.getProductVatRate());
                                itemVatRateCombo.setEditable(false);
                                // The price spinner uses a Double model, so the product price must
                                // be a Double for the cast in the insert listener to hold.
                                itemPriceSpin.setValue(pcObj.getProductPrice());
                            }
                        }
                    }
                }

            }
        });


        JScrollPane scrollPane_3 = new JScrollPane();
        scrollPane_3.setPreferredSize(new Dimension(130, 60));
        scrollPane_3.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        panel_7.add(scrollPane_3, "cell 3 2 6 2,grow");

        itemDescriptionTxt = new JTextArea();
        itemDescriptionTxt.setToolTipText("Type or edit the product description here.");
        itemDescriptionTxt.setMargin(new Insets(3, 3, 3, 3));
        scrollPane_3.setViewportView(itemDescriptionTxt);
        itemDescriptionTxt.setWrapStyleWord(true);
        itemDescriptionTxt.setLineWrap(true);
        itemDescriptionTxt.setBounds(new Rectangle(5, 5, 5, 5));
        itemDescriptionTxt.setPreferredSize(new Dimension(120, 100));

        JLabel lblNewLabel_5 = new JLabel("Price");
        panel_7.add(lblNewLabel_5, "cell 0 3,alignx right");
        lblNewLabel_5.setFont(new Font("Lucida Grande", Font.PLAIN, 11));

        itemPriceSpin = new JSpinner();
        itemPriceSpin.setToolTipText("Enter the product unit price.");
        itemPriceSpin.setMaximumSize(new Dimension(120, 25));
        panel_7.add(itemPriceSpin, "cell 1 3");
        itemPriceSpin.setModel(new SpinnerNumberModel(Double.valueOf(0), Double.valueOf(0), Double.valueOf(1000000), Double.valueOf(1)));

        JLabel lblNewLabel_6 = new JLabel("VAT Rate");
        panel_7.add(lblNewLabel_6, "cell 0 4,alignx right");
        lblNewLabel_6.setFont(new Font("Lucida Grande", Font.PLAIN, 11));

        itemVatRateCombo = new JComboBox<String>();
        itemVatRateCombo.setToolTipText("<html>\n" +
                "Choose the VAT Rate.<br><hr>\n" +
                "VAT Rates are entered using the <br>\n" +
                "button at the top of the screen.\n" +
                "</html>");
        itemVatRateCombo.setMaximumSize(new Dimension(120, 27));
        itemVatRateCombo.setPreferredSize(new Dimension(100, 27));


        panel_7.add(itemVatRateCombo, "cell 1 4,growx");

        JLabel lblNewLabel_7 = new JLabel("Dis.");
        panel_7.add(lblNewLabel_7, "cell 4 4,alignx left");
        lblNewLabel_7.setFont(new Font("Lucida Grande", Font.PLAIN, 11));

        itemDiscountPercentSpin = new JSpinner();
        itemDiscountPercentSpin.setToolTipText("Discounts from 1% to 99% can be applied.");
        itemDiscountPercentSpin.setMaximumSize(new Dimension(32767, 28));
        itemDiscountPercentSpin.setFont(new Font("Lucida Grande", Font.PLAIN, 11));

        panel_7.add(itemDiscountPercentSpin, "cell 5 4 3 1,alignx left");
        itemDiscountPercentSpin.setPreferredSize(new Dimension(60, 28));
        itemDiscountPercentSpin.setMinimumSize(new Dimension(60, 28));
        // Range 0 to 99 percent in steps of 1. 0 means no discount.
        itemDiscountPercentSpin.setModel(new SpinnerNumberModel(Double.valueOf(0), Double.valueOf(0), Double.valueOf(99), Double.valueOf(1)));

        insertLineItemBtn = new JButton("");
        insertLineItemBtn.setFont(new Font("Lucida Grande", Font.PLAIN, 12));

        // Windows gets image icons. Other systems get a plain text label instead.
        if (osName.startsWith("Windows")) {
            insertLineItemBtn.setSelectedIcon(new ImageIcon(UserInterface.class.getResource("/ie/Rennotec/Invoicing/images/insert-over.png")));
            insertLineItemBtn.setIcon(new ImageIcon(UserInterface.class.getResource("/ie/Rennotec/Invoicing/images/insert2.png")));
        } else {
            insertLineItemBtn.setText("Insert Item");
        }
        insertLineItemBtn.setToolTipText("Insert the item into the invoice or credit note..");
        insertLineItemBtn.setMaximumSize(new Dimension(95, 33));
        insertLineItemBtn.setPreferredSize(new Dimension(95, 33));
        panel_7.add(insertLineItemBtn, "cell 7 4 2 1,alignx right");

        insertLineItemBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {

                boolean noPrice = false;
                boolean showWarning = false;
                boolean continueInsertion = true;
                String errorMessage = "PLEASE TAKE NOTE " + NEWLINE + NEWLINE;

                Calendar cal = Calendar.getInstance();

                // When fullyLoaded is false every check is skipped and continueInsertion stays
                // true, so the insertion still goes ahead.
                if (fullyLoaded) {
                    // An empty document date is filled with now and raises no warning. An existing
                    // date is compared only by day, month and year, so the time of day never
                    // triggers the warning.
                    if (docDateChooser.getDate() == null) {
                        docDateChooser.setDate(cal.getTime());
                    } else {
                        SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy");
                        Date d = docDateChooser.getDate();
                        Date d2 = cal.getTime();
                        String formattedDate = sdf.format(d);
                        String formattedDate2 = sdf.format(d2);
                        if (!formattedDate.equals(formattedDate2)) {
                            errorMessage = errorMessage + "The date entered is not today's date." + NEWLINE;
                            showWarning = true;
                        }
                    }

                    double p = (Double) itemPriceSpin.getValue();

                    // The price spinner's minimum is 0. Any price under one cent counts as no
                    // price, and a missing price forces the dialog even on later items.
                    if (p < 0.01) {
                        errorMessage = errorMessage + "No Item Price has been entered." + NEWLINE;
                        showWarning = true;
                        noPrice = true;
                    }

                    // The job and order checks run only while Warnings is ticked. Only the
                    // order-number branch appends the continue question, so a message with only a
                    // job warning ends without it.
                    if (chckWarn.isSelected()) {
                        String jobNo = "";
                        String orderNo = "";
                        jobNo = jobReferenceTxt.getText();
                        if (jobNo.equals("")) {
                            errorMessage = errorMessage + "No Job Number has been entered." + NEWLINE;
                            showWarning = true;
                        }

                        orderNo = custOrderNumberTxt.getText();
                        if (orderNo.equals("")) {
                            errorMessage = errorMessage + "There is no customer Order Number." + NEWLINE +
                                    NEWLINE + "DO YOU WISH TO CONTINUE?" + NEWLINE + NEWLINE;
                            showWarning = true;
                        }
                    }
                    // At most one confirmation dialog is shown per insertion. Once a document has
                    // shown it, later insertions skip it unless the price is missing. newDocument
                    // is cleared whether the user continues or not.
                    if (showWarning) { // show one warning message only
                        if (newDocument || noPrice) {
                            if (!areYouSure(errorMessage, "Do you wish to continue ?")) {
                                continueInsertion = false;
                            }
                            newDocument = false;
                        }
                    }
                }
                if (continueInsertion) {
                    progressThread = new Thread(proRunnable);
                    // Invoice line items are inserted on a background thread. Credit note line
                    // items are inserted directly on the event thread.
                    if (isCreditNote() == false) {
                        insertItemThread = new Thread(insertItemRunnable);
                        insertItemThread.start();
                    } else if (isCreditNote() == true) {

                        insertCreditNoteLineItem();
                    }
                }
            }
        });

        JButton btnR = new JButton("R");

        btnR.setIconTextGap(1);
        btnR.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {

                PyxisConnection pcon = PyxisConnection.getInstance(frmPyxisInvoicing);

                User testUser = new User();
                testUser = PyxisConnection.checkUserStatus();

                if (testUser.isRegistered()) {
                    pyxisAppUser = pcon.loadFullUserDetails();
                    // instanceof Object is true exactly when rView is non-null, so the
                    // registration view is built once and reused after that.
                    if (rView instanceof Object) {
                        RegistrationView.frame.setVisible(true);
                        RegistrationView.frame.toFront();
                    } else {
                        rView = new RegistrationView(pyxisAppUser, PyxisAppName.getAppName(), frmPyxisInvoicing);

                        RegistrationView.frame.setVisible(true);
                    }
                } else {
                    // The same non-null test: the InitialRegister instance is fetched once and
                    // then reloaded on each click.
                    if (iReg instanceof Object) {
                        iReg.load();
                    } else {
                        iReg = InitialRegister.getInstance(PyxisAppName.getAppName(), frmPyxisInvoicing);
                        iReg.load();
                    }
                }
            }
        });
        contentPane.add(btnR, "flowx,cell 0 1,aligny center");
        btnR.setToolTipText("Click here to Register or to Update your Registration.");
        btnR.setMinimumSize(new Dimension(27, 22));
        btnR.setPreferredSize(new Dimension(27, 22));
        btnR.setFont(new Font("Lucida Grande", Font.PLAIN, 7));

        JButton btnRefresh = new JButton("Clear Search");
        contentPane.add(btnRefresh, "cell 0 1,aligny center");

        btnRefresh.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {
                if (fullyLoaded) {
                    showProgressDialog();
                    // Clear Search shows the progress dialog and reloads the full customer list on
                    // its own thread.
                    loadCustomersThread = new Thread(loadCustRunnable);
                    loadCustomersThread.start();
                }
            }
        });
        btnRefresh.setFont(new Font("Lucida Grande", Font.PLAIN, 11));

        btnRefresh.setToolTipText("Re-load customers from Database");

        ActionListener popupActionListener = new ActionListener() {
            // Dispatches on the clicked item's text with case-sensitive contains(), so the order
            // of tests matters. "ENTER PAYMENT" contains both "ENTER" and "PAYMENT", so PAYMENT
            // must be tested before ENTER. Renaming a menu item must keep its keyword, and must
            // not add a keyword that an earlier test catches.
            public void actionPerformed(ActionEvent event) {

                bulkStatements = false;

                p("Application PopUp Menu item selected." + event.getActionCommand());

                // With no customer row selected, nothing runs, including the open-flag resets at
                // the end.
                if (customersTable.getSelectedRowCount() == 0) {
                    return;
                }
                selectCustomerContactAndCustomer();
                // CustomerContact here is the static field, not the type of the same name. In
                // expression context Java resolves the name to the variable, so the calls below
                // are instance calls on the fetched contact.
                CustomerContact = getTheContact();

                // "SELECT" only matches the upper-case menu text. "Create Selected Debtor Report"
                // does not reach this branch because "Selected" differs in case.
                if (event.getActionCommand().contains("SELECT")) {
                    if (fullyLoaded) {
                        selectCustomerAndContactForStatements(getTheMainCustomer().getCustomerId());
                        setSelectedCustomer(CustomerContact);
                        addCustomerMainContactToGUI(getTheMainCustomer(), getTheContact());
                        paymentCustomerLbl.setText(CustomerContact.getFirstName() + " " + CustomerContact.getLastName());
                        updateContactsCombo();
                    }
                } else if (event.getActionCommand().contains("PAYMENT")) {
                    if (fullyLoaded) {
                        selectCustomerAndContactForStatements(getTheMainCustomer().getCustomerId());

                        setSelectedCustomer(CustomerContact);
                        paymentCustomerLbl.setText(CustomerContact.getFirstName() + " " + CustomerContact.getLastName());
                        // Index 2 is the Payments tab. The indices follow the addTab order on
                        // tabbedPane_1: Transactions 0, Enter Transaction 1, Payments 2, Debtors
                        // 3.
                        tabbedPane_1.setSelectedIndex(2);
                        Calendar cal = Calendar.getInstance();
                        paymentDateChooser.setDate(cal.getTime());
                    }
                } else if (event.getActionCommand().contains("INVOICE")) {
                    if (fullyLoaded) {
                        selectCustomerAndContactForStatements(getTheMainCustomer().getCustomerId());
                        setSelectedCustomer(CustomerContact);
                        updateContactsCombo();
                        docTypeNumberLbl.setText("INVOICE ");
                        invoice = new Invoice();
                        itemDescriptionTxt.requestFocusInWindow();
                        setCreditNote(false);
                    }
                } else if (event.getActionCommand().contains("ENTER")) {
                    if (fullyLoaded) {
                        selectCustomerAndContactForStatements(getTheMainCustomer().getCustomerId());
                        setSelectedCustomer(CustomerContact);
                        // Index 1 is Enter Transaction. Both transaction date choosers are preset
                        // to now, so an entry made without touching them is dated today.
                        tabbedPane_1.setSelectedIndex(1);
                        Calendar cal = Calendar.getInstance();
                        invoiceDateChooser.setDate(cal.getTime());
                        balanceDateChooser.setDate(cal.getTime());
                    }
                } else if (event.getActionCommand().contains("CREDIT")) {
                    if (fullyLoaded) {
                        selectCustomerAndContactForStatements(getTheMainCustomer().getCustomerId());
                        // The open document is cleared, and the credit-note-open flag reset,
                        // before the credit-note flag is set and the next credit note number is
                        // fetched.
                        clearCurrentInvoice();
                        setCurrentCreditNoteOpen(false);
                        setSelectedCustomer(CustomerContact);
                        updateContactsCombo();
                        docTypeNumberLbl.setText("CREDIT NOTE ");
                        setCreditNote(true);
                        itemDescriptionTxt.requestFocusInWindow();
                        setNextNumberForCreditNoteRemote();
                    }
                } else if (event.getActionCommand().contains("List")) {
                    if (fullyLoaded) {
                        selectCustomerAndContactForStatements(getTheMainCustomer().getCustomerId());
                        progressThread = new Thread(proRunnable);
                        // The statement type is set before the thread starts, because
                        // createStatementRunnable reads it via getStatementType() when it runs.
                        setStatementType("VIEW");
                        statementThread = new Thread(createStatementRunnable);
                        statementThread.start();

                        tabbedPane_1.setSelectedIndex(0);
                        updateContactsCombo();
                    }
                } else if (event.getActionCommand().contains("Single")) {
                    if (fullyLoaded) {
                        selectCustomerAndContactForStatements(getTheMainCustomer().getCustomerId());
                        progressThread = new Thread(proRunnable);
                        statementThread = new Thread(createSingleStatementRunnable);
                        statementThread.start();
                    }
                } else if (event.getActionCommand().contains("Range")) {
                    if (fullyLoaded) {
                        selectCustomerAndContactForStatements(getTheMainCustomer().getCustomerId());
                        progressThread = new Thread(proRunnable);
                        // bulkStatements was reset to false at the top of this listener. Only the
                        // Range item sets it to true, just before the bulk statement thread
                        // starts.
                        bulkStatements = true;
                        statementThread = new Thread(statementsRunnable);
                        statementThread.start();
                    }
                } else if (event.getActionCommand().contains("Create Selected Debtor Report")) {
                    if (fullyLoaded) {
                        createDebtorReport("SELECTED");
                        tabbedPane_1.setSelectedIndex(3);
                    }
                } else if (event.getActionCommand().equals("Create Full Debtor Report")) {
                    if (fullyLoaded) {
                        createDebtorReport("FULL");
                        tabbedPane_1.setSelectedIndex(3);
                    }
                } else if (event.getActionCommand().contains("Delete")) {
                    if (fullyLoaded) {
                        doDeleteCustomerWork();
                    }
                }
                // After any handled item, including reports and delete, both open-document flags
                // are cleared.
                setCurrentInvoiceOpen(false);
                setCurrentCreditNoteOpen(false);
            }
        };

        // Same press-and-release popup handling as the document table, showing the customer menu.
        customersTable.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent me) {
                if (me.isPopupTrigger()) {
                    jpuCust.show(me.getComponent(), me.getX(), me.getY());
                }
            }

            public void mouseReleased(MouseEvent me) {
                if (me.isPopupTrigger()) {
                    jpuCust.show(me.getComponent(), me.getX(), me.getY());
                }
            }
        });

        jpuCust.add(pmiSelectCustomer);
        jpuCust.add(pmiCreateInvoice);
        jpuCust.add(pmiCreatePayment);
        jpuCust.add(pmiCreditNote);
        jpuCust.add(pmiEnterTransaction);
        jpuCust.addSeparator();
        jpuCust.add(viewCustTransactionsPPMI);
        jpuCust.add(createCustStatementPPMI);
        jpuCust.add(enterTransactionPPMI);
        jpuCust.addSeparator();
        jpuCust.add(createDebtorReportPPMI);
        jpuCust.add(createDebtorReportFullPPMI);
        jpuCust.addSeparator();
        jpuCust.add(pmiDeleteCustomer);

        pmiSelectCustomer.addActionListener(popupActionListener);
        pmiCreateInvoice.addActionListener(popupActionListener);
        pmiCreatePayment.addActionListener(popupActionListener);
        pmiCreditNote.addActionListener(popupActionListener);
        pmiEnterTransaction.addActionListener(popupActionListener);

        viewCustTransactionsPPMI.addActionListener(popupActionListener);
        createCustStatementPPMI.addActionListener(popupActionListener);
        enterTransactionPPMI.addActionListener(popupActionListener);

        createDebtorReportPPMI.addActionListener(popupActionListener);
        createDebtorReportFullPPMI.addActionListener(popupActionListener);

        pmiDeleteCustomer.addActionListener(popupActionListener);

        productCodesBtn = new JButton("Products");
        productCodesBtn.setToolTipText("Add popular items, accessed via the Code button, when invoicing.");
        productCodesBtn.setMaximumSize(new Dimension(110, 25));
        productCodesBtn.setMargin(new Insets(0, 0, 0, 0));
        productCodesBtn.setPreferredSize(new Dimension(80, 25));
        productCodesBtn.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {
                if (fullyLoaded) {
                    try {
                        loadVATRates();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    // Negated non-null test: ProductCodeUI is created on first use, later clicks
                    // show and raise the existing frame. VAT rates are reloaded on every click
                    // first.
                    if (!(productCode instanceof Object)) {
                        productCode = new ProductCodeUI(frmPyxisInvoicing);
                    } else {
                        productCode.frame.setVisible(true);
                        productCode.frame.toFront();
                    }
                }
            }
        });
        productCodesBtn.setFont(new Font("Lucida Grande", Font.PLAIN, 10));
        contentPane.add(productCodesBtn, "flowy,cell 5 1,alignx right,aligny center");

        docTypeNumberLbl = new JLabel("INVOICE NO. ");
        docTypeNumberLbl.setForeground(new Color(178, 34, 34));

        docTypeNumberLbl.setFont(new Font("Lucida Grande", Font.PLAIN, 15));
        contentPane.add(docTypeNumberLbl, "cell 2 1,growx");

        JLabel lblVersion = new JLabel("Version");
        lblVersion.setHorizontalAlignment(SwingConstants.CENTER);
        lblVersion.setFont(new Font("Lucida Grande", Font.PLAIN, 9));
        contentPane.add(lblVersion, "flowx,cell 0 11,alignx left");
        // Shown version text. It is not read back anywhere in this method.
        lblVersion.setText("Pyxis Invoicing V. 2.7.0.0");

        versionLbl = new JLabel("\u00A9 2013 Example Software Limited");

        versionLbl.setFont(new Font("Lucida Grande", Font.PLAIN, 8));
        contentPane.add(versionLbl, "cell 4 11 2 1,alignx right");

        trialLbl = new JLabel("");

        trialLbl.setHorizontalAlignment(SwingConstants.CENTER);
        trialLbl.setFont(new Font("Lucida Grande", Font.PLAIN, 8));
        contentPane.add(trialLbl, "cell 0 1 6 1,growx");

        // Set only after every component exists. Listeners that test fullyLoaded ignore events
        // fired while the window was still being built, such as combo boxes being filled.
        fullyLoaded = true;

        // pass the top frame to the message class so that it can be used
        // to act as the parent window
        message.setAppMainWindow(UserInterface.frmPyxisInvoicing);



        // Customers are loaded on a background thread here, and selectCustomers() is also called
        // on this thread further down, before the frame is shown.
        loadCustomersThread = new Thread(loadCustRunnable);
        loadCustomersThread.start();

        // The task starts a further thread for the overall balance. It is scheduled once, 10
        // seconds (10000 ms) after startup, not repeated.
        task = new TimerTask() {
            public void run() {

                createBalanceThread = new Thread(createOverallBalanceRunnable);
                createBalanceThread.start();
            }
        };


        //  Set up application details
        PyxisAppName.setAppName("PyxisInvoicing");
        // The supplier name set here is inserted into every licence and trial message shown below.
        PyxisAppName.setAppSupplier("EXAMPLE SOFTWARE");
        PyxisAppName.setAppMainWindow(frmPyxisInvoicing);

        //  Check user registration
        PyxisConnection pCon = PyxisConnection.getInstance(frmPyxisInvoicing);
        // The registration table is created before checkUserStatus reads from it.
        PyxisConnection.createRegistrationTable();

        User user1 = new User();
        user1 = PyxisConnection.checkUserStatus();
        pyxisAppUser = user1;
        // Full details are loaded only for registered users. Otherwise pyxisAppUser stays the
        // status object returned by checkUserStatus.
        if (pyxisAppUser.isRegistered()) {
            pyxisAppUser = pCon.loadFullUserDetails();
        }


        // Run CheckTrialStatus
        new CheckTrialStatus().startTrial();
        // The trial-stop flag from CheckTrialStatus takes precedence over the user's own day
        // count. When it is set, the user record is not examined at all.
        boolean stop = new CheckTrialStatus().getTrialStatus();
        if (stop) {
            stopTheTrial = true;
            // Disabling the insert button stops new line items while the licence is expired.
            insertLineItemBtn.setEnabled(false);
            trialLbl.setForeground(Color.red);
            String message = String.format("Your %s licence has expired. %sLicences are available from %s",
                    PyxisAppName.getAppName(), NEWLINE, PyxisAppName.getAppSupplier());
            String htmlMessage = String.format("<html>Your %s licence has expired. To renew your licence, contact %s.</html>",
                    PyxisAppName.getAppName(), PyxisAppName.getAppSupplier());
            trialLbl.setText(htmlMessage);
            showMessage(message, "Licence Information");

        } else if (!pyxisAppUser.isPaidUser()) {
            // Unpaid users: 2 to 30 days left shows a warning and keeps the app usable, under 1
            // day stops it. Exactly 1 day matches neither branch, so no message is shown and
            // stopTheTrial keeps its value.
            if (pyxisAppUser.getDaysLeft() < 31 && pyxisAppUser.getDaysLeft() > 1) {
                trialLbl.setForeground(Color.red);
                String message = String.format("You have %d days left in your trial. %sContact %s to purchase a licence.",
                        pyxisAppUser.getDaysLeft(), NEWLINE, PyxisAppName.getAppSupplier());
                String htmlMessage = String.format("<html>You have %d days left in your trial. Contact %s to purchase a licence.</html>",
                        pyxisAppUser.getDaysLeft(), PyxisAppName.getAppSupplier());
                trialLbl.setText(htmlMessage);
                showMessage(message, "Trial Information");
                stopTheTrial = false;
            } else if (pyxisAppUser.getDaysLeft() < 1) {
                trialLbl.setForeground(Color.red);

                String message = String.format("Your %s trial has expired. %sContact %s to purchase a licence.",
                        PyxisAppName.getAppName(), NEWLINE, PyxisAppName.getAppSupplier());
                String htmlMessage = String.format("<html>Your %s trial has expired. To purchase your licence contact %s.</html>",
                        PyxisAppName.getAppName(), PyxisAppName.getAppSupplier());
                trialLbl.setText(htmlMessage);
                showMessage(message, "Trial Information");
                stopTheTrial = true;
            }
        } else if (pyxisAppUser.isPaidUser()) {

            // Paid users: 11 to 20 days and 2 to 10 days both warn and stay usable, under 1 day
            // stops the app. Exactly 1 day, or 21 days or more, shows nothing.
            if (pyxisAppUser.getDaysLeft() < 21 && pyxisAppUser.getDaysLeft() > 10) {
                trialLbl.setForeground(Color.gray);

                String message = String.format("Your licence will expire in %d days. %sContact %s to renew.",
                        pyxisAppUser.getDaysLeft(), NEWLINE, PyxisAppName.getAppSupplier());
                String htmlMessage = String.format("<html>Your licence will expire in %d days. Contact %s to renew.</html>",
                        pyxisAppUser.getDaysLeft(), PyxisAppName.getAppSupplier());
                trialLbl.setText(htmlMessage);
                showMessage(message, "Licence Information");
                stopTheTrial = false;
            } else if (pyxisAppUser.getDaysLeft() <= 10 && pyxisAppUser.getDaysLeft() > 1) {
                trialLbl.setForeground(Color.gray);

                String message = String.format("Your licence will expire in %d days. %sContact %s to renew.",
                        pyxisAppUser.getDaysLeft(), NEWLINE, PyxisAppName.getAppSupplier());
                String htmlMessage = String.format("<html>Your licence will expire in %d days. Contact %s to renew.</html>",
                        pyxisAppUser.getDaysLeft(), PyxisAppName.getAppSupplier());
                trialLbl.setText(htmlMessage);
                showMessage(message, "Licence Information");
                stopTheTrial = false;
            } else if (pyxisAppUser.getDaysLeft() < 1) {
                trialLbl.setForeground(Color.red);
                String message = String.format("Your %s licence has expired. %sLicences are available from %s",
                        PyxisAppName.getAppName(), NEWLINE, PyxisAppName.getAppSupplier());
                String htmlMessage = String.format("<html>Your %s licence has expired. To renew your licence, contact %s.</html>",
                        PyxisAppName.getAppName(), PyxisAppName.getAppSupplier());
                trialLbl.setText(htmlMessage);
                showMessage(message, "Licence Information");
                stopTheTrial = true;
            }
        }

        // The day count passed here comes from user1, the initial status check, not from the fully
        // loaded details held in pyxisAppUser.
        if (pyxisAppUser.isPaidUser()) {
            if (user1.getDaysLeft() > 30) {
                new CheckTrialStatus().resetTrial(user1.getDaysLeft());
            }
        }

        // Centring comes first as the fallback position. restoreWindowLocations below then moves
        // the frame if it has a stored position.
        frmPyxisInvoicing.setLocationRelativeTo(null);

        buttonThread = new Thread(loadPrefsRunnable);
        buttonThread.start();

        try {
            restoreWindowLocations(frmPyxisInvoicing);
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        Timer timer = new Timer();
        // The single-shot balance task is scheduled on a java.util.Timer thread. Its run() starts
        // another thread for the calculation itself.
        timer.schedule(task, 10000);

        // MAC LAYOUT RESIZE

        if (osName.startsWith("Mac")) {
            // On Mac the frame is packed to its preferred size, 1125 x 820 on non-Windows systems,
            // after the stored location has been applied.
            frmPyxisInvoicing.pack();
        }

        try {
            selectCustomers();
        } catch (SQLException e1) {
            e1.printStackTrace();
        }


        // The frame is shown only after customers are selected. checkCustomersTable and directory
        // creation run after it is visible.
        frmPyxisInvoicing.setVisible(true);

        // customer panel check
        checkCustomersTable();

        createInitialDirectories();

    }
	
	/**
	 * Only a double click selects a customer. An id of 0 means no customer was resolved, and
	 * nothing changes.
	 */
	protected void selectCustomerAfterDoubleClick(MouseEvent ev){
		if (ev.getClickCount() == 2) {
	        int cId = selectCustomerIDviaMouseClick();
	        if (cId != 0){
	        	selectCustomerAndContactForStatements(cId);
	        	addCustomerMainContactToGUI(getTheMainCustomer(), getTheContact());
	        }
		}
	}
	
	/**
	 * Each supported country refills the county list from its own array. US states use the label
	 * "State". Any other country hides both the combo and its label.
	 */
	protected void switchCountries(){
		if (customerCountryCombo.getSelectedItem().equals("Ireland")){
			lblCounty.setText("County");
			// The list is cleared before refilling, so entries from a previous country don't pile
			// up.
			countyCombo.removeAllItems();
			countyCombo.setVisible(true);
			lblCounty.setVisible(true);
			for (String s : COUNTIES_IN_IRELAND){
				countyCombo.addItem(s);
			}
			return;
		}
		else if (customerCountryCombo.getSelectedItem().equals("United Kingdom")){
			lblCounty.setText("County");
			countyCombo.removeAllItems();
			countyCombo.setVisible(true);
			lblCounty.setVisible(true);
			for (String s : COUNTIES_UK){
				countyCombo.addItem(s);
			}
			return;
		}
		else if (customerCountryCombo.getSelectedItem().equals("United States")){
			lblCounty.setText("State");
			countyCombo.removeAllItems();
			countyCombo.setVisible(true);
			lblCounty.setVisible(true);
			for (String s : US_STATES){
				countyCombo.addItem(s);
			}
			return;
		}
		else if (customerCountryCombo.getSelectedItem().equals("Northern Ireland")){
			lblCounty.setText("County");
			countyCombo.removeAllItems();
			countyCombo.setVisible(true);
			lblCounty.setVisible(true);
			for (String s : SIX_COUNTIES){
				countyCombo.addItem(s);
			}
			return;
		}
		//default: hide the county field
		countyCombo.setVisible(false);
		lblCounty.setVisible(false);
	}
	
	/**
	 * Creates any initial directories needed.
	 */
	private void createInitialDirectories(){
		// Creates four folders under HOME_PATH/PyxisInvoicingDirectory. An exception stops the
		// folders after it, and the error is only printed.
		try {
			createDirectory(HOME_PATH + FILE_SEPARATOR + "PyxisInvoicingDirectory"
					+ FILE_SEPARATOR + "Delivery_Notes" + FILE_SEPARATOR);
			createDirectory(HOME_PATH + FILE_SEPARATOR + "PyxisInvoicingDirectory"
					+ FILE_SEPARATOR + "CreditNotes" + FILE_SEPARATOR);
			createDirectory(HOME_PATH + FILE_SEPARATOR + "PyxisInvoicingDirectory"
					+ FILE_SEPARATOR + "Invoices" + FILE_SEPARATOR);
			createDirectory(HOME_PATH + FILE_SEPARATOR + "PyxisInvoicingDirectory"
					+ FILE_SEPARATOR + "Statements" + FILE_SEPARATOR);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void setNextNumberForCreditNoteRemote(){
		PyxisInvoicingConnection dbConn = new PyxisInvoicingConnection(frmPyxisInvoicing);
		
		try{
			// The number is stored and the flag set only when the query succeeds. On SQLException
			// both stay as they were.
			int creditNoteNumber = dbConn.getNextCreditNoteNumber();
			setCurrentCreditNoteNumber(creditNoteNumber);
			setCreditNoteNumberSet(true);
		}catch(SQLException e){
			e.printStackTrace();
		}finally{
			dbConn.closeConnection();
		}
	}
	
	/**
	 * Returns the last entry whose customer id matches. Returns null when the list is null or has
	 * no match.
	 */
	protected CustomerContact selectCustomerFromArrayListOfCustomers(int custId){
		CustomerContact cust = null;
		if (custArrayList != null){
			for (CustomerContact c : custArrayList){
				if (c.getCustomerId() == custId)
					 cust = c;
			}
			return cust;
		}
		return cust;
	}
	
	/**
	 * Fills in today's date only when none is chosen, so a date the user picked is kept.
	 */
	protected void setInvoiceDate(){
		if (docDateChooser.getDate() == null){
			Calendar cal = Calendar.getInstance();
			Date now = cal.getTime();
			docDateChooser.setDate(now);
		}
	}
	
	/**
	 * whereXEquals is put into the SQL text as a column name. Only the value, flag and customer id
	 * are bound as parameters, so callers must pass a fixed column name.
	 */
	public void loadSingleCustomerAllNonInvoicedJobs(String whereXEquals, String  toSearchFor, int custId){
		p("Loading single Customer");
		//load the job table data for one customer.
		String tableName = "ordersQuotes";
		PyxisInvoicingConnection dbConn = new PyxisInvoicingConnection(frmPyxisInvoicing);
		Connection con = dbConn.openDatabaseConnection();
		// Both job vectors are cleared first, so each call replaces the previous customer's jobs.
		jobsTableColumnNames.clear();
		jobsTableRowData.clear();
		// Only rows with P = 'YES' for this customer are returned, ordered by Order_No. The six
		// selected columns match the six header names added below, in order.
		String sql = "SELECT Id, Quantity, Job_Details, Price, Order_No, Cust_No  FROM " 
				+ tableName  + " WHERE " + whereXEquals +
				"=?" + " AND P=? AND Cust_No=? Order by Order_No";
		try {
			PreparedStatement preparedStmt = con.prepareStatement(sql);
			preparedStmt.setString(1, toSearchFor);
			preparedStmt.setString(2, "YES");
			preparedStmt.setInt(3, custId);
			int count = 0;
			ResultSet rSetS = preparedStmt.executeQuery();
			ResultSetMetaData mDataS = rSetS.getMetaData();
			//Get the number of columns in the result set.
			int columns = mDataS.getColumnCount();	
			//count the columns.
			for (int i = 1; i < columns + 1; i++){
				count++;
			}
			
			jobsTableColumnNames.add("ID");
			jobsTableColumnNames.add("Quantity");
			jobsTableColumnNames.add("Description");
			jobsTableColumnNames.add("Price");
			jobsTableColumnNames.add("Job No.");
			jobsTableColumnNames.add("Cust No.");
			
			/* This is the data retrieved from the table. The model data vector is called 
			 * after the table has been initialized.
			 */
			while (rSetS.next()){
				Vector<Object> row = new Vector<Object>(columns);
				for (int i = 1; i < columns +1; i++){						
					//Pick up each of the different columns from the table	
						row.addElement(rSetS.getObject(i));
				}
				jobsTableRowData.addElement(row);
			}
			dbConn.closeConnection();
		} catch (SQLException e) {
			showErrorMessage("Error filling the table data: " + e.getMessage(), "Error PCI 4294");
			e.printStackTrace(); 
		}finally{
			dbConn.closeConnection();
		}
	}
	
	public void updateDebtorTable(){
		TableModel model = debtorTable.getModel();
		debtorTable.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
		((DefaultTableModel)model).setDataVector(debtorTableRowData, debtorTableColumnNames);
		// Widths and renderers are applied only when there are rows. The "Current" and "Overdue"
		// columns are found by name, so the headers must use those exact names.
		if (debtorTable.getRowCount() > 0){
			debtorTable.getColumnModel().getColumn(0).setPreferredWidth(35);
			debtorTable.getColumnModel().getColumn(1).setPreferredWidth(250);
			int f1 = getColNames(debtorTable, "Current");
			tableColumn = debtorTable.getColumnModel().getColumn(f1);
			tableColumn.setCellRenderer(new InvoiceTableCellRenderer());
			f1 = getColNames(debtorTable, "Overdue");
			tableColumn = debtorTable.getColumnModel().getColumn(f1);
			tableColumn.setCellRenderer(new InvoiceTableCellRenderer());
		}
	}
	/**
	 * Loads the selected customer's jobs that have INV = 'NO'. Nothing happens when no row is
	 * selected.
	 */
	private void loadCustomerUnInvoicedJobs(){
		if (customersTable.getSelectedRowCount() >0){
			int rowIndex = customersTable.getSelectedRow();
			String colName = "Cust No.";
			// The customer column is found by its header name, so this still works after columns
			// are reordered. The cell must hold an Integer for the cast below.
			int check = getColNames(customersTable,colName);
			p("the column index is " + check);
			int id  = (Integer) customersTable.getValueAt(rowIndex, check);
			loadSingleCustomerAllNonInvoicedJobs("INV", "NO", id);
		}
	}
	
	/**
	 * Loads all customers.
	 **/
	public void loadAllCustomers(){
		showProgressDialog();
		
		PyxisInvoicingConnection dbConn = new PyxisInvoicingConnection(frmPyxisInvoicing);
		Connection con = dbConn.openDatabaseConnection();
		customerTableColumnNames.clear();
		customerTableRowData.clear();
	
		String sql = "SELECT CustomerId, lastname, firstname, CompanyOrg, mobile, tel, email, Id FROM CONTACTS ORDER BY LastName, firstName" ;
		try {
			p("SELECTING CUSTOMERS . . .");
			PreparedStatement preparedStmt = con.prepareStatement(sql);
			
			int count = 0;
			ResultSet rSetS = preparedStmt.executeQuery();
			ResultSetMetaData mDataS = rSetS.getMetaData();
			//Get the number of columns in the result set.
			int columns = mDataS.getColumnCount();	
			//count the columns.
			for (int i = 1; i < columns + 1; i++){
				count++;
			}
			customerTableColumnNames.add("Cust No.");
			customerTableColumnNames.add("Last Name");
			customerTableColumnNames.add("First Name");
			customerTableColumnNames.add("Org.");
			customerTableColumnNames.add("Mobile");
			customerTableColumnNames.add("Telephone");
			customerTableColumnNames.add("Email");
			customerTableColumnNames.add("Print");
			customerTableColumnNames.add("Ct.");
			
			/* This is the data retrieved from the table. The model data vector is called 
			 * after the table has been initialized.
			 */
			custArrayList.clear();
			
			while (rSetS.next()){
				CustomerContact c = new CustomerContact();
				Vector<Object> row = new Vector<Object>(columns);
				c.setContactId(rSetS.getInt("Id"));
				c.setCustomerId(rSetS.getInt("CustomerId"));
				c.setFirstName(rSetS.getString("firstname"));
				c.setLastName(rSetS.getString("lastname"));
				c.setCompanyOrg(rSetS.getString("CompanyOrg"));
				c.setMobileNumber(rSetS.getString("mobile"));
				c.setLandLine(rSetS.getString("tel"));
				c.setEmailAddress(rSetS.getString("email"));
				
				
				custArrayList.add(c);
				// The last column, the contact id, goes after the check box into "Ct.".
				for (int i = 1; i < columns; i++){						
					//Pick up each of the different columns from the table	
						row.addElement(rSetS.getObject(i));
				}
			
				row.addElement(true);  //add default state for check box.
				row.addElement(c.getContactId());
				customerTableRowData.addElement(row);
			}
				
			// count equals the number of result columns, so the table is refreshed whenever the
			// query returns any columns, even with no rows.
			if (count > 0){
				updateCustomersTable();
			}
			dbConn.closeConnection();
			try {
				// Keeps the progress dialog showing for 2 seconds after a successful load before
				// hiding it.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			hideProgressDialog();
		} catch (SQLException e) {
			showErrorMessage("Error filling the Employee table data: " + e.getMessage(), "Error PCI 4294");
			e.printStackTrace();
		}finally{
			dbConn.closeConnection();
		}
	}
	
	/**
	 * Expects the column names to include both "Print" and "Ct.", because both are looked up by
	 * name here.
	 */
	public static void updateCustomersTable(){
		TableModel model = customersTable.getModel();
		customersTable.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
		((DefaultTableModel)model).setDataVector(customerTableRowData, customerTableColumnNames);
		int f1 = getColNames(customersTable, "Print");
		tableColumn = customersTable.getColumnModel().getColumn(f1);
	
		// Setting the minimum, maximum and current width to 0 hides "Ct." while keeping its value
		// in the model.
		int ct = getColNames(customersTable, "Ct.");
		customersTable.getColumnModel().getColumn(ct).setPreferredWidth(0);
		customersTable.getColumnModel().getColumn(ct).setMinWidth(0);
		customersTable.getColumnModel().getColumn(ct).setMaxWidth(0);
		customersTable.getColumnModel().getColumn(ct).setWidth(0);
		
		// The "Print" column is edited as a Boolean checkbox. Every row starts at true.
		tableColumn.setCellEditor(customersTable.getDefaultEditor(Boolean.class));
		tableColumn.setCellRenderer(new TableColumnCheckBoxRenderer());
	}
	
	/**
	 * Only prints each customer's id and main contact id. Nothing is changed.
	 */
	protected void checkCustomersTable(){
		PyxisInvoicingConnection pConn = new PyxisInvoicingConnection();
		
		Connection con = pConn.openDatabaseConnection();
		
		String sql = "SELECT Id, MainContactId FROM customers";
		
		try {
			PreparedStatement preparedStmt = con.prepareStatement(sql);
			
			ResultSet rSetS = preparedStmt.executeQuery();
			
			while (rSetS.next()){
				Customer c = new Customer();
				c.setCustomerId(rSetS.getInt("Id"));
				c.setMainContactId(rSetS.getInt("MainContactId"));
				
				message.print("CUSTOMER ID " + c.getCustomerId() + " MAIN CONTACT ID " + 
						c.getMainContactId());
			}
			
			
		} catch (SQLException e) {
			showErrorMessage("Errorselecting customers from database: " + e.getMessage(),
				"Error CJUI 978");
			e.printStackTrace();
		}finally{
			pConn.closeConnection();
		}
		
	}
	
	/**
	 * Returns true when at least one customers row has this id, and false on no match or on SQL
	 * error. Because custID is an int, the concatenated SQL always holds a number.
	 */
	protected static boolean checkIfCustomerExists(int custID){
		boolean found = false;
		PyxisInvoicingConnection pConn = new PyxisInvoicingConnection();
		
		Connection con = pConn.openDatabaseConnection();
		String sql = "SELECT * FROM customers WHERE ID=" + custID;
		
		try {
			PreparedStatement preparedStmt = con.prepareStatement(sql);
			
			ResultSet rSetS = preparedStmt.executeQuery();
			
			while (rSetS.next()){
				Customer c = new Customer();
				c.setMainContactId(rSetS.getInt("MainContactId"));
				message.print("check if exists CUSTOMER ID " + c.getCustomerId() + " MAIN CONTACT ID " + 
						c.getMainContactId());
				found = true;
			}
		} catch (SQLException e) {
			showErrorMessage("Error selecting customer data from database: " + e.getMessage(),
				"Error CJUI 2906");
			e.printStackTrace();
		}finally{
			pConn.closeConnection();
		}
		return found;
	}
	
	
	protected static void deleteContactIfNoMainCustomerExists() throws SQLException{
		boolean reloadCustomers = false;
		int mainCustomerId  = 0;
		int contactId = 0;
		
		// Looks up each contact's customer id in customers, one query per map entry.
		Iterator itr = contactCustHM.entrySet().iterator();
		while (itr.hasNext()){
			Map.Entry pair = (Map.Entry) itr.next();
			p(pair.getKey() + " = " + pair.getValue());
			mainCustomerId = (Integer)pair.getValue();
			contactId = (Integer)pair.getKey();
			checkIfCustomerExists(mainCustomerId);
		}
		
		if (reloadCustomers){
			mainContactIdsAL.clear();
			loadAllCustomersIntoArrayList();
			showAllFromCustomerArrayList(custArrayList);
		}		
	}
	
	/**
	 * loads all customers into an ArrayList (custArrayList)
	 */
	protected static void loadAllCustomersIntoArrayList() {
		PyxisInvoicingConnection dbConn = new PyxisInvoicingConnection(frmPyxisInvoicing);
		Connection con = dbConn.openDatabaseConnection();
		String sql = "SELECT   ID, CustomerId, firstname, lastname, CompanyOrg, Mobile, Tel, Email " +
				"FROM CONTACTS ORDER BY LastName, firstName";
		try {
			PreparedStatement preparedStmt = con.prepareStatement(sql);
			
			int count = 0;
			ResultSet rSetS = preparedStmt.executeQuery();
			ResultSetMetaData mDataS = rSetS.getMetaData();
			//Get the number of columns in the result set.
			int columns = mDataS.getColumnCount();	
			//count the columns.
			for (int i = 1; i < columns + 1; i++){
				count++;
			}
			
			// Only custArrayList is cleared here. mainContactIdsAL and mainCustIdsAL keep growing
			// on each call. contactCustHM is keyed by contact id, so a repeated contact overwrites
			// its earlier entry.
			custArrayList.clear();
			/* This is the data retrieved from the table. The model data vector is called 
			 * after the table has been initialized.
			 */
			while (rSetS.next()){
				CustomerContact cContact = new CustomerContact();
				cContact.setContactId(rSetS.getInt("ID"));
					cContact.setCustomerId(rSetS.getInt("CustomerId"));
					cContact.setFirstName(rSetS.getString("firstname"));
					cContact.setLastName(rSetS.getString("lastname"));
					cContact.setCompanyOrg(rSetS.getString("CompanyOrg"));
					cContact.setMobileNumber(rSetS.getString("Mobile"));
					cContact.setLandLine(rSetS.getString("Tel"));
					cContact.setEmailAddress(rSetS.getString("Email"));
					
					p("adding " + cContact.getFirstName() + " con id " + cContact.getContactId() +
							" cust id " + cContact.getCustomerId());
					mainContactIdsAL.add(cContact.getContactId());
					mainCustIdsAL.add(cContact.getCustomerId());
					custArrayList.add(cContact);
					contactCustHM.put(cContact.getContactId(), cContact.getCustomerId());
			}
			deleteContactIfNoMainCustomerExists();
		} catch (SQLException e) {
			showErrorMessage("Errorselecting customers from database: " + e.getMessage(),
				"Error CJUI 978");
			e.printStackTrace();
		}finally{
			dbConn.closeConnection();
			// The progress dialog is hidden in finally, so it closes even when the query fails.
			hideProgressDialog();
		}
		
	}
	
	/**
	 * Rebuilds the shared customer table vectors from the given list and pushes them to the table.
	 * The column names and the row elements must stay in the same order.
	 */
	private static void showAllFromCustomerArrayList(ArrayList<CustomerContact> al){
		customerTableColumnNames.clear();
		customerTableRowData.clear();
		customerTableColumnNames.add("Cust No.");
		customerTableColumnNames.add("Last Name");
		customerTableColumnNames.add("First Name");
		customerTableColumnNames.add("Org.");
		customerTableColumnNames.add("Mobile");
		customerTableColumnNames.add("Telephone");
		customerTableColumnNames.add("Email");
		customerTableColumnNames.add("Print");
		customerTableColumnNames.add("Ct.");
		
		for (CustomerContact c : al){
			p("check " + c.getFirstName());
		}
		for(int i = 0; i < al.size(); i++){
			// Each row holds nine values, one per column name above. The capacity of 8 is only the
			// starting size; the Vector grows to fit.
			Vector<Object> row = new Vector<Object>(8);
			CustomerContact cust = new CustomerContact();
			cust = al.get(i);
			//add the row
			row.addElement(cust.getCustomerId());
			row.addElement(cust.getLastName());
			row.addElement(cust.getFirstName());
			row.addElement(cust.getCompanyOrg());
			row.addElement(cust.getMobileNumber());
			row.addElement(cust.getLandLine());
			row.addElement(cust.getEmailAddress());
			row.addElement(true);  //add default state for check box.
			// The contact id goes in the "Ct." column, which updateCustomersTable hides.
			row.addElement(cust.getContactId());
			customerTableRowData.add(row);
		}
		updateCustomersTable();
	}
	

	public void clearJobReferenceText(){
		jobReferenceTxt.setText("");
	}
	

	/**
	 * Fills the item fields from a job and appends its job number to the reference text. Each
	 * unique job/quote number is recorded once in jobNumbers.
	 */
	public void setSelectedCustomer(ShortJobObject job){	
		double singleCost = 0;
			// Below 40 items the job is entered as quantity times unit price. For example, price
			// 100 and quantity 4 give 25 per item. At 40 or more it becomes one line of quantity 1
			// at the full price, prefixed with "(N Lot)".
			if (job.getQuantity() < 40){//Fewer than 40 items:
				//calculate the price per item.
				singleCost = job.getPrice() / (job.getQuantity());
				itemPriceSpin.setValue(singleCost);
				itemDescriptionTxt.setText(job.getJobDetails());
				qtySpin.setValue(job.getQuantity());
			}
			else{
				//set the price for the whole job
				itemPriceSpin.setValue(job.getPrice());
				qtySpin.setValue(1);
				itemDescriptionTxt.setText("(" + job.getQuantity() + " Lot) " + job.getJobDetails());
			}
			// Numbers are appended with a leading space, so the reference text builds up across
			// jobs until clearJobReferenceText empties it.
			String jobRefTxt = jobReferenceTxt.getText();
			jobReferenceTxt.setText(jobRefTxt + " " + String.valueOf(job.getJobNumber()));
			// The contains check keeps jobNumbers free of duplicates when the same job is picked
			// more than once.
			if (isNumeric(String.valueOf(job.getUniqueJobQuoteNumber())) && 
					(!jobNumbers.contains(job.getUniqueJobQuoteNumber())) ){
				jobNumbers.add(job.getUniqueJobQuoteNumber());
				
			}
	}
	
	/**
	 * Resets the whole document to a blank invoice. The lists are emptied before
	 * updateLineItemsTable so that the table redraws empty.
	 */
	public void clearCurrentInvoice(){
		newDocument = true;
		docTypeNumberLbl.setText("");
		setInvoiceNumberSet(false);
		setCurrentInvoiceOpen(false);
		subTotalTxt.setText("");
		docTotalTxt.setText("");
		totalVatTxt.setText("");
		invoiceAmountsPerVatRateHashMap.clear();
		lineItemObjectsArray.clear();
		lineItemsColumnNames.clear();
		lineItemsRowData.clear();
		invoiceVatBreakdown.clear();
		updateLineItemsTable();
		jobReferenceTxt.setText("");
		custOrderNumberTxt.setText("");
		jobNumbers.clear();
		itemDiscountPercentSpin.setValue(0d);
		itemPriceSpin.setValue(0d);
		itemProductCodeCombo.setSelectedItem("Code");
		qtySpin.setValue(1);
		// The label is cleared above and then set to "Invoice" here, so it always ends showing
		// "Invoice".
		docTypeNumberLbl.setText("Invoice");
		setCreditNote(false);
	}
	
	public void setSelectedCustomerForViewTransactions(CustomerContact selectedCustomer){
		clearCurrentInvoice();
		this.selectedCustomer = selectedCustomer;
	}
	
	/**
	 * Clears the current document before switching customer, so no earlier line items carry over.
	 */
	public void setSelectedCustomer(CustomerContact selectedCustomer){
		clearCurrentInvoice();
		customerNameTxt.setText(selectedCustomer.getFirstName()+" "+ selectedCustomer.getLastName());
		String addr = selectedCustomer.getCompanyOrg()+", " +selectedCustomer.getAddress1()+", "+selectedCustomer.getTownCity()+", "+selectedCustomer.getCounty();
		// Long addresses are cut to 34 characters plus "...". A 40-character address therefore
		// shows as 37 characters.
		if(addr.length() > 35){
			addr = addr.substring(0, 34) + "...";
		}
		customerAddressTxt.setText(addr); 
		this.selectedCustomer = selectedCustomer;
	}
	
	/**
	 * Unlike the single-argument overload, this one does not clear the current document, so
	 * several jobs can be added to one invoice.
	 */
	public void setSelectedCustomer(CustomerContact selectedCustomer, ShortJobObject job){
	
		customerNameTxt.setText(selectedCustomer.getFirstName()+" "+ selectedCustomer.getLastName());
		String addr = selectedCustomer.getCompanyOrg()+", " +selectedCustomer.getAddress1()+", "+selectedCustomer.getTownCity()+", "+ selectedCustomer.getCounty();
		if(addr.length() > 35){
			addr = addr.substring(0, 34) + "...";
		}
		customerAddressTxt.setText(addr); 
		this.selectedCustomer = selectedCustomer;
		double singleCost = 0d;
		// Small quantities are priced per unit, larger ones as a single lot
		if(job.getQuantity() < 40){
			singleCost = job.getPrice() / job.getQuantity();
			itemPriceSpin.setValue(singleCost);
			itemDescriptionTxt.setText(job.getJobDetails());
			p("");
			p("SET ITEM DESCRIPTION ");
			p("");
			qtySpin.setValue(job.getQuantity());
		} else {
			itemPriceSpin.setValue(job.getPrice());
			qtySpin.setValue(1);
			itemDescriptionTxt.setText("("+job.getQuantity()+" Lot) "+job.getJobDetails());
		}
		
		String jobRefTxt = jobReferenceTxt.getText();
		// Job numbers build up in the reference field, each preceded by a space.
		jobReferenceTxt.setText(jobRefTxt+" "+String.valueOf(job.getJobNumber()));
		// Each quote number is kept once, and only when its text is numeric.
		if (isNumeric(String.valueOf(job.getUniqueJobQuoteNumber())) && !jobNumbers.contains(job.getUniqueJobQuoteNumber())) {
			jobNumbers.add(job.getUniqueJobQuoteNumber());
		}
	}
	
	/**
	 * The given id is mapped through selectContactId before the query runs. If no row matches, or
	 * the query fails, an empty CustomerContact is returned rather than null. If several rows
	 * match, the last one wins.
	 */
	protected CustomerContact selectSingleCustomer(int customerId) {

		int id = selectContactId(customerId);
		CustomerContact selectedCustomer = new CustomerContact();
		String tableName = "CONTACTS";
		PyxisInvoicingConnection dbConn = new PyxisInvoicingConnection(frmPyxisInvoicing);
		Connection con = dbConn.openDatabaseConnection();
		String select = "SELECT firstname, lastname, Companyorg, address1, townCity, county, country FROM ";
		String sql = select + tableName+" WHERE id=?";
		try {
			p("SELECTING Customer contact. . .");
			PreparedStatement preparedStmt = con.prepareStatement(sql);
			preparedStmt.setInt(1, id);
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
				selectedCustomer.setCompanyOrg(rSetS.getString("CompanyOrg"));
				selectedCustomer.setAddress1(rSetS.getString("Address1"));
				selectedCustomer.setTownCity(rSetS.getString("TownCity"));
				selectedCustomer.setCountry(rSetS.getString("Country"));
				selectedCustomer.setCounty(rSetS.getString("County"));
				selectedCustomer.setCustomerId(customerId);
			}
			return selectedCustomer;
		} catch (SQLException e) {
			showErrorMessage("Error filling the Employee table data: "+e.getMessage(), "Error PCI 318");
			e.printStackTrace();
		} finally {
			// The connection is closed on every path, including the early return inside try.
			dbConn.closeConnection();
		}
		return selectedCustomer;
	}
	
	/**
	 * The returned File is the same whether or not mkdirs succeeded. Callers must check exists()
	 * themselves if creation matters.
	 */
	protected static File createDirectory(String directory){
		File dir = new File(directory);
		if(dir.exists()){
			return dir;
		} else {
			if (dir.mkdirs()){
				return dir;
			}
		}
		return dir;
	}

	protected static File createDirectory (){
		File dir = new File(HOME_PATH+FILE_SEPARATOR+"PyxisInvoicingDirectory");
		if(dir.exists()){
			return dir;
		} else {
			if (dir.mkdirs()){
				return dir;
			}
		}
		return dir;
	}
	
	/**
	 * The folders below all sit under HOME_PATH/PyxisInvoicingDirectory, and mkdirs also creates
	 * that parent when it is missing.
	 */
	protected static File createStationaryDirectory (){
		File dir = new File(HOME_PATH+FILE_SEPARATOR+"PyxisInvoicingDirectory"+FILE_SEPARATOR+"Stationary");	
		if(dir.exists()){
			return dir;
		} else {
			if (dir.mkdirs()){
				return dir;
			}
		}
		return dir;
	}
	
	protected static File createInvoicesDirectory	(){
		File dir = new File(HOME_PATH+FILE_SEPARATOR+"PyxisInvoicingDirectory"+FILE_SEPARATOR+"Invoices");	
		if(dir.exists()){
			return dir;
		} else {
			if (dir.mkdirs()){
				return dir;
			}
		}
		return dir;
	}
	protected static File createStatementsDirectory(){
		File dir = new File(HOME_PATH+FILE_SEPARATOR+"PyxisInvoicingDirectory"+FILE_SEPARATOR+"Statements");	
		if(dir.exists()){
			return dir;
		} else {
			if (dir.mkdirs()){
				return dir;
			}
		}
		return dir;
	}
	
	protected static File createCreditNotesDirectory (){
		File dir = new File(HOME_PATH+FILE_SEPARATOR+"PyxisInvoicingDirectory"+FILE_SEPARATOR+"CreditNotes");	
		if(dir.exists()){
			return dir;
		} else {
			if (dir.mkdirs()){
				return dir;
			}
		}
		return dir;
	}

	protected void openPaymentsCustomerViews(){
		// A null reference fails instanceof Object, so each view is created once and only shown on
		// later calls.
		if (paymentView instanceof Object) {
			PaymentEntryUI.frame.setVisible(true);
		} else {
			paymentView = new PaymentEntryUI();
			PaymentEntryUI.frame.setVisible(true);
		}
		if (cv instanceof Object) {
			CustomerView.frame.setVisible(true);
		} else {
			cv = new CustomerView();
			cv.loadAllCustomers();	
		}
	}
	
	public static void storeWindowLocations(JFrame f) throws Exception { 
        File file = new File(WINDOW_LOCATION_FILE_AND_PATH);  
        Properties p = new Properties();  
        // The frame is set back to normal first, so the saved bounds are the restored window size
        // and not the maximized one.
        f.setExtendedState(JFrame.NORMAL);
        Rectangle r = f.getBounds();
        int x = (int) r.getX();
        int y = (int) r.getY();
        int w = (int) r.getWidth();
        int h = (int) r.getHeight();
	    // The keys x, y, w and h must match the ones restoreWindowLocations reads.
	    p.setProperty("x", ""+x);  
	    p.setProperty("y", ""+y);  
	    p.setProperty("w", ""+w);  
	    p.setProperty("h", ""+h);  
        BufferedWriter br = new BufferedWriter(new FileWriter(file));  
        p.store(br, "Properties of the user frame");  
    } 

	public static void restoreWindowLocations(JFrame f) throws IOException { 
		// The frame becomes the static parent for every message dialog. This happens before the
		// file check, so it holds even on a first run with no saved file.
		frmPyxisInvoicing  = f;
        File file = new File(WINDOW_LOCATION_FILE_AND_PATH);  
        if(!file.exists()){
        	p("The window location file does not exist.");
        	return;
        } else {
        	p("The window location file does exist - reading it now.");
        }
        Properties p = new Properties();  
        BufferedReader br = new BufferedReader(new FileReader(file));  
        p.load(br);
        
        // A missing key passes null to parseInt, which throws NumberFormatException.
        int x = Integer.parseInt(p.getProperty("x"));
        int y = Integer.parseInt(p.getProperty("y"));
        int w = Integer.parseInt(p.getProperty("w"));
        int h = Integer.parseInt(p.getProperty("h"));
		Rectangle r = new Rectangle(x, y, w, h);
        f.setBounds(new Rectangle(x, y, w, h));

	}
    
	public void showMessage(String message, String title){
		JOptionPane.showMessageDialog(frmPyxisInvoicing, message, title, JOptionPane.INFORMATION_MESSAGE);
	}
	
	public static void showMessage(String message){
		String title = "";
		JOptionPane.showMessageDialog(frmPyxisInvoicing, message, title, JOptionPane.INFORMATION_MESSAGE);
	}

	public void showWarningMessage(String message, String title){
		JOptionPane.showMessageDialog(frmPyxisInvoicing, message, title, JOptionPane.WARNING_MESSAGE);
	}
	
	public static void showErrorMessage(String message, String title){
		JOptionPane.showMessageDialog(frmPyxisInvoicing, message, title, JOptionPane.ERROR_MESSAGE);
	}
	
	
	/**
	 * Debug output goes nowhere, so calls to p have no effect.
	 */
	protected static void p(String text){
	}
	
	protected JLabel getVersionLbl() {
		return versionLbl;
	}
	
	@Override
	public void setDialog(JDialog d, String text) {
		ProgressDialog progressDialog = new ProgressDialog();
	}
	
	@Override
	public void getDialog(){
		
	}
	protected JLabel getDocTypeNumberLbl() {
		return docTypeNumberLbl;
	}
	
	
	protected JTable getInvoiceTable() {
		return invoiceTable;
	}
	protected JSpinner getQtySpin() {
		return qtySpin;
	}
	protected JComboBox getItemProductCodeCombo() {
		return itemProductCodeCombo;
	}
	
	protected JTextArea getItemDescriptionTxt() {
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

	
	public void setCreditNote(boolean creditNote) {
		UserInterface.creditNote = creditNote;
	}
	
	public boolean isCreditNote() {
		return creditNote;
	}
	

	/**
	 * This blocks the calling thread for two seconds before reading. The preference string must
	 * hold at least three ';'-separated fields: item type, full statement, warnings.
	 */
	private void loadRadioButtonPreferences() {

		try {
			Thread.sleep(2000L);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		String sep = ";";
		// An unreadable file leaves the same defaults as a missing one.
		String booleanPreferences ="true;true;true";
		PyxisFileWorker.getInstance(frmPyxisInvoicing);
		try {
			booleanPreferences = PyxisFileWorker.getPreferences();
		} catch (IOException e) {
			e.printStackTrace();
		}
		String[] prefArray = booleanPreferences.split(sep);
		
		// Any value other than exactly "true" selects the alternative button.
		if(prefArray[0].equals("true")){
			rdBtnItem.setSelected(true);
		}else{
			rdBtnService.setSelected(true);
		}
		
		if(prefArray[1].equals("true")){
			rdoCompleteStatement.setSelected(true);
		}else{
			rdoStatementFields.setSelected(true);
		}
		if(prefArray[2].equals("true")){
			chckWarn.setSelected(true);
		} else {
			chckWarn.setSelected(false);
		}
	}
	
	private void updatePreferencesFile() {
		String sep = ";";	
		boolean rbInvoiceType = rdBtnItem.isSelected();
		boolean rbStatementFull = rdoCompleteStatement.isSelected();
		boolean warningsEnabled = chckWarn.isSelected();
		
		// The field order must match loadRadioButtonPreferences, e.g. "true;false;true".
		String selections = 
				rbInvoiceType +
				sep +
				rbStatementFull +
				sep +
				warningsEnabled 
				;
		
		PyxisFileWorker.getInstance(frmPyxisInvoicing);
		try {
			PyxisFileWorker.savePreferences(selections);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds the form's line item to the current invoice. If no invoice is open, it first assigns a
	 * number and inserts the invoice row, so the item always has an invoice id to point at.
	 */
	private void insertInvoiceLineItem() {
		if (getSelectedCustomer() == null) {
			showWarningMessage("No Customer has been selected.", "No Customer Selected");
			return;
		}
		if (isCurrentInvoiceOpen()) {
			PyxisInvoicingConnection pConn = new PyxisInvoicingConnection(frmPyxisInvoicing);
			// An issued invoice only takes a new line after the user confirms. It is then reopened
			// in the database and in memory, and it stays open until it is reissued.
			boolean thisInvoiceWasAlreadyIssued = pConn.wasDocIssued(getCurrentInvoiceNumber());
			String title = "Confirm Delete";
			String question = String.format("The Invoice, No. %s has already been issued. "+NEWLINE
					+"Are you sure you wish to add this Line Item?", getCurrentInvoiceNumber());
			if (thisInvoiceWasAlreadyIssued) {
				if (!areYouSure(question, title)) {
					return;
				}
				showMessage(String.format("Invoice No. %s will now remain open until"+NEWLINE
						+"it is reissued.", getCurrentInvoiceNumber()), "Invoice Open");
				pConn.reOpenInvoice(getCurrentInvoiceNumber());
				setCurrentInvoiceOpen(true);
				invoice.setIssued(false);
			}
		}
		// With no VAT rate to choose, the item is not added. The VAT rate window is opened
		// instead, and the user must add the item again afterwards.
		if (itemVatRateCombo.getSelectedItem() == null) {
			showWarningMessage("Please enter at least one VAT rate."+NEWLINE
					+"Note: Zero VAT can be entered."+NEWLINE
					+"The VAT Rate entry window will"+NEWLINE
					+"automatically open. Click OK "+NEWLINE
					+"to continue.", "No VAT Rates Entered");
			vatRateWindow = VatRatesUI.getInstance(frmPyxisInvoicing);
			VatRatesUI.frame.setState(JFrame.NORMAL);
			VatRatesUI.frame.setVisible(true);
			VatRatesUI.frame.toFront();
			return;
		}
		LineItem item = new LineItem();
		// These casts require the spinner models to hold Integer and Double values and the combo
		// box to hold Float items. Any other type throws ClassCastException here.
		item.setQuantity((Integer) qtySpin.getValue());
		String desc = itemDescriptionTxt.getText();
		// The euro sign is stored as the text "(EURO)", so descriptions keep only that spelled-out
		// form.
		desc = desc.replace("\u20ac", "(EURO)");
		item.setItemDescription(desc);
		item.setItemPrice((Double) itemPriceSpin.getValue());
		item.setLineItemDiscount((Double) itemDiscountPercentSpin.getValue());
		item.setVatRate((Float) itemVatRateCombo.getSelectedItem());
		item.setItemDeleted(false);
		if (item.isLineItemOk()) {
			PyxisInvoicingConnection dbConn = new PyxisInvoicingConnection(frmPyxisInvoicing);
			if (!isCurrentInvoiceOpen()) {
				try {
					int nextNo = (Integer) invoiceNumberSpin.getValue();
					int invoiceNumber = dbConn.getNextInvoiceNumber();
					// A number entered above the next free one may replace it
					if (nextNo > invoiceNumber) {
						String question = String.format("Do you wish to use %s as the next invoice number?", nextNo);
						if (!areYouSure(question, "New Invoice Number")) {
							return;
						}
						invoiceNumber = nextNo;
					}
					// The radio and check box preferences are saved each time a new invoice number
					// is taken.
					updatePreferencesFile();
					setCurrentInvoiceNumber(invoiceNumber);
					setInvoiceNumberSet(true);
				} catch (SQLException e) {
					showErrorMessage("Error getting the next invoice number: " + e.getMessage(), "Invoice Number Error");
					e.printStackTrace();
					return;
				} finally {
					dbConn.closeConnection();
				}
				invoice = createInvoiceObject(getCurrentInvoiceNumber());
				if (!invoice.invoiceDataOk) {
					showWarningMessage(invoice.getInvoiceErrorMessage(), "Invoice Data Errors");
					return;
				}
				dbConn.openDatabaseConnection();
				dbConn.insertNewInvoice(invoice);
				setCurrentInvoiceOpen(true);
				docTypeNumberLbl.setText("INVOICE "+getCurrentInvoiceNumber());
			}
			item.setInvoiceId(getCurrentInvoiceNumber());
			item.setLineItemId(dbConn.insertNewLineItem(item));
			if (item.getLineItemId() != 0) { // a line the database refused stays out of the totals
				lineItemObjectsArray.add(item);
			}
			try {
				loadInvoiceLineItems();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				dbConn.closeConnection();
			}
			// loadInvoiceLineItems recalculates the totals, so the total is read from the field
			// only after that call and then written back to the invoice row.
			String newInvoiceTotal = docTotalTxt.getText();
			double total = Double.valueOf(newInvoiceTotal);
			invoice.setInvoiceTotal(total);
			dbConn.updateInvoice(invoice);
			itemDiscountPercentSpin.setValue(0d);
		} else {
			showWarningMessage(item.getLineItemError(), "Line Item Error");
		}
	}

	public CustomerContact getSelectedCustomer() {
		return selectedCustomer;
	}

	public static void setCurrentCreditNoteOpen(boolean currentCreditNoteOpen) {
		UserInterface.currentCreditNoteOpen = currentCreditNoteOpen;
	}
	public static boolean isCurrentCreditNoteOpen() {
		return currentCreditNoteOpen;
	}
	
	public static void setCreditNoteNumberSet(boolean creditNoteNumberSet) {
		CreditNoteNumberSet = creditNoteNumberSet;
	}

	public static void setCurrentInvoiceOpen(boolean currentInvoiceOpen) {
		UserInterface.currentInvoiceOpen = currentInvoiceOpen;
	}
	public static boolean isCurrentInvoiceOpen() {
		return currentInvoiceOpen;
	}
	public static void setInvoiceNumberSet(boolean invoiceNumberSet) {
		UserInterface.invoiceNumberSet = invoiceNumberSet;
	}
	public static boolean isInvoiceNumberSet() {
		return invoiceNumberSet;
	}
	
	public static boolean isCreditNoteNumberSet() {
		return CreditNoteNumberSet;
	}
	
	public static void setCurrentCreditNoteNumber(int currentCreditNoteNumber) {
		UserInterface.currentCreditNoteNumber = currentCreditNoteNumber;
	}
	public static int getCurrentCreditNoteNumber() {
		return currentCreditNoteNumber;
	}
	
	public static void setCurrentInvoiceNumber(int currentInvoiceNumber) {
		UserInterface.currentInvoiceNumber = currentInvoiceNumber;
	}
	public static int getCurrentInvoiceNumber() {
		return currentInvoiceNumber;
	}
	
	public void setBufferedImageInTransformation(BufferedImage bufferedImageInTransformation) {
		this.bufferedImageInTransformation = bufferedImageInTransformation;
	}
	public BufferedImage getBufferedImageInTransformation() {
		return bufferedImageInTransformation;
	}

	
	private void insertCreditNoteLineItem() {
		
		// createInvoiceObject reads the selected customer's id, so a customer must be chosen
		// before anything is written.
		if(getSelectedCustomer() == null) {
			
			showWarningMessage("No Customer has been selected.", "No Customer Selected");
			return;
		} 
			
		
		LineItem item = new LineItem();
		
		// These casts require qtySpin to hold an Integer, the price and discount spinners to hold
		// Doubles, and the VAT combo to hold Float items. Any other type throws
		// ClassCastException.
		item.setQuantity((Integer) qtySpin.getValue());
		
		String desc = itemDescriptionTxt.getText();
		// The euro sign is stored as the text "(EURO)".
		desc = desc.replace("\u20AC", "(EURO)");
		item.setItemDescription( desc);
		
		item.setItemPrice((Double) itemPriceSpin.getValue());
		item.setLineItemDiscount((Double) itemDiscountPercentSpin.getValue());
		item.setVatRate((Float) (itemVatRateCombo.getSelectedItem()));
		item.setItemDeleted(false);

		if (item.isLineItemOk()) {
			PyxisInvoicingConnection dbConn = new PyxisInvoicingConnection(frmPyxisInvoicing);
			// An open credit note gets the item appended. Otherwise a new credit note number is
			// allocated and the credit note row is inserted first.
			if (isCurrentCreditNoteOpen()) {
				boolean issued = dbConn.wasCreditNoteIssued(getCurrentCreditNoteNumber());
				String title = "Confirm Insertion";
				String question = String.format("The CREDIT NOTE, No. %s has already been issued. " + NEWLINE
						+ "Are you sure you wish to Insert this Line Item?", getCurrentCreditNoteNumber());
				// Adding to an issued credit note needs confirmation, then reopens it and marks it
				// unissued until it is reissued.
				if (issued) {
					if (!areYouSure(question, title)) {
						return;
					}
					showMessage(String.format("CREDIT NOTE No. %s will now remain open until" + NEWLINE + "it is reissued.",
							getCurrentCreditNoteNumber()), "Credit Note Open");
					
					dbConn.reOpenCreditNote(getCurrentCreditNoteNumber());
					
					setCurrentCreditNoteOpen(true);
					invoice.setIssued(false);
					setCreditNoteNumberSet(true);

					updateExistingCreditNote(item, dbConn);

				} else {
					updateExistingCreditNote(item, dbConn);
				}
			} else {
				try {
					int creditNoteNumber = dbConn.getNextCreditNoteNumber();
					setCurrentCreditNoteNumber(creditNoteNumber);
					setCreditNoteNumberSet(true);
				} catch (SQLException e) {
					showErrorMessage("Error getting the next credit note number: " + e.getMessage(), "Credit Note Number Error");
					e.printStackTrace();
					return;
				} finally {
					dbConn.closeConnection();
				}
				invoice = createInvoiceObject(getCurrentCreditNoteNumber());

				if (!invoice.invoiceDataOk) {
					showWarningMessage(invoice.getInvoiceErrorMessage(), "Credit Note Data Errors");
					return;
				}
				// The finally block above closed the connection, so it is reopened for the
				// inserts.
				dbConn.openDatabaseConnection();
				// The credit note row is inserted before its line item, which carries the credit
				// note number as its invoice id.
				dbConn.insertNewCreditNote(invoice);

				setCurrentCreditNoteOpen(true);
				docTypeNumberLbl.setText("CREDIT NOTE " + getCurrentCreditNoteNumber());
				item.setInvoiceId(getCurrentCreditNoteNumber());
				// The database id returned for the new line is set on the item before it joins
				// lineItemObjectsArray, the list the totals are computed from.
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
				// docTotalTxt was just rewritten by updateSubtotalExcludingVAT through
				// loadCreditNotesLineItems. It holds a plain two-place decimal such as "123.45",
				// which Double.valueOf parses; reading it before the reload would store the
				// previous total.
				String newInvoiceTotal = docTotalTxt.getText();
				double total = Double.valueOf(newInvoiceTotal);
				invoice.setInvoiceTotal(total);
				dbConn.updateCreditNote(invoice);
				// Resets the discount so the next line does not inherit it.
				itemDiscountPercentSpin.setValue(0.00);

			}
			
		} else {
			showWarningMessage(item.getLineItemError(), "Line Item Error");

		}
		hideProgressDialog();
	}

	/**
	 * Adds a line to the current credit note. It rebuilds the Invoice object, reloads the lines,
	 * stores the recomputed total, and closes dbConn after the reload.
	 */
	protected void updateExistingCreditNote(LineItem item, PyxisInvoicingConnection dbConn) {
		invoice = createInvoiceObject(getCurrentCreditNoteNumber());

		if (!invoice.invoiceDataOk) {
			showWarningMessage(invoice.getInvoiceErrorMessage(), "Credit Note Data Errors");
			return;
		}

		setCurrentCreditNoteOpen(true);
		docTypeNumberLbl.setText("CREDIT NOTE " + getCurrentCreditNoteNumber());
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
		// Must follow the reload, which rewrites docTotalTxt with the recomputed two-place total.
		String newInvoiceTotal = docTotalTxt.getText();
		double total = Double.valueOf(newInvoiceTotal);
		invoice.setInvoiceTotal(total);
		dbConn.updateCreditNote(invoice);
		itemDiscountPercentSpin.setValue(0.00);
		hideProgressDialog();
	}
	
	
	/**
	 * Accepts an optional minus sign, digits and an optional fraction with at least one digit. "",
	 * "1.", ".5", "+1" and "1e3" are rejected.
	 */
	protected static boolean isNumeric(String str) {
		return str.matches("-?\\d+(\\.\\d+)?");
	}

	/**
	 * getSelectedCustomer() must not be null here. A new document always starts unissued and
	 * unpaid.
	 */
	private Invoice createInvoiceObject(int invoiceNumber) {
		Invoice inv = new Invoice();

		inv.setInvoiceId(invoiceNumber);
		inv.setCustomerId(getSelectedCustomer().getCustomerId());
		inv.setCustomerOrderNumber(custOrderNumberTxt.getText());
		inv.setYear(1);		
		inv.setOurRef(jobReferenceTxt.getText());
		inv.setDate(docDateChooser.getDate());
		inv.setIssued(false);
		inv.setPaid(false);

		return inv;
	}

	
	/**
	 * This does not clear or refill lineItemObjectsArray, and the LineItem built for each row is
	 * not added to it, so the totals use whatever the list already holds.
	 */
	protected void loadInvoiceLineItems() throws SQLException {
		
		lineItemsColumnNames.clear();
		lineItemsRowData.clear();

		p("Loading Invoice Line Items for invoice no. " + getCurrentInvoiceNumber());

		PyxisInvoicingConnection pConn = new PyxisInvoicingConnection(frmPyxisInvoicing);

		Connection con = pConn.openDatabaseConnection();
		Statement loadLineItemsStmt = con.createStatement();

		String tableName = "LINEITEMS";

		String sql = new StringBuilder().append("select ID, Description, Quantity, Amount, Discount, VatRate ")
				.append("FROM ").append(tableName).append(" ").append("WHERE InvoiceId=").append(getCurrentInvoiceNumber()).toString();

		p(new StringBuilder().append("Tge query is ").append(sql).toString());
		ResultSet rSet = loadLineItemsStmt.executeQuery(sql);

		ResultSetMetaData mData = rSet.getMetaData();
		int columns = mData.getColumnCount();

		
		// Seven headers cover the six selected columns plus the computed Value appended to each
		// row. The select list order must match these headers.
		lineItemsColumnNames.add("ID");
		lineItemsColumnNames.add("Description");
		lineItemsColumnNames.add("Qty.");
		lineItemsColumnNames.add("Price");
		lineItemsColumnNames.add("Disc.");
		lineItemsColumnNames.add("VAT R.");
		lineItemsColumnNames.add("Value");



		while (rSet.next()) {
			Vector<Object> row = new Vector<Object>(columns);	
				
			for (int i = 1; i < columns + 1; i++) {
				row.addElement(rSet.getObject(i));
			}
			
			// Line value after the percentage discount, shown in the extra "Value" column
			float value = rSet.getFloat		("Quantity") * rSet.getFloat("Amount");
			// Example: quantity 3 at 19.99 with discount 10 gives about 59.97 − 5.997 = 53.973,
			// shown as "53.97". This is computed in float, unlike the BigDecimal totals.
			float newValue = value - ((value * rSet.getFloat("Discount")) / 100);
			
			
			row.addElement(getBigDecimal(newValue));
			
			lineItemsRowData.addElement(row);
			
			LineItem item = new LineItem();
			item.setLineItemId(rSet.getInt("ID"));
			item.setItemDescription(rSet.getString("Description"));
			item.setQuantity(rSet.getInt("Quantity"));
			item.setItemPrice(rSet.getFloat("Amount"));
			item.setVatRate(rSet.getFloat("VatRate"));
			item.setLineItemDiscount(rSet.getFloat("Discount"));
			
		}
		
		
		updateLineItemsTable();
		
		updateSubtotalExcludingVAT();
		pConn.closeConnection();
	}
	
	
	protected void loadInvoiceLineItemsViaOpen() throws SQLException {
		
		
		lineItemsColumnNames.clear();
		lineItemsRowData.clear();
		// Unlike loadInvoiceLineItems, this rebuilds lineItemObjectsArray from the rows, so the
		// totals match the opened invoice.
		lineItemObjectsArray.clear();

		p("Loading Invoice Line Items for invoice no. " + getCurrentInvoiceNumber());

		PyxisInvoicingConnection pConn = new PyxisInvoicingConnection(frmPyxisInvoicing);

		Connection con = pConn.openDatabaseConnection();
		Statement loadLineItemsStmt = con.createStatement();

		String tableName = "LINEITEMS";

		String sql = new StringBuilder().append("select ID, Description, Quantity, Amount, Discount, VatRate ")
				.append("FROM ").append(tableName).append(" ").append("WHERE InvoiceId=").append(getCurrentInvoiceNumber()).toString();

		
		ResultSet rSet = loadLineItemsStmt.executeQuery(sql);

		ResultSetMetaData mData = rSet.getMetaData();
		int columns = mData.getColumnCount();

		
		lineItemsColumnNames.add("ID");
		lineItemsColumnNames.add("Description");
		lineItemsColumnNames.add("Qty");
		lineItemsColumnNames.add("Price");
		lineItemsColumnNames.add("Disc.");
		lineItemsColumnNames.add("VAT R.");
		lineItemsColumnNames.add("Value");



		while (rSet.next()) {
			Vector<Object> row = new Vector<Object>(columns);	
				
			for (int i = 1; i < columns + 1; i++) {
				row.addElement(rSet.getObject(i));
			}
			
			float value = rSet.getFloat		("Quantity") * rSet.getFloat("Amount");
			float newValue = value - ((value * rSet.getFloat("Discount")) / 100);
			
			
			row.addElement(getBigDecimal(newValue));
			
			lineItemsRowData.addElement(row);
			
			LineItem item = new LineItem();
			item.setLineItemId(rSet.getInt("ID"));
			item.setItemDescription(rSet.getString("Description"));
			item.setQuantity(rSet.getInt("Quantity"));
			item.setItemPrice(rSet.getFloat("Amount"));
			item.setVatRate(rSet.getFloat("VatRate"));
			item.setLineItemDiscount(rSet.getFloat("Discount"));
			lineItemObjectsArray.add(item);
			
		}
		setCurrentInvoiceOpen(true);
		
		updateLineItemsTable();
		
		updateSubtotalExcludingVAT();
		pConn.closeConnection();
	}
	

	/**
	 * Formats to exactly two decimals without grouping, so 1234.5 shows as "1234.50".
	 * DecimalFormat rounds HALF_EVEN.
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
	 * new BigDecimal(double) keeps the exact binary value, so 2.675, which is stored just below
	 * 2.675, rounds to 2.67.
	 */
	private BigDecimal getBigDecimalString(double dbl) {

		BigDecimal bd = new BigDecimal(dbl);

		bd = bd.setScale(2, RoundingMode.HALF_EVEN);

		return bd;
	}

	/**
	 * Always gives two decimals in plain notation, so 5 becomes "5.00".
	 */
	private String getBigDecimalString(BigDecimal bd) {

		bd = bd.setScale(2, RoundingMode.HALF_EVEN);

		return bd.toString();
	}

	private BigDecimal addBigDecimal(BigDecimal bd, BigDecimal bd2) {

		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(2);
		df.setMinimumFractionDigits(2);

		BigDecimal bd3 = null;

		bd3 = bd.add(bd2);
		bd3 = bd3.setScale(2, RoundingMode.HALF_EVEN);

		return bd3;
	}

	private BigDecimal divideBigDecimal(double dbl, double dbl2) {

		BigDecimal bd = new BigDecimal(dbl);
		BigDecimal bd2 = new BigDecimal(dbl2);

		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(4);
		df.setMinimumFractionDigits(4);

		BigDecimal bd3 = null;

		// Dividing by 100 always terminates. A double turned into a BigDecimal is a binary
		// fraction, and 100 has only the prime factors 2 and 5. A divisor with any other prime
		// factor could make divide throw ArithmeticException.
		bd3 = bd.divide(bd2);
		// Only three places are kept, so a fourth digit is rounded away: 12.25 / 100 = 0.1225,
		// which becomes 0.122 under HALF_EVEN.
		bd3 = bd3.setScale(3, RoundingMode.HALF_EVEN);

		return bd3;
	}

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

	private BigDecimal subtractBigDecimal(BigDecimal bd, BigDecimal bd2) {

		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(2);
		df.setMinimumFractionDigits(2);

		BigDecimal bd3 = null;

		bd3 = bd.subtract(bd2);
		bd3 = bd3.setScale(2, RoundingMode.HALF_EVEN);

		return bd3;
	}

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

	private BigDecimal multiplyBigDecimal(BigDecimal bd, BigDecimal bd2) {

		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(2);
		df.setMinimumFractionDigits(2);

		BigDecimal bd3 = null;

		bd3 = bd.multiply(bd2);
		bd3 = bd3.setScale(2, RoundingMode.HALF_EVEN);

		return bd3;
	}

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

	
	/**
	 * Reads CREDITNOTELINEITEMS by CreditNoteId and leaves lineItemObjectsArray as it is. The
	 * insert paths append the new item before reloading.
	 */
	protected void loadCreditNotesLineItems() throws SQLException {
		
		lineItemsColumnNames.clear();
		lineItemsRowData.clear();

		p("Loading Credit Notes Line Items for Credit Note no. " + getCurrentCreditNoteNumber());

		PyxisInvoicingConnection pConn = new PyxisInvoicingConnection(frmPyxisInvoicing);

		Connection con = pConn.openDatabaseConnection();
		Statement loadLineItemsStmt = con.createStatement();

		String tableName = "CREDITNOTELINEITEMS";

		String sql = new StringBuilder().append("select ID, Description, Quantity, Amount, Discount, VatRate ")
				.append("FROM ").append(tableName).append(" ").append("WHERE CreditNoteId=").append(getCurrentCreditNoteNumber()).toString();

		ResultSet rSet = loadLineItemsStmt.executeQuery(sql);

		ResultSetMetaData mData = rSet.getMetaData();
		int columns = mData.getColumnCount();

		
		lineItemsColumnNames.add("ID");
		lineItemsColumnNames.add("Description");
		lineItemsColumnNames.add("Qty.");
		lineItemsColumnNames.add("Price");
		lineItemsColumnNames.add("Disc.");
		lineItemsColumnNames.add("VAT R.");
		lineItemsColumnNames.add("Value");



		while (rSet.next()) {
			Vector<Object> row = new Vector<Object>(columns);	
				
			for (int i = 1; i < columns + 1; i++) {
				row.addElement(rSet.getObject(i));
			}
			
			float value = rSet.getFloat		("Quantity") * rSet.getFloat("Amount");
			float newValue = value - ((value * rSet.getFloat("Discount")) / 100);
			
			
			row.addElement(getBigDecimal(newValue));
			
			lineItemsRowData.addElement(row);
			
		}
		
		
		updateLineItemsTable();
		
		updateSubtotalExcludingVAT();
		pConn.closeConnection();
	}

	
	// Accumulates the amount excluding VAT under its VAT rate key
	private void buildHashMapOfInvoiceAmountsPerVatRate(BigDecimal amountExcludingVat, double vatRate) {

		p(new StringBuilder().append("Adding this new tota Price ").append(amountExcludingVat)
				.append(" - with this Vat Rate as the key  ").append(vatRate).toString());

		
		BigDecimal cumulativeTempValue = new BigDecimal("0");
		// Keys are the line's VAT rate widened from float to double, so lines with the same float
		// rate share one key. Each addition is rounded to 2 places.
		if (invoiceAmountsPerVatRateHashMap.containsKey(vatRate)) {
			p("Updating the invoiceAmountsPerVatRateHashMap Key ************************************** "
							+ amountExcludingVat);

			cumulativeTempValue = invoiceAmountsPerVatRateHashMap.get(vatRate);

			cumulativeTempValue = addBigDecimal(cumulativeTempValue, amountExcludingVat);

			invoiceAmountsPerVatRateHashMap.remove(vatRate);
			invoiceAmountsPerVatRateHashMap.put(vatRate, cumulativeTempValue);
		} else {
			p("Entering a new invoiceAmountsPerVatRateHashMap Key +++++++++++++++++++++++++++++++++++++ "
							+ amountExcludingVat);

			invoiceAmountsPerVatRateHashMap.put(vatRate, amountExcludingVat);

		}

		calcTotalVatFromHashMap();

		Set<Double> set = invoiceAmountsPerVatRateHashMap.keySet();
		Iterator<Double> it = set.iterator();

		while (it.hasNext()) {
			double key = it.next();
			p(new StringBuilder().append("the value is ").append(invoiceAmountsPerVatRateHashMap.get(key)).toString());
			p("");
		}

	}

	
	/**
	 * VAT is rounded once per rate bucket, not once per line. Two 0.10 lines at rate 23 give 0.20
	 * × 0.230 = 0.046, shown as 0.05; per line they would sum to 0.02 + 0.02 = 0.04.
	 */
	private BigDecimal calcTotalVatFromHashMap() {
		BigDecimal totalVat = new BigDecimal("0");
		BigDecimal vatValue = new BigDecimal("0");
		BigDecimal vatFraction = new BigDecimal("0");

		Iterator<Double> keySetIterator = invoiceAmountsPerVatRateHashMap.keySet().iterator();
		while (keySetIterator.hasNext()) {
			double key = keySetIterator.next();
			BigDecimal value = invoiceAmountsPerVatRateHashMap.get(key);

			vatFraction = divideBigDecimal(key, 100);
			vatValue = multiplyBigDecimal(vatFraction, value);

			totalVat = addBigDecimal(vatValue, totalVat);

			p(vatFraction + "% VAT - value from invoiceAmountsPerVatRateHashMap is****************************** " + totalVat);

		}
		return totalVat;
	}

	private void updateSubtotalExcludingVAT() {

		BigDecimal thisItemValue = new BigDecimal("0");
		BigDecimal runningTotal = new BigDecimal("0");
		BigDecimal vatTotal = new BigDecimal("0");
		BigDecimal runningVatTotal = new BigDecimal("0");
		BigDecimal newPrice = new BigDecimal("0");
		// Clearing first stops the per-rate amounts from piling up across repeated recalculations.
		invoiceAmountsPerVatRateHashMap.clear();

		int qty = 0;
		double price = 0.00;
		double vatRate = 0.00;

		double discount = 0.00;

		// Totals come from lineItemObjectsArray, not from lineItemsRowData, so the list must hold
		// the current document's items before this runs.
		for (LineItem item : lineItemObjectsArray) {
			qty = item.getQuantity();
			price = item.getItemPrice();
			// The int quantity widens to double and selects the (double, double) overload; 3 ×
			// 19.99 rounds to 59.97.
			thisItemValue = multiplyBigDecimal(qty, price);
			p("");
			p(new StringBuilder().append("Quantity ").append(qty).toString());
			p(new StringBuilder().append("Price ").append(price).toString());
			p(new StringBuilder().append("thisItem Value ").append(thisItemValue).toString());
			p("");


			discount = item.getLineItemDiscount();
			// A zero or negative discount leaves the value unchanged.
			if (discount > 0) {
				BigDecimal discountFraction = divideBigDecimal(discount, 100);
				BigDecimal discountValue = multiplyBigDecimal(thisItemValue, discountFraction);
				newPrice = subtractBigDecimal(thisItemValue, discountValue);
				p(new StringBuilder().append("new price ").append(newPrice).toString());
				p("");
			} else {
				newPrice = thisItemValue;
			}


			runningTotal = addBigDecimal(newPrice, runningTotal);

			vatRate = item.getVatRate();

			BigDecimal vatFraction = divideBigDecimal(vatRate, 100);
			BigDecimal vatValue = multiplyBigDecimal(newPrice, vatFraction);
			p(new StringBuilder().append("1130 vat value ").append(vatValue).append("  running total ")
					.append(runningVatTotal).toString());

			// This per-line VAT total is only logged. The VAT shown on screen comes from
			// calcTotalVatFromHashMap below.
			vatTotal = addBigDecimal(vatValue, runningVatTotal);
			runningVatTotal = vatTotal;

			p(new StringBuilder().append("running vat total ").append(runningVatTotal).toString());

			buildHashMapOfInvoiceAmountsPerVatRate(newPrice, vatRate);
		}
		
		subTotalTxt.setText(getBigDecimalString(runningTotal));

		// VAT is computed per rate from the accumulated amounts
		BigDecimal vat = calcTotalVatFromHashMap();
		totalVatTxt.setText(getBigDecimalString(vat));

		docTotalTxt.setText(getBigDecimalString(addBigDecimal(vat, runningTotal)));
		
	}

	private static void updateLineItemsTable() {

		TableModel tableModel = invoiceTable.getModel();

		invoiceTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		((DefaultTableModel) tableModel).setDataVector(lineItemsRowData,
				lineItemsColumnNames);

		if (invoiceTable.getRowCount() > 0) {
			// The ID column is kept in the model but shrunk to zero width, so it is hidden from
			// view while getValueAt can still read the database ID of a row.
			int columnIndex = getColNames(invoiceTable, "ID");
			invoiceTable.getColumnModel().getColumn(columnIndex)
					.setMinWidth(0);
			invoiceTable.getColumnModel().getColumn(columnIndex)
					.setMaxWidth(0);
			invoiceTable.getColumnModel().getColumn(columnIndex)
					.setPreferredWidth(0);

			columnIndex = getColNames(invoiceTable, "Description");
			invoiceTable.getColumnModel().getColumn(columnIndex)
					.setPreferredWidth(200);
			columnIndex = getColNames(invoiceTable, "Qty");

			invoiceTable.getColumnModel().getColumn(columnIndex)
					.setPreferredWidth(36);
			columnIndex = getColNames(invoiceTable, "Disc.");
			invoiceTable.getColumnModel().getColumn(columnIndex)
					.setPreferredWidth(35);
			columnIndex = getColNames(invoiceTable, "VAT R.");
			invoiceTable.getColumnModel().getColumn(columnIndex)
					.setPreferredWidth(40);
			columnIndex = getColNames(invoiceTable, "Value");
			invoiceTable.getColumnModel().getColumn(columnIndex)
					.setPreferredWidth(82);

			int valueColumn = getColNames(invoiceTable, "Value");
			tableColumn = invoiceTable.getColumnModel().getColumn(valueColumn);

			tableColumn.setCellRenderer(new InvoiceTableCellRenderer());

		}

		// Deleting is offered only while the table has at least one row.
		if (invoiceTable.getRowCount() > 0) {
			btnDeleteSelected.setEnabled(true);
		} else {
			btnDeleteSelected.setEnabled(false);
		}
	}

	/**
	 * 
	 * @param table
	 * @param columnName
	 * @return the column position starting at 0
	 */
	public static int getColNames(JTable table, String columnName) {
		// If no column has that exact name the method returns 0, so a missed lookup silently
		// resolves to the first column rather than failing.
		int myColInt = 0;
		try {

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
		} catch (Exception e) {
			e.printStackTrace();
		}
		return myColInt;
	}

	/**
	 * 
	 * @param quantity
	 * @param discount
	 * @param price
	 * @return the total price from quantity, discount,price as a BigDecimal
	 */
	private BigDecimal getTotalPriceFromQuantityDiscountAndPrice(int quantity,
			double discount, double price) {

		// The discount is a percentage taken off the unit price before multiplying by quantity,
		// e.g. qty 3, price 20, discount 10 gives 20 - 2 = 18 per unit and 54 in total.
		BigDecimal discountFraction = divideBigDecimal(discount, 100);
		BigDecimal cumulativeTempValue = new BigDecimal("0");

		BigDecimal discountValue = multiplyBigDecimal(price, discountFraction);

		cumulativeTempValue = subtractBigDecimal(price, discountValue);

		BigDecimal totalValue = multiplyBigDecimal(quantity,
				cumulativeTempValue);

		return totalValue;
	}

	private void deleteLineItem() {
		int rowIndex = -1;
		PyxisInvoicingConnection pConn;
		int check, id;
		int docId;
		String title, question;
		String docType = "";
		String tableName = "";

		boolean issued = false;
		docId = 0;

		if (invoiceTable.getSelectedRowCount() == 0) {
			showWarningMessage("Nothing to delete as no item has been selected.", "No Selection");
			return;
		}
		pConn = new PyxisInvoicingConnection(frmPyxisInvoicing);

		if (isCreditNote()) {
			docType = "Credit Note";
			
			issued = pConn.wasCreditNoteIssued(getCurrentCreditNoteNumber());
			
			tableName = "CREDITNOTELINEITEMS";
			
			docId=getCurrentCreditNoteNumber();
		} else {
			docType = "Invoice";
			issued = pConn.wasDocIssued(getCurrentInvoiceNumber());
			tableName = "LINEITEMS";
			docId=getCurrentInvoiceNumber();
		}


		rowIndex = invoiceTable.getSelectedRow();

		check = getColNames(invoiceTable, "ID");
		// The row's database ID comes from the hidden ID column, not from the row position.
		id = (Integer) invoiceTable.getValueAt(rowIndex, check);

		title = "Confirm Delete";
		question = String.format(
				"The %s, No. %s has already been issued. "
						+ NEWLINE
						+ "Are you sure you wish to delete this Line Item?",
				docType, docId);

		// Confirmation is asked only for an issued document; deleting from one also reopens it and
		// clears its issued flag so it must be issued again.
		if (issued) {

			if (!areYouSure(question, title)) {
				return;
			}
			pConn.deleteFromRowNameIdValueFromTableName("ID", id, tableName);

			if (isCreditNote()) {
				updateCreditNoteAfterDeletingLineItem(rowIndex, pConn);
				pConn.reOpenCreditNote(getCurrentCreditNoteNumber());
				setCurrentCreditNoteOpen(true);
			} else {
				updateInvoiceAfterDeletingLineItem(rowIndex, pConn);
				pConn.reOpenInvoice(getCurrentInvoiceNumber());
				setCurrentInvoiceOpen(true);
			}
			invoice.setIssued(false);

			showMessage(String.format(
					"%s No. %s will now remain open until"
							+ NEWLINE + "it is reissued.",
					docType, docId, docType + " Open"),"Document Open");
		} else {
			pConn.deleteFromRowNameIdValueFromTableName("ID", id, tableName);
			if (isCreditNote()) {
				updateCreditNoteAfterDeletingLineItem(rowIndex, pConn);
			} else {
				updateInvoiceAfterDeletingLineItem(rowIndex, pConn);
			}
		}
	}

	/**
	 * 
	 * @param rowIndex
	 * @param pConn
	 *            the database layer that wraps all SQL
	 */
	protected void updateInvoiceAfterDeletingLineItem(int rowIndex,
			PyxisInvoicingConnection pConn) {

		// Assumes row order in the table matches the order of lineItemObjectsArray, so the
		// selected row index also indexes the cached LineItem.
		lineItemObjectsArray.remove(rowIndex);

		try {
			loadInvoiceLineItems();
		} catch (SQLException e) {

			e.printStackTrace();
		}

		String newInvoiceTotal = docTotalTxt.getText();
		// The new total is read back from the document-total field, so that field must hold a
		// plain number by now; blank or formatted text makes Double.valueOf throw
		// NumberFormatException.
		double total = Double.valueOf(newInvoiceTotal).doubleValue();
		invoice.setInvoiceTotal(total);
		pConn.updateInvoice(invoice);

		doVatBreakdownWorkForAllLineItems();
	}

	protected void updateCreditNoteAfterDeletingLineItem(int rowIndex,
			PyxisInvoicingConnection pConn) {

		// loadCreditNoteLineItems only appends, so the cache is emptied first to avoid holding the
		// deleted and surviving items twice.
		lineItemObjectsArray.clear();

		try {
			loadCreditNoteLineItems();
		} catch (SQLException e) {

			e.printStackTrace();
		}

		doVatBreakdownWorkForAllLineItems();

		String newInvoiceTotal = docTotalTxt.getText();
		double total = Double.valueOf(newInvoiceTotal).doubleValue();
		invoice.setInvoiceTotal(total);
		pConn.updateCreditNote(invoice);

	}

	protected JButton getBtnDeleteSelected() {
		return btnDeleteSelected;
	}

	/**
	 * Works out the VAT per rate for each line item in lineItemObjectsArray
	 * and places the totals in invoiceVatBreakdown.
	 * 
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

			BigDecimal price2 = getTotalPriceFromQuantityDiscountAndPrice(qty,
					discount, amount);
			BigDecimal vatFraction = divideBigDecimal(vatRate, 100.0D);
			BigDecimal cumulativeTempValue = new BigDecimal("0");

			// Totals are keyed by VAT rate, so lines sharing a rate accumulate into one entry,
			// e.g. a line worth 54 at rate 23 adds 54 * 0.23 = 12.42 to the 23 entry.
			if (invoiceVatBreakdown.containsKey(vatRate)) {
				p("Updating the Key");
				BigDecimal vatValue = multiplyBigDecimal(price2, vatFraction);
				cumulativeTempValue = invoiceVatBreakdown.get(vatRate);

				cumulativeTempValue = addBigDecimal(cumulativeTempValue,
						vatValue);

				invoiceVatBreakdown.remove(Double.valueOf(vatRate));

				invoiceVatBreakdown.put(Double.valueOf(vatRate),
						cumulativeTempValue);
			} else {
				p("Entering a new Key");
				BigDecimal vatValue = multiplyBigDecimal(price2, vatFraction);
				cumulativeTempValue = addBigDecimal(cumulativeTempValue,
						vatValue);

				invoiceVatBreakdown.put(Double.valueOf(vatRate),
						cumulativeTempValue);
			}
			// The VAT-exclusive line value is also recorded per rate alongside the VAT amount.
			buildHashMapOfInvoiceAmountsPerVatRate(price2, vatRate);
		}
	}

	protected JTextField getDocTotalTxt() {
		return docTotalTxt;
	}

	protected JTextField getTotalVatTxt() {
		return this.totalVatTxt;
	}

	protected JTextField getSubTotalTxt() {
		return subTotalTxt;
	}

	protected JDateChooser getDocDateChooser() {
		return docDateChooser;
	}

	protected JTextField getJobReferenceTxt() {
		return jobReferenceTxt;
	}

	protected JTextField getCustOrderNumberTxt() {
		return custOrderNumberTxt;
	}

	/**
	 * Cache the whole of the PRODUCTCODES table
	 * 
	 * @throws SQLException
	 */
	static void loadProductCodes() throws SQLException {

		ProductCodeObject pcj;
		PyxisInvoicingConnection pConn = new PyxisInvoicingConnection(
				frmPyxisInvoicing);

		Connection con = pConn.openDatabaseConnection();

		Statement statement = con.createStatement();
		String tableName = "PRODUCTCODES";

		String sql = "select id, ProductCode, Description, Price, VatRate FROM "
				+ tableName + " ORDER BY ProductCode";

		ResultSet rSet = statement.executeQuery(sql);

		itemProductCodeCombo.removeAllItems();
		// Index 0 of the combo is the "Code" placeholder, so product codes start at index 1.
		itemProductCodeCombo.addItem("Code");
		while (rSet.next()) {

			pcj = new ProductCodeObject();

			pcj.setProductCode(rSet.getString("ProductCode"));
			pcj.setProductDescription(rSet.getString("Description"));
			pcj.setProductVatRate(rSet.getFloat("VatRate"));
			pcj.setProductPrice(rSet.getDouble("Price"));

			productsAL.add(pcj);
			// Stored as "Description:VatRate"; a repeated product code overwrites the earlier
			// entry.
			CodeDescriptionMap.put(rSet.getString("ProductCode"),
					rSet.getString("Description") + ":"
							+ rSet.getString("VatRate"));

			itemProductCodeCombo.addItem(rSet.getString("ProductCode"));
		}

		pConn.closeConnection();
	}

	protected static void updateVatRateCombo() {
		try {
			loadVATRates();
		} catch (SQLException e) {

			showErrorMessage("Error loading VAT Rates. " + NEWLINE
					+ e.getMessage(), "Error");
			e.printStackTrace();
		}

		// The combo is rebuilt even after a load failure, from whatever vatRatesArray still holds
		// at that point.
		itemVatRateCombo.removeAllItems();

		// A LinkedHashSet drops repeated rates while keeping the order they came from the
		// database.
		Set<Float> uniqueVatRates = new LinkedHashSet<Float>();

		for (Float f : vatRatesArray) {
			float floatValue = f;
			uniqueVatRates.add(floatValue);
		}

		for (Float f : uniqueVatRates) {
			float floatValue = f;
			itemVatRateCombo.addItem(floatValue);
		}
	}

	private static void loadVATRates() throws SQLException {
		PyxisInvoicingConnection pConn = new PyxisInvoicingConnection(
				frmPyxisInvoicing);

		Connection con = pConn.openDatabaseConnection();

		Statement statement = con.createStatement();
		// Cleared before the query so each call reflects only the current VATRATES rows.
		vatRatesArray.clear();

		String tableName = "VATRATES";
		String sql = "select VatRate FROM " + tableName;
		ResultSet rSet = statement.executeQuery(sql);

		while (rSet.next()) {
			p("LOADING VAT RATE " + rSet.getFloat("VatRate"));

			vatRatesArray.add(rSet.getFloat("VatRate"));
		}
		pConn.closeConnection();
	}

	protected JTable getCustomersTable() {
		return customersTable;
	}

	public void loadAllNonInvoicedJobs(String whereXEquals, String toSearchFor) {

		String tableName;
		tableName = "ordersQuotes";

		PyxisInvoicingConnection dbConn = new PyxisInvoicingConnection(
				frmPyxisInvoicing);
		Connection con = dbConn.openDatabaseConnection();

		jobsTableColumnNames.clear();
		jobsTableRowData.clear();
		// whereXEquals is spliced into the SQL as a column name, so it must be a column of
		// ordersQuotes; only the search value is bound as a parameter. Jobs are limited to
		// Order_No above 0 and P equal to YES.
		String sql = "SELECT Id, Cust_No, Order_No, Quantity, Price, Job_Details  FROM "
				+ tableName
				+ " WHERE "
				+ whereXEquals
				+ "=? AND Order_No>? AND P=?" + " Order by Order_No";

		try {
			PreparedStatement preparedStmt = con.prepareStatement(sql);

			preparedStmt.setString(1, toSearchFor);

			preparedStmt.setInt(2, 0);
			preparedStmt.setString(3,"YES");
			
			int count = 0;
			ResultSet resultSet = preparedStmt.executeQuery();
			ResultSetMetaData metaData = resultSet.getMetaData();
			int columns = metaData.getColumnCount();
			for (int i = 1; i < columns + 1; i++) {
				count++;
			}

			// The six headers follow the order of the six selected columns, and each row copies
			// the columns in that same order.
			jobsTableColumnNames.add("ID");
			jobsTableColumnNames.add("Cust No.");
			jobsTableColumnNames.add("Job No.");
			jobsTableColumnNames.add("Quantity");
			jobsTableColumnNames.add("Price");
			jobsTableColumnNames.add("Description");

			
			while (resultSet.next()) {
				Vector<Object> row = new Vector<Object>(columns);
				for (int i = 1; i < columns + 1; i++) {
					row.addElement(resultSet.getObject(i));
				}
				jobsTableRowData.addElement(row);
			}

			dbConn.closeConnection();
		} catch (SQLException e) {

			showErrorMessage("Error filling the table data: " + e.getMessage(),
					"Error PCI 4294");
			e.printStackTrace();
		}
		finally{
			dbConn.closeConnection();
		}
	}

	@Override
	public void tableChanged(TableModelEvent e) {

	}

	public void addOrderNumberAndRef(Invoice inv) {
		p("o no " + inv.getOurRef());
		if (inv.getCustomerOrderNumber() != null)
			custOrderNumberTxt.setText(inv.getCustomerOrderNumber());
		if (inv.getOurRef() != null)
			jobReferenceTxt.setText(inv.getOurRef());

		docDateChooser.setDate(inv.getDate());
	}

	/**
	 * Opens the invoice or credit note named in the Details column of the
	 * selected row.
	 */
	protected void parseSelectedRow() {
		int rowIndex;

		if (preparedStatementTable.getSelectedRowCount() == 0) {

			showWarningMessage("No row selected. Please select a row first!", "No Row Selected");

			return;
		}
		rowIndex = preparedStatementTable.getSelectedRow();

		int columnIndex = UserInterface.getColNames(preparedStatementTable,
				"Details");

		String detailsValue = (String) preparedStatementTable.getValueAt(
				rowIndex, columnIndex);

		// The Details text is split on single spaces; the first word picks the document type.
		String detailArray[] = detailsValue.split(" ");

		String docType = detailArray[0].toUpperCase();

		Invoice inv = null;

		if (docType.startsWith("INVOICE")) {

			// The invoice number must be the third word; a non-numeric word throws
			// NumberFormatException, which the SQLException handler does not catch.
			int docNumber = Integer.valueOf(detailArray[2]).intValue();

			try {
				// The current document is cleared before loading, so a balance-only invoice leaves
				// the view empty rather than showing the previous one.
				clearCurrentInvoice();

				inv = selectInvoice(docNumber);

				if (!inv.isBalanceOnly()) {

					selectCustomerAndContactForStatements(inv.getCustomerId());

					addCustomerMainContactToGUI(getTheMainCustomer(),
							getTheContact());

					setCurrentInvoiceNumber(docNumber);

					loadInvoiceLineItemsViaOpen();

					this.invoice = inv;

					addOrderNumberAndRef(inv);

					this.setCreditNote(false);

					docTypeNumberLbl.setText("INVOICE "
							+ getCurrentInvoiceNumber());

				} else {
					showWarningMessage("The balance only is available for this inovice. "
							+ NEWLINE + "It cannot be displayed.", "Unable to Display Invoice");
				}
			} catch (SQLException e) {
				showErrorMessage("Error selecting Invoice " + NEWLINE + e.getMessage(),
						"Error selecting Invoice");

				e.printStackTrace();
			}
		} else if (docType.startsWith("CREDIT")) {

			// For credit notes the number must be the fourth word.
			int creditDocNumber = Integer.valueOf(detailArray[3]).intValue();

			try {
				clearCurrentInvoice();

				inv = selectCreditNote(creditDocNumber);

				if (!inv.isBalanceOnly()) {

					selectCustomerAndContactForStatements(inv.getCustomerId());

					addCustomerMainContactToGUI(getTheMainCustomer(),
							getTheContact());

					setCurrentCreditNoteNumber(creditDocNumber);

					loadCreditNoteLineItems();

					this.invoice = inv;

					addOrderNumberAndRef(inv);

					this.setCreditNote(true);
					
					// A credit note opened here is always marked open, whether or not it was
					// issued.
					setCurrentCreditNoteOpen(true);
					
					docTypeNumberLbl.setText("CREDIT NOTE "
							+ getCurrentCreditNoteNumber());
				} else {
					showWarningMessage("The balance only is available for this Credit Note. "
							+ NEWLINE + "It cannot be displayed.", "Unable to Display Credit Note");
				}
			} catch (SQLException e) {
				showErrorMessage("Error selecting Invoice " + NEWLINE + e.getMessage(),
						"Error selecting Invoice");

				e.printStackTrace();
			}

		} else if (docType.startsWith("PAYMENT")) {
			// payments are not opened here

		}

	}

	protected void loadCreditNoteLineItems() throws SQLException {
		String roundedValue;

		lineItemsColumnNames.clear();
		lineItemsRowData.clear();
		// Line items are appended to lineItemObjectsArray without clearing it, so a caller wanting
		// a fresh list must clear it first.
		invoiceAmountsPerVatRateHashMap.clear();

		p("Loading Credit Note Line Items for Credit Note no. "
				+ getCurrentCreditNoteNumber());
		docTypeNumberLbl.setText("CREDIT NOTE " + getCurrentCreditNoteNumber());
		
		PyxisInvoicingConnection pConn = new PyxisInvoicingConnection(
				frmPyxisInvoicing);
		Connection con = pConn.openDatabaseConnection();

		Statement loadLineItemsStmt = con.createStatement();
		String tableName = "CREDITNOTELINEITEMS";

		String sql = "select ID, Description, Quantity, Amount, Discount, VatRate FROM "
				+ tableName + " WHERE CreditNoteId=" + getCurrentCreditNoteNumber();

		ResultSet rSet = loadLineItemsStmt.executeQuery(sql);

		ResultSetMetaData mData;
		mData = rSet.getMetaData();
		int columns = mData.getColumnCount();

		// The first six headers match the six selected columns in order; the seventh, Value, is
		// the computed line total appended to each row.
		lineItemsColumnNames.add("ID");
		lineItemsColumnNames.add("Description");
		lineItemsColumnNames.add("Qty.");
		lineItemsColumnNames.add("Price");
		lineItemsColumnNames.add("Disc.t");
		lineItemsColumnNames.add("VAT R.");
		lineItemsColumnNames.add("Value");

		while (rSet.next()) {
			Vector<Object> row = new Vector<Object>(columns);
			for (int i = 1; i < columns + 1; i++) {
				row.addElement(rSet.getObject(i));
			}

			// Value is quantity times amount less the discount percentage, e.g. qty 2, amount 10,
			// discount 5 gives 20 - 1 = 19 before rounding.
			float value = rSet.getFloat("Quantity") * rSet.getFloat("Amount");
			float newValue = value - value * rSet.getFloat("Discount") / 100;
			
			roundedValue=getBigDecimal(newValue);

			row.addElement(roundedValue);

			lineItemsRowData.addElement(row);

			// build the line item object
			LineItem item = new LineItem();

			item.setLineItemId(rSet.getInt("ID"));
			item.setItemDescription(rSet.getString("Description"));
			item.setQuantity(rSet.getInt("Quantity"));
			item.setItemPrice(rSet.getFloat("Amount"));
			item.setVatRate(rSet.getFloat("VatRate"));
			item.setLineItemDiscount(rSet.getFloat("Discount"));

			lineItemObjectsArray.add(item);
		}

		// The VAT breakdown is rebuilt from the freshly loaded items before the table and subtotal
		// are refreshed.
		doVatBreakdownWorkForAllLineItems();

		updateLineItemsTable();
		updateSubtotalExcludingVAT();

		pConn.closeConnection();
	}

	/**
	 * Deletes an invoice and, unless it is balance only, its line items
	 * @param invoiceId
	 * @param inv
	 * @throws SQLException
	 */
	private void deleteInvoice(int invoiceId, Invoice inv) throws SQLException {
		String tableName = "INVOICES";
		Connection conn = new PyxisInvoicingConnection(frmPyxisInvoicing).openDatabaseConnection();

		String query = new StringBuilder().append("DELETE FROM ").append(tableName).append(" WHERE InvoiceId=?").toString();
		PreparedStatement stmt = conn.prepareStatement(query);

		stmt.setInt(1, invoiceId);

		int x = stmt.executeUpdate();

		if (x == 1) {
			setDeleteDocId(invoiceId);

			// A balance-only invoice has no line items, so no line item thread is started for it.
			// The line item thread refreshes the statement itself, so the statement thread runs
			// only without it; two at once would fill the same statement rows together.
			if (inv.isBalanceOnly() != true) {
				progressThread = new Thread(proRunnable);
				lineItemThread = new Thread(deleteInvoiceLineItemsRunnable);
				lineItemThread.start();
			} else {
				progressThread = new Thread(proRunnable);
				statementThread = new Thread(createStatementRunnable);
				statementThread.start();
			}

		} else {
			showWarningMessage("The invoice was NOT deleted.", "Deletion Error");
		}
		conn.close();
		
		// The overall balance is recalculated whether or not the delete succeeded.
		updateOverallBalance();
	}

	/**
	 * Deletes actual invoice line items associated with the invoice
	 * @param invoiceId
	 * @throws SQLException
	 */
	private void deleteInvoiceLineItems(int invoiceId)
			throws SQLException {
		String tableName = "LINEITEMS";
		Connection conn = null;
		try {
			conn = new PyxisInvoicingConnection(frmPyxisInvoicing)
					.openDatabaseConnection();

			String query = new StringBuilder().append("DELETE FROM ")
					.append(tableName).append(" WHERE InvoiceId=?").toString();

			PreparedStatement stmt = conn.prepareStatement(query);

			stmt.setInt(1, invoiceId);

			int x = stmt.executeUpdate();

			// The statement is refreshed when the invoice's lines were removed, however many; none
			// removed shows the error with the invoice id, and the statement is refreshed too, as
			// the invoice row itself is already gone.
			if (x > 0) {
				createStatement("VIEW");
			} else {
				showMessage(new StringBuilder()
						.append("The invoice Line items were NOT deleted. ")
						.append(NEWLINE)
						.append("Contact System Administrator - Err SUI3117 ")
						.append(invoiceId).toString());
				createStatement("VIEW");
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.close();
			}
		}
	}

	/**
	 * Delete Menu Entry
	 */
	protected String[] deleteSelectedRow() {
		// Returns null when nothing is selected; otherwise returns the Details text of the
		// selected row split on single spaces.
		if (preparedStatementTable.getSelectedRowCount() == 0) {
			showWarningMessage("No row selected. Please select a row first!",
					"No Row Selected");
			return null;
		} else {
			int rowIndex = preparedStatementTable.getSelectedRow();
			int columnIndex = getColNames(preparedStatementTable, "Details");
			String detailsValue = (String) preparedStatementTable.getValueAt(
					rowIndex, columnIndex);

			String[] detailArray = detailsValue.split(" ");
			return detailArray;

		}
	}

	/**
	 * Deletes an entire credit note
	 * @param creditNoteId
	 * @throws SQLException
	 */
	private void deleteCreditNote(int creditNoteId)
			throws SQLException {
		String tableName = "CREDITNOTES";
		
		Connection conn = new PyxisInvoicingConnection(frmPyxisInvoicing).openDatabaseConnection();

		String query = new StringBuilder().append("DELETE FROM ")
				.append(tableName).append(" WHERE CreditNoteId=?").toString();

		PreparedStatement stmt = conn.prepareStatement(query);

		stmt.setInt(1, creditNoteId);

		int x = stmt.executeUpdate();

		if (x == 1) {
			showMessage("The Credit Note has been deleted.");

			// Line items are removed only after the credit note row itself was deleted.
			deleteCreditNoteLineItems(creditNoteId);
			createStatement("VIEW");

		} else {
			showWarningMessage("The Credit Note was NOT deleted.",
					"Deletion Error");
		}
		conn.close();
		
		updateOverallBalance();
	}

	/**
	 * Deletes actual credit note line items associated with the credit note
	 * @param creditNoteId
	 * @throws SQLException
	 */
	private void deleteCreditNoteLineItems(int creditNoteId)
			throws SQLException {
		String tableName = "CREDITNOTELINEITEMS";
		Connection conn = new PyxisInvoicingConnection(frmPyxisInvoicing).openDatabaseConnection();

		String query = new StringBuilder().append("DELETE FROM ")
				.append(tableName).append(" WHERE CreditNoteId=?").toString();

		PreparedStatement stmt = conn.prepareStatement(query);

		stmt.setInt(1, creditNoteId);

		int x = stmt.executeUpdate();

		if (x > 0) {
			p("Credit Note line items were deleted.");
			createStatement("VIEW");
		} else {
			showMessage(new StringBuilder()
					.append("The Credit Note Line items were NOT deleted. ")
					.append(NEWLINE)
					.append("Contact System Administrator - Err SUI3251 ")
					.append(creditNoteId).toString());
		}
		conn.close();
	}

	/**
	 * Deletes payment
	 * @param id
	 * @throws SQLException
	 */
	private void deletePayment(int id) throws SQLException {
		String tableName = "PAYMENTS";
		Connection conn = new PyxisInvoicingConnection(frmPyxisInvoicing).openDatabaseConnection();

		String query = new StringBuilder().append("DELETE FROM ")
				.append(tableName).append(" WHERE ID=?").toString();

		PreparedStatement stmt = conn.prepareStatement(query);

		stmt.setInt(1, id);

		int x = stmt.executeUpdate();

		if (x == 1) {
			showMessage("The payment has been deleted.");
			createStatement("VIEW");

		} else {
			showWarningMessage("The payment was NOT deleted.", "Deletion Error");
		}

		conn.close();
		
		updateOverallBalance();
	}

	/**
	 * Deletes balance forward
	 * @param id
	 * @throws SQLException
	 */
	private void deleteBalanceForward(int id) throws SQLException {
		String tableName = "BALANCES";
		Connection conn = new PyxisInvoicingConnection(frmPyxisInvoicing).openDatabaseConnection();

		String query = new StringBuilder().append("DELETE FROM ")
				.append(tableName).append(" WHERE ID=?").toString();

		PreparedStatement stmt = conn.prepareStatement(query);

		stmt.setInt(1, id);

		int x = stmt.executeUpdate();

		if (x == 1) {
			
			showMessage("The Balance Forward item has been deleted.");
			createStatement("VIEW");

		} else {
			showWarningMessage("The Balance Forward item was NOT deleted.",
					"Deletion Error");
		}

		conn.close();
		
		updateOverallBalance();
	}

	/**
	 * Views the selected customers statement in the lower table
	 */
	@SuppressWarnings("unchecked")
	private void viewSelectedCustomerStatement() {

		try {

			stmtColumnNames.clear();
			stmtRowData.clear();

			int columnCount = 5;
			Vector<Object> row;
			CustomerContact cust = null;

			stmtColumnNames.add("Date");
			stmtColumnNames.add("Details");
			stmtColumnNames.add("Debit");
			stmtColumnNames.add("Credit");
			stmtColumnNames.add("Balance");
			stmtColumnNames.add(" ");

			boolean rowsAddedToStatement = false;
			double balanceForward = 0;
			// Running balance: each row adds its debit and subtracts its credit. Debit 100 then
			// credit 40 shows 60, and a further debit 25 shows 85.
			for (StatementObject sto : customerStatementLineItemsAL) {
				// The size given is only a starting capacity; the vector grows to hold the six
				// values added.
				row = new Vector<Object>(columnCount);

				rowsAddedToStatement = true;
				
				row.addElement(sto.getStatementDate());
				row.addElement(sto.getStatementItemDescription());
				row.addElement(StaticBigDecimal.getBigDecimalString(sto.getStatementDebitAmount()));
				row.addElement(StaticBigDecimal.getBigDecimalString(sto.getStatementCreditAmount()));
				balanceForward = balanceForward + sto.getStatementDebitAmount()
						- sto.getStatementCreditAmount();
				row.addElement(StaticBigDecimal.getBigDecimalString(balanceForward));
				// The issued flag fills the unnamed " " column, which updateStatementTable draws 5
				// pixels wide.
				row.addElement(sto.isIssued());
				stmtRowData.add(row);
				
			}

			if (rowsAddedToStatement) {

				// The customer shown is taken from the first line item, so all items are expected
				// to belong to one customer.
				cust = selectSingleCustomer(customerStatementLineItemsAL.get(0).getCustomerId());
				setSelectedCustomer(cust);

				updateStatementTable();

			} else {
				// Reached only when the list is empty; the column names have still been reset.
				showWarningMessage("No records to display for the chosen date range.",
						"No Records");
			}
		} catch (Exception e) {
			showErrorMessage(new StringBuilder().append("Application Error while adding statement items to table. ").
					append(NEWLINE).append(e.getMessage()).toString(),
					"Statement Items Error");

			e.printStackTrace();
		}
	}

	/**
	 * Updates the statement table for viewing
	 */
	public void updateStatementTable() {
		try {
			TableModel model = preparedStatementTable.getModel();

			preparedStatementTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

			((DefaultTableModel) model)
					.setDataVector(stmtRowData, stmtColumnNames);

			// Columns are looked up by their header text, so the names must match those set in
			// viewSelectedCustomerStatement. With no rows the widths and renderers are left alone.
			if (preparedStatementTable.getRowCount() > 0) {

				preparedStatementTable.getColumnModel().getColumn(0).setPreferredWidth(110);
				preparedStatementTable.getColumnModel().getColumn(1)	.setPreferredWidth(160);

				int fx = getColNames(preparedStatementTable, " ");

				tableColumn = preparedStatementTable.getColumnModel().getColumn(fx);
				tableColumn.setCellRenderer(new InvoiceTableCellRenderer());
				tableColumn.setPreferredWidth(5);
				tableColumn.setMaxWidth(5);
				tableColumn.setMinWidth(5);
				tableColumn.setResizable(false);

				int f1 = getColNames(preparedStatementTable, "Debit");

				tableColumn = preparedStatementTable.getColumnModel().getColumn(f1);
				tableColumn.setCellRenderer(new InvoiceTableCellRenderer());

				f1 = getColNames(preparedStatementTable, "Credit");

				tableColumn = preparedStatementTable.getColumnModel().getColumn(f1);
				tableColumn.setCellRenderer(new InvoiceTableCellRenderer());

				f1 = getColNames(preparedStatementTable, "Balance");

				tableColumn = preparedStatementTable.getColumnModel().getColumn(f1);
				tableColumn.setCellRenderer(new InvoiceTableCellRenderer());

				f1 = getColNames(preparedStatementTable, "Date");

				tableColumn = preparedStatementTable.getColumnModel().getColumn(f1);
				tableColumn.setCellRenderer(new InvoiceTableCellRenderer());

			}

		} catch (Exception e) {
			showErrorMessage(new StringBuilder().append("Application Error while updating the statement table. ")
					.append(NEWLINE).append(e.getMessage()).toString(),
					"Statement Table Error");

			e.printStackTrace();
		}
	}

	/**
	 * Views the selected customer's transactions or creates a PDF statement for them
	 * @param viewOrCreateStatement - "VIEW" to view, anything else to create the PDF
	 */
	@SuppressWarnings("unchecked")
	private void createStatement(String viewOrCreateStatement) {

		// A complete statement uses Statement.pyx and any other choice uses Statement_Fields.pyx,
		// both under the Stationary folder in the home directory.
		String tempPath = "";
		
		if (rdoCompleteStatement.isSelected()) {
			tempPath = new StringBuilder().append(HOME_PATH).append(FILE_SEPARATOR).append("PyxisInvoicingDirectory")
				.append(FILE_SEPARATOR).append("Stationary").append(FILE_SEPARATOR).append("Statement.pyx").toString();
		} else {
			tempPath = new StringBuilder().append(HOME_PATH).append(FILE_SEPARATOR).append("PyxisInvoicingDirectory")
				.append(FILE_SEPARATOR).append("Stationary").append(FILE_SEPARATOR).append("Statement_Fields.pyx").toString();
		}
		
		File f = new File(tempPath);
		// With no template file the setup window is opened and nothing is built. Each early return
		// hides the progress dialog, so the dialog is not left open.
		if (f.exists() != true) {
			showWarningMessage("To create a statement, you must first design a PDF Statement in Design View.",
					"Statement Not Designed");

			PyxisInvoiceSetup.getInstance(frmPyxisInvoicing);
			hideProgressDialog();
			return;

		}

		// The end date is required even for "VIEW", although the view does not use it.
		if (dateEndDateChooser.getDate() == null) {
			showWarningMessage("No End Date chosen", "No Start Date");
			hideProgressDialog();
			return;
		}

		int check;
		int checkCustIdColumn;
		if (customersTable.getSelectedRowCount() == 0) {
			showWarningMessage("No Row Selected", "No Selection");
			hideProgressDialog();
			return;
		}

		customerStatementLineItemsAL.clear();

		java.sql.Date startDate;
		java.sql.Date endDate;

		if (viewOrCreateStatement.equals("VIEW")) {
			// far future end date so that all transactions are shown
			Calendar cal = Calendar.getInstance();
			// The view ignores the end date chooser and uses a date 1000 years ahead, so every
			// transaction up to then is included.
			cal.add(Calendar.YEAR, 1000);
			Date endDateNow = cal.getTime();
			endDate = new java.sql.Date(endDateNow.getTime());

		} else {
			endDate = new java.sql.Date(dateEndDateChooser.getDate().getTime());
		}

		BalancingClass statementBals = new BalancingClass(frmPyxisInvoicing);

		ArrayList allUsers = new ArrayList();

		int rowIndex = customersTable.getSelectedRow();
		int customerNum;
		check = getColNames(customersTable, "Print");

		// get the customer Id for the selected customer
		checkCustIdColumn = getColNames(customersTable, "Cust No.");
		customerNum = (int) customersTable.getValueAt(rowIndex,
				checkCustIdColumn);
		p(new StringBuilder().append("Table row count ")
				.append(customersTable.getRowCount()).toString());

		// place checkmark in column
		customersTable.setValueAt(true, rowIndex, check);
		if (viewOrCreateStatement.equals("VIEW")) {

			customerStatementLineItemsAL = statementBals.selectBalancesInOrder(endDate, customerNum, "");
		} else {

			// With "from" ticked the statement covers the start to end date range; otherwise
			// everything up to the end date is included.
			if (fromCheckBox.isSelected()) {
				if (dateStartDateChooser.getDate() == null) {
					showWarningMessage("No Start Date chosen", "No Start Date");
					hideProgressDialog();
					return;
				}

				startDate = new java.sql.Date(dateStartDateChooser.getDate().getTime());

				customerStatementLineItemsAL = statementBals.selectBalancesInOrder(startDate, endDate, customerNum);
			} else {

				customerStatementLineItemsAL = statementBals.selectBalancesInOrder(endDate, customerNum);
			}

		}

		if (customerStatementLineItemsAL.size() > 1) {
			// find the balance forward position

			int positionCounter = 0;
			for (StatementObject sto : customerStatementLineItemsAL) {

				// Only the first item whose description contains "Forward" is moved to the top of
				// the list. If it has no date it is removed and not put back.
				if (sto.getStatementItemDescription().contains("Forward")) {

					p("Found the balance forward item now");
					// Removing inside the for-each is allowed only because the loop breaks right
					// after; iterating on would throw ConcurrentModificationException.
					customerStatementLineItemsAL.remove(positionCounter);

					if (sto.getStatementDate() != null) {
						customerStatementLineItemsAL.add(0, sto);

					}
					break;
				} else {
					positionCounter++;
				}
			}

			// Runs only when there are at least two items, and orders them by StatementObject's
			// own comparison.
			Collections.sort(customerStatementLineItemsAL);
		}

		if (viewOrCreateStatement.equals("VIEW")) {
			setSelectedCustomerForViewTransactions(selectSingleCustomer(customerNum));

			viewSelectedCustomerStatement();

		} else {
			try {
				createPdfStatements(customerNum);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			
		}

		hideProgressDialog();
	}

	/**
	 * Asks the user a question with YES and CANCEL options
	 *
	 * @return boolean - true only if YES was chosen
	 */
	public boolean areYouSure(String question, String title) {
		boolean isThisOk = false;

		// Custom button text
		Object[] options = { "YES", "CANCEL" };
		int n = JOptionPane.showOptionDialog(frmPyxisInvoicing, question, title,
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
				null, options, options[0]);
		// Only index 0, YES, counts as a yes. CANCEL (1) and closing the dialog
		// (JOptionPane.CLOSED_OPTION, -1) count as a no.
		if (n != 0) {
			isThisOk = false;
		} else {
			isThisOk = true;
		}
		return isThisOk;
	}

	/**
	 * Selects and returns an invoice from the database
	 * @param invoiceId
	 * @return - Invoice
	 * @throws SQLException
	 */
	private Invoice selectInvoice(int invoiceId) throws SQLException {

		String tableName = "INVOICES";
		Connection conn = new PyxisInvoicingConnection(frmPyxisInvoicing).openDatabaseConnection();		
		String query = new StringBuilder().append("SELECT * FROM ").append(tableName).append(" WHERE InvoiceId=?").toString();
		PreparedStatement stmt = conn.prepareStatement(query);
		stmt.setInt(1, invoiceId);		
		ResultSet rs = stmt.executeQuery();
		Invoice inv = new Invoice();

		// If no row matches, a blank Invoice is returned; if several match, the last one wins.
		while (rs.next()) {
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
	 * Selects and returns a credit note from the database
	 * @param creditNoteId
	 * @return - Invoice
	 * @throws SQLException
	 */
	private Invoice selectCreditNote(int creditNoteId) throws SQLException {
		String tableName = "CREDITNOTES";
		Connection conn = new PyxisInvoicingConnection(frmPyxisInvoicing).openDatabaseConnection();

		String query = new StringBuilder().append("SELECT * FROM ")	.append(tableName).append(" WHERE CreditNoteId=?").toString();

		PreparedStatement stmt = conn.prepareStatement(query);
		stmt.setInt(1, creditNoteId);

		ResultSet rs = stmt.executeQuery();

		Invoice inv = new Invoice();

		// Credit note columns are mapped onto Invoice fields: CreditNoteId becomes the invoice id,
		// CustomerNo the customer id and Amount the total.
		while (rs.next()) {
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

	protected JDateChooser getDateStartDateChooser() {
		return dateStartDateChooser;
	}

	protected JCheckBox getFromCheckBox() {
		return fromCheckBox;
	}

	protected JDateChooser getDateEndDateChooser() {
		return dateEndDateChooser;
	}

	protected String getStatementType() {
		return statementType;
	}

	protected void setStatementType(String statementType) {
		this.statementType = statementType;

	}

	protected JDateChooser getPaymentDateChooser() {
		return paymentDateChooser;
	}

	protected JTextField getPaymentDescriptionTxt() {
		return paymentDescriptionTxt;
	}

	protected JSpinner getPaymentAmountSpin() {
		return paymentAmountSpin;
	}

	/**
	 * Processes a payment entry by getting all payment details set up in the
	 * "Payments tab" and entering them in to the Payments table
	 * @throws SQLException
	 */
	protected void enterPaymentIntoDatabase() throws SQLException {

		int i = 1;
		int x;
		int paymentIdFromDatabase = 0;

		// The selected customer is kept in the static CustomerContact field, so it is shared
		// across instances.
		CustomerContact = getSelectedCustomer();
		
		if (CustomerContact == null) {
			showWarningMessage("Please select a Customer first. Then apply the payment!","No Customer Selected");
			return;
		}

		Payment payment = new Payment();
		payment.setPaymentDescription(paymentDescriptionTxt.getText());
		payment.setPaymentDate(paymentDateChooser.getDate());

		payment.setPaymentCustomerId(CustomerContact.getCustomerId());
		// The spinner's value must be a Double or this cast throws ClassCastException.
		payment.setPaymentAmount((Double) paymentAmountSpin.getValue());

		// Nothing is inserted unless the payment passes its own checks; otherwise its error
		// message is shown.
		if (payment.isPaymentOk()) {
			// A future date only produces a notice and does not stop the insert.
			informUserAboutDateIfInFuture(payment.getPaymentDate());
			
			String tableName = "PAYMENTS";

			String insertPayment = new StringBuilder().append("INSERT INTO ")
					.append(tableName)
					.append("(CustomerNo, Description, Amount, Date) Values (?,?,?,?) ").toString();

			PyxisInvoicingConnection pCon = new PyxisInvoicingConnection(frmPyxisInvoicing);
			Connection conn = pCon.openDatabaseConnection();

			PreparedStatement stmt = conn.prepareStatement(insertPayment,java.sql.Statement.RETURN_GENERATED_KEYS);
			i = 1;

			stmt.setInt(i, payment.getPaymentCustomerId());
			i++;
			stmt.setString(i, payment.getPaymentDescription());
			i++;
			stmt.setDouble(i, payment.getPaymentAmount());
			i++;

			java.sql.Date sqlDate = new java.sql.Date(payment.getPaymentDate().getTime());
			stmt.setDate(i, sqlDate);
			i++;

			x = stmt.executeUpdate();

			// The generated key is passed to the on-screen table row. If no key comes back, the id
			// stays 0.
			ResultSet res = stmt.getGeneratedKeys();

			while (res.next()) {
				p(new StringBuilder().append("Generated ID is ")
						.append(res.getInt(1)).toString());
				paymentIdFromDatabase = res.getInt(1);
			}

			if (x == 1) {
				p("Transaction was entered");
				// update the table on the screen so can see it immediately
				addPaymentDetailsToTable(payment, paymentIdFromDatabase);

			} else {
				p("The Transaction was not entered");
				showWarningMessage(
						"Payment entry failed. The payment was not entered.",
						"Payment Entry Failed");

			}
			pCon.closeConnection();

		} else {

			showWarningMessage(payment.getPaymentErrorMessage(),
					"Payment Data Error");
		}
		
		// Runs even when the customer is set but the payment data was rejected.
		updateOverallBalance();
	}

	private void informUserAboutDateIfInFuture(Date userEnteredDate) {
		Calendar cal = Calendar.getInstance();
		Date currentDate = cal.getTime();
		// Compares against the current moment, time of day included.
		if (userEnteredDate.after(currentDate)) {			
			String message = "While it may be intentional, please note that the date entered is after the current date";
			String title = "Date Information";
			showMessage(message, title);
		}		
	}

        
        /**
         * The column names are rebuilt on each call, but paymentRowData keeps growing, so every
         * call appends one row to those already shown. The five cells must follow the order of the
         * five names.
         */
        private void addPaymentDetailsToTable(Payment payment, int paymentId)
        {
            paymentColumnNames.clear();
            int columnCount = 5;
            
            paymentColumnNames.add("ID");
            paymentColumnNames.add("Date");
            paymentColumnNames.add("Cust No.");
            paymentColumnNames.add("Details");
            paymentColumnNames.add("Amount");

            Vector<Object> row = new Vector<Object>(columnCount);
            
            row.addElement(paymentId);
            row.addElement(payment.getPaymentDate());
            row.addElement(payment.getPaymentCustomerId());
            row.addElement(payment.getPaymentDescription());
            // The amount goes into the table as the string returned by getBigDecimalString, not as
            // a number.
            row.addElement(StaticBigDecimal.getBigDecimalString(payment.getPaymentAmount()));
           
            paymentRowData.add(row);
            updatePaymentTable();
            
        }
        
        
        /**
         * setDataVector replaces the columns of the model and the table rebuilds its own columns
         * from it, so the widths and renderers set below are lost on every call and must be
         * applied after it, never before.
         */
        public void updatePaymentTable()
        {
            
            //Get model of the Table            
            TableModel model = paymentsTable.getModel();            

            // set the selection mode , currently selection mode is set to single
            paymentsTable.setSelectionMode(
                    javax.swing.ListSelectionModel.SINGLE_SELECTION);
            
            ((DefaultTableModel)model).setDataVector(
                    paymentRowData, 
                    paymentColumnNames);
            
            if(paymentsTable.getRowCount() > 0)
            {
                //set the columns width
                paymentsTable.getColumnModel().getColumn(0).setPreferredWidth(60);
                paymentsTable.getColumnModel().getColumn(1).setPreferredWidth(90);
                paymentsTable.getColumnModel().getColumn(3).setPreferredWidth(160);
               
                // set the custom cell renderer
              
                int columnIndex = getColNames(paymentsTable, "Amount");
                tableColumn = paymentsTable.getColumnModel().getColumn(columnIndex);
                tableColumn.setCellRenderer(new InvoiceTableCellRenderer());
                
                columnIndex = getColNames(paymentsTable, "Date");
                tableColumn = paymentsTable.getColumnModel().getColumn(columnIndex);
                tableColumn.setCellRenderer(new InvoiceTableCellRenderer());
                               
            }
            
            // The overall balance is recomputed after every refresh of this table.
            updateOverallBalance();
            
        }
        
       
        protected JDateChooser getInvoiceDateChooser()
        {
            return invoiceDateChooser;
        }

        protected JTextField getInvoiceDescriptionTxt()
        {
            return invoiceDescriptionTxt;
        }

        protected JSpinner getInvoiceAmountSpin()
        {
            return invoiceAmountSpin;
        }

        protected JSpinner getInvoiceNumberSpin()
        {
            return invoiceNumberSpin;
        }

        protected JDateChooser getBalanceDateChooser()
        {
            return balanceDateChooser;
        }
       

        protected JSpinner getBalanceAmountSpin()
        {
            return balanceAmountSpin;
        }

                        
        /**
         * Validation runs before the confirmation prompt, and nothing is saved unless both pass.
         * The balance is refreshed whatever the outcome. After a save it is refreshed twice,
         * because addBalanceEntryToDatabase refreshes it too.
         */
        private void enterBalanceForward() throws SQLException
        {
            Balance bal = new Balance();
           
            bal.setDate(balanceDateChooser.getDate());
            bal.setCustomerId(getSelectedCustomer().getCustomerId());
            bal.setManualEntry(true);
            // The cast assumes the spinner model holds Double values; any other number type throws
            // ClassCastException here.
            bal.setAmount((Double)balanceAmountSpin.getValue());
            
            if(bal.isBalanceOk())
            {
                  
                //Are you sure
                
                if(areYouSure(String.format("Are you sure you wish to enter a Balance amount of %.2f at %s ",bal.getAmount(),bal.getDate()),"Confirmation"))
                {
                    // the balance data is valid and confirmed, save it to the database
                    addBalanceEntryToDatabase(bal);
                }
                
            }
            else
            {
                showErrorMessage(bal.getBalanceErrorMessage(),"Data Error");
            }
            
            updateOverallBalance();
            
        }
        
        
        /**
         * Parameters are bound in the order of the column list: customer, manual flag, amount,
         * date. A row count other than 1 only raises a warning; the connection is still closed and
         * the balance refreshed.
         */
        public void addBalanceEntryToDatabase(Balance bal) throws SQLException
        {
            String tableName = "BALANCES";
            PyxisInvoicingConnection pCon = new PyxisInvoicingConnection(frmPyxisInvoicing);
            Connection conn = pCon.openDatabaseConnection();
            String query =  new StringBuilder().append("INSERT into ")
                            .append(tableName).append(" ").append("(CustomerNo, ManualEntry, Amount, Date) VALUES (?, ?, ?, ?) ")
                            .toString();
            
            PreparedStatement stmt = conn.prepareStatement(query);

            java.sql.Date sqlDate = new java.sql.Date(bal.getDate().getTime());

            int i =1;
                                            
            stmt.setInt(i,bal.getCustomerId());
            i++;                                            
            stmt.setBoolean(i, bal.isManualEntry());
            i++;                                                 
            stmt.setDouble(i, bal.getAmount());
            i++;                                    
            stmt.setDate(i,sqlDate);
            i++;    
               
            int check = stmt.executeUpdate();                                    
            
            if(check != 1)
            {                
                showWarningMessage(new StringBuilder().append("The ").append(tableName).append(" was not updated.").toString(),"Error");
                                       
            }
                   
            pCon.closeConnection();
            
            updateOverallBalance();
            
        }
        
        
        private void clearInvoiceTotals()
        {
            subTotalTxt.setText("");
            totalVatTxt.setText("");
            totalVatTxt.setText("");
            docTypeNumberLbl.setText("");
        }
           

        /**
         * The current invoice, its line items and the totals are cleared before any check. A
         * duplicate number, invalid data or a declined confirmation therefore still leaves the
         * screen empty. The insert stores only a total, with Issued and BalanceOnly both true, and
         * writes no line items.
         */
        private void enterInvoice() throws SQLException
        {
            setInvoiceNumberSet(false);
            clearCurrentInvoice();
            clearInvoiceTotals();
            invoice = new Invoice();
            // inv and the invoice field are the same object, so the error message read from
            // invoice below reflects what is set through inv.
            Invoice inv = invoice;
            
            
            lineItemObjectsArray.clear();            
            lineItemsColumnNames.clear();
            lineItemsRowData.clear();
            inv.setDate(invoiceDateChooser.getDate());
            inv.setCustomerId(getSelectedCustomer().getCustomerId());
            // These casts assume the spinner models hold Double and Integer values respectively;
            // any other number type throws ClassCastException.
            inv.setInvoiceTotal((Double)invoiceAmountSpin.getValue());
            inv.setInvoiceId((Integer)invoiceNumberSpin.getValue());
            
            PyxisInvoicingConnection pConCheck = new PyxisInvoicingConnection(frmPyxisInvoicing);
            // The number check runs before the data check. Its early return also skips the balance
            // refresh at the end, which every other path reaches.
            if(!pConCheck.checkIfInvoiceNumberIsAvailable(inv.getInvoiceId()))
            {
                showWarningMessage("The invoice number you have chosen is NOT available.","Invoice Number Duplicate");
                return;
            }
                
            if(inv.invoiceDataOk)
            {
                        informUserAboutDateIfInFuture(inv.getDate());
                        // The arguments alternate with NEWLINE to break the prompt across lines:
                        // total, then date, then customer name. A total of 120.5 is shown as
                        // 120.50.
                        if(areYouSure(String.format("Are you sure you wish to enter an Invoice for %s the amount of %.2f EUROS, %s dated %s %s for %s %s. ",NEWLINE,inv.getInvoiceTotal(),NEWLINE,inv.getDate(),NEWLINE,getSelectedCustomer().getFirstName(),getSelectedCustomer().getLastName()),"Confirmation"))
                        {
                        //  the invoice data is valid and confirmed, save it to the database
                    
                            String tableName = "INVOICES";
                            PyxisInvoicingConnection pCon = new PyxisInvoicingConnection(frmPyxisInvoicing);
                            Connection conn = pCon.openDatabaseConnection();
                            String query =  new StringBuilder().append("INSERT into ")
                                            .append(tableName).append(" ").append("(CustId, InvoiceId, InvoiceTotal, Date, Issued, BalanceOnly) VALUES (?, ?, ?, ?, ?, ?) ")
                                            .toString();
                            PreparedStatement stmt = conn.prepareStatement(query);
                          
                            java.sql.Date sqlDate = new java.sql.Date(inv.getDate().getTime());
                          
                            int i =1;                                            
                                                       
                            stmt.setInt(i,inv.getCustomerId());
                            i++;                                            
                            stmt.setInt(i,inv.getInvoiceId());
                            i++;                                     
                            stmt.setDouble(i, inv.getInvoiceTotal());
                            i++;                                    
                            stmt.setDate(i,sqlDate);
                            i++;    
                            stmt.setBoolean(i, true);
                            i++;
                            stmt.setBoolean(i, true);
                            i++;                            
                            int check = stmt.executeUpdate();                                    
                           
                            if(check != 1)
                            {                
                                showWarningMessage(new StringBuilder().append("The ").append(tableName).append(" was not updated.").toString(),"Error");
                                       
                            }
                   
                            pCon.closeConnection();

                        }
                     
            }
            else
            {
                showWarningMessage(invoice.getInvoiceErrorMessage(),"Invoice Errors");
               
            }
            updateOverallBalance();            
          
        }
        

        protected JPanel getPanel_9()
        {
            return panel_9;
        }

        protected JTextField getCustomerSearchTxt()
        {
            return customerSearchTxt;
        }

        /**
         * Each space-separated word of text is compared with the upper-cased first, last and
         * company names, so only upper-case words can match those. The customer number must match
         * a word exactly. A customer matched by several words is listed once, in the order of its
         * first match. When nothing matches, the table is left as it was.
         */
        private void searchCustomersArrayList(String text)
        {
            ArrayList<CustomerContact> custAl = new ArrayList<CustomerContact>();
            String [] brokenString = text.split(" ");
            
            for(String txt : brokenString)
            {                
                if(custArrayList != null)
                {
                    for(CustomerContact c : custArrayList)
                    {
                        if(c.getFirstName().toUpperCase().contains(txt) || c.getLastName().toUpperCase().contains(txt) || String.valueOf(c.getCustomerId()).equals(txt))
                        {
                            if(!custAl.contains(c))
                            {                            
                                custAl.add(c);                            
                            }
                
                        }
                        if(c.getCompanyOrg() != null && c.getCompanyOrg().toUpperCase().contains(txt))
                        {
                            if(!custAl.contains(c))
                            {                            
                                custAl.add(c);                            
                            }
                
                        }
        
                    }
                }
                
            }
            if(custAl.size() > 0)
            {
                fillTableWithCustomersAl(custAl);
            }
        }

 
 public void loadJobsThatMatchSearch(String whereXEquals, String toSearchFor, String searchText)
        {
            p("Loading single Customer");

            String tableName = "ordersQuotes";

            PyxisInvoicingConnection dbConn = new PyxisInvoicingConnection(frmPyxisInvoicing);
            Connection con = dbConn.openDatabaseConnection();

            // First, clear all data from the Vectors
            jobsTableColumnNames.clear();
            jobsTableRowData.clear();

            // Rows where the chosen column equals toSearchFor and P is YES, and either Cust_No or
            // Order_No equals searchText. whereXEquals is spliced in as a column name because a
            // placeholder can only bind a value.
            String sql = new StringBuilder().append(
                    "SELECT Id, Quantity, Job_Details, Price, Order_No, Cust_No  FROM ").append(tableName).append(" ").append(
                    "WHERE ").append(whereXEquals).append(
                    "=? AND P=? AND (Cust_No=? OR  Order_No=?) ").toString();
            
            p(new StringBuilder().append("Query is :").append(sql).toString());
            try
            {
                PreparedStatement preparedStmt = con.prepareStatement(sql);
               
                // searchText is bound twice, once to Cust_No and once to Order_No.
                preparedStmt.setString(1, toSearchFor);
                preparedStmt.setString(2, "YES");
                preparedStmt.setString(3, searchText);
                preparedStmt.setString(4, searchText);
                 
                int count = 0;
                ResultSet rSetS = preparedStmt.executeQuery();
                ResultSetMetaData mDataS = rSetS.getMetaData();
                int columns = mDataS.getColumnCount();
                for (int i = 1; i < columns + 1; i++)
                {
                    count++;
                }
                
                // set the column names
                 jobsTableColumnNames.add("ID");
                 jobsTableColumnNames.add("Quantity");
                 jobsTableColumnNames.add("Description");
                 jobsTableColumnNames.add("Price");
                 jobsTableColumnNames.add("Job No.");
                 jobsTableColumnNames.add("Cust No.");
                 
                 // put the data of each row into a vector
                 
                while (rSetS.next())
                {
                    
                    Vector<Object> row = new Vector<Object>(columns);
                    for (int i = 1; i < columns + 1; i++)
                    {
                        row.addElement(rSetS.getObject(i));                        
                    }
                    jobsTableRowData.addElement(row);                    
                                       
                }
                
            }       
            catch (SQLException e)
            {
                showErrorMessage(new StringBuilder().append("Error filling the table data: ").append(e.getMessage()).toString(),"Error PCI 4294");
                e.printStackTrace();
            }
            
            finally
            {
                // Runs after success and after an SQLException alike, so the connection is
                // released either way.
                dbConn.closeConnection();
            }
            
        }
   

        /**
         * Each row takes nine cells in the order of the nine column names. Print starts as true
         * for every customer, and the last cell holds the contact id.
         */
        private void fillTableWithCustomersAl(ArrayList<CustomerContact> al)
        {
            customerTableColumnNames.clear();
            customerTableRowData.clear();
            customerTableColumnNames.add("Cust No.");
            customerTableColumnNames.add("Last Name");
            customerTableColumnNames.add("First Name");
            customerTableColumnNames.add("Org.");
            customerTableColumnNames.add("Mobile");
            customerTableColumnNames.add("Telephone");
            customerTableColumnNames.add("Email");
            customerTableColumnNames.add("Print");
            customerTableColumnNames.add("Ct.");

            for (CustomerContact c : al)
            {
                p(new StringBuilder().append("check ").append(c.getFirstName()).toString());
            }

            for (int i = 0; i < al.size(); i++)
            {
                Vector<Object> row = new Vector<Object>(8);

                CustomerContact cust = new CustomerContact();
                cust = al.get(i);

                row.addElement(cust.getCustomerId());
                row.addElement(cust.getLastName());
                row.addElement(cust.getFirstName());
                row.addElement(cust.getCompanyOrg());
                row.addElement(cust.getMobileNumber());
                row.addElement(cust.getLandLine());
                row.addElement(cust.getEmailAddress());
                p(new StringBuilder().append("adding cust first ").append(cust.getEmailAddress()).toString());
                row.addElement(true);
                row.addElement(cust.getContactId());
                customerTableRowData.add(row);
            }

       
           updateCustomersTable();
           
        }
        

        protected JTabbedPane getTabbedPane_1()
        {
            return tabbedPane_1;
        }
       
        private void showProgressDialog()
        {
            // The dialog is positioned before it is shown, then raised above the frame.
            pd.setLocationRelativeTo(frmPyxisInvoicing);
            pd.setVisible(true);
            pd.toFront();
        }

        private static void hideProgressDialog()
        {
           
             pd.setVisible(false);
           
        }

        /**
         * When the design file is missing, the setup window is opened and nothing is printed.
         */
        private void printCurrentServiceInvoice() throws FileNotFoundException, IOException, ClassNotFoundException
        {
                // Cleared first so that an early return leaves no design from a previous print
                // behind.
                invoiceDesignObjects.clear();
                String tempPath = HOME_PATH + (FILE_SEPARATOR) + "PyxisInvoicingDirectory" + (FILE_SEPARATOR) + "Stationary" + FILE_SEPARATOR + "Service_Invoice_Fields.pyx";
                p("path is " + tempPath);
                File f = new File(tempPath);
                if (!f.exists())
                {
                   
                         showMessage("You must design a pdf invoice in Design View. " + NEWLINE + "The print invoice must be saved as Invoice_Fields.pyx");
                         PyxisInvoiceSetup.getInstance(frmPyxisInvoicing);
                         return;
                   
                }
                // The design file holds a serialized ArrayList<InvoiceDesignObject>. The cast is
                // unchecked, so an element of another type fails only when it is used. The stream
                // is closed in finally even if readObject throws.
                ObjectInputStream ois = new ObjectInputStream(new BufferedInputStream(new FileInputStream(tempPath)));
                try
                {
                    invoiceDesignObjects = (ArrayList<InvoiceDesignObject>) ois.readObject();
                } 
                finally
                {
                    ois.close();
                }

                String newlyCreatedInvoice = HOME_PATH + (FILE_SEPARATOR) + "PyxisInvoicingDirectory" + (FILE_SEPARATOR) + "Stationary" + FILE_SEPARATOR + "Service_Invoice_Fields.pdf";

                // The output name becomes "INVOICE " plus the current number plus ".pdf", for
                // example "INVOICE 42.pdf".
                prepareNewInvoice("INVOICE " + getCurrentInvoiceNumber(), newlyCreatedInvoice,PyxisInvoicingPaths.DocType.INVOICE);
        }
        private void printCurrentInvoice() throws FileNotFoundException, IOException, ClassNotFoundException
        {
            invoiceDesignObjects.clear();
            String tempPath = HOME_PATH + (FILE_SEPARATOR) + "PyxisInvoicingDirectory" + (FILE_SEPARATOR) + "Stationary" + FILE_SEPARATOR + "Invoice_Fields.pyx";
            p("path is " + tempPath);
            File f = new File(tempPath);

            // better make sure that the invoice fields design has been created first.
            if (!f.exists())
            {
               
                    showMessage("You must design a pdf invoice in Design View. " + NEWLINE + "The print invoice must be saved as Invoice_Fields.pyx");
                    PyxisInvoiceSetup.getInstance(frmPyxisInvoicing);
                    return;               
            }
            ObjectInputStream ois = new ObjectInputStream(new BufferedInputStream(new FileInputStream(tempPath)));
            try
            {
                invoiceDesignObjects = (ArrayList<InvoiceDesignObject>) ois.readObject();
            } finally
            {
                ois.close();
            }

            String newlyCreatedInvoice = HOME_PATH + (FILE_SEPARATOR) + "PyxisInvoicingDirectory" + (FILE_SEPARATOR) + "Stationary" + FILE_SEPARATOR + "Invoice_Fields.pdf";

            prepareNewInvoice("INVOICE " + getCurrentInvoiceNumber(), newlyCreatedInvoice,PyxisInvoicingPaths.DocType.INVOICE);
        }

        private void createDeliveryNote() throws FileNotFoundException, IOException, ClassNotFoundException
        {
            // Does nothing until fullyLoaded is set, and needs at least one row in the invoice
            // table. Unlike the invoice printers, it goes on through else instead of returning
            // after opening setup.
            if(fullyLoaded)
            {
                if(invoiceTable.getRowCount() == 0)
                {
                    showWarningMessage("No data has been entered . .","No Data");
                    return;
                
                }
                invoiceDesignObjects.clear();
                String tempPath = HOME_PATH + (FILE_SEPARATOR) + "PyxisInvoicingDirectory" + (FILE_SEPARATOR) + "Stationary" + FILE_SEPARATOR + "Delivery_Note.pyx";
                p("path is " + tempPath);
                File f = new File(tempPath);
                if (!f.exists())
                {


                    showMessage("You must design a pdf Delivery Note in Design View. " + NEWLINE + "The delivery note must be saved as Delivery_Note.pyx");
                    PyxisInvoiceSetup.getInstance(frmPyxisInvoicing);
                } else
                {
                    ObjectInputStream ois = new ObjectInputStream(new BufferedInputStream(new FileInputStream(tempPath)));
                    try
                    {
                        invoiceDesignObjects = (ArrayList<InvoiceDesignObject>) ois.readObject();
                    }
                    finally
                    {
                        ois.close();
                    }

                    String newlyCreatedInvoice = HOME_PATH + (FILE_SEPARATOR) + "PyxisInvoicingDirectory" + (FILE_SEPARATOR) + "Stationary" + FILE_SEPARATOR + "Delivery_Note.pdf";

                    prepareNewInvoice("Delivery_Note " + getCurrentInvoiceNumber(), newlyCreatedInvoice,PyxisInvoicingPaths.DocType.DELIVERYNOTE);
                }
            }
        }

        private void prepareNewInvoice(String invoiceNameAndNumber, String designedPdf, PyxisInvoicingPaths.DocType docType) throws IOException
        {
                // A failure to build the page image is only printed; the document is still
                // created.
                try
                {
                    createBufferedImage("");
                } catch (IOException ex)
                {
                    ex.printStackTrace();
                }
               
                 createNewInvoice(invoiceNameAndNumber + ".pdf" ,designedPdf , docType);
        }


        private void createBufferedImage(String path) throws IOException
        {
            // A4 page size in points
            double width = 595.275590551181;
            double height = 841.8897637795275;
            // A4 is 210 by 297 mm. At 72 points per inch that is 210 / 25.4 × 72 ≈ 595.28 and 297
            // / 25.4 × 72 ≈ 841.89. The int casts truncate this to a 595 by 841 pixel image.
            BufferedImage image = new BufferedImage((int) width, (int) height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D graphics = image.createGraphics();
            // ARGB pixels start fully transparent, so the page is filled with opaque white first.
            graphics.setPaint(new Color(255, 255, 255));
            graphics.fillRect(0, 0, image.getWidth(),
                    image.getHeight());
            
            setBufferedImageInTransformation(image);
        }

    /**
     * Builds the PDF for one document type from the FIELD design objects, the invoice and the
     * static line items. It adds pages as descriptions overflow, saves the result under the folder
     * for docType, merges it into the designed stationery and then opens the emailer.
     */
    private void createNewInvoice(String fileName, String designedPDFInvoice, DocType docType) {
        String emailSubject = null;
        // This starts out as the Invoices folder, so a docType outside the three cases still saves
        // there. The subject stays null in that case.
        String pathToSaveNewInvoice = HOME_PATH + FILE_SEPARATOR + "PyxisInvoicingDirectory" + FILE_SEPARATOR + "Invoices" + FILE_SEPARATOR;
        switch (docType) {
            case INVOICE:
                pathToSaveNewInvoice = HOME_PATH + FILE_SEPARATOR + "PyxisInvoicingDirectory" + FILE_SEPARATOR + "Invoices" + FILE_SEPARATOR;
                emailSubject = "Invoice";
                break;
            case CREDITNOTE:
                pathToSaveNewInvoice = HOME_PATH + FILE_SEPARATOR + "PyxisInvoicingDirectory" + FILE_SEPARATOR + "CreditNotes" + FILE_SEPARATOR;
                emailSubject = "Credit-Note";
                break;
            case DELIVERYNOTE:
                pathToSaveNewInvoice = HOME_PATH + FILE_SEPARATOR + "PyxisInvoicingDirectory" + FILE_SEPARATOR + "Delivery_Notes" + FILE_SEPARATOR;
                emailSubject = "Delivery-Note";
                break;
            default:
                break;
        }
        fieldObjects.clear();
        String originalDesignedInvoice = designedPDFInvoice;
        int numberOfLines = 0;
        try {
            // A failure here is only printed, and the PDF is still built.
            createBufferedImage("");
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        // replace swaps every ".pyx", not just the last: "a.pyx.pyx" becomes "a.pdf.pdf". The
        // suffix test is case-sensitive, so "x.PDF" becomes "x.PDF.pdf" and "order" becomes
        // "order.pdf".
        if (fileName.endsWith(".pyx")) {
            fileName = fileName.replace(".pyx", ".pdf");
        } else if (!fileName.endsWith(".pdf")) {
            fileName = fileName + ".pdf";
        }
        // The path is built from the adjusted name, so the file is always saved as a .pdf.
        String newlyCreatedInvoice = pathToSaveNewInvoice + fileName;
        int widthMM = 210;
        int heightMM = 297;
        PDDocument document = null;
        int fontSize = 12;
        try {
            document = new PDDocument();
            // millimetres to PDF points
            double page_WIDTH = widthMM * 2.8346456692913384;
            double page_HEIGHT = heightMM * 2.8346456692913384;
            int w = (int) Math.round(page_WIDTH);
            int h = (int) Math.round(page_HEIGHT);
            // The page box uses the rounded integers, but every y position below is computed from
            // the unrounded page_HEIGHT (841.89), so text sits about 0.11 pt lower than a
            // 842-based calculation would place it.
            PDRectangle pdr = new PDRectangle(w, h);
            PDPage page = new PDPage(pdr);
            document.addPage(page);
            setPdfPage(page);
            PDPageContentStream contentStream = null;
            // In PDFBox's constructor the two true flags append to the page's existing content and
            // compress the stream.
            contentStream = new PDPageContentStream(document, page, true, true);
            setPdfStream(contentStream);
            // Only FIELD objects are kept. Each DESCRIPTION_COLUMN is inserted at the front, so
            // the description column is handled first in every line-item row, and its page-break
            // check runs before any other column of that row is drawn. With several such objects,
            // the last one found comes first.
            for (InvoiceDesignObject ido : invoiceDesignObjects) {
                int i = 0;
                if (ido.getObjectType().equals("FIELD")) {
                    if (ido.getObjectText().equals("DESCRIPTION_COLUMN")) {
                        fieldObjects.add(0, ido);
                    } else {
                        fieldObjects.add(ido);
                    }
                }
                i++;
            }
            for (InvoiceDesignObject idof : fieldObjects) {
                p("ido objects are + " + idof.getObjectText());
            }
            // height carries over from section to section.
            int height = 0;
            boolean nameAndAddressEntered = false;
            boolean dateEntered = false;
            boolean invoiceNumberEntered = false;
            boolean customerPhoneNumberedEntered = false;
            boolean customerOrderNoEntered = false;
            boolean ownReferenceEntered = false;
            boolean invoiceTotalEntered = false;
            boolean invoiceVATEntered = false;
            boolean invoiceSUBTotalEntered = false;
            boolean vatBreakdownEntered = false;
            boolean commentsEntered = false;
            boolean carriedForwardEntered = false;
            // Objects are matched by substring, so one text can fall into more than one block.
            // When a kind already flagged as drawn appears again, continue skips all the remaining
            // blocks for that object.
            for (InvoiceDesignObject idof : fieldObjects) {
                if (idof.getObjectText().contains("NAME")) {
                    if (nameAndAddressEntered) {
                        continue;
                    }
                    setNameAddressObject(idof);
                }
                if (idof.getObjectText().contains("NAME")) {
                    contentStream.setNonStrokingColor(getNameAddressObject().getFillColor());
                    contentStream.setFont(loadSelectedFont(getNameAddressObject().getFontName()), getNameAddressObject().getFontSize());
                    // Spacing is the glyph height plus 2. Because height is increased before each
                    // line is drawn, the first address line sits two spacings below Y1: a 10 pt
                    // glyph height gives spacing 12, so the first line is at Y1 + 24.
                    height = getFontCharHeight(getNameAddressObject()) + 2;// height of text plus 2
                    int lineSpacing = height;
                    int lineCounter = 0;
                    fontSize = getNameAddressObject().getFontSize();
                    Graphics2D g = getBufferedImageInTransformation().createGraphics();
                    Font font = getFontNameStyleAndSize(getNameAddressObject().getFontName(), fontSize);
                    g.setFont(font);
                    String[] addressSorted = FormatAddress.formatAddress(getTheMainCustomer(), getTheContact());
                    for (int i = 0; i < addressSorted.length; i++) {
                        // Null or empty address entries are skipped without advancing height, so
                        // missing parts of the address leave no blank line.
                        if (addressSorted[i] != null && !addressSorted[i].isEmpty()) {
                            height += lineSpacing;
                            contentStream.beginText();
                            // PDF y runs up from the bottom while design coordinates run down from
                            // the top, hence page_HEIGHT - Y1 - height. With Y1 = 100 and height =
                            // 24 the baseline is at 841.89 - 124 = 717.89.
                            contentStream.moveTextPositionByAmount(getNameAddressObject().getX1() + 5, (float) (page_HEIGHT - getNameAddressObject().getY1() - height));
                            contentStream.drawString(addressSorted[i]);
                            contentStream.endText();
                            lineCounter++;
                        }
                    }
                }
                if (idof.getObjectText().contains("DATE")) {
                    if (dateEntered) {
                        continue;
                    }
                    setDateDesignObject(idof);
                    contentStream.setNonStrokingColor(idof.getFillColor());
                    contentStream.setFont(loadSelectedFont(idof.getFontName()), idof.getFontSize());
                    Date theDate = invoice.getDate();
                    // Gives the day without padding, the abbreviated month name in the default
                    // locale and a four-digit year.
                    SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy");
                    String formattedDate = sdf.format(theDate);
                    height = getFontCharHeight(idof) + 2;// height of text plus 2
                    fontSize = idof.getFontSize();
                    Graphics2D g = getBufferedImageInTransformation().createGraphics();
                    Font font = getFontNameStyleAndSize(idof.getFontName(), fontSize);
                    g.setFont(font);
                    for (int ii = 0; ii < 1; ii++) {
                        contentStream.beginText();
                        contentStream.moveTextPositionByAmount(idof.getX1(), (float) (page_HEIGHT - idof.getY1() - height));
                        contentStream.drawString(formattedDate);
                        contentStream.endText();
                    }
                    dateEntered = true;
                }
                // Invoice and credit-note numbers both print the invoice id. The id is also
                // appended to the subject, so "Invoice" becomes "Invoice 1042".
                if (idof.getObjectText().contains("INVOICE_NO") || idof.getObjectText().contains("CREDIT_NOTE_NO")) {
                    if (invoiceNumberEntered) {
                        continue;
                    }
                    setInvoiceNumberObject(idof);
                    contentStream = getPdfStream();
                    page = getPdfPage();
                    contentStream.setNonStrokingColor(idof.getFillColor());
                    contentStream.setFont(loadSelectedFont(idof.getFontName()), idof.getFontSize());
                    String invoiceNumber = String.valueOf(invoice.getInvoiceId());
                    height = getFontCharHeight(idof) + 2;
                    emailSubject = emailSubject + " " + invoiceNumber;
                    int lineCounter = 0;
                    fontSize = idof.getFontSize();
                    Graphics2D g = getBufferedImageInTransformation().createGraphics();
                    Font font = getFontNameStyleAndSize(idof.getFontName(), fontSize);
                    g.setFont(font);
                    for (int ii = 0; ii < 1; ii++) {
                        contentStream.beginText();
                        contentStream.moveTextPositionByAmount(idof.getX1(), (float) (page_HEIGHT - idof.getY1() - height));
                        contentStream.drawString(invoiceNumber);
                        contentStream.endText();
                        lineCounter++;
                    }
                    invoiceNumberEntered = true;
                }
                if (idof.getObjectText().contains("CUSTOMER_PHONE_NO")) {
                    if (customerPhoneNumberedEntered) {
                        continue;
                    }
                    p("processing phone number ");
                    contentStream = getPdfStream();
                    page = getPdfPage();
                    contentStream.setNonStrokingColor(idof.getFillColor());
                    contentStream.setFont(loadSelectedFont(idof.getFontName()), idof.getFontSize());
                    // Each part is used only when it is non-blank after trim. With both present
                    // the text is "Phone: X  Mobile: Y". With only a mobile number it is "
                    // Mobile: Y", with two leading spaces. With neither, the fallback text is
                    // shown.
                    String customerPhoneNO = "Number not available.";
                    String mob = getTheContact().getMobileNumber();
                    String land = getTheContact().getLandLine();
                    String tel1 = "";
                    String mob1 = "";
                    if (land.trim().length() != 0) {
                        tel1 = "Phone: " + land;
                    }
                    if (mob.trim().length() != 0) {
                        mob1 = mob1 + "Mobile: " + mob;
                    }
                    if (tel1.length() != 0 || mob1.length() != 0) {
                        customerPhoneNO = tel1 + "  " + mob1;
                    }
                    height = getFontCharHeight(idof) + 2;// height of text plus 2
                    int lineCounter = 0;
                    fontSize = idof.getFontSize();
                    Graphics2D g = getBufferedImageInTransformation().createGraphics();
                    Font font = getFontNameStyleAndSize(idof.getFontName(), fontSize);
                    g.setFont(font);
                    for (int ii = 0; ii < 1; ii++) {
                        contentStream.beginText();
                        contentStream.moveTextPositionByAmount(idof.getX1(), (float) (page_HEIGHT - idof.getY1() - height));
                        contentStream.drawString(customerPhoneNO);
                        contentStream.endText();
                        lineCounter++;
                    }
                    customerPhoneNumberedEntered = true;
                }
                if (idof.getObjectText().contains("CUSTOMER_ORDER_NO")) {
                    if (customerOrderNoEntered) {
                        continue;
                    }
                    setCustOrderNumberObject(idof);
                    contentStream = getPdfStream();
                    page = getPdfPage();
                    contentStream.setNonStrokingColor(idof.getFillColor());
                    contentStream.setFont(loadSelectedFont(idof.getFontName()), idof.getFontSize());
                    String invoiceNumber = String.valueOf(invoice.getCustomerOrderNumber());
                    height = getFontCharHeight(idof) + 2;// height of text plus 2
                    int lineCounter = 0;
                    fontSize = idof.getFontSize();
                    Graphics2D g = getBufferedImageInTransformation().createGraphics();
                    Font font = getFontNameStyleAndSize(idof.getFontName(), fontSize);
                    g.setFont(font);
                    for (int ii = 0; ii < 1; ii++) {
                        contentStream.beginText();
                        contentStream.moveTextPositionByAmount(idof.getX1(), (float) (page_HEIGHT - idof.getY1() - height));
                        contentStream.drawString(invoiceNumber);
                        contentStream.endText();
                        lineCounter++;
                    }
                    customerOrderNoEntered = true;
                }
                if (idof.getObjectText().contains("OWN_REFERENCE")) {
                    if (ownReferenceEntered) {
                        continue;
                    }
                    setOwnReferenceObject(idof);
                    contentStream = getPdfStream();
                    page = getPdfPage();
                    contentStream.setNonStrokingColor(idof.getFillColor());
                    contentStream.setFont(loadSelectedFont(idof.getFontName()), idof.getFontSize());
                    String invoiceNumber = String.valueOf(invoice.getOurRef());
                    height = getFontCharHeight(idof) + 2;//height of text plus 2
                    int lineCounter = 0;
                    fontSize = idof.getFontSize();
                    Graphics2D g = getBufferedImageInTransformation().createGraphics();
                    Font font = getFontNameStyleAndSize(idof.getFontName(), fontSize);
                    g.setFont(font);
                    for (int ii = 0; ii < 1; ii++) {
                        contentStream.beginText();
                        contentStream.moveTextPositionByAmount(idof.getX1(), (float) (page_HEIGHT - idof.getY1() - height));
                        contentStream.drawString(invoiceNumber);
                        contentStream.endText();
                        lineCounter++;
                    }
                    ownReferenceEntered = true;
                }
                // Nothing is drawn for this object here. It is only stored through
                // setCarriedForwardObject.
                if (idof.getObjectText().contains("CARRIED_FORWARD")) {
                    if (carriedForwardEntered) {
                        continue;
                    }
                    setCarriedForwardObject(idof);
                    carriedForwardEntered = true;
                }
            }
            p("");
            int tempYCoordinate = 0;
            int yCoordinate = 0;
            boolean maxYvalueSet = false;
            boolean quantityWorkDone = false;
            boolean descWorkDone = false;
            boolean priceWorkDone = false;
            boolean totalsWorkDone = false;
            boolean discountWorkDone = false;
            boolean vatrateWorkDone = false;
            int maxY = 0;
            int currentPage = 1;
            // The per-column flags are reset for each item, so every column draws at most once per
            // line item. Items are drawn in list order.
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
                            // page_HEIGHT - (page_HEIGHT - Y2) is just Y2, the bottom edge of the
                            // first DESCRIPTION object in design coordinates. It is set once and
                            // shared by all later pages.
                            maxY = (int) (page_HEIGHT - (page_HEIGHT - idof.getY2()));
                            maxYvalueSet = true;
                            p("SETTING MAX Y VALUE TO " + maxY);
                        }
                        p("NUMBER OF LINES " + numberOfLines);
                        p("NUMBER OF LINES INCLUDING NEXT DESCRIPTION " + numberOfLines);
                        // A new page starts when the current item's last description line would
                        // fall below maxY: Y1, plus the offset of the rows already on this page,
                        // plus one line height for each of its lines. With Y1 = 283, an offset of
                        // 342 and one 14 pt line, 639 still fits above maxY = 640. The first row
                        // of a page always stays on it.
                        if (yCoordinate > 0 && idof.getY1() + yCoordinate + (getFontCharHeight(idof) + 2) * getArrayOfTextLines(idof, String.valueOf(li.getItemDescription())).length > maxY) {
                            p("A NEW PAGE IS NEEDED");
                            // The order here matters. Carried-forward text goes on the old page's
                            // stream before that stream is closed. A fresh page with the same A4
                            // box and a new stream follows, then the row offsets reset.
                            // currentPage is incremented before the customer data is added, so
                            // that data gets the new page's number.
                            addCarriedForwardInfoToMultiPageInvoice(getPdfStream(), page_HEIGHT);
                            yCoordinate = 0;
                            tempYCoordinate = 0;
                            if (getPdfStream() != null) {
                                getPdfStream().close();
                            }
                            p("new page section being processed");
                            // Reuses pdr so that every added page has the same A4 size as the
                            // first.
                            PDPage page1 = new PDPage(pdr);
                            setPdfPage(page1);
                            document.addPage(page1);
                            PDPageContentStream contentStreamx = new PDPageContentStream(document, getPdfPage());
                            setCurrentDesignObject(idof);
                            setPdfStream(contentStreamx);
                            numberOfLines = 0;
                            yCoordinate = 0;
                            currentPage++;
                            try {
                                addCustomerDataToMultiPageStatements(getPdfStream(), page_HEIGHT, currentPage);
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                        contentStream = getPdfStream();
                        page = getPdfPage();
                        p("Processing description object.");
                        if (descWorkDone) {
                            p("Description work is done");
                            continue;
                        }
                        contentStream.setNonStrokingColor(idof.getFillColor());
                        contentStream.setFont(loadSelectedFont(idof.getFontName()), idof.getFontSize());
                        String[] lines = getArrayOfTextLines(idof, String.valueOf(li.getItemDescription()));
                        height = getFontCharHeight(idof) + 2;//height of text plus 2
                        fontSize = idof.getFontSize();
                        Graphics2D g = getBufferedImageInTransformation().createGraphics();
                        String[] lineCount = getArrayOfTextLines(idof, String.valueOf(li.getItemDescription()));
                        numberOfLines += lineCount.length;
                        Font font = getFontNameStyleAndSize(idof.getFontName(), fontSize);
                        g.setFont(font);
                        p("Description font to string " + font.toString());
                        p("font size " + fontSize);
                        int withDescriptionPositionOnYAxisWillBe = (int) (page_HEIGHT - (page_HEIGHT - (yCoordinate + height * lines.length + idof.getY1())));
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
                            contentStream.beginText();
                            p("drawing left aligned description text " + lines[ii]);
                            // Each wrapped line drops one height: y = page_HEIGHT - Y1 -
                            // height*(ii+1) - yCoordinate. With Y1 = 200, height = 12, ii = 1 and
                            // an item offset of 36, that gives 841.89 - 200 - 24 - 36 = 581.89.
                            contentStream.moveTextPositionByAmount(idof.getX1() + 5, (float) (page_HEIGHT - idof.getY1() - height - (height * ii) - yCoordinate));
                            contentStream.drawString(lines[ii]);
                            // tempYCoordinate grows by one height per description line across all
                            // items. It becomes the starting offset of the next item, so rows
                            // stack under the tallest description drawn so far.
                            tempYCoordinate += height;
                            p("temp y " + tempYCoordinate);
                            contentStream.endText();
                        }
                        descWorkDone = true;
                    }
                    if (idof.getObjectText().contains("QUANTITY")) {
                        if (quantityWorkDone) {
                            continue;
                        }
                        contentStream = getPdfStream();
                        page = getPdfPage();
                        contentStream.setNonStrokingColor(idof.getFillColor());
                        contentStream.setFont(loadSelectedFont(idof.getFontName()), idof.getFontSize());
                        String lines[] = getArrayOfTextLines(idof, String.valueOf(li.getQuantity()));
                        height = getFontCharHeight(idof) + 2;//height of text plus 2
                        fontSize = idof.getFontSize();
                        Graphics2D g = getBufferedImageInTransformation().createGraphics();
                        Font font = getFontNameStyleAndSize(idof.getFontName(), fontSize);
                        g.setFont(font);
                        for (int ii = 0; ii < lines.length; ii++) {
                            contentStream.beginText();
                            contentStream.moveTextPositionByAmount(idof.getX1() + 5, (float) (page_HEIGHT - idof.getY1() - height - (height * ii) - yCoordinate));
                            contentStream.drawString(lines[ii]);
                            contentStream.endText();
                        }
                        quantityWorkDone = true;
                    }
                    p("");
                    p("idof.objectText name " + idof.getObjectText());
                    // Both upper-case "PRICE" and "Price" select this column.
                    if (idof.getObjectText().contains("PRICE") || idof.getObjectText().contains("Price")) {
                        if (priceWorkDone) {
                            p("Price work was done already");
                            continue;
                        }
                        contentStream = getPdfStream();
                        page = getPdfPage();
                        contentStream.setNonStrokingColor(idof.getFillColor());
                        contentStream.setFont(loadSelectedFont(idof.getFontName()), idof.getFontSize());
                        BigDecimal price = getBigDecimalString(li.getItemPrice());
                        String priceAsString = getBigDecimalString(price);
                        height = getFontCharHeight(idof) + 2;//height of text plus 2
                        fontSize = idof.getFontSize();
                        Graphics2D g = getBufferedImageInTransformation().createGraphics();
                        Font font = getFontNameStyleAndSize(idof.getFontName(), fontSize);
                        FontMetrics metrics = g.getFontMetrics(font);
                        g.setFont(font);
                        for (int ii = 0; ii < 1; ii++) {
                            contentStream.beginText();
                            p("drawing RIGHT aligned PRICE text " + priceAsString);
                            int lineWidth = metrics.stringWidth(priceAsString);
                            // Right alignment puts the text's end at X2 + 5. The width comes from
                            // the AWT FontMetrics of the Java font, not from the PDF font, so the
                            // alignment is only as exact as those widths agree. With X2 = 500 and
                            // a 40 pt string, x = 465.
                            contentStream.moveTextPositionByAmount(idof.getX2() + 5 - lineWidth, (float) (page_HEIGHT - idof.getY1() - height - (height * ii) - yCoordinate));
                            contentStream.drawString(priceAsString);
                            contentStream.endText();
                        }
                        priceWorkDone = true;
                    } else {
                        p("NO PRICE OBJECT IN THE IDOF LIST ");
                    }
                    if (idof.getObjectText().contains("DISCOUNT")) {
                        if (discountWorkDone) {
                            continue;
                        }
                        contentStream = getPdfStream();
                        page = getPdfPage();
                        contentStream.setNonStrokingColor(idof.getFillColor());
                        contentStream.setFont(loadSelectedFont(idof.getFontName()), idof.getFontSize());
                        String lines[] = getArrayOfTextLines(idof, String.valueOf(li.getLineItemDiscount()));
                        height = getFontCharHeight(idof) + 2;//height of text plus 2
                        fontSize = idof.getFontSize();
                        Graphics2D g = getBufferedImageInTransformation().createGraphics();
                        Font font = getFontNameStyleAndSize(idof.getFontName(), fontSize);
                        FontMetrics metrics = g.getFontMetrics(font);
                        g.setFont(font);
                        for (int ii = 0; ii < lines.length; ii++) {
                            contentStream.beginText();
                            int lineWidth = metrics.stringWidth(lines[ii]);
                            contentStream.moveTextPositionByAmount(idof.getX2() + 5 - lineWidth, (float) (page_HEIGHT - idof.getY1() - height - (height * ii) - yCoordinate));
                            contentStream.drawString(lines[ii]);
                            contentStream.endText();
                        }
                        discountWorkDone = true;
                    } else {
                        p("NO DISCOUNT TEXT AVAILABLE");
                    }
                    if (idof.getObjectText().contains("VAT_RATE")) {
                        if (vatrateWorkDone) {
                            continue;
                        }
                        contentStream = getPdfStream();
                        page = getPdfPage();
                        contentStream.setNonStrokingColor(idof.getFillColor());
                        contentStream.setFont(loadSelectedFont(idof.getFontName()), idof.getFontSize());
                        String lines[] = getArrayOfTextLines(idof, String.valueOf(li.getVatRate()));
                        height = getFontCharHeight(idof) + 2;//height of text plus 2
                        fontSize = idof.getFontSize();
                        Graphics2D g = getBufferedImageInTransformation().createGraphics();
                        Font font = getFontNameStyleAndSize(idof.getFontName(), fontSize);
                        FontMetrics metrics = g.getFontMetrics(font);
                        g.setFont(font);
                        for (int ii = 0; ii < lines.length; ii++) {
                            contentStream.beginText();
                            int lineWidth = metrics.stringWidth(lines[ii]);
                            contentStream.moveTextPositionByAmount(idof.getX2() + 5 - lineWidth, (float) (page_HEIGHT - idof.getY1() - height - (height * ii) - yCoordinate));
                            contentStream.drawString(lines[ii]);
                            contentStream.endText();
                        }
                        vatrateWorkDone = true;
                    } else {
                        p("NO VAT RATE TEXT AVAILABLE");
                    }
                    // Only the LINE_TOTAL column takes this branch for every line item; the
                    // invoice-level total fields are drawn after the items. It draws quantity,
                    // discount and price combined into a line total.
                    if (idof.getObjectText().contains("LINE_TOTAL")) {
                        if (totalsWorkDone) {
                            continue;
                        }
                        contentStream = getPdfStream();
                        page = getPdfPage();
                        contentStream.setNonStrokingColor(idof.getFillColor());
                        contentStream.setFont(loadSelectedFont(idof.getFontName()), idof.getFontSize());
                        BigDecimal invTotalBd = getTotalPriceFromQuantityDiscountAndPrice(li.getQuantity(), li.getLineItemDiscount(), li.getItemPrice());
                        String invoiceTotal = getBigDecimalString(invTotalBd);
                        height = getFontCharHeight(idof) + 2;//height of text plus 2
                        fontSize = idof.getFontSize();
                        Graphics2D g = getBufferedImageInTransformation().createGraphics();
                        Font font = getFontNameStyleAndSize(idof.getFontName(), fontSize);
                        FontMetrics metrics = g.getFontMetrics(font);
                        g.setFont(font);
                        contentStream.beginText();
                        int lineWidth = metrics.stringWidth(invoiceTotal);
                        contentStream.moveTextPositionByAmount(idof.getX2() + 5 - lineWidth, (float) (page_HEIGHT - idof.getY1() - height) - yCoordinate);
                        contentStream.drawString(invoiceTotal);
                        contentStream.endText();
                        totalsWorkDone = true;
                        // Adds a 5 pt gap under the item. This happens only when a LINE_TOTAL
                        // object was drawn for this row.
                        tempYCoordinate += 5;
                    }
                }
                // Moves the next item's columns down to where this item's description ended.
                yCoordinate = tempYCoordinate;
                p("y coordinate -> " + yCoordinate);
            }
            // The footer fields draw on the final page's stream, which stays open until the save.
            invoiceTotalEntered = false;
            invoiceSUBTotalEntered = false;
            invoiceVATEntered = false;
            vatBreakdownEntered = false;
            commentsEntered = false;
            for (InvoiceDesignObject idof : fieldObjects) {
                // The invoice total comes from the invoice itself, not from adding up the drawn
                // line totals.
                if (idof.getObjectText().contains("INVOICE_TOTAL") || idof.getObjectText().contains("CREDIT_NOTE_TOTAL")) {
                    if (invoiceTotalEntered) {
                        continue;
                    }
                    contentStream = getPdfStream();
                    contentStream.setNonStrokingColor(idof.getFillColor());
                    contentStream.setFont(loadSelectedFont(idof.getFontName()), idof.getFontSize());
                    BigDecimal invoiceNumber = getBigDecimalString(invoice.getInvoiceTotal());
                    String tot = getBigDecimalString(invoiceNumber);
                    height = getFontCharHeight(idof) + 2;//height of text plus 2
                    int lineCounter = 0;
                    fontSize = idof.getFontSize();
                    Graphics2D g = getBufferedImageInTransformation().createGraphics();
                    Font font = getFontNameStyleAndSize(idof.getFontName(), fontSize);
                    FontMetrics metrics = g.getFontMetrics(font);
                    g.setFont(font);
                    for (int ii = 0; ii < 1; ii++) {
                        int lineWidth = metrics.stringWidth(tot);
                        contentStream.beginText();
                        contentStream.moveTextPositionByAmount(idof.getX2() + 5 - lineWidth, (float) (page_HEIGHT - idof.getY1() - height - (height * ii)));
                        contentStream.drawString(tot);
                        contentStream.endText();
                        lineCounter++;
                    }
                    invoiceTotalEntered = true;
                }
                if (idof.getObjectText().contains("SUB_TOTAL")) {
                    if (invoiceSUBTotalEntered) {
                        continue;
                    }
                    contentStream = getPdfStream();
                    contentStream.setNonStrokingColor(idof.getFillColor());
                    contentStream.setFont(loadSelectedFont(idof.getFontName()), idof.getFontSize());
                    // The sub-total is the sum of the per-rate amounts. An empty map gives 0.
                    BigDecimal val0 = new BigDecimal("0");
                    BigDecimal subTotBd = new BigDecimal("0");
                    Iterator<Map.Entry<Double, BigDecimal>> it = invoiceAmountsPerVatRateHashMap.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<Double, BigDecimal> pairs = it.next();
                        val0 = pairs.getValue();
                        subTotBd = addBigDecimal(val0, subTotBd);
                    }
                    String subTot = getBigDecimalString(subTotBd);
                    height = getFontCharHeight(idof) + 2;//height of text plus 2
                    int lineCounter = 0;
                    fontSize = idof.getFontSize();
                    Graphics2D g = getBufferedImageInTransformation().createGraphics();
                    Font font = getFontNameStyleAndSize(idof.getFontName(), fontSize);
                    FontMetrics metrics = g.getFontMetrics(font);
                    g.setFont(font);
                    for (int ii = 0; ii < 1; ii++) {
                        int lineWidth = metrics.stringWidth(subTot);
                        contentStream.beginText();
                        contentStream.moveTextPositionByAmount(idof.getX2() + 5 - lineWidth, (float) (page_HEIGHT - idof.getY1() - height - (height * ii)));
                        contentStream.drawString(subTot);
                        contentStream.endText();
                        lineCounter++;
                    }
                    invoiceSUBTotalEntered = true;
                }
                if (idof.getObjectText().contains("TOTAL_VAT")) {
                    if (invoiceVATEntered) {
                        continue;
                    }
                    contentStream = getPdfStream();
                    contentStream.setNonStrokingColor(idof.getFillColor());
                    contentStream.setFont(loadSelectedFont(idof.getFontName()), idof.getFontSize());
                    p("");
                    BigDecimal totalVat = new BigDecimal("0");
                    totalVat = calcTotalVatFromHashMap();
                    String invoiceNumber = getBigDecimalString(totalVat);
                    Graphics2D g = getBufferedImageInTransformation().createGraphics();
                    Font font = getFontNameStyleAndSize(idof.getFontName(), fontSize);
                    FontMetrics metrics = g.getFontMetrics(font);
                    height = getFontCharHeight(idof) + 2;//height of text plus 2
                    int lineCounter = 0;
                    fontSize = idof.getFontSize();
                    g.setFont(font);
                    for (int ii = 0; ii < 1; ii++) {
                        int lineWidth = metrics.stringWidth(invoiceNumber);
                        contentStream.beginText();
                        contentStream.moveTextPositionByAmount(idof.getX2() + 5 - lineWidth, (float) (page_HEIGHT - idof.getY1() - height - (height * ii)));
                        contentStream.drawString(invoiceNumber);
                        contentStream.endText();
                        lineCounter++;
                    }
                    invoiceVATEntered = true;
                }
                if (idof.getObjectText().contains("BREAKDOWN")) {
                    if (vatBreakdownEntered) {
                        continue;
                    }
                    contentStream.setNonStrokingColor(idof.getFillColor());
                    contentStream.setFont(loadSelectedFont(idof.getFontName()), idof.getFontSize());
                    height = getFontCharHeight(idof) + 2;//height of text plus 2
                    int adj = height;
                    fontSize = idof.getFontSize();
                    Graphics2D g = getBufferedImageInTransformation().createGraphics();
                    Font font = getFontNameStyleAndSize(idof.getFontName(), fontSize);
                    FontMetrics metrics = g.getFontMetrics(font);
                    g.setFont(font);
                    int ii = 0;
                    // One row is drawn per VAT rate, each one height below the last. HashMap order
                    // is unspecified, so rows are not sorted by rate. A key of 23.0 prints as
                    // "23.0% VAT   AMOUNT: " followed by the VAT value, with three spaces from the
                    // joined literals. Unlike the other columns, the right edge here is X2 with no
                    // +5.
                    Iterator it = invoiceAmountsPerVatRateHashMap.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry pairs = (Map.Entry) it.next();
                        contentStream.beginText();
                        String vatBreakdownString = pairs.getKey() + "% VAT " + "  AMOUNT: " + getVatValue(pairs.getKey(), pairs.getValue());
                        int lineWidth = metrics.stringWidth(vatBreakdownString);
                        contentStream.moveTextPositionByAmount(idof.getX2() - lineWidth, (float) (page_HEIGHT - idof.getY1() - height - (adj * ii)));
                        contentStream.drawString(vatBreakdownString);
                        contentStream.endText();
                        ii++;
                    }
                    vatBreakdownEntered = true;
                }
                if (idof.getObjectText().contains("COMMENTS")) {
                    if (commentsEntered) {
                        continue;
                    }
                    contentStream.setNonStrokingColor(idof.getFillColor());
                    contentStream.setFont(loadSelectedFont(idof.getFontName()), idof.getFontSize());
                    height = getFontCharHeight(idof) + 2;//height of text plus 2
                    fontSize = idof.getFontSize();
                    Graphics2D g = getBufferedImageInTransformation().createGraphics();
                    Font font = getFontNameStyleAndSize(idof.getFontName(), fontSize);
                    FontMetrics metrics = g.getFontMetrics(font);
                    g.setFont(font);
                    for (int ii = 0; ii < 1; ii++) {
                        contentStream.beginText();
                        contentStream.moveTextPositionByAmount(idof.getX1() + 5, (float) (page_HEIGHT - idof.getY1() - height - (height * ii)));
                        contentStream.drawString("");
                        contentStream.endText();
                    }
                    commentsEntered = true;
                }
            }
            p("Invoice created " + fileName);
            if (getPdfStream() != null) {
                getPdfStream().close();
            }
            // Only the producer entry is set in the document information.
            PDDocumentInformation docInfo = new PDDocumentInformation();
            docInfo.setProducer("Pyxis PDF Numbering Engine 2.0");
            document.setDocumentInformation(docInfo);
            // The document is saved and closed before the template steps, which take the invoice
            // by file path.
            document.save(newlyCreatedInvoice);
            document.close();
            p("Closing the document now " + fileName);
            // The paged template always goes to the same fixed path, so each run writes over the
            // previous one.
            String pagedTemplate = HOME_PATH + FILE_SEPARATOR + "PyxisInvoicingDirectory" + FILE_SEPARATOR + "Stationary" + FILE_SEPARATOR + "InvoiceTemplate" + ".pdf";
            // The stationery template is sized to currentPage, the number of pages produced above,
            // before the invoice data is merged into it.
            createDocumentWithCorrectNumberOfPages(originalDesignedInvoice, pagedTemplate, currentPage);
            try {
                addInvoiceDataToDesignedInvoice(newlyCreatedInvoice, pagedTemplate, currentPage);
            } catch (COSVisitorException e) {
                e.printStackTrace();
                showErrorMessage("ERROR EXPORTING PDF DOCUMENT (E1334) " + NEWLINE + e.getMessage(), "PDF EXPORT ERROR");
                return;
            } catch (IOException e) {
                e.printStackTrace();
                showErrorMessage("ERROR EXPORTING PDF DOCUMENT (E1319) " + NEWLINE + e.getMessage(), "PDF EXPORT ERROR");
                return;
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
            return;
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
            return;
        }
        // This runs only when the document was saved and merged. It attaches the file at
        // newlyCreatedInvoice, sends to the contact's email address and uses an empty string as
        // the second address array.
        Emailer.getInstance("PyxisInvoicing", frmPyxisInvoicing, emailSubject, new String[]{getTheContact().getEmailAddress()}, new String[]{""}, getTheContact().getFirstName(), newlyCreatedInvoice, false);
    }


	/**
	 * The subject is inserted into the HTML as given. A null first name appears as "null".
	 */
	private String buildEmailBody(String emailSubject) {
		String body = "<html>Dear ";
		body += getTheContact().getFirstName() + "<p>";
		body += "Please find " + emailSubject + " attached. <p>";
		body += "Thanks<p>";
		body += "</html>";
		return body;
	}

	/**
	 * vatRate is handed to divideBigDecimal with 100.00, so it is taken as a percentage. For
	 * example, 23.0 becomes 0.23, which on 200.00 gives 46 before getBigDecimalString formats it.
	 */
	private String getVatValue(Object vatRate, Object amountExcludingVat)
	{
		BigDecimal vatValue = new BigDecimal("0");
		BigDecimal	vatFraction = new BigDecimal("0");
		// vatRate must be a non-null Double. Anything else throws on the cast or the unboxing.
		double vRate = (Double) vatRate;
		// Any object whose toString is a plain decimal works. Other text makes the BigDecimal
		// constructor throw NumberFormatException.
		String amountExVAT = amountExcludingVat.toString();
		BigDecimal amountExVat = new BigDecimal(amountExVAT);
		vatFraction = divideBigDecimal(vRate, 100.00);
		vatValue = multiplyBigDecimal(vatFraction, amountExVat);
		return getBigDecimalString(vatValue);
	}

	protected  synchronized void createDocumentWithCorrectNumberOfPages(String pathToFile, String newFileNameAndDestination, int pagesNeeded) throws IOException {
		p("CREATING THE NEW DOCUMENT -> template " + pathToFile);
		String invoiceTemplatePDF = pathToFile;
		PDDocument pdDoc = null;
		PDPage templatepage = null;
		PDDocument pdDocumentBasedOnOriginal = null;
		pdDoc = PDDocument.load(invoiceTemplatePDF);
		// Only the first page of the template is used. The template must have at least one page.
		templatepage = (PDPage) pdDoc.getDocumentCatalog().getAllPages().get(0);	
		try{
			pdDocumentBasedOnOriginal = new PDDocument();	
			for (int i = 0; i < pagesNeeded; i++)
			{
				// The same template page is added pagesNeeded times. With zero or a negative count
				// the loop adds nothing and a document with no pages is saved.
				pdDocumentBasedOnOriginal.importPage(templatepage);
			}
			PDDocumentInformation docInfo = new PDDocumentInformation();
			docInfo.setProducer("Sample PDF Numbering Engine 2.0");
			pdDocumentBasedOnOriginal.setDocumentInformation(docInfo);
			pdDocumentBasedOnOriginal.save(newFileNameAndDestination);
		}
		catch (IOException e) {
			e.printStackTrace();
		} catch (COSVisitorException e) {
			e.printStackTrace();
		}
		finally {
			if (pdDocumentBasedOnOriginal != null) {
				pdDocumentBasedOnOriginal.close();
			}
			// pdDoc is closed only after the save, because pages imported from it still refer to
			// its content until then.
			if (pdDoc != null) {
				pdDoc.close();	
			}
		}				
	}
	
	/**
	 * Lays each page of the numbered copy at pathToNewInvoice over the matching page of the
	 * designed PDF, then saves the combined pages back to pathToNewInvoice. Both documents must
	 * have at least noOfPages pages, or getAllPages().get(pageCount) or importPageAsForm fails.
	 */
	private void addInvoiceDataToDesignedInvoice(String pathToNewInvoice, String pathToDesignedInvoicePdf, int noOfPages) throws IOException, COSVisitorException {
		p("pathToNewInvoice " + pathToNewInvoice);
		p("pathToDesignedInvoicePdf " + pathToDesignedInvoicePdf);
		PDDocument invoiceDesignPdf = null;
		invoiceDesignPdf = PDDocument.load(pathToDesignedInvoicePdf);
		PDDocument newInvoicePDF = null;
		newInvoicePDF = PDDocument.load(pathToNewInvoice);
		LayerUtility lu = new LayerUtility(newInvoicePDF);

		for (int pageCount = 0; pageCount < noOfPages; pageCount++)
		{
			PDPage page = (PDPage) invoiceDesignPdf.getDocumentCatalog().getAllPages().get(pageCount);
			// Wraps the design page's existing content in save/restore so graphics state it leaves
			// behind does not shift or recolour the layer added below.
			lu.wrapInSaveRestore(page);
			// An identity transform places the imported page at the same coordinates and scale as
			// the design page.
			AffineTransform transform = new AffineTransform();
			PDXObjectForm form = lu.importPageAsForm(newInvoicePDF, pageCount);
			lu.appendFormAsLayer(page, form, transform, "layer " + pageCount);
		}

		// The result is written over the file that newInvoicePDF was loaded from. newInvoicePDF
		// stays open until after this save because the forms imported from it still draw on its
		// content.
		invoiceDesignPdf.save(pathToNewInvoice);
		invoiceDesignPdf.close();
		newInvoicePDF.close();
	}

	protected PDPage getPdfPage() {
		return pdfPage;
	}

	protected void setPdfPage(PDPage pdfPage) {
		this.pdfPage = pdfPage;
	}

	protected  PDPageContentStream getPdfStream() {
		return pdfStream;
	}

	protected void setPdfStream(PDPageContentStream pdfStream) {
		this.pdfStream = pdfStream;
	}

	public void setNameAddressObject(InvoiceDesignObject nameAndAddressObject) {
		this.nameAndAddressObject = nameAndAddressObject; 
	}

	public InvoiceDesignObject getNameAddressObject() {
		return nameAndAddressObject; 
	}

	/**
	 * Copies the date, order number and reference from the form into the invoice before it is
	 * stored. Credit notes go through their own update.
	 */
	private void updateInvoiceAtEmailOrPrint(boolean issued)
	{
		invoice.setDate(docDateChooser.getDate());
		invoice.setCustomerOrderNumber(custOrderNumberTxt.getText());
		invoice.setOurRef(jobReferenceTxt.getText());
		invoice.setIssued(issued);
		PyxisInvoicingConnection pConn = new PyxisInvoicingConnection(frmPyxisInvoicing);
		if (!isCreditNote()){
			pConn.updateInvoiceAtCreationStage(invoice);
		}
		else{
			pConn.updateCreditNoteAtCreationStage(invoice);
		}
	}

	/**
	 * Maps a design font name to a standard PDF Type 1 font. The match is exact and
	 * case-sensitive, and any other name returns null.
	 */
	private PDFont loadSelectedFont(String fontString){
		PDFont chosenFont = null;		
		if (fontString.equals("TIMES_ROMAN")){
			chosenFont = PDType1Font.TIMES_ROMAN;
		}
		else if (fontString.equals("TIMES_BOLD")){
			chosenFont = PDType1Font.TIMES_BOLD;
		}
		else if (fontString.equals("TIMES_ITALIC")){
			chosenFont = PDType1Font.TIMES_ITALIC;
		}
		else if (fontString.equals("TIMES_BOLD_ITALIC")){
			chosenFont = PDType1Font.TIMES_BOLD_ITALIC;
		}
		else if (fontString.equals("HELVETICA")){
			chosenFont = PDType1Font.HELVETICA;
		}
		else if (fontString.equals("HELVETICA_BOLD")){
			chosenFont = PDType1Font.HELVETICA_BOLD;
		}
		else if (fontString.equals("HELVETICA_OBLIQUE")){
			chosenFont = PDType1Font.HELVETICA_OBLIQUE;
		}
		else if (fontString.equals("HELVETICA_BOLD_OBLIQUE")){
			chosenFont = PDType1Font.HELVETICA_BOLD_OBLIQUE;
		}
		else if (fontString.equals("COURIER")){
			chosenFont = PDType1Font.COURIER;
		}
		else if (fontString.equals("COURIER_BOLD")){
			chosenFont = PDType1Font.COURIER_BOLD;
		}
		else if (fontString.equals("COURIER_BOLD_OBLIQUE")){
			chosenFont = PDType1Font.COURIER_BOLD_OBLIQUE;
		}
		else if (fontString.equals("SYMBOL")){
			chosenFont = PDType1Font.SYMBOL;
		}
		else if (fontString.equals("ZAPF_DINGBATS")){
			chosenFont = PDType1Font.ZAPF_DINGBATS;
		}
		return chosenFont;
	}

	public void setOwnReferenceObject(InvoiceDesignObject ownReferenceObject) {
		this.ownReferenceObject = ownReferenceObject;
	}

	public InvoiceDesignObject getOwnReferenceObject() {
		return ownReferenceObject;
	}

	/**
	 * The first "_" part becomes the AWT family name. The style comes from the last recognised
	 * part only, so "TIMES_BOLD_ITALIC" gives Font.ITALIC, not bold and italic. OBLIQUE maps to
	 * italic, and a name with no style part stays at 0, which is Font.PLAIN.
	 */
	private Font getFontNameStyleAndSize(String fontName, int fontSize){
		String[] splitFontName = fontName.split("_");
		String PYXIS_PLAIN_FONT = "PLAIN";
		String PYXIS_BOLD_FONT = "BOLD";
		String PYXIS_ITALIC_FONT = "ITALIC";
		String PYXIS_OBLIQUE_FONT = "OBLIQUE";
		int fontStyle = 0;
		for (String s : splitFontName){
			if (s.equals(PYXIS_PLAIN_FONT)){
				fontStyle = Font.PLAIN;
			}
			else if (s.equals(PYXIS_BOLD_FONT)){
				fontStyle = Font.BOLD;
			}
			else if (s.equals(PYXIS_ITALIC_FONT)){
				fontStyle = Font.ITALIC;
			}
			else if (s.equals(PYXIS_OBLIQUE_FONT)){
				fontStyle = Font.ITALIC;
			}
		}
		Font font = new Font(splitFontName[0], fontStyle, fontSize);
		return font;
	}

	public void setDateDesignObject(InvoiceDesignObject dateDesignObject) {
		this.dateDesignObject = dateDesignObject;
	}

	public InvoiceDesignObject getDateDesignObject() {
		return dateDesignObject;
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

	/**
	 * Draws the fixed text "CONTINUED >>" only when the carried-forward design object's text
	 * contains "CARRIED". The caller closes the stream before starting the next page.
	 */
	private void addCarriedForwardInfoToMultiPageInvoice(PDPageContentStream cs, double page_HEIGHT) throws IOException
	{
		PDPageContentStream contentStream = cs;

		if (getCarriedForwardObject().getObjectText().contains("CARRIED")){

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
			// The width used for RIGHT and CENTRE alignment is measured with AWT metrics at the
			// fixed size 12, not at the PDF font size.
			int lineWidth = metrics.stringWidth(carriedForwardString);

			// For an alignment other than these three, no move is made and the text starts at the
			// text origin set by beginText.
			contentStream.beginText();
			if (getCarriedForwardObject().getTextAllignment() == alignDirection.LEFT)
			{
				// Design Y grows down from the top, while PDF Y grows up from the bottom, so Y1
				// and the character height are subtracted from the page height. For example, 842 -
				// 100 - 10 puts the baseline at 732.
				contentStream.moveTextPositionByAmount(((getCarriedForwardObject().getX1())), (float) (page_HEIGHT - (getCarriedForwardObject().getY1()) - (height)));
			}
			else if (getCarriedForwardObject().getTextAllignment() == alignDirection.RIGHT)
			{
				contentStream.moveTextPositionByAmount(((getCarriedForwardObject().getX2()) - (lineWidth)), (float) (page_HEIGHT - (getCarriedForwardObject().getY1()) - (height)));
			}
			else if (getCarriedForwardObject().getTextAllignment() == alignDirection.CENTRE)
			{
				// centre the text between the object's left and right edges
				contentStream.moveTextPositionByAmount(((getCarriedForwardObject().getX1()) + (getCarriedForwardObject().getX2()) - (lineWidth)) / 2, (float) (page_HEIGHT - (getCarriedForwardObject().getY1()) - (height)));
			}	
			contentStream.drawString(carriedForwardString);
			contentStream.endText();
		}

	}

	public void setCarriedForwardObject(InvoiceDesignObject carriedForwardObject) {
		this.carriedForwardObject = carriedForwardObject;
	}

	public InvoiceDesignObject getCarriedForwardObject() {
		return carriedForwardObject;
	}

	public void setCurrentDesignObject(InvoiceDesignObject currentDesignObject) {
		this.currentDesignObject = currentDesignObject;
	}

	public InvoiceDesignObject getCurrentDesignObject() {
		return currentDesignObject;
	}

	/**
	 * Writes the document's date, the invoice number, the customer order number, the own reference and
	 * the name and address at their design positions. Only the date object is checked for null;
	 * the other design objects must already be set.
	 */
	protected void addCustomerDataToMultiPageStatements(PDPageContentStream contentStream, double page_HEIGHT, int thisPageNumber) throws IOException, ClassNotFoundException{

		int height = 15;
		int fontSize = 0;

		if (getDateDesignObject() == null){
			showWarningMessage("Please design a statement using the Design view first." + NEWLINE +
					"Then you will be able to create statements.",
					"Statement Not Designed");
			return;
		}
		if (getDateDesignObject().getObjectText().contains("INVOICE_DATE")
				|| getDateDesignObject().getObjectText().contains("CREDIT_NOTE_DATE")){
			contentStream.setNonStrokingColor(getDateDesignObject().getFillColor());
			contentStream.setFont(loadSelectedFont(getDateDesignObject().getFontName()), getDateDesignObject().getFontSize());
			// "d MMM yyyy" gives the day without a leading zero and an abbreviated month.
			long d1 = invoice.getDate().getTime();
			java.sql.Date sqlDate = new java.sql.Date(d1);
			SimpleDateFormat sdf =  new SimpleDateFormat("d MMM yyyy");
			String formattedDate = sdf.format(sqlDate);
			height = getFontCharHeight(getDateDesignObject());
			fontSize = 10;
			Graphics2D g = getBufferedImageInTransformation().createGraphics();
			Font font = getFontNameStyleAndSize(getDateDesignObject().getFontName(), fontSize);
			g.setFont(font);
			contentStream.beginText();	
			contentStream.moveTextPositionByAmount(((getDateDesignObject().getX1())), (float) (page_HEIGHT - (getDateDesignObject().getY1()) - (height)));
			contentStream.drawString(formattedDate); 
			contentStream.endText();
		}

		if (getInvoiceNumberObject().getObjectText().contains("INVOICE_NO")
				|| getInvoiceNumberObject().getObjectText().contains("CREDIT_NOTE_NO")){
			contentStream.setNonStrokingColor(getInvoiceNumberObject().getFillColor());
			contentStream.setFont(loadSelectedFont(getInvoiceNumberObject().getFontName()), getInvoiceNumberObject().getFontSize());
			String invoiceNumber = String.valueOf(invoice.getInvoiceId());
			// The extra 2 adds a small gap below the character height.
			height = getFontCharHeight(getInvoiceNumberObject()) + 2;
			int lineCounter = 0;
			fontSize = getInvoiceNumberObject().getFontSize();
			Graphics2D g = getBufferedImageInTransformation().createGraphics();
			Font font = getFontNameStyleAndSize(getInvoiceNumberObject().getFontName(), fontSize);
			g.setFont(font);
			for (int ii = 0; ii < 1; ii++){
				contentStream.beginText();
				contentStream.moveTextPositionByAmount(((getInvoiceNumberObject().getX1())), (float) (page_HEIGHT - (getInvoiceNumberObject().getY1()) - (height)));
				contentStream.drawString(invoiceNumber); 
				contentStream.endText();
				lineCounter++;
			}
		}
		if (getCustOrderNumberObject().getObjectText().contains("CUSTOMER_ORDER_NO")){
			setCustOrderNumberObject(getCustOrderNumberObject());
			contentStream.setNonStrokingColor(getCustOrderNumberObject().getFillColor());
			contentStream.setFont(loadSelectedFont(getCustOrderNumberObject().getFontName()), getCustOrderNumberObject().getFontSize());
			String invoiceNumber = String.valueOf(invoice.getCustomerOrderNumber());
			height = getFontCharHeight(getCustOrderNumberObject()) + 2;
			int lineCounter = 0;
			fontSize = getCustOrderNumberObject().getFontSize();
			Graphics2D g = getBufferedImageInTransformation().createGraphics();
			Font font = getFontNameStyleAndSize(getCustOrderNumberObject().getFontName(), fontSize);
			g.setFont(font);
			for (int ii = 0; ii < 1; ii++){
				contentStream.beginText();
				contentStream.moveTextPositionByAmount(((getCustOrderNumberObject().getX1())), (float) (page_HEIGHT - (getCustOrderNumberObject().getY1()) - (height)));
				contentStream.drawString(invoiceNumber); 
				contentStream.endText();
				lineCounter++;
			}
		}
		if (getOwnReferenceObject().getObjectText().contains("OWN_REFERENCE")){
			setOwnReferenceObject(getOwnReferenceObject());
			contentStream.setNonStrokingColor(getOwnReferenceObject().getFillColor());
			contentStream.setFont(loadSelectedFont(getOwnReferenceObject().getFontName()), getOwnReferenceObject().getFontSize());
			String invoiceNumber = String.valueOf(invoice.getOurRef());
			height = getFontCharHeight(getOwnReferenceObject()) + 2;
			int lineCounter = 0;
			fontSize = getOwnReferenceObject().getFontSize();
			Graphics2D g = getBufferedImageInTransformation().createGraphics();
			Font font = getFontNameStyleAndSize(getOwnReferenceObject().getFontName(), fontSize);
			g.setFont(font);
			for (int ii = 0; ii < 1; ii++){
				contentStream.beginText();
				contentStream.moveTextPositionByAmount(((getOwnReferenceObject().getX1())), (float) (page_HEIGHT - (getOwnReferenceObject().getY1()) - (height)));
				contentStream.drawString(invoiceNumber); 
				contentStream.endText();
				lineCounter++;
			}
		}

		if (getNameAddressObject().getObjectText().contains("NAME")){
			getPdfStream().setNonStrokingColor(getNameAddressObject().getFillColor());
			getPdfStream().setFont(loadSelectedFont(getNameAddressObject().getFontName()), getNameAddressObject().getFontSize());
			height = getFontCharHeight(getNameAddressObject()) + 2;
			int lineSpacing = height;
			int lineCounter = 0;
			fontSize = getNameAddressObject().getFontSize();
			Graphics2D g = getBufferedImageInTransformation().createGraphics();
			Font font = getFontNameStyleAndSize(getNameAddressObject().getFontName(), fontSize);
			g.setFont(font);
			String[] addressSorted = FormatAddress.formatAddress(getTheMainCustomer(), getTheContact());
			for (int i = 0; i < addressSorted.length; i++){
				// Null or empty address parts are skipped, so no blank lines appear.
				if (addressSorted[i] != null &&
						!addressSorted[i].isEmpty()){
					p("Sorted Address from loop " + addressSorted[i]);
					// Each address line moves down by one line spacing before it is drawn, so the
					// first line sits two spacings below Y1. With a character height of 10, the
					// spacing is 12 and lines fall 24, 36 and so on below Y1, indented 5.
					height += lineSpacing;
					contentStream.beginText();
					contentStream.moveTextPositionByAmount(((getNameAddressObject().getX1()) + 5), (float) (page_HEIGHT - (getNameAddressObject().getY1()) - (height)));
					contentStream.drawString(addressSorted[i]); 
					contentStream.endText();
					lineCounter++;
				}	
			}		
		}
	}

	/**
	 * Estimates characters per line from the width of "a" in the AWT version of the design font. A
	 * 200-unit box with a 6-unit "a" allows 33 characters, and wider glyphs can run past the box
	 * edge. A box narrower than one "a" yields 0, which makes splitIntoLine return its error line.
	 */
	private String[] getArrayOfTextLines(InvoiceDesignObject ido, String fieldText) {
		String fullFontName = ido.getFontName();
		int fontSize = ido.getFontSize();
		Font font = getFontNameStyleAndSize(fullFontName, fontSize); 
		BufferedImage bi = getBufferedImageInTransformation();	
		Graphics2D g = bi.createGraphics();
		g.setFont(font);
		FontMetrics metrics = g.getFontMetrics(font);
		metrics.getHeight();
		// estimate how many characters fit on a line from the width of "a"
		final int stringWidth = metrics.stringWidth("a");
		final int rectWidth = (int) (ido.getX2() - ido.getX1());
		final int numberOfAsPerLine = rectWidth / stringWidth;
		String[] linesToPlace = null;
		linesToPlace = splitIntoLine(fieldText, numberOfAsPerLine, ido);
		return linesToPlace;
	}

	/**
	 * Greedy word wrap on spaces, with runs of spaces collapsed. Each word is written with a
	 * trailing space that counts toward the line length. With max 10, "invoice total due" gives
	 * "invoice " and "total due ". Empty input returns one empty string.
	 */
	public String[] splitIntoLine(String input, int maxCharInLine, InvoiceDesignObject ido) {
		BufferedImage existing = getBufferedImageInTransformation();
		Graphics2D g = (Graphics2D) existing.getGraphics();
		String fullFontName = ido.getFontName();
		int fontSize = ido.getFontSize();
		Font font = getFontNameStyleAndSize(fullFontName, fontSize); 
		g.getFontMetrics(font);
		String[] errorString = {"ERROR-TEXT SIZE"};
		StringTokenizer tok = new StringTokenizer(input, " ");
		StringBuilder output = new StringBuilder(input.length());
		int lineLen = 0;
		while (tok.hasMoreTokens()) {
			String word = tok.nextToken();
			// A word longer than a line is cut to fill what is left of the current line, then into
			// full-width pieces.
			while (word.length() > maxCharInLine) {
				// There is no room left on the line, for example when maxCharInLine is 0, so the
				// whole result is replaced by the single error line.
				if (maxCharInLine-lineLen <= 0){
					return errorString;
				}
				output.append(word.substring(0, maxCharInLine - lineLen) + "\n");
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

	private void openTheNewInvoiceInDefaultPDFviewer(final String source) {
		try {
			File pdfFile = new File(source);
			// A missing file is skipped silently; only the unsupported Desktop case is logged.
			if (pdfFile.exists()) {
				if (Desktop.isDesktopSupported()) {
					Desktop.getDesktop().open(pdfFile);
				} else {
					p("Awt Desktop is not supported!");
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	private void updateJobAsInvoiced() throws SQLException
	{
		for (int jn : jobNumbers)
		{
			p("Job number is " + jn);
		}
		PyxisInvoicingConnection pCon = new PyxisInvoicingConnection(
				frmPyxisInvoicing);
		Connection conn = pCon.openDatabaseConnection();

		// Each job is updated on its own. An update count other than 1 means no row, or more than
		// one, matched that Id; it is only logged and does not stop the loop.
		for (int jNum : jobNumbers)
		{
			String query = "UPDATE ordersQuotes SET INV=? WHERE Id=?";
			PreparedStatement stmt = conn.prepareStatement(query);
	// set parameter values
			stmt.setString(1, "YES");
			stmt.setInt(2, jNum);
			// execute SQL statement
			int check = stmt.executeUpdate();
			if (check == 1) {
				p("Job Status updated.");
			} else {
				p("Job Status WAS NOT updated.");
			}
		}
		pCon.closeConnection();
	}

	private void printCurrentCreditNote() throws FileNotFoundException, IOException, ClassNotFoundException {

		invoiceDesignObjects.clear();
		String tempPath = HOME_PATH
		+ FILE_SEPARATOR
		+ "PyxisInvoicingDirectory"
		+ FILE_SEPARATOR
		+ "Stationary"+ FILE_SEPARATOR
		+ "Credit_Note_Fields.pyx";

		p("path is " + tempPath);
		File f = new File(tempPath);
		// Without a saved layout the setup window is opened and nothing is printed.
		if(!f.exists())
		{
			showMessage("You must design a pdf Credit Note in Design View. " +
					NEWLINE +
					"The print Credit Note must be saved as Credit_Note_Fields.pyx");
			PyxisInvoiceSetup.getInstance(frmPyxisInvoicing);
			return;
		}
		// The layout is a serialized ArrayList of InvoiceDesignObject; the unchecked cast fails
		// with ClassCastException if the file holds anything else. The finally block closes the
		// stream whether or not reading succeeds.
		ObjectInputStream ois = new ObjectInputStream(
				new BufferedInputStream(new FileInputStream(tempPath)));

		try {
			invoiceDesignObjects = (ArrayList<InvoiceDesignObject>) ois
					.readObject();
		} finally {
			ois.close();
		}
		String newlyCreatedInvoice = HOME_PATH
		+ FILE_SEPARATOR
		+ "PyxisInvoicingDirectory"
		+ FILE_SEPARATOR
		+ "Stationary"+ FILE_SEPARATOR
		+ "Credit_Note_Fields.pdf";

		prepareNewInvoice("Credit Note " + getCurrentCreditNoteNumber(), newlyCreatedInvoice, PyxisInvoicingPaths.DocType.CREDITNOTE);
	}

	private int getFontCharHeight(InvoiceDesignObject ido)
	{
		String fullFontName = ido.getFontName();
		int fontSize = ido.getFontSize();
		Font font = getFontNameStyleAndSize(fullFontName, fontSize);
		BufferedImage bi = getBufferedImageInTransformation();
		Graphics2D g = bi.createGraphics();
		g.setFont(font);
		FontMetrics metrics = g.getFontMetrics(font);
		// Height is the font's line height (ascent, descent and leading), not the height of a
		// particular glyph.
		int fontHeight = metrics.getHeight();
		return fontHeight;
	}

	private void emailCurrentInvoice() throws FileNotFoundException, IOException, ClassNotFoundException {

		invoiceDesignObjects.clear();
		String tempPath = HOME_PATH
		+ FILE_SEPARATOR + "PyxisInvoicingDirectory"
				+ FILE_SEPARATOR
				+ "Stationary"+ FILE_SEPARATOR
				+ "Invoice.pyx";
		File f = new File(tempPath);
		if(!f.exists())
		{
			showWarningMessage("You must design a pdf invoice in Design View first.",
					"Invoice Not Designed");
			PyxisInvoiceSetup.getInstance(frmPyxisInvoicing);
			return;
		}
		ObjectInputStream ois = new ObjectInputStream(
				new BufferedInputStream(new FileInputStream(tempPath)));

		try {
			invoiceDesignObjects = (ArrayList<InvoiceDesignObject>) ois
					.readObject();
		} finally {
			ois.close();
		}
		String newlyCreatedInvoice = HOME_PATH
		+ FILE_SEPARATOR
		+ "PyxisInvoicingDirectory"
		+ FILE_SEPARATOR
		+ "Stationary"+ FILE_SEPARATOR
		+ "Invoice.pdf";

		prepareNewInvoice("INVOICE " + getCurrentInvoiceNumber(), newlyCreatedInvoice,PyxisInvoicingPaths.DocType.INVOICE );
	}


	/**
	 * Service invoices use their own layout files but are still titled and typed as INVOICE.
	 */
	private void emailCurrentServiceInvoice() throws FileNotFoundException, IOException, ClassNotFoundException {
		invoiceDesignObjects.clear();
		String tempPath = HOME_PATH
		+ FILE_SEPARATOR + "PyxisInvoicingDirectory"
		+ FILE_SEPARATOR
		+ "Stationary"+ FILE_SEPARATOR
		+ "Service_Invoice.pyx";
		File f = new File(tempPath);
		if(!f.exists())
		{
			showWarningMessage("You must design a pdf Service invoice in Design View first.",
					"Service Invoice Not Designed");
			PyxisInvoiceSetup.getInstance(frmPyxisInvoicing);
			return;
		}
		ObjectInputStream ois = new ObjectInputStream(
				new BufferedInputStream(new FileInputStream(tempPath)));

		try {
			invoiceDesignObjects = (ArrayList<InvoiceDesignObject>) ois
					.readObject();
		} finally {
			ois.close();
		}
		String newlyCreatedInvoice = HOME_PATH
		+ FILE_SEPARATOR
		+ "PyxisInvoicingDirectory"
		+ FILE_SEPARATOR
		+ "Stationary"+ FILE_SEPARATOR
		+ "Service_Invoice.pdf";

		prepareNewInvoice("INVOICE " + getCurrentInvoiceNumber(), newlyCreatedInvoice, PyxisInvoicingPaths.DocType.INVOICE );
	}


	/**
	 * Credit notes are titled with the current credit note number, not the invoice number.
	 */
	private void emailCurrentCreditNote() throws FileNotFoundException, IOException, ClassNotFoundException {
		invoiceDesignObjects.clear();
		String tempPath = HOME_PATH
		+ FILE_SEPARATOR + "PyxisInvoicingDirectory"
		+ FILE_SEPARATOR + "Stationary"+ FILE_SEPARATOR + "Credit_Note.pyx";
		File f = new File(tempPath);
		if(!f.exists())
		{
			showWarningMessage("You must design a pdf Credit Note in Design View first.",
					"Credit Note Not Designed");
			PyxisInvoiceSetup.getInstance(frmPyxisInvoicing);
			return;
		}
		ObjectInputStream ois = new ObjectInputStream(
				new BufferedInputStream(new FileInputStream(tempPath)));

		try {
			invoiceDesignObjects = (ArrayList<InvoiceDesignObject>) ois
					.readObject();
		} finally {
			ois.close();
		}

		String designedCreditNotePdfFile = HOME_PATH
		+ FILE_SEPARATOR + "PyxisInvoicingDirectory"
		+ FILE_SEPARATOR + "Stationary"+ FILE_SEPARATOR + "Credit_Note.pdf";

		prepareNewInvoice("Credit Note " + getCurrentCreditNoteNumber(), designedCreditNotePdfFile, PyxisInvoicingPaths.DocType.CREDITNOTE);
	}

	protected InvoiceDesignObject getCarriedForwareObject() {
		return carriedForwareObject;
	}

	protected void setCarriedForwareObject(
			InvoiceDesignObject carriedForwareObject) {
		this.carriedForwareObject = carriedForwareObject;
	}

	protected InvoiceDesignObject getPagesObject() {
		return pagesObject;
	}

	protected void setPagesObject(InvoiceDesignObject pagesObject) {
		this.pagesObject = pagesObject;
	}

	protected JSpinner getInvoiceSearchSpinner() {
		return invoiceSearchSpinner;
	}

	private void displayInvoiceIfExists(String docType, int invoiceNumber) {

		// Only document types starting with "INVOICE" are handled; any other type does nothing.
		if (docType.startsWith("INVOICE")) {
			int docNumber = invoiceNumber;

			Invoice inv;
			try {
				inv = selectInvoice(docNumber);
				// A null date is how selectInvoice reports that no invoice has this number.
				if (inv.getDate() == null) {
					showWarningMessage("This invoice was not found.",
							"Not Found");

					return;
				}
				// Balance-only invoices carry no line items, so they are refused rather than
				// displayed empty.
				if (!inv.isBalanceOnly()) {


					selectCustomerAndContactForStatements(inv.getCustomerId());
					addCustomerMainContactToGUI(
							getTheMainCustomer(),
							getTheContact());
					setCurrentInvoiceNumber(docNumber);
					loadInvoiceLineItemsViaOpen();

						invoice = selectInvoice(docNumber);
						// see if order number and order reference details need
						// to be put into invoice line Items

						addOrderNumberAndRef(inv);
						setCreditNote(false);
						docTypeNumberLbl.setText("INVOICE "
								+ getCurrentInvoiceNumber());


				} else {
					showWarningMessage(
							"The balance only is available for this inovice. "
									+ NEWLINE
									+ "It cannot be displayed.",
							"Unable to Display Invoice");

					return;
				}
			} catch (SQLException e) {
				showErrorMessage("Error selecting Invoice " + NEWLINE + e.getMessage(),
						"Error selecting Invoice");
				e.printStackTrace();
			}
		}
	}



	protected void createCustomerObjectsArray()
	{
	// take each row of customerTableRowData and convert it to an array for processing
// each whole row becomes a CustomerContact entry in the arraylist

		customerAl.clear();

		CustomerContact customerContact = null;
		int counter = 0;
		for (int i = 0; i < customerTableRowData.size(); i++)
		{
			Vector<Object> v = customerTableRowData.get(i);

			// Columns are read in the order id, last name, first name, company, landline, mobile,
			// email. A row with fewer than 7 cells is padded with nulls by toArray.
			Object[] cust = v.toArray(new Object[7]);
			String custStringArray[] = new String[cust.length];
			int ii = 0;

			for (Object o : cust)
			{
				if (o != null)
				{
					custStringArray[ii] = o.toString();
					ii++;
				}

				else
				{
					// A null cell becomes "***", except for the company, which is set to "" below.
					custStringArray[ii] = "***";
					ii++;
				}
			}

			ArrayList<Integer> custIdsArrayList = new ArrayList<Integer>();
			customerContact = new CustomerContact();
			if(counter > 0)
			{
				counter = 0;
			}

			// The id column is parsed with Integer.parseInt, so a non-numeric id throws
			// NumberFormatException.
			if (!custIdsArrayList.contains(Integer.parseInt(custStringArray[counter])))
			{
				custIdsArrayList.add(Integer.parseInt(custStringArray[counter]));

				customerContact.setCustomerId(Integer.parseInt(custStringArray[counter]));
				counter++;
				customerContact.setLastName(custStringArray[counter]);
				counter++;
				customerContact.setFirstName(custStringArray[counter]);
				counter++;

				if (cust[counter] != null)
				{
					customerContact.setCompanyOrg(custStringArray[counter]);
					counter++;
				}
				else
				{
					customerContact.setCompanyOrg("");
					counter++;
				}

				customerContact.setLandLine(custStringArray[counter]);
				counter++;
				customerContact.setMobileNumber(custStringArray[counter]);
				counter++;
				customerContact.setEmailAddress(custStringArray[counter]);
				counter++;

				counter = 0;

				if (!customerAl.contains(customerContact.getCustomerId())) {
					customerAl.add(customerContact);
				}

			}
		}
	}

	private void createStatements()
	{

	// if there is no end date return a message; without a start date, statement items up to the end date are used
		if (dateEndDateChooser.getDate() == null) {
			showWarningMessage("No End Date chosen", "No End Date");
			return;
		}
		createCustomerObjectsArray();
		customerStatementLineItemsAL.clear();
		java.sql.Date endDate = new java.sql.Date(dateEndDateChooser.getDate()
				.getTime());
				BalancingClass statementBals = new BalancingClass(frmPyxisInvoicing);
		ArrayList<Integer> selectedRows = new ArrayList<Integer>();

		int rowIndex = 0;
		int check = getColNames(customersTable, "Print");
		for (int i = 0; i < customersTable.getRowCount(); i++) {
			rowIndex = i;
			// The cast assumes every cell in the Print column holds a Boolean; a null cell throws
			// here.
			boolean value = (boolean) customersTable.getValueAt(rowIndex, check);
			// An unticked Print box holds false; those customers are left out.
			if (!value) {
				selectedRows.add(i);
			}
		}
		// Indices are removed from the highest down, so each removal leaves the lower indices
		// still to be removed pointing at the same customers. This relies on customerAl holding
		// the customers in table row order.
		Collections.reverse(selectedRows);
		for (int i : selectedRows) {

			CustomerContact c = new CustomerContact();
			c = customerAl.get(i);
			customerAl.remove(i);
			i++;
		}

		ArrayList<Integer> mainCustIds = new ArrayList<Integer>();

		for (CustomerContact c : customerAl) {

			// One statement per customer id, even when several contact rows share that id.
			if (!mainCustIds.contains(c.getCustomerId())) {

				mainCustIds.add(c.getCustomerId());

				// if there is a date chosen for the from date, use that
				if (fromCheckBox.isSelected()) {
					// This check runs inside the loop, so a missing start date stops the whole run
					// at the first customer, before any statement is written.
					if (dateStartDateChooser.getDate() == null) {
						showWarningMessage("No Start Date chosen",
								"No Start Date");
						return;
					}
					java.sql.Date startDate = new java.sql.Date(
							dateStartDateChooser.getDate().getTime());

					customerStatementLineItemsAL = statementBals.selectBalancesInOrder(startDate, endDate,
							c.getCustomerId());
				} else {
					customerStatementLineItemsAL = statementBals.selectBalancesInOrder(endDate, c.getCustomerId());
				}
				Collections.sort(customerStatementLineItemsAL);
	//  find the balance forward object and move it to the beginning of the statement items
				int positionCounter = 0;
				for (StatementObject sto : customerStatementLineItemsAL) {

					p("sorting the statement items in order");
					// The break is required: removing from the list inside the for-each would
					// throw ConcurrentModificationException on the next iteration. Only the first
					// item whose description contains "Forward" is moved.
					if (sto.getStatementItemDescription().contains("Forward")) {
						p("Found the balance forward item now");
						customerStatementLineItemsAL.remove(positionCounter);
						customerStatementLineItemsAL.add(0, sto);
						break;
					}
					positionCounter++;
				}

				// The list is sorted again with StatementObjectCompare after the forward item is
				// placed first, so its final position depends on that comparator.
				Collections.sort(customerStatementLineItemsAL,
						new StatementObjectCompare());

				try {
					createPdfStatements(c.getCustomerId());
				} catch (FileNotFoundException e) {
					e.printStackTrace();

				} catch (IOException e) {
					e.printStackTrace();

				} catch (ClassNotFoundException e) {
					e.printStackTrace();

				}
			}
		}
	}

	private static void sortStatementObjectsByDate(ArrayList<StatementObject> soAL)
	{
		new ArrayList<StatementObject>();
	}
	/**
	 * Synchronized so that two statement runs on the same instance cannot interleave their use of
	 * the shared statementDesignObjects list.
	 */
	protected synchronized void createPdfStatements(int custId)
			throws FileNotFoundException, IOException, ClassNotFoundException {

		statementDesignObjects.clear();
		selectCustomerAndContactForStatements(custId);
		String tempPath = "";
		// The complete statement reads Statement.pyx; otherwise Statement_Fields.pyx is read.
		if(rdoCompleteStatement.isSelected())
		{
			tempPath = HOME_PATH
			+ FILE_SEPARATOR + "PyxisInvoicingDirectory"
					+ FILE_SEPARATOR
					+ "Stationary"+ FILE_SEPARATOR
					+ "Statement.pyx";
		}
		else
		{
			tempPath = HOME_PATH
			+ FILE_SEPARATOR + "PyxisInvoicingDirectory"
					+ FILE_SEPARATOR
					+ "Stationary"+ FILE_SEPARATOR
					+ "Statement_Fields.pyx";
		}

		// There is no exists() check here, unlike the invoice and credit note paths, so a missing
		// layout file surfaces as a FileNotFoundException to the caller.
		ObjectInputStream ois = new ObjectInputStream(
				new BufferedInputStream(new FileInputStream(tempPath)));

		try {
			statementDesignObjects = (ArrayList<InvoiceDesignObject>) ois
					.readObject();
		} finally {
			ois.close();
		}

		// An empty saved layout shows a message and produces no PDF for this customer.
		if (statementDesignObjects.size() == 0) {
			showMessage("There are no records to display.",
					"No Records");

			return;
		}


		CustomerContact customerContact = selectSingleCustomer(custId);
		setSelectedCustomerForViewTransactions(customerContact);

		SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy");

// Create new Date object , remove one day from the end date

		Date statementNameDate = new java.sql.Date(
				dateEndDateChooser.getDate().getTime()
				- 86400000);

		String formattedDate = sdf.format(statementNameDate);

		String custName = "";
		custName = getTheContact().getFirstName() + "_" +
				getTheContact().getLastName();
		// The company is appended only when it has non-blank text, so the name is first_last or
		// first_last_company.
		if(getTheContact().getCompanyOrg() != null && getTheContact().getCompanyOrg().trim().length() != 0)
		{
			custName = custName + "_" + getTheContact().getCompanyOrg();
		}

		String coName = pyxisAppUser.getOrg();
		prepareNewStatement((coName == null ? "" : coName + " ") + "statement for " + custName
				+ " to " + formattedDate);
	}

	private void prepareNewStatement(String statementFileName) throws IOException {

		// A failure to build the image is only logged; the statement PDF is still created.
		try {
			createBufferedImage("");
		} catch (IOException e) {
			e.printStackTrace();
		}
		createNewStatement(statementFileName + ".pdf");
	}
    
    
    /**
     * Create statement.
     *
     * @param fileName the file name
     */
    protected void createNewStatement(String fileName)
    {
        
        double balanceForward = 0;
        
        double currentMonthDebits = 0;
        
        // Cleared so a repeated call does not append a second copy of the fields.
        fieldObjects.clear();
        
        // Starts at one page and grows by one for each page break.
        int numberOfPagesNeeded = 1;
        
        double balanceHolder = 0;
        
        try
        {
            // A failure here is only logged; the method carries on.
            createBufferedImage("");

        } catch (IOException e)
        {
            e.printStackTrace();

        }
        
        // String.replace swaps every ".pyx" in the name, not only the suffix.
        if (fileName.endsWith(".pyx"))
        {
            fileName = fileName.replace(".pyx", ".pdf");

        } else if (fileName.endsWith(".pdf"))
        {

        } else
        {
            fileName = fileName + ".pdf";
        }

        // The output path is built from the normalised name, so the file is always saved as a .pdf.
        String newlyCreatedInvoice = HOME_PATH+FILE_SEPARATOR+"PyxisInvoicingDirectory" + FILE_SEPARATOR + "Statements" + FILE_SEPARATOR + fileName;
        
        p("STATEMENET -> "+newlyCreatedInvoice);

        int A4_HEIGHT = 297;
        int A4_WITH = 210;

        // points per millimetre (72 points per inch)
        double POINTS_PER_MM = 2.8346456692913384;

        PDDocument document = null;

        boolean nameAndAddressEntered = false;
        

        int fontSize = 12;
        
        try
        {
            document = new PDDocument();

            // A4 in points: 210 * 2.8346 = 595.28 rounds to 595 wide, and 297 * 2.8346 = 841.89
            // rounds to 842 high.
            double page_WIDTH = A4_WITH * POINTS_PER_MM;
            double page_HEIGHT = A4_HEIGHT * POINTS_PER_MM;

            int w = (int) Math.round(page_WIDTH);
            int h = (int) Math.round(page_HEIGHT);
            
            // The same rectangle is reused for every overflow page.
            PDRectangle pdr = new PDRectangle(w,h);
            PDPage page = new PDPage(pdr);
            setPdfPage(page);
            
            document.addPage(getPdfPage());

            // Opened in append mode with compression before any field is drawn, so a field
            // placed before the name and address, such as the date, has a stream to draw on.
            PDPageContentStream contentStream = new PDPageContentStream(document, getPdfPage(), true, true);
            setPdfStream(contentStream);
            
            
            // Only FIELD objects are kept, in design order. Later passes depend on this order, for
            // example fieldObjects.get(0) for row height.
            for (InvoiceDesignObject ido : statementDesignObjects)
            {

                if (ido.getObjectType().equals("FIELD"))
                {
                    fieldObjects.add(ido);
                    p("ido name " + ido.getObjectText());
                    p("ido font " + ido.getFontName());
                    p("ido font " + ido.getFillColor());
                    p("");
                }
            }

            int height = 0;
            
            

            boolean dateEntered = false;
            boolean commentsEntered = false;
            boolean pageEntered = false;
            
            
            // Matching is by substring, so one design field can hit several branches. For example,
            // "PAGES" also contains "PAGE". A continue in an earlier branch skips all later checks
            // for that field, including CARRIED and PAGES.
            for (InvoiceDesignObject idof : fieldObjects)
            {

                // The name and address object is recorded on every match, even when drawing is
                // skipped below.
                if (idof.getObjectText().contains("NAME"))
                {

                    /*
                     * the customer name and address is a special
                     * case because it
                     * can be multiple lines of text that need to be properly
                     * spaced on the statement
                     */
                    setNameAddressObject(idof);
                    
                    if (nameAndAddressEntered)
                    {
                        continue;
                    }
                    
                    contentStream.setNonStrokingColor(idof.getFillColor());

                    int headerFontSize = 12;
                    contentStream.setFont(loadSelectedFont(idof.getFontName()), headerFontSize);
                                
                    
                    // line spacing
                    height = getFontCharHeight(getNameAddressObject()) + 2;
                    
                    int lineSpacing = height;
                    int lineCounter = 0;
                    
                    // font size
                    fontSize = getNameAddressObject().getFontSize();
                    
                    //create a graphics object with the buffered image               
                    Graphics2D g = getBufferedImageInTransformation().createGraphics();
               
                    // font with font size
                    Font font = getFontNameStyleAndSize(getNameAddressObject().getFontName(), fontSize);
                    
                    g.setFont(font);
                    
                    // the statement customer name and address
                    String[] addressSorted = FormatAddress.formatAddress(getTheMainCustomer(), getTheContact());
                   
                    for (int i = 0; i < addressSorted.length; i++)
                    {
                        
                        // Null or empty address lines are skipped without advancing height, so no
                        // blank gaps appear between printed lines.
                        if (addressSorted[i] == null || addressSorted[i].isEmpty())
                        {
                            
                        } else
                        {
                            // draw the line of text
                            p("Sorted Address from loop " + addressSorted[i]);
                            
                            // Height starts at one line spacing and grows before drawing, so the
                            // first printed line sits two spacings below Y1. For example, with
                            // spacing 12 the lines fall at 24, 36, 48.
                            height += lineSpacing;
                      
                            
                            contentStream.beginText();
                            // The PDF origin is bottom-left while design Y values run down from
                            // the top, hence page_HEIGHT minus Y1 minus the running offset. X is
                            // inset 5 points from the field edge.
                            contentStream.moveTextPositionByAmount(getNameAddressObject().getX1() + 5, (float)(page_HEIGHT-getNameAddressObject().getY1() - height));
                            contentStream.drawString(addressSorted[i]);
                            contentStream.endText();
                            
                            lineCounter++;
                            
                        }

                    }

                }
                
                if (idof.getObjectText().contains("STATEMENT_DATE"))
                {
                    
                    if (dateEntered)
                    {
                        continue;
                    }
                    
                    setCurrentDesignObject(idof);
                    
                    setDateDesignObject(idof);
                    
                        contentStream.setNonStrokingColor(idof.getFillColor());
                        contentStream.setFont(loadSelectedFont(idof.getFontName()), idof.getFontSize());

                        Calendar cal = Calendar.getInstance();
                        long d1 = cal.getTimeInMillis();

                        java.sql.Date sqlDate = new java.sql.Date(d1);   // convert back to sql dateFormat -- still with timestamp
                        // The statement date is the moment of generation, not the end date from
                        // the chooser: day without a leading zero, abbreviated month, four-digit
                        // year.
                        SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy");
                        String formattedDate = sdf.format(sqlDate);     // formatted java.sql.Date -- without timestamp!!!

                        height = getFontCharHeight(idof) + 2;

                        fontSize = idof.getFontSize();
                        

                        //create a graphics object with the buffered image               
                        Graphics2D g = getBufferedImageInTransformation().createGraphics();

                        // font with font size
                        Font font = getFontNameStyleAndSize(idof.getFontName(), fontSize);

                        g.setFont(font);
                        

                        for (int ii = 0; ii < 1; ii++)
                        {

                            contentStream.beginText();
                            contentStream.moveTextPositionByAmount(idof.getX1(), (float)(page_HEIGHT-idof.getY1() - height));
                            contentStream.drawString(formattedDate);
                            contentStream.endText();

                        }
                        
                        dateEntered = true;
                    

                } else
                {
                    p("NO DATE TEXT AVAILABLE");
                }
                
                 if (idof.getObjectText().contains("COMMENTS"))
                {
                     
                     if (commentsEntered)
                     {
                         continue; // it has already been entered so don't do it again!!!
                                          
                     }
                     
                     contentStream.setNonStrokingColor(idof.getFillColor());
                     contentStream.setFont(loadSelectedFont(idof.getFontName()), idof.getFontSize());

                     height = getFontCharHeight(idof) + 2;

                     fontSize = idof.getFontSize();
                                        
                     //create a graphics object with the buffered image               
                     Graphics2D g = getBufferedImageInTransformation().createGraphics();

                     // font with font size
                     Font font = getFontNameStyleAndSize(idof.getFontName(), fontSize);

                     FontMetrics metrics = g.getFontMetrics(font);

                     g.setFont(font);     

                     for (int ii = 0; ii < 1; ii++)
                     {

                         contentStream.beginText();
                         contentStream.moveTextPositionByAmount(idof.getX1() + 5, (float)(page_HEIGHT-idof.getY1() - height - (height * ii)));
                                                 
                         contentStream.drawString("");
                         contentStream.endText();

                     }
                     commentsEntered = true;
                }
                
                 if (idof.getObjectText().contains("PAGE"))
                 {
                     
                     p("ido field "+idof.getObjectText());
                     p("ido field "+idof.getFontName());
                     p("ido field "+idof.getFillColor());
                     p("ido field "+idof.getFontSize());

                     
                     if (pageEntered)
                     {
                         continue; // it has already been entered so don't do it again!!!
                                          
                     }
                     
                     contentStream.setNonStrokingColor(idof.getFillColor());
                     contentStream.setFont(loadSelectedFont(idof.getFontName()), idof.getFontSize());


                     // The first page always shows page "1"; later pages get numberOfPagesNeeded
                     // through addCustomerDataToMultiPageStatementsReally.
                     String carriedForwardString = "1";

                     height = getFontCharHeight(idof);


                     // Size 10 is used only for the AWT font; the PDF text uses the field's own
                     // size.
                     fontSize = 10;

                     //create a graphics object with the buffered image               
                     Graphics2D g = getBufferedImageInTransformation().createGraphics();

                     // font with font size
                     Font font = getFontNameStyleAndSize(idof.getFontName(), fontSize);

                     g.setFont(font);

                                         

                     p("DRAWING THE EXTRA DATE");
                        contentStream.beginText();
                        contentStream.moveTextPositionByAmount(idof.getX1(), (float)(page_HEIGHT-idof.getY1() - height));
                        contentStream.drawString(carriedForwardString);
                        contentStream.endText();
                    
                    pageEntered = true;

                } else
                {
                    p("NO EXTRA PAGER DATE TEXT AVAILABLE");
                }
                
                if (idof.getObjectText().contains("CARRIED"))
                {
                    
                    setCarriedForwareObject(idof);
                }
                
                if (idof.getObjectText().contains("PAGES"))
                {
                    
                    setPagesObject(idof);
                }

            }
            
            for (InvoiceDesignObject idof : fieldObjects)
            {
                p("ido objects are + "+idof.getObjectText());
                // From here on every field is drawn at size 10. This also changes the shared
                // design objects held in statementDesignObjects, so the new size carries into
                // later calls. It also keeps the PDF font size equal to the size 10 AWT font used
                // to measure widths for right alignment.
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
            
            boolean balanceEntered = false; // used so the balance is only entered once!!!
                               
            int maxHeight = 2500;
            
            int noOfStatementLines = 0;
            
            String csName = "a";
            
            for (StatementObject so : customerStatementLineItemsAL)
            {
                
                // Reset per row so each row gets its own balance cell. A second BALANCE_COLUMN
                // field in the same row ends the inner loop early.
                balanceEntered = false;
                
                noOfStatementLines++;
                                
                // Line height comes from the first field object. With at least one line item and
                // no FIELD objects, get(0) throws IndexOutOfBoundsException.
                height = getFontCharHeight(fieldObjects.get(0)) + 2;
                
                
                // The row count includes the current row and is doubled before the comparison. For
                // example, with size 10 text giving height 12 and a description column ending at
                // Y2 = 600, the break happens when count * 24 > 600, which is on the 26th row of a
                // page.
                if (((noOfStatementLines * height) *2) > maxHeight)
                {
                    for (InvoiceDesignObject idof : fieldObjects)
                    {
                        contentStream.setFont(loadSelectedFont(idof.getFontName()), idof.getFontSize());
                        
                        // On a full page, "CONTINUED >>" is written in the statement total
                        // position before the page is closed.
                        if (idof.getObjectText().contains("STATEMENT_TOTAL"))
                        {
                            
                            getPdfStream().setNonStrokingColor(idof.getFillColor());
                            getPdfStream().setFont(loadSelectedFont(idof.getFontName()), idof.getFontSize());

                            height = getFontCharHeight(idof) + 2;

                            fontSize = idof.getFontSize();
                            
                            
                                                    
                            //create a graphics object with the buffered image               
                            Graphics2D g = getBufferedImageInTransformation().createGraphics();

                            // font with font size
                            Font font = getFontNameStyleAndSize(idof.getFontName(), fontSize);

                            g.setFont(font);

                            for (int ii = 0; ii < 1; ii++)
                            {

                                contentStream.beginText();
                                contentStream.moveTextPositionByAmount(idof.getX1()+5, (float)(page_HEIGHT-idof.getY1() - height));
                                contentStream.drawString("CONTINUED >>");
                                contentStream.endText();

                            }
                             
                        }
                        
                    }
                    
                    if (getPdfStream() != null)
                    {
                        getPdfStream().close();
                    }
                    
                    
                    PDPage newPage = new PDPage(pdr);                   
                    setPdfPage(newPage);
                    
                    csName = csName + "a";
                                        
                    document.addPage(newPage);
                    
                    // A fresh page needs no append mode.
                    PDPageContentStream nextContentStream =  new PDPageContentStream(document, getPdfPage());
                    setPdfStream(nextContentStream);
                    
                    // Both counters are reset so rows restart at the top of the columns on the new
                    // page.
                    noOfStatementLines = 0;
                    
                    yCoordinate = 0;
                    
                    // Incremented before the call, so the new page's number is passed on.
                    numberOfPagesNeeded++;
                    
                    try
                    {
                        addCustomerDataToMultiPageStatementsReally(getPdfStream(),  page_HEIGHT, numberOfPagesNeeded);
                    } catch (ClassNotFoundException e)
                    {
                        e.printStackTrace();
                    }
                    
                }
                                
                p("");
                p("Processing statement line items array "+so.getStatementItemDescription());
                p("");
                
                // The per-row flags make each column draw once per row; a second design field of
                // the same column type is skipped.
                descWorkDone = false;
                dateWorkDone = false;
                debitWorkDone = false;
                creditWorkDone = false;
                
                InvoiceDesignObject idof = null;             
                
                for(int i = 0; i< fieldObjects.size(); i++)
                {
                    
                    idof = fieldObjects.get(i);    
                    
                    p("object name is "+idof.getObjectText()+" " +i+" of a total of "+fieldObjects.size());
                    
                    contentStream = getPdfStream();
                    
                    if (idof.getObjectText().contains("DESCRIPTION_COLUMN"))
                    {
                     p("Processing description object. x1 "+ idof.getX1() + "  and x2 is " + idof.getX2());
                     
                     if (descWorkDone)
                     {
                         p("Description work is done");
                         continue;
                     }
                                          
                     getPdfStream().setNonStrokingColor(idof.getFillColor());
                     getPdfStream().setFont(loadSelectedFont(idof.getFontName()), idof.getFontSize());

                     // Concatenation turns a null description into the text "null" instead of
                     // failing.
                     String desc = "" + so.getStatementItemDescription();

                     String newDesc = "Balance Forward";
                     
                     String openDescBal = "Opening Balance";

                     // Any description containing these phrases is shown as exactly the phrase,
                     // dropping surrounding text.
                     if (desc.contains("Balance Forward"))
                     {
                        desc = newDesc;
                                              
                    }
                    if (desc.contains("Opening Balance"))
                     {
                        desc = openDescBal;
                               
                    }

                    height = getFontCharHeight(idof) + 2;

                    fontSize = idof.getFontSize();
                    fontSize = 10;


                    //create a graphics object with the buffered image               
                    Graphics2D g = getBufferedImageInTransformation().createGraphics();

                    // font with font size
                    Font font = getFontNameStyleAndSize(idof.getFontName(), fontSize);

                    g.setFont(font);
                    p("Description font to string " + font.toString());
                    p("font size "+fontSize);

                    // This works out to idof.getY2(), so after the first description cell the
                    // page-break test compares against the bottom of the description column
                    // instead of 2500.
                    maxHeight = (int)(page_HEIGHT -(page_HEIGHT - idof.getY2()));                   
                    
                    contentStream.beginText();
                     
                         
                           
                             p("drawing left aligned description text " + desc + " x pos " + (idof.getX1()+5));
                             contentStream.moveTextPositionByAmount(idof.getX1() + 5, (float)(page_HEIGHT-idof.getY1() - height - yCoordinate));
                     
                    contentStream.drawString(desc);

                    
                    tempYCoordinate += height;
                    p("temp y "+tempYCoordinate);
                    
                    contentStream.endText();
                                        
                    descWorkDone = true;
                     
                     
                    } 
                    
                    if(idof.getObjectText().contains("DATE_COLUMN"))
                    {
                        
                     if (dateWorkDone)
                     {
                         continue;
                     }
                     
                     contentStream.setNonStrokingColor(idof.getFillColor());
                     contentStream.setFont(loadSelectedFont(idof.getFontName()), idof.getFontSize());

                    getArrayOfTextLines(idof, "" + so.getStatementDate());

                    height = getFontCharHeight(idof) + 2;
                     
                    String formattedDate = gDate(so.getStatementDate());

                    fontSize = idof.getFontSize();
                    fontSize = 10;


                    //create a graphics object with the buffered image               
                    Graphics2D g = getBufferedImageInTransformation().createGraphics();

                    // font with font size
                    Font font = getFontNameStyleAndSize(idof.getFontName(), fontSize);

                    g.setFont(font);

                    
                    
                    contentStream.beginText();
                    
                    contentStream.moveTextPositionByAmount(idof.getX1()+5,  (float)(page_HEIGHT-idof.getY1() - height - yCoordinate));
                     contentStream.drawString(formattedDate);
                    
                    contentStream.endText();
                    
                    dateWorkDone = true;
                     
                    }
                    
                    if (idof.getObjectText().contains("DEBIT_COLUMN"))
                    {
                     if (debitWorkDone)
                     {
                         continue;
                     }
                     
                     contentStream.setNonStrokingColor(idof.getFillColor());
                     contentStream.setFont(loadSelectedFont(idof.getFontName()), idof.getFontSize());

                    
                     height = getFontCharHeight(idof) + 2;
                    
                    String debitValueString = "";
                                        
                    String description = so.getStatementItemDescription();
                    
                    
                    // This uses an exact match, unlike the contains() tests elsewhere. A "Balance
                    // Forward" row shows no debit and is not counted in currentMonthDebits, yet
                    // its amount still enters the running balance below.
                    if (description.equals("Balance Forward"))
                    {
                        debitValueString = "";
                    } else
                    {
                     
                    
                        // Only positive debits are printed and summed; zero or negative amounts
                        // leave the cell blank.
                        if (so.getStatementDebitAmount() > 0)
                        {
                            BigDecimal debitValue = StaticBigDecimal.getBigDecimalString(so.getStatementDebitAmount());
                            debitValueString = StaticBigDecimal.getBigDecimalString(debitValue);
                            currentMonthDebits+= so.getStatementDebitAmount();
                        }
                    
                    }
                                        

                    fontSize = idof.getFontSize();
                    fontSize = 10;


                    //create a graphics object with the buffered image               
                    Graphics2D g = getBufferedImageInTransformation().createGraphics();

                    // font with font size
                    Font font = getFontNameStyleAndSize(idof.getFontName(), fontSize);

                    FontMetrics metrics = g.getFontMetrics(font);

                    g.setFont(font);

                    
                    
                    contentStream.beginText();
                    
                    // Right-aligned: the text ends at the field's X2, its width measured with the
                    // AWT metrics at size 10.
                    int lineWidth = metrics.stringWidth(debitValueString);
                    
                    
                    contentStream.moveTextPositionByAmount(idof.getX2() - lineWidth, (float)(page_HEIGHT-idof.getY1() - height  - yCoordinate));
                     contentStream.drawString(debitValueString);
                    
                    contentStream.endText();
                    
                    debitWorkDone = true;
                     
                    } else
                    {
                        p("NO DISCOUNT TEXT AVAILABLE");                        
                    }
                    
                    if (idof.getObjectText().contains("CREDIT_COLUMN"))
                    {
                     if (creditWorkDone)
                     {
                         continue;
                     }
                     
                     contentStream.setNonStrokingColor(idof.getFillColor());
                     contentStream.setFont(loadSelectedFont(idof.getFontName()), idof.getFontSize());

                     
                    String creditValueString = "";
                    
                    
                    // Only positive credits are printed; otherwise the cell stays blank.
                    if (so.getStatementCreditAmount() > 0)
                    {
                        BigDecimal creditValue = StaticBigDecimal.getBigDecimalString(so.getStatementCreditAmount());
                        creditValueString = StaticBigDecimal.getBigDecimalString(creditValue);
                    }

                   height = getFontCharHeight(idof) + 2;

                    

                    fontSize = idof.getFontSize();
                    fontSize = 10;


                    //create a graphics object with the buffered image               
                    Graphics2D g = getBufferedImageInTransformation().createGraphics();

                    // font with font size
                    Font font = getFontNameStyleAndSize(idof.getFontName(), fontSize);

                    FontMetrics metrics = g.getFontMetrics(font);

                    g.setFont(font);

                    contentStream.beginText();


                    int lineWidth = metrics.stringWidth(creditValueString);
                    
                    
                    contentStream.moveTextPositionByAmount(idof.getX2() - lineWidth, (float)(page_HEIGHT-idof.getY1() - height - yCoordinate));
                     contentStream.drawString(creditValueString);
                    
                    contentStream.endText();


                    
                    creditWorkDone = true;
                                        
                     
                    } else
                    {
                        p("NO VAT RATE TEXT AVAILABLE");                        
                    }
                    
                    if (idof.getObjectText().contains("BALANCE_COLUMN"))
                    {
                        p("Doing balance work now . . . "+balanceEntered);
                        if (balanceEntered)
                         { 
                            break; // get out of the for loop its done!!!
                         } 
                        
                        
                        contentStream.setNonStrokingColor(idof.getFillColor());
                        contentStream.setFont(loadSelectedFont(idof.getFontName()), idof.getFontSize());
                        // When several rows mention "Balance Forward", the last one's debit wins.
                        if (so.getStatementItemDescription().contains("Balance Forward"))
                        {
                            balanceForward = so.getStatementDebitAmount();
                            
                        }

                        // The running balance is debits minus credits taken in list order. For
                        // example, a 100 balance forward, a 50 debit and a 30 credit print
                        // balances of 100, 150 and 120.
                        balanceHolder += so.getStatementDebitAmount();

                        balanceHolder -= so.getStatementCreditAmount();

                        p("");
                        p("Doing balance work now REPEAT. . ."+balanceHolder);


                        BigDecimal balance = StaticBigDecimal.getBigDecimalString(balanceHolder);
                        String bal = StaticBigDecimal.getBigDecimalString(balance);

                        height = getFontCharHeight(idof) + 2;
                        fontSize = idof.getFontSize();
                        fontSize = 10;

                        //create a graphics object with the buffered image               
                        Graphics2D g = getBufferedImageInTransformation().createGraphics();

                        // font with font size
                        Font font = getFontNameStyleAndSize(idof.getFontName(), fontSize);

                        FontMetrics metrics = g.getFontMetrics(font);

                        g.setFont(font);
                        contentStream.beginText();
                        int lineWidth = metrics.stringWidth(bal);

                        contentStream.moveTextPositionByAmount(idof.getX2() - lineWidth, (float)(page_HEIGHT-idof.getY1() - height - yCoordinate));
                        contentStream.drawString(bal);
                        contentStream.endText();

                        balanceEntered = true;
                    }
                    
                      tempYCoordinate += 5;
                }
                
                // Rows are a fixed 15 points apart whatever the font height.
                yCoordinate += 15;
                
                p("y coordinate -> "+yCoordinate);
                 
            }
            
            // The final running balance is kept so the total can be drawn even though balanceHolder
            // is zeroed after each total or overdue field.
            double balanceHolderFinal = balanceHolder;
            boolean overdueEntered = false;
            boolean totalEntered = false;
            String totalOverdue = "";
            
            for (InvoiceDesignObject idof : fieldObjects)
            {
                
                if (idof.getObjectText().contains("STATEMENT_TOTAL") && !totalEntered)
                {
                    balanceHolder = balanceHolderFinal;
                    
                    p("***********************ADDING THE STATEMENT TOTAL NOW ****************************");
                    
                    getPdfStream().setNonStrokingColor(idof.getFillColor());
                    getPdfStream().setFont(loadSelectedFont(idof.getFontName()), 12);
                    
                    
                    BigDecimal balance = StaticBigDecimal.getBigDecimalString(balanceHolder);
                    
                    // The overdue figure is only filled when the final balance exceeds (debits
                    // from rows not named exactly "Balance Forward" minus the balance forward),
                    // otherwise it stays "". For example, with no balance forward, one 50.00 debit
                    // and one 30.00 credit, the final balance is 20 and debitsBal is 50, so 20 -
                    // 50 is negative and the overdue fields print empty.
                    double debitsBal = currentMonthDebits - balanceForward;
                    if ((balanceHolder - debitsBal) > 0)
                    {
                    
                    totalOverdue = StaticBigDecimal.subtractBigDecimal(balanceHolder, debitsBal);
                    }
                    
                    String bal = StaticBigDecimal.getBigDecimalString(balance);
                    
                    // When ticked, the final balance is stored against the selected customer with
                    // the date from the end date chooser. If this throws SQLException, the rest of
                    // the try block, including saving the PDF, is skipped, a warning is shown and
                    // nothing is passed to the emailer.
                    if (chckbxAddBalanceForward.isSelected())
                    {
                        Balance balObject = new Balance();
                        balObject.setAmount(balanceHolder);
                                       
                        Date endDate = new java.sql.Date(dateEndDateChooser.getDate().getTime());
                        
                        balObject.setDate(endDate);
                        
                        balObject.setCustomerId(getSelectedCustomer().getCustomerId());
                        
                        addBalanceEntryToDatabase(balObject);
                    
                    }
                    
                  height = getFontCharHeight(idof) + 2;
                    fontSize = idof.getFontSize();


                    //create a graphics object with the buffered image               
                    Graphics2D g = getBufferedImageInTransformation().createGraphics();

                    // font with font size
                    Font font = getFontNameStyleAndSize(idof.getFontName(), fontSize);

                    g.setFont(font);
                    

                    for (int ii = 0; ii < 1; ii++)
                    {
                        contentStream.beginText();
                    
                        contentStream.moveTextPositionByAmount(idof.getX1() + 5, (float)(page_HEIGHT-idof.getY1() - height));
                        contentStream.drawString(bal);
                    
                        contentStream.endText();
                    }
                    
                    balanceHolder = 0;
                    
                    totalEntered = true;
                    
                }
                
                // The && binds tighter than ||, so the overdueEntered guard applies only to "90";
                // every field whose text contains "30" or "60" is drawn each time, all with the
                // same totalOverdue string right-aligned at its X2.
                if (idof.getObjectText().contains("30") || idof.getObjectText().contains("60") || (idof.getObjectText().contains("90") && !overdueEntered))
                {
                   
                   getPdfStream().setNonStrokingColor(idof.getFillColor());
                    getPdfStream().setFont(loadSelectedFont(idof.getFontName()), 12);
                    
                    
                   height = getFontCharHeight(idof) + 2;
                    fontSize = idof.getFontSize();


                    //create a graphics object with the buffered image               
                    Graphics2D g = getBufferedImageInTransformation().createGraphics();

                    // font with font size
                    Font font = getFontNameStyleAndSize(idof.getFontName(), fontSize);
                    
                    FontMetrics metrics = g.getFontMetrics(font);

                    g.setFont(font);
                    

                    for (int ii = 0; ii < 1; ii++)
                    {
                        int lineWidth = metrics.stringWidth(totalOverdue);
                        contentStream.beginText();
                        contentStream.moveTextPositionByAmount(idof.getX2() - lineWidth, (float)(page_HEIGHT-idof.getY1() - height));
                        contentStream.drawString(totalOverdue);
                    
                        contentStream.endText();
                    }
                    
                    balanceHolder = 0;
                    
                    overdueEntered = true;
                    
                }
            }
            
            if (getPdfStream() != null)
            {
                getPdfStream().close();
            }
            
            p("Statement created "+fileName);    
            
            // If HOME_PATH was null, concatenation starts the path with the text "null", and these
            // four characters are cut off.
            if (newlyCreatedInvoice.trim().startsWith("null"))
            {
                newlyCreatedInvoice = newlyCreatedInvoice.substring(4);
                
            }
            
            PDDocumentInformation docInfo = new PDDocumentInformation();
            
            docInfo.setProducer("Pyxis PDF Numbering Engine 2.0");
            
            document.setDocumentInformation(docInfo);
            
            // Saved before the template merge, which uses this file as its data.
            document.save(newlyCreatedInvoice);
            document.close();
            
            p("Closing the document now "+fileName);
            
            String pdfTemplatePath = "";
                       
            // The complete stationery or a fields-only template is chosen by the radio button.
            if (rdoCompleteStatement.isSelected())
            {
                pdfTemplatePath = HOME_PATH+FILE_SEPARATOR+"PyxisInvoicingDirectory"+ FILE_SEPARATOR+"Stationary"+FILE_SEPARATOR+"Statement.pdf";
                
            } else
            {
                pdfTemplatePath = HOME_PATH+FILE_SEPARATOR+"PyxisInvoicingDirectory"+ FILE_SEPARATOR+"Stationary"+FILE_SEPARATOR+"Statement_Fields.pdf";
                
            }
            
                        
           String pagedTemplate = HOME_PATH+FILE_SEPARATOR+"PyxisInvoicingDirectory"+ FILE_SEPARATOR+"Stationary"+FILE_SEPARATOR+"StatementTemplate"+".pdf";
           
           // The page count is passed so the template gets as many pages as the data document.
           createDocumentWithCorrectNumberOfPages(pdfTemplatePath, pagedTemplate, numberOfPagesNeeded);

            // add the statement data to the paged template
           try
           {
               // A failure in the merge is shown and the statement is not passed to the emailer.
               addInvoiceDataToDesignedInvoice(newlyCreatedInvoice, pagedTemplate, numberOfPagesNeeded);
           } catch (COSVisitorException e)
           {
               e.printStackTrace();
               showErrorMessage("ERROR EXPORTING PDF DOCUMENT (E1334) " + NEWLINE + e.getMessage(), "PDF EXPORT ERROR");
               return;
           } catch (IOException e)
           {
               e.printStackTrace();
               showErrorMessage("ERROR EXPORTING PDF DOCUMENT (E1319) " + NEWLINE + e.getMessage(), "PDF EXPORT ERROR");
               return;
           }

            
            
            
        } catch (IOException e)
        {
            showErrorMessage("ERROR EXPORTING PDF DOCUMENT (E1319) " + NEWLINE + e.getMessage(), "PDF EXPORT ERROR");
            e.printStackTrace();
            // The document is closed on failure as well, so its resources are released even when
            // saving did not happen.
            if (document != null)
            {
                try
                {
                    document.close();
                } catch (IOException e2)
                {
                    e2.printStackTrace();
                    showErrorMessage("ERROR EXPORTING PDF DOCUMENT (E1326) " + NEWLINE + e2.getMessage(), "PDF EXPORT ERROR");
                }
            }
            return;
        } catch (COSVisitorException e)
        {
            e.printStackTrace();
            showErrorMessage("ERROR EXPORTING PDF DOCUMENT (E1334) " + NEWLINE + e.getMessage(), "PDF EXPORT ERROR");
            if (document != null)
            {
                try
                {
                    document.close();
                } catch (IOException e2)
                {
                    e2.printStackTrace();
                    showErrorMessage("ERROR EXPORTING PDF DOCUMENT (E1341) " + NEWLINE + e2.getMessage(), "PDF EXPORT ERROR");
                }
            }
            return;
        } catch (SQLException e)
        {
            showWarningMessage("Error adding balance to Balances table", "Data Error");
            e.printStackTrace();
            return;
        }
        
        
            // pass the statement on to the emailer
            Emailer.getInstance("PyxisInvoicing", frmPyxisInvoicing, fileName, new String[]{getTheContact().getEmailAddress()}, new String[]{""}, getTheContact().getFirstName(), newlyCreatedInvoice, bulkStatements);
        

    }
	
	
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
				((getCarriedForwareObject().getX1()+getCarriedForwareObject().getX2()-lineWidth)/2, (float) (page_HEIGHT - getCarriedForwareObject().getY1() - height)); // set text position
			}
			
			contentStream.drawString(carriedForwardString);// add the text like this
			contentStream.endText();
		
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
				mainCustomer.setCustomerId(custId);
				cust.setCustomerId(custId);
				int mainContactId =	pConn.insertNewContact(cust);
				cust.setContactId(mainContactId);
				mainCustomer.setMainContactId(mainContactId);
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
            	postCodeTxt.setText(contact.getPostCode());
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
	
	
	
	
		/**
		 * Clears the customer fields for a new entry. Confirmation is asked only when first name,
		 * last name or company holds text other than whitespace.
		 */
		protected void addNewCustomer() {
			
			String fn = firstNameTxt.getText();
			String ln = lastNameTxt.getText();
			String co = companyTxt.getText();

			StringBuilder sb = new StringBuilder(fn + ln + co);

			if (sb.toString().trim().length() > 0) {
				String question = "Continuing will clear all fields in preparation for adding a new customer. " + NEWLINE  + "Are you sure you would like to continue?";
				String title = "Confirmation Required";
				if ( !message.areYouSure(question ,  title)) {
					return;	
				}
			}
			
			message.print("Clearing the customer fields");
			firstNameTxt.setText("");
			lastNameTxt.setText("");
			companyTxt.setText("");
			address1Txt.setText("");
			townCityTxt.setText("");
			countyCombo.setSelectedIndex(0);
			
			customerCountryCombo.setSelectedIndex(0);
			PyxisConnection pCon =PyxisConnection.getInstance(frmPyxisInvoicing);
			// The registration table is created before the user's registration is checked.
			PyxisConnection.createRegistrationTable();
			// A registered user's country replaces the default country selection.
			if(pyxisAppUser.isRegistered()){
				pyxisAppUser = pCon.loadFullUserDetails();
				customerCountryCombo.setSelectedItem(pyxisAppUser.getCountry());
			}
			
			postCodeTxt.setText("");
			emailTxt.setText("");
			mobileTxt.setText("");
			telephoneTxt.setText("");
			chckbxReceiveNewsletter.setSelected(true);
			custTypeSpin.setValue(0);
			invoiceToCombo.setSelectedIndex(0);
			creditLimitSpin.setValue(0);
			// "00" marks the form as holding no saved customer.
			custMainIdLbl.setText("00");
			mainTabbedPane.setSelectedIndex(1);
			btnSaveCustomer.setText("SAVE");
			// Adding a contact stays disabled until the new customer has been saved.
			btnAddNewContact.setEnabled(false);
			contactsCombo.removeAllItems();
			firstNameTxt.requestFocus(); 
			btnSaveCustomer.setSelected(true);
			// Clears the static CustomerContact field; theContact keeps its value.
			CustomerContact = null;
		}
		
		protected JButton getBtnSaveCustomer() {
			return btnSaveCustomer;
		}

		/**
		 * @param theMainCustomer the theMainCustomer to set
		 */
		public void setTheMainCustomer(Customer theMainCustomer) {
			UserInterface.theMainCustomer = theMainCustomer;
		}

		/**
		 * @return the theMainCustomer
		 */
		public static Customer getTheMainCustomer() {
			return theMainCustomer;
		}

		/**
		 * @param theContact the theContact to set
		 */
		public void setTheContact(CustomerContact theContact) {
			UserInterface.theContact = theContact;
			frmPyxisInvoicing.setTitle("Pyxis Invoicing: " + theContact.getFirstName() + " " + theContact.getLastName() + " " +  theContact.getCompanyOrg());
			paymentCustomerLbl.setText(theContact.getFirstName() + " " + theContact.getLastName() + " " +  theContact.getCompanyOrg());
		}

		/**
		 * @return the theContact
		 */
		public static CustomerContact getTheContact() {
			return theContact;
		}
		
		/**
		 * Reloads the customer table on a background thread while this thread loads the contacts
		 * for cc's customer into the main customer. The main customer must already be set, because
		 * the combo is filled from its contact list.
		 */
		public static void remoteUpdateTable(CustomerContact cc) {
			loadCustomersThread = new Thread (loadCustRunnable);
			loadCustomersThread.start();
			loadAllCustomerContacts(cc);
			contactsCombo.setEnabled(true);
			if(contactsCombo.getItemCount() > 0){
				contactsCombo.removeAllItems();
			}
			for(CustomerContact ctcs: getTheMainCustomer().getCustomerContacts()){
				// Entries are "id first last". loadContactFromCombo reads the id from the first
				// space-separated token, so the two formats must stay in step.
				contactsCombo.addItem(ctcs.getContactId() + " " + ctcs.getFirstName() + " " + ctcs.getLastName());
			}
			// The selection only takes effect if this string exactly matches an entry built above.
			contactsCombo.setSelectedItem(cc.getContactId() + " " + cc.getFirstName()+ " " + cc.getLastName());
			
		}
		
		
		/**
		 * @return the btnAddNewContact
		 */
		protected JButton getBtnAddNewContact() {
			return btnAddNewContact;
		}

		/**
		 * Same as the overload below, but uses the main customer's own id.
		 */
		private static void loadAllCustomerContacts() {
			ArrayList<CustomerContact> customerContacts = new ArrayList<CustomerContact> ();
			PyxisInvoicingConnection dbConn;
			dbConn = new PyxisInvoicingConnection( frmPyxisInvoicing);
			Connection con = dbConn.openDatabaseConnection();
			String sql = "SELECT * FROM CONTACTS WHERE CustomerId=?";
			p("sql " + sql);
			try {
				PreparedStatement preparedStmt = con.prepareStatement(sql);
				preparedStmt.setInt(1, getTheMainCustomer().getCustomerId());
				int columns, rowcount = 0;
				
				ResultSet rSetS = preparedStmt.executeQuery();
				ResultSetMetaData mDataS = rSetS.getMetaData();
				columns = mDataS.getColumnCount();
				for (int i = 1; i < columns + 1; i++) {
					rowcount++;
				}
				while(rSetS.next()) {
					CustomerContact c = new CustomerContact();
					c.setContactId(rSetS.getInt("Id"));
					c.setCustomerId(rSetS.getInt("CustomerId"));
					c.setFirstName(rSetS.getString("Firstname"));
					c.setLastName(rSetS.getString("Lastname"));
					c.setCompanyOrg(rSetS.getString("CompanyOrg"));
					c.setAddress1(rSetS.getString("Address1"));
					c.setTownCity(rSetS.getString("TownCity"));
					String country = rSetS.getString("Country");
					// A missing country is shown as "Ireland".
					if(country == null){
						country = "Ireland";
					}
					c.setCountry(country);
					c.setCounty(rSetS.getString("County"));
					c.setPostCode(rSetS.getString("PostCode"));
					c.setMobileNumber(rSetS.getString("Mobile"));
					c.setLandLine(rSetS.getString("Tel"));
					c.setEmailAddress(rSetS.getString("Email"));
					c.setReceiveNewsletter(rSetS.getBoolean("ReceiveNewsletter"));
					c.setDeleted(rSetS.getBoolean("Deleted"));
					c.setSortType(rSetS.getInt("CustomerType"));
					p("adding " + c.getFirstName());
					customerContacts.add(c);
				}
				getTheMainCustomer().setCustomerContacts(customerContacts);
			} catch (SQLException e) {
				UserInterface.showErrorMessage("Errorselecting customers from database: " + e.getMessage(),
						"Error CJUI 978");
				e.printStackTrace();
			} finally {
				dbConn.closeConnection();
				hideProgressDialog();
			}
			
			
			
		}
		
		/**
		 * Queries by cc's customer id but stores the result on the main customer. An earlier list
		 * is replaced, not added to.
		 */
		private static void loadAllCustomerContacts(CustomerContact cc) {
			ArrayList<CustomerContact> customerContacts = new ArrayList<CustomerContact> ();
			PyxisInvoicingConnection dbConn;
			dbConn = new PyxisInvoicingConnection( frmPyxisInvoicing);
			Connection con = dbConn.openDatabaseConnection();
			String sql = "SELECT * FROM CONTACTS WHERE CustomerId=?";
			p("sql " + sql);
			try {
				PreparedStatement preparedStmt = con.prepareStatement(sql);
				preparedStmt.setInt(1, cc.getCustomerId());
				int columns, rowcount = 0;
				
				ResultSet rSetS = preparedStmt.executeQuery();
				ResultSetMetaData mDataS = rSetS.getMetaData();
				columns = mDataS.getColumnCount();
				for (int i = 1; i < columns + 1; i++) {
					rowcount++;
				}
				while(rSetS.next()) {
					CustomerContact c = new CustomerContact();
					c.setContactId(rSetS.getInt("Id"));
					c.setCustomerId(rSetS.getInt("CustomerId"));
					c.setFirstName(rSetS.getString("Firstname"));
					c.setLastName(rSetS.getString("Lastname"));
					c.setCompanyOrg(rSetS.getString("CompanyOrg"));
					c.setAddress1(rSetS.getString("Address1"));
					c.setTownCity(rSetS.getString("TownCity"));
					String country = rSetS.getString("Country");
					if(country == null){
						country = "Ireland";
					}
					c.setCountry(country);
					c.setCounty(rSetS.getString("County"));
					c.setPostCode(rSetS.getString("PostCode"));
					c.setMobileNumber(rSetS.getString("Mobile"));
					c.setLandLine(rSetS.getString("Tel"));
					c.setEmailAddress(rSetS.getString("Email"));
					c.setReceiveNewsletter(rSetS.getBoolean("ReceiveNewsletter"));
					c.setDeleted(rSetS.getBoolean("Deleted"));
					c.setSortType(rSetS.getInt("CustomerType"));
					message.print("Loading all customer contacts " + c.getFirstName());
					customerContacts.add(c);
				}
				getTheMainCustomer().setCustomerContacts(customerContacts);
			} catch (SQLException e) {
				UserInterface.showErrorMessage("Errorselecting customers from database: " + e.getMessage(),
						"Error CJUI 978");
				e.printStackTrace();
			} finally {
				// Runs on success and on failure, so the connection is closed and the progress
				// dialog hidden either way.
				dbConn.closeConnection();
				hideProgressDialog();
			}
		}
		
		/**
		 * Load the selected contact's details from the contacts combo into the customer fields
		 */
		protected void loadContactFromCombo(String comboText, int comboIndex) {
			selectCustomerContactAndCustomer();
			// An empty combo leaves the fields unchanged.
			if(contactsCombo.getItemCount() == 0){
				message.print("Contacts combo item count = 0");
				return;
				}
			message.print("Contacts combo item count " + contactsCombo.getItemCount());
			if(comboText == null){
			 comboText = (String) contactsCombo.getSelectedItem();
			}
			message.print("Selected combo item is  " + comboText);
			String[] contactLineArray = comboText.split(" ");
			int contactId = Integer.valueOf(contactLineArray[0]);
			message.print("Contact id is " + contactId);
			for (CustomerContact cc : getTheMainCustomer().getCustomerContacts() ) {
				message.print("Contact id is from customer' list of contacts " + cc.getContactId());
				if (cc.getContactId() == contactId) {
					firstNameTxt.setText(cc.getFirstName());
					lastNameTxt.setText(cc.getLastName());
					companyTxt.setText(cc.getCompanyOrg());
					address1Txt.setText(cc.getAddress1());
					townCityTxt.setText(cc.getTownCity());
					String country = cc.getCountry();
					if(country == null){
						country = "Ireland";
					}
					customerCountryCombo.setSelectedItem(country);
					countyCombo.setSelectedItem(cc.getCounty());
					postCodeTxt.setText(cc.getPostCode());
					emailTxt.setText(cc.getEmailAddress());
					mobileTxt.setText(cc.getMobileNumber());
					telephoneTxt.setText(cc.getLandLine());
					chckbxReceiveNewsletter.setSelected(cc.isReceiveNewsletter());
					custTypeSpin.setValue(cc.getSortType());
					setTheContact(cc);
					return;
				}
			}
			// Reached only when no contact on the main customer has the parsed id; the combo is
			// then reset to comboIndex.
			contactsCombo.setSelectedIndex(comboIndex);
			}

		/**
		 * Loads the customer with this id and its main contact, then makes both current. If no
		 * customer row exists, nothing changes. If the main contact row is missing, an empty
		 * contact is made current.
		 */
		protected void selectCustomerAndContactForStatements(int idSelected) {
			message.print( "this is the selected id . . ."+ idSelected);
			Customer customer = null;
			PyxisInvoicingConnection dbConn;
			dbConn = new PyxisInvoicingConnection(frmPyxisInvoicing);
			Connection con = dbConn.openDatabaseConnection();
			String tableName = "CUSTOMERS";
			
			String sql = "SELECT * FROM " + tableName + " WHERE ID=?";
					
			try {
				message.print( "SELECTING MAIN CUSTOMER with id . . ."+ idSelected);
				PreparedStatement preparedStmt = con.prepareStatement(sql);
				preparedStmt.setInt(1, idSelected);
				ResultSet rSetS = preparedStmt.executeQuery();
				// If several rows match, the last one wins.
				while (rSetS.next()) {
					customer = new Customer();
					customer.setCustomerId(idSelected);
					customer.setInvoiceTo(rSetS.getString("InvoiceTo"));
					customer.setMainContactId(rSetS.getInt("MainContactId"));
					customer.setCreditLimit(rSetS.getInt("CreditLimit"));
				}
			} catch (SQLException e) {
				showErrorMessage("Error filling the Employee table data: " + e.getMessage(), "Error PCI 4294");
				e.printStackTrace();
			} finally {
				dbConn.closeConnection();
			}
			if(customer == null){
				return;
			}
			CustomerContact c = new CustomerContact();
			dbConn = new PyxisInvoicingConnection(frmPyxisInvoicing);
			con = dbConn.openDatabaseConnection();
			String sql2 = "SELECT * FROM Contacts where ID =?";
			try {
				p( "SELECTING MAIN CUSTOMER contact . . .");
				PreparedStatement preparedStmt = con.prepareStatement(sql2);
				preparedStmt.setInt(1, customer.getMainContactId());
				ResultSet rSetS = preparedStmt.executeQuery();
				while (rSetS.next()) {
					c.setContactId(rSetS.getInt("Id"));
					c.setCustomerId(rSetS.getInt("CustomerId"));
					c.setFirstName(rSetS.getString("Firstname"));
					c.setLastName(rSetS.getString("Lastname"));
					c.setCompanyOrg(rSetS.getString("CompanyOrg"));
					c.setAddress1(rSetS.getString("Address1"));
					c.setTownCity(rSetS.getString("TownCity"));
					String country = rSetS.getString("Country");
					if(country == null){
						country = "Ireland";
					}
					c.setCountry(country);
					c.setCounty(rSetS.getString("County"));
					c.setPostCode(rSetS.getString("PostCode"));
					c.setMobileNumber(rSetS.getString("Mobile"));
					c.setLandLine(rSetS.getString("Tel"));
					c.setEmailAddress(rSetS.getString("Email"));
					c.setReceiveNewsletter(rSetS.getBoolean("ReceiveNewsletter"));
					c.setDeleted(rSetS.getBoolean("Deleted"));
					c.setSortType(rSetS.getInt("CustomerType"));
				}
			} catch (SQLException e) {
				showErrorMessage("Error filling the Employee table data: " + e.getMessage(), "Error PCI 4294");
				e.printStackTrace();
			} finally {
				dbConn.closeConnection();
			}
			// The contact is set before the customer, and setTheContact also updates the window
			// title and payment label.
			setTheContact(c);
			setTheMainCustomer(customer);
			
		}
		
		/**
		 * Sums the outstanding balance of every customer in the customer table and shows it in
		 * balanceLbl. Each customer's total is the sum of debit minus credit over its statement
		 * items; for example, debits 100 and 50 with a credit of 40 give 110.
		 */
		protected void getTotalBalance() {
			ArrayList<StatementObject> customerStatementLineItemObjectsArrayList = new ArrayList<StatementObject>();
			// A LinkedHashSet keeps each customer number once, so a customer listed on several
			// rows is counted only once and in table order.
			Set<Integer> set = new LinkedHashSet<Integer>();
			int checkCustIdColumn = getColNames(customersTable, "Cust No.");
			int totRows = customersTable.getRowCount();
			for(int i = 0; i < totRows; i++){
				int customerNum = (Integer) customersTable.getValueAt(i, checkCustIdColumn);
				set.add(customerNum);
			}
			p("");
			double overallBalance = 0;
			double balanceForward = 0;
			BalancingClass statementBals;
			statementBals = new BalancingClass(frmPyxisInvoicing);
			Calendar cal = Calendar.getInstance();
			// The end date is tomorrow, so items dated today fall inside the range passed to
			// selectBalancesInOrder.
			cal.add(Calendar.DATE, + 1);
			Date endDateNow = cal.getTime();
			java.sql.Date endDate = new java.sql.Date(endDateNow.getTime());
			for(int i:set){
				balanceForward = 0;
				customerStatementLineItemObjectsArrayList = statementBals.selectBalancesInOrder(endDate, i);
				
				// Items are only reordered when there are at least two.
				if(customerStatementLineItemObjectsArrayList.size() > 1){
					int positionCounter = 0;
					for(StatementObject sto: customerStatementLineItemObjectsArrayList ){
						if(sto.getStatementItemDescription().contains("Forward")){
							p("Found the balance forward item now " + sto.getStatementDebitAmount());
							// The list is changed inside the for-each loop, but the break just
							// below ends the loop before the next iteration, so no
							// ConcurrentModificationException is thrown.
							customerStatementLineItemObjectsArrayList.remove(positionCounter);
							// A balance forward item with no date is removed and not put back, so
							// it adds nothing to the total.
							if(sto.getStatementDate() !=  null){
							customerStatementLineItemObjectsArrayList.add(0, sto);
							}
							break;
							
						}
						positionCounter++;
					}
				Collections.sort(customerStatementLineItemObjectsArrayList);
				}
				for(StatementObject sto :customerStatementLineItemObjectsArrayList){
					
					balanceForward = balanceForward + (sto.getStatementDebitAmount() - sto.getStatementCreditAmount());
				
				}
				overallBalance = overallBalance + balanceForward;
			}
			
			// Two decimals with grouping separators, e.g. 1234.5 becomes "1,234.50"; the
			// separators follow the default locale.
			String balance = String.format("%,.2f", overallBalance);
			balanceLbl.setText("DEBTOR TOTAL: "+ EURO + " " + balance);
		}

		/**
		 * Returns the main contact id of the customer, or 0 if no row is found or the query fails.
		 */
		protected int selectContactId(int custId) {
			int idNeededForContact = 0;
			PyxisInvoicingConnection dbConn;
			dbConn = new PyxisInvoicingConnection(frmPyxisInvoicing);
			Connection con = dbConn.openDatabaseConnection();
			String sql = "SELECT * FROM Customers where id=?";
					
			try {
				p( "SELECTING MAIN CUSTOMER . . ." + custId );
				PreparedStatement preparedStmt = con.prepareStatement(sql);
				preparedStmt.setInt(1, custId);
				ResultSet rSetS = preparedStmt.executeQuery();
				while (rSetS.next()) {
					idNeededForContact = rSetS.getInt("MainContactId");
				
				}
			} catch (SQLException e) {
				showErrorMessage("Error filling the Employee table data: " + e.getMessage(), "Error PCI 4294");
				e.printStackTrace();
			} finally {
				dbConn.closeConnection();
			}
			return idNeededForContact;
			
		}

		/**
		 * @return the paymentCustomerLbl
		 */
		protected JLabel getPaymentCustomerLbl() {
			return paymentCustomerLbl;
		}

		/**
		 * @return the rdoCompleteStatement
		 */
		protected JRadioButton getRdoCompleteStatement() {
			return rdoCompleteStatement;
		}

		/**
		 * @return the rdoStatementFields
		 */
		protected JRadioButton getRdoStatementFields() {
			return rdoStatementFields;
		}

		/**
		 * @return the balanceLbl
		 */
		protected JLabel getBalanceLbl() {
			return balanceLbl;
		}

	/**
	 * Builds the debtor table, one row per customer, with overdue and outstanding amounts.
	 */
	private void createDebtorReport(String range){



		// Headers are cleared and rebuilt on every call, so repeated reports never duplicate
		// columns. The early returns below leave the headers with no rows.
		debtorTableColumnNames.clear();
		debtorTableRowData.clear();

		debtorTableColumnNames.add("ID");
		debtorTableColumnNames.add("Customer");
		debtorTableColumnNames.add("Overdue");
		debtorTableColumnNames.add("Current");


		if(dateEndDateChooser.getDate() == null){
			showWarningMessage("No End Date chosen","No Start Date");
			return;
		}

		createCustomerObjectsArray();

		Set<Integer> uniqueCustIdSet = new LinkedHashSet<>();
		customerStatementLineItemsAL.clear();


		// The cutoff passed to the balance queries is the chosen end date, which is not included.
		java.sql.Date endDate = new java.sql.Date(dateEndDateChooser.getDate().getTime());

		BalancingClass statementBals = new BalancingClass(frmPyxisInvoicing);

		ArrayList<Integer> selectedRows = new ArrayList<Integer>();
		int rowIndex =0;
		int check = getColNames(customersTable,"Print");

		for(int i=0 ; i<customersTable.getRowCount() ; i++){
			rowIndex = i;
			// The Print column must hold a Boolean in every row, since a null would fail on
			// unboxing.
			boolean value = (boolean) customersTable.getValueAt(rowIndex, check);
			// Any range containing "SELECTED" collects only the unticked rows (false), which are
			// removed below. Any other value collects every row.
			if(range.contains("SELECTED")){
				if(value == false){ //if item is not ticked
					selectedRows.add(i);
				}
			}

			else{
				selectedRows.add(i);
			}
		}

		// Highest row index first, so removing an entry from customerAl below never shifts the
		// indices still to be removed. This relies on customerAl holding customers in the same
		// order as the table rows.
		Collections.reverse(selectedRows);


		//		 remove the collected rows from the customer list, highest index first
		if(range.contains("SELECTED")){
			for(int i : selectedRows){
				CustomerContact cust = new CustomerContact();
				cust = customerAl.get(i);
				// i is a primitive int, so this calls remove(int index), not remove(Object).
				// Making it an Integer would silently switch overloads.
				customerAl.remove(i);
				i++;
			}
		}
		ArrayList<Integer> mainCustIds = new ArrayList<Integer>();

		p("");

		//		 to see what the array list now contains 

		for(CustomerContact c : customerAl){
			p("Selected customers are :"+c.getFirstName() + " " + c.getLastName());
		}

		p("");
		for(CustomerContact c : customerAl){
			// Several contacts can share a customer id. Only the first one met adds a row, so the
			// report has one line per customer.
			if(mainCustIds.contains(c.getCustomerId()) ){
				continue;
			}

			else{

				mainCustIds.add(c.getCustomerId());
				uniqueCustIdSet.add(c.getCustomerId());


				if(fromCheckBox.isSelected()){

					if(dateStartDateChooser.getDate() == null){
						showWarningMessage("No Start Date chosen","No Start Date");
						// Returning here skips the table update at the end, so rows already built
						// for earlier customers are not shown.
						return;
					}
					Date startDate = new java.sql.Date(dateStartDateChooser.getDate().getTime());
					customerStatementLineItemsAL = statementBals.selectBalancesInOrder(startDate, endDate, c.getCustomerId());
				}
				else{
					customerStatementLineItemsAL = statementBals.selectBalancesInOrder(endDate,c.getCustomerId());
				}

				Collections.sort(customerStatementLineItemsAL);

				//				move the balance forward entry to the top of the list
				int positionCounter =0;
				for(StatementObject sto : customerStatementLineItemsAL){
					if(sto.getStatementItemDescription().contains("Forward")){
						customerStatementLineItemsAL.remove(positionCounter);
						customerStatementLineItemsAL.add(0, sto);
						// The list was just changed inside its own for-each, so the loop must stop
						// here. Going on would throw ConcurrentModificationException.
						break;
					}
					positionCounter++;
				}

				double overallBalance = 0.0;
				double balanceForward = 0.0;
				double monthCredits = 0.0;

				String overdueAmount = "00.00";
				String outstandingBalance = "00.00";

				String bf = "Balance Forward";

				for(StatementObject sto : customerStatementLineItemsAL){

					if(sto.getStatementItemDescription().contains(bf)){
						balanceForward = sto.getStatementDebitAmount();
					}

					monthCredits = monthCredits + sto.getStatementCreditAmount();
					overallBalance = (overallBalance + sto.getStatementDebitAmount() - sto.getStatementCreditAmount());		

				}

				// Outstanding is every debit minus every credit, balance forward included.
				// Example: forward 500.00, invoices 100.00 and credits 200.00 give 400.00.
				outstandingBalance = StaticBigDecimal.getBigDecimalStringFromDouble(overallBalance);


				// Overdue is the balance forward less all credits, shown only when positive. With
				// the figures above it is 300.00; with credits of 600.00 it stays "00.00".
				if(balanceForward - monthCredits >0){
					BigDecimal bd = StaticBigDecimal.getBigDecimalString(balanceForward - monthCredits);
					overdueAmount = StaticBigDecimal.getBigDecimalString(bd);
				}

				Vector<String> row = new Vector<String>(4);
				row.addElement(c.getCustomerId() +"");
				row.addElement(c.getFirstName() + " " + c.getLastName());
				row.addElement(overdueAmount);
				row.addElement(outstandingBalance);
				debtorTableRowData.addElement(row);

				p("*********************");
				p("");				
				p(row +"");

			}
		}

		updateDebtorTable();
		updateOverallBalance();

	}

	protected JLabel getTrialLbl() {
		return trialLbl;
	}

	private void updateOverallBalance(){

		// Each call starts a fresh thread for getTotalBalance. Earlier threads are not waited for,
		// so several can run at once.
		createBalanceThread = new Thread(createOverallBalanceRunnable);
		createBalanceThread.start();

	}

	protected JButton getInsertLineItemBtn() {
		return insertLineItemBtn;
	}


	/**
	 * Returns null when the selected row's contact is not among the main customer's contacts. A
	 * row must be selected, or getSelectedRow gives -1 and getValueAt fails.
	 */
	protected CustomerContact getTheContactIdFromTheCustomersTable(){

		CustomerContact cc = null;
		int rowIndex = customersTable.getSelectedRow();
		int columnIndex = getColNames(customersTable, "Ct.");
		String contactStringId = String.valueOf(customersTable.getValueAt(rowIndex, columnIndex));

		// The "Ct." column must hold the contact id as digits, or parseInt throws
		// NumberFormatException.
		int contactId = Integer.parseInt(contactStringId); // the contact in the selected table row
		for(int i=0 ; i<getTheMainCustomer().getCustomerContacts().size() ; i++){
			if(getTheMainCustomer().getCustomerContacts().get(i).getContactId() == contactId){
				cc = getTheMainCustomer().getCustomerContacts().get(i);
				break;
			}
		}
		return cc;
	}

	protected void doDeleteCustomerWork(){

		if ( customersTable.getRowCount() != 0){
			if (customersTable.getSelectedRowCount() <1 ){
				return; // no row selected
			}

			if (getTheMainCustomer()  == null){
				showMessage("Please select a customer first  . . ", " No Customer Selected");
				return;
			}

			int mainCustomerId = getTheMainCustomer().getCustomerId();

			// Each question looks up the selected contact again, so it must be found among the
			// main customer's contacts.
			String questionNoMain = String.format("Are you sure you wish to delete %s %s? %sThis cannot be undone. "
					,getTheContactIdFromTheCustomersTable().getFirstName(),
					getTheContactIdFromTheCustomersTable().getLastName(),NEWLINE);

			String question = String.format("Are you sure you wish to delete %s %s? %sAll related documents will also be deleted. %sThis cannot be undone. "
					,getTheContactIdFromTheCustomersTable().getFirstName(),
					getTheContactIdFromTheCustomersTable().getLastName(),NEWLINE,NEWLINE);

			String questionReAssign = String.format("Are you sure you wish to delete %s %s? %sThis is the main contact for a customer with multiple contacts. %sThe next contact will be promoted to main contact. %sThis cannot be undone. "
					,getTheContactIdFromTheCustomersTable().getFirstName(),
					getTheContactIdFromTheCustomersTable().getLastName(),NEWLINE,NEWLINE,NEWLINE);

			String questionExtra = "Are you certain you wish to continue?";
			String title = "Confirm Deletion";

			int f1 = 0;

			f1 = getColNames(customersTable,"Ct,");

			tableColumn = customersTable.getColumnModel().getColumn(f1);


			int rowIndex = customersTable.getSelectedRow();
			int columnIndex = getColNames(customersTable, "Ct.");
			String contactStringId = String.valueOf(customersTable.getValueAt(rowIndex, columnIndex));
			int contactId = Integer.parseInt(contactStringId); // the contact in the selected table row
			int mainCustomerContact = getTheMainCustomer().getMainContactId();

			if (contactId == mainCustomerContact){
				// is main contact
				//			check how many contacts
				int totalContacts = getTheMainCustomer().getCustomerContacts().size();

				if(totalContacts == 1){
					// only one contact . . i.e. delete customer and contact

					if (areYouSure(question,title)){
						if (areYouSure(questionExtra,title)){

							PyxisInvoicingConnection pConn = new PyxisInvoicingConnection();

							pConn.deleteFromRowNameIdValueFromTableName("ID", contactId, "CONTACTS");
							pConn.deleteFromRowNameIdValueFromTableName("ID", mainCustomerId, "CUSTOMERS");


							ArrayList<Integer> invoicesArray  = new ArrayList<Integer>();
							clearCustFields();
							///////// delete all invoices

							invoicesArray = pConn.selectCustomerDocuments("InvoiceId", "INVOICES", "CustId", mainCustomerId);

							// Line items are found through document ids read from INVOICES, so
							// they must go before the INVOICES rows are deleted below. The same
							// order holds for credit note line items and CREDITNOTES.
							for(int i : invoicesArray){
								pConn.deleteFromRowNameIdValueFromTableName("InvoiceId", i, "LINEITEMS");
							}

							////// delete all credit notes

							invoicesArray  = pConn.selectCustomerDocuments("CreditNoteId", "CREDITNOTES", "CustomerNo", mainCustomerId);

							for(int i : invoicesArray){
								pConn.deleteFromRowNameIdValueFromTableName("CreditNoteId", i, "CREDITNOTELINEITEMS");
							}

							pConn.deleteFromRowNameIdValueFromTableName("CustId", mainCustomerId, "INVOICES");
							pConn.deleteFromRowNameIdValueFromTableName("CustomerNo", mainCustomerId, "CREDITNOTES");
							pConn.deleteFromRowNameIdValueFromTableName("CustomerNo", mainCustomerId, "PAYMENTS");
							pConn.deleteFromRowNameIdValueFromTableName("CustomerNo", mainCustomerId, "BALANCES");

							// The customer list reloads on a separate thread and may still be
							// loading while the fields below are cleared.
							loadCustomersThread = new Thread(loadCustRunnable);
							loadCustomersThread.start();

						}
					}
				}

				else{

					if (areYouSure(questionReAssign,title)){

						// loop through the array list of contacts of the main customer contact
						for(CustomerContact cc : getTheMainCustomer().getCustomerContacts()){
							if(cc.getContactId() != contactId ){
								
								// The first other contact becomes the new main contact. It is read
								// back below, after the old contact row is gone, and CUSTOMERS is
								// pointed at it.
								setTheContact(cc);
								break;
							}
						}

						
							PyxisInvoicingConnection pConn = new PyxisInvoicingConnection();

							pConn.deleteFromRowNameIdValueFromTableName("ID", contactId, "CONTACTS");
							int newMainContactId = getTheContact().getContactId();

							pConn.updateCustomerMainContactId(newMainContactId, mainCustomerId);

							loadCustomersThread = new Thread(loadCustRunnable);
							loadCustomersThread.start();
						
					}		
				}
			}	
			else {

				if (areYouSure(questionNoMain,title)){
						PyxisInvoicingConnection pConn = new PyxisInvoicingConnection();

						pConn.deleteFromRowNameIdValueFromTableName("ID", contactId, "CONTACTS");

						loadCustomersThread = new Thread(loadCustRunnable);
						loadCustomersThread.start();
				}
			}
		}

		// This runs on every path, even after a cancelled confirmation or an empty table. The
		// screen always returns to the first tab with empty statement and invoice data.
		updateOverallBalance();
		stmtColumnNames.clear();
		stmtRowData.clear();
		stmtColumnNames.add("Date");
		stmtColumnNames.add("Details");
		stmtColumnNames.add("Debit");
		stmtColumnNames.add("Credit");
		stmtColumnNames.add("Balance");

		updateStatementTable();

		clearCustFields();

		clearCurrentInvoice();
		clearInvoiceTotals();

		mainTabbedPane.setSelectedIndex(0);
		customerNameTxt.setText("");
		customerAddressTxt.setText("");
		paymentCustomerLbl.setText("");
		docDateChooser.setDate(null);
		frmPyxisInvoicing.setTitle("Pyxis Invoicing");
	}

	protected void addContactToUI(){

		int rowIndex = customersTable.getSelectedRow();
		int columnIndex = getColNames(customersTable, "Ct.");
		String contactStringId = String.valueOf(customersTable.getValueAt(rowIndex, columnIndex));

		int contactId = Integer.parseInt(contactStringId); // the contact in the selected table row

		CustomerContact cc = null;

		for(int i=0 ; i<getTheMainCustomer().getCustomerContacts().size() ; i++){
			if(getTheMainCustomer().getCustomerContacts().get(i).getContactId() == contactId){
				cc = getTheMainCustomer().getCustomerContacts().get(i);
				break;
			}
		}

		// The flag is held true only while the selection is set from code and is reset right
		// after.
		contactsComboDoNothing = true;
		for(int i= 0 ; i<contactsCombo.getItemCount(); i++){
			// Each item must start with the numeric contact id and a space, the format built in
			// updateContactsCombo. Otherwise valueOf throws.
			String[] contactComboTextAsArray = contactsCombo.getItemAt(i).toString().split(" ");
			String contactNumber = contactComboTextAsArray[0];
			int cNumber = Integer.valueOf(contactNumber);

			if(cNumber == contactId ){
				message.print("setting the contacts combo index to "+ i);
				contactsCombo.setSelectedIndex(i);					}
		}
		contactsComboDoNothing=false;

		// cc stays null when the contact id is not among the main customer's contacts, and these
		// calls would then fail.
		firstNameTxt.setText(cc.getFirstName());
		lastNameTxt.setText(cc.getLastName());
		companyTxt.setText(cc.getCompanyOrg());
		address1Txt.setText(cc.getAddress1());
		townCityTxt.setText(cc.getTownCity());

		String country = cc.getCountry();
		// A contact saved without a country is shown as Ireland.
		if (country==null ){
			country = "Ireland";
		}

		customerCountryCombo.setSelectedItem(country);

		countyCombo.setSelectedItem(cc.getCounty());

		emailTxt.setText(cc.getEmailAddress());
		mobileTxt.setText(cc.getMobileNumber());
		telephoneTxt.setText(cc.getLandLine());
		chckbxReceiveNewsletter.setSelected(cc.isReceiveNewsletter());
		custTypeSpin.setValue(cc.getSortType());

	}


	private void clearCustFields(){

		firstNameTxt.setText("");
		lastNameTxt.setText("");
		companyTxt.setText("");
		address1Txt.setText("");
		townCityTxt.setText("");
		// setSelectedIndex(0) throws IllegalArgumentException on an empty combo, so countyCombo,
		// customerCountryCombo and invoiceToCombo must be filled before this runs.
		countyCombo.setSelectedIndex(0);
		customerCountryCombo.setSelectedIndex(0);
		postCodeTxt.setText("");
		emailTxt.setText("");
		mobileTxt.setText("");
		telephoneTxt.setText("");
		chckbxReceiveNewsletter.setSelected(true);
		custTypeSpin.setValue(0);
		invoiceToCombo.setSelectedIndex(0);
		creditLimitSpin.setValue(0);
		custMainIdLbl.setText("00");
		mainTabbedPane.setSelectedIndex(1);
		btnSaveCustomer.setText("SAVE");
		btnAddNewContact.setEnabled(false);
		contactsCombo.removeAllItems();
		firstNameTxt.requestFocus();
		btnSaveCustomer.setSelected(true);
	}

	private void doInvoiceTypeWork(){

		if (stopTheTrial == false){
			if(!pyxisAppUser.isPaidUser()){
				int daysLeft = pyxisAppUser.getDaysLeft();
				// The reminder appears only for unpaid users with fewer than 15 days left.
				if(daysLeft < 15){
					showMessage(String.format("Thank you for trying PyxisInvoicing. You have %s days left in %syour trial. Please contact www.vendor.example to purchase a licence.",daysLeft,NEWLINE),"Trial Information");
				}
			}

			if(fullyLoaded == true){

				// An empty invoice table returns from the whole method, skipping the balance
				// refresh and the trial block below.
				if(invoiceTable.getRowCount() == 0){
					showWarningMessage("No invoice data has been entered . .","Invoice Creation Error");
					return;
				}
				// The status updates share this try with printing, so a failed print leaves the
				// invoice and job unmarked.
				try {
					if(!isCreditNote()){
						if(rdBtnItem.isSelected()){
							printCurrentInvoice();
						}
						else if(rdBtnService.isSelected()){
							printCurrentServiceInvoice();

						}
						updateInvoiceAtEmailOrPrint(true);
						updateJobAsInvoiced();
					}
					else{
						printCurrentCreditNote();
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
			updateOverallBalance();

		}

		else{

			showMessage("Your trial has expired. Please contact Lumen Software to purchase a licence.", "Trial Expired");
		}

		// This block repeats the trial notice with a 20-day reminder threshold. It runs only if the
		// first block did not return.
		if (stopTheTrial == false){
			if(!pyxisAppUser.isPaidUser()){
				int daysLeft = pyxisAppUser.getDaysLeft();
				if(daysLeft < 20){
					showMessage(String.format("Thank you for trying PyxisInvoicing. You have %s days left in %syour trial. Please contact www.vendor.example to purchase a licence.",daysLeft,NEWLINE),"Trial Information");
				}
			}
		}

		else{

			showMessage("Your trial has expired. Please contact Lumen Software to purchase a licence", "Trial Over");
		}

	}


	protected JRadioButton getRdBtnItem() {
		return rdBtnItem;
	}

	public JRadioButton getRdBtnService() {
		return rdBtnService;
	}

	public JCheckBox getChckWarn() {
		return chckWarn;
	}

	private void updateContactsCombo(){
		ArrayList<CustomerContact> tempCCAL = new ArrayList<>();
		message.print();
		message.print("UPDATING THE CONTACTS COMBO NOW. ");
		contactsCombo.setEnabled(true);
		contactsCombo.removeAllItems();

		while(contactsCombo.getItemCount() > 0 ){
			contactsCombo.removeItemAt(0);
		}

		loadAllCustomerContacts(getTheContact());


		if(getTheMainCustomer().getCustomerContacts().size() > 1 ){

			for(CustomerContact ctcs : getTheMainCustomer().getCustomerContacts()){

				if(!tempCCAL.contains(ctcs.getContactId()+ " " + ctcs.getFirstName() + " " + ctcs.getLastName()  )){
					tempCCAL.add(ctcs);
					message.print("adding xxxxx to the combo box now " + ctcs.getFirstName());
					// Item text is "id first last". addContactToUI parses the leading id and
					// setTheMainContactToDisplayInTheCombo matches the whole string, so all three
					// must stay in step.
					contactsCombo.addItem(ctcs.getContactId() +" " + ctcs.getFirstName() + " " + ctcs.getLastName() );
				}
			}
		}
		else{
			// With a single contact the combo is disabled and left empty.
			contactsCombo.setEnabled(false);
		}

		message.print();
		message.print("contacts combo item count" + contactsCombo.getItemCount());

		setTheMainContactToDisplayInTheCombo();

	}


	private void setTheMainContactToDisplayInTheCombo(){
		// On a non-editable combo, text that matches no item leaves the selection unchanged, e.g.
		// when the combo was left empty for a single contact.
		contactsCombo.setSelectedItem(getTheContact().getContactId() + " " + getTheContact().getFirstName() + " " + getTheContact().getLastName() );


	}

	private void updateContactsCombo(int index) {
		ArrayList<CustomerContact> tempCCAL = new ArrayList<CustomerContact>();
		contactsCombo.setEnabled(true);

		while (contactsCombo.getItemCount() > 0) {
			contactsCombo.removeItemAt(0);
		}
		if (getTheMainCustomer().getCustomerContacts().size() > 1) {
			for (CustomerContact ctcs : getTheMainCustomer()
					.getCustomerContacts()) {
				if (!tempCCAL.contains(ctcs.getContactId() + " "
						+ ctcs.getFirstName() + " " + ctcs.getLastName())) {
					tempCCAL.add(ctcs);
					contactsCombo.addItem(ctcs.getContactId() + " "
							+ ctcs.getFirstName() + " " + ctcs.getLastName());
				}

			}
		} else {
			// With a single contact or none, there is nothing to choose, so the combo stays
			// disabled and empty.
			contactsCombo.setEnabled(false);
		}
		message.print("contacts combo item count" + contactsCombo.getItemCount());
		// index must be -1 or below the new item count, or JComboBox throws
		// IllegalArgumentException. With one or no contacts, the combo holds no items, so only -1
		// is accepted.
		contactsCombo.setSelectedIndex(index);

	}

	private void doContactComboWork(int from, ActionEvent arg0) {
		int comboIndex = contactsCombo.getSelectedIndex();
		// -1 means nothing is selected, as while the combo is being emptied.
		if (comboIndex == -1) {
			return;
		}

		String contactInfo = (String) contactsCombo.getSelectedItem();

		// Skipping an entry equal to comboText stops a repeat of the same selection, including the
		// one set again by updateContactsCombo below, from reloading the contact.
		if (comboText.equals(contactInfo)) {
			return;
		}

		// comboText is stored before the load and rebuild, so any nested call made while the combo
		// is refilled already sees the new value.
		comboText = contactInfo;
		message.print("combo index " + comboIndex);
		loadContactFromCombo(contactInfo, comboIndex);

		updateContactsCombo(comboIndex);

	}

	public JButton getBtnPrintDeliveryNote() {
		return btnPrintDeliveryNote;
	}
	
	public JComboBox getCustomerCountryCombo(){
		return customerCountryCombo;
	}
	
	public JLabel getLblCounty(){
		return lblCounty;
	}

	private Invoice selectInvoices(int invoiceId) throws SQLException {
		p("");
		p("");
		String tableName = "INVOICES";

		PyxisInvoicingConnection dbConn;
		dbConn = new PyxisInvoicingConnection(frmPyxisInvoicing);
		Connection con = dbConn.openDatabaseConnection();
		
		String query = "SELECT * FROM " + tableName + " WHERE InvoiceId=?";

		PreparedStatement stmt = con.prepareStatement(query);
		stmt.setInt(1, invoiceId);
		ResultSet rs = stmt.executeQuery();

		Invoice inv = new Invoice();
		while (rs.next()) {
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

		con.close();

		// get the information from the customers table
		selectCustomers();

		return inv;
	}

	private void selectCustomers() throws SQLException {
		String tableName = "CUSTOMERS";

		PyxisInvoicingConnection dbConn;
		dbConn = new PyxisInvoicingConnection(frmPyxisInvoicing);
		Connection con = dbConn.openDatabaseConnection();

		String query = "SELECT * FROM " + tableName;

		PreparedStatement stmt = con.prepareStatement(query);

		ResultSet res = stmt.executeQuery();

		Customer cu = new Customer();
		while (res.next()) {

			cu.setCustomerId(res.getInt("ID"));
			cu.setInvoiceTo(res.getString("InvoiceTo"));
			cu.setMainContactId(res.getInt("MainContactId"));
			cu.setCreditLimit(res.getInt("CreditLimit"));

			// A MainContactId of 0 means none is set. It is filled from the CONTACTS table and
			// written back, e.g. customer 7 with contacts 3 then 5 gets 5. With no ORDER BY, which
			// contact comes last depends on the row order the database returns.
			if (cu.getMainContactId() == 0) {
				int missingId = selectMissingContactID(cu.getCustomerId());
				if (missingId != 0) {
						showMessage("Checking tables = Updating main contact id" + " for customer (ID) "+
							cu.getCustomerId());
						cu.setMainContactId(missingId);
						dbConn.updateMainCustomerInformation(cu);
				}
			}

		}

		con.close();
	}

	private void selectContacts() throws SQLException {
	
		String tableName = "CONTACTS";

		PyxisInvoicingConnection dbConn;
		dbConn = new PyxisInvoicingConnection(frmPyxisInvoicing);
		
		Connection con = dbConn.openDatabaseConnection();

		String query = "SELECT * FROM " + tableName;

		PreparedStatement stmt = con.prepareStatement(query);

		ResultSet rSetS = stmt.executeQuery();

		CustomerContact cContact = null;
		cContact = new CustomerContact();

		while (rSetS.next()) {
			cContact.setContactId(rSetS.getInt("Id"));
			cContact.setCustomerId(rSetS.getInt("CustomerId"));

		}

		con.close();
	}

	// Returns the id of the last contact found for the customer, or 0 if none
	private static int selectMissingContactID(int id) 
		throws SQLException {
	
		int contactID = 0;
		 
		String tableName = "CONTACTS";

		PyxisInvoicingConnection dbConn;
		dbConn = new PyxisInvoicingConnection(frmPyxisInvoicing);
		
		Connection con = dbConn.openDatabaseConnection();
		String query = "SELECT * FROM " + tableName + " WHERE CustomerId=?";

		PreparedStatement stmt = con.prepareStatement(query);
		stmt.setInt(1, id);

		ResultSet rSetS = stmt.executeQuery();

		CustomerContact cContact = null;
		cContact = new CustomerContact();

		while (rSetS.next()) {
			cContact.setContactId(rSetS.getInt("Id"));
			cContact.setCustomerId(rSetS.getInt("CustomerId"));
			contactID =  cContact.getContactId();
		}

		con.close();
		return contactID;
	}
}
