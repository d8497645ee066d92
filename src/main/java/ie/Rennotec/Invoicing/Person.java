/*
 * Holds a contact's name, address, email and phone fields, and checks or shortens values as each
 * setter stores them. Failed checks record two pieces of shared state: personDataOk, which the
 * checks only ever set to false, and errorMessage, which grows by one line per problem after
 * ERROR_MESSAGE_HEADER. A rejected value is still stored, so the flag and the message are the only
 * record of a failure. Most text fields are cut to a maximum length rather than rejected.
 */
package ie.Rennotec.Invoicing;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public abstract class Person implements PyxisInvoicingPaths{
	private String firstName;
	private String lastName;
	private String companyOrg;
	private String address1;
	private String townCity;
	private String county;
	private String country;
	private String postCode;
	private String emailAddress;
	private String mobileNumber;
	private String landLine;
	private boolean personDataOk = true;
	
	private String errorMessage = ERROR_MESSAGE_HEADER+NEWLINE;
	/**
	 * Appends rather than replaces. Two failures give the header, a newline, the first message, a
	 * newline, the second message and a newline.
	 */
	public void setErrorMessage(String customerErrorMessage) {
		errorMessage = this.getErrorMessage()+ customerErrorMessage + NEWLINE;
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}
	
	protected String getFirstName() {
		return firstName;
	}
	
	protected void setFirstName(String firstName) {
		// Needs at least 1 non-blank character. isStringTooShort clears personDataOk on failure,
		// and a null name throws on trim.
		if(isStringTooShort(firstName,1)){
			setErrorMessage("Please enter a valid first name.");
		}else{
			firstName = removeUnwantedCharacters(firstName);}
		this.firstName = firstName;
		
	}
	protected String getLastName() {
		return lastName;
	}
	/**
	 * The last name needs at least 2 non-blank characters and is otherwise handled like the first
	 * name.
	 */
	protected void setLastName(String lastName) {
		if(isStringTooShort(lastName,2)){
			setErrorMessage("Please enter a valid last name.");
		}else{
			lastName = removeUnwantedCharacters(lastName);}
		this.lastName = lastName;
	}
	
	protected String getCompanyOrg() {
		return companyOrg;
	}
	/**
	 * Company is cut to 70 characters, address and town to 50, and post code to 20. Null is kept
	 * as null.
	 */
	protected void setCompanyOrg(String companyOrg) {
		if(companyOrg!=null){
			this.companyOrg = testAndShortenStringIfNecessary(companyOrg, 70);
		}
		else{
			this.companyOrg = companyOrg;
		}
	}
	
	protected String getAddress1() {
		return address1;
	}
	protected void setAddress1(String address1) {
		if(address1!=null){
			this.address1 = testAndShortenStringIfNecessary(address1,50);
		}
		else{this.address1 = address1;}
	}
	
	protected String getTownCity() {
		return townCity;
	}
	protected void setTownCity(String townCity) {
		if( townCity!=null){
			this.townCity = testAndShortenStringIfNecessary(townCity,50);
		}
		else{this.townCity = townCity;}
	}
	
	protected String getCounty() {
		return county;
	}
	protected void setCounty(String county) {
		// Any value containing "Choose" fails the check but is still stored. A null county throws.
		if(county.contains("Choose")){
			setPersonDataOk(false);
			setErrorMessage("Please choose a County.");}
		this.county = county;
	}
	
	protected String getCountry() {
		return country;
	}
	protected void setCountry(String country) {
		this.country = country;
	}
	
	protected String getPostCode() {
		return postCode;
	}
	protected void setPostCode(String postCode) {
		if(postCode!=null){
			this.postCode = testAndShortenStringIfNecessary(postCode,20);
		}
		else{this.postCode =postCode;}
	}

	public boolean isValidEmailAddress(String email){
	      // CASE_INSENSITIVE lets upper-case letters match the lower-case classes. matches()
	      // requires the whole string to fit the pattern.
	      Pattern p = Pattern.compile("^[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?$", Pattern.CASE_INSENSITIVE);
	      Matcher m = p.matcher(email);
	      boolean matchFound = m.matches();       
	      
	      if (matchFound) {
	      } else {
	          setPersonDataOk(false);
	          setErrorMessage("Please enter a VALID email address.");
	      }
		return matchFound;
	   }
	
	/**
	 * The length test uses the trimmed string, but the cut is made on the original. With len 5,
	 * "abcdef " becomes "abcde", while "  abc" with len 3 is returned with its spaces. A null len
	 * returns "".
	 */
	public String testAndShortenStringIfNecessary(String myTestString, Integer len) {
		if(len==null){return "";}
		else if(myTestString.trim().length()>len){
			return (myTestString.substring(0, len));}
		else{return myTestString;}
	}
	
	public boolean isStringTooShort(String myTestString,int len) {
		p("Testing string length: "+myTestString+"  - LENGTH "+len);
		int strLen = myTestString.trim().length();
		if(strLen<len){
			setPersonDataOk(false);
			return true;
		}
		else{return false;}
	}

	protected String getEmailAddress() {
		return emailAddress;
	}
	protected void setEmailAddress(String emailAddress) {
		// An email of 0 or 1 non-blank characters skips validation, so an empty email is accepted.
		// The value is stored either way.
		if(emailAddress.trim().length()>1){
			   this.isValidEmailAddress(emailAddress);}
		
		this.emailAddress = emailAddress;
	}
	
	protected String getMobileNumber() {
		return mobileNumber;
	}
	protected void setMobileNumber(String mobileNumber) {
		// Mobile and landline numbers are cut to 20 characters with no null check, so a null
		// number throws inside testAndShortenStringIfNecessary.
		this.mobileNumber = testAndShortenStringIfNecessary(mobileNumber,20);
		
	}
	
	protected String getLandLine() {
		return landLine;
	}
	protected void setLandLine(String landLine) {
		this.landLine = testAndShortenStringIfNecessary(landLine,20);
	}

	@Override
	public void setDialog(JDialog d, String text) {
	
	}

	@Override
	public void getDialog() {
	
	}

	public void setPersonDataOk(boolean personDataOk) {
		this.personDataOk = personDataOk;
		
	}
	public boolean isPersonDataOk() {
		return this.personDataOk;
		
	}

	public void showMessage(String message)
	{
	  String title = "";
	  JOptionPane.showMessageDialog(null, message, title,
	      JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Does nothing, though isStringTooShort still builds its argument string.
	 */
	protected void p(String text) {
	}

	/**
	 * Both forward and back slashes become "|". For example, "O/Brien" becomes "O|Brien".
	 */
	private String removeUnwantedCharacters(String text) {
		text = text.replace("/", "|");
		text = text.replace("\\", "|"); 
		return text;
	}
}
