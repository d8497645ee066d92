/*
 * Copies built-in templates from the class-path resources under /ie/Rennotec/Invoicing/files/ into
 * the Stationary folder below the user's home directory. moveDefaultFiles reads each of nine .pyx
 * resources as a list of InvoiceDesignObject and writes it back out through saveArrayListToFile.
 * It then calls moveDefaultPDFFiles to copy the nine matching .pdf resources byte for byte. Files
 * already on disk are never overwritten, and a missing resource is skipped without a message.
 */
package ie.Rennotec.Invoicing;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import javax.swing.JDialog;

public class InstallDefaultFiles implements PyxisInvoicingPaths{
	
	/**
	 * Ends with a separator so that a bare file name can be appended; it names the same folder
	 * that createStationaryDirectory builds.
	 */
	static String dir_path = HOME_PATH + FILE_SEPARATOR +"PyxisInvoicingDirectory"+ FILE_SEPARATOR + "Stationary" + FILE_SEPARATOR; 
	
	/**
	 * Calls moveDefaultPDFFiles only after the .pyx loop, because the first successful
	 * saveArrayListToFile creates the folder that the PDF copy writes into.
	 */
	protected void moveDefaultFiles(){
		String[] fileNames = {"Invoice.pyx", "Service_Invoice.pyx", "Invoice_Fields.pyx", "Service_Invoice_Fields.pyx"
				, "Credit_Note.pyx", "Credit_Note_Fields.pyx","Statement.pyx", "Statement_Fields.pyx", "Delivery_Note.pyx"};
		
		for(String fileName : fileNames){
			InputStream is = getClass().getResourceAsStream("/ie/Rennotec/Invoicing/files/" + fileName); 
			
			// getResourceAsStream returns null when the resource is not packaged, so that template
			// is quietly left out.
			if(is!=null){//i.e the file exists.
				ObjectInputStream ois = null;
				/*Try to read the object */
				try
				{
					ois = new ObjectInputStream(new BufferedInputStream(is));
				    // The resource is read even when the target already exists;
				    // saveArrayListToFile then returns without writing, so templates already on
				    // disk survive a reinstall.
				    ArrayList<InvoiceDesignObject> invoiceDesignObjects = (ArrayList<InvoiceDesignObject>) ois.readObject();
								    
				    //Write the object to the default directory.
				    saveArrayListToFile(invoiceDesignObjects, dir_path + fileName);
				 
				}catch (FileNotFoundException e){
					// Each failure shows the same dialog and moves on to the next file, so one bad
					// template does not stop the rest.
					message.showErrorMessage(
							"Error installing default Pyxis Invoicing templates."+ NEWLINE +
							"This will not affect the application. However, "+ NEWLINE +
							"you will need to manually create templates "+ NEWLINE +
							"for Invoices, Statements, Credit Notes and"+ NEWLINE +
							"a Delivery Note from the Design View."
								, "ERROR INSTALLING TEMPLATES");
					
					e.printStackTrace();
				}catch (IOException e){
					message.showErrorMessage(
							"Error installing default Pyxis Invoicing templates."+ NEWLINE +
							"This will not affect the application. However, "+ NEWLINE +
							"you will need to manually create templates "+ NEWLINE +
							"for Invoices, Statements, Credit Notes and"+ NEWLINE +
							"a Delivery Note from the Design View."
								, "ERROR INSTALLING TEMPLATES");
					e.printStackTrace();
				}catch (ClassNotFoundException e){
					message.showErrorMessage(
							"Error installing default Pyxis Invoicing templates."+ NEWLINE +
							"This will not affect the application. However, "+ NEWLINE +
							"you will need to manually create templates "+ NEWLINE +
							"for Invoices, Statements, Credit Notes and"+ NEWLINE +
							"a Delivery Note from the Design View."
								, "ERROR INSTALLING TEMPLATES");
					e.printStackTrace();
				}
				finally{
					/*Close our streams */
					if(ois != null){
						try {ois.close();} catch (IOException e) {e.printStackTrace();}
					}
					// is is closed on its own because ois is still null if the ObjectInputStream
					// constructor fails while reading the stream header.
					try {is.close();} catch (IOException e) {e.printStackTrace();}
					
				}/* End File loading */
				
			}//end of if file!=null
			
		}//End of for file names
		moveDefaultPDFFiles();
	}
	
