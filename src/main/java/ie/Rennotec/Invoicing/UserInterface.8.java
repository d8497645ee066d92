package ie.Rennotec.Invoicing;

import com.toedter.calendar.JDateChooser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * Pyxis Invoicing - Java Application
 */
public class UserInterface implements PyxisInvoicingPaths, TableModelListener
{

        /**
         * createDeliveryNote does nothing while this is false.
         */
        boolean fullyLoaded = false;

        /**
         * These are static, so the line-item collections are shared by every UserInterface
         * instance; enterInvoice clears all three.
         */
        static ArrayList<LineItem> lineItemObjectsArray = new ArrayList<LineItem>();
        static Vector<String> lineItemsColumnNames = new Vector<String>();
        static Vector<Vector<Object>> lineItemsRowData = new Vector<Vector<Object>>();

        static TableColumn tableColumn;
	
        Invoice invoice;        
        ArrayList<InvoiceDesignObject> invoiceDesignObjects = new ArrayList<InvoiceDesignObject>();
        
        Vector<String> jobsTableColumnNames = new Vector<String>();
        Vector<Vector<Object>> jobsTableRowData = new Vector<Vector<Object>>();
                        
        static ArrayList<CustomerContact> custArrayList = new ArrayList<CustomerContact>();
        
        /**
         * This field has the same name as its type. Where a simple name could mean either, Java
         * picks the variable, so CustomerContact.member refers to this field and not to the class.
         */
        static CustomerContact CustomerContact;
        
        static Vector<String> customerTableColumnNames = new Vector<String>();
        static Vector<Vector<Object>> customerTableRowData = new Vector<Vector<Object>>();
        
        protected static JFrame frmPyxisInvoicing;        
        
        Vector<String> paymentColumnNames = new Vector<String>();
        Vector<Vector<Object>> paymentRowData = new Vector<Vector<Object>>();
        
        static ProgressDialog pd;
        
        private JLabel docTypeNumberLbl;
        private static JTextField subTotalTxt;
        private JTextField totalVatTxt;
        private static JTable invoiceTable;
        private JTable paymentsTable;
        private JTextField invoiceDescriptionTxt;
        private JDateChooser balanceDateChooser;
        private JDateChooser invoiceDateChooser;

        private JSpinner invoiceAmountSpin,invoiceNumberSpin;

        private JSpinner balanceAmountSpin;

        private JPanel panel_9;

        private JTabbedPane tabbedPane_1;

        
        /**
         * The column names are rebuilt on each call, but paymentRowData keeps growing, so every
         * call appends one row to those already shown. The five cells must follow the order of the
         * five names.
         */
        private void addPaymentDetailsToTable(Payment payment, int paymentId)
        {
            paymentColumnNames.clear();
            int columnCount = 5;
            
            paymentColumnNames.add("ID");
            paymentColumnNames.add("Date");
            paymentColumnNames.add("Cust No.");
            paymentColumnNames.add("Details");
            paymentColumnNames.add("Amount");

            Vector<Object> row = new Vector<Object>(columnCount);
            
            row.addElement(paymentId);
            row.addElement(payment.getPaymentDate());
            row.addElement(payment.getPaymentCustomerId());
            row.addElement(payment.getPaymentDescription());
            // The amount goes into the table as the string returned by getBigDecimalString, not as
            // a number.
            row.addElement(StaticBigDecimal.getBigDecimalString(payment.getPaymentAmount()));
           
            paymentRowData.add(row);
            updatePaymentTable();
            
        }
        
        
        /**
         * setDataVector replaces the columns of the model and the table rebuilds its own columns
         * from it, so the widths and renderers set below are lost on every call and must be
         * applied after it, never before.
         */
        public void updatePaymentTable()
        {
            
            //Get model of the Table            
            TableModel model = paymentsTable.getModel();            

            // set the selection mode , currently selection mode is set to single
            paymentsTable.setSelectionMode(
                    javax.swing.ListSelectionModel.SINGLE_SELECTION);
            
            ((DefaultTableModel)model).setDataVector(
                    paymentRowData, 
                    paymentColumnNames);
            
            if(paymentsTable.getRowCount() > 0)
            {
                //set the columns width
                paymentsTable.getColumnModel().getColumn(0).setPreferredWidth(60);
                paymentsTable.getColumnModel().getColumn(1).setPreferredWidth(90);
                paymentsTable.getColumnModel().getColumn(3).setPreferredWidth(160);
               
                // set the custom cell renderer
              
                int columnIndex = getColNames(paymentsTable, "Amount");
                tableColumn = paymentsTable.getColumnModel().getColumn(columnIndex);
                tableColumn.setCellRenderer(new InvoiceTableCellRenderer());
                
                columnIndex = getColNames(paymentsTable, "Date");
                tableColumn = paymentsTable.getColumnModel().getColumn(columnIndex);
                tableColumn.setCellRenderer(new InvoiceTableCellRenderer());
                               
            }
            
            // The overall balance is recomputed after every refresh of this table.
            updateOverallBalance();
            
        }
        
       
        protected JDateChooser getInvoiceDateChooser()
        {
            return invoiceDateChooser;
        }

