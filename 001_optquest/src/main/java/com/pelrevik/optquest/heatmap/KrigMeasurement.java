/*
 * Holds one immutable pair of a mean and a standard deviation; the copy constructor takes both
 * values from another instance.
 */
package com.pelrevik.optquest.heatmap;

class KrigMeasurement {
	private final double mu;
	private final double std;
	
	KrigMeasurement(double muin, double stdin) {
		mu = muin;
		std = stdin;
	}
	
	KrigMeasurement(KrigMeasurement that) {
		mu = that.mu;
		std = that.std;
	}
	
	double getMu() {
		return mu;
	}
	
	double getStd() {
		return std;
	}
}
