/*
 * Turns doubles into text with two decimals and no grouping, optionally right-aligned in a field
 * of spaces.
 */
package com.pelrevik.optquest;

import java.text.DateFormat;
import java.text.DecimalFormat;

/**
 * Formats numbers with fixed default formats.
 */
class NumberFormatUtil {

	private static DecimalFormat groupedFormat = new DecimalFormat("#,###,###,###,##0.00000000");
	private static DecimalFormat plainFormat = new DecimalFormat("##########0.00");
    private static DateFormat dateFormat = DateFormat.getInstance();
	
	static String format(double value) {
        return plainFormat.format(value);
    }
	
	/**
	 * Left-pads to size characters: 3.14159 with size 8 gives four spaces then 3.14. A result
	 * already size long or longer is returned without padding.
	 */
	static String formatPadded(double value, int size){
        String formatted = plainFormat.format(value);
        String padded = "";
        for (int i=0; i<size-formatted.length(); i++ ){
            padded += " ";
        }
        padded += formatted;
        return padded;
    }
}
