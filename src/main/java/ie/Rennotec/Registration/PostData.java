package ie.Rennotec.Registration;

import javax.swing.JOptionPane;

public class PostData
{
	protected static void p(String s)
	{
		// Debug output is disabled
	}

	/**
	 * The remote registration server mails lost login details; it is not available here (see
	 * Crypto), so the request is refused and the user told.
	 */
	protected void sendReminderEmail(User user)
	{
		JOptionPane.showMessageDialog(PyxisAppName.getAppMainWindow(), "Recovery of login details is not available. "
				+ Crypto.NOT_AVAILABLE, "Not Available", JOptionPane.WARNING_MESSAGE);
	}
}
