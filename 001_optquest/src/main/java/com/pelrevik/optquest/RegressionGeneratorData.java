/*
 * Records the iteration of the last regression attempt; -1 means none yet.
 */
package com.pelrevik.optquest;

class RegressionGeneratorData {
	int lastRegressionIteration = -1;
}
