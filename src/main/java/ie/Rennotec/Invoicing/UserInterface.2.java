package ie.Rennotec.Invoicing;

import com.toedter.calendar.JDateChooser;

import de.javasoft.plaf.synthetica.SyntheticaBlackStarLookAndFeel;

import ie.Rennotec.Registration.InitialRegister;
import ie.Rennotec.Registration.PyxisAppName;
import ie.Rennotec.Registration.PyxisConnection;
import ie.Rennotec.Registration.RegistrationView;
import ie.Rennotec.Registration.User;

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
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.TableModelListener;
import javax.swing.plaf.ColorUIResource;
import javax.swing.table.DefaultTableModel;

import net.miginfocom.swing.MigLayout;

/**
 * Main application window. It builds every panel, table and menu in buildUI() and routes user
 * actions to the invoicing, statement and payment operations.
 */
public class UserInterface implements PyxisInvoicingPaths, TableModelListener {
    // fields
    Invoice invoice;
    static ProductCodeUI productCode;
    static User pyxisAppUser;
    /**
     * Stays false while buildUI() creates components. Many listeners do nothing until it is true.
     */
    boolean fullyLoaded = false;
    VatRatesUI vatRateWindow;
    /**
     * True until the first insertion warning dialog for a document has been shown.
     */
    boolean newDocument = true;
    boolean bulkStatements = false;
    /**
     * Static and set during startup from the trial and licence state. When true, full invoice
     * creation and invoice entry only show an expiry message.
     */
    static boolean stopTheTrial = false;
    RegistrationView rView;
    InitialRegister iReg;
    static CustomerContact CustomerContact;
    static ProgressDialog pd;
    String[] invoiceToArray = {"Individual", "Company/Organisation"};
    DefaultTableModel lineItemsTableModel = new DefaultTableModel(lineItemsRowData, lineItemsColumnNames);
    DefaultTableModel stmtTableModel = new DefaultTableModel(stmtRowData, stmtColumnNames);
    DefaultTableModel pymtTableModel = new DefaultTableModel(paymentRowData, paymentColumnNames);
    protected static JFrame frmPyxisInvoicing;
    static ButtonGroup invoictTypeBg;
    static ButtonGroup bg;
    protected static JLabel versionLbl;
    private JPanel contentPane;
    PyxisInvoiceSetup staticDesignView;
    /**
     * Read once at class load. Branches test startsWith "Windows" or "Mac", so every other system
     * takes the non-Windows and non-Mac paths.
     */
    static String osName = System.getProperty("os.name");
    /**
     * Shared product list read by the product code combo listener. A null list makes that listener
     * return early.
     */
    static ArrayList<ProductCodeObject> productsAL = new ArrayList<>();

    JPopupMenu openDocPopup;
    JPopupMenu statementPopupMenu;
    JPopupMenu jpu;
    JPopupMenu jpuCust;

    Thread progressThread;
    Thread statementThread;
    Thread deleteThread;
    Thread insertItemThread;
    Thread createBalanceThread;
    Thread buttonThead;
    static Thread loadCustomersThread;

    TimerTask task;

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
        invoictTypeBg = new ButtonGroup();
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
        invoictTypeBg.add(rdBtnItem);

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
        invoictTypeBg.add(rdBtnService);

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
                            // selected row, not from getTheMainCustomer(), and is parsed from the
                            // cell's text.
                            int rowIndex = customersTable.getSelectedRow();
                            int columnIndex = getColNames(customersTable, "Cust No.");
                            String custStringId = String.valueOf(customersTable.getValueAt(rowIndex, columnIndex));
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
                    e.printStackTrace();
                }
            }
        });
        panel_8.add(btnNewButton_5, "cell 6 7");

        JPanel Preferences = new JPanel();
        Preferences.setMaximumSize(new Dimension(32767, 200));
        Preferences.setPreferredSize(new Dimension(240, 120));
        tabbedPane_1.addTab("Debtors", null, Preferences, null);
        Preferences.setLayout(new MigLayout("", "[][grow]", "[][][][][15px,grow][15px]"));

        balanceLbl = new JLabel("00.00");
        balanceLbl.setFont(new Font("Lucida Grande", Font.PLAIN, 16));
        Preferences.add(balanceLbl, "cell 0 0 2 3,alignx center");

        JLabel lblDebtorReport = new JLabel("Debtor Report");
        lblDebtorReport.setForeground(new Color(178, 34, 34));
        Preferences.add(lblDebtorReport, "cell 1 3");

        JScrollPane scrollPane_6 = new JScrollPane();
        Preferences.add(scrollPane_6, "cell 0 4 2 1,grow");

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

        buttonThead = new Thread(loadPrefsRunnable);
        buttonThead.start();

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

        createIinitialDirectories();

    }

    /**
     * Radio button preferences load on their own thread, started after the trial checks.
     */
    Runnable loadPrefsRunnable = new Runnable() {
        public void run() {
            loadRadioButtonPreferences();
        }
    };

    /**
     * The statement type is read when the thread runs, so callers set it before starting the
     * thread.
     */
    Runnable createStatementRunnable = new Runnable() {
        public void run() {
            createStatement(getStatementType());
            hideProgressDialog();
        }
    };

    Runnable searchInvoiceRunnable = new Runnable() {

        public void run() {
            displayInvoiceIfExists("INVOICE", getSearchNumber());
            hideProgressDialog();

        }
    };

    Runnable insertItemRunnable = new Runnable() {

        public void run() {
            insertInvoiceLineItem();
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

    Runnable proRunnable = new Runnable() {
        public void run() {

        }
    };

    /**
     * The single-customer statement always uses the "CREATE" type, whatever the stored statement
     * type is.
     */
    Runnable createSingleStatementRunnable = new Runnable() {
        public void run() {
            createStatement("CREATE");
            hideProgressDialog();
        }
    };

    private JTextField firstNameTxt;
    private JTextField lastNameTxt;
    private JTextField companyTxt;
    private JTextField emailTxt;
    private JTextField address1Txt;
    private JTextField townCityTxt;
    private JTextField postCodeTxt;
    private JTextField mobileTxt;
    private JTextField telephoneTxt;
    private JTextField customerNameTxt;
    private JTextField customerAddressTxt;
    private JTextField custOrderNumberTxt;
    private JTextField jobReferenceTxt;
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
    private static JTable customersTable;
    private JTable preparedStatementTable;
    private JDateChooser dateStartDateChooser;
    private JCheckBox fromCheckBox;
    private JDateChooser dateEndDateChooser;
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
    private JSpinner invoiceSearchSpinner;

    private JCheckBox chckbxAddBalanceForward;
    private static JButton btnDeleteSelected;
    private static JComboBox contactsCombo;
    private JLabel docTypeNumberLbl;
    private JButton productCodesBtn;

    private JCheckBox chckbxReceiveNewsletter;

}
