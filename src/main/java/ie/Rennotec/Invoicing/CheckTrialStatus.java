/*
 * Keeps a trial end date in the user's Java Preferences node for this class, under a key built by
 * makeStringUnreadable. startTrial stores an end date 30 days ahead only when none is stored yet,
 * resetTrial replaces it with one the given number of days ahead, and getTrialStatus reads it back
 * and hands it to isTrialOver. A date is written as dd/MM/yyyy, each slash becomes "963", and the
 * digits are reversed and multiplied by three; isTrialOver undoes those steps in reverse order
 * before comparing the date with now. The static prefs field is shared by all instances and
 * reassigned by each entry method.
 */
package ie.Rennotec.Invoicing;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.JDialog;

public class CheckTrialStatus implements PyxisInvoicingPaths {

    private static  java.util.prefs.Preferences prefs;

    public void startTrial(){

        this.makeStringUnreadable();
        prefs = java.util.prefs.Preferences.userRoot().node(this.getClass().getName());
        String dateStarted = prefs.get(this.makeStringUnreadable(), "000000");
        // "000000" is the fallback from prefs.get, so a match means no end date has been stored
        // and an existing trial is never extended here.
        if (dateStarted.equals("000000")) {
            prefs.put(this.makeStringUnreadable(), this.setExpiryDate(30));
        }

    }

    public void resetTrial(int days){

        this.makeStringUnreadable();
        prefs = java.util.prefs.Preferences.userRoot().node(this.getClass().getName());
        prefs.remove(this.makeStringUnreadable());
        prefs.put(this.makeStringUnreadable(), this.setExpiryDate(days));
    }

    public boolean getTrialStatus(){
        String dateStarted = "";
        prefs = java.util.prefs.Preferences.userRoot().node(this.getClass().getName());
        dateStarted = prefs.get(this.makeStringUnreadable(), "01/01/1970");
        boolean checkTrialOngoing = this.isTrialOver(dateStarted);
        return checkTrialOngoing;
    }

    @Override
    public void setDialog(JDialog d, String text) {

    }

    @Override
    public void getDialog() {

    }

    public String setExpiryDate(int daysToExpire){
        String expiryStringDate = null;
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        Calendar cal = Calendar.getInstance();
        // Calendar rolls over month and year ends, and a negative count gives a past date.
        cal.add(Calendar.DATE, daysToExpire);
        expiryStringDate = dateFormat.format(cal.getTime());

        // Now replace / for 963
        expiryStringDate = expiryStringDate.replace("/", "963");
        return(reverseThis(expiryStringDate));
    }

    public boolean isTrialOver(String dateTrialEnds) {
        dateTrialEnds = unReverseThis(dateTrialEnds);
        dateTrialEnds = dateTrialEnds.replace("963", "/");
        boolean trialOngoing = false;
        int x = 0;
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        Calendar cal = Calendar.getInstance();
        try {
            // A negative result means now is before the parsed end date, which starts at midnight;
            // if parsing fails x stays 0 and the method returns true.
            x = cal.getTime().compareTo(dateFormat.parse(dateTrialEnds));
        } catch (ParseException ignored) {
        }
        if (x >= 0) {
            trialOngoing = true;
        }
        // true once the current date has reached the stored end date
        return trialOngoing;
    }

    private String makeStringUnreadable() {
        // The key is derived the same way on every call, so reads, removes and writes all hit the
        // same preference entry.
        String APP_NAME_REVERSED = new StringBuilder("PyxisInvoicing").reverse().toString();
        APP_NAME_REVERSED = APP_NAME_REVERSED.replace("I", "w");
        APP_NAME_REVERSED = APP_NAME_REVERSED.replace("x", "k");
        APP_NAME_REVERSED = APP_NAME_REVERSED.replace("P", "s");
        return APP_NAME_REVERSED;
    }

    /**
     * Example: "123" reverses to "321", parses to 321 and becomes "963"; unReverseThis divides 963
     * by 3 to get 321 and reverses it back to "123".
     */
    private String reverseThis(String stringToReverse){
        String myReversedString = new StringBuilder(stringToReverse).reverse().toString();
        // String to long
        long reversedStringAsInt = Long.parseLong(myReversedString);
        // Multiply by 3
        reversedStringAsInt = reversedStringAsInt * 3;
        // Now back to a string again
        String longToString = String.valueOf(reversedStringAsInt);
        return longToString ;
    }

    private String unReverseThis(String stringToReverse){
        // String to long
        long reversedStringAsInt = Long.parseLong(stringToReverse);
        // Divide by 3
        reversedStringAsInt = reversedStringAsInt / 3;
        // Now back to a string again
        String longBackToString = String.valueOf(reversedStringAsInt);
        // Reverse String
        return (new StringBuilder(longBackToString).reverse().toString());
    }
}
