/*
 * Computes a*b+c with Math.fma, which rounds the exact result once.
 */
package com.pelrevik.optquest;

public class FmaMultiplyAdd implements MultiplyAdd {
	@Override
	public double multiplyAdd(double a, double b, double c) {
		return Math.fma(a, b, c);
	}
}
