package ie.Rennotec.Invoicing;

import java.util.ArrayList;

/*
 * Formats a customer contact's address into the lines printed on the invoice.
 * Missing ("null") fields are left out. At most 10 lines are allowed for.
 * Order: contact name (individuals only), company or organisation,
 * address line 1, town/city, county, and country and post code
 * (only outside Ireland).
 */
public final class FormatAddress{
	
	/**
	 * c.getInvoiceTo() must not be null. Any value containing "Ind" takes the individual branch.
	 */
	protected static String[] formatAddress(Customer c, CustomerContact cc){
		
		String[] formattedAddress = new String[10];
		ArrayList <String> adr    = new ArrayList <String>();
		
		// "{x}" marks a line to be dropped. These two keep it for Ireland, so no country or post
		// code line is printed there.
		String address5 = "{x}", address6 = "{x}";
	
	 /*If the customer that the invoice is being printed for is an individual,
	  then the CustomerContact's name is printed above the available address fields */
	 if(c.getInvoiceTo().contains("Ind")){
		 // String concatenation turns a null field into the text "null", which the replace calls
		 // below catch.
		 String address  = cc.getFirstName() + " " + cc.getLastName(),
		        address1 = cc.getCompanyOrg() + "",
		       	address2 = cc.getAddress1() + "", 
		        address3 = cc.getTownCity() + "",
		        address4 = cc.getCounty() + "", 
			           country = cc.getCountry() + "";
			        
			// A null country becomes "null", not "Ireland", so the post code is printed and the
			// country line is dropped. For Ireland a null county gives "Co. null", which is then
			// dropped too.
			if(!country.equals("Ireland")){
				address5 = cc.getCountry() + "";
				address6 = cc.getPostCode() + "";
			}else
				address4 = "Co. " + address4;
			        
		
			// The name line has "null" removed rather than marked, so it is always kept. A null
			// first name gives " Smith", and both null give a single space.
			address = address.replace("null", "");
			address1 = address1.replace("null", "{x}");
			address2 = address2.replace("null", "{x}");
			address3 = address3.replace("null", "{x}");
			address4 = address4.replace("null", "{x}");
			address5 = address5.replace("null", "{x}");
			address6 = address6.replace("null", "{x}");
			int i = 0;
				formattedAddress[i++] = address;
				formattedAddress[i++] = address1;
				formattedAddress[i++] = address2;
				formattedAddress[i++] = address3;
				formattedAddress[i++] = address4;
				formattedAddress[i++] = address5;
				formattedAddress[i++] = address6;
		// Only the first 6 or 7 of the 10 slots are filled, so the null check skips the unused
		// ones.
		for(int a = 0; a < formattedAddress.length; a++){	
			if(formattedAddress[a] != null && !formattedAddress[a].contains("{x}"))
				adr.add(formattedAddress[a]);
		}
		
		// Returns between 0 and 7 lines in print order, with no gaps.
		String[] results = adr.toArray(new String[adr.size()]);
		return results;
	 }else{
		 String address1 = cc.getCompanyOrg() + "",
			    address2 = cc.getAddress1() + "", 
			    address3 = cc.getTownCity() + "",
			    address4 = cc.getCounty() + "", 
			       country = cc.getCountry() + "";
		        
		if(!country.equals("Ireland")){
			address5 = cc.getCountry() + "";
			address6 = cc.getPostCode() + "";
		}else
			address4 = "Co. " + address4;
		
			address1 = address1.replace("null", "{x}");
			address2 = address2.replace("null", "{x}");
			address3 = address3.replace("null", "{x}");
			address4 = address4.replace("null", "{x}");
			address5 = address5.replace("null", "{x}");
			address6 = address6.replace("null", "{x}");
			
			int i = 0;
			formattedAddress[i++] = address1;
			formattedAddress[i++] = address2;
			formattedAddress[i++] = address3;
			formattedAddress[i++] = address4;
			formattedAddress[i++] = address5;
			formattedAddress[i++] = address6;
			
		for(int a = 0; a < formattedAddress.length; a++){	
			if(formattedAddress[a] != null && !formattedAddress[a].contains("{x}"))
				adr.add(formattedAddress[a]);
		}
			
		String[] results = adr.toArray(new String[adr.size()]);
		return results;
	 }
		
	}
	
}
