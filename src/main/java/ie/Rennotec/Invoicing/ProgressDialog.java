package ie.Rennotec.Invoicing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

/**
 * A very simple progress dialog. For use when running long processes, to inform the user 
 * that something is going on.
 *
 */
public final class   ProgressDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	private final JPanel contentPanel = new JPanel();
	private JLabel lblPleaseWait;
	private JProgressBar progressBar;
	Thread updateThread;
	private int progressValue;
	private JFrame parentFrame;
	
	
	/**
	 * 
	 * Instantiates the dialog with a specific String to display to the user
	 * @param displayText The text to indicate to the user what is happening
	 */
	
	public ProgressDialog(String displayText){

		createDialog();
		lblPleaseWait.setText(displayText);
	}
	
	public ProgressDialog(JFrame parent) {

		setParentFrame(parent);
		createDialog();
	}

	/**
	 *  Instantiates the dialog with the default text to display
	 */
	
	public ProgressDialog(){
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent e) {

				setLocationRelativeTo(getParentFrame());

			}
		});
		createDialog();
	}
	
	/**
	 * Creates the dialog
	 */
	
	private void createDialog(){
		setBackground(new Color(139, 0, 0));

		setResizable(false);
		setBounds(100, 100, 450, 300);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setOpaque(false);
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(new MigLayout("", "[][][][grow][][][][]", "[22px:n][][grow][][][grow][]"));

		lblPleaseWait = new JLabel("Please wait");
		lblPleaseWait.setForeground(new Color(255, 255, 255));
		contentPanel.add(lblPleaseWait, "cell 0 1 8 1");
		
		
		progressBar = new JProgressBar();
		progressBar.setIndeterminate(true);

		contentPanel.add(progressBar, "cell 0 3 8 2,growx");
		
		JLabel lblNewLabel = new JLabel("");
		lblNewLabel.setIcon(new ImageIcon(ProgressDialog.class.getResource("/ie/Rennotec/Invoicing/images/PyxisInvoicing100.png")));
		contentPanel.add(lblNewLabel, "cell 3 6,alignx center");
		
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			

		}

		setLocationRelativeTo(getParentFrame());

	}
	
	/**
	 * Returns the JLabel which displays the progress text to the user
	 * @return JLabel
	 */
	
	protected JLabel getLblPleaseWait(){
		return lblPleaseWait;		
	}
	
	/**
	 * Sets the text to display to the user to indicate what is going on
	 * @param newLabel The text to indicate the action
	 */
	
	protected void setProgressText(String newLabel){
		lblPleaseWait.setText(newLabel);
	}
	
	/**
	 * Gets the JProgressBar bar for use in some other class if necessary
	 * @return JProgressBar
	 */
	
	protected JProgressBar getProgressBar(){
		return progressBar;
	}
	
	/**
	 * 
	 * @param lengthToMark Any valid int to add to the current value of the progress bar
	 */
	protected void updateProgressBar(int lengthToMark){
		progressBar.setValue(progressBar.getValue() + lengthToMark);

	}
	
	/**
	 * 
	 * @return The accumulated progress value
	 */
	
	protected int getProgressValue() {
		return progressValue;
	}

	/**
	 * Adds to the accumulated progress value and advances the progress bar by the same amount
	 * @param progressValue The amount to add
	 */
	
	protected void setProgressValue(int progressValue) {

		this.progressValue = progressValue + getProgressValue();

		p("Progress value " + getProgressValue());

		updateProgressBar(progressValue);
	}
	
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
	 * Debug output hook; currently prints nothing
	 * @param text
	 */
	
	protected void p(String text){

	}
	
	
	private void setParentFrame(JFrame parent) {

		parentFrame = parent;
		
	}
	
	private JFrame getParentFrame(){
		return parentFrame;
		
	}
	

}
