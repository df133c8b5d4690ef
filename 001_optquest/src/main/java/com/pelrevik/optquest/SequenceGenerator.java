/*
 * Source of successive points, returned singly or in batches of count.
 */
package com.pelrevik.optquest;

public interface SequenceGenerator {
	double[] nextPoint() throws COptQuestException;

	double[][] nextPoints(int count) throws COptQuestException;
}
