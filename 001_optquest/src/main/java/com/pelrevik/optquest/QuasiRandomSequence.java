/*
 * Yields quasi-random points one at a time, or m at once.
 */
package com.pelrevik.optquest;

public interface QuasiRandomSequence {
	public double[] getNext() throws COptQuestException;
	public double[][] getNext(int m) throws COptQuestException;
}
