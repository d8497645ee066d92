package ie.Rennotec.Invoicing;

import java.util.Date;

import javax.swing.JDialog;

/**
 * setInvoiceId, setDate and setInvoiceTotal store their value even when it is invalid, append a
 * message and clear invoiceDataOk. Nothing here sets invoiceDataOk back to true.
 */
public class Invoice implements PyxisInvoicingPaths{
	
	private int invoiceId, customerId, uniqueQuoteNumber;
	private Date date;
	private int year;
	private boolean issued;
	private String ourRef, customerOrderNumber;
	private double invoiceTotal;
	private boolean paid;
	protected boolean invoiceDataOk = true;
	/**
	 * Header for the error text; each failure message is appended after it.
	 */
	private String invoiceErrorMessage = "PLEASE FIX THE FILLOWING ERROR(S):" + NEWLINE;
	private boolean balanceOnly = false;
	
	/**
	 * @return the invoiceId
	 */
	protected int getInvoiceId() {
		return invoiceId;
	}
	
	/**
	 * @param invoiceId the invoiceId to set
	 */
	protected void setInvoiceId(int invoiceId) {
		// Rejects zero and negative numbers.
		if(invoiceId <= 0){
			setInvoiceErrorMessage("An invoice number cannot be Zero." + NEWLINE);
			invoiceDataOk = false;
		}
		this.invoiceId = invoiceId;
	}
	
	/**
	 * @return the customerId
	 */
	protected int getCustomerId() {
		return customerId;
	}
	
	/**
	 * @param customerId the customerId to set
	 */
	protected void setCustomerId(int customerId) {
		this.customerId = customerId;
	}
	
	/**
	 * @return the date
	 */
	protected Date getDate() {
		return date;
	}
	
	/**
	 * @param date the date to set
	 */
	protected void setDate(Date date) {
		// A null date is still stored; callers must check invoiceDataOk before using it.
		if(date == null){
			invoiceDataOk = false;
			setInvoiceErrorMessage("Please enter a valid date." + NEWLINE);
		}
		this.date = date;
	}

	/**
	 * @return the year
	 */
	protected int getYear() {
		return year;
	}

	/**
	 * @param year the year to set
	 */
	protected void setYear(int year) {
		this.year = year;
	}
	
	/**
	 * @return the issued
	 */
	protected boolean isIssued() {
		return issued;
	}
	
	/**
	 * @param issued the issued to set
	 */
	protected void setIssued(boolean issued) {
		this.issued = issued;
	}
	
	/**
	 * @return the ourRef
	 */
	protected String getOurRef() {
		return ourRef;
	}
	
	/**
	 * @param ourRef the ourRef to set
	 */
	protected void setOurRef(String ourRef) {
		String ok = ourRef;
		if(ourRef != null){

			// Cut to at most 29 characters, so 35 characters keep the first 29. Null is stored
			// unchanged.
			ok = getStringOfCorrectLength(ourRef, 29);
		}
		
		this.ourRef = ok;
	}
	
	/**
	 * @return the customerOrderNumber
	 */
	protected String getCustomerOrderNumber() {
		return customerOrderNumber;
	}
	
	/**
	 * @param customerOrderNumber the customerOrderNumber to set
	 */
	protected void setCustomerOrderNumber(String customerOrderNumber) {
		String ok = customerOrderNumber;
		if(customerOrderNumber != null)
			ok = getStringOfCorrectLength(customerOrderNumber, 29);
		
		this.customerOrderNumber = ok;
	}
	
	/**
	 * @return the invoiceTotal
	 */
	protected double getInvoiceTotal() {
		return invoiceTotal;
	}
	
	/**
	 * @param invoiceTotal the invoiceTotal to set
	 */
	protected void setInvoiceTotal(double invoiceTotal) {
		// Rejects zero and negative totals.
		if(invoiceTotal <= 0.0){
			setInvoiceErrorMessage("Please enter a value . . ." + NEWLINE);
			invoiceDataOk = false;
		}
		this.invoiceTotal = invoiceTotal;
	}
	
	/**
	 * @return the paid
	 */
	protected boolean isPaid() {
		return paid;
	}
	
	/**
	 * @param paid the paid to set
	 */
	protected void setPaid(boolean paid) {
		this.paid = paid;
	}

	/**
	 * Appends rather than replaces, so calling it twice with "A" and "B" gives header + "A" + "B".
	 */
	public void setInvoiceErrorMessage(String invoiceErrorMessage) {
		this.invoiceErrorMessage = (getInvoiceErrorMessage() + invoiceErrorMessage);
	}

	public String getInvoiceErrorMessage() {
		return invoiceErrorMessage;
	}
	public void setBalanceOnly(boolean balanceOnly) {
		this.balanceOnly = balanceOnly;
	}

	public boolean isBalanceOnly() {
		return balanceOnly;
	}

	@Override
	public void setDialog(JDialog d, String s) {}

	@Override
	public void getDialog() {}

	public void setUniqueQuoteNumber(int uniqueQuoteNumber) {
		this.uniqueQuoteNumber = uniqueQuoteNumber;
	}

	public int getUniqueQuoteNumber() {
		return uniqueQuoteNumber;
	}

	/**
	 * Returns text unchanged when it has maxLen characters or fewer; otherwise returns its first
	 * maxLen characters. text must not be null.
	 */
	private String getStringOfCorrectLength(String text, int maxLen){
		
		String ok = text;
		int length = text.length();
		if(length > maxLen)
			ok = text.substring(0, maxLen);
		
		return ok;
	}
}
