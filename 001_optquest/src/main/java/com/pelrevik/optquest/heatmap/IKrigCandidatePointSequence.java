/*
 * Source of candidate points, drawn one by one while hasNext holds.
 */
package com.pelrevik.optquest.heatmap;

public interface IKrigCandidatePointSequence {
	boolean hasNext();
	COptQuestKrigCandidatePoint next();
}
