/*
 * Builds a modal form for the database connection settings and keeps them in a file named
 * Connection.prop, in PyxisInvoicingDirectory under HOME_PATH. HOME_PATH and FILE_SEPARATOR come
 * from the implemented PyxisInvoicingPaths interface. On construction the form is laid out, then
 * pre-filled from that file if it exists and holds a readable DBConnectionObject. On Save the
 * fields are copied into a new DBConnectionObject and checked with isDataOk. Only valid objects
 * are written, by Java serialization. The load and save paths are built separately with the same
 * expression, so both must change together.
 */
package ie.Rennotec.Invoicing;

import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.ParseException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;
import javax.swing.text.MaskFormatter;

import net.miginfocom.swing.MigLayout;

/**
 * Modal dialog for entering the database connection settings and saving them to a file.
 */
public class PyxisBasicAccounting extends JDialog implements PyxisInvoicingPaths,Serializable {

	private static final long serialVersionUID = 1L;
	private JPanel contentPane;
	private JTextField dbNameTxt;
	private JTextField dbUserTxt;
	private JPasswordField dbPasswordPassTxt;
	private JTextField localUserTxt;
	private JSpinner portSpin;
	private JFormattedTextField ipFormattedTxt;
	/**
	 * Used only to centre the dialog; it stays null with the no-argument constructor, and
	 * setLocationRelativeTo(null) then centres on the screen.
	 */
	private JFrame parentFrame;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// Builds and shows the dialog on the event dispatch thread, with no parent frame.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					PyxisBasicAccounting frame = new PyxisBasicAccounting();
					frame.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Create the dialog.
	 */
	public PyxisBasicAccounting(JFrame parentFrame) {
		
		// The parent must be stored first, because showConnectionView reads it to centre the
		// dialog; setting it later does not move the window.
		setParentFrame(parentFrame);
		showConnectionView();
	}
	
	public PyxisBasicAccounting() {
		
		showConnectionView();
	}
	
	
	
