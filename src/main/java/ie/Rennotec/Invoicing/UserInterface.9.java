package ie.Rennotec.Invoicing;
import ie.rennotec.emailer.Emailer;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import javax.swing.JFrame;
import javax.swing.event.TableModelListener;

import org.apache.pdfbox.exceptions.COSVisitorException;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.edit.PDPageContentStream;

public class UserInterface implements PyxisInvoicingPaths, TableModelListener {
    /**
     * Static, so the line items are shared by every UserInterface instance and drawn in list
     * order.
     */
    static ArrayList<LineItem> lineItemObjectsArray = new ArrayList<LineItem>();
    /**
     * Keyed by VAT rate. The sub-total sums the values and the VAT breakdown draws one row per
     * entry.
     */
    static HashMap<Double, BigDecimal> invoiceAmountsPerVatRateHashMap = new HashMap<Double, BigDecimal>();
    Invoice invoice;
    ArrayList<InvoiceDesignObject> invoiceDesignObjects = new ArrayList<InvoiceDesignObject>();
    ArrayList<InvoiceDesignObject> fieldObjects = new ArrayList<InvoiceDesignObject>();
    protected static JFrame frmPyxisInvoicing;

    /**
     * Builds the PDF for one document type from the FIELD design objects, the invoice and the
     * static line items. It adds pages as descriptions overflow, saves the result under the folder
     * for docType, merges it into the designed stationery and then opens the emailer.
     */
    private void createNewInvoice(String fileName, String designedPDFInvoice, DocType docType) {
        String emailSubject = null;
        // This starts out as the Invoices folder, so a docType outside the three cases still saves
        // there. The subject stays null in that case.
        String pathToSaveNewInvoice = HOME_PATH + FILE_SEPARATOR + "PyxisInvoicingDirectory" + FILE_SEPARATOR + "Invoices" + FILE_SEPARATOR;
        switch (docType) {
            case INVOICE:
                pathToSaveNewInvoice = HOME_PATH + FILE_SEPARATOR + "PyxisInvoicingDirectory" + FILE_SEPARATOR + "Invoices" + FILE_SEPARATOR;
                emailSubject = "Invoice";
                break;
            case CREDIT_NOTE:
                pathToSaveNewInvoice = HOME_PATH + FILE_SEPARATOR + "PyxisInvoicingDirectory" + FILE_SEPARATOR + "CreditNotes" + FILE_SEPARATOR;
                emailSubject = "Credit-Note";
                break;
            case DELIVERY_NOTE:
                pathToSaveNewInvoice = HOME_PATH + FILE_SEPARATOR + "PyxisInvoicingDirectory" + FILE_SEPARATOR + "Delivery_Notes" + FILE_SEPARATOR;
                emailSubject = "Delivery-Note";
                break;
            default:
                break;
        }
        fieldObjects.clear();
        String originalDesignedInvoice = designedPDFInvoice;
        // The path is built before the extension handling below, so the file is saved under
        // fileName exactly as passed in. The adjusted name is only used in log lines.
        String newlyCreatedInvoice = pathToSaveNewInvoice + fileName;
        int numberOfLines = 0;
        try {
            // A failure here is only printed, and the PDF is still built.
            createBufferedImage("");
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        // replace swaps every ".pyx", not just the last: "a.pyx.pyx" becomes "a.pdf.pdf". The
        // suffix test is case-sensitive, so "x.PDF" becomes "x.PDF.pdf" and "order" becomes
        // "order.pdf".
        if (fileName.endsWith(".pyx")) {
            fileName = fileName.replace(".pyx", ".pdf");
        } else if (!fileName.endsWith(".pdf")) {
            fileName = fileName + ".pdf";
        }
        int widthMM = 210;
        int heightMM = 297;
        PDDocument document = null;
        int fontSize = 12;
        try {
            document = new PDDocument();
            // millimetres to PDF points
            double page_WITH = widthMM * 2.8346456692913384;
            double page_HEIGHT = heightMM * 2.8346456692913384;
            int w = (int) Math.round(page_WITH);
            int h = (int) Math.round(page_HEIGHT);
            // The page box uses the rounded integers, but every y position below is computed from
            // the unrounded page_HEIGHT (841.89), so text sits about 0.11 pt lower than a
            // 842-based calculation would place it.
            PDRectangle pdr = new PDRectangle(w, h);
            PDPage page = new PDPage(pdr);
            document.addPage(page);
            setPdfPage(page);
            PDPageContentStream contentStream = null;
            // In PDFBox's constructor the two true flags append to the page's existing content and
            // compress the stream.
            contentStream = new PDPageContentStream(document, page, true, true);
            setPdfStream(contentStream);
            // Only FIELD objects are kept. Each DESCRIPTION_COLUMN is inserted at the front, so
            // the description column is handled first in every line-item row, and its page-break
            // check runs before any other column of that row is drawn. With several such objects,
            // the last one found comes first.
            for (InvoiceDesignObject ido : invoiceDesignObjects) {
                int i = 0;
                if (ido.getObjectType().equals("FIELD")) {
                    if (ido.getObjectText().equals("DESCRIPTION_COLUMN")) {
                        fieldObjects.add(0, ido);
                    } else {
                        fieldObjects.add(ido);
                    }
                }
                i++;
            }
            for (InvoiceDesignObject idof : fieldObjects) {
                p("ido objects are + " + idof.getObjectText());
            }
            // height carries over from section to section. The line-item page-break test reads
            // whatever value the last drawn field left in it.
            int height = 0;
            boolean nameAndAddressEntered = false;
            boolean dateEntered = false;
            boolean invoiceNumberEntered = false;
            boolean customerPhoneNumberedEntered = false;
            boolean customerOrderNoEntered = false;
            boolean ownReferenceEntered = false;
            boolean invocieTotalEntered = false;
            boolean invocieVATEntered = false;
            boolean invocieSUBTotalEntered = false;
            boolean vatBreakdownEntered = false;
            boolean commmentsEntered = false;
            boolean carriedForwardEntered = false;
            // Objects are matched by substring, so one text can fall into more than one block.
            // When a kind already flagged as drawn appears again, continue skips all the remaining
            // blocks for that object.
            for (InvoiceDesignObject idof : fieldObjects) {
                if (idof.getObjectText().contains("NAME")) {
                    if (nameAndAddressEntered) {
                        continue;
                    }
                    setNameAddressObject(idof);
                }
                if (idof.getObjectText().contains("NAME")) {
                    contentStream.setNonStrokingColor(getNameAddressObject().getFillColor());
                    contentStream.setFont(loadSelectedFont(getNameAddressObject().getFontName()), getNameAddressObject().getFontSize());
                    // Spacing is the glyph height plus 2. Because height is increased before each
                    // line is drawn, the first address line sits two spacings below Y1: a 10 pt
                    // glyph height gives spacing 12, so the first line is at Y1 + 24.
                    height = getFontCharHeight(getNameAddressObject()) + 2;// height of text plus 2
                    int lineSpacing = height;
                    int lineCounter = 0;
                    fontSize = getNameAddressObject().getFontSize();
                    Graphics2D g = getBufferedImageInTransformation().createGraphics();
                    Font font = getFontNameStyleAndSize(getNameAddressObject().getFontName(), fontSize);
                    g.setFont(font);
                    String[] addressSorted = FormatAddress.formatAddress(getTheMainCustomer(), getTheContact());
                    for (int i = 0; i < addressSorted.length; i++) {
                        // Null or empty address entries are skipped without advancing height, so
                        // missing parts of the address leave no blank line.
                        if (addressSorted[i] != null && !addressSorted[i].isEmpty()) {
                            height += lineSpacing;
                            contentStream.beginText();
                            // PDF y runs up from the bottom while design coordinates run down from
                            // the top, hence page_HEIGHT - Y1 - height. With Y1 = 100 and height =
                            // 24 the baseline is at 841.89 - 124 = 717.89.
                            contentStream.moveTextPositionByAmount(getNameAddressObject().getX1() + 5, (float) (page_HEIGHT - getNameAddressObject().getY1() - height));
                            contentStream.drawString(addressSorted[i]);
                            contentStream.endText();
                            lineCounter++;
                            contentStream.close();
                        }
                    }
                }
                if (contentStream != null) {
                    contentStream.close();
                }
                if (idof.getObjectText().contains("DATE")) {
                    if (dateEntered) {
                        continue;
                    }
                    setDateDesignObject(idof);
                    contentStream.setNonStrokingColor(idof.getFillColor());
                    contentStream.setFont(loadSelectedFont(idof.getFontName()), idof.getFontSize());
                    Date theDate = invoice.getDate();
                    // Gives the day without padding, the abbreviated month name in the default
                    // locale and a four-digit year.
                    SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy");
                    String formattedDate = sdf.format(theDate);
                    height = getFontCharHeight(idof) + 2;// height of text plus 2
                    fontSize = idof.getFontSize();
                    Graphics2D g = getBufferedImageInTransformation().createGraphics();
                    Font font = getFontNameStyleAndSize(idof.getFontName(), fontSize);
                    g.setFont(font);
                    for (int ii = 0; ii < 1; ii++) {
                        contentStream.beginText();
                        contentStream.moveTextPositionByAmount(idof.getX1(), (float) (page_HEIGHT - idof.getY1() - height));
                        contentStream.drawString(formattedDate);
                        contentStream.endText();
                    }
                    dateEntered = true;
                }
                if (contentStream != null) {
                    contentStream.close();
                }
                // Invoice and credit-note numbers both print the invoice id. The id is also
                // appended to the subject, so "Invoice" becomes "Invoice 1042".
                if (idof.getObjectText().contains("INVOICE_NO") || idof.getObjectText().contains("CREDIT_NOTE_NO")) {
                    if (invoiceNumberEntered) {
                        continue;
                    }
                    setInvoiceNumberObject(idof);
                    contentStream = getPdfStream();
                    page = getPdfPage();
                    contentStream.setNonStrokingColor(idof.getFillColor());
                    contentStream.setFont(loadSelectedFont(idof.getFontName()), idof.getFontSize());
                    String invoiceNumber = String.valueOf(invoice.getInvoiceId());
                    height = getFontCharHeight(idof) + 2;
                    emailSubject = emailSubject + " " + invoiceNumber;
                    int lineCounter = 0;
                    fontSize = idof.getFontSize();
                    Graphics2D g = getBufferedImageInTransformation().createGraphics();
                    Font font = getFontNameStyleAndSize(idof.getFontName(), fontSize);
                    g.setFont(font);
                    for (int ii = 0; ii < 1; ii++) {
                        contentStream.beginText();
                        contentStream.moveTextPositionByAmount(idof.getX1(), (float) (page_HEIGHT - idof.getY1() - height));
                        contentStream.drawString(invoiceNumber);
                        contentStream.endText();
                        lineCounter++;
                    }
                    invoiceNumberEntered = true;
                }
                if (contentStream != null) {
                    contentStream.close();
                }
                if (idof.getObjectText().contains("CUSTOMER_PHONE_NO")) {
                    if (customerPhoneNumberedEntered) {
                        continue;
                    }
                    p("processing phone number ");
                    contentStream = getPdfStream();
                    page = getPdfPage();
                    contentStream.setNonStrokingColor(idof.getFillColor());
                    contentStream.setFont(loadSelectedFont(idof.getFontName()), idof.getFontSize());
                    // Each part is used only when it is non-blank after trim. With both present
                    // the text is "Phone: X  Mobile: Y". With only a mobile number it is "
                    // Mobile: Y", with two leading spaces. With neither, the fallback text is
                    // shown.
                    String customerPhoneNO = "Number not available.";
                    String mob = getTheContact().getMobileNumber();
                    String land = getTheContact().getLandLine();
                    String tel1 = "";
                    String mob1 = "";
                    if (land.trim().length() != 0) {
                        tel1 = "Phone: " + land;
                    }
                    if (mob.trim().length() != 0) {
                        mob1 = mob1 + "Mobile: " + mob;
                    }
                    if (tel1.length() != 0 || mob1.length() != 0) {
                        customerPhoneNO = tel1 + "  " + mob1;
                    }
                    height = getFontCharHeight(idof) + 2;// height of text plus 2
                    int lineCounter = 0;
                    fontSize = idof.getFontSize();
                    Graphics2D g = getBufferedImageInTransformation().createGraphics();
                    Font font = getFontNameStyleAndSize(idof.getFontName(), fontSize);
                    g.setFont(font);
                    for (int ii = 0; ii < 1; ii++) {
                        contentStream.beginText();
                        contentStream.moveTextPositionByAmount(idof.getX1(), (float) (page_HEIGHT - idof.getY1() - height));
                        contentStream.drawString(customerPhoneNO);
                        contentStream.endText();
                        lineCounter++;
                    }
                    customerPhoneNumberedEntered = true;
                }
                if (contentStream != null) {
                    contentStream.close();
                }
                if (idof.getObjectText().contains("CUSTOMER_ORDER_NO")) {
                    if (customerOrderNoEntered) {
                        continue;
                    }
                    setCustOrderNumberObject(idof);
                    contentStream = getPdfStream();
                    page = getPdfPage();
                    contentStream.setNonStrokingColor(idof.getFillColor());
                    contentStream.setFont(loadSelectedFont(idof.getFontName()), idof.getFontSize());
                    String invoiceNumber = String.valueOf(invoice.getCustomerOrderNumber());
                    height = getFontCharHeight(idof) + 2;// height of text plus 2
                    int lineCounter = 0;
                    fontSize = idof.getFontSize();
                    Graphics2D g = getBufferedImageInTransformation().createGraphics();
                    Font font = getFontNameStyleAndSize(idof.getFontName(), fontSize);
                    g.setFont(font);
                    for (int ii = 0; ii < 1; ii++) {
                        contentStream.beginText();
                        contentStream.moveTextPositionByAmount(idof.getX1(), (float) (page_HEIGHT - idof.getY1() - height));
                        contentStream.drawString(invoiceNumber);
                        contentStream.endText();
                        lineCounter++;
                    }
                    customerOrderNoEntered = true;
                }
                if (contentStream != null) {
                    contentStream.close();
                }
                if (idof.getObjectText().contains("OWN_REFERENCE")) {
                    if (ownReferenceEntered) {
                        continue;
                    }
                    setOwnReferenceObject(idof);
                    contentStream = getPdfStream();
                    page = getPdfPage();
                    contentStream.setNonStrokingColor(idof.getFillColor());
                    contentStream.setFont(loadSelectedFont(idof.getFontName()), idof.getFontSize());
                    String invoiceNumber = String.valueOf(invoice.getOurRef());
                    height = getFontCharHeight(idof) + 2;//height of text plus 2
                    int lineCounter = 0;
                    fontSize = idof.getFontSize();
                    Graphics2D g = getBufferedImageInTransformation().createGraphics();
                    Font font = getFontNameStyleAndSize(idof.getFontName(), fontSize);
                    g.setFont(font);
                    for (int ii = 0; ii < 1; ii++) {
                        contentStream.beginText();
                        contentStream.moveTextPositionByAmount(idof.getX1(), (float) (page_HEIGHT - idof.getY1() - height));
                        contentStream.drawString(invoiceNumber);
                        contentStream.endText();
                        lineCounter++;
                    }
                    ownReferenceEntered = true;
                }
                if (contentStream != null) {
                    contentStream.close();
                }
                // Nothing is drawn for this object here. It is only stored through
                // setCarriedForwardObject.
                if (idof.getObjectText().contains("CARRIED_FORWARD")) {
                    if (carriedForwardEntered) {
                        continue;
                    }
                    setCarriedForwardObject(idof);
                    carriedForwardEntered = true;
                }
                if (contentStream != null) {
                    contentStream.close();
                }
                if (contentStream != null) {
                    contentStream.close();
                }
            }
            p("");
            int tempYCoordinate = 0;
            int yCorodinate = 0;
            boolean maxYvalueSet = false;
            boolean quantityWorkDone = false;
            boolean descWorkDone = false;
            boolean priceWorkDone = false;
            boolean totalsWorkDone = false;
            boolean discountWorkDone = false;
            boolean vatrateWorkDone = false;
            int maxY = 0;
            int currentPage = 1;
            // The per-column flags are reset for each item, so every column draws at most once per
            // line item. Items are drawn in list order.
            for (LineItem li : lineItemObjectsArray) {
                p("Processing line items array");
                descWorkDone = false;
                quantityWorkDone = false;
                priceWorkDone = false;
                totalsWorkDone = false;
                discountWorkDone = false;
                vatrateWorkDone = false;
                InvoiceDesignObject idof = null;
                for (int i = 0; i < fieldObjects.size(); i++) {
                    idof = fieldObjects.get(i);
                    p("object name is " + idof.getObjectText() + " " + i + " of a total of " + fieldObjects.size());
                    if (idof.getObjectText().contains("DESCRIPTION")) {
                        if (!maxYvalueSet) {
                            // page_HEIGHT - (page_HEIGHT - Y2) is just Y2, the bottom edge of the
                            // first DESCRIPTION object in design coordinates. It is set once and
                            // shared by all later pages.
                            maxY = (int) (page_HEIGHT - (page_HEIGHT - idof.getY2()));
                            maxYvalueSet = true;
                            p("SETTING MAX Y VALUE TO " + maxY);
                        }
                        p("NUMBER OF LINES " + numberOfLines);
                        p("NUMBER OF LINES INCLUDING NEXT DESCRIPTION " + numberOfLines);
                        // The page-break test uses the line count built up from earlier items and
                        // the height left by the last field drawn, before the current item is
                        // measured. With height 12 each counted line costs 14, so with maxY = 600
                        // a new page starts once the count passes 42.
                        if (numberOfLines * (height + 2) > maxY) {
                            p("A NEW PAGE IS NEEDED");
                            // The order here matters. Carried-forward text goes on the old page's
                            // stream before that stream is closed. A fresh page with the same A4
                            // box and a new stream follows, then the row offsets reset.
                            // currentPage is incremented before the customer data is added, so
                            // that data gets the new page's number.
                            addCarriedForwardInfoToMultiPageInvoice(getPdfStream(), page_HEIGHT);
                            yCorodinate = 0;
                            tempYCoordinate = 0;
                            if (getPdfStream() != null) {
                                getPdfStream().close();
                            }
                            p("new page section being processed");
                            // Reuses pdr so that every added page has the same A4 size as the
                            // first.
                            PDPage page1 = new PDPage(pdr);
                            setPdfPage(page1);
                            document.addPage(page1);
                            PDPageContentStream contentStreamx = new PDPageContentStream(document, getPdfPage());
                            setCurrentDesignObject(idof);
                            setPdfStream(contentStreamx);
                            numberOfLines = 0;
                            yCorodinate = 0;
                            currentPage++;
                            try {
                                addCustomerDataToMultiPageStatements(getPdfStream(), page_HEIGHT, currentPage);
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                        contentStream = getPdfStream();
                        page = getPdfPage();
                        p("Processing description object.");
                        if (descWorkDone) {
                            p("Description work is done");
                            continue;
                        }
                        contentStream.setNonStrokingColor(idof.getFillColor());
                        contentStream.setFont(loadSelectedFont(idof.getFontName()), idof.getFontSize());
                        String[] lines = getArrayOfTextLines(idof, String.valueOf(li.getItemDescription()));
                        height = getFontCharHeight(idof) + 2;//height of text plus 2
                        fontSize = idof.getFontSize();
                        Graphics2D g = getBufferedImageInTransformation().createGraphics();
                        String[] lineCount = getArrayOfTextLines(idof, String.valueOf(li.getItemDescription()));
                        numberOfLines += lineCount.length;
                        Font font = getFontNameStyleAndSize(idof.getFontName(), fontSize);
                        g.setFont(font);
                        p("Description font to string " + font.toString());
                        p("font size " + fontSize);
                        int withDescriptionPositionOnYAxisWillBe = (int) (page_HEIGHT - (page_HEIGHT - (yCorodinate + height * lines.length + idof.getY1())));
                        int maximumYPosition = (int) ((int) page_HEIGHT - (page_HEIGHT - idof.getY2()));
                        p("***********  CHECKING PAGE POSITION ****************");
                        p("Page Height " + page_HEIGHT);
                        p("yCoordinate " + yCorodinate);
                        p("Height value " + height);
                        p("Lines.len" + lines.length);
                        p("Position with Description will be " + withDescriptionPositionOnYAxisWillBe);
                        p("Maximum Y Coordinate is " + maximumYPosition);
                        p("***********  END PAGE POSITION CHECK ****************");
                        for (int ii = 0; ii < lines.length; ii++) {
                            numberOfLines++;
                            contentStream.beginText();
                            p("drawing left aligned description text " + lines[ii]);
                            // Each wrapped line drops one height: y = page_HEIGHT - Y1 -
                            // height*(ii+1) - yCorodinate. With Y1 = 200, height = 12, ii = 1 and
                            // an item offset of 36, that gives 841.89 - 200 - 24 - 36 = 581.89.
                            contentStream.moveTextPositionByAmount(idof.getX1() + 5, (float) (page_HEIGHT - idof.getY1() - height - (height * ii) - yCorodinate));
                            contentStream.drawString(lines[ii]);
                            // tempYCoordinate grows by one height per description line across all
                            // items. It becomes the starting offset of the next item, so rows
                            // stack under the tallest description drawn so far.
                            tempYCoordinate += height;
                            p("temp y " + tempYCoordinate);
                            contentStream.endText();
                        }
                        descWorkDone = true;
                    }
                    if (contentStream != null) {
                        contentStream.close();
                    }
                    if (idof.getObjectText().contains("QUANTITY")) {
                        if (quantityWorkDone) {
                            continue;
                        }
                        contentStream = getPdfStream();
                        page = getPdfPage();
                        contentStream.setNonStrokingColor(idof.getFillColor());
                        contentStream.setFont(loadSelectedFont(idof.getFontName()), idof.getFontSize());
                        String lines[] = getArrayOfTextLines(idof, String.valueOf(li.getQuantity()));
                        height = getFontCharHeight(idof) + 2;//height of text plus 2
                        fontSize = idof.getFontSize();
                        Graphics2D g = getBufferedImageInTransformation().createGraphics();
                        Font font = getFontNameStyleAndSize(idof.getFontName(), fontSize);
                        g.setFont(font);
                        for (int ii = 0; ii < lines.length; ii++) {
                            contentStream.beginText();
                            contentStream.moveTextPositionByAmount(idof.getX1() + 5, (float) (page_HEIGHT - idof.getY1() - height - (height * ii) - yCorodinate));
                            contentStream.drawString(lines[ii]);
                            contentStream.endText();
                        }
                        quantityWorkDone = true;
                    }
                    if (contentStream != null) {
                        contentStream.close();
                    }
                    p("");
                    p("idof.objectText name " + idof.getObjectText());
                    // Both upper-case "PRICE" and "Price" select this column.
                    if (idof.getObjectText().contains("PRICE") || idof.getObjectText().contains("Price")) {
                        if (priceWorkDone) {
                            p("Price work was done already");
                            continue;
                        }
                        contentStream = getPdfStream();
                        page = getPdfPage();
                        contentStream.setNonStrokingColor(idof.getFillColor());
                        contentStream.setFont(loadSelectedFont(idof.getFontName()), idof.getFontSize());
                        BigDecimal price = getBigDecimalString(li.getItemPrice());
                        String priceAsString = getBigDecimalString(price);
                        height = getFontCharHeight(idof) + 2;//height of text plus 2
                        fontSize = idof.getFontSize();
                        Graphics2D g = getBufferedImageInTransformation().createGraphics();
                        Font font = getFontNameStyleAndSize(idof.getFontName(), fontSize);
                        FontMetrics metrics = g.getFontMetrics(font);
                        g.setFont(font);
                        for (int ii = 0; ii < 1; ii++) {
                            contentStream.beginText();
                            p("drawing RIGHT aligned PRICE text " + priceAsString);
                            int lineWidth = metrics.stringWidth(priceAsString);
                            // Right alignment puts the text's end at X2 + 5. The width comes from
                            // the AWT FontMetrics of the Java font, not from the PDF font, so the
                            // alignment is only as exact as those widths agree. With X2 = 500 and
                            // a 40 pt string, x = 465.
                            contentStream.moveTextPositionByAmount(idof.getX2() + 5 - lineWidth, (float) (page_HEIGHT - idof.getY1() - height - (height * ii) - yCorodinate));
                            contentStream.drawString(priceAsString);
                            contentStream.endText();
                        }
                        priceWorkDone = true;
                    } else {
                        p("NO PRICE OBJECT IN THE IDOF LIST ");
                    }
                    if (contentStream != null) {
                        contentStream.close();
                    }
                    if (idof.getObjectText().contains("DISCOUNT")) {
                        if (discountWorkDone) {
                            continue;
                        }
                        contentStream = getPdfStream();
                        page = getPdfPage();
                        contentStream.setNonStrokingColor(idof.getFillColor());
                        contentStream.setFont(loadSelectedFont(idof.getFontName()), idof.getFontSize());
                        String lines[] = getArrayOfTextLines(idof, String.valueOf(li.getLineItemDiscount()));
                        height = getFontCharHeight(idof) + 2;//height of text plus 2
                        fontSize = idof.getFontSize();
                        Graphics2D g = getBufferedImageInTransformation().createGraphics();
                        Font font = getFontNameStyleAndSize(idof.getFontName(), fontSize);
                        FontMetrics metrics = g.getFontMetrics(font);
                        g.setFont(font);
                        for (int ii = 0; ii < lines.length; ii++) {
                            contentStream.beginText();
                            int lineWidth = metrics.stringWidth(lines[ii]);
                            contentStream.moveTextPositionByAmount(idof.getX2() + 5 - lineWidth, (float) (page_HEIGHT - idof.getY1() - height - (height * ii) - yCorodinate));
                            contentStream.drawString(lines[ii]);
                            contentStream.endText();
                        }
                        discountWorkDone = true;
                    } else {
                        p("NO DISCOUNT TEXT AVAILABLE");
                    }
                    if (contentStream != null) {
                        contentStream.close();
                    }
                    if (idof.getObjectText().contains("VAT_RATE")) {
                        if (vatrateWorkDone) {
                            continue;
                        }
                        contentStream = getPdfStream();
                        page = getPdfPage();
                        contentStream.setNonStrokingColor(idof.getFillColor());
                        contentStream.setFont(loadSelectedFont(idof.getFontName()), idof.getFontSize());
                        String lines[] = getArrayOfTextLines(idof, String.valueOf(li.getVatRate()));
                        height = getFontCharHeight(idof) + 2;//height of text plus 2
                        fontSize = idof.getFontSize();
                        Graphics2D g = getBufferedImageInTransformation().createGraphics();
                        Font font = getFontNameStyleAndSize(idof.getFontName(), fontSize);
                        FontMetrics metrics = g.getFontMetrics(font);
                        g.setFont(font);
                        for (int ii = 0; ii < lines.length; ii++) {
                            contentStream.beginText();
                            int lineWidth = metrics.stringWidth(lines[ii]);
                            contentStream.moveTextPositionByAmount(idof.getX2() + 5 - lineWidth, (float) (page_HEIGHT - idof.getY1() - height - (height * ii) - yCorodinate));
                            contentStream.drawString(lines[ii]);
                            contentStream.endText();
                        }
                        vatrateWorkDone = true;
                    } else {
                        p("NO VAT RATE TEXT AVAILABLE");
                    }
                    if (contentStream != null) {
                        contentStream.close();
                    }
                    // Any object whose text contains TOTAL takes this branch for every line item,
                    // including the invoice-level total fields. It draws quantity, discount and
                    // price combined into a line total.
                    if (idof.getObjectText().contains("TOTAL")) {
                        if (totalsWorkDone) {
                            continue;
                        }
                        contentStream = getPdfStream();
                        page = getPdfPage();
                        contentStream.setNonStrokingColor(idof.getFillColor());
                        contentStream.setFont(loadSelectedFont(idof.getFontName()), idof.getFontSize());
                        BigDecimal invTotalBd = getTotalPriceFromQuantityDiscountAndPrice(li.getQuantity(), li.getLineItemDiscount(), li.getItemPrice());
                        String invoiceTotal = getBigDecimalString(invTotalBd);
                        height = getFontCharHeight(idof) + 2;//height of text plus 2
                        fontSize = idof.getFontSize();
                        Graphics2D g = getBufferedImageInTransformation().createGraphics();
                        Font font = getFontNameStyleAndSize(idof.getFontName(), fontSize);
                        FontMetrics metrics = g.getFontMetrics(font);
                        g.setFont(font);
                        contentStream.beginText();
                        int lineWidth = metrics.stringWidth(invoiceTotal);
                        contentStream.moveTextPositionByAmount(idof.getX2() + 5 - lineWidth, (float) (page_HEIGHT - idof.getY1() - height) - yCorodinate);
                        contentStream.drawString(invoiceTotal);
                        contentStream.endText();
                        totalsWorkDone = true;
                        // Adds a 5 pt gap under the item. This happens only when some object
                        // containing TOTAL was drawn for this row.
                        tempYCoordinate += 5;
                    }
                    if (contentStream != null) {
                        contentStream.close();
                    }
                }
                // Moves the next item's columns down to where this item's description ended.
                yCorodinate = tempYCoordinate;
                p("y coordinate -> " + yCorodinate);
            }
            // The footer fields draw on page, which the line-item loop last set from getPdfPage.
            // They therefore land on the final page, each through a new appending stream.
            invocieTotalEntered = false;
            invocieSUBTotalEntered = false;
            invocieVATEntered = false;
            vatBreakdownEntered = false;
            commmentsEntered = false;
            for (InvoiceDesignObject idof : fieldObjects) {
                // The invoice total comes from the invoice itself, not from adding up the drawn
                // line totals.
                if (idof.getObjectText().contains("INVOICE_TOTAL") || idof.getObjectText().contains("CREDIT_NOTE_TOTAL")) {
                    if (invocieTotalEntered) {
                        continue;
                    }
                    contentStream = new PDPageContentStream(document, page, true, true);
                    contentStream.setNonStrokingColor(idof.getFillColor());
                    contentStream.setFont(loadSelectedFont(idof.getFontName()), idof.getFontSize());
                    BigDecimal invoiceNumber = getBigDecimalString(invoice.getInvoiceTotal());
                    String tot = getBigDecimalString(invoiceNumber);
                    height = getFontCharHeight(idof) + 2;//height of text plus 2
                    int lineCounter = 0;
                    fontSize = idof.getFontSize();
                    Graphics2D g = getBufferedImageInTransformation().createGraphics();
                    Font font = getFontNameStyleAndSize(idof.getFontName(), fontSize);
                    FontMetrics metrics = g.getFontMetrics(font);
                    g.setFont(font);
                    for (int ii = 0; ii < 1; ii++) {
                        int lineWidth = metrics.stringWidth(tot);
                        contentStream.beginText();
                        contentStream.moveTextPositionByAmount(idof.getX2() + 5 - lineWidth, (float) (page_HEIGHT - idof.getY1() - height - (height * ii)));
                        contentStream.drawString(tot);
                        contentStream.endText();
                        lineCounter++;
                    }
                    invocieTotalEntered = true;
                }
                if (contentStream != null) {
                    contentStream.close();
                }
                if (idof.getObjectText().contains("SUB_TOTAL")) {
                    if (invocieSUBTotalEntered) {
                        continue;
                    }
                    contentStream = new PDPageContentStream(document, page, true, true);
                    contentStream.setNonStrokingColor(idof.getFillColor());
                    contentStream.setFont(loadSelectedFont(idof.getFontName()), idof.getFontSize());
                    // The sub-total is the sum of the per-rate amounts. An empty map gives 0.
                    BigDecimal val0 = new BigDecimal("0");
                    BigDecimal subTotBd = new BigDecimal("0");
                    Iterator<Map.Entry<Double, BigDecimal>> it = invoiceAmountsPerVatRateHashMap.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<Double, BigDecimal> pairs = (Map.Entry<Double, BigDecimal>) it.next();
                        val0 = (BigDecimal) pairs.getValue();
                        subTotBd = addBigDecimal(val0, subTotBd);
                    }
                    String subTot = getBigDecimalString(subTotBd);
                    height = getFontCharHeight(idof) + 2;//height of text plus 2
                    int lineCounter = 0;
                    fontSize = idof.getFontSize();
                    Graphics2D g = getBufferedImageInTransformation().createGraphics();
                    Font font = getFontNameStyleAndSize(idof.getFontName(), fontSize);
                    FontMetrics metrics = g.getFontMetrics(font);
                    g.setFont(font);
                    for (int ii = 0; ii < 1; ii++) {
                        int lineWidth = metrics.stringWidth(subTot);
                        contentStream.beginText();
                        contentStream.moveTextPositionByAmount(idof.getX2() + 5 - lineWidth, (float) (page_HEIGHT - idof.getY1() - height - (height * ii)));
                        contentStream.drawString(subTot);
                        contentStream.endText();
                        lineCounter++;
                    }
                    invocieSUBTotalEntered = true;
                }
                if (contentStream != null) {
                    contentStream.close();
                }
                if (idof.getObjectText().contains("TOTAL_VAT")) {
                    if (invocieVATEntered) {
                        continue;
                    }
                    contentStream = new PDPageContentStream(document, page, true, true);
                    contentStream.setNonStrokingColor(idof.getFillColor());
                    contentStream.setFont(loadSelectedFont(idof.getFontName()), idof.getFontSize());
                    p("");
                    BigDecimal totalVat = new BigDecimal("0");
                    totalVat = calcTotalVatFromHashMap();
                    String invoiceNumber = getBigDecimalString(totalVat);
                    Graphics2D g = getBufferedImageInTransformation().createGraphics();
                    Font font = getFontNameStyleAndSize(idof.getFontName(), fontSize);
                    FontMetrics metrics = g.getFontMetrics(font);
                    height = getFontCharHeight(idof) + 2;//height of text plus 2
                    int lineCounter = 0;
                    fontSize = idof.getFontSize();
                    g.setFont(font);
                    for (int ii = 0; ii < 1; ii++) {
                        int lineWidth = metrics.stringWidth(invoiceNumber);
                        contentStream.beginText();
                        contentStream.moveTextPositionByAmount(idof.getX2() + 5 - lineWidth, (float) (page_HEIGHT - idof.getY1() - height - (height * ii)));
                        contentStream.drawString(invoiceNumber);
                        contentStream.endText();
                        lineCounter++;
                    }
                    invocieVATEntered = true;
                }
                if (contentStream != null) {
                    contentStream.close();
                }
                if (idof.getObjectText().contains("BREAKDOWN")) {
                    if (vatBreakdownEntered) {
                        continue;
                    }
                    contentStream.setNonStrokingColor(idof.getFillColor());
                    contentStream.setFont(loadSelectedFont(idof.getFontName()), idof.getFontSize());
                    height = getFontCharHeight(idof) + 2;//height of text plus 2
                    int adj = height;
                    fontSize = idof.getFontSize();
                    Graphics2D g = getBufferedImageInTransformation().createGraphics();
                    Font font = getFontNameStyleAndSize(idof.getFontName(), fontSize);
                    FontMetrics metrics = g.getFontMetrics(font);
                    g.setFont(font);
                    int ii = 0;
                    // One row is drawn per VAT rate, each one height below the last. HashMap order
                    // is unspecified, so rows are not sorted by rate. A key of 23.0 prints as
                    // "23.0% VAT   AMOUNT: " followed by the VAT value, with three spaces from the
                    // joined literals. Unlike the other columns, the right edge here is X2 with no
                    // +5.
                    Iterator it = invoiceAmountsPerVatRateHashMap.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry pairs = (Map.Entry) it.next();
                        contentStream.beginText();
                        String vatBreakdownString = pairs.getKey() + "% VAT " + "  AMOUNT: " + getVatValue(pairs.getKey(), pairs.getValue());
                        int lineWidth = metrics.stringWidth(vatBreakdownString);
                        contentStream.moveTextPositionByAmount(idof.getX2() - lineWidth, (float) (page_HEIGHT - idof.getY1() - height - (adj * ii)));
                        contentStream.drawString(vatBreakdownString);
                        contentStream.endText();
                        ii++;
                        contentStream.close();
                    }
                    vatBreakdownEntered = true;
                }
                if (idof.getObjectText().contains("COMMENTS")) {
                    if (commmentsEntered) {
                        continue;
                    }
                    contentStream.setNonStrokingColor(idof.getFillColor());
                    contentStream.setFont(loadSelectedFont(idof.getFontName()), idof.getFontSize());
                    height = getFontCharHeight(idof) + 2;//height of text plus 2
                    fontSize = idof.getFontSize();
                    Graphics2D g = getBufferedImageInTransformation().createGraphics();
                    Font font = getFontNameStyleAndSize(idof.getFontName(), fontSize);
                    FontMetrics metrics = g.getFontMetrics(font);
                    g.setFont(font);
                    for (int ii = 0; ii < 1; ii++) {
                        contentStream.beginText();
                        contentStream.moveTextPositionByAmount(idof.getX1() + 5, (float) (page_HEIGHT - idof.getY1() - height - (height * ii)));
                        contentStream.drawString("");
                        contentStream.endText();
                    }
                    commmentsEntered = true;
                }
                if (contentStream != null) {
                    contentStream.close();
                }
            }
            p("Invoice created " + fileName);
            if (contentStream != null) {
                contentStream.close();
            }
            if (getPdfStream() != null) {
                getPdfStream().close();
            }
            // Only the producer entry is set in the document information.
            PDDocumentInformation docInfo = new PDDocumentInformation();
            docInfo.setProducer("Pyxis PDF Numbering Engine 2.0");
            document.setDocumentInformation(docInfo);
            // The document is saved and closed before the template steps, which take the invoice
            // by file path.
            document.save(newlyCreatedInvoice);
            document.close();
            p("Closing the document now " + fileName);
            // The paged template always goes to the same fixed path, so each run writes over the
            // previous one.
            String pagedTemplate = HOME_PATH + FILE_SEPARATOR + "PyxisInvoicingDirectory" + FILE_SEPARATOR + "Stationary" + FILE_SEPARATOR + "InvoiceTemplate" + ".pdf";
            // The stationery template is sized to currentPage, the number of pages produced above,
            // before the invoice data is merged into it.
            createDocumentWithCorrectNumberOfPages(originalDesignedInvoice, pagedTemplate, currentPage);
            try {
                addInvoiceDataToDesignedInvoice(newlyCreatedInvoice, pagedTemplate, currentPage);
            } catch (COSVisitorException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            showErrorMessage("ERROR EXPORTING PDF DOCUMENT (E1319) " + NEWLINE + e.getMessage(), "PDF EXPORT ERROR");
            e.printStackTrace();
            if (document != null) {
                try {
                    document.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                    showErrorMessage("ERROR EXPORTING PDF DOCUMENT (E1326) " + NEWLINE + e1.getMessage(), "PDF EXPORT ERROR");
                }
            }
        } catch (COSVisitorException e) {
            e.printStackTrace();
            showErrorMessage("ERROR EXPORTING PDF DOCUMENT (E1334) " + NEWLINE + e.getMessage(), "PDF EXPORT ERROR");
            if (document != null) {
                try {
                    document.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                    showErrorMessage("ERROR EXPORTING PDF DOCUMENT (E1341) " + NEWLINE + e1.getMessage(), "PDF EXPORT ERROR");
                }
            }
        }
        // This runs on success and after a caught failure alike. It attaches the file at
        // newlyCreatedInvoice, sends to the contact's email address and uses an empty string as
        // the second address array.
        Emailer.getInstance("PyxisInvoicing", frmPyxisInvoicing, emailSubject, new String[]{getTheContact().getEmailAddress()}, new String[]{""}, getTheContact().getFirstName(), newlyCreatedInvoice, false);
    }
}
