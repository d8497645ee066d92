/*
 * Holds one line item's quantity, price and job details, plus the customer id, job number and
 * unique job/quote number that tie it to a job. Fields are stored as given with no checks, and
 * they stay 0 or null until set. The line-item accessors are protected, while the id accessors are
 * public.
 */
package ie.Rennotec.Invoicing;

/**
 * contains information about each line item on the screen - customer information
 *
 */


public class ShortJobObject {
	
	/**
	 * Any int is accepted here, including zero or negative values.
	 */
	private int quantity;
	private double price;
	private String jobDetails;
	
	// further information below here
	private int custId;
	private int jobNumber;
	private int uniqueJobQuoteNumber;
	

	// getters/setters
			

	protected int getQuantity() {
		return quantity;
	}

	protected void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	protected double getPrice() {
		return price;
	}

	protected void setPrice(double price) {
		this.price = price;
	}

	protected String getJobDetails() {
		return jobDetails;
	}

	protected void setJobDetails(String jobDetails) {
		this.jobDetails = jobDetails;
	}
	
	

	public void setCustId(int custId) {
		this.custId = custId;
	}

	public int getCustId() {
		return custId;
	}

	public void setJobNumber(int jobNumber) {
		this.jobNumber = jobNumber;
	}

	public int getJobNumber() {
		return jobNumber;
	}

	public void setUniqueJobQuoteNumber(int uniqueJobQuoteNumber) {
		this.uniqueJobQuoteNumber = uniqueJobQuoteNumber;
	}

	public int getUniqueJobQuoteNumber() {
		
		
		return uniqueJobQuoteNumber;
	}
	

}
