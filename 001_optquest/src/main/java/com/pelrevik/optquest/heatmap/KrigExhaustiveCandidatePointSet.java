package com.pelrevik.optquest.heatmap;

class KrigExhaustiveCandidatePointSet extends KrigBaseCandidatePointSet {

	/**
	 * Minimum and maximum size both equal the sequence length with growth 1, so the first refill
	 * draws the whole sequence. A null sequence gives a set that stays empty.
	 */
	KrigExhaustiveCandidatePointSet(AbstractKrigFiniteCandidatePointSequence sequence) {
		super(sequence, sequence!= null ? sequence.size() : 0, sequence != null ? sequence.size() : 0, 1.0, 1);
	}
}
