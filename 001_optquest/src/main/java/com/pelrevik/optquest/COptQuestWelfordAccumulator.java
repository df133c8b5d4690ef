package com.pelrevik.optquest;

/**
 * Welford's Online algorithm.
 */
public class COptQuestWelfordAccumulator 
{
	int count;
	double mean;
	double sumSquaredDiffs;

	/**
	 * Welford's Online algorithm.
	 */
	public COptQuestWelfordAccumulator() {
		// Initialize all the important accumulation and status variables
		count = 0;
		mean = 0;
		sumSquaredDiffs = 0;
	}

	/**
	 * Adds a new sample to this accumulator.  Updates all accumulated
	 * statistics for the new value given.
	 *
	 * @param data New data value
	 */
	public void update( double data ) {
		// Count is raised first so that the mean update divides by the new sample count.
		count++;            // Increment the counter of data points

		// Update the innermost statistic (uses the old mean)
		double tempSum = data - mean;
		// Update the mean
		mean = mean + (tempSum / (double) count);
		// Update the inner sum of the variance
		sumSquaredDiffs += tempSum * (data - mean);
	}

	/**
	 * Returns the number of samples accumulated by
	 * this object.
	 *
	 * @return number of samples accumulated
	 */
	public int getN() {
		return count;
	}

	/**
	 * Returns the mean of the samples accumulated by
	 * this object.
	 *
	 * @return mean
	 */
	public double getMean() {
		return mean;
	}

	/**
	 * Returns the variance of the samples accumulated by
	 * this object using N.
	 *
	 * @return variance
	 */
	public double getVar() {
		// With no samples this gives 0/0, which is NaN.
		return sumSquaredDiffs / (double) count;
	}

   /**
	 * Returns the variance of the samples accumulated by
    * this object using N - 1.
	 *
	 * @return variance
	 */
	public double getSVar() {
		// Sample variance, e.g. 2 and 4 give 2/1 = 2; with one sample it gives 0/0, which is NaN.
		return sumSquaredDiffs / (double) (count -1);
	}

}
