package ie.Rennotec.Invoicing;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.util.PDFTextStripper;
import org.junit.BeforeClass;
import org.junit.Test;

/** Issue 7: the full icon prints every field of the invoice, over two pages when it is long. */
public class InvoicePdfTest {

	static File home;

	@BeforeClass
	public static void freshHome() throws Exception {
		home = Gui.freshHome();
	}

	/** The text of one page of a PDF the program wrote. */
	static String page(File f, int page) throws Exception {
		try (PDDocument d = PDDocument.load(f)) {
			PDFTextStripper s = new PDFTextStripper();
			s.setStartPage(page);
			s.setEndPage(page);
			return page > d.getNumberOfPages() ? null : s.getText(d).replaceAll(" +", " ");
		}
	}

	/** Moves the field of the saved design that has this text to the front of the design. */
	@SuppressWarnings("unchecked")
	static void moveFirst(File design, String text) throws Exception {
		ArrayList<InvoiceDesignObject> objects;
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(design))) {
			objects = (ArrayList<InvoiceDesignObject>) in.readObject();
		}
		for (InvoiceDesignObject o : new ArrayList<>(objects))
			if (o.getObjectText().equals(text)) {
				objects.remove(o);
				objects.add(0, o);
			}
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(design))) {
			out.writeObject(objects);
		}
	}

	@Test
	public void fullIconPrintsLinesTotalsAndVatBreakdownWithTheHeaderAgainOnPageTwo() throws Exception {
		UserInterface ui = InvoiceJobTest.start();
		int ann = Accounts.customer("Ann", "Byrne");
		Accounts.reload();
		Accounts.menu(ui, ann, "CREATE INVOICE");
		java.util.Date day = Accounts.daysAgo(3);
		Gui.onEdt(() -> ui.getDocDateChooser().setDate(day));
		String date = new SimpleDateFormat("d MMM yyyy").format(day);
		InvoiceJobTest.line(ui, "Labour", 100, 2, 23f, 10, "221.40");
		InvoiceJobTest.line(ui, "Gearbox", 40, 2, 13.5f, 0, "312.20");
		for (int i = 1; i <= 20; i++)
			InvoiceJobTest.line(ui, "Part " + i, 1, 1, 23f, 0, new BigDecimal("312.20").add(new BigDecimal("1.23").multiply(BigDecimal.valueOf(i))).toString());
		// the invoice total is moved ahead of the line-total column in the design
		moveFirst(new File(home, "PyxisInvoicingDirectory/Stationary/Invoice.pyx"), "INVOICE_TOTAL");
		Gui.onEdt(() -> DocumentsJobTest.icon(ui.getContentPane(), "full invoice").doClick());

		File f = new File(home, "PyxisInvoicingDirectory/Invoices/INVOICE 1.pdf");
		String one = page(f, 1), two = page(f, 2);
		for (String s : new String[] { "INVOICE", "Ann Byrne", "1 Main Street", "Labour 2 100.00 10.0 23.0 180.00",
				"Gearbox 2 40.00 0.0 13.5 80.00", "Part 1 1 1.00 0.0 23.0 1.00", "CONTINUED >>" })
			assertTrue(s + " in " + one, one.contains(s));
		for (String s : new String[] { "Ann Byrne", "Part 20 1 1.00 0.0 23.0 1.00", "280.00", "56.80", "336.80",
				"23.0% VAT AMOUNT: 46.00", "13.5% VAT AMOUNT: 10.80", date })
			assertTrue(s + " in " + two, two.contains(s));
		// the rows stop above the bottom of the description column (Y 640): Part 16 is the 18th and last
		assertTrue(one, one.contains("Part 16") && !one.contains("Part 17") && two.contains("Part 17"));
		assertNull(page(f, 3));
	}
}
