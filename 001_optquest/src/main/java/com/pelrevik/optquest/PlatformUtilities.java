package com.pelrevik.optquest;

import java.text.DateFormat;
import java.util.Date;

/**
 * Contains utilities that may be platform-specific due to optimization or other
 * platform-specific differences.
 * 
 */
class PlatformUtilities {

	/**
	 * @param inString
	 * @return the string with all spaces removed
	 */
	static String removeSpaces(String inString) {
		// Only the space character is removed; tabs and other whitespace are kept.
		String ret = inString.replaceAll(" ", "");
		return ret;
	}
	
	/**
	 * @param inString
	 * @return the parts of the string split on commas
	 */
	static String [] splitOnComma(String inString) {
		// String.split drops trailing empty fields, so "a,b,," gives two parts.
		return inString.split(",");
	}

	/**
	 * Gets the current time string based on default time zone, with default
	 * locale formatting.
	 * 
	 * @return the formatted current time
	 */
	static String getCurrentTimeString() {
		// Uses the default locale and time zone, so the output format depends on the machine.
		DateFormat datef = DateFormat.getInstance();
		Date dt = new Date();
		dt.setTime(System.currentTimeMillis());
		return datef.format(dt);
	}

}
