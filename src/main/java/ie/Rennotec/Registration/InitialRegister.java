/*
 * Collects a new user's details in a single window and, through an Authenticate connection, either
 * registers that user or signs in an existing one. Both paths encrypt the user name and password
 * with Encrypt before any server call. Both end in storeLocally, which writes to the local store
 * through PyxisConnection and closes the window only when registerApplication returned a non-zero
 * application id. addFields, readFields and connect are static, so RegistrationView reuses the
 * same field layout, checks and connection test.
 */
package ie.Rennotec.Registration;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * Singleton registration window for a user who is not yet registered. Only a confirmed
 * registration on the remote server is stored in the local registration table.
 */
public class InitialRegister
{
	/**
	 * These labels follow the order of addFields' values and readFields' indexes; index 11 is the
	 * user name and index 12 the password, which signIn reads directly.
	 */
	static final String[] labels = { "First Name", "Last Name", "Organisation", "Address", "Town/City", "County",
			"Post Code", "Country", "Telephone", "Mobile", "Email", "User Name", "Password" };

	/**
	 * Set on the first getInstance call; later calls return it and ignore their arguments.
	 */
	private static InitialRegister unique;
	JFrame frame = new JFrame("Register");
	JFrame callingFrame;
	String appName;
	JTextField[] fields;

	public static InitialRegister getInstance(String appName, JFrame callingFrame)
	{
		if (unique == null)
		{
			unique = new InitialRegister(appName, callingFrame);
		}
		return unique;
	}

	private InitialRegister(String appName, JFrame callingFrame)
	{
		this.appName = appName;
		this.callingFrame = callingFrame;
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		JPanel panel = new JPanel(new MigLayout("wrap 2", "[][grow]"));
		frame.setContentPane(panel);
		// Starts the fields filled from a new, empty User.
		fields = addFields(panel, new User());

		JButton btnRegister = new JButton("Register");
		btnRegister.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				register();
			}
		});
		JButton btnSignIn = new JButton("Sign In");
		btnSignIn.setToolTipText("Already registered? Enter your user name and password and click Sign In.");
		btnSignIn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				signIn();
			}
		});
		JButton btnLost = new JButton("Lost login details?");
		btnLost.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new RecoverUserData(frame);
			}
		});
		// The three buttons share one row that spans both columns under the fields.
		panel.add(btnRegister, "span 2, split 3, growx");
		panel.add(btnSignIn, "growx");
		panel.add(btnLost, "growx");
		frame.pack();
		frame.setLocationRelativeTo(callingFrame);
	}

	public void load()
	{
		frame.setVisible(true);
		frame.toFront();
	}

	/** Adds a labelled field for each of the User's details, filled from the given User. */
	static JTextField[] addFields(JPanel panel, User u)
	{
		String[] values = { u.getFirstName(), u.getLastName(), u.getOrg(), u.getAddress1(), u.getTownCity(),
				u.getCounty(), u.getPostCode(), u.getCountry(), u.getTelephone(), u.getMobile(),
				u.getEmailAddress(), u.getUserName(), u.getPassword() };
		JTextField[] f = new JTextField[labels.length];
		for (int i = 0; i < labels.length; i++)
		{
			panel.add(new JLabel(labels[i]), "alignx trailing");
			// Index 12, the password, gets a JPasswordField so its text is masked.
			f[i] = i == 12 ? new JPasswordField(values[i], 20) : new JTextField(values[i], 20);
			panel.add(f[i], "growx");
		}
		return f;
	}

	/**
	 * Each setter checks its value as it stores it, so the returned User's isDataOk and
	 * errorMessage report every bad field at once.
	 */
	static User readFields(JTextField[] f)
	{
		User u = new User();
		u.setFirstName(f[0].getText());
		u.setLastName(f[1].getText());
		u.setOrg(f[2].getText());
		u.setAddress1(f[3].getText());
		u.setTownCity(f[4].getText());
		u.setCounty(f[5].getText());
		u.setPostCode(f[6].getText());
		u.setCountry(f[7].getText());
		u.setTelephone(f[8].getText());
		u.setMobile(f[9].getText());
		u.setEmailAddress(f[10].getText());
		u.setUserName(f[11].getText());
		u.setPassword(f[12].getText());
		return u;
	}

	/** A connection to the registration server, or null (the user told) when it is not available. */
	static Authenticate connect(JFrame frame, String what)
	{
		Authenticate auth = new Authenticate(frame);
		// A null encHostUrl means Authenticate has no server address; the warning names the action
		// the caller attempted.
		if (auth.encHostUrl == null)      // the server's page could not be read
		{
			JOptionPane.showMessageDialog(frame, what + " is not available. " + Crypto.NOT_AVAILABLE,
					"Not Available", JOptionPane.WARNING_MESSAGE);
			return null;
		}
		return auth;
	}

	void register()
	{
		User user = readFields(fields);
		// The checks run on the plain field text, before encryption changes the lengths.
		if (!user.isDataOk())
		{
			JOptionPane.showMessageDialog(frame, user.errorMessage, "Error", JOptionPane.WARNING_MESSAGE);
			return;
		}
		Authenticate auth = connect(frame, "Registration");
		if (auth == null)
			return;
		try
		{
			// The server only ever gets the encrypted user name and password, so uniqueness is
			// checked on the encrypted name.
			user.setUserName(Encrypt.encrypt1(user.getUserName()));
			user.setPassword(Encrypt.encrypt1(user.getPassword()));
			if (!auth.checkUniqueUsername(user.getUserName()))
			{
				JOptionPane.showMessageDialog(frame, "This user name is taken. Please choose another.");
				return;
			}
			// A result of 0 from addUserToDatabase stops here, with nothing stored.
			if (auth.addUserToDatabase(user) != 0)
			{
				// A returned application id of 0 leaves the local store unchanged and the window
				// open.
				storeLocally(user, auth.registerApplication(user.getUserId(), appName));
			}
		}
		catch (Exception e)
		{
			// A failure is only printed to the console; the window stays open with its fields
			// filled.
			e.printStackTrace();
		}
	}

	void signIn()
	{
		Authenticate auth = connect(frame, "Sign in");
		if (auth == null)
			return;
		try
		{
			String uName = Encrypt.encrypt1(fields[11].getText());
			String pWord = Encrypt.encrypt1(fields[12].getText());
			// A result of 0 means there is no matching user, and the user is told so.
			if (auth.checkIfUserExists(uName, pWord) == 0)
			{
				JOptionPane.showMessageDialog(frame, "This user name and password were not found.");
				return;
			}
			User query = new User();
			query.setUserName(uName);
			query.setPassword(pWord);
			User user = auth.loadExistingUser(query);
			// The loaded user is given the encrypted credentials that were just sent, so the local
			// store keeps them encrypted.
			user.setUserName(uName);
			user.setPassword(pWord);
			storeLocally(user, auth.registerApplication(user.getUserId(), appName));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/** Stores a registration the server confirmed (appId not 0); the user name and password are encrypted. */
	private void storeLocally(User user, int appId)
	{
		// An appId of 0 means the server did not confirm the registration, so nothing is written.
		if (appId == 0)
			return;
		user.setAppId(appId);
		user.setRegistered(true);
		// Writes the user details, then the registration number, to the local store, and only then
		// closes this window.
		PyxisConnection pCon = PyxisConnection.getInstance(callingFrame);
		pCon.enterLocalData(user);
		pCon.insertUserRegNo(user);
		frame.dispose();
	}
}
