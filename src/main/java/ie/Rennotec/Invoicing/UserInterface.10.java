package ie.Rennotec.Invoicing;

import com.toedter.calendar.JDateChooser;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.StringTokenizer;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.event.TableModelListener;

import org.apache.pdfbox.exceptions.COSVisitorException;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.edit.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.xobject.PDXObjectForm;
import org.apache.pdfbox.util.LayerUtility;

/**
 * Invoicing user interface: PDF page creation, placing invoice data on
 * designed pages, font selection and text layout for invoice fields.
 */
public class UserInterface implements PyxisInvoicingPaths, TableModelListener {
	
	Invoice 					invoice;

	private InvoiceDesignObject 		currentDesignObject;
	private PDPageContentStream			pdfStream;
	private InvoiceDesignObject			nameAndAddressObject;
	private InvoiceDesignObject 		invoiceNumberObject;
	private InvoiceDesignObject 		custOrderNumberObject;
	private InvoiceDesignObject			ownReferenceObject;
	private InvoiceDesignObject			dateDesignObject;
	private InvoiceDesignObject			carriedForwardObject;

	private PDPage pdfPage;

	protected static JFrame frmPyxisInvoicing;

	private JTextField custOrderNumberTxt;
	private JTextField jobReferenceTxt;
	private JDateChooser docDateChooser;


	/**
	 * The subject is inserted into the HTML as given. A null first name appears as "null".
	 */
	private String buildEmailBody(String emailSubject) {
		String body = "<html>Dear ";
		body += getTheContact().getFirstName() + "<p>";
		body += "Please find " + emailSubject + " attached. <p>";
		body += "Thanks<p>";
		body += "</html>";
		return body;
	}

	/**
	 * vatRate is handed to divideBigDecimal with 100.00, so it is taken as a percentage. For
	 * example, 23.0 becomes 0.23, which on 200.00 gives 46 before getBigDecimalString formats it.
	 */
	private String getVatValue(Object vatRate, Object amountExcludoingVat)
	{
		BigDecimal vatValue = new BigDecimal("0");
		BigDecimal	vatFraction = new BigDecimal("0");
		// vatRate must be a non-null Double. Anything else throws on the cast or the unboxing.
		double vRate = (Double) vatRate;
		// Any object whose toString is a plain decimal works. Other text makes the BigDecimal
		// constructor throw NumberFormatException.
		String amountExVAT = amountExcludoingVat.toString();
		BigDecimal amountExVat = new BigDecimal(amountExVAT);
		vatFraction = divideBigDecimal(vRate, 100.00);
		vatValue = multiplyBigDecimal(vatFraction, amountExVat);
		return getBigDecimalString(vatValue);
	}

	protected  synchronized void createDocumentWithCorrectNumberOfPages(String pathToFile, String newFileNameAndDestination, int pagesNeeded) throws IOException {
		p("CREATING THE NEW DOCUMENT -> template " + pathToFile);
		String invoicceTemplatePDF = pathToFile;
		PDDocument pdDoc = null;
		PDPage templatepage = null;
		PDDocument pdDocumentBasedOnOriginal = null;
		pdDoc = PDDocument.load(invoicceTemplatePDF);
		// Only the first page of the template is used. The template must have at least one page.
		templatepage = (PDPage) pdDoc.getDocumentCatalog().getAllPages().get(0);	
		try{
			pdDocumentBasedOnOriginal = new PDDocument();	
			for (int i = 0; i < pagesNeeded; i++)
			{
				// The same template page is added pagesNeeded times. With zero or a negative count
				// the loop adds nothing and a document with no pages is saved.
				pdDocumentBasedOnOriginal.importPage(templatepage);
			}
			PDDocumentInformation docInfo = new PDDocumentInformation();
			docInfo.setProducer("Sample PDF Numbering Engine 2.0");
			pdDocumentBasedOnOriginal.setDocumentInformation(docInfo);
			pdDocumentBasedOnOriginal.save(newFileNameAndDestination);
		}
		catch (IOException e) {
			e.printStackTrace();
		} catch (COSVisitorException e) {
			e.printStackTrace();
		}
		finally {
			if (pdDocumentBasedOnOriginal != null) {
				pdDocumentBasedOnOriginal.close();
			}
			// pdDoc is closed only after the save, because pages imported from it still refer to
			// its content until then.
			if (pdDoc != null) {
				pdDoc.close();	
			}
		}				
	}
	
