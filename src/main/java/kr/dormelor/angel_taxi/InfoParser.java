/*
 * Declares private taxi detail fields and a constructor taking an info string.
 */
package kr.dormelor.angel_taxi;

public class InfoParser {
	private String company, contact, carNumber,time;
	private boolean parsered;

	public InfoParser(String info) {
		
		
		
	}
}
