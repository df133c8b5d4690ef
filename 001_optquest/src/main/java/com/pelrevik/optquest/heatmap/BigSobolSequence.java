/*
 * Wraps the Apache Commons Math Sobol generator to hand out quasi-random vectors in 1 to 1000
 * dimensions, one at a time or m at a time.
 */
package com.pelrevik.optquest.heatmap;

import com.pelrevik.optquest.COptQuestException;
import com.pelrevik.optquest.QuasiRandomSequence;

import org.apache.commons.math3.random.SobolSequenceGenerator;

public class BigSobolSequence implements QuasiRandomSequence {
	SobolSequenceGenerator generator = null;

	public BigSobolSequence(int ndim) throws COptQuestException {
		if ( ndim < 1 || ndim > 1000) throw new COptQuestException(-10000, "Number of dimensions must be between 1 and 1000");
		this.generator = new SobolSequenceGenerator(ndim);
		// Skips the sequence's first vector, so getNext starts from the second one.
		this.generator.skipTo(1);
	}

	@Override
	public double[] getNext() throws COptQuestException { return this.generator.nextVector(); }

	@Override
	public double[ ] [ ] getNext(int m) throws COptQuestException {
		double[][] x = new double[m][];
		for (int i = 0; i < m; i++)
			x[i] = this.getNext();
		return x;
	}

}
