package ie.Rennotec.Invoicing;

import java.awt.Component;
import java.awt.Container;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.Date;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

/**
 * Test helper for the account jobs (payments, statements, debtors): customers stored through the
 * program's own connection, a customer row chosen and its popup item pressed as a user would.
 */
final class Accounts {

	/** Stores a customer with its main contact and returns the customer number. */
	static int customer(String first, String last) {
		PyxisInvoicingConnection c = new PyxisInvoicingConnection(UserInterface.frmPyxisInvoicing);
		Customer cu = new Customer();
		cu.setInvoiceTo("Individual");
		int id = c.insertNewCustomer(cu);
		CustomerContact cc = new CustomerContact();
		cc.setCustomerId(id);
		cc.setFirstName(first);
		cc.setLastName(last);
		cc.setAddress1("1 Main Street");
		cc.setTownCity("Cork");
		cc.setCounty("Cork");
		cc.setCountry("Ireland");
		cc.setPostCode("");
		cc.setMobileNumber("");
		cc.setLandLine("");
		cc.setEmailAddress(first.toLowerCase() + "@example.ie");
		c.updateCustomerMainContactId(c.insertNewContact(cc), id);
		return id;
	}

	/** Runs one statement on the program's database and returns the first number it gives. */
	static int sql(String sql, Object... values) throws Exception {
		try (Connection k = new PyxisInvoicingConnection().openDatabaseConnection();
				PreparedStatement s = k.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++)
				s.setObject(i + 1, values[i]);
			if (!s.execute())
				return s.getUpdateCount();
			ResultSet r = s.getResultSet();
			r.next();
			return r.getInt(1);
		}
	}

	/** Reloads the customer list as Clear Search does. */
	static void reload() throws Exception {
		Gui.onEdt(UserInterface.loadCustRunnable);
	}

	/** Selects the customer's row and presses the popup menu item with the given text. */
	static void menu(UserInterface ui, int custId, String item) throws Exception {
		Gui.onEdt(() -> {
			JTable t = ui.getCustomersTable();
			for (int r = 0; r < t.getRowCount(); r++)
				if (Integer.valueOf(custId).equals(t.getValueAt(r, 0)))
					t.setRowSelectionInterval(r, r);
			button(ui.jpuCust, item).doClick();
		});
		if (item.equals("View CustomerTransaction List"))
			ui.statementThread.join(); // rows and columns are set on that thread
	}

	static Date daysAgo(int n) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -n);
		return c.getTime();
	}

	/** ENTER TRANSACTION, then Enter Balance (answered YES). */
	static void balance(UserInterface ui, int custId, double amount, int daysAgo) throws Exception {
		menu(ui, custId, "ENTER TRANSACTION");
		Gui.onEdt(() -> {
			ui.getBalanceDateChooser().setDate(daysAgo(daysAgo));
			ui.getBalanceAmountSpin().setValue(amount);
			button(ui.getTabbedPane_1(), "Enter Balance").doClick();
		});
	}

	/** ENTER TRANSACTION, then Enter Invoice (answered YES). */
	static void invoice(UserInterface ui, int custId, int number, double amount, int daysAgo) throws Exception {
		menu(ui, custId, "ENTER TRANSACTION");
		Gui.onEdt(() -> {
			ui.getInvoiceDateChooser().setDate(daysAgo(daysAgo));
			ui.getInvoiceAmountSpin().setValue(amount);
			ui.getInvoiceNumberSpin().setValue(number);
			button(ui.getPanel_9(), "Enter Invoice").doClick();
		});
	}

	/** ENTER PAYMENT, then Insert. */
	static void payment(UserInterface ui, int custId, String details, double amount, int daysAgo) throws Exception {
		menu(ui, custId, "ENTER PAYMENT");
		Gui.onEdt(() -> {
			ui.getPaymentDateChooser().setDate(daysAgo(daysAgo));
			ui.getPaymentDescriptionTxt().setText(details);
			ui.getPaymentAmountSpin().setValue(amount);
			button(ui.getTabbedPane_1(), "Insert").doClick();
		});
	}

	/** The table on the given tab of the lower tabs (0 Transactions, 3 Debtors). */
	static JTable table(UserInterface ui, int tab) {
		return Gui.find((Container) ui.getTabbedPane_1().getComponentAt(tab), JTable.class);
	}

	static AbstractButton button(Container c, String text) {
		for (Component k : c.getComponents()) {
			if (k instanceof AbstractButton && text.equals(((AbstractButton) k).getText()))
				return (AbstractButton) k;
			if (k instanceof Container) {
				AbstractButton b = button((Container) k, text);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	/** All the text in the text fields and areas of a window. */
	static String texts(Container c) {
		StringBuilder s = new StringBuilder();
		for (Component k : c.getComponents()) {
			if (k instanceof JTextComponent)
				s.append(((JTextComponent) k).getText()).append('|');
			if (k instanceof Container)
				s.append(texts((Container) k));
		}
		return s.toString();
	}

	/** The cells of a table column, top to bottom, as text. */
	static String column(JTable t, String name) {
		StringBuilder s = new StringBuilder();
		int c = t.getColumnModel().getColumnIndex(name);
		for (int r = 0; r < t.getRowCount(); r++)
			s.append(r == 0 ? "" : "|").append(t.getValueAt(r, c));
		return s.toString();
	}
}
