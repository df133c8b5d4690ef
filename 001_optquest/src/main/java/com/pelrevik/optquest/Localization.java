/*
 * Classifies characters against the default locale's decimal separator, treating whichever of
 * comma or period the locale does not use for decimals as the list separator.
 */
package com.pelrevik.optquest;

import java.text.DecimalFormatSymbols;

class Localization {
	static boolean IsDecimalSeparator(char c) {
		// The symbols are built on every call, so each check reads the current default locale.
		DecimalFormatSymbols decSym = new DecimalFormatSymbols();
		return (c == decSym.getDecimalSeparator());
	} // end of IsDecimalSeparator()...
	static boolean IsListSeparator(char c) {
		DecimalFormatSymbols decSym = new DecimalFormatSymbols();
		char decSep = decSym.getDecimalSeparator();
		if (decSep == '.' && c == ',') {
			return true;
		} else if (decSep == ',' && c == '.') {
			return true;
		}
		// If the locale's decimal separator is neither '.' nor ',', no character counts as a list
		// separator.
		return false;
	} // end of IsListSeparator()...

} // end of class Localization
