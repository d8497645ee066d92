/*
 * Keeps one Swing window that lists the VAT rates stored in the VATRATES table and lets the user
 * add a rate from a spinner or delete the selected one. The window is built once by getInstance,
 * which fills the list and the shared rate-to-ID map through loadVATRates. Adding a rate writes it
 * through PyxisInvoicingConnection and appends it to the list. Deleting a rate looks up its row ID
 * in the map, removes that row and reloads the list from the table. Both paths then refresh the
 * main window's VAT combo.
 */
package ie.Rennotec.Invoicing;

import ie.Rennotec.DisplayMessages.Message;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

public class VatRatesUI implements PyxisInvoicingPaths {

	protected static JFrame frame;
	private static JFrame parentJFrame;
	private static JSpinner vatRateSpin;
	static JList list;
	static Message msg = new Message();
	static DefaultListModel listModel;
	/**
	 * Maps each rate to its table row ID so a deletion can find the row. Since put overwrites, two
	 * rows with the same rate keep only the later ID.
	 */
	static HashMap<Float,Integer> vatIdsAndRates = new HashMap<>();
	static VatRatesUI unique; // Single shared instance

	/**************************** SINGLETON ****************************/

	// Static 'instance' method
	public static VatRatesUI getInstance(JFrame parent) 
	{
		// The window is built on the first call only. Because unique stays set after the frame is
		// disposed on close, later calls return the same instance without rebuilding.
		if(unique == null) {
			unique = new VatRatesUI();	
			createVATRATESWindow();
		}
		// The parent is stored after the window is built. On the first call setLocationRelativeTo
		// therefore receives null, which centres the window on screen.
		parentJFrame = parent;
		return unique;
	}

	private VatRatesUI() {}