	/**
	 * Lays each page of the numbered copy at pathToNewInvoice over the matching page of the
	 * designed PDF, then saves the combined pages back to pathToNewInvoice. Both documents must
	 * have at least noOfPages pages, or getAllPages().get(pageCount) or importPageAsForm fails.
	 */
	private void addInvoiceDataToDesignedInvoice(String pathToNewInvoice, String pathToDesignedInvoicePdf, int noOfPages) throws IOException, COSVisitorException {
		p("pathToNewInvoice " + pathToNewInvoice);
		p("pathToDesignedInvoicePdf " + pathToDesignedInvoicePdf);
		PDDocument invoiceDesignPdf = null;
		invoiceDesignPdf = PDDocument.load(pathToDesignedInvoicePdf);
		PDDocument newInvoicePDF = null;
		newInvoicePDF = PDDocument.load(pathToNewInvoice);
		LayerUtility lu = new LayerUtility(newInvoicePDF);

		for (int pageCount = 0; pageCount < noOfPages; pageCount++)
		{
			PDPage page = (PDPage) invoiceDesignPdf.getDocumentCatalog().getAllPages().get(pageCount);
			// Wraps the design page's existing content in save/restore so graphics state it leaves
			// behind does not shift or recolour the layer added below.
			lu.wrapInSaveRestore(page);
			// An identity transform places the imported page at the same coordinates and scale as
			// the design page.
			AffineTransform transform = new AffineTransform();
			PDXObjectForm form = lu.importPageAsForm(newInvoicePDF, pageCount);
			lu.appendFormAsLayer(page, form, transform, "layer " + pageCount);
		}

		// The result is written over the file that newInvoicePDF was loaded from. newInvoicePDF
		// stays open until after this save because the forms imported from it still draw on its
		// content.
		invoiceDesignPdf.save(pathToNewInvoice);
		invoiceDesignPdf.close();
		newInvoicePDF.close();
	}

	protected PDPage getPdfPage() {
		return pdfPage;
	}

	protected void setPdfPage(PDPage pdfPage) {
		this.pdfPage = pdfPage;
	}

	protected  PDPageContentStream getPdfStream() {
		return pdfStream;
	}

	protected void setPdfStream(PDPageContentStream pdfStream) {
		this.pdfStream = pdfStream;
	}

	public void setNameAddressObject(InvoiceDesignObject nameAndAddressObject) {
		this.nameAndAddressObject = nameAndAddressObject; 
	}

	public InvoiceDesignObject getNameAddressObject() {
		return nameAndAddressObject; 
	}

	/**
	 * Copies the date, order number and reference from the form into the invoice before it is
	 * stored. Credit notes go through their own update.
	 */
	private void updateInvoiceAtEmailOrPrint(boolean issued)
	{
		invoice.setDate(docDateChooser.getDate());
		invoice.setCustomerOrderNumber(custOrderNumberTxt.getText());
		invoice.setOurRef(jobReferenceTxt.getText());
		invoice.setIssued(issued);
		PyxisInvoicingConnection pConn = new PyxisInvoicingConnection(frmPyxisInvoicing);
		if (!isCreditNote()){
			pConn.updateInvoiceAtCreationStage(invoice);
		}
		else{
			pConn.updateCreditNoteAtCreationStage(invoice);
		}
	}

