/*
 * Evaluates an expression from a constants array and a variable-value array, giving a scalar, a
 * weighted scalar, a vector or a matrix. The default_coeff argument is a boxed Double, so it can
 * be null.
 */
package com.pelrevik.optquest;

public interface Evaluator {
	double evaluate(double[] constants, double[] x) throws COptQuestException;
	double evaluateWeighted(double[] constants, double[] x, Double default_coeff) throws COptQuestException;
	double[] evaluateVector(double[] constants, double[] x, Double default_coeff) throws COptQuestException;
	double[][] evaluateMatrix(double[] constants, double[] x, Double default_coeff) throws COptQuestException;
}
