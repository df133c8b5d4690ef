package com.pelrevik.optquest;

class MathUtil {

	/**
	 * Compute min-max normalized value of value (as related to value range)
	 * (max - min > 0)
	 */
	static public double normalize(double value, double minValue, double maxValue) {
		double normalized = value - minValue;

		double range = maxValue - minValue;

		// An empty or inverted range returns 0.5 instead of dividing by zero or a negative.
		if (range <= 0.0) {
			// range of zero means that all values are the same - choose
			// arbitrarily
			return .5;
		}

		normalized = normalized / range;

		return (normalized);
	}

}
