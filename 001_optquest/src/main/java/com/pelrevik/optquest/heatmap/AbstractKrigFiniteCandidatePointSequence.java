/*
 * Candidate point sequence that can also report its total length.
 */
package com.pelrevik.optquest.heatmap;

abstract class AbstractKrigFiniteCandidatePointSequence implements IKrigCandidatePointSequence {
	abstract public int size();
}
