/*
 * Shows a fixed-size window where the user enters an email address to recover login details. On
 * Submit, the text is wrapped in a User and checked with isDataOk. A failed check shows that
 * User's errorMessage, and a null encHostUrl on a new Authenticate stops with a warning. Otherwise
 * recoverUserData looks the address up: a nonzero user id has PostData send a reminder email and
 * hides the window, while a zero id reports the address as not found. Every dialog is parented on
 * callingFrame, not on this window.
 */
package ie.Rennotec.Registration;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

public class RecoverUserData extends JFrame {

	private static final long serialVersionUID = 1L;
	private JPanel contentPane;
	private JTextField txtEnterYourEmail;

	/**
	 * This separate JFrame is the window that is laid out and shown; the constructor configures
	 * it, not the RecoverUserData instance itself.
	 */
	JFrame frame = new JFrame();
	JFrame callingFrame;

	/**
	 * Create the frame.
	 */
	public RecoverUserData(JFrame callingFrame) {

		this.callingFrame = callingFrame;

		// Closing disposes only this frame, so the calling frame stays open.
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

		frame.setResizable(false);
		frame.setTitle("Lost Login Data Recovery");
		frame.setBounds(100, 100, 411, 248);

		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		frame.setContentPane(contentPane);

		// Column 2 grows to hold the field. Row 2 is a 50px gap between the title and the email
		// row, and row 4 is a 30px growable gap before the button row.
		contentPane.setLayout(new MigLayout("", "[][][grow]",
				"[][][50px][][30px,grow][]"));

		JLabel lblRecoverUsername = new JLabel(
				"Recover Username & Password");
		lblRecoverUsername.setFont(new Font("Lucida Grande", Font.PLAIN, 18));
		// Spans columns 1 and 2 of row 1, so the title sits over both the label and the field.
		contentPane.add(lblRecoverUsername, "cell 1 1 2 1");

		JLabel lblEmailAddress = new JLabel("Email address");
		contentPane.add(lblEmailAddress, "cell 1 3,alignx trailing");

		txtEnterYourEmail = new JTextField();
		txtEnterYourEmail.setToolTipText("<html>\nEnter your email address here. Your login data will<br>\nbe emailed to this address, if it exists in the database.\n</html>");
		contentPane.add(txtEnterYourEmail, "cell 2 3,growx");
		txtEnterYourEmail.setColumns(10);

		JButton btnSubmit = new JButton("Submit");
		btnSubmit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				String email = txtEnterYourEmail.getText();
				
				Authenticate authenticator = new Authenticate();
				User userInput = new User();
				userInput.setEmailAddress(email);

				// Validation comes first, so an address that fails isDataOk never reaches
				// recoverUserData.
				if (userInput.isDataOk()) {
					if (authenticator.encHostUrl == null) {     // the server's page could not be read
						showWarningMessage("Recovery of login details is not available. " + Crypto.NOT_AVAILABLE, "Not Available");
						return;
					}
					User user = authenticator.recoverUserData(email);

					// A user id of 0 is taken to mean no account matches the address.
					if (user.getUserId() != 0) {
						log("User info " + user.getUserName() + " password "
								+ user.getPassword() + " id "
								+ user.getUserId());

						PostData postData = new PostData();
						PostData.p("Attempting to recover Login Details");
						postData.sendReminderEmail(user);
						
						// The frame is hidden rather than disposed once the reminder has been
						// sent.
						frame.setVisible(false);
					} else {
						showMessage("This email address was not found.   ",
								"Email Not Found");
					}
				} else {
					showWarningMessage(
							userInput.errorMessage, "Error");
				}

			}
		});
		contentPane.add(btnSubmit, "cell 2 5,growx");

		// Centres the window over the caller; it comes after setBounds so the window's size is
		// already known.
		frame.setLocationRelativeTo(callingFrame);
		frame.setVisible(true);
	}

	private void log(String aMsg) {
	}

	/**
	 * These helpers open modal dialogs over callingFrame, which block until the user dismisses
	 * them.
	 */
	public void showMessage(String message, String title) {
		JOptionPane.showMessageDialog(callingFrame, message, title,
				JOptionPane.INFORMATION_MESSAGE);
	}

	public void showWarningMessage(String message, String title) {
		JOptionPane.showMessageDialog(callingFrame, message, title,
				JOptionPane.WARNING_MESSAGE);
	}

	public void showErrorMessage(String message, String title) {
		JOptionPane.showMessageDialog(callingFrame, message, title,
				JOptionPane.ERROR_MESSAGE);
	}
}
