/*
 * Computes a*b+c, so callers can choose fused or plain arithmetic through one interface.
 */
package com.pelrevik.optquest;

public interface MultiplyAdd {
	double multiplyAdd(double a, double b, double c);
}
