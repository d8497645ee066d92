/*
 * Holds one customer balance entry: customer id, date, amount, and a flag for manual entry.
 * Validation happens inside the setters. Each invalid value sets balanceOk to false and appends a
 * line to balanceErrorMessage. Callers check isBalanceOk after setting the fields and show
 * getBalanceErrorMessage when it is false.
 */
package ie.Rennotec.Invoicing;

import java.util.Date;

import javax.swing.JDialog;

public class Balance implements PyxisInvoicingPaths {
	
	private int customerId;
	private Date date;
	private boolean manualEntry=false;
	private double amount;
	private boolean balanceOk = true;
	/**
	 * Starts with a header line. For example, setCustomerId(0) followed by setAmount(0.0) leaves
	 * the header plus two error lines. Repeated bad calls append duplicate lines.
	 */
	private String balanceErrorMessage = "PLEASE FIX THE FOLLOWING ERROR(S) " + NEWLINE;

	
	protected int getCustomerId() {
		return customerId;
	}

	protected void setCustomerId(int customerId) {
		// Only 0 is rejected. Negative ids are accepted.
		if(customerId==0){
			setBalanceOk(false);
			balanceErrorMessage+="Please enter a customer id.";
			balanceErrorMessage+=NEWLINE;
		}
		this.customerId = customerId;
	}

	protected Date getDate() {
		return date;
	}

	protected void setDate(Date date) {
		if(date==null){
			setBalanceOk(false);
			balanceErrorMessage+="Please enter a valid date.";
			balanceErrorMessage+= NEWLINE;
		}
		this.date = date;
	}

	protected double getAmount() {
		return amount;
	}

	protected void setAmount(double amount) {		
		// An exact comparison: only 0.0 is flagged, and negative amounts pass.
		if(amount==0.0){
			setBalanceOk(false);
			balanceErrorMessage+="Please enter a valid amount.";
			balanceErrorMessage+=NEWLINE;
		}
		this.amount = amount;
	}

	protected boolean isBalanceOk() {
		return balanceOk;
	}

	/**
	 * The setters never set this back to true. Once a bad value has been given, only this method
	 * can clear the flag.
	 */
	protected void setBalanceOk(boolean balanceOk) {
		this.balanceOk = balanceOk;
	}

	protected String getBalanceErrorMessage() {
		return balanceErrorMessage;
	}

	/**
	 * Replaces the whole text, including the header line.
	 */
	protected void setBalanceErrorMessage(String balanceErrorMessage) {
		this.balanceErrorMessage = balanceErrorMessage;
	}

	@Override
	public void setDialog(JDialog dialog, String text) {
		
	}

	@Override
	public void getDialog() {
		
	}

	public void setManualEntry(boolean manualEntry) {
		this.manualEntry = manualEntry;
	}

	public boolean isManualEntry() {
		return manualEntry;
	}


}