	// Builds and shows the VAT rates window
	private static void createVATRATESWindow() {

		listModel = new DefaultListModel<>();
		ArrayList<Float> vRatesAL = new ArrayList<>();
		try {
			vRatesAL = loadVATRates();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		for(float f1:vRatesAL){
			listModel.addElement(f1);
		}
		list =new JList<>(listModel);
		list.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		list.setVisibleRowCount(-1);

		frame = new JFrame();
		frame.setIconImage(Toolkit.getDefaultToolkit().getImage(VatRatesUI.class.getResource("/ie/Rennotec/Invoicing/images/PyxisInvoicingRound85.png")));
		frame.setResizable(false);
		// Column and row constraints for MigLayout. For example, "cell 1 2 2 4" below places the
		// list at column 1, row 2, spanning 2 columns and 4 rows.
		frame.getContentPane().setLayout(new MigLayout("", "[][][100px:n:150px,grow][]", "[][][grow][][][][][grow][][]"));

		JLabel lblNewLabel = new JLabel("VAT RATES");
		lblNewLabel.setForeground(new Color(139, 0, 0));
		lblNewLabel.setFont(new Font("Lucida Grande", Font.PLAIN, 16));
		frame.getContentPane().add(lblNewLabel, "cell 1 1");

		JScrollPane scrollPane = new JScrollPane(list);
		frame.getContentPane().add(scrollPane, "cell 1 2 2 4,grow");

		JButton deleteButton = new JButton("Delete VAT Rate");
		deleteButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				deleteVATRate();
			}
		});
		deleteButton.setFont(new Font("Lucida Grande", Font.PLAIN, 9));
		frame.getContentPane().add(deleteButton, "cell 1 6");

		JLabel lblVatRate = new JLabel("VAT Rate");
		frame.getContentPane().add(lblVatRate, "cell 1 8,alignx right");

		vatRateSpin = new JSpinner();
		vatRateSpin.setPreferredSize(new Dimension(80,28));
		// Holds a Float from 0 to 99 in steps of 1; insertVATRate relies on the value being a Float
		// when it casts it.
		vatRateSpin.setModel(new SpinnerNumberModel(new Float(0), new Float(0), new Float(99), new Float(1)));
		frame.getContentPane().add(vatRateSpin, "cell 2 8");

		JButton btnAddVatRate = new JButton("Add VAT Rate");
		btnAddVatRate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				insertVATRate();
			}
		});
		frame.getContentPane().add(btnAddVatRate, "cell 2 9,grow");

		frame.setTitle("VAT Rates");
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.setBounds(100, 100, 375, 389);
		frame.setLocationRelativeTo(parentJFrame);
		frame.setVisible(true);
	}
	
	private static void insertVATRate() {

		msg.setAppMainWindow(parentJFrame);
		float vRate = (Float) vatRateSpin.getValue();

		PyxisInvoicingConnection pConn = new PyxisInvoicingConnection(frame);
		// The returned ID is stored so the new rate can be deleted without reloading the table.
		int newRowId = pConn.insertNewVATRate(vRate);

		vatIdsAndRates.put(vRate, newRowId);
		listModel.addElement(vRate);
		// Keeps the main window's VAT combo in step with the table.
		UserInterface.updateVatRateCombo();
		frame.toFront();
	}

	private static void deleteVATRate() {
		// An empty list is checked first, so the "select a rate" warning appears only when rates
		// exist.
		if(listModel.isEmpty()) {
			msg.showWarningMessage("Nothing to delete !", "Error");
			return;
		} else if(list.getSelectedIndex() == -1){
			msg.showWarningMessage("Please select a VAT Rate to delete.", "Error");
			return;
		} else {
			// The list holds the same Float values used as map keys, so containsKey matches on the
			// exact float. For example, 23.0 finds the row loaded as 23.0.
			Float selectedRate = (Float) list.getSelectedValue();
			int rowKey = 0;
			// A rate missing from the map is silently ignored.
			if(vatIdsAndRates.containsKey(selectedRate)){
				rowKey = vatIdsAndRates.get(selectedRate);
				try {
					deleteVATRateRow(rowKey);
					vatIdsAndRates.remove(rowKey);
				} catch (SQLException e) {
					msg.showErrorMessage("Failed to delete the selected VAT Rate: " + NEWLINE + e.getMessage(), "Error");
					e.printStackTrace();
				}
			}
		} 
	}

	protected JSpinner getVatRateSpin()
	{
		return vatRateSpin;
	}

	private static ArrayList<Float> loadVATRates() throws SQLException {
		// Clearing first makes the map mirror only the rows read in this call.
		vatIdsAndRates.clear();
		ArrayList<Float>vatRatesArray=new ArrayList<>();
		PyxisInvoicingConnection pConn=new PyxisInvoicingConnection(frame);
		Connection con=pConn.openDatabaseConnection();
		Statement stmt=con.createStatement();
		String tableName="VATRATES";
		String sql="select ID, VatRate FROM "+tableName;
		ResultSet rSet=stmt.executeQuery(sql);
		Float vr=0.0f;
		int vrID = 0;
		while (rSet.next()) {
			vr=rSet.getFloat("VatRate");
			vrID=rSet.getInt("ID");
			vatRatesArray.add(vr);
			// Each row adds one list entry and one map entry. For duplicate rates, the list shows
			// both, but the map keeps the last ID.
			vatIdsAndRates.put(vr, vrID);
		}
		pConn.closeConnection();
		return vatRatesArray;
	}

	/**
	 * Empty, because this window uses no dialog from the interface.
	 */
	@Override
	public void setDialog(JDialog d, String text) {
	}

	@Override
	public void getDialog() {
	}

	private static void deleteVATRateRow(int id) throws SQLException
	{
		String tableName="VATRATES";
		Connection conn=new PyxisInvoicingConnection(frame).openDatabaseConnection();
		String query = "DELETE FROM " +tableName+ " WHERE ID=?";
		PreparedStatement stmt = conn.prepareStatement(query);
		stmt.setInt(1, id);
		int rowsDeleted = stmt.executeUpdate();
		// One deleted row means the ID matched. The list is then cleared and rebuilt from the
		// table, which also resets the ID map.
		if (rowsDeleted==1) {
			msg.showMessage("The VAT RATE has been deleted.");
			listModel.clear();
			ArrayList<Float> vRatesAL = new ArrayList<>();
			try {
				vRatesAL = loadVATRates();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			for(float f1:vRatesAL){
				listModel.addElement(f1);
			}
			frame.toFront();
		}
		else {
			msg.showMessage("The VAT RATE was NOT deleted.");
		}
		// The combo is refreshed whether or not a row was deleted.
		conn.close();
		UserInterface.updateVatRateCombo();
		frame.toFront();
	}
}