        protected JTextField getInvoiceDescriptionTxt()
        {
            return invoiceDescriptionTxt;
        }

        protected JSpinner getInvoiceAmountSpin()
        {
            return invoiceAmountSpin;
        }

        protected JSpinner getInvoiceNumberSpin()
        {
            return invoiceNumberSpin;
        }

        protected JDateChooser getBalanceDateChooser()
        {
            return balanceDateChooser;
        }
       

        protected JSpinner getBalanceAmountSpin()
        {
            return balanceAmountSpin;
        }

                        
        /**
         * Validation runs before the confirmation prompt, and nothing is saved unless both pass.
         * The balance is refreshed whatever the outcome. After a save it is refreshed twice,
         * because addBalanceEntryToDatabase refreshes it too.
         */
        private void enterBalanceForward() throws SQLException
        {
            Balance bal = new Balance();
           
            bal.setDate(balanceDateChooser.getDate());
            bal.setCustomerId(getSelectedCustomer().getCustomerId());
            bal.setManualEntry(true);
            // The cast assumes the spinner model holds Double values; any other number type throws
            // ClassCastException here.
            bal.setAmount((Double)balanceAmountSpin.getValue());
            
            if(bal.isBalanceOk())
            {
                  
                //Are you sure
                
                if(areYouSure(String.format("Are you sure you wish to enter a Balance amount of %.2f at %s ",bal.getAmount(),bal.getDate()),"Confirmation"))
                {
                    // the balance data is valid and confirmed, save it to the database
                    addBalanceEntryToDatabase(bal);
                }
                
            }
            else
            {
                showErrorMessage(bal.getBalanceErrorMessage(),"Data Error");
            }
            
            updateOverallBalance();
            
        }
        
        
        /**
         * Parameters are bound in the order of the column list: customer, manual flag, amount,
         * date. A row count other than 1 only raises a warning; the connection is still closed and
         * the balance refreshed.
         */
        public void addBalanceEntryToDatabase(Balance bal) throws SQLException
        {
            String tableName = "BALANCES";
            PyxisInvoicingConnection pCon = new PyxisInvoicingConnection(frmPyxisInvoicing);
            Connection conn = pCon.openDatabaseConnection();
            String query =  new StringBuilder().append("INSERT into ")
                            .append(tableName).append(" ").append("(CustomerNo, ManualEntry, Amount, Date) VALUES (?, ?, ?, ?) ")
                            .toString();
            
            PreparedStatement stmt = conn.prepareStatement(query);

            java.sql.Date sqlDate = new java.sql.Date(bal.getDate().getTime());

            int i =1;
                                            
            stmt.setInt(i,bal.getCustomerId());
            i++;                                            
            stmt.setBoolean(i, bal.isManualEntry());
            i++;                                                 
            stmt.setDouble(i, bal.getAmount());
            i++;                                    
            stmt.setDate(i,sqlDate);
            i++;    
               
            int check = stmt.executeUpdate();                                    
            
            if(check != 1)
            {                
                showWarningMessage(new StringBuilder().append("The ").append(tableName).append(" was not updated.").toString(),"Error");
                                       
            }
                   
            pCon.closeConnection();
            
            updateOverallBalance();
            
        }
        
        
        private void clearInvoiceTotals()
        {
            subTotalTxt.setText("");
            totalVatTxt.setText("");
            totalVatTxt.setText("");
            docTypeNumberLbl.setText("");
        }
           

