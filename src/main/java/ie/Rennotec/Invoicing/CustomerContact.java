package ie.Rennotec.Invoicing;

import javax.swing.JDialog;

/**
 * The constructor sets ids to 0, deleted to false, sortType to 0 and newsletter to on.
 */
public class CustomerContact extends Person implements PyxisInvoicingPaths {

    private int contactId;
    private int customerId;
    private boolean deleted;
    private String contactErrorMessage;
    private int sortType;

    private boolean receiveNewsletter;

    public CustomerContact() {
        contactId = 0;
        customerId = 0;
        deleted = false;
        sortType = 0;
        receiveNewsletter = true;
        // The message always begins with the header line, and any appended messages follow it.
        contactErrorMessage = ERROR_MESSAGE_HEADER + NEWLINE;
    }

    /**
     * Sets Contact Id of Contact
     * @param contactId int Contact Id
     */
    public void setContactId(int contactId) {
        this.contactId = contactId;
    }

    /**
     * Gets Contact Id of Contact
     * @return int Contact Id
     */
    public int getContactId(){
        return contactId;
    }
    /**
     * Appends the given message to the Contact Error Message
     * @param customerErrorMessage String (Error Message)
     */
    public void setContactErrorMessage(String customerErrorMessage) {
        // Appends rather than replaces, and nothing here clears earlier messages. A null argument
        // appends the text "null".
        this.contactErrorMessage = getContactErrorMessage() + customerErrorMessage;
    }

    /**
     * Returns the Contact Error Message String.
     * It starts with ERROR_MESSAGE_HEADER and a newline, followed by
     * any messages appended through setContactErrorMessage.
     * @return String the Contact Error Message
     */
    public String getContactErrorMessage(){
        return contactErrorMessage;
    }

    /**
     * No-op here. It has no effect beyond meeting the override.
     */
    @Override
    public void setDialog(JDialog d, String text) {

    }

    @Override
    public void getDialog() {

    }

    /**
     * Sets Customer Id of the parent Customer
     * @param customerId int Customer Id
     */
    public void setCustomerId(int customerId){
        // A Customer overrides this method, so on a Customer it sets the Customer's own id
        // instead.
        this.customerId = customerId;
    }

    /**
     * Gets Customer Id of the parent Customer
     * @return int
     */
    public int getCustomerId (){
        return customerId;
    }

    /**
     * Does Customer want to receive company newsletter?
     * @param receiveNewsletter Boolean
     */
    public void setReceiveNewsletter(boolean receiveNewsletter) {
        this.receiveNewsletter = receiveNewsletter;
    }

    /**
     * Boolean result of whether Customer wants to receive
     * company newsletter or not.
     * @return boolean receive newsletter
     */
    public boolean isReceiveNewsletter() {
        return receiveNewsletter;
    }

    /**
     * Is the Customer Contact deleted? (boolean deleted flag)
     * @return boolean True if deleted
     */
    public boolean isDeleted() {
        return deleted;
    }

    /**
     * Sets the deleted flag of the Customer Contact (ie. mark for deletion)
     * @param deleted boolean
     */
    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    public int getSortType() {
        return sortType;
    }
}
