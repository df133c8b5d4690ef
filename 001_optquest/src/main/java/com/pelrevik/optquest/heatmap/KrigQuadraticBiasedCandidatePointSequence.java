/*
 * Wraps another candidate sequence and remaps every coordinate through acos(2x - 1) / π before
 * returning it.
 */
package com.pelrevik.optquest.heatmap;

public class KrigQuadraticBiasedCandidatePointSequence implements IKrigCandidatePointSequence {
	private final IKrigCandidatePointSequence src;
	
	public KrigQuadraticBiasedCandidatePointSequence(IKrigCandidatePointSequence src) {
		this.src = src;
	}

	public boolean hasNext() {
		return src != null && src.hasNext();
	}

	/**
	 * Worked values: x = 0 gives acos(-1)/π = 1, x = 0.5 gives 0.5, x = 1 gives 0, so inputs in
	 * [0, 1] stay in [0, 1] in reversed order.
	 */
	public COptQuestKrigCandidatePoint next() {
		double[] x = src.next().getX();
		for (int i = 0; i < x.length; ++i) {
			x[i] *= 2;
			x[i] -= 1;
			x[i] = Math.acos(x[i]);
			x[i] /= Math.PI;
		}
		return new COptQuestKrigCandidatePoint(x);
	}
}
