/*
 * Customer record built on CustomerContact: it adds its own customer id, main contact id,
 * invoice-to value (default "Individual"), deleted flag, credit limit and a list of contacts.
 */
package ie.Rennotec.Invoicing;

import java.util.ArrayList;

import javax.swing.JDialog;

public class Customer extends CustomerContact implements PyxisInvoicingPaths {

    private int customerId = 0;
    private int mainContactId = 0;
    private String invoiceTo = "Individual";
    private boolean deleted = false;
    private int creditLimit = 0;

    private ArrayList<CustomerContact> customerContacts = new ArrayList<>();

    @Override

    public void setDialog(JDialog d, String text) {

    }

    @Override
    public void getDialog() {

    }

    /**
     * The id is kept in this class's own field, separate from the private one in CustomerContact,
     * which this getter and setter override.
     */
    @Override
    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    @Override
    public int getCustomerId() {
        return customerId;
    }

    /**
     * The given list is stored as is, so later changes the caller makes to it are seen here.
     */
    public void setCustomerContacts(ArrayList<CustomerContact> customerContacts){
        this.customerContacts = customerContacts;
    }

    public ArrayList<CustomerContact> getCustomerContacts(){
        return customerContacts;
    }

    public void setMainContactId(int mainContactId) {
        this.mainContactId = mainContactId;
    }

    public int getMainContactId(){
        return mainContactId;
    }

    /**
     * The customer id and the contact list are not included.
     */
    public String toString(){
        return("CUSTOMER OBJECT: Main Contact Id" + this.getMainContactId() + " - Invoice To: " + this.getInvoiceTo() + " - Credit Limit: " + this.getCreditLimit() + " - Deleted:" + this.isDeleted());
    }

    /**
     * Like customerId, this uses its own field and overrides the parent's deleted accessors.
     */
    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setCreditLimit(int creditLimit) {
        this.creditLimit = creditLimit;
    }

    public int getCreditLimit() {
        return creditLimit;
    }

    public void setInvoiceTo(String invoiceTo) {
        this.invoiceTo = invoiceTo;
    }

    public String getInvoiceTo() {
        return invoiceTo;
    }
}
