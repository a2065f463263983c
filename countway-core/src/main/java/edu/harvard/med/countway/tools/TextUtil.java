package edu.harvard.med.countway.tools;

import java.util.Random;
import java.util.UUID;

public class TextUtil {

	private final static org.apache.log4j.Logger log = org.apache.log4j.Logger.getLogger(TextUtil.class);

	/**
	 * @return a String filled with enough "dummy" text that mimics the length of real data
	 */
	public static String makeDummyText() {
		Random random = new Random();
		// Yields 5 to 14 UUIDs of 36 chars each plus a space, so 185 to 518 characters in all.
		int n = 5 + random.nextInt(10);
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < n; i++) {
			result.append( UUID.randomUUID().toString() ).append(" ");
		}
		return result.toString();
	}
}
