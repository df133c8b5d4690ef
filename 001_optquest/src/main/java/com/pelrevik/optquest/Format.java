/*
 * Turns doubles into fixed-decimal text: the large form groups thousands and keeps eight decimals,
 * the small form keeps two, and the padded variants right-align the result.
 */
package com.pelrevik.optquest;

import java.text.DecimalFormat;

class Format {
    private static final DecimalFormat df = new DecimalFormat("#,###,###,###,##0.00000000");
    private static final DecimalFormat sdf = new DecimalFormat("##########0.00");
    
    static String formatDouble( double num) {
        return df.format(num);
    }

    static String formatSmallDouble( double num) {
        return sdf.format(num);
    }

    static String formatSmallDouble( double num , int space) {
        String str = sdf.format(num);
        String ret = "";

        // Left-pads to the given width: formatSmallDouble(3.14159, 8) gives "3.14" plus four
        // leading spaces, and longer text comes back unpadded, never cut.
        for (int s=0 ; s < (space - str.length()) ; s++) {
            ret = ret + " ";
        }
        return ret + str;
    }

    static String formatLargeDouble( double num, int space) {
        String str = df.format(num);
        String ret = "";

        for (int s=0 ; s < (space - str.length()) ; s++) {
            ret = ret + " ";
        }
        return ret + str;
    }

}
