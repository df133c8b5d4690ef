/*
 * Adds two bound arrays to SpsaBase, and both start as null.
 */
package com.pelrevik.optquest;

class SolutionPool extends SpsaBase {

	SolutionPool () {
	}
	
	double[] lowerBounds = null;
	double[] upperBounds = null;
}
