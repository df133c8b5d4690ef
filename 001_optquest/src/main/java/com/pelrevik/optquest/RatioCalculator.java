/*
 * Maps value linearly onto min..max, e.g. 15 in 10..20 gives 0.5; a zero or negative range gives
 * 0.5.
 */
package com.pelrevik.optquest;

class RatioCalculator {

	public static double normalize(double value, double min, double max) {
		double shiftValue = value - min;
		double range = (max - min);
		if (range <= 0)
			return .5;
		return shiftValue / range;
	}
}
