/*
 * Yields a deterministic low-discrepancy sequence in the unit cube. Each coordinate adds its own
 * fixed step and wraps modulo 1, and the start is chosen so the first point is 0.5 everywhere.
 * nextPoint returns copies, so callers cannot disturb the stored point.
 */
package com.pelrevik.optquest;

public class KroneckerSequence implements SequenceGenerator {
	private int dimension;
	private double generators[];
	private double currentPoint[];

	// Kronecker recurrence
	public KroneckerSequence(int dim) throws COptQuestException {
		dimension = dim;

		// Converges to the positive root of x^(dim+1) = x + 1; for dim 1 this is the golden ratio,
		// about 1.618.
		double root = 2;
		for (int i = 0; i < 100; ++i)
			root = Math.pow(1 + root, 1.0 / (dimension + 1));

		double rootInv = 1.0 / root;

		generators = new double[dimension];
		currentPoint = new double[dimension];
		for (int i = 0; i < dimension; ++i) {
			generators[i] = Math.pow(rootInv, i + 1) % 1;
			currentPoint[i] = 0.5 - generators[i];
		}
	}

	@Override
	public double[] nextPoint() throws COptQuestException {
		for (int i = 0; i < dimension; ++i)
			currentPoint[i] = (currentPoint[i] + generators[i]) % 1;

		return currentPoint.clone();
	}

	@Override
	public double[][] nextPoints(int count) throws COptQuestException {
		double[][] p = new double[count][];

		for (int i = 0; i < count; ++i) {
			p[i] = nextPoint();
		}

		return p;
	}
}
