package com.pelrevik.optquest;

class PointSampler extends BaseSolver {

	PointSampler(ProblemDefinition P, String name) {
		super(P, name);
	}

	// Sets every coordinate to a uniform random value in [-1, 1].
	void randomizeStart() throws com.pelrevik.optquest.COptQuestException {
		// The point is reset before filling, so no earlier coordinates carry over.
		resetPoint();
		for (int i = 1; i <= getDimension(); i++)
			setCoordinate(i, m_Definition.random.uniform(-1.0D, 1.0D));
	}

	// Copies the given point; its coordinates start at index 1.
	void setStartPoint(double dInit[]) throws com.pelrevik.optquest.COptQuestException  {
		// dInit needs at least getDimension()+1 entries, and index 0 is never read.
		resetPoint();
		for (int i = 1; i <= getDimension(); i++)
			setCoordinate(i, dInit[i]);
	}

}
