/*
 * Exercises the Emailer window against real files and a local GreenMail SMTP server. One test
 * renders a two-page PDF and pages through its preview. Another saves mail settings, checks that a
 * failed send shows an error dialog and leaves the history unchanged, then fixes the port so that
 * a bulk open reloads Emailer.dat and sends the PDF as an attachment. A third checks that
 * unreadable preferences raise a dialog while the window still opens. A background thread records
 * and closes every modal dialog so that the tests never block.
 */
package ie.rennotec.emailer;

import static org.junit.Assert.*;

import java.awt.Window;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Vector;

import javax.mail.Multipart;
import javax.swing.JDialog;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

public class EmailerTest {
	/**
	 * Also names the settings subfolder under Emailer.PATH_TO_EMAILER_FOLDER where Emailer.dat is
	 * read.
	 */
	static final String APP = "EmailerTest";

	/**
	 * Each call overwrites user.home/docs/Invoice_7.pdf with two blank pages of PDFBox's default
	 * size and returns its path.
	 */
	static String twoPagePdf() throws Exception {
		File dir = new File(System.getProperty("user.home"), "docs");
		dir.mkdirs();
		File pdf = new File(dir, "Invoice_7.pdf");
		PDDocument doc = new PDDocument();
		doc.addPage(new PDPage());
		doc.addPage(new PDPage());
		doc.save(pdf.getPath());
		doc.close();
		return pdf.getPath();
	}

	static Emailer open(String pdf, boolean bulk) {
		// One recipient with a matching single empty entry in the second array, so both arrays
		// have the same length.
		return Emailer.getInstance(APP, null, "Invoice 7", new String[] { "cust@localhost" }, new String[] { "" }, "Ann", pdf, bulk);
	}

	@Test
	public void previewPagesThroughPdf() throws Exception {
		String pdf = twoPagePdf();
		Emailer e = open(pdf, false);
		// Page images are expected in an Emailer_Images folder beside the PDF, named after the
		// file and page number.
		assertTrue(new File(new File(pdf).getParent(), "Emailer_Images/Invoice_7_2.jpg").exists());
		assertEquals(2, Emailer.totalPagesInDoc);
		// 612 is the width in points of PDFBox's default page, so the preview is expected at one
		// pixel per point.
		assertEquals(612, e.getPreviewLbl().getIcon().getIconWidth());
		e.getBtnForward().doClick();
		assertEquals("Viewing page 2 of 2.", e.getLblPageInfo().getText());
		assertFalse(e.getBtnForward().isEnabled());
		e.getBtnBack().doClick();
		// pageInView is static and counts from 1, so moving back from page 2 lands on 1.
		assertEquals(1, Emailer.pageInView);
	}

	/** Closes each dialog shown, keeping its title, until interrupted. */
	static Thread closeDialogs(List<String> titles) {
		// Polls every 100 ms. A Vector is used because this thread appends titles while the test
		// thread reads them.
		Thread closer = new Thread(() -> {
			while (true) {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing()) {
						titles.add(((JDialog) w).getTitle());
						w.dispose();
					}
				// If the thread is interrupted during a scan, sleep throws at once, so the thread
				// ends within one loop.
				try { Thread.sleep(100); } catch (InterruptedException x) { return; }
			}
		});
		// Daemon, so the thread cannot keep the JVM alive if interrupt is never reached.
		closer.setDaemon(true);
		closer.start();
		return closer;
	}

	@Test
	public void sendUsesSavedSettingsAndAttachesPdf() throws Exception {
		GreenMail mail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
		mail.start();
		List<String> titles = new Vector<>();
		Thread closer = closeDialogs(titles);
		try {
			Emailer e = open(twoPagePdf(), false);
			int deadPort;
			// Binding port 0 and closing the socket yields a free port with nothing listening, so
			// the first send must fail.
			try (ServerSocket s = new ServerSocket(0)) {
				deadPort = s.getLocalPort();
			}
			e.getMailServerTxt().setText("localhost");
			e.getMailPortTxt().setText(String.valueOf(deadPort));
			e.getEmailFromEmailTxt().setText("me@localhost");
			e.saveEmailSettings();
			String history = e.getSessionHistoryTxt().getText();

			// first try: no server there -> error dialog, nothing sent, history unchanged
			Emailer.sendEmail();
			assertEquals("[Message Error]", titles.toString());
			assertEquals(history, e.getSessionHistoryTxt().getText());

			// corrected port saved; a bulk open reloads Emailer.dat and sends at once
			// with a closing text of two lines, which must load back as two lines
			e.getMailPortTxt().setText(String.valueOf(mail.getSmtp().getPort()));
			e.getSignatureTextArea().setText("Kind regards,\nAnn");
			e.saveEmailSettings();
			// Overwriting the fields after saving proves that the values checked later come back
			// from the file, not from the fields.
			e.getMailPortTxt().setText("1");
			e.getSignatureTextArea().setText("");
			String dat = new String(Files.readAllBytes(Paths.get(Emailer.PATH_TO_EMAILER_FOLDER, APP, "Emailer.dat")));
			// Settings are saved semicolon-separated, starting with protocol, server and port.
			assertTrue(dat.startsWith("SMTP;localhost;" + mail.getSmtp().getPort() + ";"));
			open(twoPagePdf(), true);
			// These checks read through e, so they expect the bulk open to refill this instance's
			// fields.
			assertEquals(String.valueOf(mail.getSmtp().getPort()), e.getMailPortTxt().getText());
			assertEquals("Kind regards,\nAnn", e.getSignatureTextArea().getText());
			assertTrue(mail.waitForIncomingEmail(5000, 1));
			Multipart mp = (Multipart) mail.getReceivedMessages()[0].getContent();
			// The second body part carries the attachment under the PDF's file name.
			assertEquals("Invoice_7.pdf", mp.getBodyPart(1).getFileName());
			// Still only the earlier error dialog, so the successful send showed no dialog.
			assertEquals(1, titles.size());
			assertTrue(e.getSessionHistoryTxt().getText().contains("SENT -> Invoice 7-> cust@localhost"));
		} finally {
			// Runs even when an assertion fails, so neither the thread nor the server outlives the
			// test.
			closer.interrupt();
			mail.stop();
		}
	}

	@Test
	public void unreadablePreferencesAreReportedAndTheWindowStillOpens() throws Exception {
		String app = "EmailerTestUnreadable";
		// mkdirs creates Emailer.dat itself as a directory, so reading it fails.
		Paths.get(Emailer.PATH_TO_EMAILER_FOLDER, app, "Emailer.dat").toFile().mkdirs();   // cannot be read as a file
		List<String> titles = new Vector<>();
		Thread closer = closeDialogs(titles);
		try {
			Emailer e = Emailer.getInstance(app, null, "Invoice 8", new String[] { "cust@localhost" }, new String[] { "" }, "Ann", "", false);
			// Exactly one dialog is expected, with no second one for the empty PDF path.
			assertEquals("[Preferences Error]", titles.toString());
			assertTrue(e.isVisible());
		} finally {
			closer.interrupt();
		}
	}
}
