/*
 * Swing window that composes and sends one HTML email through JavaMail, optionally with one
 * attached file, and previews a PDF attachment as page images. Callers get the single shared frame
 * from a getInstance overload. The detailed overload loads saved settings, builds the HTML body
 * from the preference fields and the subject, fills in the recipients and may send at once. The
 * components are static fields assigned in buildEmailer, so the static methods work only once the
 * first instance exists. Settings are saved and reloaded as one semicolon-separated string, so
 * getTextToSave and loadPreferencesAtLaunch must keep the same field order. Page navigation shares
 * pageInView and totalPagesInDoc with convertToImage.
 */
package ie.rennotec.emailer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

//ONE ATTACHMENT AT A TIME

public class Emailer extends JFrame implements SharedVARS{
	private static final long serialVersionUID = 1L;
	private JPanel contentPane;
	/**
	 * The components are static so that the static entry points and senders can reach them without
	 * an instance. Each one is assigned only when buildEmailer runs, which happens in the single
	 * constructor call.
	 */
	private static JTextField toTxt;
	private static JTextField ccText;
	private static JTextField subjectTxt;
	private static JTextField mailProtocolTxt;
	private static JTextField mailServerTxt;
	private static JTextField mailPortTxt;
	private static JTextField mailUsernameTxt;
	private static JTextField mailPasswordTxt;
	private static JLabel attachNameLbl;
	
	/**
	 * Hidden from the user. Its selected state is set by the detailed getInstance and decides
	 * whether sendEmail adds pathToAttachment as a second body part.
	 */
	private static JCheckBox chckbxAttachment;
	/**
	 * Inserted after the greeting text by createBody. For example, greeting "Dear" produces the
	 * bold line "Dear <name>,".
	 */
	private static String customerName;

	/**
	 * Holds one line per successful send for the life of the process. Each send appends to it, and
	 * the whole text is then copied into the Session History area.
	 */
	static StringBuilder bulkMessageBuilder = new StringBuilder();
	
	/**
	 * The single frame, created lazily by either getInstance overload and also used as the parent
	 * of every dialog.
	 */
	static Emailer unique;

	/**
	 * Path of the file to attach, preview, print or open externally. It is set only by the
	 * detailed getInstance when a non-blank path is passed.
	 */
	static String pathToAttachment;
	/**
	 * After convertToImage runs, this holds the preview prefix to which a page number and ".jpg"
	 * are appended to locate each page image.
	 */
	static String pathToImage;
	/**
	 * When true, sendEmail skips the modal "Email has been sent." dialog, so an automatic send
	 * does not wait on the user.
	 */
	static boolean bulkEmails;

	/**
	 * Shows the placeholder image, or the image of the current preview page.
	 */
	private static JLabel previewLbl;

	/**
	 * Tab indices follow the order in buildEmailer: 0 Email, 1 Session History, 2 Preferences, 3
	 * Preview. getInstance selects tabs by these numbers.
	 */
	static JTabbedPane tabbedPane;
	/**
	 * Holds the HTML body. sendEmail sends whatever this pane returns from getText, so edits typed
	 * in the Email tab are included.
	 */
	private static JTextPane bodyTextArea;
	private JPanel panel;
	private static JTextArea closingTxt;
	private static JTextField greetingTxt;
	private static JSpinner fontSizeSpin;
	private static JTextField contentTxt;
	private static JTextField nameTxt;
	private static JTextField organisationTxt;
	private static JTextField positionTxt;
	private static JTextField telTxt;
	private static JTextField addressTxt;
	private static JCheckBox chckbxOutogingAuthenticationRequired;

	/**
	 * Key passed to FileWorker when saving and loading preferences. It is set only by the detailed
	 * getInstance.
	 */
	private static String EMAILER_APP_NAME;

	private static JButton btnForward;

	private static JButton btnBack;
	private static JLabel lblPageInfo;
	/**
	 * One-based number of the preview page on screen. It is reset to 1 by convertToImage and
	 * changed only by updatePageView.
	 */
	static int pageInView = 1;

	/**
	 * Create the frame.
	 */
	private Emailer() {
		// The icon is loaded as a classpath resource, so the image must be packaged under that
		// path.
		setIconImage(Toolkit.getDefaultToolkit().getImage(Emailer.class.getResource("/ie/emailer/images/emailer_logo.png")));
		buildEmailer();
	}
	
	//NORMAL LAUNCH
	public static Emailer getInstance(JFrame callingWin){
		// Only the first call creates and positions the frame. Later calls return the same frame,
		// neither moving nor showing it.
		if(unique==null){
				unique = new Emailer();
				unique.setLocationRelativeTo(callingWin);
			}
			return unique;
	}

	//SPECIAL LAUNCH WITH RECIPIENTS, CUSTOMER NAME AND ATTACHED FILE
	public static Emailer getInstance(String appName, JFrame callingWin, String subject, String[] emails, String[] copy, String customerFirstName, String pathToAttached, boolean bulk){
		//ONLY DO SETtING IF WE DON'T HAVE ONE ALREADY	
		if(unique==null){
			// The frame is created only once. Every call still runs all the steps below, so each
			// launch overwrites the subject, recipients, body and attachment state.
			unique = new Emailer();
			unique.setLocationRelativeTo(callingWin);
		}
			//FOR THE TIME BEING, ONLY 1
			
			System.out.println(new StringBuilder("Emails").append(emails[0]).toString());

			
			// Kept in the static field because saveEmailSettings later needs the same key to write
			// preferences back.
			EMAILER_APP_NAME = appName;
			customerName = customerFirstName;
			
			//PREPARE HTML MESSAGE
			subjectTxt.setText(subject);
			
			//LOAD SAVED PREFERENCES
			loadPreferencesAtLaunch(EMAILER_APP_NAME);
			
			// Must run after the subject is set and the preferences are loaded, because the body
			// is built from those fields and {doc} is replaced with the subject text.
			createBody();
			
			//UPDATE WHAT WE NEED TO
			if(pathToAttached.trim().length()!=0){
				// Selecting the hidden checkbox is what makes sendEmail attach the file. A blank
				// path clears it, so a file from an earlier launch is not reattached.
				chckbxAttachment.setSelected(true);
				pathToAttachment = pathToAttached;
				// Builds the PDF page preview right away, so the Preview tab selected below
				// already shows the first page.
				displayAttachment();
			}else{
				chckbxAttachment.setSelected(false);
			}
			//ONLY 1 EMAIL
			toTxt.setText(emails[0]);
			// Only the first element of each array is used: emails[0] becomes the To text and
			// copy[0] the CC text.
			ccText.setText(copy[0]);
			
			// Set before sendEmail runs, because sendEmail reads this flag to decide whether to
			// show the confirmation dialog.
			bulkEmails = bulk;
			// Index 3 is the Preview tab, so the user first sees the attached document.
			tabbedPane.setSelectedIndex(3);
			unique.setVisible(true);
			
			//SEND OUT IMMEDIATELY IF BULK
			if(bulk){
				// Bulk mode sends at once without user review, then switches to tab 1, where the
				// new history line appears.
				sendEmail();
				tabbedPane.setSelectedIndex(1);
			}
			return unique;

	}