        /**
         * The current invoice, its line items and the totals are cleared before any check. A
         * duplicate number, invalid data or a declined confirmation therefore still leaves the
         * screen empty. The insert stores only a total, with Issued and BalanceOnly both true, and
         * writes no line items.
         */
        private void enterInvoice() throws SQLException
        {
            setInvoiceNumberSet(false);
            clearCurrentInvoice();
            clearInvoiceTotals();
            invoice = new Invoice();
            // inv and the invoice field are the same object, so the error message read from
            // invoice below reflects what is set through inv.
            Invoice inv = invoice;
            
            
            lineItemObjectsArray.clear();            
            lineItemsColumnNames.clear();
            lineItemsRowData.clear();
            inv.setDate(invoiceDateChooser.getDate());
            inv.setCustomerId(getSelectedCustomer().getCustomerId());
            // These casts assume the spinner models hold Double and Integer values respectively;
            // any other number type throws ClassCastException.
            inv.setInvoiceTotal((Double)invoiceAmountSpin.getValue());
            inv.setInvoiceId((Integer)invoiceNumberSpin.getValue());
            
            PyxisInvoicingConnection pConCheck = new PyxisInvoicingConnection(frmPyxisInvoicing);
            // The number check runs before the data check. Its early return also skips the balance
            // refresh at the end, which every other path reaches.
            if(!pConCheck.checkIfInvoiceNumberIsAvailable(inv.getInvoiceId()))
            {
                showWarningMessage("The invoice number you have chosen is NOT available.","Invoice Number Duplicate");
                return;
            }
                
            if(inv.invoiceDataOk)
            {
                        informUserAboutDateIfInFuture(inv.getDate());
                        // The arguments alternate with NEWLINE to break the prompt across lines:
                        // total, then date, then customer name. A total of 120.5 is shown as
                        // 120.50.
                        if(areYouSure(String.format("Are you sure you wish to enter an Invoice for %s the amount of %.2f EUROS, %s dated %s %s for %s %s. ",NEWLINE,inv.getInvoiceTotal(),NEWLINE,inv.getDate(),NEWLINE,getSelectedCustomer().getFirstName(),getSelectedCustomer().getLastName()),"Confirmation"))
                        {
                        //  the invoice data is valid and confirmed, save it to the database
                    
                            String tableName = "INVOICES";
                            PyxisInvoicingConnection pCon = new PyxisInvoicingConnection(frmPyxisInvoicing);
                            Connection conn = pCon.openDatabaseConnection();
                            String query =  new StringBuilder().append("INSERT into ")
                                            .append(tableName).append(" ").append("(CustId, InvoiceId, InvoiceTotal, Date, Issued, BalanceOnly) VALUES (?, ?, ?, ?, ?, ?) ")
                                            .toString();
                            PreparedStatement stmt = conn.prepareStatement(query);
                          
                            java.sql.Date sqlDate = new java.sql.Date(inv.getDate().getTime());
                          
                            int i =1;                                            
                                                       
                            stmt.setInt(i,inv.getCustomerId());
                            i++;                                            
                            stmt.setInt(i,inv.getInvoiceId());
                            i++;                                     
                            stmt.setDouble(i, inv.getInvoiceTotal());
                            i++;                                    
                            stmt.setDate(i,sqlDate);
                            i++;    
                            stmt.setBoolean(i, true);
                            i++;
                            stmt.setBoolean(i, true);
                            i++;                            
                            int check = stmt.executeUpdate();                                    
                           
                            if(check != 1)
                            {                
                                showWarningMessage(new StringBuilder().append("The ").append(tableName).append(" was not updated.").toString(),"Error");
                                       
                            }
                   
                            pCon.closeConnection();

                        }
                     
            }
            else
            {
                showWarningMessage(invoice.getInvoiceErrorMessage(),"Invoice Errors");
               
            }
            updateOverallBalance();            
          
        }
        

        protected JPanel getPanel_9()
        {
            return panel_9;
        }
        private JTextField customerSearchTxt;

        protected JTextField getCustomerSearchTxt()
        {
            return customerSearchTxt;
        }

