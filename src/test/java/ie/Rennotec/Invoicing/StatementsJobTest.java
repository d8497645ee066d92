package ie.Rennotec.Invoicing;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;

import javax.swing.JTable;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 5: the transaction list, single and range statements, and deleting a transaction. */
public class StatementsJobTest {

	static File home;

	@BeforeClass
	public static void freshHome() throws Exception {
		home = Gui.freshHome();
	}

	@Test
	public void transactionsInDateOrderStatementsWrittenAndADeletedPaymentGone() throws Exception {
		UserInterface ui = Gui.start();
		int ann = Accounts.customer("Ann", "Byrne");
		int bob = Accounts.customer("Bob", "Clarke");
		Accounts.reload();
		Accounts.invoice(ui, ann, 7, 50, 10);
		Accounts.payment(ui, ann, "Cash", 30, 12);
		Accounts.invoice(ui, ann, 8, 25, 2);
		Accounts.invoice(ui, bob, 9, 80, 3);

		Accounts.menu(ui, ann, "View CustomerTransaction List");
		JTable t = Accounts.table(ui, 0);
		Gui.waitFor(() -> t.getRowCount() == 3);
		assertEquals("-30.00|20.00|45.00", Accounts.column(t, "Balance"));

		Gui.answer = "YES";
		Gui.onEdt(() -> {
			t.setRowSelectionInterval(0, 0);
			Accounts.button(ui.openDocPopup, "Delete").doClick();
		});
		Gui.waitFor(() -> Gui.shown("The payment has been deleted."));
		Gui.waitFor(() -> t.getRowCount() == 2);
		System.err.println("DBG " + Accounts.column(t, "Details") + " " + Accounts.column(t, "Balance"));

		File dir = new File(home, "PyxisInvoicingDirectory/Statements");
		Gui.onEdt(() -> ui.getChckbxAddBalanceForward().setSelected(true));
		Accounts.menu(ui, ann, "Create Single Customer Statement");
		Gui.waitFor(() -> dir.list().length > 0);
		Thread.sleep(3000);
		System.err.println("DBG " + Arrays.toString(dir.list()) + Gui.messages);
		Gui.onEdt(() -> ui.getChckbxAddBalanceForward().setSelected(false));

		Gui.onEdt(() -> {
			JTable c = ui.getCustomersTable();
			for (int r = 0; r < c.getRowCount(); r++)
				c.setValueAt(false, r, c.getColumnModel().getColumnIndex("Print"));
		});
		Accounts.menu(ui, ann, "Create PDF Statement Range");
		Thread.sleep(8000);
		System.err.println("DBG " + Arrays.toString(dir.list()) + Gui.messages);
		Accounts.menu(ui, ann, "View CustomerTransaction List");
		Thread.sleep(3000);
		System.err.println("DBG " + Accounts.column(t, "Details") + " " + Accounts.column(t, "Balance"));
	}
}
