package ie.rennotec.emailer;

public interface SharedVARS {
    /**
     * File separator for current system
     */
    String FILE_SEPARATOR = System.getProperty("file.separator");
    /**
     * New line for current system
     */
    String NEWLINE = String.format("%n");
    /**
     * users home folder
     */
    String HOME_FOLDER = System.getProperty("user.home");
    /**
     * Application supplier - used to build the emailer folder path
     */
    String APP_SUPPLIER = "Pyxis";
    /**
     * Application name - used to build the emailer folder path
     */
    String EMAILER_FOLDER = "Pyxis_Emailer";
    /**
     * Folder name for emailer images
     */
    String IMAGES_FOLDER = "Emailer_Images";
    /**
     * Name of file saved to hold user preferences
     */
    String PREFS_FILE = "Emailer.dat";
    /**
     * Full path to Emailer Folder
     */
    String PATH_TO_EMAILER_FOLDER = HOME_FOLDER + FILE_SEPARATOR + APP_SUPPLIER + FILE_SEPARATOR + EMAILER_FOLDER;
       
    String version = "1.0.0.5";
}