        /**
         * Each space-separated word of text is compared with the upper-cased first, last and
         * company names, so only upper-case words can match those. The customer number must match
         * a word exactly. A customer matched by several words is listed once, in the order of its
         * first match. When nothing matches, the table is left as it was.
         */
        private void searchCustomersArrayList(String text)
        {
            ArrayList<CustomerContact> custAl = new ArrayList<CustomerContact>();
            String [] brokenString = text.split(" ");
            
            for(String txt : brokenString)
            {                
                if(custArrayList != null)
                {
                    for(CustomerContact c : custArrayList)
                    {
                        if(c.getFirstName().toUpperCase().contains(txt) || c.getLastName().toUpperCase().contains(txt) || String.valueOf(c.getCustomerId()).equals(txt))
                        {
                            if(!custAl.contains(c))
                            {                            
                                custAl.add(c);                            
                            }
                
                        }
                        if(c.getCompanyOrg() != null && c.getCompanyOrg().toUpperCase().contains(txt))
                        {
                            if(!custAl.contains(c))
                            {                            
                                custAl.add(c);                            
                            }
                
                        }
        
                    }
                }
                
            }
            if(custAl.size() > 0)
            {
                fillTableWithCustomersAl(custAl);
            }
        }

 
 public void loadJobsThatMatchSearch(String whereXEquals, String toSearchFor, String searchText)
        {
            p("Loading single Customer");

            String tableName = "ordersQuotes";

            PyxisInvoicingConnection dbConn = new PyxisInvoicingConnection(frmPyxisInvoicing);
            Connection con = dbConn.openDatabaseConnection();

            // First, clear all data from the Vectors
            jobsTableColumnNames.clear();
            jobsTableRowData.clear();

            // AND binds tighter than OR, so this matches rows where the chosen column equals
            // toSearchFor, P is YES and Cust_No equals searchText, plus every row whose Order_No
            // equals searchText whatever the other three tests give. whereXEquals is spliced in as
            // a column name because a placeholder can only bind a value.
            String sql = new StringBuilder().append(
                    "SELECT Id, Quantity, Job_Details, Price, Order_No, Cust_No  FROM ").append(tableName).append(" ").append(
                    "WHERE ").append(whereXEquals).append(
                    "=? AND P=? AND Cust_No=? OR  Order_No=? ").toString();
            
            p(new StringBuilder().append("Query is :").append(sql).toString());
            try
            {
                PreparedStatement preparedStmt = con.prepareStatement(sql);
               
                // searchText is bound twice, once to Cust_No and once to Order_No.
                preparedStmt.setString(1, toSearchFor);
                preparedStmt.setString(2, "YES");
                preparedStmt.setString(3, searchText);
                preparedStmt.setString(4, searchText);
                 
                int count = 0;
                ResultSet rSetS = preparedStmt.executeQuery();
                ResultSetMetaData mDataS = rSetS.getMetaData();
                int columns = mDataS.getColumnCount();
                for (int i = 1; i < columns + 1; i++)
                {
                    count++;
                }
                
                // set the column names
                 jobsTableColumnNames.add("ID");
                 jobsTableColumnNames.add("Quantity");
                 jobsTableColumnNames.add("Description");
                 jobsTableColumnNames.add("Price");
                 jobsTableColumnNames.add("Job No.");
                 jobsTableColumnNames.add("Cust No.");
                 
                 // put the data of each row into a vector
                 
                while (rSetS.next())
                {
                    
                    Vector<Object> row = new Vector<Object>(columns);
                    for (int i = 1; i < columns + 1; i++)
                    {
                        row.addElement(rSetS.getObject(i));                        
                    }
                    jobsTableRowData.addElement(row);                    
                                       
                }
                
            }       
            catch (SQLException e)
            {
                showErrorMessage(new StringBuilder().append("Error filling the table data: ").append(e.getMessage()).toString(),"Error PCI 4294");
                e.printStackTrace();
            }
            
            finally
            {
                // Runs after success and after an SQLException alike, so the connection is
                // released either way.
                dbConn.closeConnection();
            }
            
        }
   

