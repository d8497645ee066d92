/*
 * Turns doubles and BigDecimals into money amounts with two decimal places, rounding half-even.
 * Any double argument is first converted with new BigDecimal(double), which keeps the exact binary
 * value. Each helper then does at most one add, subtract, multiply or divide, and rounds the
 * result to scale 2. Some helpers return the BigDecimal and others return its text. No state is
 * shared, so the helpers can be called in any order.
 */
package ie.Rennotec.Invoicing;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;


public final class StaticBigDecimal{
	
	/**
	 * Rounds the exact value of valueOne to cents. For 0.625, which a double holds exactly,
	 * half-even gives 0.62 because 2 is the even neighbour; 0.375 gives 0.38.
	 */
	static BigDecimal getBigDecimal(double valueOne, String test){	
		BigDecimal bigDecFull = new BigDecimal(valueOne);
		bigDecFull = bigDecFull.setScale(2, RoundingMode.HALF_EVEN);
		return bigDecFull;
	}
	
	static BigDecimal getBigDecimalString(double valueOne){
		// A NaN or infinite double makes this constructor throw NumberFormatException, and the
		// same holds in every helper that takes a double.
		BigDecimal bigDecFull = new BigDecimal(valueOne);
		bigDecFull = bigDecFull.setScale(2, RoundingMode.HALF_EVEN);
		return bigDecFull;
	}
	
	static String getBigDecimalStringFromDouble(double valueOne){
		BigDecimal bigDecFull = new BigDecimal(valueOne);
		bigDecFull = bigDecFull.setScale(2, RoundingMode.HALF_EVEN);
		// At scale 2, toString never switches to exponent notation, so 1 becomes "1.00" and
		// 1000000 becomes "1000000.00".
		return bigDecFull.toString();
	}
	
	
	
	/**
	 * Rescaling pads and rounds in one step. 7 becomes 7.00, and 2.005 built from text becomes
	 * 2.00, since half-even keeps the even 0. A null argument throws NullPointerException.
	 */
	static String getBigDecimalString(BigDecimal bigDecFull){
		bigDecFull = bigDecFull.setScale(2, RoundingMode.HALF_EVEN);
		return bigDecFull.toString();
	}
	
	static String addBigDecimal(double numberOne, double numberTwo){
		BigDecimal valueOne = new BigDecimal(numberOne);
		BigDecimal valueTwo = new BigDecimal(numberTwo);

			DecimalFormat format = new DecimalFormat();
			
		    format.setMaximumFractionDigits(2);
		    format.setMinimumFractionDigits(2);
			BigDecimal bigDecFull = null;
			// The exact sum is rounded once, not each operand, so tiny binary errors in the two
			// doubles are not rounded separately.
			bigDecFull = valueOne.add(valueTwo);
			bigDecFull = bigDecFull.setScale(2, RoundingMode.HALF_EVEN);
			
			// toPlainString gives the same digits as toString here, because the scale is 2.
			return bigDecFull.toPlainString();
	}
	
	static BigDecimal addBigDecimal(BigDecimal valueOne, BigDecimal valueTwo){

		DecimalFormat format = new DecimalFormat();
		
	    format.setMaximumFractionDigits(2);
	    format.setMinimumFractionDigits(2);
		BigDecimal bigDecFull = null;
		bigDecFull = valueOne.add(valueTwo);
		bigDecFull = bigDecFull.setScale(2, RoundingMode.HALF_EVEN);
		
		return bigDecFull;
	}
	
	static BigDecimal divideBigDecimal(double numberOne, double numberTwo){
		BigDecimal valueOne = new BigDecimal(numberOne);
		BigDecimal valueTwo = new BigDecimal(numberTwo);

			DecimalFormat format = new DecimalFormat();
			
		    format.setMaximumFractionDigits(2);
		    format.setMinimumFractionDigits(2);
			BigDecimal bigDecFull = null;
			// divide already rounds the quotient to two places, half-even: 10 / 3 gives 3.33 and 1
			// / 8 = 0.125 gives 0.12. The setScale after it therefore changes nothing. A zero
			// divisor throws ArithmeticException.
			bigDecFull = valueOne.divide(valueTwo, 2, RoundingMode.HALF_EVEN);
			bigDecFull = bigDecFull.setScale(2, RoundingMode.HALF_EVEN);
			
			return  bigDecFull;
	}
	
