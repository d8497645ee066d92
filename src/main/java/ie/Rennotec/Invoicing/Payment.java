/*
 * Holds one customer payment, made up of a customer id, description, amount and date, and
 * validates three of these as they are set. A blank description, an amount under 0.001 or a null
 * date clears paymentOk and appends a line to paymentErrorMessage. The value is stored anyway, so
 * callers check isPaymentOk after setting every field. The dialog methods from PyxisInvoicingPaths
 * are empty.
 */
package ie.Rennotec.Invoicing;

import java.util.Date;

import javax.swing.JDialog;

public class Payment implements PyxisInvoicingPaths{
	
	private int paymentCustomerId=0;
	private String paymentDescription;
	private double paymentAmount;
	private Date paymentDate;
	private String paymentErrorMessage = "PLEASE FIX THE FOLLOWING ERROR(S)"+NEWLINE;
	private boolean paymentOk = true;

	protected int getPaymentCustomerId() {
		return paymentCustomerId;
	}
	protected void setPaymentCustomerId(int paymentCustomerId) {
		this.paymentCustomerId = paymentCustomerId;
	}
	protected String getPaymentDescription() {
		return paymentDescription;
	}
	protected void setPaymentDescription(String paymentDescription) {
		if (paymentDescription.trim().length() == 0) {
			paymentOk = false;
			paymentErrorMessage +=NEWLINE+"Please enter a description";
		}
		this.paymentDescription = paymentDescription;
	}
	protected double getPaymentAmount() {
		return paymentAmount;
	}
	protected void setPaymentAmount(double paymentAmount) {
		// Zero, negative amounts and 0.0005 all fail, while 0.001 itself passes, so that is the
		// smallest accepted payment.
		if (paymentAmount < 0.001) {
			paymentOk = false;
			paymentErrorMessage +=NEWLINE+"Please enter a payment amount.";
		}
		this.paymentAmount = paymentAmount;
	}
	protected Date getPaymentDate() {
		return paymentDate;
	}
	protected void setPaymentDate(Date paymentDate) {
		if (paymentDate == null) {
			paymentOk = false;
			paymentErrorMessage +=NEWLINE+"Please enter a payment date.";
		}
		this.paymentDate = paymentDate;
	}
	protected String getPaymentErrorMessage() {
		return paymentErrorMessage;
	}
	protected void setPaymentErrorMessage(String paymentErrorMessage) {
		this.paymentErrorMessage = paymentErrorMessage;
	}
	protected boolean isPaymentOk() {
		return paymentOk;
	}
	protected void setPaymentOk(boolean paymentOk) {
		this.paymentOk = paymentOk;
	}
	@Override
	public void setDialog(JDialog d, String text) {
	}
	@Override
	public void getDialog() {
	}
	


}
