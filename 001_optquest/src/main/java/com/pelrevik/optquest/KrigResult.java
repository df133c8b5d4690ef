/*
 * Immutable pairing of an interpolated value with its error estimate.
 */
package com.pelrevik.optquest;

public class KrigResult {
    private final double y;
    private final double error;

    KrigResult(double yin, double errorin) {
        y = yin;
        error = errorin;
    }

    public double getY() {
        return y;
    }

    public double getError() {
        return error;
    }
}
