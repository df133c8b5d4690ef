/*
 * Adapts a BigSobolSequence of the given dimension to the candidate sequence interface, holding
 * one look-ahead point so hasNext can report exhaustion before next is called.
 */
package com.pelrevik.optquest.heatmap;

import com.pelrevik.optquest.COptQuestException;
import com.pelrevik.optquest.QuasiRandomSequence;

public class KrigQuasiRandomCandidatePointSequence implements IKrigCandidatePointSequence {
	private QuasiRandomSequence QuasiRandom = null;
	private boolean valid;
	private COptQuestKrigCandidatePoint next;

	public KrigQuasiRandomCandidatePointSequence(int nDims) throws COptQuestException {
		QuasiRandom = new BigSobolSequence(nDims);
		valid = true;
		next = null;
	}
	
	/**
	 * Pulls and buffers a point only when none is held; an exception from getNext clears the
	 * buffer and marks the sequence invalid for good.
	 */
	public boolean hasNext() {
		if (!valid)
			return false;
		if (next != null)
			return true;
		try {
			next = new COptQuestKrigCandidatePoint(QuasiRandom.getNext());
		} catch (COptQuestException e) {
			next = null;
			valid = false;
		}
		return valid;
	}

	/**
	 * Hands over the buffered point and clears it, so each point is returned once; once invalid
	 * this returns null.
	 */
	public COptQuestKrigCandidatePoint next() {
		COptQuestKrigCandidatePoint ret = null;
		if (next == null)
			hasNext();
		ret = next;
		next = null;
		return ret;
	}
}
