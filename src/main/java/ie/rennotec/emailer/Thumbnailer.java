/*
 * Renders each page of a PDF into numbered JPEG files under a path prefix and keeps the number of
 * pages written in a static field.
 */
package ie.rennotec.emailer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;

//RENDERS EACH PDF PAGE TO <imagePrefix><page>.jpg FOR THE PREVIEW TAB
public class Thumbnailer {
	static int totalPages = 1;

	public static void renderPages(String pathToPdf, String imagePrefix) {
		// Reset first, so a failed load leaves the count at 1 instead of the previous file's
		// count.
		totalPages = 1;
		PDDocument doc = null;
		try {
			// The prefix needs a parent folder: for "/tmp/thumbs/page" the folder /tmp/thumbs is
			// created and the files are written there.
			new File(imagePrefix).getParentFile().mkdirs();
			doc = PDDocument.load(new File(pathToPdf));
			List<?> pages = doc.getDocumentCatalog().getAllPages();
			for (int i = 0; i < pages.size(); i++) {
				// At 72 dpi one point becomes one pixel, so an A4 page of 595x842 points gives a
				// 595x842 image; index 0 is written as <prefix>1.jpg.
				BufferedImage img = ((PDPage) pages.get(i)).convertToImage(BufferedImage.TYPE_INT_RGB, 72);
				ImageIO.write(img, "jpg", new File(imagePrefix + (i + 1) + ".jpg"));
			}
			// Set only after every page is written, so an IOException partway through leaves the
			// count at 1.
			totalPages = pages.size();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (doc != null) doc.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
