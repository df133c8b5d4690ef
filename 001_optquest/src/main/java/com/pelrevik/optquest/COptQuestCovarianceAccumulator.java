package com.pelrevik.optquest;

/**
 * Welford's Online algorithm for the covariance of two variables.
 */
public class COptQuestCovarianceAccumulator 
{
	int count;
	double meanX;
	double meanY;
	double sumCoDiffs;

	/**
	 * Welford's Online algorithm for the covariance of two variables.
	 */
	public COptQuestCovarianceAccumulator() {
		count = 0;
		meanX = 0;
		meanY = 0;
		sumCoDiffs = 0;
	}

	/**
	 * Adds a new pair of samples to this accumulator.
	 *
	 * @param x New value of the first variable
	 * @param y New value of the second variable
	 */
	public void update( double x, double y ) {
		count++;
		// The x difference is taken from the old mean, the y difference from the new one.
		double dx = x - meanX;
		meanX = meanX + (dx / (double) count);
		meanY = meanY + ((y - meanY) / (double) count);
		// The x difference uses the old mean and the y difference the new one. For pairs (1,2)
		// then (3,6) the terms added are 0 and 2*(6-4) = 4, so getCovar gives 4/2 = 2.
		sumCoDiffs += dx * (y - meanY);
	}

	/**
	 * Returns the covariance of the pairs accumulated by
	 * this object using N, like COptQuestWelfordAccumulator.getVar().
	 *
	 * @return covariance
	 */
	public double getCovar() {
		// With no pairs added, count is 0 and the result is NaN (0.0/0.0).
		return sumCoDiffs / (double) count;
	}
}