	protected void moveDefaultPDFFiles(){
		/*PDF files */
		String[] fileNames = {"Invoice.pdf", "Service_Invoice.pdf", "Invoice_Fields.pdf", "Service_Invoice_Fields.pdf"
				, "Credit_Note.pdf", "Credit_Note_Fields.pdf","Statement.pdf", "Statement_Fields.pdf", "Delivery_Note.pdf"};
		
		for(String fileName : fileNames){
			File file = new File(dir_path + fileName);
			if(!file.exists()){/*Don't overwrite */
				
				InputStream is = getClass().getResourceAsStream("/ie/Rennotec/Invoicing/files/" + fileName); 
				if(is!=null){//i.e the file exists.
					FileOutputStream fos = null;
					try {
						// No folder is created here; if it is missing, this throws
						// FileNotFoundException and the error dialog appears.
						fos = new FileOutputStream(dir_path + fileName);
					    int read = 0;
					    byte[] bytes = new byte[1024];

					    // read returns -1 at end of stream and may fill less than the 1024-byte
					    // buffer, so only the bytes actually read are written.
					    while ((read = is.read(bytes)) != -1) {
					    	fos.write(bytes, 0, read);
					    }
					    
					}catch (FileNotFoundException e){
						message.showErrorMessage(
								"Error installing default Pyxis Invoicing PDF templates."+ NEWLINE +
								"This will not affect the application. However, "+ NEWLINE +
								"you will need to manually create templates "+ NEWLINE +
								"for Invoices, Statements, Credit Notes and"+ NEWLINE +
								"a Delivery Note from the Design View."
									, "ERROR INSTALLING TEMPLATES");
						e.printStackTrace();
					}catch (IOException e){
						message.showErrorMessage(
								"Error installing default Pyxis Invoicing PDF templates."+ NEWLINE +
								"This will not affect the application. However, "+ NEWLINE +
								"you will need to manually create templates "+ NEWLINE +
								"for Invoices, Statements, Credit Notes and"+ NEWLINE +
								"a Delivery Note from the Design View."
									, "ERROR INSTALLING TEMPLATES");
						e.printStackTrace();
					}finally{
						/*Close our streams */
						try {is.close();} catch (IOException e) {e.printStackTrace();}
						if(fos != null){
							try {fos.close();} catch (IOException e) {e.printStackTrace();}
						}
					}/* End file copy */
				}
			}//End if(!exists)
		}// End for
	
	}
	
	
	/**
	 * Serialises the list in the same format moveDefaultFiles reads back, but only when filePath
	 * does not yet exist; IO failures go to the caller.
	 */
	public static void saveArrayListToFile(ArrayList<InvoiceDesignObject> idos, String filePath) throws IOException{
		
		//Make sure the stationary directory exists
		createStationaryDirectory();
		//Instantiate File
		File file = new File(filePath);
		
		//If the file does'nt already exist, then save it. If it does then just return.
		if(!file.exists()){
			FileOutputStream out = new FileOutputStream(filePath);
			ObjectOutputStream oout = new ObjectOutputStream(out);
			oout.writeObject(idos);
			oout.close();
		}
	}
	
	protected static File createStationaryDirectory(){//Creates the stationary directory.
		//HOME_PATH from interface PyxisInvoicingPaths
		
		File dir = new File(HOME_PATH + FILE_SEPARATOR + "PyxisInvoicingDirectory" + FILE_SEPARATOR + "Stationary");
		// Returns the same File whether the folder existed, was just created or mkdirs failed, so
		// a failure only shows when a later write fails.
		if(dir.exists())
			return dir;
		else{
			if(dir.mkdirs())
				return dir;
			else
				return dir;				
		}		
	}
	@Override
	public void setDialog(JDialog d, String s) {}
	@Override
	public void getDialog() {}

}
