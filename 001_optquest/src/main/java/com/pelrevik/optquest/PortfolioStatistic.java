/*
 * Mutable holder pairing an iteration count with a value, plus a separately set index; the
 * no-argument form leaves all three at zero.
 */
package com.pelrevik.optquest;

class PortfolioStatistic {
	private int iterations = 0;
	private double value = 0;
	private int index = 0;

	PortfolioStatistic(int iteration, double value) {
		this.iterations = iteration;
		this.value = value;
	}

	PortfolioStatistic() {

	}

	void setIndex(int i) {
		index = i;
	}

	int getIndex() {

		return index;
	}

	int getIterations() {
		return iterations;
	}

	void setIterations(int iterations) {
		this.iterations = iterations;
	}

	double getValue() {
		return value;
	}

	void setValue(double value) {
		this.value = value;
	}
}
