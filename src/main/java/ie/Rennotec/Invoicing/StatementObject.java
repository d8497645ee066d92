package ie.Rennotec.Invoicing;

import java.sql.Date;

/**
 * Class that keeps track of statement objects. 
 * Each object will contain a description of a ledger item, as well as the correct amount. 
 * It is the responsibility of the calling method to decipher which figures show up in which columns
 * 
 */


public class StatementObject  implements Comparable<StatementObject> {
	
	private Date statementDate;
	private int customerId;
	private String statementItemDescription;
	private double statementCreditAmount;
	private double statementDebitAmount;
	private double statementOverdueAmount;
	private boolean issued = true;

	
	
	protected Date getStatementDate() {
		return statementDate;
	}
	
	protected void setStatementDate(Date statementDate) {
		this.statementDate = statementDate;
	}
	
	protected int getCustomerId() {
		return customerId;
	}
	
	protected  void setCustomerId(int customerId) {
		this.customerId = customerId;
	}
	
	protected String getStatementItemDescription() {
		return statementItemDescription;
	}
	protected void setStatementItemDescription(String statementItemDescription) {
		this.statementItemDescription = statementItemDescription;
	}
	
	protected double getStatementCreditAmount() {
		return statementCreditAmount;
	}
	
	protected void setStatementCreditAmount(double statementCreditAmount) {
		this.statementCreditAmount = statementCreditAmount;
	}
	
	protected double getStatementDebitAmount() {
		return statementDebitAmount;
	}
	
	protected void setStatementDebitAmount(double statementDebitAmount) {
		this.statementDebitAmount = statementDebitAmount;
	}

	
	@Override
	public int compareTo(StatementObject o) {
		// natural order is by statement date
		return statementDate.compareTo(o.statementDate);
	}

	public void setStatementOverdueAmount(double statementOverdueAmount) {
		this.statementOverdueAmount = statementOverdueAmount;
	}

	public double getStatementOverdueAmount() {
		
		
		return statementOverdueAmount;
	}
	
	/* Some ledger entries show up on the statement but should not be paid as they haven't 
	 * yet been issued, for ex. sales orders. 
	 * 
	 * */


	public void setIssued(boolean issued) {
		this.issued = issued;
	}

	public boolean isIssued() {
		return issued;
	}
	
	
	

}
