/*
 * Loads a PDF with PDFBox and prints it through a Java PrinterJob named after the file, closing
 * the document in finally even when printing throws.
 */
package ie.rennotec.emailer;

import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;

import javax.swing.JFrame;

import org.apache.pdfbox.pdmodel.PDDocument;

//PRINTS A PDF THROUGH THE SYSTEM PRINT DIALOG
public class PyxisPrinting {

	public PyxisPrinting(File file, JFrame parent) throws IOException, PrinterException {
		PDDocument doc = PDDocument.load(file);
		try {
			PrinterJob job = PrinterJob.getPrinterJob();
			job.setJobName(file.getName());
			doc.print(job);
		} finally {
			doc.close();
		}
	}
}