	/**
	 * Maps a design font name to a standard PDF Type 1 font. The match is exact and
	 * case-sensitive, and any other name returns null.
	 */
	private PDFont loadSelectedFont(String fontString){
		PDFont chosenFont = null;		
		if (fontString.equals("TIMES_ROMAN")){
			chosenFont = PDType1Font.TIMES_ROMAN;
		}
		else if (fontString.equals("TIMES_BOLD")){
			chosenFont = PDType1Font.TIMES_BOLD;
		}
		else if (fontString.equals("TIMES_ITALIC")){
			chosenFont = PDType1Font.TIMES_ITALIC;
		}
		else if (fontString.equals("TIMES_BOLD_ITALIC")){
			chosenFont = PDType1Font.TIMES_BOLD_ITALIC;
		}
		else if (fontString.equals("HELVETICA")){
			chosenFont = PDType1Font.HELVETICA;
		}
		else if (fontString.equals("HELVETICA_BOLD")){
			chosenFont = PDType1Font.HELVETICA_BOLD;
		}
		else if (fontString.equals("HELVETICA_OBLIQUE")){
			chosenFont = PDType1Font.HELVETICA_OBLIQUE;
		}
		else if (fontString.equals("HELVETICA_BOLD_OBLIQUE")){
			chosenFont = PDType1Font.HELVETICA_BOLD_OBLIQUE;
		}
		else if (fontString.equals("COURIER")){
			chosenFont = PDType1Font.COURIER;
		}
		else if (fontString.equals("COURIER_BOLD")){
			chosenFont = PDType1Font.COURIER_BOLD;
		}
		else if (fontString.equals("COURIER_BOLD_OBLIQUE")){
			chosenFont = PDType1Font.COURIER_BOLD_OBLIQUE;
		}
		else if (fontString.equals("SYMBOL")){
			chosenFont = PDType1Font.SYMBOL;
		}
		else if (fontString.equals("ZAPF_DINGBATS")){
			chosenFont = PDType1Font.ZAPF_DINGBATS;
		}
		return chosenFont;
	}

	public void setOwnReferenceObject(InvoiceDesignObject ownReferenceObject) {
		this.ownReferenceObject = ownReferenceObject;
	}

	public InvoiceDesignObject getOwnReferenceObject() {
		return ownReferenceObject;
	}

	/**
	 * The first "_" part becomes the AWT family name. The style comes from the last recognised
	 * part only, so "TIMES_BOLD_ITALIC" gives Font.ITALIC, not bold and italic. OBLIQUE maps to
	 * italic, and a name with no style part stays at 0, which is Font.PLAIN.
	 */
	private Font getFontNameStyleAndSize(String fontName, int fontSize){
		String[] splitFontName = fontName.split("_");
		String PYXIS_PLAIN_FONT = "PLAIN";
		String PYXIS_BOLD_FONT = "BOLD";
		String PYXIS_ITALIC_FONT = "ITALIC";
		String PYXIS_OBLIQUE_FONT = "OBLIQUE";
		int fontStyle = 0;
		for (String s : splitFontName){
			if (s.equals(PYXIS_PLAIN_FONT)){
				fontStyle = Font.PLAIN;
			}
			else if (s.equals(PYXIS_BOLD_FONT)){
				fontStyle = Font.BOLD;
			}
			else if (s.equals(PYXIS_ITALIC_FONT)){
				fontStyle = Font.ITALIC;
			}
			else if (s.equals(PYXIS_OBLIQUE_FONT)){
				fontStyle = Font.ITALIC;
			}
		}
		Font font = new Font(splitFontName[0], fontStyle, fontSize);
		return font;
	}

	public void setDateDesignObject(InvoiceDesignObject dateDesignObject) {
		this.dateDesignObject = dateDesignObject;
	}

	public InvoiceDesignObject getDateDesignObject() {
		return dateDesignObject;
	}

	public void setInvoiceNumberObject(InvoiceDesignObject invoiceNumberObject) {
		this.invoiceNumberObject = invoiceNumberObject;
	}

	public InvoiceDesignObject getInvoiceNumberObject() {
		return invoiceNumberObject;
	}

	public void setCustOrderNumberObject(InvoiceDesignObject custOrderNumberObject) {
		this.custOrderNumberObject = custOrderNumberObject;
	}

	public InvoiceDesignObject getCustOrderNumberObject() {
		return custOrderNumberObject;
	}

