/*
 * Computes a*b+c as a separately rounded product and sum, so the last bit can differ from
 * FmaMultiplyAdd.
 */
package com.pelrevik.optquest;

public class PlainMultiplyAdd implements MultiplyAdd {
	@Override
	public double multiplyAdd(double a, double b, double c) {
		double m = a*b;
		return m+c;
	}
	
}
