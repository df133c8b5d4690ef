/*
 * Mean and standard deviation per variable, kept between calls of the cross-entropy generator;
 * both are null until its first use.
 */
package com.pelrevik.optquest;

class CrossEntropyData extends GeneratorData
{
	double[] mu = null;
	double[] sigma = null;
}
