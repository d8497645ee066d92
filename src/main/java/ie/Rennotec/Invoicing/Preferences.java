/*
 * Shows a window for editing the list of VAT rates, filled from the list given to the constructor.
 * Inserting takes the spinner's value and deleting takes the selected row. Both first change the
 * on-screen list model, then copy the whole model into the main window's shared rate list through
 * PyxisInvoicing.piStatic and refresh its combo, then change the VATRATES table through
 * PyxisInvoicingConnection. After construction the list model is the working copy, and the Delete
 * button's enabled state follows the list selection.
 */
package ie.Rennotec.Invoicing;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

public class Preferences extends JFrame {

	private static final long serialVersionUID = 1L;
	private JPanel contentPane;
	private JScrollPane vatScrollPane;
	private JSpinner vatSpin;
	JList vatData;
	DefaultListModel listModel;
	/**
	 * Read only once, by displayInitialVatRates; inserts and deletes change listModel and the main
	 * window's list, never this one. The one-argument constructor stores the caller's list itself.
	 */
	ArrayList<Float> vatRatesArray = new ArrayList<Float>();
	private JButton btnDelete;

	/**
	 * Create the frame.
	 */
	public Preferences(ArrayList<Float> vatRates) {
		// Must be set before createPreferencesFrame, whose last step copies this list into the
		// on-screen model.
		vatRatesArray = vatRates;
		createPreferencesFrame();
	}

	public Preferences() {
		createPreferencesFrame();
	}

	private void createPreferencesFrame() {
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setBounds(100, 100, 450, 434);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		contentPane.setLayout(new MigLayout("",
				"[][grow][][][][][][30px:n]",
				"[][][grow][][][][][][]"));

		JLabel lblPreferences = new JLabel("Preferences");
		contentPane.add(lblPreferences, "cell 0 0 2 1");

		JLabel lblVatRates = new JLabel("VAT RATES");
		contentPane.add(lblVatRates, "cell 1 1");

		listModel = new DefaultListModel();
		vatData = new JList(listModel);
		// A range of rows can be selected, but deleteSelectedVATRate acts only on
		// getSelectedIndex, the lowest selected row.
		vatData.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		
		ListSelectionListener listener = new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Delete is enabled only while a row is selected. It runs on every selection change,
				// including the one a deletion makes.
				if (vatData.isSelectionEmpty()) {
					btnDelete.setEnabled(false);
				} else {
					btnDelete.setEnabled(true);
				}
			}
		};
		vatData.addListSelectionListener(listener);

		vatScrollPane = new JScrollPane(vatData);
		contentPane.add(vatScrollPane, "cell 1 2 6 5,grow");
		
		// Created after the selection listener that uses it, which works because no selection
		// happens while the frame is being built.
		btnDelete = new JButton("Delete Selected");
		btnDelete.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				deleteSelectedVATRate();
			}
		});
		btnDelete.setEnabled(false);
		btnDelete.setFont(new Font("Lucida Grande", Font.PLAIN, 9));
		contentPane.add(btnDelete, "cell 1 7");

		JLabel lblNewLabel_1 = new JLabel("New Rate");
		contentPane.add(lblNewLabel_1, "flowx,cell 0 8,alignx trailing");

		JButton btnSave = new JButton("Insert New VAT Rate");
		btnSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				insertNewVatRate();
			}
		});

		vatSpin = new JSpinner();
		vatSpin.setMinimumSize(new Dimension(60, 28));
		// Values are Float objects, which the (float) cast in insertNewVatRate depends on. A
		// Double model would throw ClassCastException there. The arrows step by 1.
		vatSpin.setModel(new SpinnerNumberModel(new Float(0.0f), new Float(0.0f), new Float(99.0f), new Float(1.0f)));
		contentPane.add(vatSpin, "cell 1 8");
		contentPane.add(btnSave, "cell 2 8 5 1");
		displayInitialVatRates();
	}

	protected JScrollPane getVatScrollPane() {
		return vatScrollPane;
	}

	protected JSpinner getVatSpin() {
		return vatSpin;
	}

	private void insertNewVatRate() {
		float rate = (float) vatSpin.getValue();
		// There is no duplicate check: inserting 13.5 into [0.0, 13.5] gives [0.0, 13.5, 13.5].
		listModel.addElement(rate);
		updatePyxisInvoicingVATRates();
		updateVATdatabaseTable(rate);
	}

	protected JButton getBtnDelete() {
		return btnDelete;
	}

	/**
	 * Expects a selected row; the button is enabled only while one is selected. The rate leaves
	 * the list, the main window's rates and the database.
	 */
	private void deleteSelectedVATRate() {
		int i = vatData.getSelectedIndex();
		// Read before the removal, since index i then points at the next row or past the end.
		float rate = (float) listModel.get(i);
		listModel.removeElementAt(i);
		updatePyxisInvoicingVATRates();
		deleteVATdatabaseRow(rate);
	}

	private void displayInitialVatRates() {
		for (float value : vatRatesArray) {
			listModel.addElement(value);
		}
	}
	
	/**
	 * Replaces the main window's rates with this list in its current order, so after inserting 23
	 * into [0.0, 13.5] the main window holds [0.0, 13.5, 23.0].
	 */
	private void updatePyxisInvoicingVATRates() {
		PyxisInvoicing pi = PyxisInvoicing.piStatic;
		pi.vatRatesArray.clear();
		for (int i=0; i < listModel.getSize(); i++) {
			pi.vatRatesArray.add((float) listModel.get(i));	
		}
		pi.updateVatRateCombo();
	}

	private void updateVATdatabaseTable(float vatRate) {
		JFrame frame = null;
		PyxisInvoicingConnection pConn = new PyxisInvoicingConnection(frame);
		pConn.insertNewVATRate(vatRate);
	}

	/**
	 * Deletes one VATRATES row holding the rate, so of two equal rates one stays.
	 */
	private void deleteVATdatabaseRow(float vatRate) {
		JFrame frame = null;
		PyxisInvoicingConnection pConn = new PyxisInvoicingConnection(frame);
		Connection con = pConn.openDatabaseConnection();
		try {
			// Example: rows with IDs 3 and 7 both hold 13.5; the subquery gives 3, so only row 3
			// goes. The match compares the stored value with the float parameter.
			PreparedStatement stmt = con.prepareStatement("DELETE FROM VATRATES WHERE ID=(SELECT MIN(ID) FROM VATRATES WHERE VatRate=?)");
			stmt.setFloat(1, vatRate);
			stmt.executeUpdate();
		} catch (SQLException e) {
			// The list and the main window have already lost the rate, so after this error only
			// the database still has it.
			JOptionPane.showMessageDialog(this, "The VAT RATE was NOT deleted from the database: " + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		} finally {
			// Runs on success and on failure, so the connection opened above is closed either way.
			pConn.closeConnection();
		}
	}
}
