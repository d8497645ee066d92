/*
 * Shows a registered user's stored details with days left and licence state, and lets the user
 * send changed details or activate a licence. Both actions first get a connection through
 * InitialRegister.connect, and they change local data through PyxisConnection only after the
 * server returns 1. The form reuses InitialRegister's fields, so field order and checks match
 * registration.
 */
package ie.Rennotec.Registration;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * Window for a registered user: the stored registration details and days left. Updates and licence
 * activation go through the remote server first; only what it confirmed is stored locally.
 */
public class RegistrationView
{
	/**
	 * Static, so each new view replaces the frame that other code reaches through this field.
	 */
	public static JFrame frame;

	User user;
	String appName;
	JTextField[] fields;
	/**
	 * Only activate reads this field, storing its text as the product code.
	 */
	JTextField activationTxt = new JTextField(20);

	public RegistrationView(User user, String appName, JFrame callingFrame)
	{
		this.user = user;
		this.appName = appName;
		frame = new JFrame("Registration - " + appName);
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		JPanel panel = new JPanel(new MigLayout("wrap 2", "[][grow]"));
		frame.setContentPane(panel);
		// The days left and licence state come from the User passed in, and the label is not
		// refreshed after activate.
		panel.add(new JLabel(String.format("%s days left (%s)", user.getDaysLeft(),
				user.isPaidUser() ? "licensed" : "trial")), "span 2");
		fields = InitialRegister.addFields(panel, user);

		JButton btnUpdate = new JButton("Update Details");
		btnUpdate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				update();
			}
		});
		// skip leaves the label column empty, so the button sits under the fields.
		panel.add(btnUpdate, "skip, growx");
		panel.add(new JLabel("Activation Code"), "alignx trailing");
		panel.add(activationTxt, "growx");
		JButton btnActivate = new JButton("Activate Licence");
		btnActivate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				activate();
			}
		});
		panel.add(btnActivate, "skip, growx");
		frame.pack();
		frame.setLocationRelativeTo(callingFrame);
	}

	void update()
	{
		User changed = InitialRegister.readFields(fields);
		if (!changed.isDataOk())
		{
			JOptionPane.showMessageDialog(frame, changed.errorMessage, "Error", JOptionPane.WARNING_MESSAGE);
			return;
		}
		Authenticate auth = InitialRegister.connect(frame, "Updating the registration");
		if (auth == null)
			return;
		try
		{
			// The changed record takes the stored user's id, which also selects the record the
			// server updates.
			changed.setUserId(user.getUserId());
			changed.setUserName(Encrypt.encrypt1(changed.getUserName()));
			changed.setPassword(Encrypt.encrypt1(changed.getPassword()));
			// Only a result of 1 stores the change locally; the user object held by this view
			// keeps its old values.
			if (auth.updateUserData(changed, user.getUserId()) == 1)
			{
				PyxisConnection.getInstance(frame).enterLocalData(changed);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	void activate()
	{
		Authenticate auth = InitialRegister.connect(frame, "Licence activation");
		if (auth == null)
			return;
		try
		{
			String expiry = auth.checkLicenceExists(user.getAppId());
			// An expiry of 00000000 means the server found no licence for this application id; a
			// licence that has already been used is refused as well.
			if (expiry.equals("00000000") || auth.licenceUsed(user.getAppId()))
			{
				JOptionPane.showMessageDialog(frame, "No unused licence was found for this registration.");
				return;
			}
			// The licence is marked as used first, and any result other than 1 stops before
			// anything changes locally.
			if (auth.updateLicenceTable(user.getAppId(), true) != 1)
				return;
			user.setProductCode(activationTxt.getText());
			user.setPaidUser(true);
			// Days left are worked out from the plain expiry date, which is stored encrypted on
			// the next line; an expiry 30 days after today gives 30.
			user.setDaysLeft(PyxisTime.getDaysLeft(expiry));
			user.setExpiryDate(Encrypt.encrypt1(expiry));
			if (auth.updateActivationCode(user, user.getUserId()) == 1)
			{
				PyxisConnection.getInstance(frame).updateExpiryDate(user);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