	//UPDATE HTML VERSION OF MESSAGE
	private static void createBody(){
		//CARRY OVER HTML TAGS
 		String html = "<html>";
 		String htmle = "</html>";
 		String b = "<b>";
 		String be = "</b>";
 		String l = "<br>";
 		String s = " ";
 		String c = ",";
 		String p = "<p>";
 		// The font size is fixed at 4 here. The spinner value is only saved and loaded, not read
 		// when building the body. HTML font sizes run from 1 to 7.
 		int fontSize = 4;
 		
 		// Layout: a bold greeting line, then the information text, the closing text, the bold
 		// sender name with the position, and finally organisation, telephone and address, each
 		// followed by a line break.
 		StringBuilder bodyBuilder = new StringBuilder();
 		bodyBuilder.append(html);
 		bodyBuilder.append(new StringBuilder("<font size =\"").append(fontSize).append("\">").toString());
 		// With greeting "Dear", this appends "<b>Dear X,</b>", where X is customerName as passed
 		// by getInstance.
 		bodyBuilder.append(new StringBuilder(b).append(greetingTxt.getText()).append(s).append(customerName).append(c).append(be).toString());
 		bodyBuilder.append(p);
 		bodyBuilder.append(contentTxt.getText());
 		bodyBuilder.append(p);
 		bodyBuilder.append(closingTxt.getText());
 		bodyBuilder.append(p);
 		bodyBuilder.append(new StringBuilder(b).append(nameTxt.getText()).append(be).append(l).toString());
 		bodyBuilder.append(positionTxt.getText());
 		bodyBuilder.append(p);
 		bodyBuilder.append(new StringBuilder(organisationTxt.getText()).append(l).toString());
 		bodyBuilder.append(new StringBuilder(telTxt.getText()).append(l).toString());
 		bodyBuilder.append(new StringBuilder(addressTxt.getText()).append(l).toString());
 		bodyBuilder.append("</font>");
 		bodyBuilder.append(htmle);


		//GET FINAL VERSION
 		String body = bodyBuilder.toString().replace("{doc}", subjectTxt.getText());
		bodyBuilder = null;
		
 		// The {doc} replacement above runs over the whole built text, not only the information
 		// line. For example, subject "Invoice 42" turns "Please find {doc} attached. " into
 		// "Please find Invoice 42 attached. ". The pane has HTML content type, so it parses this
 		// markup.
 		bodyTextArea.setText(body);
 		body=null;

	}

