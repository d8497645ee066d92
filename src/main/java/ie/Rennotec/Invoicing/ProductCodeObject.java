/*
 * Holds one product's code, description, price, VAT rate, ID and deleted flag. The code and
 * description setters check the length of the trimmed text. On a failure they append a message to
 * productCodeError and clear productCodeDataOK, but they still store the value, so callers read
 * isProductCodeDataOK and getProductCodeError after setting both. The dialog methods required by
 * PyxisInvoicingPaths do nothing.
 */
package ie.Rennotec.Invoicing;

import javax.swing.JDialog;

public class ProductCodeObject implements PyxisInvoicingPaths{
	
	private int productCodeId;
	private String productCode;
	private double productPrice;
	private String productDescription;
	private boolean productDeleted;
	private float productVatRate;

	/**
	 * Starts with the heading; each failed check adds NEWLINE and one message, so when both checks
	 * fail it holds the heading plus two messages.
	 */
	private String productCodeError = 
			"PLEASE FIX THE FOLLOWING ERROR(S)" + NEWLINE;
	/**
	 * Only checkStringLength changes it here, and only to false, so after one failed check it
	 * stays false unless a caller resets it.
	 */
	private boolean productCodeDataOK = true;

	protected int getProductCodeId() {
		return productCodeId;
	}

	protected void setProductCodeId(int productCodeId) {
		this.productCodeId = productCodeId;
	}

	protected String getProductCode() {
		return productCode;
	}

	protected void setProductCode(String productCode) {
		// Needs at least 2 characters after trimming: " A " trims to "A", which has length 1 and
		// fails.
		if(!checkStringLength(productCode, 2)){
			setProductCodeError(
					getProductCodeError() + NEWLINE
					+ "Please enter a valid product Code");
		}
		this.productCode = productCode;
	}

	protected String getProductDescription() {
		return productDescription;
	}

	protected void setProductDescription(String productDescription) {
		if (!checkStringLength(productDescription, 10)) {
			setProductCodeError(getProductCodeError()
					+ NEWLINE + "Please enter a valid product Description (minimum 10 characters)");
		}
		this.productDescription = productDescription;
	}

	protected boolean isProductDeleted() {
		return productDeleted;
	}

	protected void setProductDeleted(boolean productDeleted) {
		this.productDeleted = productDeleted;
	}

	
	private boolean checkStringLength(String string, int len) {
		boolean ok = true;
		// A null string throws NullPointerException here.
		int length = string.trim().length();
		if (length < len) {
			setProductCodeDataOK(false);
			ok = false;
		}
		return ok;
	}

	protected String getProductCodeError() {
		return productCodeError;
	}

	protected void setProductCodeError(String productCodeError) {
		this.productCodeError = productCodeError;
	}

	protected boolean isProductCodeDataOK() {
		return productCodeDataOK;
	}

	protected void setProductCodeDataOK(boolean productCodeDataOK) {
		this.productCodeDataOK = productCodeDataOK;
	}

	@Override
	public void setDialog(JDialog d, String text) {
	}

	@Override
	public void getDialog() {
	}

	public void setProductVatRate(float productVatRate) {
		this.productVatRate = productVatRate;
	}

	public float getProductVatRate() {
		return productVatRate;
	}

	public void setProductPrice(double productPrice) {
		this.productPrice = productPrice;
	}

	public double getProductPrice() {
		return productPrice;
	}
}