	/**
	 * Draws the fixed text "CONTINUED >>" only when the carried-forward design object's text
	 * contains "CARRIED". The stream passed in is closed on return whether or not anything was
	 * drawn.
	 */
	private void addCarriedForwardInfoToMultiPageInvoice(PDPageContentStream cs, double page_HEIGHT) throws IOException
	{
		PDPageContentStream contentStream = cs;

		if (getCarriedForwardObject().getObjectText().contains("CARRIED")){

			contentStream.setNonStrokingColor(getCarriedForwardObject().getFillColor());
			contentStream.setFont(loadSelectedFont(getCarriedForwardObject().getFontName()), getCarriedForwardObject().getFontSize());
			String carriedForwardString = "CONTINUED >>";
			int height = getFontCharHeight(getCarriedForwardObject());
			int fontSize = 12;
			Graphics2D g = getBufferedImageInTransformation().createGraphics();
			Font font = getFontNameStyleAndSize(getCarriedForwardObject().getFontName(), fontSize);
			g.setFont(font);	
			g.setColor(getCarriedForwardObject().getFillColor());
			FontMetrics metrics = g.getFontMetrics(font);
			// The width used for RIGHT and CENTRE alignment is measured with AWT metrics at the
			// fixed size 12, not at the PDF font size.
			int lineWidth = metrics.stringWidth(carriedForwardString);

			// For an alignment other than these three, no move is made and the text starts at the
			// text origin set by beginText.
			contentStream.beginText();
			if (getCarriedForwardObject().getTextAllignment() == alignDirection.LEFT)
			{
				// Design Y grows down from the top, while PDF Y grows up from the bottom, so Y1
				// and the character height are subtracted from the page height. For example, 842 -
				// 100 - 10 puts the baseline at 732.
				contentStream.moveTextPositionByAmount(((getCarriedForwardObject().getX1())), (float) (page_HEIGHT - (getCarriedForwardObject().getY1()) - (height)));
			}
			else if (getCarriedForwardObject().getTextAllignment() == alignDirection.RIGHT)
			{
				contentStream.moveTextPositionByAmount(((getCarriedForwardObject().getX2()) - (lineWidth)), (float) (page_HEIGHT - (getCarriedForwardObject().getY1()) - (height)));
			}
			else if (getCarriedForwardObject().getTextAllignment() == alignDirection.CENTRE)
			{
				// centre the text between the object's left and right edges
				contentStream.moveTextPositionByAmount(((getCarriedForwardObject().getX1()) + (getCarriedForwardObject().getX2()) - (lineWidth)) / 2, (float) (page_HEIGHT - (getCarriedForwardObject().getY1()) - (height)));
			}	
			contentStream.drawString(carriedForwardString);
			contentStream.endText();
		}

		if (contentStream != null){
			contentStream.close();
		}
	}

	public void setCarriedForwardObject(InvoiceDesignObject carriedForwardObject) {
		this.carriedForwardObject = carriedForwardObject;
	}

	public InvoiceDesignObject getCarriedForwardObject() {
		return carriedForwardObject;
	}

	public void setCurrentDesignObject(InvoiceDesignObject currentDesignObject) {
		this.currentDesignObject = currentDesignObject;
	}

	public InvoiceDesignObject getCurrentDesignObject() {
		return currentDesignObject;
	}

