package edu.harvard.med.countway.tools;

public class IntegerUtil {

	private final static org.apache.log4j.Logger log = org.apache.log4j.Logger.getLogger(IntegerUtil.class);

	/**
	 * @param string to test for NumberFormatException with Integer.parseInt()
	 * @return true if the given string is a valid Integer format
	 */
	public static boolean isValidInteger(String string) {
		// Accepts only what Integer.parseInt accepts: an optional sign, no spaces, and a value
		// within int range. Null gives false.
		boolean rv;
		try {
			Integer.parseInt(string);
			rv = true;
		} catch (NumberFormatException e) {
			rv = false;
		}
		return rv;
	}
}
