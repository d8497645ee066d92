package ie.Rennotec.Invoicing;

import static org.junit.Assert.*;

import java.awt.Container;

import javax.swing.JButton;
import javax.swing.JTable;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 2: invoices with their lines, totals, search and Open. */
public class InvoiceJobTest {

	@BeforeClass
	public static void freshHome() throws Exception {
		Gui.freshHome();
	}

	/** Starts the window with two VAT rates and a product code. */
	static UserInterface start() throws Exception {
		UserInterface ui = Gui.start();
		PyxisInvoicingConnection c = new PyxisInvoicingConnection(UserInterface.frmPyxisInvoicing);
		c.insertNewVATRate(23f);
		c.insertNewVATRate(13.5f);
		ProductCodeObject p = new ProductCodeObject();
		p.setProductCode("WID");
		p.setProductDescription("Widget");
		p.setProductPrice(19.99);
		p.setProductVatRate(13.5f);
		c.insertNewProduct(p);
		ui.buttonThread.join(); // the saved Item/Service and Warnings choices are loaded
		return ui;
	}

	/** Fills the line fields, presses Insert Item and waits for the document total. */
	static void line(UserInterface ui, String desc, double price, int qty, float vat, double disc, String total) throws Exception {
		if (ui.insertItemThread != null)
			ui.insertItemThread.join(); // the last insert clears the discount when it ends
		Gui.onEdt(() -> {
			ui.getItemDescriptionTxt().setText(desc);
			ui.getItemPriceSpin().setValue(price);
			ui.getQtySpin().setValue(qty);
			ui.getItemVatRateCombo().setSelectedItem(vat);
			ui.getItemDiscountPercentSpin().setValue(disc);
			ui.getInsertLineItemBtn().doClick();
		});
		Gui.waitFor(() -> total.equals(ui.getDocTotalTxt().getText()));
	}

	static String totals(UserInterface ui) {
		return ui.getDocTypeNumberLbl().getText() + " rows " + ui.getInvoiceTable().getRowCount() + ": "
				+ ui.getSubTotalTxt().getText() + " + " + ui.getTotalVatTxt().getText() + " = " + ui.getDocTotalTxt().getText();
	}

	/** Opens the first row of the customer's transactions through the popup's Open. */
	static void open(UserInterface ui, int cust, String details) throws Exception {
		Accounts.menu(ui, cust, "View CustomerTransaction List");
		JTable t = Accounts.table(ui, 0);
		assertEquals(details, Accounts.column(t, "Details"));
		Gui.onEdt(() -> {
			t.setRowSelectionInterval(0, 0);
			Accounts.button(ui.openDocPopup, "Open").doClick();
		});
	}

	@Test
	public void invoiceLinesGiveNumberAndTotalsAndComeBackBySearchAndOpen() throws Exception {
		UserInterface ui = start();
		int ann = Accounts.customer("Ann", "Byrne");
		int bob = Accounts.customer("Bob", "Clarke");
		Accounts.reload();

		Accounts.menu(ui, ann, "CREATE INVOICE");
		Gui.onEdt(() -> ui.getItemProductCodeCombo().setSelectedItem("WID"));
		assertEquals("Widget", ui.getItemDescriptionTxt().getText());
		assertEquals(19.99, ui.getItemPriceSpin().getValue());
		assertEquals(13.5f, ui.getItemVatRateCombo().getSelectedItem());
		Gui.onEdt(() -> ui.getInsertLineItemBtn().doClick());
		Gui.waitFor(() -> "22.69".equals(ui.getDocTotalTxt().getText()));
		assertEquals(19.99, ui.getInvoiceTable().getValueAt(0, 3));
		line(ui, "Labour", 100, 2, 23f, 10, "244.09");
		assertEquals("INVOICE 1 rows 2: 199.99 + 44.10 = 244.09", totals(ui));
		line(ui, " ", 5, 1, 23f, 0, "244.09");
		Gui.waitFor(() -> Gui.shown("Please enter a description"));

		Gui.onEdt(() -> {
			ui.getInvoiceTable().setRowSelectionInterval(0, 0);
			ui.getBtnDeleteSelected().doClick();
		});
		assertEquals("INVOICE 1 rows 1: 180.00 + 41.40 = 221.40", totals(ui));

		// Service and no warnings are kept for the next start when the next invoice is begun.
		Gui.onEdt(() -> {
			ui.getRdBtnService().setSelected(true);
			ui.getChckWarn().setSelected(false);
		});
		Accounts.menu(ui, bob, "CREATE INVOICE");
		line(ui, "Parts", 10, 1, 13.5f, 0, "11.35");
		assertEquals("INVOICE 2 rows 1: 10.00 + 1.35 = 11.35", totals(ui));
		Gui.onEdt(() -> {
			ui.getRdBtnItem().setSelected(true);
			ui.getChckWarn().setSelected(true);
		});
		ui.loadPrefsRunnable.run();
		assertTrue(ui.getRdBtnService().isSelected());
		assertFalse(ui.getChckWarn().isSelected());

		Gui.onEdt(() -> {
			ui.getInvoiceSearchSpinner().setValue(1);
			Container p = ui.getInvoiceSearchSpinner().getParent();
			((JButton) p.getComponent(p.getComponentCount() - 1)).doClick();
		});
		Gui.waitFor(() -> ui.getDocTypeNumberLbl().getText().equals("INVOICE 1"));
		Gui.waitFor(() -> "221.40".equals(ui.getDocTotalTxt().getText()));
		assertEquals("Labour", ui.getInvoiceTable().getValueAt(0, 1));

		open(ui, bob, "Invoice No. 2");
		assertEquals("INVOICE 2 rows 1: 10.00 + 1.35 = 11.35", totals(ui));

		// A description longer than its column is not stored, the user is told so, and the totals stay.
		Gui.onEdt(() -> {
			ui.getItemDescriptionTxt().setText("x".repeat(301));
			ui.getItemPriceSpin().setValue(5.0);
			ui.getInsertLineItemBtn().doClick();
		});
		Gui.waitFor(() -> Gui.shown("THE LINE ITEM WAS NOT INSERTED"));
		ui.insertItemThread.join();
		assertEquals("INVOICE 2 rows 1: 10.00 + 1.35 = 11.35", totals(ui));
	}
}
