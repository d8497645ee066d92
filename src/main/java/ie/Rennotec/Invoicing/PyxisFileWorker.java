/*
 * Reads and writes a one-string preferences file, PyxisInvoicingPreferences.prop, in the folder
 * named by PATH_TO_PREFS_FILE. getInstance keeps one shared instance and one shared Message, and
 * points that Message at the frame passed on each call. The file helpers are static, so they work
 * without getInstance. The file name is appended directly to PATH_TO_PREFS_FILE, so it lands
 * inside that folder only if the constant ends with a separator.
 */
package ie.Rennotec.Invoicing;

import ie.Rennotec.DisplayMessages.Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class PyxisFileWorker implements PyxisInvoicingPaths {
	
	// variables
	
	static PyxisFileWorker unique;
	static JFrame callingFrame;
	static Message msg;
	
	// construction
	
	private PyxisFileWorker(){
		
	}
	
	/**
	 * The instance and the Message are created once, but every call replaces callingFrame and
	 * re-targets the Message to the newest frame.
	 */
	public static PyxisFileWorker getInstance(JFrame form){

		callingFrame = form;
		
		// instantiate message class once, if it is null
		if(msg == null){

			msg = new Message();
		}
		
		msg.setAppMainWindow(callingFrame);
		
		if(unique == null){
			
			unique = new PyxisFileWorker();
		}

		return unique;
	}

	// methods

	@Override
	public void setDialog(JDialog d, String whichDialog) {

		
		
	}

	@Override
	public void getDialog() {

		
	}
	
	
	// preferences to save
		protected static void savePreferences(String stringToSave) throws IOException {
			
			
			// The folder is made first so that FileWriter can create the file; any existing
			// content is overwritten.
			createDirectory(PATH_TO_PREFS_FILE);
			
			File fileName = new File(PATH_TO_PREFS_FILE + "PyxisInvoicingPreferences.prop");
			FileWriter writer = new FileWriter(fileName);

			writer.write(stringToSave);				
			writer.close();			
		}
		
		
		protected static String getPreferences() throws IOException {
			
			createDirectory(PATH_TO_PREFS_FILE);
			
			String textFromFile = "";
			
			File fileName = new File(PATH_TO_PREFS_FILE + "PyxisInvoicingPreferences.prop");
			
			if(!fileName.exists()){
				
				// Returned when no preferences have been saved yet.
				return "true;true;true";
			}
			
			String textRead = "";
			
			InputStream in = new FileInputStream(fileName);
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			
			// readLine drops line endings and the lines are joined with nothing between them, so a
			// file holding "a" and "b" on two lines returns "ab".
			while((textRead = reader.readLine()) != null){
				
				textFromFile = textFromFile + textRead;
			}
			reader.close();
			
			
			return textFromFile;
		}
	
	/**
	 * Prints the path, then returns the File whether or not mkdirs succeeded.
	 */
	protected static File createDirectory(String directoryAndPath){

		System.out.println("creating directory " + directoryAndPath);
		File dir = new File(directoryAndPath);

		if(dir.exists()){
			return dir;
		}else{
			if(dir.mkdirs()){
				return dir;
			}
		}

		return dir;
	}
	

}