	/**
	 * Writes today's date, the invoice number, the customer order number, the own reference and
	 * the name and address at their design positions. Only the date object is checked for null;
	 * the other design objects must already be set.
	 */
	protected void addCustomerDataToMultiPageStatements(PDPageContentStream contentStream, double page_HEIGHT, int thisPageNumber) throws IOException, ClassNotFoundException{

		int height = 15;
		int fontSize = 0;

		if (getDateDesignObject() == null){
			showWarningMessage("Please design a statement using the Design view first." + NEWLINE +
					"Then you will be able to create statements.",
					"Statement Not Designed");
			return;
		}
		if (getDateDesignObject().getObjectText().contains("INVOICE_DATE")
				|| getDateDesignObject().getObjectText().contains("CREDIT_NOTE_DATE")){
			contentStream.setNonStrokingColor(getDateDesignObject().getFillColor());
			contentStream.setFont(loadSelectedFont(getDateDesignObject().getFontName()), getDateDesignObject().getFontSize());
			// The date printed is the current time when this runs, not the invoice's stored date.
			// "d MMM yyyy" gives the day without a leading zero and an abbreviated month.
			Calendar cal = Calendar.getInstance(); 
			long d1 = cal.getTimeInMillis();
			java.sql.Date sqlDate = new java.sql.Date(d1);
			SimpleDateFormat sdf =  new SimpleDateFormat("d MMM yyyy");
			String formattedDate = sdf.format(sqlDate);
			height = getFontCharHeight(getDateDesignObject());
			fontSize = 10;
			Graphics2D g = getBufferedImageInTransformation().createGraphics();
			Font font = getFontNameStyleAndSize(getDateDesignObject().getFontName(), fontSize);
			g.setFont(font);
			contentStream.beginText();	
			contentStream.moveTextPositionByAmount(((getDateDesignObject().getX1())), (float) (page_HEIGHT - (getDateDesignObject().getY1()) - (height)));
			contentStream.drawString(formattedDate); 
			contentStream.endText();
		}
		if (getPdfStream() != null){
			getPdfStream().close();
		}

		if (getInvoiceNumberObject().getObjectText().contains("INVOICE_NO")
				|| getInvoiceNumberObject().getObjectText().contains("CREDIT_NOTE_NO")){
			contentStream.setNonStrokingColor(getInvoiceNumberObject().getFillColor());
			contentStream.setFont(loadSelectedFont(getInvoiceNumberObject().getFontName()), getInvoiceNumberObject().getFontSize());
			String invoiceNumber = String.valueOf(invoice.getInvoiceId());
			// The extra 2 adds a small gap below the character height.
			height = getFontCharHeight(getInvoiceNumberObject()) + 2;
			int lineCounter = 0;
			fontSize = (int) getInvoiceNumberObject().getFontSize();
			Graphics2D g = getBufferedImageInTransformation().createGraphics();
			Font font = getFontNameStyleAndSize(getInvoiceNumberObject().getFontName(), fontSize);
			g.setFont(font);
			for (int ii = 0; ii < 1; ii++){
				contentStream.beginText();
				contentStream.moveTextPositionByAmount(((getInvoiceNumberObject().getX1())), (float) (page_HEIGHT - (getInvoiceNumberObject().getY1()) - (height)));
				contentStream.drawString(invoiceNumber); 
				contentStream.endText();
				lineCounter++;
			}
		}
		if (contentStream != null){
			contentStream.close();
		}
		if (getCustOrderNumberObject().getObjectText().contains("CUSTOMER_ORDER_NO")){
			setCustOrderNumberObject(getCustOrderNumberObject());
			contentStream.setNonStrokingColor(getCustOrderNumberObject().getFillColor());
			contentStream.setFont(loadSelectedFont(getCustOrderNumberObject().getFontName()), getCustOrderNumberObject().getFontSize());
			String invoiceNumber = String.valueOf(invoice.getCustomerOrderNumber());
			height = getFontCharHeight(getCustOrderNumberObject()) + 2;
			int lineCounter = 0;
			fontSize = (int) getCustOrderNumberObject().getFontSize();
			Graphics2D g = getBufferedImageInTransformation().createGraphics();
			Font font = getFontNameStyleAndSize(getCustOrderNumberObject().getFontName(), fontSize);
			g.setFont(font);
			for (int ii = 0; ii < 1; ii++){
				contentStream.beginText();
				contentStream.moveTextPositionByAmount(((getCustOrderNumberObject().getX1())), (float) (page_HEIGHT - (getCustOrderNumberObject().getY1()) - (height)));
				contentStream.drawString(invoiceNumber); 
				contentStream.endText();
				lineCounter++;
			}
		}
		if (contentStream != null){
			contentStream.close();
		}
		if (getOwnReferenceObject().getObjectText().contains("OWN_REFERENCE")){
			setOwnReferenceObject(getOwnReferenceObject());
			contentStream.setNonStrokingColor(getOwnReferenceObject().getFillColor());
			contentStream.setFont(loadSelectedFont(getOwnReferenceObject().getFontName()), getOwnReferenceObject().getFontSize());
			String invoiceNumber = String.valueOf(invoice.getOurRef());
			height = getFontCharHeight(getOwnReferenceObject()) + 2;
			int lineCounter = 0;
			fontSize = (int) getOwnReferenceObject().getFontSize();
			Graphics2D g = getBufferedImageInTransformation().createGraphics();
			Font font = getFontNameStyleAndSize(getOwnReferenceObject().getFontName(), fontSize);
			g.setFont(font);
			for (int ii = 0; ii < 1; ii++){
				contentStream.beginText();
				contentStream.moveTextPositionByAmount(((getOwnReferenceObject().getX1())), (float) (page_HEIGHT - (getOwnReferenceObject().getY1()) - (height)));
				contentStream.drawString(invoiceNumber); 
				contentStream.endText();
				lineCounter++;
			}
		}
		if (contentStream != null){
			contentStream.close();
		}

		if (getNameAddressObject().getObjectText().contains("NAME")){
			getPdfStream().setNonStrokingColor(getNameAddressObject().getFillColor());
			getPdfStream().setFont(loadSelectedFont(getNameAddressObject().getFontName()), getNameAddressObject().getFontSize());
			height = getFontCharHeight(getNameAddressObject()) + 2;
			int lineSpacing = height;
			int lineCounter = 0;
			fontSize = (int) getNameAddressObject().getFontSize();
			Graphics2D g = getBufferedImageInTransformation().createGraphics();
			Font font = getFontNameStyleAndSize(getNameAddressObject().getFontName(), fontSize);
			g.setFont(font);
			String[] addressSorted = FormatAddress.formatAddress(getTheMainCustomer(), getTheContact());
			for (int i = 0; i < addressSorted.length; i++){
				// Null or empty address parts are skipped, so no blank lines appear.
				if (addressSorted[i] != null &&
						!addressSorted[i].isEmpty()){
					p("Sorted Address from loop " + addressSorted[i]);
					// Each address line moves down by one line spacing before it is drawn, so the
					// first line sits two spacings below Y1. With a character height of 10, the
					// spacing is 12 and lines fall 24, 36 and so on below Y1, indented 5.
					height += lineSpacing;
					contentStream.beginText();
					contentStream.moveTextPositionByAmount(((getNameAddressObject().getX1()) + 5), (float) (page_HEIGHT - (getNameAddressObject().getY1()) - (height)));
					contentStream.drawString(addressSorted[i]); 
					contentStream.endText();
					lineCounter++;
					contentStream.close();
				}	
			}		
		}
		if (contentStream != null){
			contentStream.close();
		}
	}

