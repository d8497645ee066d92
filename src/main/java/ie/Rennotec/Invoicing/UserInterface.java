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

public class UserInterface implements PyxisInvoicingPaths, TableModelListener {

	boolean bulkStatements = false;

	static boolean contactsComboDoNothing = false;

	RegistrationView rView;
	InitialRegister iReg;
	static boolean stopTheTrial = false;
	static User pyxisAppUser;
	TimerTask task;

	Thread buttonThead;

	boolean newDocument = true;

	static ButtonGroup invoictTypeBg;
	static ButtonGroup bg;

	VatRatesUI vatRateWindow;

	private static Customer theMainCustomer; // the main customer
	private static CustomerContact theContact;

	private JPanel contentPane;

	private int searchNumber = 0;

	boolean fullyLoaded = false;

	private CustomerContact selectedCustomer;

	private static boolean currentInvoiceOpen = false;
	private static boolean invoiceNumberSet = false;
	private static boolean currentCreditNoteOpen = false;
	private static boolean CreditNoteNumberSet = false;
	private static int currentInvoiceNumber;
	private static int currentCreditNoteNumber;

	ArrayList<String> itemCodesArray = new ArrayList<String>();
	static ArrayList<LineItem> lineItemObjectsArray = new ArrayList<LineItem>();

	static ArrayList<Float> vatRatesArray = new ArrayList<Float>();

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
	 */
	static HashMap<Double, BigDecimal> invoiceVatBreakdown = new HashMap<Double, BigDecimal>();
	static HashMap<Double, BigDecimal> invoiceAmountsPerVatRateHashMap = new HashMap<Double, BigDecimal>();
	static TableColumn tableColumn;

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
	ArrayList<InvoiceDesignObject> statementDesignObjects = new ArrayList<InvoiceDesignObject>();

	String[] invoiceToArray = { "Individual", "Company/Organisation" };
	String[] defaultStatementArray = { "Statement.pyx", "Statement_Fields.pyx" };

	/**
	 * Read once when the class loads, which is enough because the operating system does not change
	 * while the program runs.
	 */
	static String osName = System.getProperty("os.name");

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
	private static JTable customersTable;

	private JTable preparedStatementTable;
	private JDateChooser dateStartDateChooser;
	private JCheckBox fromCheckBox;
	private JDateChooser dateEndDateChooser;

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

	Runnable statementsRunnable = new Runnable() {

		public void run() {
			createStatements();
			hideProgressDialog();

		}

	};

	/**
	 * Always passes "CREATE", whatever statementType currently holds.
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

			boolean doubeleCheck;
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
					doubeleCheck = areYouSure("Are you sure you want to delete this " + invoiceType + ", No " + docNumber + NEWLINE + "from " + cust.getFirstName() + " " + cust.getLastName() + "'s account?", "Delete This Invoice?");
					if (doubeleCheck) {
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

					doubeleCheck = areYouSure("Are you sure you want to delete Credit Note No " + creditDocNumber + NEWLINE + "from " + cust.getFirstName() + " " + cust.getLastName() + "'s account?", "Delete This Credit Note?");
					if (doubeleCheck) {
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

					doubeleCheck = areYouSure("Are you sure you want to delete Payment No " + docNumber + NEWLINE + "from " + cust.getFirstName() + " " + cust.getLastName() + "'s account?", "Delete This Invoice?");
					if (doubeleCheck) {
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
					doubeleCheck = areYouSure("Are you sure you want to delete Balance Forward reference " + docNumber + NEWLINE + "from " + cust.getFirstName() + " " + cust.getLastName() + "'s account?", "Delete Balance Forward?");
					if (doubeleCheck) {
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

}
