/*
 * Candidate set that grows from a sequence. On every refillFrequency-th call, refill raises a
 * target size by growthRate, capped at maxSize. It then pulls points until the list reaches that
 * target or the sequence runs out.
 */
package com.pelrevik.optquest.heatmap;

class KrigBaseCandidatePointSet extends AbstractKrigCandidatePointSet {

	private IKrigCandidatePointSequence sequence;
	private double minSize;
	private final int maxSize;
	private final double growthRate;
	private final int refillFrequency;
	private int refillCounter;
	protected int maxRevisits = 1;

	KrigBaseCandidatePointSet(IKrigCandidatePointSequence sequence, int minSize, int maxSize, double growthRate, int refillFrequency) {
		super(minSize);
		this.sequence = sequence;
		this.minSize = minSize;
		this.maxSize = maxSize;
		// A rate or frequency below 1 becomes 1, so the target never shrinks.
		this.growthRate = growthRate > 1 ? growthRate : 1;
		this.refillFrequency = refillFrequency > 0 ? refillFrequency : 1;
		// Starting the counter at 1 makes the very first refill call load points.
		this.refillCounter = 1;
	}

	@Override
	public int refill() {
		int added = 0;
		if ( --this.refillCounter == 0 ) {
			this.refillCounter = this.refillFrequency;
			if (this.sequence != null) {
				// Example: minSize 256 with growth 1.01 gives 258.56, truncated to 258, so a first
				// refill into an empty list adds 258 points.
				this.minSize *= this.growthRate;
				this.minSize = Math.min(this.minSize, this.maxSize);
				while ( this.sequence.hasNext() && this.points.size() < (int)this.minSize ) {
					this.points.add(this.sequence.next());
					added++;
				}
			}
		}
		return added;
	}

	@Override
	boolean canRemove(COptQuestKrigCandidatePoint cursor) {
		// A point may leave through the iterator once it is rejected or has been revisited
		// maxRevisits times (1 by default).
		return cursor.isRejected() || cursor.getRevisits() >= this.maxRevisits;
	}
}
