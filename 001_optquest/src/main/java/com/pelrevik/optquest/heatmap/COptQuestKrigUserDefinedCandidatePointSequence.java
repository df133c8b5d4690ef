/*
 * Finite candidate sequence over a caller-supplied list, walked by one iterator made at
 * construction. size reports the whole list, however far iteration has gone.
 */
package com.pelrevik.optquest.heatmap;

import java.util.Iterator;
import java.util.List;

public class COptQuestKrigUserDefinedCandidatePointSequence extends AbstractKrigFiniteCandidatePointSequence {

	private final List<COptQuestKrigCandidatePoint> points;
	private Iterator<COptQuestKrigCandidatePoint> cursor;

	public COptQuestKrigUserDefinedCandidatePointSequence(List<COptQuestKrigCandidatePoint> points) {
		this.points = points; 
		// The iterator is made only once, so the sequence cannot restart.
		this.cursor = this.points.iterator();
	}

	@Override
	public boolean hasNext() { return this.cursor.hasNext(); }

	@Override
	public COptQuestKrigCandidatePoint next() { return this.cursor.next(); }

	@Override
	public int size() { return this.points.size(); }
}
