/*
 * Routes multiplyAdd through a static kernel picked by selectKernel. On any exception it falls
 * back to PlainMultiplyAdd for that call and for all later calls.
 */
package com.pelrevik.optquest;

public class MultiplyAddHelper {
	static MultiplyAdd kernel;
	
	static void selectKernel(boolean portable) {
		if (portable) {
			kernel = new PlainMultiplyAdd();
		} else {
			kernel = new FmaMultiplyAdd();
		}
	}
	
	public static double multiplyAdd(double a, double b, double c) {
		double result = 0.0;
		try {
			result = kernel.multiplyAdd(a, b, c);
		} catch(Exception ex) {
			kernel = new PlainMultiplyAdd();
			result = kernel.multiplyAdd(a, b, c);
		}
		return result;
	}
}
