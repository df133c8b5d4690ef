/*
 * Holds summary statistics and two parallel arrays sized at construction. sumWeights adds every
 * slot up to capacity, whether or not it was filled.
 */
package com.pelrevik.optquest;

class SearchMetrics {

	double total = 0.0;
	double best = 0.0;
	double worst = 0.0;
	double mean = 0.0;
	double variance = 0.0;
	double[] values;
	double[] weights;
	int bestIndex = -999;
	int worstIndex = -1;

	SearchMetrics(int capacity) {
		values = new double[capacity];
		weights = new double[capacity];
	}

	double sumWeights() {
		double sum = 0.0;
		for (int i = 0; i < weights.length; i++) {
			sum += weights[i];
		}
		return sum;
	}
}
