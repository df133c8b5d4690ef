/*
 * Holds a solution value and per-index replication values, with identity taken from a sequence
 * number drawn at construction rather than from the stored values.
 */
package com.pelrevik.optquest;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class OutputValues {

	private final int hashKey;
	private double solutionValue;
	
	private Attributes<Integer, Double> replications = new AttributeMap<Integer, Double>();

	/**
	 * Each instance gets its own key, so equals and hashCode treat two instances holding identical
	 * values as different.
	 */
	OutputValues() {
		hashKey = (int) AtomicSequence.next();
	}
	
	public double getSolutionValue() {
		return solutionValue;
	}

	void setSolutionValue(double value) {
		solutionValue = value;
	}
	
	/**
	 * Returns a new list, so a caller's changes to it do not affect the stored replications.
	 */
	List<Double> getReplications() {
		return new ArrayList<Double>(replications.values());
	}
	
	double getReplication(int index) {
		return replications.get(index);
	}
	
	void setReplication(int index, double value) {
		replications.put(index, value);
	}
	
	Set<Integer> getReplicationIndices() {
		return replications.keySet();
	}
	
	void printSummary() {
		System.out.println("  solution value = " + solutionValue);
		System.out.println("  replications = " + getReplications());
	}

	@Override
	public int hashCode() {
		return hashKey;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		
		if (!(obj instanceof OutputValues)) {
			return false;
		}
		
		OutputValues other = (OutputValues) obj;
		return hashKey == other.hashKey;
	}

}
