/*
 * Per-variable means and standard deviations for cross-entropy sampling; both stay null until the
 * solver first fills them.
 */
package com.pelrevik.optquest;

class CrossEntropyParams extends Sentinel
{
	double[] means = null;
	double[] stdDevs = null;
}