	private void showConnectionView(){
		
		// Being modal, setVisible(true) blocks the caller until the dialog closes.
		setModal(true);
		MaskFormatter mask = null;

		
		try {

			// Every # is one digit slot, so each group takes exactly three digits, with '_'
			// filling the empty slots.
			mask = new MaskFormatter("###.###.###.###");

			mask.setPlaceholderCharacter('_');

		} catch (ParseException e) {
			e.printStackTrace();

		}
		
		
		setBounds(100, 100, 450, 300);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		// Labels sit in column 1 and inputs in column 3, the only growing column; Save spans
		// columns 4 and 5 of row 8.
		contentPane.setLayout(new MigLayout("", "[][][][grow][][]", "[][][][][][][][][]"));
		
		JLabel lblNewLabel = new JLabel("IP Address");
		contentPane.add(lblNewLabel, "cell 1 1,alignx right");

		ipFormattedTxt = new JFormattedTextField(mask);
		contentPane.add(ipFormattedTxt, "cell 3 1,growx");

		JLabel lblNewLabel_1 = new JLabel("Port");
		contentPane.add(lblNewLabel_1, "cell 1 2,alignx right,aligny baseline");

		portSpin = new JSpinner();
		// Starts at 3306 and steps by 1 between 1024 and 65536.
		portSpin.setModel(new SpinnerNumberModel(3306, 1024, 65536, 1));
		contentPane.add(portSpin, "cell 3 2");

		JLabel lblNewLabel_2 = new JLabel("Database Name");
		contentPane.add(lblNewLabel_2, "cell 1 3,alignx right");

		dbNameTxt = new JTextField();
		contentPane.add(dbNameTxt, "cell 3 3,growx");
		dbNameTxt.setColumns(10);

		JLabel lblNewLabel_3 = new JLabel("User Name");
		contentPane.add(lblNewLabel_3, "cell 1 4,alignx right,aligny baseline");

		dbUserTxt = new JTextField();
		contentPane.add(dbUserTxt, "cell 3 4,growx");
		dbUserTxt.setColumns(10);

		JLabel lblNewLabel_4 = new JLabel("Password");
		contentPane.add(lblNewLabel_4, "cell 1 5,alignx right,aligny baseline");
		
		dbPasswordPassTxt = new JPasswordField();
		contentPane.add(dbPasswordPassTxt, "cell 3 5,growx");
		
		JLabel lblNewLabel_5 = new JLabel("User");
		contentPane.add(lblNewLabel_5, "cell 1 6,alignx right,aligny center");
		
		localUserTxt = new JTextField();
		contentPane.add(localUserTxt, "cell 3 6,growx");
		localUserTxt.setColumns(10);
		
		JButton btnNewButton = new JButton("Save");
		btnNewButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				
				// Save leaves the dialog open, whether or not the data passes the check.
				createConnectionObject();
			}
		});
		contentPane.add(btnNewButton, "cell 4 8 2 1");

		setLocationRelativeTo(getParentFrame());

		String filePath = HOME_PATH + FILE_SEPARATOR + "PyxisInvoicingDirectory" + FILE_SEPARATOR  + "Connection.prop";

		File f = new File(filePath);

		// Settings that cannot be read leave the form empty.
		DBConnectionObject dbo = f.exists() ? loadDBObjectNoDialog(filePath) : null;
		// The stored port and user short name are restored alongside the connection fields.
		if (dbo != null){
			dbNameTxt.setText(dbo.getDbName());
			dbUserTxt.setText(dbo.getDbUser());
			char[] pw = dbo.getDbPassword().toCharArray();
			String pw1  = new String(pw);
			dbPasswordPassTxt.setText(pw1);
			ipFormattedTxt.setText(dbo.getServerURL());
			portSpin.setValue(dbo.getServerPort());
			localUserTxt.setText(dbo.getUserShortName());			
		}


	}
	
	
	
	/**
	 * Reads one serialized object from filePath. It returns null when the file cannot be opened,
	 * when the stream header cannot be read, or when the class is not found; each error is only
	 * printed. A file holding another type fails the cast with an uncaught ClassCastException.
	 */
	private DBConnectionObject loadDBObjectNoDialog(String filePath){

		DBConnectionObject dbobj = null;
		
		ObjectInputStream ois = null;
		
		try {
			ois = new ObjectInputStream(new BufferedInputStream(new FileInputStream(filePath)));
		} catch (FileNotFoundException e1) {

			e1.printStackTrace();
		} catch (IOException e1) {

			e1.printStackTrace();
		}
		// Without this return, the read and the close in finally would be called on a null stream.
		if (ois == null) {
			return dbobj;
		}

		try {
			dbobj = (DBConnectionObject) ois.readObject();
			
		} catch (IOException e) {
			
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			
			e.printStackTrace();
		}finally{
			try {
				ois.close();
			} catch (IOException e) {

				e.printStackTrace();
			}
		}
		
		return dbobj;
	}
	
	

	
	
	
	/**
	 * Nothing is written unless isDataOk passes; otherwise its error text is shown in a warning
	 * box.
	 */
	public void createConnectionObject(){
		
		
		DBConnectionObject dbCon = new DBConnectionObject();
		
		dbCon.setDbName(dbNameTxt.getText());
		dbCon.setDbUser(dbUserTxt.getText());
		char[] pw = dbPasswordPassTxt.getPassword();
		String pw1 = new String(pw);
		dbCon.setDbPassword(pw1);
		dbCon.setServerURL(ipFormattedTxt.getText());
		// A SpinnerNumberModel built from int arguments holds Integer values, so the cast matches.
		dbCon.setServerPort((Integer) portSpin.getValue());
		dbCon.setUserShortName(localUserTxt.getText());
		
		if (dbCon.isDataOk()){
			
			String filePath = HOME_PATH + FILE_SEPARATOR + "PyxisInvoicingDirectory" + FILE_SEPARATOR  + "Connection.prop";
						
			try {
				saveConnectionObjectToFile(dbCon, filePath);
			} catch (IOException e) {
				// A failed write is only printed to the console; the user sees no message.
				e.printStackTrace();
			}
			
		}else{
			
			showWarningMessage(dbCon.getErrorMessage(), "Unable to Save File");
		}
		
	}
	
	
	
	
	/**
	 * Creates the settings folder, then opens a save dialog preset to filePath. If the user
	 * cancels, getFile is null and nothing is written. Otherwise the object is written to filePath
	 * itself, replacing any existing file; the name picked in the dialog is only printed.
	 */
	public static void saveConnectionObjectToFile(DBConnectionObject dbConObj, String filePath) throws IOException {
		
		createDirectory();
		
		p("SAVING FILE.");
		
		// select and save
		JFrame frame = new JFrame();
		String title = "Save File";
		FileDialog fd = new FileDialog(frame, title, FileDialog.SAVE);

		fd.setFile(filePath);
		fd.setVisible(true);

		if (fd.getFile() != null) {
			FileOutputStream out = new FileOutputStream(filePath);
			ObjectOutputStream oout = new ObjectOutputStream(out);
			oout.writeObject(dbConObj);
			oout.close();
			System.out.println("Save File -> " + fd.getDirectory() + fd.getFile());
		} else {
			System.out.println("Save cancelled!");
		}
	}

	
	

	/**
	 * Appends ".pyx" unless the path already ends with it, so "conn" becomes "conn.pyx" and
	 * "a.pyx" stays as it is. The path needs at least four characters, or the substring throws
	 * StringIndexOutOfBoundsException. The folder is not created here.
	 */
	public static void saveFileNoDialog(DBConnectionObject dbConObj, String filePath) throws IOException {

		p("SAVING FILE WITH no dialog");
		
		if (!(filePath.substring((filePath.length() - 4), (filePath.length())).equals(".pyx"))) {

			filePath = filePath + ".pyx";

		}

		FileOutputStream out = new FileOutputStream(filePath);
		ObjectOutputStream oout = new ObjectOutputStream(out);

		oout.writeObject(dbConObj);
		oout.close();

	}

	
	
	/**
	 * Returns the same File whether it already existed, was created or could not be made, so the
	 * result does not show success.
	 */
	protected static File createDirectory(){
		String dirPath =  HOME_PATH + FILE_SEPARATOR + "PyxisInvoicingDirectory";

		File dir = new File(dirPath);

		if(dir.exists()){
			return dir;
		}else{
			if(dir.mkdirs()){
				return dir;
			}
		}
		return dir;
	}
	
	

	
	
	/**
	 * Protected accessors give same-package and subclass code direct access to the form's input
	 * components.
	 */
	protected JTextField getLocalUserTxt() {
		return localUserTxt;
	}
	
	protected JPasswordField getDbPasswordPassTxt() {
		return dbPasswordPassTxt;
	}
	
	protected JTextField getDbUserTxt() {
		return dbUserTxt;
	}
	
	protected JTextField getDatabaseNameTxt() {
		return dbNameTxt;
	}
	
	protected JSpinner getPortSpin() {
		return portSpin;
	}
	
	protected JFormattedTextField getIpFormattedTxt() {
		return ipFormattedTxt;
	}
	
	
	/**
	 * Each message helper passes a null parent, so JOptionPane places the box on its default frame
	 * rather than over this dialog.
	 */
	public void showMessage(String msg, String title) {

		JOptionPane.showMessageDialog(null, msg, title, JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * 
	 * Simply an overloaded method to save typing
	 * @param msg
	 */
	
	public void showMessage(String msg) {
		String title = "";
		JOptionPane.showMessageDialog(null, msg, title, JOptionPane.INFORMATION_MESSAGE);
	}

	public void showWarningMessage(String msg, String title) {

		JOptionPane.showMessageDialog(null, msg, title, JOptionPane.WARNING_MESSAGE);
	}

	public void showErrorMessage(String msg, String title) {

		JOptionPane.showMessageDialog(null, msg, title, JOptionPane.ERROR_MESSAGE);

	}

	
	/**
	 * Static so the static save helpers can log; each text is printed to standard output with an
	 * "Output: " prefix.
	 */
	protected static void p(String text) {
		System.out.println("Output: " + text);
	}
	

	/**
	 * Required by PyxisInvoicingPaths; the body is empty, as is getDialog's.
	 */
	@Override
	public void setDialog(JDialog d, String whichDialog) {

	}


	@Override
	public void getDialog() {
		
	}
	
	

	
	/**
	 * Takes effect for centring only if called before showConnectionView runs.
	 */
	public void setParentFrame(JFrame parentFrame) {
		this.parentFrame = parentFrame;
	}
	
	public JFrame getParentFrame() {
		return parentFrame;
	}

}
