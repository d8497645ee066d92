/*
 * Holds one user's registration details and checks some fields as they are set. The checks add up:
 * each failing check appends its line to errorMessage and clears dataOk, and nothing resets
 * either, so a User is filled once and then judged through isDataOk and errorMessage. readFields
 * builds a new User on every call, so errors from an earlier attempt do not carry over.
 */
package ie.Rennotec.Registration;

/**
 * The registration record. Checking setters store their value even when invalid, append a line to
 * errorMessage and clear dataOk, as in the program's other data classes. The expiry date is kept in
 * its stored, encrypted form.
 */
public class User
{
	/**
	 * The platform's line separator, taken from %n.
	 */
	static String newLine = String.format("%n");

	/**
	 * appId stays 0 until InitialRegister stores a registration the server confirmed.
	 */
	private int userId, appId, daysLeft = 0;
	private boolean registered = false, paidUser = false, dataOk = true;
	private String expiryDate, firstName, lastName, org, address1, townCity, county, postCode, country,
			telephone, mobile, emailAddress, userName, password, productCode;

	/**
	 * Starts with a header line; each failed check appends one more line.
	 */
	String errorMessage = "Please correct the following:" + newLine;

	private void check(boolean bad, String message)
	{
		if (bad)
		{
			errorMessage = errorMessage + message + newLine;
			dataOk = false;
		}
	}

	private static int len(String s)
	{
		// Counts trimmed length and treats null as 0, so null and blank values fail every
		// minimum-length check; "  ab " counts as 2.
		return s == null ? 0 : s.trim().length();
	}

	public boolean isDataOk() { return dataOk; }

	public int getUserId() { return userId; }
	public void setUserId(int userId) { this.userId = userId; }
	public int getAppId() { return appId; }
	public void setAppId(int appId) { this.appId = appId; }
	public int getDaysLeft() { return daysLeft; }
	public void setDaysLeft(int daysLeft) { this.daysLeft = daysLeft; }
	public boolean isRegistered() { return registered; }
	public void setRegistered(boolean registered) { this.registered = registered; }
	public boolean isPaidUser() { return paidUser; }
	public void setPaidUser(boolean paidUser) { this.paidUser = paidUser; }
	public String getExpiryDate() { return expiryDate; }
	public void setExpiryDate(String expiryDate) { this.expiryDate = expiryDate; }

	public String getFirstName() { return firstName; }
	public void setFirstName(String firstName)
	{
		// A first name needs at least one non-space character.
		check(len(firstName) < 1, "Please enter a valid first name.");
		this.firstName = firstName;
	}

	public String getLastName() { return lastName; }
	public void setLastName(String lastName)
	{
		// A last name needs at least two non-space characters.
		check(len(lastName) < 2, "Please enter a valid last name.");
		this.lastName = lastName;
	}

	public String getOrg() { return org; }
	/**
	 * The organisation, address and phone fields are stored without any check.
	 */
	public void setOrg(String org) { this.org = org; }
	public String getAddress1() { return address1; }
	public void setAddress1(String address1) { this.address1 = address1; }
	public String getTownCity() { return townCity; }
	public void setTownCity(String townCity) { this.townCity = townCity; }
	public String getCounty() { return county; }
	public void setCounty(String county) { this.county = county; }
	public String getPostCode() { return postCode; }
	public void setPostCode(String postCode) { this.postCode = postCode; }
	public String getCountry() { return country; }
	public void setCountry(String country) { this.country = country; }
	public String getTelephone() { return telephone; }
	public void setTelephone(String telephone) { this.telephone = telephone; }
	public String getMobile() { return mobile; }
	public void setMobile(String mobile) { this.mobile = mobile; }

	public String getEmailAddress() { return emailAddress; }
	public void setEmailAddress(String emailAddress)
	{
		check(emailAddress == null || !emailAddress.trim().matches("[\\w.+'-]+@[\\w-]+(\\.[\\w-]+)+"),
				"Please enter a VALID email address.");
		this.emailAddress = emailAddress;
	}

	public String getUserName() { return userName; }
	public void setUserName(String userName)
	{
		// Needs at least 4 non-space characters; the check runs again when InitialRegister and
		// RegistrationView set the encrypted name.
		check(len(userName) < 4, "Please enter a user name of at least 4 characters.");
		this.userName = userName;
	}

	public String getPassword() { return password; }
	public void setPassword(String password)
	{
		// Needs at least 6 non-space characters, and like the user name it is checked again when
		// the encrypted form is set.
		check(len(password) < 6, "Please enter a password of at least 6 characters.");
		this.password = password;
	}

	public String getProductCode() { return productCode; }
	public void setProductCode(String productCode) { this.productCode = productCode; }
}
