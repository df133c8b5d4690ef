/*
 * Formats doubles with two or eight decimals through shared DecimalFormat instances, optionally
 * left-padded with spaces to a fixed width.
 */
package com.pelrevik.optquest;

import java.text.DecimalFormat;

class NumberFormatter {
    private static final DecimalFormat preciseFormat = new DecimalFormat("#,###,###,###,##0.00000000");
    private static final DecimalFormat twoDecimalFormat = new DecimalFormat("##########0.00");

    static String formatPrecise(double value) {
        return preciseFormat.format(value);
    }

    static String formatTwoDecimals(double value) {
        return twoDecimalFormat.format(value);
    }

    /**
     * Pads only when the text is shorter than width and never truncates. For example, 3.14159 at
     * width 8 gives four spaces followed by 3.14.
     */
    static String formatTwoDecimalsPadded(double value, int width) {
        String formatted = twoDecimalFormat.format(value);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < width - formatted.length(); ++i) {
            sb.append(" ");
        }
        return sb + formatted;
    }

    static String formatPrecisePadded(double value, int width) {
        String formatted = preciseFormat.format(value);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < width - formatted.length(); ++i) {
            sb.append(" ");
        }
        return sb + formatted;
    }

}
