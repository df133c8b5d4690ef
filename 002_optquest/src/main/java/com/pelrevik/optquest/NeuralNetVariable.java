/*
 * Continuous bounded variable that also keeps, in insertion order, the neural-net arcs added
 * through addArc.
 */
package com.pelrevik.optquest;

import java.util.ArrayList;

class NeuralNetVariable extends COptQuestContinuousVariable {

	ArrayList<COptNeuralNetArc> arcs = new ArrayList<COptNeuralNetArc>();
	
	NeuralNetVariable(double lowerBound, double upperBound) {
		super(lowerBound, upperBound);
	}
	
	void addArc(COptNeuralNetArc arc)
	{
		arcs.add(arc);
	}
	
}
