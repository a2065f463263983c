/*
 * Turns a throwable's stack trace, including its "Caused by" chain, into a String by printing it
 * to a PrintWriter over a StringWriter.
 */
package edu.harvard.med.countway.tools;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class ExceptionUtil {

	private final static org.apache.log4j.Logger log = org.apache.log4j.Logger.getLogger(ExceptionUtil.class);

	/**
	 * @param thr
	 * @return stack trace string
	 */
	public static String getStackTrace(Throwable thr) {
		Writer result = new StringWriter();
		PrintWriter printWriter = new PrintWriter(result);
		thr.printStackTrace(printWriter);
		return result.toString();	
	}
}
