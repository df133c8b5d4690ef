package com.pelrevik.optquest;

import java.text.DecimalFormatSymbols;

/**
 * The separator is read from the default locale on every call, so a locale change takes effect at
 * once.
 */
class DecimalSeparatorUtil {

	static boolean isDecimalSeparator(char aChar) {
		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		return aChar == symbols.getDecimalSeparator();
	}

	/**
	 * @return true if aChar is a number separator, but the wrong one
	 */
	static boolean isOtherDecimalSeparator(char aChar) {
		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		char sep = symbols.getDecimalSeparator();
		if (sep == '.' && aChar == ',')
			return true;
		if (sep == ',' && aChar == '.')
			return true;
		return false;
	}

}