	/**
	 * Builds the four tabs and stores every component in the static fields. The tab order fixes
	 * the indices used by getInstance. Default texts placed here remain unless
	 * loadPreferencesAtLaunch finds saved values.
	 */
	public void buildEmailer() {
		//WIN SETUP
		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		// HIDE_ON_CLOSE is set on the previous line so that closing the window only hides it and
		// the singleton can be shown again.
		setBounds(100, 100, 688, 768);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		contentPane.setLayout(new BorderLayout(0, 0));
		setContentPane(contentPane);

		tabbedPane = new JTabbedPane(JTabbedPane.TOP);
		contentPane.add(tabbedPane, BorderLayout.CENTER);

		//EMAIL
		 panel = new JPanel();
		 tabbedPane.addTab("Email", null, panel, null);
		// MigLayout cell strings read "cell column row spanx spany". For example, "cell 2 1 4 1"
		// puts the To field in column 2 of row 1, spanning four columns.
		panel.setLayout(new MigLayout("", "[25px:n][][][][grow][][25px:n]", "[25px:n][][][][15px:n:15px][grow][][]"));

		JLabel lblTo = new JLabel("To:");
		lblTo.setForeground(new Color(100, 149, 237));
		panel.add(lblTo, "cell 1 1,alignx trailing");

		toTxt = new JTextField();
		panel.add(toTxt, "cell 2 1 4 1,growx");
		toTxt.setColumns(10);

		JLabel lblCc = new JLabel("CC:");
		lblCc.setForeground(new Color(100, 149, 237));
		panel.add(lblCc, "cell 1 2,alignx trailing");

		ccText = new JTextField();
		panel.add(ccText, "cell 2 2 4 1,growx");
		ccText.setColumns(10);

		JLabel lblSubject = new JLabel("Subject:");
		lblSubject.setForeground(new Color(100, 149, 237));
		panel.add(lblSubject, "cell 1 3,alignx trailing");

		subjectTxt = new JTextField();
		panel.add(subjectTxt, "cell 2 3 4 1,growx");
		subjectTxt.setColumns(10);

		JScrollPane scrollPane = new JScrollPane();
		panel.add(scrollPane, "cell 1 5 5 1,grow");

		bodyTextArea = new JTextPane();
		bodyTextArea.setMargin(new Insets(10, 10, 10, 10));
		bodyTextArea.setForeground(Color.GRAY);
		bodyTextArea.setFont(new Font("Lucida Grande", Font.PLAIN, 17));
		bodyTextArea.setBounds(new Rectangle(5, 5, 5, 5));
		// The HTML content type makes setText parse markup instead of showing raw tags, and makes
		// getText return HTML for sending.
		bodyTextArea.setContentType("text/html");
		scrollPane.setViewportView(bodyTextArea);

		chckbxAttachment = new JCheckBox("Attachment");
		// Stays invisible. Its selection is changed only by code, in getInstance.
		chckbxAttachment.setVisible(false);
		chckbxAttachment.setForeground(new Color(100, 149, 237));
		chckbxAttachment.setFont(new Font("Lucida Grande", Font.PLAIN, 11));
		panel.add(chckbxAttachment, "cell 1 6 2 1");
		
		JButton btnView = new JButton("View");
		// The View button is also hidden. When visible, it would rebuild the preview through
		// displayAttachment.
		btnView.setVisible(false);
		btnView.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				displayAttachment();
			}
		});
		btnView.setFont(new Font("Lucida Grande", Font.PLAIN, 10));
		panel.add(btnView, "cell 3 6");
		
				attachNameLbl = new JLabel("");
				attachNameLbl.setFont(new Font("Lucida Grande", Font.PLAIN, 9));
				panel.add(attachNameLbl, "cell 1 7 4 1");
				
		JButton btnSend = new JButton("Send");
		btnSend.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				sendEmail();
			}
		});
		panel.add(btnSend, "cell 5 7,alignx right");
		
		JPanel panel_1 = new JPanel();
		tabbedPane.addTab("Session History", null, panel_1, null);
		panel_1.setLayout(new MigLayout("", "[grow]", "[grow]"));
		
		JScrollPane scrollPane_3 = new JScrollPane();
		panel_1.add(scrollPane_3, "cell 0 0,grow");
		
		// Read-only in practice: its text is replaced with the full history after each successful
		// send.
		sessionHistoryTxt = new JTextArea("");
		sessionHistoryTxt.setWrapStyleWord(true);
		sessionHistoryTxt.setMargin(new Insets(5, 5, 5, 5));
		sessionHistoryTxt.setForeground(new Color(128, 128, 128));
		sessionHistoryTxt.setFont(new Font("Lucida Grande", Font.PLAIN, 11));
		scrollPane_3.setViewportView(sessionHistoryTxt);
		
		//PREFERENCES
		JPanel preferencesPanel = new JPanel();
		tabbedPane.addTab("Preferences", null, preferencesPanel, null);
		preferencesPanel.setLayout(new MigLayout("", "[][15px:n][][100px:n,grow][][100px:n:100px,grow][40px:n]", "[15px:n][][][][][][][][][][][10px:n][10px:n][10px:n][][][][][][][40px:n,grow][][][][][][][][][][][][][grow][]"));

		JLabel lblEmailSettings = new JLabel("Email Settings");
		lblEmailSettings.setForeground(new Color(100, 149, 237));
		preferencesPanel.add(lblEmailSettings, "cell 3 1");

		JLabel lblMailServer = new JLabel("Mail Server:");
		preferencesPanel.add(lblMailServer, "cell 2 2,alignx trailing");

		mailServerTxt = new JTextField();
		mailServerTxt.setText("mail.domain.com");
		// "flowx" lets later components placed in cell 3 2, the Port label and field, flow
		// horizontally beside the server field in the same cell.
		preferencesPanel.add(mailServerTxt, "flowx,cell 3 2,growx");
		mailServerTxt.setColumns(10);

		JLabel lblProtocol = new JLabel("Protocol:");
		preferencesPanel.add(lblProtocol, "cell 4 2,alignx trailing");

		mailProtocolTxt = new JTextField();
		mailProtocolTxt.setText("SMTP");
		preferencesPanel.add(mailProtocolTxt, "cell 5 2,growx");
		mailProtocolTxt.setColumns(10);

		// The listener only enables or disables the username and password fields. Whether
		// credentials are used is decided at send time from this checkbox.
		chckbxOutogingAuthenticationRequired = new JCheckBox("Outoging Authentication Required");
		chckbxOutogingAuthenticationRequired.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				doAuthWork();
			}
		});
		preferencesPanel.add(chckbxOutogingAuthenticationRequired, "cell 3 5");

		JLabel lblUsername = new JLabel("Username:");
		preferencesPanel.add(lblUsername, "cell 2 6,alignx right");

		mailUsernameTxt = new JTextField();
		// The username and password fields start disabled, matching the unchecked authentication
		// box.
		mailUsernameTxt.setEnabled(false);
		preferencesPanel.add(mailUsernameTxt, "cell 3 6,growx");
		mailUsernameTxt.setColumns(10);

		JLabel lblPassword = new JLabel("Password:");
		preferencesPanel.add(lblPassword, "cell 4 6,alignx trailing");

		mailPasswordTxt = new JTextField();
		mailPasswordTxt.setEnabled(false);
		preferencesPanel.add(mailPasswordTxt, "cell 5 6,growx");
		mailPasswordTxt.setColumns(10);
		
		JLabel lblEmailFrom = new JLabel("Email From Name:");
		preferencesPanel.add(lblEmailFrom, "cell 2 7,alignx trailing");
		
		emailFromNameTxt = new JTextField();
		preferencesPanel.add(emailFromNameTxt, "cell 3 7 3 1,growx");
		emailFromNameTxt.setColumns(10);
		
		JLabel lblFromEmail = new JLabel("From Email:");
		preferencesPanel.add(lblFromEmail, "cell 2 8,alignx trailing");
		
		emailFromEmailTxt = new JTextField();
		preferencesPanel.add(emailFromEmailTxt, "cell 3 8 3 1,growx");
		emailFromEmailTxt.setColumns(10);
		
		// Toggling this box enables or disables the BCC address field through enableBcc.
		chckbxUseBcc = new JCheckBox("Use BCC");
		chckbxUseBcc.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				enableBcc();
			}
		});
		preferencesPanel.add(chckbxUseBcc, "cell 2 9,alignx right");
		
		bccTxt = new JTextField();
		bccTxt.setEnabled(false);
		preferencesPanel.add(bccTxt, "cell 3 9,growx");
		bccTxt.setColumns(10);

		JSeparator separator = new JSeparator();
		preferencesPanel.add(separator, "cell 3 12 3 1,growx");

		JLabel lblEmailContent = new JLabel("Email Content");
		lblEmailContent.setForeground(new Color(100, 149, 237));
		preferencesPanel.add(lblEmailContent, "cell 3 14");

		JLabel lblGreeting = new JLabel("Greeting:");
		preferencesPanel.add(lblGreeting, "cell 2 15,alignx trailing");

		greetingTxt = new JTextField();
		greetingTxt.setText("Dear");
		preferencesPanel.add(greetingTxt, "cell 3 15,growx");
		greetingTxt.setColumns(10);

		JLabel lblFontSize = new JLabel("Font Size:");
		preferencesPanel.add(lblFontSize, "cell 4 15,alignx right");

		// The spinner model is value 3, minimum 1, maximum 7, step 1, which matches the HTML
		// font-size range.
		fontSizeSpin = new JSpinner(new SpinnerNumberModel(3, 1, 7, 1));
		preferencesPanel.add(fontSizeSpin, "cell 5 15");

		JLabel lblContent = new JLabel("Information:");
		preferencesPanel.add(lblContent, "cell 2 17,alignx trailing");

		contentTxt = new JTextField();
		// The {doc} token in this default text is replaced with the subject when createBody runs.
		contentTxt.setText("Please find {doc} attached. ");
		preferencesPanel.add(contentTxt, "cell 3 17 3 1,growx");
		contentTxt.setColumns(10);

		JLabel lbldocWillBe = new JLabel("{doc} will be replaced with the document information.");
		lbldocWillBe.setForeground(new Color(128, 128, 128));
		preferencesPanel.add(lbldocWillBe, "cell 3 18");

		JLabel label = new JLabel("");
		preferencesPanel.add(label, "cell 2 19");

		JLabel lblSignedBy = new JLabel("Closing Text:");
		preferencesPanel.add(lblSignedBy, "cell 2 20,alignx right,aligny top");

		JScrollPane scrollPane_2 = new JScrollPane();
		preferencesPanel.add(scrollPane_2, "cell 3 20 3 1,grow");

		closingTxt = new JTextArea();
		closingTxt.setLineWrap(true);
		closingTxt.setWrapStyleWord(true);
		closingTxt.setMargin(new Insets(6, 6, 6, 6));
		closingTxt.setText("If you have any queries, please contact us as soon as possible.");
		scrollPane_2.setViewportView(closingTxt);

		JLabel lblName = new JLabel("Name:");
		preferencesPanel.add(lblName, "cell 2 22,alignx trailing");

		nameTxt = new JTextField();
		nameTxt.setText("John Smith");
		preferencesPanel.add(nameTxt, "cell 3 22 3 1,growx");
		nameTxt.setColumns(10);

		JLabel lblPosition = new JLabel("Position:");
		preferencesPanel.add(lblPosition, "cell 2 23,alignx trailing");

		positionTxt = new JTextField();
		positionTxt.setText("Managing Director");
		preferencesPanel.add(positionTxt, "cell 3 23 3 1,growx");
		positionTxt.setColumns(10);

		JLabel lblOrganisation = new JLabel("Organisation:");
		preferencesPanel.add(lblOrganisation, "cell 2 25,alignx trailing");

		organisationTxt = new JTextField();
		organisationTxt.setText("Smith and Company");
		preferencesPanel.add(organisationTxt, "cell 3 25 3 1,growx");
		organisationTxt.setColumns(10);

		JLabel lblTel = new JLabel("Tel:");
		preferencesPanel.add(lblTel, "cell 2 28,alignx trailing");

		telTxt = new JTextField();
		telTxt.setText("012 3456789");
		preferencesPanel.add(telTxt, "cell 3 28 3 1,growx");
		telTxt.setColumns(10);

		JLabel lblAddress = new JLabel("Address:");
		preferencesPanel.add(lblAddress, "cell 2 29,alignx trailing");

		addressTxt = new JTextField();
		addressTxt.setText("Smithville, Smithland, 012 ABC");
		preferencesPanel.add(addressTxt, "cell 3 29 3 1,growx");
		addressTxt.setColumns(10);

		JLabel lblPort = new JLabel("Port");
		preferencesPanel.add(lblPort, "cell 3 2,alignx trailing");

		mailPortTxt = new JTextField();
		// Caps the port field at 50 pixels wide so it does not crowd the server field it shares a
		// cell with.
		mailPortTxt.setMaximumSize(new Dimension(50, Integer.MAX_VALUE));
		mailPortTxt.setText("25");
		preferencesPanel.add(mailPortTxt, "cell 3 2,growx");
		mailPortTxt.setColumns(10);
		
		JButton btnSave = new JButton("SAVE");
		btnSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				saveEmailSettings();
			}
		});
		
		// The placeholder text is replaced at the end of this method.
		versionLbl = new JLabel("New label");
		versionLbl.setFont(new Font("Lucida Grande", Font.PLAIN, 10));
		preferencesPanel.add(versionLbl, "cell 2 34 2 1");
		preferencesPanel.add(btnSave, "cell 4 34 2 1,alignx right");
		
		JPanel panel_3 = new JPanel();
		panel_3.setToolTipText("View document in your default PDF application.");
		tabbedPane.addTab("Preview", null, panel_3, null);
		panel_3.setLayout(new MigLayout("", "[][grow][]", "[grow][grow][]"));
		
		JScrollPane scrollPane_1 = new JScrollPane();
		panel_3.add(scrollPane_1, "cell 0 0 3 2,grow");
		
		previewLbl = new JLabel("");
		previewLbl.setHorizontalAlignment(SwingConstants.CENTER);
		scrollPane_1.setViewportView(previewLbl);
		// Placeholder image, shown until displayAttachment renders a PDF.
		previewLbl.setIcon(new ImageIcon(Emailer.class.getResource("/ie/emailer/images/img.png")));
		
		btnBack = new JButton("Back");
		// Back starts disabled because the first page is shown first. convertToImage and
		// updatePageView enable it later.
		btnBack.setEnabled(false);
		btnBack.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				updatePageView("BACK");
			}
		});
		
		btnPr = new JButton("PR");
		btnPr.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				print();
			}
		});
		btnPr.setMinimumSize(new Dimension(50, 35));
		btnPr.setMaximumSize(new Dimension(50, 35));
		// "flowx" lets the PR and Back buttons share cell 0 2. Forward and VE share cell 2 2 the
		// same way.
		panel_3.add(btnPr, "flowx,cell 0 2");
		panel_3.add(btnBack, "cell 0 2");
		
		lblPageInfo = new JLabel("There are no pages to preview.");
		lblPageInfo.setFont(new Font("Lucida Grande", Font.PLAIN, 14));
		lblPageInfo.setForeground(new Color(112, 128, 144));
		panel_3.add(lblPageInfo, "cell 1 2,alignx center");
		
		btnForward = new JButton("Forward");
		// Forward also starts disabled, until updatePageView finds more than one page.
		btnForward.setEnabled(false);
		btnForward.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				updatePageView("FWD");
			}
		});
		panel_3.add(btnForward, "flowx,cell 2 2");
		
		btnVewExternally = new JButton("VE");
		btnVewExternally.setMinimumSize(new Dimension(50, 35));
		btnVewExternally.setMaximumSize(new Dimension(50, 35));
		btnVewExternally.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				viewExternally();
			}
		});
		panel_3.add(btnVewExternally, "cell 2 2");
		versionLbl.setText("(c)2015 Pyxis Emailer V. 1.0.0.5");

	}
	
	
	/**
	 * Passes the attachment file and the singleton frame to the printing helper's constructor. Any
	 * exception, including the NullPointerException that new File throws for a null path, is shown
	 * in a warning dialog naming the subject.
	 */
	protected void print() {

		try {
		File file = new File(pathToAttachment);
		new PyxisPrinting(file, unique);
		} catch (Exception e) {
			showWarningMessage(new StringBuilder("Error printing ").append(subjectTxt.getText()).append(": ").append(e.getMessage()).toString(), "General Printing Error");
			e.printStackTrace();
		}
		
	}

	/**
	 * Opens the current attachment with the desktop's default application.
	 */
	protected void viewExternally() {
		openTheNewInvoiceInDefaultPDFviewer(pathToAttachment);
	}
	
	private void openTheNewInvoiceInDefaultPDFviewer(String source) {
		
		try {
			File pdfFile = new File(source);
			// Nothing happens when the file is missing or the Desktop API is unsupported. Failures
			// are only printed to the console, with no dialog.
			if (pdfFile.exists()) {
		            if (Desktop.isDesktopSupported()) {
		                Desktop.getDesktop().open(pdfFile);
		            }
		        }
		} catch (Exception ex) {
	            ex.printStackTrace();
	        }
		

    		
	}

	/**
	 * Builds a session from the Preferences fields, then a multipart message whose first part is
	 * the HTML body and whose optional second part is the attachment. It sets the sender and
	 * recipients and sends. Only after a send that throws nothing does it confirm, unless in bulk
	 * mode, and record a history line. MessagingException and UnsupportedEncodingException are
	 * reported in error dialogs.
	 */
	protected static void sendEmail() {

		//SETUP MAIL PROPS
		Properties props = new Properties();
		//SET TRANSPORT AND HOST
		props.setProperty("mail.transport.protocol", mailProtocolTxt.getText());
		// The host and port are taken as typed. For example, server "mail.domain.com" and port
		// "25" become mail.host and mail.smtp.port.
		props.setProperty("mail.host", mailServerTxt.getText());
		props.setProperty("mail.smtp.port", mailPortTxt.getText());
		
		//IF OUR SERVER NEEDS AUTH, DO THIS
		if(chckbxOutogingAuthenticationRequired.isSelected()){
			// Stored in the properties only so the authenticated Transport.send below can read
			// them back.
			props.setProperty("mail.user", mailUsernameTxt.getText());
			props.setProperty("mail.pass", mailPasswordTxt.getText());
		}
		
		//CREATE A SESSION AND MESSAGE
		Session session = Session.getInstance(props,null);
		Date sentDate = new Date();
		sentDate.getTime();
		// The session has no Authenticator, so credentials are supplied only through the explicit
		// Transport.send overload.
		MimeMessage msg = new MimeMessage(session);

		// The parts are added in order: the body first, then the attachment.
		Multipart multiPart = new MimeMultipart();

		try{
			//ADD HTML BODY/MESSAGE TO THE MULTI PART
			MimeBodyPart mainBody = new MimeBodyPart();
			// The body is sent as UTF-8 HTML, exactly as the pane returns it.
			mainBody.setContent(bodyTextArea.getText(), "text/html; charset=UTF-8");
			multiPart.addBodyPart(mainBody);

			//ADD ATTACHMENT?
			if (chckbxAttachment.isSelected()) {
				// The file is read through FileDataSource when the message is written out, so the
				// path must still exist at send time.
				MimeBodyPart attachment = new MimeBodyPart();
				DataSource source = new FileDataSource(pathToAttachment);
				attachment.setDataHandler(new DataHandler(source));
				// Only the last path component is used as the attachment name. For example, a path
				// ending in "Invoice.pdf" is named "Invoice.pdf".
				attachment.setFileName(getFileName());
				multiPart.addBodyPart(attachment);
			}

			 //SETUP ADDRESSES
			msg.setSubject(subjectTxt.getText());
			// The display name comes from the separate From Name field. This two-argument
			// InternetAddress constructor is what can throw UnsupportedEncodingException.
			msg.setFrom(new InternetAddress(emailFromEmailTxt.getText(), emailFromNameTxt.getText()));
			// Replies go to the same From address, trimmed and lower-cased.
			msg.setReplyTo(new InternetAddress[]{new InternetAddress(emailFromEmailTxt.getText().trim().toLowerCase())});
			
			//TO:
			InternetAddress[] toList = InternetAddress.parse(toTxt.getText());
			msg.setRecipients(Message.RecipientType.TO, toList);
			
			//BCC?
			if(chckbxUseBcc.isSelected()){
				// BCC is applied only while its checkbox is ticked, even if the field holds text.
				InternetAddress[] bccList = InternetAddress.parse(bccTxt.getText());
				msg.setRecipients(Message.RecipientType.BCC, bccList);
			}

			//CC:
			if(ccText.getText().trim().length()!=0){
				// A blank CC field is skipped, so no empty CC header is set.
				InternetAddress[] ccList = InternetAddress.parse(ccText.getText());
				msg.setRecipients(Message.RecipientType.CC, ccList);
			}
		
		//ADD CONTENT MULTI-PART TO MESSAGE
		msg.setContent(multiPart);
		//MSG IS SAME FOR ALL
		msg.setSentDate(sentDate);
		
		//SEND THE MESSAGE
		if(chckbxOutogingAuthenticationRequired.isSelected()){
			// Both credentials are trimmed before sending. A stray leading or trailing space typed
			// in the field is dropped.
			Transport.send(msg, props.getProperty("mail.user").trim(),props.getProperty("mail.pass").trim() );
		}else{//WITHOUT AUTH
			Transport.send(msg);
		}
		
		// Bulk launches suppress the dialog, so an automatic send does not block on a modal
		// window.
		if(!bulkEmails){
			showMessage("Email has been sent.", "Email Sent");
		}
		
		//ADD TO HISTORY VIEW
		bulkMessageBuilder.append(new StringBuilder("SENT -> ").append(subjectTxt.getText()).append("-> ").append(toTxt.getText()).append(NEWLINE).toString());
		// The history line has the form "SENT -> subject-> to" followed by the shared NEWLINE
		// constant, and it is appended only after a send that throws nothing.
		sessionHistoryTxt.setText(bulkMessageBuilder.toString());

	}catch(MessagingException e){
			// On a failure no history line is written and no success dialog is shown.
			e.printStackTrace();
			showErrorMessage(new StringBuilder("Error creating message: ").append(e.getMessage()).toString(), "Message Error");
		}catch(UnsupportedEncodingException ue){
			ue.printStackTrace();
			showErrorMessage(new StringBuilder("Error encoding message: ").append(ue.getMessage()).toString(), "Encoding Error");
		}

	}

	/**
	 * Returns the final name component of pathToAttachment, used as the MIME attachment name.
	 */
	private static String getFileName(){
		File f = new File(pathToAttachment);
		return f.getName();
	}
	/**
	 * Static, so the static sendEmail can call it. The dialog is parented to the singleton frame.
	 */
	public static void showMessage(String message, String title){

		JOptionPane.showMessageDialog(unique, message, title, JOptionPane.INFORMATION_MESSAGE);
	}
	/**
	 * Same information dialog, with an empty title.
	 */
	public void showMessage(String message){
		String title = "";
		JOptionPane.showMessageDialog(unique, message, title, JOptionPane.INFORMATION_MESSAGE);
	}
	public void showWarningMessage(String message, String title){

		JOptionPane.showMessageDialog(unique, message, title, JOptionPane.WARNING_MESSAGE);
	}
	public static void showErrorMessage(String message, String title){
		JOptionPane.showMessageDialog(unique, message, title, JOptionPane.ERROR_MESSAGE);
	}
	/**
	 * Debug output to the console, prefixed so that these lines can be told apart.
	 */
	protected void p(String text){
		System.out.println(new StringBuilder("Emailer: ").append(text).toString());
	}

	/**
	 * Keeps the BCC field's enabled state in step with its checkbox. It is also called after
	 * loading, because setSelected fires no ActionEvent.
	 */
	protected static void enableBcc() {
		if(chckbxUseBcc.isSelected()){
			bccTxt.setEnabled(true);
		}else{
			bccTxt.setEnabled(false);
		}
		
	}
	
	
	//SHOW PREVIOUS OR NEXT PAGE IN CURRENT DOC
	protected static void updatePageView(String direction) {

		// Refreshes the buttons first. A single-page document disables both buttons. Otherwise
		// Forward is enabled, and the branches below may turn it off again on the last page.
		if(totalPagesInDoc==1){
			//ONLY 1 PAGE IN DOC--TURN OFF DIRECITON BTN
			btnBack.setEnabled(false);
			btnForward.setEnabled(false);
		}else{
			btnForward.setEnabled(true);
		}
		
		// Page images are located as prefix, then page number, then this extension. For example,
		// page 2 is pathToImage plus "2.jpg".
		String ext = ".jpg";
		//BACK BTN CLICKED
		if (direction.equals("BACK")) {
				// Back never goes below page 1. Reaching page 1 disables Back and enables Forward.
				if (pageInView > 1) {
					pageInView-- ;
		
					previewLbl.setIcon(new ImageIcon(new StringBuilder(pathToImage).append(pageInView).append(ext).toString()));
					
					if (pageInView==1) {
						//ON PAGE 1 DISABLE DIRECTION BTN
						btnBack.setEnabled(false);
						btnForward.setEnabled(true);
					}
				}
			}//END DIRCTION BACK
				
			if (direction.equals("FWD")) {
				// Forward never goes past totalPagesInDoc. For example, with 3 pages, going from
				// page 2 to page 3 loads "3.jpg" and disables Forward. An empty direction changes
				// no page and only refreshes the buttons and label.
				if (pageInView < totalPagesInDoc) {
					pageInView++;
						//enable direcion btns
						btnBack.setEnabled(true);
					
						previewLbl.setIcon(new ImageIcon(new StringBuilder(pathToImage).append(pageInView).append(ext).toString()));
							
							if (pageInView==totalPagesInDoc) {
								//turn off forward btn
								btnForward.setEnabled(false);
							}
							
						}
					}

			//PAGE NUM INFO
			lblPageInfo.setText(String.format("Viewing page %s of %s.", pageInView, totalPagesInDoc));
	}

	/**
	 * Writes the Preferences fields under the app name key. An IOException is only printed, so the
	 * user sees no error.
	 */
	protected void saveEmailSettings() {
		//SERIALISE VALUES
		try {
			// EMAILER_APP_NAME is set only by the detailed getInstance, so saving uses whatever
			// key the last such launch supplied.
			FileWorker.savePreferences(EMAILER_APP_NAME, getTextToSave());
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
	}

	/**
	 * Builds the saved string: 19 values, each followed by ";", then five extra separators. Every
	 * ";" inside a value becomes ":" first, so values cannot shift the positions. For example,
	 * "A;B" is saved as "A:B".
	 */
	private String getTextToSave() {
		//ALL FIELD VALUES
		String protocol = mailProtocolTxt.getText();
		protocol = protocol.replace(";", ":");
		
		String server = mailServerTxt.getText();
		server = server.replace(";", ":");
			
		String port = mailPortTxt.getText();
		port = port.replace(";", ":");
	
		//IF TRUE, WE CAN GET USER AND PASS VALUES
		String authentication = "0";
		// Boolean flags are stored as "1" or "0", and loadPreferencesAtLaunch treats only "1" as
		// checked.
		boolean auth = chckbxOutogingAuthenticationRequired.isSelected();
		if(auth){
			authentication = "1";
		}
			//GET USER DETAIL
			String username = mailUsernameTxt.getText();
			// The username and password are saved whether or not authentication is ticked, so they
			// survive unticking.
			username = username.replace(";", ":");
			
			String password = mailPasswordTxt.getText();
			password = password.replace(";", ":");

		String emailFromName = emailFromNameTxt.getText();
		emailFromName = emailFromName.replace(";", ":");
			
		String emailFromEmail = emailFromEmailTxt.getText();
		 emailFromEmail = emailFromEmail.replace(";", ":");
			
		 String bccBool = "0";
		 boolean useBcc = chckbxUseBcc.isSelected();
		 if(useBcc){
			 bccBool = "1";
		 }
		 
		String bcc = bccTxt.getText();
		bcc = bcc.replace(";", ":");
	
		String greeting = greetingTxt.getText();
		greeting = greeting.replace(";", ":");
			
		String info = contentTxt.getText();
		info = info.replace(";", ":");
	
		String closing = closingTxt.getText();
		closing = closing.replace(";", ":");
			
		String name = nameTxt.getText();
		name = name.replace(";", ":");
			
		String position = positionTxt.getText();
		position = position.replace(";", ":");

			String org = organisationTxt.getText();
			org = org.replace(";", ":");
		
			String tel = telTxt.getText();
			tel = tel.replace(";", ":");
	
			String address = addressTxt.getText();
			address = address.replace(";", ":");

			//ADD SPINNER VALUE
			int fontSize = (Integer) fontSizeSpin.getValue();

			// The separator must match the one loadPreferencesAtLaunch splits on.
			String s = ";";
			//BUILD FINAL STRING
			StringBuilder prefsBuilder = new StringBuilder();
			prefsBuilder.append(new StringBuilder(protocol).append(s).toString());
			prefsBuilder.append(new StringBuilder(server).append(s).toString());
			prefsBuilder.append(new StringBuilder(port).append(s).toString());
			prefsBuilder.append(new StringBuilder(authentication).append(s).toString());
			prefsBuilder.append(new StringBuilder(username).append(s).toString());
			prefsBuilder.append(new StringBuilder(password).append(s).toString());
			prefsBuilder.append(new StringBuilder(emailFromName).append(s).toString());
			prefsBuilder.append(new StringBuilder(emailFromEmail).append(s).toString());
			prefsBuilder.append(new StringBuilder(bccBool).append(s).toString());
			prefsBuilder.append(new StringBuilder(bcc).append(s).toString());
			prefsBuilder.append(new StringBuilder(greeting).append(s).toString());
			prefsBuilder.append(new StringBuilder(info).append(s).toString());
			prefsBuilder.append(new StringBuilder(closing).append(s).toString());
			prefsBuilder.append(new StringBuilder(name).append(s).toString());
			prefsBuilder.append(new StringBuilder(position).append(s).toString());
			prefsBuilder.append(new StringBuilder(org).append(s).toString());
			prefsBuilder.append(new StringBuilder(tel).append(s).toString());
			prefsBuilder.append(new StringBuilder(address).append(s).toString());
			// The font size is the nineteenth value, index 18, and the last one read back on load.
			prefsBuilder.append(new StringBuilder(String.valueOf(fontSize)).append(s).toString());
			//EXTRA EMPTY SLOTS
			prefsBuilder.append(new StringBuilder(s).append(s).append(s).append(s).append(s).toString());
			
			//RTRN IT
			return prefsBuilder.toString();
	}

	/**
	 * Restores the fields from the saved string by position, in the exact order getTextToSave
	 * writes them. On a read error, or when the returned text reports that no preferences exist,
	 * the defaults set in buildEmailer remain.
	 */
	private static void loadPreferencesAtLaunch(String appName){
		String s =";";
		
		String loadedText = "";
		try {
			// The preferences are fetched under the application name given at launch, so different
			// calling applications keep separate settings.
			loadedText = FileWorker.getPreferences(appName);
		} catch (IOException e) {		
			e.printStackTrace();
			showErrorMessage(new StringBuilder("Error reading the saved preferences: ").append(e.getMessage()).toString(), "Preferences Error");
			// Returning here leaves every field at its current value.
			return;	// the defaults stay
		}
	
		//NOTHING SAVED YET--KEEP DEFAULTS
		if(loadedText.contains("No preferences exist.")){
			return;	
		}

		//LOAD AND SPLIT 
		String[] valueTokens = loadedText.split(s);

		// The index walks 0 to 18: protocol, server, port, authentication flag, username,
		// password, from name, from email, BCC flag, BCC, greeting, information, closing, name,
		// position, organisation, telephone, address, font size. split drops the trailing empty
		// tokens from the extra separators, but an empty middle value, such as a blank BCC, still
		// yields "" and keeps later positions aligned.
		int i = 0;
		mailProtocolTxt.setText(valueTokens[i]);
		i++;
		mailServerTxt.setText(valueTokens[i]);
		i++;
		mailPortTxt.setText(valueTokens[i]);
		i++;
		
		//AUTH FLAG
		String authentication = valueTokens[i];
		i++;
		// Only "1" ticks the box. Any other token, including "", leaves it unticked.
		if(authentication.equals("1")){
			chckbxOutogingAuthenticationRequired.setSelected(true);
		}else{
			chckbxOutogingAuthenticationRequired.setSelected(false);
		}
		mailUsernameTxt.setText(valueTokens[i]);
		i++;
		mailPasswordTxt.setText(valueTokens[i]);
		i++;
		
		emailFromNameTxt.setText(valueTokens[i]);
		i++;
		emailFromEmailTxt.setText(valueTokens[i]);
		i++;
		
		//TICK?
		String useBcc = valueTokens[i];
		i++;
		if(useBcc.equals("1")){
			chckbxUseBcc.setSelected(true);
		}else{
			chckbxUseBcc.setSelected(false);
		}
		bccTxt.setText(valueTokens[i]);
		i++;

		// Needed because setSelected above fires no ActionEvent, so the BCC field would otherwise
		// keep its old enabled state.
		enableBcc();
		
		greetingTxt.setText(valueTokens[i]);
		i++;
		contentTxt.setText(valueTokens[i]);
		i++;
		closingTxt.setText(valueTokens[i]);
		i++;
		
		nameTxt.setText(valueTokens[i]);
		i++;
		positionTxt.setText(valueTokens[i]);
		i++;
		organisationTxt.setText(valueTokens[i]);
		i++;
		telTxt.setText(valueTokens[i]);
		i++;
		addressTxt.setText(valueTokens[i]);
		i++;
		
		String fSize = valueTokens[i];
		i++;
		// DEBUG PRINT OUT
		System.out.println(new StringBuilder("FONT SIZE ").append(fSize).toString());
		// The saved token is parsed back to an int before being set on the spinner, whose model
		// accepts 1 to 7.
		int fontSize = Integer.valueOf(fSize);
		fontSizeSpin.setValue(fontSize);
	
	}

	//SHOW AUTH DETAILS
	protected void doAuthWork() {
		// Enables the credential fields only while authentication is ticked. Their text is kept
		// either way.
		if(chckbxOutogingAuthenticationRequired.isSelected()){
			mailUsernameTxt.setEnabled(true);
			mailPasswordTxt.setEnabled(true);
		}else{
			mailUsernameTxt.setEnabled(false);
			mailPasswordTxt.setEnabled(false);
		}
		
	}
	
	//LOOK FOR LINKED FILE
	protected static void displayAttachment() {
		//FIRST SET DEFAULT
		previewLbl.setIcon(new ImageIcon(Emailer.class.getResource("/ie/emailer/images/img.png")));
		
		//IF PDF, CAN SHOW
		if(pathToAttachment!=null&&isPdf(pathToAttachment)){
			// Reached only for a non-null path that passes isPdf. Other files keep the placeholder
			// image set just above.
			convertToImage(pathToAttachment);
		}
		
	}

	/**
	 * Page count of the previewed document. It defaults to 1, so the buttons stay disabled until
	 * convertToImage reads the real count.
	 */
	static int totalPagesInDoc=1;//JUST ONE
	private static JTextField emailFromNameTxt;
	private static JTextField emailFromEmailTxt;
	private static JTextField bccTxt;
	private static JCheckBox chckbxUseBcc;
	private JButton btnVewExternally;
	private static JTextArea sessionHistoryTxt;
	private JLabel versionLbl;
	private JButton btnPr;
	
	/**
	 * Renders the PDF's pages to images in an Emailer_Images folder beside the PDF, then shows
	 * page 1. For "/docs/Invoice.pdf", the prefix becomes "/docs" + separator + "Emailer_Images" +
	 * separator + "Invoice_", and page 1 is "Invoice_1.jpg".
	 */
	private static void convertToImage(String path){
		// The first page is always loaded as prefix plus "1.jpg".
		String ext = "1.jpg";
		pathToImage = path;

		File f = new File(pathToImage);
		String pathToPreview = f.getParent();

		String fileName = f.getName();
		
		//REMOVE PDF FROM NAME
		if(fileName.toLowerCase().endsWith(".pdf")){
			// ".pdf" and ".PDF" both become "_", so the page number follows an underscore. For
			// example, "INV.PDF" gives "INV_".
			fileName = fileName.replace(".pdf", "_");
			fileName = fileName.replace(".PDF", "_");
		}

		// FILE_SEPARATOR comes from the implemented SharedVARS interface, so the path uses the
		// platform's separator.
		pathToPreview= new StringBuilder(String.valueOf(pathToPreview)).append(FILE_SEPARATOR).append("Emailer_Images").append(FILE_SEPARATOR).append(fileName).toString();
		pathToImage = pathToPreview;
		
		//render the preview images
		Thumbnailer.renderPages(path, pathToPreview);
		// Read after renderPages returns; the page navigation relies on this count.
		totalPagesInDoc = Thumbnailer.totalPages;
		
		//DISPLAY FIRST PAGE IN DOC
		pageInView = 1;
		// Page 1 is shown first, so Back is disabled. The updatePageView("") call below then sets
		// Forward and the page label from the new count.
		btnBack.setEnabled(false);
		previewLbl.setIcon(new ImageIcon(new StringBuilder(pathToPreview).append(ext).toString()));
		
		//UPDATE PAGE NUM INFO
		updatePageView("");//EMPTY DIRECTION ONLY REFRESHES BTNS AND PAGE INFO

	}

	/**
	 * Case-insensitive check on the end of the name. For example, "report.PDF" passes.
	 */
	private static boolean isPdf(String attachment) {
		if(attachment.toLowerCase().endsWith("pdf")){
			return true;
		}else{//NOT ALLOWED FOR NOW
			return false;
		}
		
	}

	/**
	 * These accessors return the same shared static components that the static methods read and
	 * change, not copies.
	 */
	public JLabel getAttachNameLbl() {
		return attachNameLbl;
	}
	public JCheckBox getChckbxAttachment() {
		return chckbxAttachment;
	}
	public JLabel getPreviewLbl() {
		return previewLbl;
	}
	public JTextPane getBodyTextArea() {
		return bodyTextArea;
	}
	public JPanel getPanel() {
		return panel;
	}
	/**
	 * Returns the closing-text area, the text placed between the information line and the sender
	 * name.
	 */
	public JTextArea getSignatureTextArea() {
		return closingTxt;
	}
	public JTextField getGreetingTxt() {
		return greetingTxt;
	}
	public JSpinner getFontSizeSpin() {
		return fontSizeSpin;
	}
	public JTextField getContentTxt() {
		return contentTxt;
	}
	public JTextField getOrganisationTxt() {
		return organisationTxt;
	}
	public JTextField getNameTxt() {
		return nameTxt;
	}
	public JTextField getPositionTxt() {
		return positionTxt;
	}
	public JTextField getTelTxt() {
		return telTxt;
	}
	public JTextField getAddressTxt() {
		return addressTxt;
	}
	public JTextField getMailProtocolTxt() {
		return mailProtocolTxt;
	}
	public JTextField getMailServerTxt() {
		return mailServerTxt;
	}
	public JTextField getMailPortTxt() {
		return mailPortTxt;
	}
	public JCheckBox getChckbxOutogingAuthenticationRequired() {
		return chckbxOutogingAuthenticationRequired;
	}
	public JTextField getMailUsernameTxt() {
		return mailUsernameTxt;
	}
	public JTextField getMailPasswordTxt() {
		return mailPasswordTxt;
	}
	public JButton getBtnForward() {
		return btnForward;
	}
	public JButton getBtnBack() {
		return btnBack;
	}
	public JLabel getLblPageInfo() {
		return lblPageInfo;
	}
	public JTextField getEmailFromEmailTxt() {
		return emailFromEmailTxt;
	}
	public JTextField getEmailFromNameTxt() {
		return emailFromNameTxt;
	}
	public JCheckBox getChckbxUseBcc() {
		return chckbxUseBcc;
	}
	public JTextField getBccTxt() {
		return bccTxt;
	}
	public JButton getBtnVewExternally() {
		return btnVewExternally;
	}
	public JTextArea getSessionHistoryTxt() {
		return sessionHistoryTxt;
	}

	public JLabel getVersionLbl() {
		return versionLbl;
	}
}