	/**
	 * Estimates characters per line from the width of "a" in the AWT version of the design font. A
	 * 200-unit box with a 6-unit "a" allows 33 characters, and wider glyphs can run past the box
	 * edge. A box narrower than one "a" yields 0, which makes splitIntoLine return its error line.
	 */
	private String[] getArrayOfTextLines(InvoiceDesignObject ido, String fieldText) {
		String fullFontName = ido.getFontName();
		int fontSize = Integer.valueOf(ido.getFontSize());
		Font font = getFontNameStyleAndSize(fullFontName, fontSize); 
		BufferedImage bi = getBufferedImageInTransformation();	
		Graphics2D g = (Graphics2D) bi.createGraphics();
		g.setFont(font);
		FontMetrics metrics = g.getFontMetrics(font);
		metrics.getHeight();
		// estimate how many characters fit on a line from the width of "a"
		final int stringWidth = metrics.stringWidth("a");
		final int rectWidth = (int) (ido.getX2() - ido.getX1());
		final int numberOfAsPerLine = rectWidth / stringWidth;
		String[] linesToPlace = (String[]) null;
		linesToPlace = splitIntoLine(fieldText, numberOfAsPerLine, ido);
		return linesToPlace;
	}

	/**
	 * Greedy word wrap on spaces, with runs of spaces collapsed. Each word is written with a
	 * trailing space that counts toward the line length. With max 10, "invoice total due" gives
	 * "invoice " and "total due ". Empty input returns one empty string.
	 */
	public String[] splitIntoLine(String input, int maxCharInLine, InvoiceDesignObject ido) {
		BufferedImage existing = getBufferedImageInTransformation();
		Graphics2D g = (Graphics2D) existing.getGraphics();
		String fullFontName = ido.getFontName();
		int fontSize = Integer.valueOf(ido.getFontSize());
		Font font = getFontNameStyleAndSize(fullFontName, fontSize); 
		g.getFontMetrics(font);
		String[] errorString = {"ERROR-TEXT SIZE"};
		StringTokenizer tok = new StringTokenizer(input, " ");
		StringBuilder output = new StringBuilder(input.length());
		int lineLen = 0;
		while (tok.hasMoreTokens()) {
			String word = tok.nextToken();
			// A word longer than a line is cut to fill what is left of the current line, then into
			// full-width pieces.
			while (word.length() > maxCharInLine) {
				// There is no room left on the line, for example when maxCharInLine is 0, so the
				// whole result is replaced by the single error line.
				if (maxCharInLine-lineLen <= 0){
					return errorString;
				}
				output.append(word.substring(0, maxCharInLine - lineLen) + "\n");
				word = word.substring(maxCharInLine-lineLen);
				lineLen = 0;
			}
			if (lineLen + word.length() > maxCharInLine) {
				output.append("\n");
				lineLen = 0;
			}
			output.append(word + " ");
			lineLen += word.length() + 1;
		}
		return output.toString().split("\n");
	}



}