        /**
         * Each row takes nine cells in the order of the nine column names. Print starts as true
         * for every customer, and the last cell holds the contact id.
         */
        private void fillTableWithCustomersAl(ArrayList<CustomerContact> al)
        {
            customerTableColumnNames.clear();
            customerTableRowData.clear();
            customerTableColumnNames.add("Cust No.");
            customerTableColumnNames.add("Last Name");
            customerTableColumnNames.add("First Name");
            customerTableColumnNames.add("Org.");
            customerTableColumnNames.add("Mobile");
            customerTableColumnNames.add("Telephone");
            customerTableColumnNames.add("Email");
            customerTableColumnNames.add("Print");
            customerTableColumnNames.add("Ct.");

            for (CustomerContact c : al)
            {
                p(new StringBuilder().append("check ").append(c.getFirstName()).toString());
            }

            for (int i = 0; i < al.size(); i++)
            {
                Vector<Object> row = new Vector<Object>(8);

                CustomerContact cust = new CustomerContact();
                cust = al.get(i);

                row.addElement(cust.getCustomerId());
                row.addElement(cust.getLastName());
                row.addElement(cust.getFirstName());
                row.addElement(cust.getCompanyOrg());
                row.addElement(cust.getMobileNumber());
                row.addElement(cust.getLandLine());
                row.addElement(cust.getEmailAddress());
                p(new StringBuilder().append("adding cust first ").append(cust.getEmailAddress()).toString());
                row.addElement((boolean) true);
                row.addElement(cust.getContactId());
                customerTableRowData.add(row);
            }

       
           updateCustomersTable();
           
        }
        

        protected JTabbedPane getTabbedPane_1()
        {
            return tabbedPane_1;
        }
       
        private void showProgressDialog()
        {
            // The dialog is positioned before it is shown, then raised above the frame.
            pd.setLocationRelativeTo(frmPyxisInvoicing);
            pd.setVisible(true);
            pd.toFront();
        }

        private static void hideProgressDialog()
        {
           
             pd.setVisible(false);
           
        }

        /**
         * When the design file is missing, the setup window is opened and nothing is printed.
         */
        private void printCurrentServiceInvoice() throws FileNotFoundException, IOException, ClassNotFoundException
        {
                // Cleared first so that an early return leaves no design from a previous print
                // behind.
                invoiceDesignObjects.clear();
                String tempPath = HOME_PATH + (FILE_SEPARATOR) + "PyxisInvoicingDirectory" + (FILE_SEPARATOR) + "Stationary" + FILE_SEPARATOR + "Service_Invoice_Fields.pyx";
                p("path is " + tempPath);
                File f = new File(tempPath);
                if (!f.exists())
                {
                   
                         showMessage("You must design a pdf invoice in Design View. " + NEWLINE + "The print invoice must be saved as Invoice_Fields.pyx");
                         PyxisInvoiceSetup.getInstance(frmPyxisInvoicing);
                         return;
                   
                }
                // The design file holds a serialized ArrayList<InvoiceDesignObject>. The cast is
                // unchecked, so an element of another type fails only when it is used. The stream
                // is closed in finally even if readObject throws.
                ObjectInputStream ois = new ObjectInputStream(new BufferedInputStream(new FileInputStream(tempPath)));
                try
                {
                    invoiceDesignObjects = (ArrayList<InvoiceDesignObject>) ois.readObject();
                } 
                finally
                {
                    ois.close();
                }

                String newlyCreatedInvoice = HOME_PATH + (FILE_SEPARATOR) + "PyxisInvoicingDirectory" + (FILE_SEPARATOR) + "Stationary" + FILE_SEPARATOR + "Service_Invoice_Fields.pdf";

                // The output name becomes "INVOICE " plus the current number plus ".pdf", for
                // example "INVOICE 42.pdf".
                prepareNewInvoice("INVOICE " + getCurrentInvoiceNumber(), newlyCreatedInvoice,PyxisInvoicingPaths.DocType.INVOICE);
        }
        private void printCurrentInvoice() throws FileNotFoundException, IOException, ClassNotFoundException
        {
            invoiceDesignObjects.clear();
            String tempPath = HOME_PATH + (FILE_SEPARATOR) + "PyxisInvoicingDirectory" + (FILE_SEPARATOR) + "Stationary" + FILE_SEPARATOR + "Invoice_Fields.pyx";
            p("path is " + tempPath);
            File f = new File(tempPath);

            // better make sure that the invoice fields design has been created first.
            if (!f.exists())
            {
               
                    showMessage("You must design a pdf invoice in Design View. " + NEWLINE + "The print invoice must be saved as Invoice_Fields.pyx");
                    PyxisInvoiceSetup.getInstance(frmPyxisInvoicing);
                    return;               
            }
            ObjectInputStream ois = new ObjectInputStream(new BufferedInputStream(new FileInputStream(tempPath)));
            try
            {
                invoiceDesignObjects = (ArrayList<InvoiceDesignObject>) ois.readObject();
            } finally
            {
                ois.close();
            }

            String newlyCreatedInvoice = HOME_PATH + (FILE_SEPARATOR) + "PyxisInvoicingDirectory" + (FILE_SEPARATOR) + "Stationary" + FILE_SEPARATOR + "Invoice_Fields.pdf";

            prepareNewInvoice("INVOICE " + getCurrentInvoiceNumber(), newlyCreatedInvoice,PyxisInvoicingPaths.DocType.INVOICE);
        }

