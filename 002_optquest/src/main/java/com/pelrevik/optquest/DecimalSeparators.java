/*
 * Checks characters against the default locale's decimal separator, reading fresh
 * DecimalFormatSymbols on every call.
 */
package com.pelrevik.optquest;

import java.text.DecimalFormatSymbols;

class DecimalSeparators {
	static boolean isDecimalSeparator(char c)
	{
		boolean isSep = false;
		char decimalSeparator;
		DecimalFormatSymbols myDFS = new DecimalFormatSymbols();
		decimalSeparator = myDFS.getDecimalSeparator();
		if (c == decimalSeparator) {
			isSep = true;
		}
		return isSep;
	}
	
	/**
	 * True when c is the other one of '.' and ',', for example ',' under a '.' locale; false for
	 * any other separator.
	 */
	static boolean isSwappedSeparator(char c)
	{
		boolean isSwapped = false;
		char decimalSeparator;
		DecimalFormatSymbols myDFS = new DecimalFormatSymbols();
		decimalSeparator = myDFS.getDecimalSeparator();
		if (decimalSeparator == '.' && c == ',') {
			isSwapped = true;
		}
		else if (decimalSeparator == ',' && c == '.') {
			isSwapped = true;
		}
		return isSwapped;
	}

}
