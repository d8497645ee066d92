package ie.Rennotec.Invoicing;

import com.toedter.calendar.JDateChooser;
import ie.rennotec.emailer.Emailer;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JRadioButton;
import javax.swing.event.TableModelListener;

import org.apache.pdfbox.exceptions.COSVisitorException;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.edit.PDPageContentStream;

public class UserInterface implements PyxisInvoicingPaths, TableModelListener
{

    /**
     * Passed unchanged to the emailer at the end of each statement.
     */
    boolean bulkStatements = false;
    
    /**
     * One printed row per entry, in list order; the running balance follows this order.
     */
    ArrayList<StatementObject> customerStatementLineItemsAL = new ArrayList<StatementObject>();
    
    ArrayList<InvoiceDesignObject> fieldObjects = new ArrayList<InvoiceDesignObject>();
    
    protected static JFrame frmPyxisInvoicing;
    
    /**
     * Only entries of type "FIELD" are used when a statement is drawn.
     */
    ArrayList<InvoiceDesignObject> statementDesignObjects = new ArrayList<InvoiceDesignObject>();
    
    private JDateChooser dateEndDateChooser;
    private JCheckBox chckbxAddBalanceForward;
    private JRadioButton rdoCompleteStatement;
    
    
    /**
     * Create statement.
     *
     * @param fileName the file name
     */
    protected void createNewStatement(String fileName)
    {
        
        double balanceForward = 0;
        
        double currentMonthDebits = 0;
        
        // Cleared so a repeated call does not append a second copy of the fields.
        fieldObjects.clear();
        
        // Starts at one page and grows by one for each page break.
        int numberOfPagesNeeded = 1;
        
        double balanceHoder = 0;
        
        // The output path is built from fileName before its extension is normalised below, so the
        // file is saved under the name as passed. The normalised name is only logged and handed to
        // the emailer.
        String newlyCreatedInvoice = HOME_PATH+FILE_SEPARATOR+"PyxisInvoicingDirectory" + FILE_SEPARATOR + "Statements" + FILE_SEPARATOR + fileName;
        
        p("STATEMENET -> "+newlyCreatedInvoice);

        try
        {
            // A failure here is only logged; the method carries on.
            createBufferedImage("");

        } catch (IOException e)
        {
            e.printStackTrace();

        }
        
        // String.replace swaps every ".pyx" in the name, not only the suffix.
        if (fileName.endsWith(".pyx"))
        {
            fileName = fileName.replace(".pyx", ".pdf");

        } else if (fileName.endsWith(".pdf"))
        {

        } else
        {
            fileName = fileName + ".pdf";
        }

        int A4_HEIGHT = 297;
        int A4_WITH = 210;

        // points per millimetre (72 points per inch)
        double POINTS_PER_MM = 2.8346456692913384;

        PDDocument document = null;

        boolean nameAndAddressEntered = false;
        

        int fontSize = 12;
        
        try
        {
            document = new PDDocument();

            // A4 in points: 210 * 2.8346 = 595.28 rounds to 595 wide, and 297 * 2.8346 = 841.89
            // rounds to 842 high.
            double page_WITH = A4_WITH * POINTS_PER_MM;
            double page_HEIGHT = A4_HEIGHT * POINTS_PER_MM;

            int w = (int) Math.round(page_WITH);
            int h = (int) Math.round(page_HEIGHT);
            
            // The same rectangle is reused for every overflow page.
            PDRectangle pdr = new PDRectangle(w,h);
            PDPage page = new PDPage(pdr);
            setPdfPage(page);
            
            document.addPage(getPdfPage());

            PDPageContentStream contentStream = null;
            
            
            // Only FIELD objects are kept, in design order. Later passes depend on this order, for
            // example fieldObjects.get(0) for row height.
            for (InvoiceDesignObject ido : statementDesignObjects)
            {

                if (ido.getObjectType().equals("FIELD"))
                {
                    fieldObjects.add(ido);
                    p("ido name " + ido.getObjectText());
                    p("ido font " + ido.getFontName());
                    p("ido font " + ido.getFillColor());
                    p("");
                }
            }

            int height = 0;
            
            

            boolean dateEntered = false;
            boolean commentsEntered = false;
            boolean pageEntered = false;
            
            
            // Matching is by substring, so one design field can hit several branches. For example,
            // "PAGES" also contains "PAGE". A continue in an earlier branch skips all later checks
            // for that field, including CARRIED and PAGES.
            for (InvoiceDesignObject idof : fieldObjects)
            {

                // The name and address object is recorded on every match, even when drawing is
                // skipped below.
                if (idof.getObjectText().contains("NAME"))
                {

                    /*
                     * the customer name and address is a special
                     * case because it
                     * can be multiple lines of text that need to be properly
                     * spaced on the statement
                     */
                    setNameAddressObject(idof);
                    
                    if (nameAndAddressEntered)
                    {
                        continue;
                    }
                    
                    // Opened in append mode with compression, so the text is added after any
                    // content already on the page instead of replacing it.
                    contentStream = new PDPageContentStream(document, getPdfPage(), true, true);
                    setPdfStream(contentStream);

                    contentStream.setNonStrokingColor(idof.getFillColor());

                    int headerFontSize = 12;
                    contentStream.setFont(loadSelectedFont(idof.getFontName()), headerFontSize);
                                
                    
                    // line spacing
                    height = getFontCharHeight(getNameAddressObject()) + 2;
                    
                    int lineSpacing = height;
                    int lineCounter = 0;
                    
                    // font size
                    fontSize = getNameAddressObject().getFontSize();
                    
                    //create a graphics object with the buffered image               
                    Graphics2D g = getBufferedImageInTransformation().createGraphics();
               
                    // font with font size
                    Font font = getFontNameStyleAndSize(getNameAddressObject().getFontName(), fontSize);
                    
                    g.setFont(font);
                    
                    // the statement customer name and address
                    String[] addressSorted = FormatAddress.formatAddress(getTheMainCustomer(), getTheContact());
                   
                    for (int i = 0; i < addressSorted.length; i++)
                    {
                        
                        // Null or empty address lines are skipped without advancing height, so no
                        // blank gaps appear between printed lines.
                        if (addressSorted[i] == null || addressSorted[i].isEmpty())
                        {
                            
                        } else
                        {
                            // draw the line of text
                            p("Sorted Address from loop " + addressSorted[i]);
                            
                            // Height starts at one line spacing and grows before drawing, so the
                            // first printed line sits two spacings below Y1. For example, with
                            // spacing 12 the lines fall at 24, 36, 48.
                            height += lineSpacing;
                      
                            
                            contentStream.beginText();
                            // The PDF origin is bottom-left while design Y values run down from
                            // the top, hence page_HEIGHT minus Y1 minus the running offset. X is
                            // inset 5 points from the field edge.
                            contentStream.moveTextPositionByAmount(getNameAddressObject().getX1() + 5, (float)(page_HEIGHT-getNameAddressObject().getY1() - height));
                            contentStream.drawString(addressSorted[i]);
                            contentStream.endText();
                            
                            lineCounter++;
                            
                            contentStream.close();
                            
                        }

                    }

                }
                
                if (contentStream != null)
                {
                    contentStream.close();
                }
                
                if (idof.getObjectText().contains("STATEMENT_DATE"))
                {
                    
                    if (dateEntered)
                    {
                        continue;
                    }
                    
                    setCurrentDesignObject(idof);
                    
                    setDateDesignObject(idof);
                    
                        contentStream.setNonStrokingColor(idof.getFillColor());
                        contentStream.setFont(loadSelectedFont(idof.getFontName()), idof.getFontSize());

                        Calendar cal = Calendar.getInstance();
                        long d1 = cal.getTimeInMillis();

                        java.sql.Date sqlDate = new java.sql.Date(d1);   // convert back to sql dateFormat -- still with timestamp
                        // The statement date is the moment of generation, not the end date from
                        // the chooser: day without a leading zero, abbreviated month, four-digit
                        // year.
                        SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy");
                        String formattedDate = sdf.format(sqlDate);     // formatted java.sql.Date -- without timestamp!!!

                        height = getFontCharHeight(idof) + 2;

                        fontSize = idof.getFontSize();
                        

                        //create a graphics object with the buffered image               
                        Graphics2D g = getBufferedImageInTransformation().createGraphics();

                        // font with font size
                        Font font = getFontNameStyleAndSize(idof.getFontName(), fontSize);

                        g.setFont(font);
                        

                        for (int ii = 0; ii < 1; ii++)
                        {

                            contentStream.beginText();
                            contentStream.moveTextPositionByAmount(idof.getX1(), (float)(page_HEIGHT-idof.getY1() - height));
                            contentStream.drawString(formattedDate);
                            contentStream.endText();

                        }
                        
                        dateEntered = true;
                    

                } else
                {
                    p("NO DATE TEXT AVAILABLE");
                }
                
                if (contentStream != null)
                {
                    contentStream.close();
                }

                 if (idof.getObjectText().contains("COMMENTS"))
                {
                     
                     if (commentsEntered)
                     {
                         continue; // it has already been entered so don't do it again!!!
                                          
                     }
                     
                     contentStream.setNonStrokingColor(idof.getFillColor());
                     contentStream.setFont(loadSelectedFont(idof.getFontName()), idof.getFontSize());

                     height = getFontCharHeight(idof) + 2;

                     fontSize = idof.getFontSize();
                                        
                     //create a graphics object with the buffered image               
                     Graphics2D g = getBufferedImageInTransformation().createGraphics();

                     // font with font size
                     Font font = getFontNameStyleAndSize(idof.getFontName(), fontSize);

                     FontMetrics metrics = g.getFontMetrics(font);

                     g.setFont(font);     

                     for (int ii = 0; ii < 1; ii++)
                     {

                         contentStream.beginText();
                         contentStream.moveTextPositionByAmount(idof.getX1() + 5, (float)(page_HEIGHT-idof.getY1() - height - (height * ii)));
                                                 
                         contentStream.drawString("");
                         contentStream.endText();

                     }
                     commentsEntered = true;
                }
                
                if (contentStream != null)
                {
                    contentStream.close();
                }
                 
                 if (idof.getObjectText().contains("PAGE"))
                 {
                     
                     p("ido field "+idof.getObjectText());
                     p("ido field "+idof.getFontName());
                     p("ido field "+idof.getFillColor());
                     p("ido field "+idof.getFontSize());

                     
                     if (pageEntered)
                     {
                         continue; // it has already been entered so don't do it again!!!
                                          
                     }
                     
                     contentStream.setNonStrokingColor(idof.getFillColor());
                     contentStream.setFont(loadSelectedFont(idof.getFontName()), idof.getFontSize());


                     // The first page always shows page "1"; later pages get numberOfPagesNeeded
                     // through addCustomerDataToMultiPageStatementsReally.
                     String carriedForwardString = "1";

                     height = getFontCharHeight(idof);


                     // Size 10 is used only for the AWT font; the PDF text uses the field's own
                     // size.
                     fontSize = 10;

                     //create a graphics object with the buffered image               
                     Graphics2D g = getBufferedImageInTransformation().createGraphics();

                     // font with font size
                     Font font = getFontNameStyleAndSize(idof.getFontName(), fontSize);

                     g.setFont(font);

                                         

                     p("DRAWING THE EXTRA DATE");
                        contentStream.beginText();
                        contentStream.moveTextPositionByAmount(idof.getX1(), (float)(page_HEIGHT-idof.getY1() - height));
                        contentStream.drawString(carriedForwardString);
                        contentStream.endText();
                    
                    pageEntered = true;

                } else
                {
                    p("NO EXTRA PAGER DATE TEXT AVAILABLE");
                }
                
                if (getPdfStream() != null)
                {
                    getPdfStream().close();
                }
                
                
                if (idof.getObjectText().contains("CARRIED"))
                {
                    
                    setCarriedForwareObject(idof);
                }
                
                if (idof.getObjectText().contains("PAGES"))
                {
                    
                    setPagesObject(idof);
                }

            }
            
            for (InvoiceDesignObject idof : fieldObjects)
            {
                p("ido objects are + "+idof.getObjectText());
                // From here on every field is drawn at size 10. This also changes the shared
                // design objects held in statementDesignObjects, so the new size carries into
                // later calls. It also keeps the PDF font size equal to the size 10 AWT font used
                // to measure widths for right alignment.
                idof.setFontSize(10);
            }

            p("");
            
            int tempYCoordinate = 0;
            
            int yCorodinate = 0;
            
            
            boolean quantityWorkDone = false;
            boolean descWorkDone = false;
            boolean discountWorkDone = false;
            boolean vatrateWorkDone = false;
            
            balanceHoder = 0;
            
            boolean balanceEntered = false; // used so the balance is only entered once!!!
                               
            int maxHeight = 2500;
            
            int noOfStatementLines = 0;
            
            String csName = "a";
            
            for (StatementObject so : customerStatementLineItemsAL)
            {
                
                // Reset per row so each row gets its own balance cell. A second BALANCE_COLUMN
                // field in the same row ends the inner loop early.
                balanceEntered = false;
                
                noOfStatementLines++;
                                
                // Line height comes from the first field object. With at least one line item and
                // no FIELD objects, get(0) throws IndexOutOfBoundsException.
                height = getFontCharHeight(fieldObjects.get(0)) + 2;
                
                
                // The row count includes the current row and is doubled before the comparison. For
                // example, with size 10 text giving height 12 and a description column ending at
                // Y2 = 600, the break happens when count * 24 > 600, which is on the 26th row of a
                // page.
                if (((noOfStatementLines * height) *2) > maxHeight)
                {
                    for (InvoiceDesignObject idof : fieldObjects)
                    {
                        contentStream.setFont(loadSelectedFont(idof.getFontName()), idof.getFontSize());
                        
                        // On a full page, "CONTINUED >>" is written in the statement total
                        // position before the page is closed.
                        if (idof.getObjectText().contains("STATEMENT_TOTAL"))
                        {
                            
                            getPdfStream().setNonStrokingColor(idof.getFillColor());
                            getPdfStream().setFont(loadSelectedFont(idof.getFontName()), idof.getFontSize());

                            height = getFontCharHeight(idof) + 2;

                            fontSize = idof.getFontSize();
                            
                            
                                                    
                            //create a graphics object with the buffered image               
                            Graphics2D g = getBufferedImageInTransformation().createGraphics();

                            // font with font size
                            Font font = getFontNameStyleAndSize(idof.getFontName(), fontSize);

                            g.setFont(font);

                            for (int ii = 0; ii < 1; ii++)
                            {

                                contentStream.beginText();
                                contentStream.moveTextPositionByAmount(idof.getX1()+5, (float)(page_HEIGHT-idof.getY1() - height));
                                contentStream.drawString("CONTINUED >>");
                                contentStream.endText();

                            }
                             
                        }
                        
                    }
                    
                    if (getPdfStream() != null)
                    {
                        getPdfStream().close();
                    }
                    
                    
                    PDPage newPage = new PDPage(pdr);                   
                    setPdfPage(newPage);
                    
                    csName = csName + "a";
                                        
                    document.addPage(newPage);
                    
                    // A fresh page needs no append mode.
                    PDPageContentStream nextContentStream =  new PDPageContentStream(document, getPdfPage());
                    setPdfStream(nextContentStream);
                    
                    // Both counters are reset so rows restart at the top of the columns on the new
                    // page.
                    noOfStatementLines = 0;
                    
                    yCorodinate = 0;
                    
                    // Incremented before the call, so the new page's number is passed on.
                    numberOfPagesNeeded++;
                    
                    try
                    {
                        addCustomerDataToMultiPageStatementsReally(getPdfStream(),  page_HEIGHT, numberOfPagesNeeded);
                    } catch (ClassNotFoundException e)
                    {
                        e.printStackTrace();
                    }
                    
                }
                                
                p("");
                p("Processing statement line items array "+so.getStatementItemDescription());
                p("");
                
                // The per-row flags make each column draw once per row; a second design field of
                // the same column type is skipped.
                descWorkDone = false;
                quantityWorkDone = false;
                discountWorkDone = false;
                vatrateWorkDone = false;
                
                InvoiceDesignObject idof = null;             
                
                for(int i = 0; i< fieldObjects.size(); i++)
                {
                    
                    idof = fieldObjects.get(i);    
                    
                    p("object name is "+idof.getObjectText()+" " +i+" of a total of "+fieldObjects.size());
                    
                    contentStream = getPdfStream();
                    
                    if (idof.getObjectText().contains("DESCRIPTION_COLUMN"))
                    {
                     p("Processing description object. x1 "+ idof.getX1() + "  and x2 is " + idof.getX2());
                     
                     if (descWorkDone)
                     {
                         p("Description work is done");
                         continue;
                     }
                                          
                     getPdfStream().setNonStrokingColor(idof.getFillColor());
                     getPdfStream().setFont(loadSelectedFont(idof.getFontName()), idof.getFontSize());

                     // Concatenation turns a null description into the text "null" instead of
                     // failing.
                     String desc = "" + so.getStatementItemDescription();

                     String newDesc = "Balance Forward";
                     
                     String openDescBal = "Opening Balance";

                     // Any description containing these phrases is shown as exactly the phrase,
                     // dropping surrounding text.
                     if (desc.contains("Balance Forward"))
                     {
                        desc = newDesc;
                                              
                    }
                    if (desc.contains("Opening Balance"))
                     {
                        desc = openDescBal;
                               
                    }

                    height = getFontCharHeight(idof) + 2;

                    fontSize = idof.getFontSize();
                    fontSize = 10;


                    //create a graphics object with the buffered image               
                    Graphics2D g = getBufferedImageInTransformation().createGraphics();

                    // font with font size
                    Font font = getFontNameStyleAndSize(idof.getFontName(), fontSize);

                    g.setFont(font);
                    p("Description font to string " + font.toString());
                    p("font size "+fontSize);

                    // This works out to idof.getY2(), so after the first description cell the
                    // page-break test compares against the bottom of the description column
                    // instead of 2500.
                    maxHeight = (int)(page_HEIGHT -(page_HEIGHT - idof.getY2()));                   
                    
                    contentStream.beginText();
                     
                         
                           
                             p("drawing left aligned description text " + desc + " x pos " + (idof.getX1()+5));
                             contentStream.moveTextPositionByAmount(idof.getX1() + 5, (float)(page_HEIGHT-idof.getY1() - height - yCorodinate));
                     
                    contentStream.drawString(desc);

                    
                    tempYCoordinate += height;
                    p("temp y "+tempYCoordinate);
                    
                    contentStream.endText();
                                        
                    descWorkDone = true;
                     
                     
                    } 
                    if (contentStream != null)
                    {
                        contentStream.close();
                    }
                    
                    if (getPdfStream() != null)
                    {
                        getPdfStream().close();
                    }
                    
                    if(idof.getObjectText().contains("DATE_COLUMN"))
                    {
                        
                     if (quantityWorkDone)
                     {
                         continue;
                     }
                     
                     contentStream.setNonStrokingColor(idof.getFillColor());
                     contentStream.setFont(loadSelectedFont(idof.getFontName()), idof.getFontSize());

                    getArrayOfTextLines(idof, "" + so.getStatementDate());

                    height = getFontCharHeight(idof) + 2;
                     
                    String formattedDate = gDate(so.getStatementDate());

                    fontSize = idof.getFontSize();
                    fontSize = 10;


                    //create a graphics object with the buffered image               
                    Graphics2D g = getBufferedImageInTransformation().createGraphics();

                    // font with font size
                    Font font = getFontNameStyleAndSize(idof.getFontName(), fontSize);

                    g.setFont(font);

                    
                    
                    contentStream.beginText();
                    
                    contentStream.moveTextPositionByAmount(idof.getX1()+5,  (float)(page_HEIGHT-idof.getY1() - height - yCorodinate));
                     contentStream.drawString(formattedDate);
                    
                    contentStream.endText();
                    
                    quantityWorkDone = true;
                     
                    }
                    
                    if (contentStream != null)
                    {
                        contentStream.close();
                    }
                    
                    if (idof.getObjectText().contains("DEBIT_COLUMN"))
                    {
                     if (discountWorkDone)
                     {
                         continue;
                     }
                     
                     contentStream.setNonStrokingColor(idof.getFillColor());
                     contentStream.setFont(loadSelectedFont(idof.getFontName()), idof.getFontSize());

                    
                     height = getFontCharHeight(idof) + 2;
                    
                    String debitValueString = "";
                                        
                    String description = so.getStatementItemDescription();
                    
                    
                    // This uses an exact match, unlike the contains() tests elsewhere. A "Balance
                    // Forward" row shows no debit and is not counted in currentMonthDebits, yet
                    // its amount still enters the running balance below.
                    if (description.equals("Balance Forward"))
                    {
                        debitValueString = "";
                    } else
                    {
                     
                    
                        // Only positive debits are printed and summed; zero or negative amounts
                        // leave the cell blank.
                        if (so.getStatementDebitAmount() > 0)
                        {
                            BigDecimal debitValue = StaticBigDecimal.getBigDecimalString(so.getStatementDebitAmount());
                            debitValueString = StaticBigDecimal.getBigDecimalString(debitValue);
                            currentMonthDebits+= so.getStatementDebitAmount();
                        }
                    
                    }
                                        

                    fontSize = idof.getFontSize();
                    fontSize = 10;


                    //create a graphics object with the buffered image               
                    Graphics2D g = getBufferedImageInTransformation().createGraphics();

                    // font with font size
                    Font font = getFontNameStyleAndSize(idof.getFontName(), fontSize);

                    FontMetrics metrics = g.getFontMetrics(font);

                    g.setFont(font);

                    
                    
                    contentStream.beginText();
                    
                    // Right-aligned: the text ends at the field's X2, its width measured with the
                    // AWT metrics at size 10.
                    int lineWidth = metrics.stringWidth(debitValueString);
                    
                    
                    contentStream.moveTextPositionByAmount(idof.getX2() - lineWidth, (float)(page_HEIGHT-idof.getY1() - height  - yCorodinate));
                     contentStream.drawString(debitValueString);
                    
                    contentStream.endText();
                    
                    discountWorkDone = true;
                     
                    } else
                    {
                        p("NO DISCOUNT TEXT AVAILABLE");                        
                    }
                    
                    if (contentStream != null)
                    {
                        contentStream.close();
                    }
                    
                    if (idof.getObjectText().contains("CREDIT_COLUMN"))
                    {
                     if (vatrateWorkDone)
                     {
                         continue;
                     }
                     
                     contentStream.setNonStrokingColor(idof.getFillColor());
                     contentStream.setFont(loadSelectedFont(idof.getFontName()), idof.getFontSize());

                     
                    String creditValueString = "";
                    
                    
                    // Only positive credits are printed; otherwise the cell stays blank.
                    if (so.getStatementCreditAmount() > 0)
                    {
                        BigDecimal creditValue = StaticBigDecimal.getBigDecimalString(so.getStatementCreditAmount());
                        creditValueString = StaticBigDecimal.getBigDecimalString(creditValue);
                    }

                   height = getFontCharHeight(idof) + 2;

                    

                    fontSize = idof.getFontSize();
                    fontSize = 10;


                    //create a graphics object with the buffered image               
                    Graphics2D g = getBufferedImageInTransformation().createGraphics();

                    // font with font size
                    Font font = getFontNameStyleAndSize(idof.getFontName(), fontSize);

                    FontMetrics metrics = g.getFontMetrics(font);

                    g.setFont(font);

                    contentStream.beginText();


                    int lineWidth = metrics.stringWidth(creditValueString);
                    
                    
                    contentStream.moveTextPositionByAmount(idof.getX2() - lineWidth, (float)(page_HEIGHT-idof.getY1() - height - yCorodinate));
                     contentStream.drawString(creditValueString);
                    
                    contentStream.endText();


                    
                    vatrateWorkDone = true;
                                        
                     
                    } else
                    {
                        p("NO VAT RATE TEXT AVAILABLE");                        
                    }
                    
                    if (contentStream != null)
                    {
                        contentStream.close();
                    }
                    
                    if (idof.getObjectText().contains("BALANCE_COLUMN"))
                    {
                        p("Doing balance work now . . . "+balanceEntered);
                        if (balanceEntered)
                         { 
                            break; // get out of the for loop its done!!!
                         } 
                        
                        
                        contentStream.setNonStrokingColor(idof.getFillColor());
                        contentStream.setFont(loadSelectedFont(idof.getFontName()), idof.getFontSize());
                        // When several rows mention "Balance Forward", the last one's debit wins.
                        if (so.getStatementItemDescription().contains("Balance Forward"))
                        {
                            balanceForward = so.getStatementDebitAmount();
                            
                        }

                        // The running balance is debits minus credits taken in list order. For
                        // example, a 100 balance forward, a 50 debit and a 30 credit print
                        // balances of 100, 150 and 120.
                        balanceHoder += so.getStatementDebitAmount();

                        balanceHoder -= so.getStatementCreditAmount();

                        p("");
                        p("Doing balance work now REPEAT. . ."+balanceHoder);


                        BigDecimal balance = StaticBigDecimal.getBigDecimalString(balanceHoder);
                        String bal = StaticBigDecimal.getBigDecimalString(balance);

                        height = getFontCharHeight(idof) + 2;
                        fontSize = idof.getFontSize();
                        fontSize = 10;

                        //create a graphics object with the buffered image               
                        Graphics2D g = getBufferedImageInTransformation().createGraphics();

                        // font with font size
                        Font font = getFontNameStyleAndSize(idof.getFontName(), fontSize);

                        FontMetrics metrics = g.getFontMetrics(font);

                        g.setFont(font);
                        contentStream.beginText();
                        int lineWidth = metrics.stringWidth(bal);

                        contentStream.moveTextPositionByAmount(idof.getX2() - lineWidth, (float)(page_HEIGHT-idof.getY1() - height - yCorodinate));
                        contentStream.drawString(bal);
                        contentStream.endText();

                        balanceEntered = true;
                    }
                    
                      tempYCoordinate += 5;
                }
                
                if (contentStream != null)
                {
                    contentStream.close();
                }
                
                if (getPdfStream() != null)
                {
                    getPdfStream().close();
                }
                
                // Rows are a fixed 15 points apart whatever the font height.
                yCorodinate += 15;
                
                p("y coordinate -> "+yCorodinate);
                 
            }
            
            // The final running balance is kept so the total can be drawn even though balanceHoder
            // is zeroed after each total or overdue field.
            double balanceHolderFinal = balanceHoder;
            boolean overdueEntered = false;
            boolean totalEntered = false;
            String totalOverdue = "";
            
            for (InvoiceDesignObject idof : fieldObjects)
            {
                
                if (idof.getObjectText().contains("STATEMENT_TOTAL") && !totalEntered)
                {
                    balanceHoder = balanceHolderFinal;
                    
                    p("***********************ADDING THE STATEMENT TOTAL NOW ****************************");
                    
                    getPdfStream().setNonStrokingColor(idof.getFillColor());
                    getPdfStream().setFont(loadSelectedFont(idof.getFontName()), 12);
                    
                    
                    BigDecimal balance = StaticBigDecimal.getBigDecimalString(balanceHoder);
                    
                    // The overdue figure is only filled when the final balance exceeds (debits
                    // from rows not named exactly "Balance Forward" minus the balance forward),
                    // otherwise it stays "". For example, with no balance forward, one 50.00 debit
                    // and one 30.00 credit, the final balance is 20 and debitsBal is 50, so 20 -
                    // 50 is negative and the overdue fields print empty.
                    double debitsBal = currentMonthDebits - balanceForward;
                    if ((balanceHoder - debitsBal) > 0)
                    {
                    
                    totalOverdue = StaticBigDecimal.subtractBigDecimal(balanceHoder, debitsBal);
                    }
                    
                    String bal = StaticBigDecimal.getBigDecimalString(balance);
                    
                    // When ticked, the final balance is stored against the selected customer with
                    // the date from the end date chooser. If this throws SQLException, the rest of
                    // the try block, including saving the PDF, is skipped and only a warning is
                    // shown.
                    if (chckbxAddBalanceForward.isSelected())
                    {
                        Balance balObject = new Balance();
                        balObject.setAmount(balanceHoder);
                                       
                        Date endDate = new java.sql.Date(dateEndDateChooser.getDate().getTime());
                        
                        balObject.setDate(endDate);
                        
                        balObject.setCustomerId(getSelectedCustomer().getCustomerId());
                        
                        addBalanceEntryToDatabase(balObject);
                    
                    }
                    
                  height = getFontCharHeight(idof) + 2;
                    fontSize = idof.getFontSize();


                    //create a graphics object with the buffered image               
                    Graphics2D g = getBufferedImageInTransformation().createGraphics();

                    // font with font size
                    Font font = getFontNameStyleAndSize(idof.getFontName(), fontSize);

                    g.setFont(font);
                    

                    for (int ii = 0; ii < 1; ii++)
                    {
                        contentStream.beginText();
                    
                        contentStream.moveTextPositionByAmount(idof.getX1() + 5, (float)(page_HEIGHT-idof.getY1() - height));
                        contentStream.drawString(bal);
                    
                        contentStream.endText();
                    }
                    
                    balanceHoder = 0;
                    
                    totalEntered = true;
                    
                }
                
                // The && binds tighter than ||, so the overdueEntered guard applies only to "90";
                // every field whose text contains "30" or "60" is drawn each time, all with the
                // same totalOverdue string right-aligned at its X2.
                if (idof.getObjectText().contains("30") || idof.getObjectText().contains("60") || (idof.getObjectText().contains("90") && !overdueEntered))
                {
                   
                   getPdfStream().setNonStrokingColor(idof.getFillColor());
                    getPdfStream().setFont(loadSelectedFont(idof.getFontName()), 12);
                    
                    
                   height = getFontCharHeight(idof) + 2;
                    fontSize = idof.getFontSize();


                    //create a graphics object with the buffered image               
                    Graphics2D g = getBufferedImageInTransformation().createGraphics();

                    // font with font size
                    Font font = getFontNameStyleAndSize(idof.getFontName(), fontSize);
                    
                    FontMetrics metrics = g.getFontMetrics(font);

                    g.setFont(font);
                    

                    for (int ii = 0; ii < 1; ii++)
                    {
                        int lineWidth = metrics.stringWidth(totalOverdue);
                        contentStream.beginText();
                        contentStream.moveTextPositionByAmount(idof.getX2() - lineWidth, (float)(page_HEIGHT-idof.getY1() - height));
                        contentStream.drawString(totalOverdue);
                    
                        contentStream.endText();
                    }
                    
                    balanceHoder = 0;
                    
                    overdueEntered = true;
                    
                }
            }
            
            if (getPdfStream() != null)
            {
                getPdfStream().close();
            }
            
            p("Statement created "+fileName);    
            
            if(contentStream != null)
            {
                contentStream.close();
            }
            
            // If HOME_PATH was null, concatenation starts the path with the text "null", and these
            // four characters are cut off.
            if (newlyCreatedInvoice.trim().startsWith("null"))
            {
                newlyCreatedInvoice = newlyCreatedInvoice.substring(4);
                
            }
            
            PDDocumentInformation docInfo = new PDDocumentInformation();
            
            docInfo.setProducer("Pyxis PDF Numbering Engine 2.0");
            
            document.setDocumentInformation(docInfo);
            
            // Saved before the template merge, which uses this file as its data.
            document.save(newlyCreatedInvoice);
            document.close();
            
            p("Closing the document now "+fileName);
            
            String pdfTemplatePath = "";
                       
            // The complete stationery or a fields-only template is chosen by the radio button.
            if (rdoCompleteStatement.isSelected())
            {
                pdfTemplatePath = HOME_PATH+FILE_SEPARATOR+"PyxisInvoicingDirectory"+ FILE_SEPARATOR+"Stationary"+FILE_SEPARATOR+"Statement.pdf";
                
            } else
            {
                pdfTemplatePath = HOME_PATH+FILE_SEPARATOR+"PyxisInvoicingDirectory"+ FILE_SEPARATOR+"Stationary"+FILE_SEPARATOR+"Statement_Fields.pdf";
                
            }
            
                        
           String pagedTemplate = HOME_PATH+FILE_SEPARATOR+"PyxisInvoicingDirectory"+ FILE_SEPARATOR+"Stationary"+FILE_SEPARATOR+"StatementTemplate"+".pdf";
           
           // The page count is passed so the template gets as many pages as the data document.
           createDocumentWithCorrectNumberOfPages(pdfTemplatePath, pagedTemplate, numberOfPagesNeeded);

            // add the statement data to the paged template
           try
           {
               // Failures in the merge are only logged; the emailer still runs afterwards.
               addInvoiceDataToDesignedInvoice(newlyCreatedInvoice, pagedTemplate, numberOfPagesNeeded);
           } catch (COSVisitorException e)
           {
               e.printStackTrace();
           } catch (IOException e)
           {
               e.printStackTrace();
           }

            
            
            
        } catch (IOException e)
        {
            showErrorMessage("ERROR EXPORTING PDF DOCUMENT (E1319) " + NEWLINE + e.getMessage(), "PDF EXPORT ERROR");
            e.printStackTrace();
            // The document is closed on failure as well, so its resources are released even when
            // saving did not happen.
            if (document != null)
            {
                try
                {
                    document.close();
                } catch (IOException e2)
                {
                    e2.printStackTrace();
                    showErrorMessage("ERROR EXPORTING PDF DOCUMENT (E1326) " + NEWLINE + e2.getMessage(), "PDF EXPORT ERROR");
                }
            }
        } catch (COSVisitorException e)
        {
            e.printStackTrace();
            showErrorMessage("ERROR EXPORTING PDF DOCUMENT (E1334) " + NEWLINE + e.getMessage(), "PDF EXPORT ERROR");
            if (document != null)
            {
                try
                {
                    document.close();
                } catch (IOException e2)
                {
                    e2.printStackTrace();
                    showErrorMessage("ERROR EXPORTING PDF DOCUMENT (E1341) " + NEWLINE + e2.getMessage(), "PDF EXPORT ERROR");
                }
            }
        } catch (SQLException e)
        {
            showWarningMessage("Error adding balance to Balances table", "Data Error");
            e.printStackTrace();
        }
        
        
            // pass the statement on to the emailer
            Emailer.getInstance("PyxisInvoicing", frmPyxisInvoicing, fileName, new String[]{getTheContact().getEmailAddress()}, new String[]{""}, getTheContact().getFirstName(), newlyCreatedInvoice, bulkStatements);
        

    }
}