        private void createDeliveryNote() throws FileNotFoundException, IOException, ClassNotFoundException
        {
            // Does nothing until fullyLoaded is set, and needs at least one row in the invoice
            // table. Unlike the invoice printers, it goes on through else instead of returning
            // after opening setup.
            if(fullyLoaded)
            {
                if(invoiceTable.getRowCount() == 0)
                {
                    showWarningMessage("No data has been entered . .","No Data");
                    return;
                
                }
                invoiceDesignObjects.clear();
                String tempPath = HOME_PATH + (FILE_SEPARATOR) + "PyxisInvoicingDirectory" + (FILE_SEPARATOR) + "Stationary" + FILE_SEPARATOR + "Delivery_Note.pyx";
                p("path is " + tempPath);
                File f = new File(tempPath);
                if (!f.exists())
                {


                    showMessage("You must design a pdf Delivery Note in Design View. " + NEWLINE + "The delivery note must be saved as Delivery_Note.pyx");
                    PyxisInvoiceSetup.getInstance(frmPyxisInvoicing);
                } else
                {
                    ObjectInputStream ois = new ObjectInputStream(new BufferedInputStream(new FileInputStream(tempPath)));
                    try
                    {
                        invoiceDesignObjects = (ArrayList<InvoiceDesignObject>) ois.readObject();
                    }
                    finally
                    {
                        ois.close();
                    }

                    String newlyCreatedInvoice = HOME_PATH + (FILE_SEPARATOR) + "PyxisInvoicingDirectory" + (FILE_SEPARATOR) + "Stationary" + FILE_SEPARATOR + "Delivery_Note.pdf";

                    prepareNewInvoice("Delivery_Note " + getCurrentInvoiceNumber(), newlyCreatedInvoice,PyxisInvoicingPaths.DocType.DELIVERYNOTE);
                }
            }
        }

        private void prepareNewInvoice(String invoiceNameAndNumber, String designedPdf, PyxisInvoicingPaths.DocType docType) throws IOException
        {
                // A failure to build the page image is only printed; the document is still
                // created.
                try
                {
                    createBufferedImage("");
                } catch (IOException ex)
                {
                    ex.printStackTrace();
                }
               
                 createNewInvoice(invoiceNameAndNumber + ".pdf" ,designedPdf , docType);
        }


        private void createBufferedImage(String path) throws IOException
        {
            // A4 page size in points
            double width = 595.275590551181;
            double height = 841.8897637795275;
            // A4 is 210 by 297 mm. At 72 points per inch that is 210 / 25.4 × 72 ≈ 595.28 and 297
            // / 25.4 × 72 ≈ 841.89. The int casts truncate this to a 595 by 841 pixel image.
            BufferedImage image = new BufferedImage((int) width, (int) height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D graphics = image.createGraphics();
            // ARGB pixels start fully transparent, so the page is filled with opaque white first.
            graphics.setPaint(new Color(255, 255, 255));
            graphics.fillRect(0, 0, image.getWidth(),
                    image.getHeight());
            
            setBufferedImageInTransformation(image);
        }        
        
}
