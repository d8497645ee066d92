/*
 * Adds and deletes VAT rates and product codes through their own windows and checks that the main
 * window's line-item combos and the Products window's VAT combo show the changes; save fills and
 * saves one product and items copies a combo's entries.
 */
package ie.Rennotec.Invoicing;

import static ie.Rennotec.Invoicing.Accounts.button;
import static ie.Rennotec.Invoicing.CustomersJobTest.click;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTable;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 7: the VAT and Products windows, and the line item's VAT and product combos that follow them. */
public class ProductsAndVatJobTest {

	@BeforeClass
	public static void freshHome() throws Exception {
		Gui.freshHome();
	}

	@Test
	public void vatRatesAndProductCodesReachTheLineItemCombos() throws Exception {
		UserInterface ui = Gui.start();
		click(button(ui.getContentPane(), "VAT"));
		for (float rate : new float[] { 23f, 13.5f, 9f })
			Gui.onEdt(() -> {
				ui.vatRateWindow.getVatRateSpin().setValue(rate);
				button(VatRatesUI.frame, "Add VAT Rate").doClick();
			});
		// The combo keeps insertion order, and the spinner's next value after 9 is 10.
		assertEquals(List.of(23f, 13.5f, 9f), items(ui.getItemVatRateCombo()));
		assertEquals(10f, ui.vatRateWindow.getVatRateSpin().getNextValue());
		Gui.onEdt(() -> {
			VatRatesUI.list.setSelectedValue(9f, false);
			button(VatRatesUI.frame, "Delete VAT Rate").doClick();
		});
		assertTrue(Gui.shown("The VAT RATE has been deleted."));
		assertEquals(List.of(23f, 13.5f), items(ui.getItemVatRateCombo()));

		click(ui.getProductCodesBtn());
		ProductCodeUI p = UserInterface.productCode;
		assertEquals(List.of(23f, 13.5f), items(p.getVatRatesCombo()));
		save(p, "WID1", "Blue widget large", 12.5, 23f);
		save(p, "SRV2", "Repair service hour", 40.0, 13.5f);
		save(p, "AAA3", "Temporary product", 1.0, 23f);
		// Codes are listed sorted after the Code placeholder, whatever order they were saved in.
		assertEquals(List.of("Code", "AAA3", "SRV2", "WID1"), items(ui.getItemProductCodeCombo()));
		Gui.onEdt(() -> {
			// The first Delete Product has no row selected and must remove nothing; with row 0
			// selected the next removes AAA3, as the combo then shows.
			JTable t = Gui.find(p.frame.getContentPane(), JTable.class);
			button(p.frame, "Delete Product").doClick();
			assertEquals(3, t.getRowCount());
			t.setRowSelectionInterval(0, 0);
			button(p.frame, "Delete Product").doClick();
			assertEquals(2, t.getRowCount());
		});
		assertEquals(List.of("Code", "SRV2", "WID1"), items(ui.getItemProductCodeCombo()));

		// Choosing a code fills description, price and VAT rate from the saved product.
		Gui.onEdt(() -> ui.getItemProductCodeCombo().setSelectedItem("SRV2"));
		assertEquals("Repair service hour", ui.getItemDescriptionTxt().getText());
		assertEquals(40.0, ui.getItemPriceSpin().getValue());
		assertEquals(13.5f, ui.getItemVatRateCombo().getSelectedItem());

		// a rate added while the Products window is closed is offered when it is shown again
		Gui.onEdt(() -> {
			p.frame.dispose();
			ui.vatRateWindow.getVatRateSpin().setValue(0f);
			button(VatRatesUI.frame, "Add VAT Rate").doClick();
			ui.getProductCodesBtn().doClick();
		});
		assertEquals(List.of(23f, 13.5f, 0f), items(p.getVatRatesCombo()));
	}

	static void save(ProductCodeUI p, String code, String description, double price, float rate) throws Exception {
		Gui.onEdt(() -> {
			p.getProductCodeTxt().setText(code);
			p.getProductDescriptionTxt().setText(description);
			p.getProductPriceSpin().setValue(price);
			p.getVatRatesCombo().setSelectedItem(rate);
			button(p.frame, "Save Product").doClick();
		});
	}

	/**
	 * Reads the entries inside a Gui.onEdt task, since Swing models belong to the event thread;
	 * the filled list is returned after that task.
	 */
	static List<Object> items(JComboBox<?> c) throws Exception {
		List<Object> l = new ArrayList<>();
		Gui.onEdt(() -> {
			for (int i = 0; i < c.getItemCount(); i++)
				l.add(c.getItemAt(i));
		});
		return l;
	}
}