	static String subtractBigDecimal(double numberOne, double numberTwo){
		BigDecimal valueOne = new BigDecimal(numberOne);
		BigDecimal valueTwo = new BigDecimal(numberTwo);

			DecimalFormat format = new DecimalFormat();
			
		    format.setMaximumFractionDigits(2);
		    format.setMinimumFractionDigits(2);
			BigDecimal bigDecFull = null;
			bigDecFull = valueOne.subtract(valueTwo);
			bigDecFull = bigDecFull.setScale(2, RoundingMode.HALF_EVEN);
			
			// The difference may be negative; 1 minus 1.5 returns "-0.50".
			return bigDecFull.toPlainString();
	}
	
	static BigDecimal subtractBigDecimal(double valueOne, BigDecimal valueTwo){
		// Only the double minuend is converted; the BigDecimal subtrahend is used as given,
		// including any extra places, before the single rounding.
		BigDecimal bigDecValueOne = new BigDecimal(valueOne);

		DecimalFormat format = new DecimalFormat();
		
	    format.setMaximumFractionDigits(2);
	    format.setMinimumFractionDigits(2);
		BigDecimal bigDecFull = null;
		bigDecFull = bigDecValueOne.subtract(valueTwo);
		bigDecFull = bigDecFull.setScale(2, RoundingMode.HALF_EVEN);
		
		return bigDecFull;
	}

	static BigDecimal subtractBigDecimal(BigDecimal valueOne, BigDecimal valueTwo){

		DecimalFormat format = new DecimalFormat();
		
	    format.setMaximumFractionDigits(2);
	    format.setMinimumFractionDigits(2);
		BigDecimal bigDecFull = null;
		bigDecFull = valueOne.subtract(valueTwo);
		bigDecFull = bigDecFull.setScale(2, RoundingMode.HALF_EVEN);
		
		return bigDecFull;
	}
	
	
	static BigDecimal multiplyBigDecimal(double numberOne, double numberTwo){
		BigDecimal valueOne = new BigDecimal(numberOne);
		BigDecimal valueTwo = new BigDecimal(numberTwo);

			DecimalFormat format = new DecimalFormat();
			
		    format.setMaximumFractionDigits(2);
		    format.setMinimumFractionDigits(2);
			BigDecimal bigDecFull = null;
			// The full product of the exact operands is rounded once, so 0.5 times 0.25 = 0.125
			// becomes 0.12.
			bigDecFull = valueOne.multiply(valueTwo);
			bigDecFull = bigDecFull.setScale(2, RoundingMode.HALF_EVEN);
			
			return bigDecFull;
	}
	
	private BigDecimal multiplyBigDecimal(BigDecimal valueOne, BigDecimal valueTwo){

		DecimalFormat format = new DecimalFormat();
		
	    format.setMaximumFractionDigits(2);
	    format.setMinimumFractionDigits(2);
		BigDecimal bigDecFull = null;
		bigDecFull = valueOne.multiply(valueTwo);
		bigDecFull = bigDecFull.setScale(2, RoundingMode.HALF_EVEN);
		
		return bigDecFull;
	}
	
	private BigDecimal multiplyBigDecimal(double valueOne, BigDecimal valueTwo){
		BigDecimal bigDecValueOne = new BigDecimal(valueOne);
		DecimalFormat format = new DecimalFormat();
		
	    format.setMaximumFractionDigits(2);
	    format.setMinimumFractionDigits(2);
		BigDecimal bigDecFull = null;
		bigDecFull = bigDecValueOne.multiply(valueTwo);
		bigDecFull = bigDecFull.setScale(2, RoundingMode.HALF_EVEN);
		
		return bigDecFull;
	}
}
