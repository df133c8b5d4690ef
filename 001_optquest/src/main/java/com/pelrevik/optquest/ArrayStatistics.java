/*
 * Static helpers that find the maximum, the sum and the index of the maximum of double and int
 * arrays, each in one linear pass with no allocation.
 */
package com.pelrevik.optquest;

class ArrayStatistics {
	static double max(double[] values) {
		// The result is seeded from the first element, so an empty array throws
		// ArrayIndexOutOfBoundsException. A NaN at index 0 stays the result, because every
		// comparison with NaN is false.
		double result = values[0];
		for (int i = 1; i < values.length; i++) {
			if (result < values[i]) {
				result = values[i];
			}
		}
		return result;
	}

	static double sum(double[] values) {
		double result = 0.0;
		for (int i = 0; i < values.length; i++) {
			result += values[i];
		}
		return result;
	}

	static int max(int[] values) {
		int result = values[0];
		for (int i = 1; i < values.length; i++) {
			if (result < values[i]) {
				result = values[i];
			}
		}
		return result;
	}

	static int sum(int[] values) {
		// The int sum wraps on overflow; for example, two values of Integer.MAX_VALUE sum to -2.
		int result = 0;
		for (int i = 0; i < values.length; i++) {
			result += values[i];
		}
		return result;
	}


	static int indexOfMax(double[] values) {
		double max = values[0];
		int index = 0;
		for (int i = 1; i < values.length; i++) {
			// The strict less-than keeps the first index on ties: for {3, 7, 7} the result is 1.
			if (max < values[i]) {
				index = i;
				max = values[i];
			}
		}
		return index;
	}

	static int indexOfMax(int[] values) {
		int max = values[0];
		int index = 0;
		for (int i = 1; i < values.length; i++) {
			if (max < values[i]) {
				index = i;
				max = values[i];
			}
		}
		return index;
	}
	
}
