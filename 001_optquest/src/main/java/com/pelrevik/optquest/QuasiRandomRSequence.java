package com.pelrevik.optquest;

public class QuasiRandomRSequence implements QuasiRandomSequence {

	private int n;
	private double[] alpha;
	private double[] z;
	
	/**
	 * Produces an additive recurrence sequence in ndim dimensions; each step adds a fixed alpha to
	 * every coordinate modulo 1.
	 */
	public QuasiRandomRSequence(int ndim) throws COptQuestException {
		
		this.n = ndim;
		
		/* set the parameters for generator */
		double g = 2;
		
		// The fixed-point iteration converges to the root g of g^(n+1) = g + 1, and alpha[j] is
		// (1/g)^(j+1) reduced modulo 1.
		for (int j = 0;j < 100;j++){
			g = Math.pow(1+g, 1./(n + 1.0));
		}
		g = 1.0/g;
		
		
		alpha = new double[n];
		z = new double[n];
		
		/* calculate alpha values */
		for (int j = 0;j < n;j++){
			alpha[j] = Math.pow(g, j + 1.0) % 1.0;
			// The start point is 0.5 - alpha, so the first call to getNext returns 0.5 in every
			// coordinate.
			z[j] = 0.5 - alpha[j];
		}
	}
	
	/**
	 * Get next point in the R sequence
	 */
	@Override
	public double[] getNext() throws COptQuestException {
		
		/* increment point by alpha */
		for (int j = 0;j < n;j++){
			z[j] = (z[j] + alpha[j]) % 1.0;
		}
		// Returns a copy so callers cannot change the generator's internal state.
		return z.clone();
	
		
	}

	@Override
	public double[][] getNext(int m) throws COptQuestException {

		double[][] x = new double[m][];
		for (int i = 0;i < m;i ++) {
			x[i] = getNext();
		}
		return x;
	}
	
}
