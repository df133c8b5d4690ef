/*
 * Behaves exactly like the base set, with every constructor argument passed through unchanged.
 */
package com.pelrevik.optquest.heatmap;

class KrigDynamicCandidatePointSet extends KrigBaseCandidatePointSet {

	KrigDynamicCandidatePointSet(
			IKrigCandidatePointSequence sequence,
			int minSize,
			int maxSize,
			double growthRate,
			int refillFrequency
	) {
		super(sequence, minSize, maxSize, growthRate, refillFrequency);
	}
}
