/*
 * Configures a candidate point set fed by a given point sequence, passing sizing and refill
 * settings to the base set and storing a revisit cap.
 */
package com.pelrevik.optquest.heatmap;

public class KrigMonteCarloPointSet extends KrigBaseCandidatePointSet {
	public KrigMonteCarloPointSet(IKrigCandidatePointSequence sequence, int size, int maxRevisits) {
		// The short form uses size as both minimum and maximum, with growth rate 1 and refill
		// frequency 1.
		super(sequence, size, size, 1, 1);
		this.maxRevisits = maxRevisits;
	}
	
	public KrigMonteCarloPointSet(IKrigCandidatePointSequence sequence, int minSize, int maxSize, double growthRate, int maxRevisits, int refillFrequency) {
		super(sequence, minSize, maxSize, growthRate, refillFrequency);
		this.maxRevisits = maxRevisits;
	}
}
