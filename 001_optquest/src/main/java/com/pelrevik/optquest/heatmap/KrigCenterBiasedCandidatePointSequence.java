/*
 * Each returned point is the coordinate-wise mean of biasFactor consecutive source points. For
 * example, biasFactor 2 with source coordinates 0.2 and 0.6 gives 0.4.
 */
package com.pelrevik.optquest.heatmap;

class KrigCenterBiasedCandidatePointSequence implements IKrigCandidatePointSequence {
	private final IKrigCandidatePointSequence src;
	private final int biasFactor;

	KrigCenterBiasedCandidatePointSequence( IKrigCandidatePointSequence src, int biasFactor) {
		this.src = src;
		this.biasFactor = biasFactor;
	}

	@Override
	public boolean hasNext() { return this.src != null && this.src.hasNext(); }

	@Override
	public COptQuestKrigCandidatePoint next() {
		// The sums and the division happen inside the first source point's own x array.
		double[] x = src.next().getX();
		for (int b = 1; b < this.biasFactor; b++ ) {
			double[] x2 = src.next().getX();
			for (int i = 0; i < x.length; i++)
				x[i] += x2[i];
		}
		for (int i = 0; i < x.length; i++)
			x[i] /= this.biasFactor;

		return new COptQuestKrigCandidatePoint(x);
	}
}
