/*
 * Wraps another candidate sequence and maps each coordinate linearly to x * range + offset, for
 * example 0.25 * 4 + (-1) = 0.
 */
package com.pelrevik.optquest.heatmap;

public class KrigRangeScaledCandidatePointSequence implements IKrigCandidatePointSequence {
	private final IKrigCandidatePointSequence src;
	private final double[] range;
	private final double[] offset;
	
	/**
	 * Only src is checked here; range and offset are stored as given.
	 */
	public KrigRangeScaledCandidatePointSequence(IKrigCandidatePointSequence src, double[] range, double[] offset) {
		if (src == null) throw new IllegalArgumentException("Invalid Argument: src must not be null.");
		this.src = src;
		this.range = range;
		this.offset = offset;
	}

	public boolean hasNext() {
		return src.hasNext();
	}

	public COptQuestKrigCandidatePoint next() {
		double[] x = src.next().getX();
		// Only the first min(point length, range length, offset length) coordinates are
		// transformed; any further coordinates pass through unchanged.
		int l = x.length;
		l = Math.min(l, range.length);
		l = Math.min(l, offset.length);
		for (int i = 0; i < l; ++i) {
			x[i] *= range[i];
			x[i] += offset[i];
		}
		return new COptQuestKrigCandidatePoint(x);
	}

}
