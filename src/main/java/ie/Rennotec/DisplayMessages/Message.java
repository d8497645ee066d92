package ie.Rennotec.DisplayMessages;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Shows the program's message dialogs over its main window, and writes debug lines to the console.
 */
public class Message {

	private JFrame appMainWindow;

	public void setAppMainWindow(JFrame f) {
		appMainWindow = f;
	}

	public void showMessage(String message) {
		JOptionPane.showMessageDialog(appMainWindow, message, "", JOptionPane.INFORMATION_MESSAGE);
	}

	public void showWarningMessage(String message, String title) {
		JOptionPane.showMessageDialog(appMainWindow, message, title, JOptionPane.WARNING_MESSAGE);
	}

	public void showErrorMessage(String message, String title) {
		JOptionPane.showMessageDialog(appMainWindow, message, title, JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * @return true for YES, false for NO or when the question is closed
	 */
	public boolean areYouSure(String question, String title) {
		return JOptionPane.showConfirmDialog(appMainWindow, question, title,
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION;
	}

	public void print() {
		System.out.println();
	}

	public void print(String text) {
		System.out.println(text);
	}
}
