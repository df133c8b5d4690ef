/*
 * Maps each coordinate u to acos(2u - 1) / pi, which keeps [0, 1] inside [0, 1] but reverses it.
 * Uniform input ends up denser near 0.5; for example, u = 0.25 gives 2/3.
 */
package com.pelrevik.optquest.heatmap;

class KrigCenterWeightedCandidatePointSequence implements IKrigCandidatePointSequence {
	private final IKrigCandidatePointSequence src;

	KrigCenterWeightedCandidatePointSequence( IKrigCandidatePointSequence src ) {
		this.src = src;
	}
	
	@Override public boolean hasNext() { return this.src != null && this.src.hasNext(); }

	@Override
	public COptQuestKrigCandidatePoint next() {
		// The source point's x array is transformed in place.
		double[] x = src.next().getX();
		for ( int i = 0; i < x.length; i++ ) {
			x[i] *= 2;
			x[i] -= 1.;
			x[i] = Math.acos(x[i]);
			x[i] /= Math.PI;
		}
		return new COptQuestKrigCandidatePoint(x);
	}
}
