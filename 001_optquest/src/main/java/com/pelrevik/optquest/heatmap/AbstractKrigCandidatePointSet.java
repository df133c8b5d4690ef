/*
 * Keeps candidate points in a list and hands out an iterator whose remove asks the subclass,
 * through canRemove, whether the point most recently returned by next may go. When it may not, the
 * list is left unchanged. size and sort work on the same list, and subclasses supply refill.
 */
package com.pelrevik.optquest.heatmap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

abstract class AbstractKrigCandidatePointSet implements IKrigCandidatePointSet {
	protected List<COptQuestKrigCandidatePoint> points;

	/**
	 * remove judges the cursor saved by the latest next call, so it is meant to be called after
	 * next.
	 */
	public class CandiatePointSetIterator implements Iterator<COptQuestKrigCandidatePoint> {
		private AbstractKrigCandidatePointSet pointSet; 
		private Iterator<COptQuestKrigCandidatePoint> iterator;
		private COptQuestKrigCandidatePoint cursor;

		public CandiatePointSetIterator(List<COptQuestKrigCandidatePoint> points, AbstractKrigCandidatePointSet pointSet) {
			this.iterator = points.iterator();
			this.pointSet = pointSet;
			this.cursor = null;
		}

		@Override
		public boolean hasNext() {
			return this.iterator.hasNext();
		}

		@Override
		public COptQuestKrigCandidatePoint next() {
			this.cursor = iterator.next();
			return this.cursor;
		}

		@Override
		public void remove() {
			if (this.pointSet.canRemove(this.cursor)) {
				this.iterator.remove();
			}
		}
	}

	AbstractKrigCandidatePointSet() {
		this.points = new ArrayList<>();
	}

	/**
	 * The size argument only sets the list's initial capacity; the set still starts empty.
	 */
	AbstractKrigCandidatePointSet(int size) {
		this.points = new ArrayList<>(size);
	}

	@Override
	public Iterator<COptQuestKrigCandidatePoint> iterator() {
		return new CandiatePointSetIterator(this.points, this);
	}

	@Override
	public int size() {
		return this.points.size();
	}

	@Override
	public void sort(Comparator<COptQuestKrigCandidatePoint> c) {
		Collections.sort(this.points, c);
	}

	/**
	 * Lets each subclass decide, point by point, whether the iterator's remove may drop it.
	 */
	abstract boolean canRemove(COptQuestKrigCandidatePoint cursor);
}
