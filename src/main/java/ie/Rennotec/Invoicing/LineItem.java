/*
 * Holds one invoice line: its quantity, price, discount, VAT rate, description, product code,
 * owning invoice number and a deleted flag. Two setters also validate their input. A blank
 * description or a negative invoice number clears lineItemOk and appends a message to
 * lineItemError, so callers set every field and then read isLineItemOk and getLineItemError. The
 * dialog methods required by PyxisInvoicingPaths do nothing here.
 */
package ie.Rennotec.Invoicing;

import javax.swing.JDialog;

public class LineItem implements PyxisInvoicingPaths{
	
	private int lineItemId;
	private int quantity;
	private double lineItemDiscount;
	private String itemDescription;
	private float vatRate;
	private double itemPrice;
	/**
	 * This starts true and only failed checks clear it, so an object with no setters called
	 * reports itself valid.
	 */
	private boolean lineItemOk = true;
	/**
	 * The text starts as a heading line, and each failed check appends a newline and its own
	 * message. Repeating a bad value repeats the message.
	 */
	private String lineItemError = "Please fix the following error(s):"+NEWLINE;
	private String lineItemProductCode;
	private int invoiceId;
	private boolean itemDeleted;
	protected int getLineItemId() {
		return lineItemId;
	}
	protected void setLineItemId(int lineItemId) {
		this.lineItemId = lineItemId;
	}
	protected int getQuantity() {
		return quantity;
	}
	protected void setQuantity(int quantity) {
		this.quantity = quantity;
	}
	protected double getLineItemDiscount() {
		return lineItemDiscount;
	}
	protected void setLineItemDiscount(double lineItemDiscount) {
		this.lineItemDiscount = lineItemDiscount;
	}
	protected String getItemDescription() {
		return itemDescription;
	}
	protected void setItemDescription(String itemDescription) {
		// The trim comes before the length test so that a description of only spaces counts as
		// empty. A null description throws a NullPointerException here.
		if (itemDescription.trim().length() == 0) {
			lineItemOk = false;
			lineItemError +=NEWLINE+"Please enter a description";
		}
		// Each LINE_SEPARATOR becomes a space, so "Widget" + LINE_SEPARATOR + "blue" is stored as
		// "Widget blue".
		String itemDescriptionWithNoLineBreaks = itemDescription.replace(LINE_SEPARATOR, " ");//remove any delimiters from string
		this.itemDescription = itemDescriptionWithNoLineBreaks;	//save clean string
	}
	protected float getVatRate() {
		return vatRate;
	}
	protected void setVatRate(float vatRate) {
		this.vatRate = vatRate;
	}
	protected double getItemPrice() {
		return itemPrice;
	}
	protected void setItemPrice(double itemPrice) {
		this.itemPrice = itemPrice;
	}
	protected boolean isLineItemOk() {
		return lineItemOk;
	}
	protected void setLineItemOk(boolean lineItemOk) {
		this.lineItemOk = lineItemOk;
	}
	protected String getLineItemError() {
		return lineItemError;
	}
	protected void setLineItemError(String lineItemError) {
		this.lineItemError = lineItemError;
	}
	public void setLineItemProductCode(String lineItemProductCode) {
		this.lineItemProductCode = lineItemProductCode;
	}
	public String getLineItemProductCode() {
		return lineItemProductCode;
	}
	@Override
	public void setDialog(JDialog d, String text) {
	}
	@Override
	public void getDialog() {
	}
	public void setInvoiceId(int invoiceId) {
		// Zero passes and only negative numbers are flagged. The value is stored even when it is
		// flagged.
		if (invoiceId < 0) {
			lineItemOk = false;
			lineItemError +=NEWLINE+"Invoice number not available.";
		}
		this.invoiceId = invoiceId;
	}
	public int getInvoiceId() {
		return invoiceId;
	}
	public void setItemDeleted(boolean itemDeleted) {
		this.itemDeleted = itemDeleted;
	}
	public boolean isItemDeleted() {
		return itemDeleted;
	}
}
