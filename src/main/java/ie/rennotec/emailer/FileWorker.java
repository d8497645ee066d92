/*
 * Saves and reads a preferences text file, named by PREFS_FILE, inside a named subfolder of the
 * emailer folder under the user's home directory. Both reading and writing create that subfolder
 * first, so a new folder name works on first use.
 */
package ie.rennotec.emailer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileWorker implements SharedVARS {

	protected static void savePreferences(String folder, String textToSave)
			throws IOException {
		createDirectory(PATH_TO_EMAILER_FOLDER + FILE_SEPARATOR
				+ folder);
		File fileName = new File(PATH_TO_EMAILER_FOLDER + FILE_SEPARATOR
				+ folder + FILE_SEPARATOR + PREFS_FILE);
		// FileWriter replaces any earlier contents and uses the platform default charset, the same
		// one the reader in getPreferences uses.
		FileWriter fileWriter = new FileWriter(fileName);
		fileWriter.write(textToSave);
		fileWriter.close();
	}
	
	protected static String getPreferences(String folder) throws IOException {
		createDirectory(PATH_TO_EMAILER_FOLDER + FILE_SEPARATOR
				+ folder);
		String textFromFile = "";
		System.out.println("PATH -> " + PATH_TO_EMAILER_FOLDER + FILE_SEPARATOR
				+ folder + FILE_SEPARATOR	+ PREFS_FILE);
		File fileName = new File(PATH_TO_EMAILER_FOLDER + FILE_SEPARATOR
				+ folder + FILE_SEPARATOR	+ PREFS_FILE);
		if (!fileName.exists()) {
			// A missing file yields this fixed text rather than null or an empty string.
			return "No preferences exist.";
		}
		// The file is read in chunks of up to 1024 characters; for example, a 2500-character file
		// is read as 1024, 1024 and 452 characters before read returns -1.
		char[] textRead = new char[1024];
		int count;
		InputStream in = new FileInputStream(fileName);
		BufferedReader br = new BufferedReader(new InputStreamReader(in));
		while ((count = br.read(textRead)) != -1) {   // read as saved, line separators included
			textFromFile += new String(textRead, 0, count);
		}
		br.close();
		return textFromFile;
	}

	protected static File createDirectory(String directoryAndPath) {
		System.out.println("creating directory " + directoryAndPath);
		File dir = new File(directoryAndPath);
		if (dir.exists()) {
			return dir;
		}
		if (dir.mkdirs()) {
			return dir;
		}
		return dir;
	}
}
