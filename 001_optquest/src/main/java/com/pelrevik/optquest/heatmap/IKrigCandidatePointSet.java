/*
 * Refillable pool of candidate points that can be iterated, counted and sorted.
 */
package com.pelrevik.optquest.heatmap;

import java.util.Comparator;
import java.util.Iterator;

public interface IKrigCandidatePointSet {	
	int refill();	
	Iterator<COptQuestKrigCandidatePoint> iterator();
	int size();	
	void sort(Comparator<COptQuestKrigCandidatePoint> c);
}
