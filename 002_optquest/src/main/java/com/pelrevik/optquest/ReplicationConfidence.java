package com.pelrevik.optquest;

import java.util.ArrayList;

// Confidence interval checks for replication samples, based on a table of Student's t values.
class ReplicationConfidence {
	/**
	 * Validate the confidence parameters.
	 */
	void validate() throws COptQuestException {
		if (this.isConfigured()) {
			// degrees selects a T_TABLE column, so only 1 to 6 are valid.
			if (this.degrees < 1 || this.degrees > 6) {
				throw new COptQuestException(-15001);
			}
			if (this.THRESHOLD <= 0.0 || this.THRESHOLD >= 1.0) {
				throw new COptQuestException(-15002);
			}
		}
	}

	private int degrees = 0;
	private double THRESHOLD = 0.0;
	private boolean configured = false;

	/**
	 * Sets the confidence parameters. Valid confidence threshold values lie strictly between 0.0 and 1.0, and
	 * valid degree of freedom values range between 1 and 6.
	 *
	 * @param degreeOfFreedom  The degree of freedom (confidence level) value.
	 * @param threshold        The confidence threshold value.
	 */
	void setConfidence(int degreeOfFreedom, double threshold) {
		this.configured = true;
		this.THRESHOLD = threshold;
		this.degrees = degreeOfFreedom;
	}

	/*
	 * Determines if the confidence interval parameters are set.
	 * @return True if the confidence parameters are set; False otherwise.
	 */
	boolean isConfigured() {
		return this.configured;
	}

	/**
	 * Get the configured degree of freedom value.
	 * @return The configured degree of freedom value.
	 */
	int getSampleSize() {
		return this.degrees;
	}

	/**
	 * Get the configured confidence THRESHOLD.
	 * @return The configured confidence THRESHOLD.
	 */
	double getThreshold() {
		return this.THRESHOLD;
	}

	private boolean twoTailed = false;

	/**
	 * Sets whether a two-sided confidence interval is used; by default it is not.
	 *
	 * @param value True for a two-sided confidence interval; False for a one-sided confidence interval.
	 */
	void setTwoTailed(boolean value) {
		this.twoTailed = value;
	}

	/**
	 * Determines if a two-sided confidence interval is used.
	 * @return True for a two-sided confidence interval; False for a one-sided confidence interval.
	 */
	boolean isTwoTailed() {
		return this.twoTailed;
	}

	/**
	 * Passes when the half-width is at most THRESHOLD times the absolute mean. For example, with a
	 * mean of -50 and 0.1, any half-width up to 5 passes.
	 */
	boolean withinConfidence(ArrayList<Double> values) {
		int size = values.size();
		double[] arr = new double[size];
		for (int i = 0; i < size; i++) {
			arr[i] = values.get(i).doubleValue();
		}
		double halfWidth = computeHalfWidth(arr);
		double mean = Math.abs(DoubleArrayStats.mean(arr));
		if (halfWidth > (this.getThreshold() * mean)) {
			return false;
		}
		return true;
	}

	/**
	 * Returns the half-width alone, without comparing it to the mean.
	 */
	double computeBound(ArrayList<Double> values) {
		int size = values.size();
		double[] arr = new double[size];
		for (int i = 0; i < size; i++) {
			arr[i] = values.get(i).doubleValue();
		}
		double halfWidth = computeHalfWidth(arr);
		return halfWidth;
	}

	double computeHalfWidth(double[] arr) {
		double value = 0;
		// The sample count minus one picks the table row, and the sample count is the square-root
		// divisor. The half-width is t times stdDev divided by the square root of n.
		int alpha = arr.length;
		double stdDev = DoubleArrayStats.stdDev(arr);
		double quartile = ReplicationConfidence.tValue(this.degrees, alpha - 1);
		value = (quartile * stdDev) / Math.sqrt((double) alpha);
		return value;
	}

	private static double tValue(int col, int row) {
		// Rows above 30 fall back to row 0; rows 1 to 30 are indexed directly by the sample
		// count minus one.
		if (row > 30) {
			return ReplicationConfidence.T_TABLE[0][col - 1];
		}
		return ReplicationConfidence.T_TABLE[row][col - 1];
	}

	/**
	 * Rows are selected by sample count minus one, with row 0 as the fallback above 30. Columns are selected
	 * by degrees minus one.
	 */
	private static double[][] T_TABLE = 
	{{1.282, 1.645, 1.96, 2.326, 2.576, 3.291},
	{3.078, 6.314, 12.706, 31.821, 63.657, 636.619},
	{1.886, 2.92, 4.303, 6.965, 9.925, 31.599},
	{1.638, 2.353, 3.182, 4.541, 5.841, 12.924},
	{1.533, 2.132, 2.776, 3.747, 4.604, 8.61},
	{1.476, 2.015, 2.571, 3.365, 4.032, 6.869},
	{1.44, 1.943, 2.447, 3.143, 3.707, 5.959},
	{1.415, 1.895, 2.365, 2.998, 3.499, 5.408},
	{1.397, 1.86, 2.306, 2.896, 3.355, 5.041},
	{1.383, 1.833, 2.262, 2.821, 3.25, 4.781},
	{1.372, 1.812, 2.228, 2.764, 3.169, 4.587},
	{1.363, 1.796, 2.201, 2.718, 3.106, 4.437},
	{1.356, 1.782, 2.179, 2.681, 3.055, 4.318},
	{1.35, 1.771, 2.16, 2.65, 3.012, 4.221},
	{1.345, 1.761, 2.145, 2.624, 2.977, 4.14},
	{1.341, 1.753, 2.131, 2.602, 2.947, 4.073},
	{1.337, 1.746, 2.12, 2.583, 2.921, 4.015},
	{1.333, 1.74, 2.11, 2.567, 2.898, 3.965},
	{1.33, 1.734, 2.101, 2.552, 2.878, 3.922},
	{1.328, 1.729, 2.093, 2.539, 2.861, 3.883},
	{1.325, 1.725, 2.086, 2.528, 2.845, 3.85},
	{1.323, 1.721, 2.08, 2.518, 2.831, 3.819},
	{1.321, 1.717, 2.074, 2.508, 2.819, 3.792},
	{1.319, 1.714, 2.069, 2.5, 2.807, 3.768},
	{1.318, 1.711, 2.064, 2.492, 2.797, 3.745},
	{1.316, 1.708, 2.06, 2.485, 2.787, 3.725},
	{1.315, 1.706, 2.056, 2.479, 2.779, 3.707},
	{1.314, 1.703, 2.052, 2.473, 2.771, 3.69},
	{1.313, 1.701, 2.048, 2.467, 2.763, 3.674},
	{1.311, 1.699, 2.045, 2.462, 2.756, 3.659},
	{1.31, 1.697, 2.042, 2.457, 2.75, 3.646}};
}
