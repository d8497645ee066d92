package ie.Rennotec.Invoicing;

import java.util.Comparator;

/**
 * 
 * Compares statement objects by their statement date
 *
 */

public class StatementObjectCompare implements Comparator<StatementObject>{
	
	@Override
	public int compare(StatementObject ob1, StatementObject ob2) {
		
		
		return ob1.getStatementDate().compareTo(ob2.getStatementDate());

	}
}
